package unnamed;

import java.lang.reflect.Array;
import java.util.Arrays;

/**
 * A growable list over a typed array: items[0 .. size-1] are the elements.
 */
public class ObjectList<T> {
	public T[] items;
	public int size;

	@SuppressWarnings("unchecked")
	public ObjectList(Class<T> type) {
		// Starts with room for 16; add doubles it, so the 17th item makes length 32.
		items = (T[]) Array.newInstance(type, 16);
	}

	public void add(T item) {
		if (size == items.length) {
			items = Arrays.copyOf(items, size * 2);
		}
		items[size++] = item;
	}
}
