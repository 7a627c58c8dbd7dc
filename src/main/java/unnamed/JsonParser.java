/*
 * Turns a compact, JSON-like text into a tree of JsonNode objects that are plain values, lists or
 * maps. parse checks only the first character, then parseList or parseMap splits the contents at
 * commas on the outer nesting level and feeds each piece back into parse. Quote characters get no
 * special treatment, so they stay part of keys and values, and brackets or commas inside strings
 * still count as structure. parseCompact strips spaces and line breaks first, so the splitters see
 * no padding.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class JsonParser {

	public enum NodeType {
		ASVALUE, ASLIST, ASMAP
	};

	/**
	 * type tells which of text, list or map holds the node's data; text always keeps the full
	 * source piece.
	 */
	public class JsonNode {
		public String text;
		public NodeType type;
		public ObjectList<JsonNode> list = new ObjectList<JsonNode>(
				JsonNode.class);
		public Map<String, JsonNode> map = new HashMap<String, JsonNode>();

		/**
		 * Like the other list accessors, returns the fallback when this node is not a list, the
		 * index is out of range or the item has the wrong type.
		 */
		public boolean listItemHasKey(int index, String key) {
			if (!isList())
				return false;

			if (index < 0 || index >= size())
				return false;

			if (!list.items[index].isMap())
				return false;

			return list.items[index].hasKey(key);
		}

		public boolean hasKey(String key) {
			return map.containsKey(key);
		}

		public int size() {
			return list.size;
		}

		public boolean isList() {
			if (type == NodeType.ASLIST)
				return true;

			return false;
		}

		public boolean isMap() {
			if (type == NodeType.ASMAP)
				return true;

			return false;
		}

		public boolean isValue() {
			if (type == NodeType.ASVALUE)
				return true;

			return false;
		}

		public int getListInt(int index, String key, int defValue) {
			if (!isList())
				return defValue;

			if (index < 0 || index >= size())
				return defValue;

			if (!list.items[index].isMap())
				return defValue;

			return list.items[index].getInt(key, defValue);
		}

		public int getInt(String key, int defValue) {
			if (map.containsKey(key) && map.get(key).isValue()) {
				// Integer.parseInt throws NumberFormatException for text that is not a whole
				// number, such as 1.5.
				return Integer.parseInt(map.get(key).text);
			}

			return defValue;
		}

		public String getListString(int index, String defValue) {
			if (!isList())
				return defValue;

			if (index < 0 || index >= size())
				return defValue;

			if (!list.items[index].isValue())
				return defValue;

			return list.items[index].text;
		}

		public String getListStringByKey(int index, String key,
				String defValue) {
			if (!isList())
				return defValue;

			if (index < 0 || index >= size())
				return defValue;

			if (!list.items[index].isMap())
				return defValue;

			return list.items[index].getString(key, defValue);
		}

		public String getString(String key, String defValue) {
			if (map.containsKey(key) && map.get(key).isValue()) {
				return map.get(key).text;
			}

			return defValue;
		}
	}

	/**
	 * text must not be null; an empty string or any text not starting with an opening brace or
	 * bracket becomes a value node.
	 */
	public JsonNode parse(String text) {
		JsonNode node = new JsonNode();
		node.type = NodeType.ASVALUE;
		node.text = text;

		if (text.length() > 0) {
			if (text.charAt(0) == '{') {
				node.map = parseMap(text);
				node.type = NodeType.ASMAP;
			}

			else if (text.charAt(0) == '[') {
				node.list = parseList(text);
				node.type = NodeType.ASLIST;
			}
		}

		return node;
	}

	public JsonNode parseCompact(String text) {
		String result = "";
		// Removes every space, including those inside string values.
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);

			if (c != '\n' && c != '\r' && c != ' ') {
				result += text.charAt(i);
			}
		}

		return parse(result);
	}

	/**
	 * Trace for [1,[2,3]]: the outer bracket is skipped, 1 is parsed at the comma, [2,3] is
	 * collected with its inner comma, and the closing bracket that brings level back to 0 ends the
	 * loop.
	 */
	public ObjectList<JsonNode> parseList(String text) {
		int level = 0;
		String sublist = "";
		ObjectList<JsonNode> children = new ObjectList<JsonNode>(
				JsonNode.class);

		for (int i = 0; i < text.length(); i++) {
			boolean append;

			char c = text.charAt(i);
			if (c == ',') {
				if (level == 1) {
					append = false;

					// Empty pieces are skipped, so [] gives an empty list and [,1] gives one item.
					if (sublist.length() > 0) {
						JsonNode target = parse(sublist);
						children.add(target);
					}
					sublist = "";
				}

				else {
					append = true;
				}
			} else if (c == '{' || c == '[') {
				// Only the outermost bracket is dropped; nested ones stay in the piece for the
				// recursive parse.
				append = (level == 0 ? false : true);
				level++;
			} else if (c == '}' || c == ']') {
				level--;
				if (level == 0) {
					break;
				}

				append = true;
			} else
				append = true;

			if (append == true) {
				sublist += text.charAt(i);
			}
		}

		// The last item has no comma after it, so it is added here.
		if (sublist.length() > 0) {
			JsonNode target = parse(sublist);
			children.add(target);
		}

		return children;
	}

	public Map<String, JsonNode> parseMap(String text) {
		Map<String, JsonNode> values = new HashMap<String, JsonNode>();

		String key = "", value = "";
		boolean proceedKey = true;
		int level = 0;

		for (int i = 0; i < text.length(); i++) {
			boolean append;

			char c = text.charAt(i);
			if (c == ',') {
				if (level == 1) {
					// Entries with an empty key or value are dropped; a repeated key replaces the
					// earlier entry.
					if (!(key.length() == 0 || value.length() == 0)) {
						JsonNode target = parse(value);
						values.put(key, target);
					}
					key = "";
					value = "";
					proceedKey = true;
					append = false;
				}

				else {
					append = true;
				}
			}

			else if (c == '{' || c == '[') {
				append = (level == 0 ? false : true);
				level++;
			} else if (c == '}' || c == ']') {
				level--;
				if (level == 0) {
					break;
				}

				append = true;
			} else if (c == ':') {
				// Only the first colon of an entry splits key from value; later colons become part
				// of the value.
				if (proceedKey) {
					proceedKey = false;
					append = false;
				}

				else
					append = true;
			} else
				append = true;

			if (append == true) {
				if (proceedKey)
					key += text.charAt(i);
				else
					value += text.charAt(i);
			}
		}

		if (!(key.length() == 0 || value.length() == 0)) {
			JsonNode target = parse(value);
			values.put(key, target);
		}

		return values;
	}
}
