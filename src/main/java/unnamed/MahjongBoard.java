/*
 * Runs a Mahjong solitaire board. It reads stone positions from the "levels" asset and links each
 * stone to its side, upper and lower neighbours. It then deals tile types in pairs onto stones
 * that canRemove accepts, and records the dealing order for hints. Taps go through selectAt, which
 * removes two free stones of the same group; updateFreeStones then recomputes freedom and the
 * match count and reports a finished or lost game to the App. draw lays stones out lazily while
 * layoutDirty is set. saveGame and loadSavedGame persist the board through the engine's
 * preferences, and loadTextures must run first because it creates the emitters and reads the level
 * count.
 */
package unnamed;

import com.bririmex.mahjong.App;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds all game state in public fields shared with the App; selectedIndex and the hint indices
 * are positions in stones and become stale whenever that list is reordered.
 */
public class MahjongBoard {

	/**
	 * One tile on the board: a stone spans two columns, rows of neighbours may be offset by one,
	 * and layer is the stacking height.
	 */
	public class Stone {
		public Stone(byte col, byte row, byte layer) {
			this.col = col;
			this.row = row;
			this.layer = layer;
		}
		
		/**
		 * Flowers (types 0-3) all share group 1 and seasons (4-7) share group 4, so any two of a
		 * group match each other.
		 */
		public int getGroup() {
			return getTypeGroup(type);
		}
		
		public Rect2 rect;
		public Rect2 tileRect;
		public byte col = -1;
		public byte row = -1;
		public byte layer = -1;
		//  0 -> normal
		//  1 -> removed
		//  2 -> free
		public int state;
		/**
		 * Index into tileImages. During dealing, -1 means not yet dealt and 10000 temporarily
		 * marks the first stone of a pair; preview stones keep the default 0.
		 */
		public int type;
		/**
		 * While dealing, this is the pair's dealing order, and afterwards it becomes -(order +
		 * 1000). On removal it takes the match's removeStep, and undo sets it to -1.
		 */
		public int pairIndex;
		
		/**
		 * Filled by linkNeighbours: left and right hold same-layer stones two columns away within
		 * one row; lower and upper hold stones one layer down or up within one column and row.
		 */
		public ArrayList<Stone> rightStones;
		public ArrayList<Stone> leftStones;
		public ArrayList<Stone> lowerStones;
		public ArrayList<Stone> upperStones;
		
		{
			// Instance initializer so every Stone, including those built while loading, has rects
			// and lists before linkNeighbours clears them.
			rect = new Rect2();
			tileRect = new Rect2();
			rightStones = new ArrayList<Stone>();
			leftStones = new ArrayList<Stone>();
			lowerStones = new ArrayList<Stone>();
			upperStones = new ArrayList<Stone>();
		}
	}

	public ArrayList<Stone> stones;
	public App app;
	public int levelCount = 0;
	public int layerCount = 0;
	/**
	 * Grid extents of the last generated level: x and y hold the minimum col and row, while w and
	 * h hold the maximum col and row rather than sizes.
	 */
	public Rect2 stoneBounds = new Rect2();
	/**
	 * Screen area the board is fitted into; layoutStones refreshes it through updateBoardArea when
	 * its width or height is not positive.
	 */
	public Rect2 boardArea = new Rect2();
	public Sprite stoneTexture;
	public Sprite starTexture;
	public Sprite shadowTexture;
	/**
	 * 42 faces indexed by type: 0-3 flowers, 4-7 seasons, then dragons and winds, then 27 suit
	 * tiles, as loaded by loadTileTextures.
	 */
	public Sprite[] tileImages = new Sprite[42];
	/**
	 * Unscaled extents used for fitting; w and h are the right and bottom edges. Null makes
	 * layoutStones measure them, and the saved values let a restored game keep its framing.
	 */
	public Rect2 viewBounds = null;
	/**
	 * Engine time when the reveal animation in draw began, or -1 when none runs.
	 */
	public double startTime = -1f;
	/**
	 * Set while stones are rebuilt so draw, shuffle and generateLevel skip a half-built list.
	 */
	public boolean generating = false;
	/**
	 * Preview mode: no types are dealt, faces, hints and title are not drawn, and selectAt ignores
	 * taps.
	 */
	public boolean randomLayout = false;
	public boolean layoutDirty = false;
	public boolean needsTimerStart = false;
	public double elapsedTime = 0.0f;
	public long startMillis = -1;
	public int remainingCount = 0;
	public int selectableCount = 0;
	public int matchCount = 0;
	public int hintsUsed = 0;
	public int shuffleCount = 0;
	public int undoCount = 0;
	/**
	 * Number of matches since the last deal; undo steps it back to restore the last match.
	 */
	public int removeStep = 0;
	/**
	 * Free stones keyed by getGroup, rebuilt by updateFreeStones; any list with two or more
	 * entries is a playable match.
	 */
	public HashMap<Integer, ArrayList<Stone>> stonesByType = new HashMap<Integer, ArrayList<Stone>>();
	public int selectedIndex = -1;
	public int hintFirst = -1;
	public int hintSecond = -1;
	public GameClock clock = new GameClock();
	/**
	 * One emitter per stone of a removed pair; created in loadTextures.
	 */
	public ParticleEmitter[] emitters = new ParticleEmitter[2];
	public Color particleColor = new Color(0x49, 0xFF, 0x49);

	public MahjongBoard(App app) {
		this.app = app;
		stones = new ArrayList<Stone>();
	}
	
	/**
	 * Restores what saveGame wrote and returns true only when a stone list was read. The header
	 * has seven ints (hints, shuffles, undos, minutes, seconds, hours, count), followed by nine
	 * bytes per stone.
	 */
	public boolean loadSavedGame() {
		// draw starts the clock through this flag only once play has moved on.
		needsTimerStart = true;
		generating = false;
		startMillis = -1;
		
		stones.clear();
		
		DataBuffer buf = new DataBuffer();
		
		buf = GameEngine.instance.getPrefBuffer("Game", buf);
		
		removeStep = 0;
		
		if(buf.available() > 6 * 4) {
			hintsUsed = buf.readInt();
			shuffleCount = buf.readInt();
			undoCount = buf.readInt();
			clock.reset();
			clock.setMinutes(buf.readInt());
			clock.setSeconds(buf.readInt());
			clock.setHours(buf.readInt());
			
			int count = buf.readInt();
			// All stone records must be present before any is read; a count of zero leaves the
			// board empty and returns false.
			if(count > 0 && buf.available() >= count * 9 + 6 * 4) {
				viewBounds = new Rect2();
				viewBounds.x = GameEngine.instance.getPrefInt("Bound_X", -1);
				viewBounds.y = GameEngine.instance.getPrefInt("Bound_Y", -1);
				viewBounds.w = GameEngine.instance.getPrefInt("Bound_W", -1);
				viewBounds.h = GameEngine.instance.getPrefInt("Bound_H", -1);
				
				// Any missing bound falls back to null so layoutStones measures the stones afresh.
				if(viewBounds.x == -1 || viewBounds.y == -1 || viewBounds.w == -1 || viewBounds.h == -1) {
					viewBounds = null;
				}
				
				for(int i = 0; i < count; i++) {
					Stone stone = new Stone((byte)0, (byte)0, (byte)0);
					stone.col = buf.readByte();
					stone.row = buf.readByte();
					stone.layer = buf.readByte();
					stone.pairIndex = buf.readInt();
					stone.type = buf.readByte();
					stone.state = buf.readByte();
					stones.add(stone);
					
					// Only removed stones hold non-negative pair indices, so removed steps 0 to 4
					// give removeStep 5.
					if(stone.pairIndex >= removeStep) {
						removeStep = stone.pairIndex + 1;
					}
				}
				
				// Freedom needs linked neighbours. sortStones resets the selection and hint
				// indices, which is why the saved ones are read back only afterwards.
				linkNeighbours();
				updateFreeStones();
				sortStones();
				
				// Needs the emitters created by loadTextures.
				for(int i = 0; i < 2; i++) {
					emitters[i].reset();
				}

				// A negative area makes layoutStones call updateBoardArea on the next draw.
				boardArea.set(-1, -1, -1, -1);
				
				hintFirst = GameEngine.instance.getPrefInt("hintIndex1", hintFirst);
				hintSecond = GameEngine.instance.getPrefInt("hintIndex2", hintSecond);
				selectedIndex = GameEngine.instance.getPrefInt("currentIndex", selectedIndex);
				
				layoutDirty = true;
				generating = false;
				return true;
			}			
		}
		
		return false;
	}
	
	/**
	 * Writes the layout loadSavedGame reads; type and state are narrowed to bytes, which holds for
	 * types 0-41 and states 0-2.
	 */
	public void saveGame() {
		DataBuffer buf = new DataBuffer();
		buf.writeInt(hintsUsed);
		buf.writeInt(shuffleCount);
		buf.writeInt(undoCount);
		buf.writeInt(clock.getMinutes());
		buf.writeInt(clock.getSeconds());
		buf.writeInt(clock.getHours());
		buf.writeInt(stones.size());
		
		for(int i = 0; i < stones.size(); i++) {
			Stone stone = stones.get(i);
			buf.writeByte(stone.col);
			buf.writeByte(stone.row);
			buf.writeByte(stone.layer);
			buf.writeInt(stone.pairIndex);
			buf.writeByte((byte)stone.type);
			buf.writeByte((byte)stone.state);
		}
		
		GameEngine.instance.putPrefBuffer("Game", buf);
		
		GameEngine.instance.putPrefInt("hintIndex1", hintFirst);
		GameEngine.instance.putPrefInt("hintIndex2", hintSecond);
		GameEngine.instance.putPrefInt("currentIndex", selectedIndex);
		
		// Bounds exist only after a layout has measured them; otherwise the stored values stay as
		// they were.
		if(viewBounds != null) {
			GameEngine.instance.putPrefInt("Bound_X", viewBounds.x);
			GameEngine.instance.putPrefInt("Bound_Y", viewBounds.y);
			GameEngine.instance.putPrefInt("Bound_W", viewBounds.w);
			GameEngine.instance.putPrefInt("Bound_H", viewBounds.h);
		}
	}
	
	public void updateBoardArea() {
		// With margin 40: x 10 and y 80, width reduced by 20 so 10 px remain on each side, and
		// height reduced by 160.
		boardArea.set(app.getMargin()/4, app.getMargin()*2, GameEngine.instance.getGameWidth() - (app.getMargin() / 2), GameEngine.instance.getAvailableHeight() - app.getMargin()*4);
	}
		
	/**
	 * Redeals the types of the stones still on the board among those same positions, then restarts
	 * the reveal animation.
	 */
	public void shuffle() {
		if(generating || stones.size() < 2) {
			return;
		}
		
		// Returns without shuffling unless at least two stones are free.
		if(!hasTwoSelectable()) {
			return;
		}
		
		generating = true;
		
		shuffleCount++;
		
		// drop removed stones
		ArrayList<Stone> oldStones = stones;
		// Removed stones are dropped, and assignTypes resets removeStep to 0, so undo has nothing
		// to restore after a shuffle.
		stones = new ArrayList<Stone>();
		
		for(int i = 0; i < oldStones.size(); i++) {
			if(oldStones.get(i).state != 1) {
				stones.add(oldStones.get(i));
			}
		}
		
		// Relinks the neighbours, since the lists still reference removed stones.
		linkNeighbours();
		
		// get all types
		ArrayList<Integer> types = new ArrayList<Integer>();
		
		for(int i = 0; i < stones.size(); i++) {
			types.add(stones.get(i).type);
		}
		
		// Sorting puts same-group types next to each other, which assignTypes needs when it moves
		// types in adjacent pairs. Each attempt gets a fresh copy because assignTypes consumes its
		// list.
		Collections.sort(types);
		
		// reassign types
		while(!assignTypes((ArrayList<Integer>)types.clone()));
		
		generating = false;
		startTime = GameEngine.instance.getElapsedMillis();
	}
	
	/**
	 * Keeps the clock and particle sizes in step with the width: particles range from a tenth to a
	 * fifth of it.
	 */
	public void resizeView() {
		int width = GameEngine.instance.getGameWidth();
		clock.setBounds(width, app.getMargin());
		
		for(int i = 0; i < 2; i++) {
			emitters[i].setMinSize(width / 10);
			emitters[i].setMaxSize(width / 5);	
		}
	}
	
	/**
	 * Orders stones by layer, then column, then row, so lower layers draw first and upper stones
	 * cover them; the reveal animation follows this order.
	 */
	public void sortStones() {
		Collections.sort(stones, new Comparator<Stone>() {

			@Override
			public int compare(Stone a, Stone b) {
				if (a.layer < b.layer) return -1;
				if (a.layer > b.layer) return 1;
				
				if (a.col < b.col) return -1;
				if (a.col > b.col) return 1;
				
				if (a.row < b.row) return -1;
				if (a.row > b.row) return 1;
				
				return 0;
			}
		});
		
		selectedIndex = -1;
		hintFirst = -1;
		hintSecond = -1;
	}

	public int getTotalSeconds() {
		return clock.getMinutes() * 60 + clock.getSeconds();
	}

	public int getHintsUsed() {
		return hintsUsed;
	}

	public int getShuffleCount() {
		return shuffleCount;
	}
	
	/**
	 * Stone count of the last level dealt for play, stored by generateLevel; 100 when none is
	 * stored.
	 */
	public int getNumberOfStones() {
		return GameEngine.instance.getPrefInt("NumberOfStones", 100);
	}
	
	/**
	 * Reverses the latest match: both stones with the previous step return to the board. Their
	 * pairIndex becomes -1, which keeps them out of the dealing-order pass of findHint.
	 */
	public void undo() {
		if(removeStep <= 0) {
			return;
		}
		
		removeStep--;
		undoCount++;
		
		for(int i = 0; i < stones.size(); i++) {
			Stone stone = stones.get(i);
			if(stone.pairIndex == removeStep) {
				stone.pairIndex = -1;
				stone.state = 0;
			}
		}
		
		hintFirst = -1;
		hintSecond = -1;
		
		updateFreeStones();
	}
	
	/**
	 * Recomputes freedom for every stone still on the board and rebuilds stonesByType and the
	 * remaining, selectable and match counts. It then reports the end through the App when no
	 * match is left: finished if the board is empty, lost otherwise.
	 */
	public void updateFreeStones() {
		remainingCount = 0;
		selectableCount = 0;
		stonesByType.clear();
		
		for(int i = 0; i < stones.size(); i++) {
			Stone stone = stones.get(i);
			if(stone.state != 1) {
				remainingCount++;
				
				if(isFree(stone)) {
					stone.state = 2;
					selectableCount++;
					
					int group = stone.getGroup();
					if(!stonesByType.containsKey(group)) {
						stonesByType.put(group, new ArrayList<Stone>());
					}
					
					stonesByType.get(group).add(stone);
				}
				else {
					stone.state = 0;
				}
			}
		}
		
		if((remainingCount - 2) == stones.size()) {
			clock.stop();
		}
		
		matchCount = 0;
		
		// Each group gives floor(size / 2) disjoint pairs; five free stones of one group add 2.
		for(Map.Entry<Integer, ArrayList<Stone>> entry : stonesByType.entrySet()) {
			matchCount += entry.getValue().size() / 2;
		}
		
		if(matchCount == 0) {
			if(remainingCount == 0) {
				app.onLevelFinished();
			}
			else {
				app.onGameLost();
			}
		}		
	}
	
	/**
	 * Milliseconds since the first call after startMillis was reset to -1; it drives the star
	 * rotation in drawHint.
	 */
	public void updateElapsed() {
		long time = GameEngine.instance.getElapsedMillisLong();
		
		if(startMillis == -1) {
			startMillis = time;
		}
		
		elapsedTime = time  - startMillis;
	}
	
	public double getElapsedTime() {
		return elapsedTime;
	}
	
	/**
	 * Converts grid positions to screen rects once per dirty flag. A stone is 1024 by 1536 world
	 * units, with a column step of 462 and a row step of 721. Each layer shifts a stone 100 left
	 * and 94 up to show depth.
	 */
	public void layoutStones() {
		if(!layoutDirty) {
			return;
		}
		
		layoutDirty = false;
		
		if(boardArea.w <= 0 || boardArea.h <= 0) {
			updateBoardArea();
		}
		
		int stoneX, stoneY;
		int firstItem = 1;
		boolean updateBounds = false;
		
		// Bounds are measured only when none were loaded or kept.
		if(viewBounds == null) {
			viewBounds = new Rect2(-1, -1, -1, -1);
			updateBounds = true;
		}
				
		for(int i = 0; i < stones.size(); i++) {
			Stone stone = stones.get(i);
			stoneX = stone.col * 231 * 2;
			stoneY = stone.row * 721;
			stone.rect.set(stoneX - stone.layer * 50 * 2, stoneY - stone.layer * 47 * 2, 1024, 1536);			
			
			if(updateBounds) {
				if(firstItem == 1 || viewBounds.x > stone.rect.x) {
					viewBounds.x = stone.rect.x;
				}
				
				if(firstItem == 1 || viewBounds.y > stone.rect.y) {
					viewBounds.y = stone.rect.y;
				}
				
				if(firstItem != 1) {
					if(viewBounds.w < (stone.rect.x + stone.rect.w)) {
						viewBounds.w = stone.rect.x + stone.rect.w;
					}
				}
				else {
					viewBounds.w = stone.rect.x + stone.rect.w;
				}

				if(firstItem != 1) {
					if(viewBounds.h < (stone.rect.y + stone.rect.h)) {
						viewBounds.h = stone.rect.y + stone.rect.h;
					}
				}
				else {
					viewBounds.h = stone.rect.y + stone.rect.h;
				}
								
				firstItem = 0;
			}
		}
		
		// Takes the smaller ratio so everything fits and centres along the other axis. Example:
		// area 1000 by 600 and extents 2000 by 1500 give ratios 0.5 and 0.4, so the scaled width
		// is 800 with 100 px on each side.
		double widthRatio = ((double)boardArea.w) / (double)(viewBounds.w - viewBounds.x);
		double heightRatio = ((double)boardArea.h) / (double)(viewBounds.h - viewBounds.y);
		double ratio = heightRatio < widthRatio ? heightRatio : widthRatio;
		int xOffset = boardArea.x + (int) (  -viewBounds.x * ratio + (boardArea.w - (viewBounds.w - viewBounds.x) * ratio) / 2.0);
		int yOffset = boardArea.y + (int) (  -viewBounds.y * ratio + (boardArea.h - (viewBounds.h - viewBounds.y) * ratio) / 2.0);
		// Insets are world units scaled, truncated and doubled; at ratio 0.4 the top inset is 2 *
		// 6 = 12 and the right is 2 * 28 = 56.
		int insetTop = 2 * (int) ( 15 * ratio);
		int insetRight = 2 * (int) ( 70 * ratio);
		int insetBottom = 2 * (int) (65 * ratio);
		int insetLeft = 2 * (int) (17 * ratio);
		
		for(int i = 0; i < stones.size(); i++) {
			Stone stone = stones.get(i);
			
			// rect still holds world coordinates from the first loop and is scaled in place.
			stone.rect.x = (int) (xOffset + stone.rect.x * ratio);
			stone.rect.y = (int) (yOffset + stone.rect.y * ratio);
			stone.rect.w = (int) (stone.rect.w * ratio);
			stone.rect.h = (int) (stone.rect.h * ratio);
			
			// The tile face is inset inside the stone's body.
			stone.tileRect.x = stone.rect.x + insetLeft;
			stone.tileRect.y = stone.rect.y + insetTop;
			stone.tileRect.w = stone.rect.w - (insetRight + insetLeft);
			stone.tileRect.h = stone.rect.h - (insetBottom + insetTop);
		}
	}

	public boolean hasPairs() {
		return matchCount > 0;
	}

	public boolean hasTwoSelectable() {
		return selectableCount >= 2;
	}

	/**
	 * True if this stone, or any stone reached by following neighbours in one direction, already
	 * has a type; every branch of the lists is followed.
	 */
	public boolean hasPlacedChain(Stone stone, boolean right) {
		if(stone == null) {
			return false;
		}
		
		// Any dealt value, including the 10000 marker, counts as placed.
		if(stone.type != -1) {
			return true;
		}
		
		if(right) {		
			for(int i = 0; i < stone.rightStones.size(); i++) {
				if(hasPlacedChain(stone.rightStones.get(i), right)) {
					return true;
				}
			}
		}
		else {
			for(int i = 0; i < stone.leftStones.size(); i++) {
				if(hasPlacedChain(stone.leftStones.get(i), right)) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Handles a tap: it takes a free stone under the point, or else the free stone whose top-left
	 * corner is nearest within one stone height. It then selects that stone or completes a match
	 * with the current selection.
	 */
	public void selectAt(int x, int y) {
		if(randomLayout == true) {
			return;
		}
		
		if(stones.size() < 1) {
			return;
		}
		
		int index = -1;
		int minDistance = -1;
		int distance = -1;
		int dx, dy;
		// Squared to compare without a root: at height 60, a tap 30 right and 40 below a corner
		// gives 2500, under 3600, and counts.
		int maxDistance = stones.get(0).rect.h;
		maxDistance *= maxDistance;
		
		for(int i = 0; i < stones.size(); i++) {
			Stone stone = stones.get(i);

			if(stone.state == 2) {
				// The first containing stone in list order, which is the lowest layer, wins at
				// once.
				if(stone.rect.contains(x, y)) {
					index = i;
					break;
				}
				else {
					dx = GameEngine.absInt(stone.rect.x - x);
					dy = GameEngine.absInt(stone.rect.y - y);
					distance = dx * dx + dy * dy;
					
					if((minDistance == -1 || minDistance > distance) && distance < maxDistance) {
						minDistance = distance;
						index = i;
					}
				}
			}
		}
		
		// Tapping the selected stone again changes nothing; a stone of another group takes over
		// the selection.
		if(index != -1 && index != selectedIndex ) {
			if(selectedIndex == -1) {
				selectedIndex = index;
			}
			else {
				Stone first = stones.get(selectedIndex);
				Stone second = stones.get(index);
				
				if(first.getGroup() == second.getGroup()) {
					first.state = 1;
					second.state = 1;
					// Both stones record the same step so undo restores them together.
					first.pairIndex = removeStep;
					second.pairIndex = removeStep;
					removeStep++;
					
					// A stone width of 80 gives size 60, so particles range from 30 to 180.
					int size = (int)(0.75 * first.rect.w);
					
					for(int i = 0; i < 2; i++) {
						emitters[i].setMinSize(size / 2);
						emitters[i].setMaxSize(size * 3);
					}
					
					emitters[0].emitAt(first.rect.x + first.rect.w / 2, first.rect.y + first.rect.h / 2);
					emitters[1].emitAt(second.rect.x + second.rect.w / 2, second.rect.y + second.rect.h / 2);
					
					app.playMatch();
					
					// Freedom is recomputed before the indices are cleared, and this call may end
					// the game through the App.
					updateFreeStones();
					selectedIndex = -1;
					hintFirst = -1;
					hintSecond = -1;
				}
				else {
					selectedIndex = index;
				}
			}
		}
	}
	
	public int getCurrentLevel() {
		return GameEngine.instance.getPrefInt("CurrentLevel", 0);
	}

	/**
	 * Draws one frame and also serves drawPreview. Each frame runs the layout if it is dirty, the
	 * reveal animation and the clock. It then draws shadows, stones, hints, the dim overlay, the
	 * title and particles.
	 */
	public void draw() {
		updateElapsed();
		
		if(generating || stones.size() < 1) {
			return;
		}
				
		layoutStones();

		int maxIndex = stones.size() + 1;
		
		// For 250 ms after startTime, stones appear in list order. With 100 stones at 125 ms, the
		// phase is 0.5 and maxIndex is (101 * 0.5) = 50.
		if(startTime != -1.0) {
			double animationDuration = 250.0;
			double timePassed = GameEngine.instance.getElapsedMillis() - startTime;
			double animPhase = timePassed / animationDuration;
			
			if(animPhase < 1.0) {
				maxIndex = (int)(animPhase * (double)maxIndex);
			}
			else {
				startTime = -1.0;
			}
		}
		
		// The clock starts once a stone is removed or the board is shuffled, and it ticks only
		// while stones remain and a match exists.
		if(remainingCount < stones.size() || shuffleCount > 0) {
			if(needsTimerStart) {
				clock.start();
				needsTimerStart = false;
			}
		
			if(remainingCount != 0) {
				if(matchCount > 0) {
					if(!randomLayout) {
						clock.tick();
					}
				}
			}
		}

		GameEngine.instance.setColorWhite();
		
		int tileType;
		int stoneWidth;
		int listSize = stones.size();
		int i;
		int shadowOffset = 0;
				
		// The shadow margin is 10% of stone width; layout gives every stone the same size.
		if(listSize > 0) {
			stoneWidth = stones.get(0).rect.w;
			shadowOffset = (int)(0.1 * stoneWidth);
		}
		
		for(i = 0; i < listSize; i++) {
			Stone stone = stones.get(i);
			
			if(stone.state == 1) {
				continue;
			}
			
			if(i > maxIndex) {
				continue;
			}
			
			if(stone.type == -1) {
				continue;
			}
			
			// Only bottom-layer stones get shadows, drawn in their own earlier pass so none lands
			// on a stone.
			if(stone.layer != 0) {
				continue;
			}
			
			GameEngine.instance.drawSpriteAtInt(shadowTexture, stone.rect.x - shadowOffset / 2, stone.rect.y - shadowOffset / 2,
					stone.rect.w + 2 * shadowOffset, stone.rect.h + 2 * shadowOffset);
		}

		Stone hintFirstStone = null;
		Stone hintSecondStone = null;
		
		for(i = 0; i < listSize; i++) {
			Stone stone = stones.get(i);
			
			if(stone.state == 1) {
				continue;
			}
			
			if(i > maxIndex) {
				continue;
			}
			
			if(stone.type == -1) {
				continue;
			}
	
			// Blocked stones are grey, hinted ones red and the selected one green, each later
			// setting overriding the earlier. White is restored before the face so only the body
			// is tinted.
			if(stone.state == 0) {
				GameEngine.instance.setColorRgbInt(0xBE, 0xBE, 0xBE);
			}

			if(hintFirst == i) {
				hintFirstStone = stone;
			}
			
			if(hintSecond == i) {
				hintSecondStone = stone;
			}
			
			if(hintFirst == i || hintSecond == i) {
				GameEngine.instance.setColorRgbInt(0xFF, 0x49, 0x49);
			}
			
			if(selectedIndex == i) {
				GameEngine.instance.setColorRgbInt(0x49, 0xFF, 0x49);
			}
			
			GameEngine.instance.drawSpriteRect(stoneTexture, stone.rect);
			GameEngine.instance.setColorWhite();
			
			tileType = stone.type;

			if(tileType != -1) {
				if(!randomLayout) {
					GameEngine.instance.drawSpriteInRect(tileImages[tileType], stone.tileRect);
				}
			}
		}
		
		// Hint stars come after all stones so they sit on top.
		if(!randomLayout) {
			if(hintFirstStone != null) {
				drawHint(hintFirstStone, 0);
			}
			
			if(hintSecondStone != null) {
				drawHint(hintSecondStone, 1);
			}

			GameEngine.instance.setColorWhite();
			
			if(matchCount == 0) {
				GameEngine.instance.setColorRgbaInt(0, 0, 0, 100);
				GameEngine.instance.drawRect(0, 0, GameEngine.instance.getGameWidth(), GameEngine.instance.getAvailableHeight());
				GameEngine.instance.setColorWhite();
			}
			
			if(app.isTimerOn()) {			
				clock.setLongFormat(false);
				
				// One space fewer after a two-digit count keeps the clock in the same place.
				if(matchCount < 10) {
					app.drawTitle(GameEngine.intToString(matchCount) + "   " + clock.format(false));
				}
				else {
					app.drawTitle(GameEngine.intToString(matchCount) + "  " + clock.format(false));
				}
			}
			else {				
				app.drawTitle(GameEngine.intToString(matchCount));
			}
		}
		
		for(i = 0; i < 2; i++) {
			emitters[i].draw();
		}
	}
	
	/**
	 * Draws four translucent stars turning about the tile centre, then the face over them. Star i
	 * has half-size (0.3 + 0.2i) times 1.5 tile heights; even stars turn the other way, and index
	 * offsets the two hints' phases.
	 */
	public void drawHint(Stone stone, int index) {
		GameEngine.instance.setColorWhite();
		int size = (int)(stone.tileRect.h * 1.5);
		int xMid = stone.tileRect.x + stone.tileRect.w/2;
		int yMid = stone.tileRect.y + stone.tileRect.h/2;
		float angle;
		int starSize;
		
		GameEngine.instance.setColorAlpha(0.4f);
		
		for(int i = 0; i < 4; i++) {
			angle = (float)(elapsedTime * 0.01 + index * 100.0 + i * 0.2) % 360.0f;
			starSize = (int)((i * 0.2f + 0.3f) * size);
			if (i % 2 == 0) angle = - angle;
			GameEngine.instance.drawSpriteRotated(starTexture, xMid - starSize, yMid - starSize,
					starSize * 2, starSize * 2, angle);
		}
		
		GameEngine.instance.setColorWhite();
		GameEngine.instance.drawSpriteInRect(tileImages[stone.type], stone.tileRect);
	}

	/**
	 * Deals the level as a preview into this board, replacing its stones, and fits it into a
	 * square with a 5% margin. A size of 200 gives an area from 10 to 190. The area is set after
	 * generateLevel because that call recomputes it.
	 */
	public void drawPreview(int levelIndex, int size) {
		int boardAreaStart = (int) (0.05 * size);
		
		generateLevel(levelIndex, true);
		
		boardArea.set(boardAreaStart, boardAreaStart, size - 2 * boardAreaStart, size - 2 * boardAreaStart);
		layoutDirty = true;
		
		GameEngine.instance.setColorRgbInt(255, 255, 255);
		GameEngine.instance.drawSpriteAtInt(app.getPreviewCenter(),
				0, 0, size, size);
		
		GameEngine.instance.setColorWhite();
		
		draw();		
	}
	
	/**
	 * Draws a five-stone icon: a two by two block pulled toward the centre by 4% of stone width,
	 * then one centred stone on top with half the shadow. The scale fits two stones across each
	 * side of the box.
	 */
	public void drawStoneIcon(int left, int top, int width, int height) {
		float scale = Math.min(
				((float)width) / ((float)stoneTexture.getWidth() * 2.0f),
				((float)height) / ((float)stoneTexture.getHeight() * 2.0f));
		float stoneWidth = stoneTexture.getWidth() * scale;
		float stoneHeight = stoneTexture.getHeight() * scale;
		float centerX = left + ((float)width) / 2.0f;
		float centerY = top + ((float)height) / 2.0f;
		float shadowOffset = 0.1f * stoneWidth;
		float offset = 0.04f * stoneWidth;
		
		drawStone(centerX - stoneWidth + offset, centerY - stoneHeight + offset, stoneWidth, stoneHeight, shadowOffset, 1 * 5 + 1);
		drawStone(centerX - stoneWidth + offset, centerY - offset, stoneWidth, stoneHeight, shadowOffset, 5 * 5 + 3);
		drawStone(centerX - offset, centerY - stoneHeight + offset, stoneWidth, stoneHeight, shadowOffset, 4 * 5 + 1);
		drawStone(centerX - offset, centerY - offset, stoneWidth, stoneHeight, shadowOffset, 2 * 5 + 1);
		
		drawStone(centerX - stoneWidth / 2.0f, centerY - stoneHeight / 2.0f, stoneWidth,
				stoneHeight, shadowOffset / 2.0f, 1 * 5 + 3);
	}
	
	/**
	 * A shadow offset of zero or less draws no shadow, and an out-of-range type draws the body
	 * only. The face is inset by 5% of width at left and top, 12.5% at right and 15% at the
	 * bottom.
	 */
	public void drawStone(float left, float top, float width, float height, float shadowOffset, int tileType) {
		if(shadowOffset > 0.0) {
			GameEngine.instance.drawSpriteAt(shadowTexture, left - shadowOffset / 2.0f, top - shadowOffset / 2.0f,
					width + 2 * shadowOffset, height + 2 * shadowOffset);
		}
		
		GameEngine.instance.drawSpriteAt(stoneTexture, left, top, width, height);
		
		if(tileType >= 0 && tileType < tileImages.length) {
			float tileBorder = 0.05f * width;
			GameEngine.instance.drawSprite(tileImages[tileType], left + tileBorder, top + tileBorder,
					width - tileBorder - 0.125f * width, height - tileBorder - 0.15f * width);
		}
	}

	/**
	 * Compares every pair of stones, costing n squared; it must rerun whenever stones are added or
	 * dropped.
	 */
	public void linkNeighbours() {
		for(int i = 0; i < stones.size(); i++) {
			Stone stone = stones.get(i);
			stone.rightStones.clear();
			stone.leftStones.clear();
			stone.upperStones.clear();
			stone.lowerStones.clear();
			
			for(int j = 0; j < stones.size(); j++) {
				if(i != j) {
					Stone otherStone = stones.get(j);
										
					// A stone is two columns wide, so a side neighbour sits exactly two columns
					// away; a row difference of one covers half-offset rows.
					if(otherStone.col + 2 == stone.col && GameEngine.absInt(stone.row - otherStone.row) <= 1 && otherStone.layer == stone.layer) {
						stone.leftStones.add(otherStone);
					}
					
					if(otherStone.col - 2 == stone.col && GameEngine.absInt(stone.row - otherStone.row) <= 1&& otherStone.layer == stone.layer) {
						stone.rightStones.add(otherStone);
					}
					
					if(GameEngine.absInt(stone.col - otherStone.col) <= 1 && GameEngine.absInt(stone.row - otherStone.row) <= 1) {
						if(stone.layer - 1 == otherStone.layer) {
							stone.lowerStones.add(otherStone);
						}
						
						if(stone.layer + 1 == otherStone.layer) {
							stone.upperStones.add(otherStone);
						}
					}
				}
			}
		}
	}

	/**
	 * Picks two stones to highlight, and counts a hint only on success. It first tries the
	 * last-dealt remaining pair, the most negative pairIndex, if both stones are free. Otherwise
	 * it takes the first group in stonesByType with two free stones.
	 */
	public void findHint() {
		hintFirst = -1;
		hintSecond = -1;
		int min = 0;
		
		for(int i = 0; i < stones.size(); i++) {
			int pairIndex = stones.get(i).pairIndex;		
			// Removed stones hold non-negative values and undone ones -1, so only stones that keep
			// their dealing order take part.
			if(pairIndex < -1) {
				if(pairIndex < min) {
					hintFirst = i;
					hintSecond = -1;
					min = pairIndex;					
				}
				else if(pairIndex == min) {
					if(hintSecond == -1) {
						hintSecond = i;
					}
				}
			}
		}
		
		GameEngine.logDebug("GAME", "hint: min index = " + min);
		
		if(hintFirst != -1 && hintSecond != -1 && hintSecond != hintFirst) {
			GameEngine.logDebug("GAME", "hint: check stones");
			Stone firstStone = stones.get(hintFirst);
			Stone secondStone = stones.get(hintSecond);
			
			if(firstStone.getGroup() == secondStone.getGroup()) {
				GameEngine.logDebug("GAME", "hint: check stone states");
				
				if((firstStone.state == 2) && (secondStone.state == 2)) {
					GameEngine.logDebug("GAME", "hint: found min");
					hintsUsed++;
					return;
				}
			}
			
			hintFirst = -1;
			hintSecond = -1;
		}
		
		GameEngine.logDebug("GAME", "hint: try to found pair");
		for(Map.Entry<Integer, ArrayList<Stone>> entry : stonesByType.entrySet()) {
			ArrayList<Stone> list = entry.getValue();
			if(list.size() >= 2) {
				Stone firstStone = list.get(0);
				Stone secondStone = list.get(1);
				
				// Positions are found by identity because stonesByType holds references, not
				// indices.
				for(int j = 0; j < stones.size(); j++) {
					if(stones.get(j) == firstStone) {
						hintFirst = j;
					}
					
					if(stones.get(j) == secondStone) {
						hintSecond = j;
					}
				}
				if((hintFirst != -1) && (hintSecond != -1) && (hintSecond != hintFirst)) {
					hintsUsed++;
					return;
				}
				else {
					hintFirst = -1;
					hintSecond = -1;
				}
			}	
		}
	}
	
	/**
	 * Must run before play: it creates the emitters, loads the clock digits, and reads the level
	 * count from the asset header (int version, which must be 1, then int count).
	 */
	public void loadTextures() {
		shadowTexture = GameEngine.instance.getImage("stone_shadow");
		starTexture = GameEngine.instance.getImage("partikel_star");
		Sprite numbers[] = new Sprite[12];
		
		for(int i = 0; i < 12; i++) {
			numbers[i] = GameEngine.instance.getImage("n" + GameEngine.intToString(i));
			GameEngine.instance.setDigit(numbers[i], i);
		}
		
		GameEngine.instance.initDigits();
		GameEngine.instance.setCharSprite(' ', GameEngine.instance.getImage("n12"));
		
		for(int i = 0; i < 2; i++) {
			emitters[i] = new ParticleEmitter();
			emitters[i].setMinSize(GameEngine.instance.getGameWidth() / 10);
			emitters[i].setMaxSize(GameEngine.instance.getGameWidth() / 5);
			emitters[i].setLifetime(500);
			emitters[i].setImage("partikel_2");
			emitters[i].setColor(particleColor);
			emitters[i].setCount(25);
		}		
		
		clock.setDigits(numbers);
		clock.setLongFormat(false);
		
		levelCount = 0;
		byte data[] = GameEngine.instance.readAssetBytes("levels");
		
		// Fewer than 8 bytes cannot hold the header, so levelCount stays 0.
		if(data.length < 8) {
			return;
		}
		
		DataBuffer buf = new DataBuffer(data);
		
		int version = buf.readInt();
		
		if(version != 1) {
			return;
		}
		
		int levels = buf.readInt();
		levelCount = levels >= 0 ? levels : 0;
	}

	/**
	 * A board under construction counts as playable; otherwise playability needs at least one free
	 * match.
	 */
	public boolean isPlayable() {
		if(generating) {
			return true;
		}
		
		if(stones.size() < 1) {
			return false;
		}
		
		return matchCount == 0 ? false : true;
	}

	public boolean isAnimating() {
		for(int i = 0; i < 2; i++) {
			if(emitters[i].isRunning()) {
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Decides during dealing whether stone may take a type. It must be undealt, and every stone
	 * below it must be dealt and outside the type's group. It may not rest on reference. Along its
	 * row, dealt stones may lie on one side only, and every direct neighbour on that side must be
	 * dealt, so rows fill outward.
	 */
	public boolean canRemove(Stone stone, Stone reference, int type) {
		if((stone.type != -1)) {
			return false;
		}
		
		if(type != -1) {
			type = getTypeGroup(type);
		}
				
		// every stone below must already be placed and of another group
		for(int i = 0; i < stone.lowerStones.size(); i++) {
			Stone otherStone = stone.lowerStones.get(i);
			
			if(otherStone.type == -1) {
				return false;
			}
			
			if(type != -1 && otherStone.getGroup() == type) {
				return false;
			}
		}
		
		// validate stone after reference tile placed
		if(reference != null) {
			for(int i = 0; i < stone.lowerStones.size(); i++) {
				if(reference == stone.lowerStones.get(i)) {
					return false;
				}
			}
			
			boolean besideReference = false;
			
			for(int i = 0; i < stone.rightStones.size(); i++) {
				if(reference == stone.rightStones.get(i)) {
					besideReference = true;
					break;
				}
			}
			
			for(int i = 0; i < stone.leftStones.size(); i++) {
				if(reference == stone.leftStones.get(i)) {
					besideReference = true;
					break;
				}
			}

			// A stone beside the pair's first stone is allowed only if that stone has nothing
			// dealt beyond it. Its type is cleared briefly so hasPlacedChain skips it, and then
			// restored.
			if(besideReference == true) {
				int savedType = reference.type;
				reference.type = -1;
				boolean referenceRightChain = hasPlacedChain(reference, true);
				boolean referenceLeftChain = hasPlacedChain(reference, false);
				reference.type = savedType;
				
				if(referenceRightChain || referenceLeftChain) {
					return false;
				}
			}
		}
		
		// validate remaining stone's
		boolean rightChain = hasPlacedChain(stone, true);
		boolean leftChain = hasPlacedChain(stone, false);
		
		if(!leftChain && !rightChain) {
			return true;
		}
		else if(leftChain && rightChain) {
			// Dealt stones on both sides would split the row, so the stone is rejected and logged.
			GameEngine.logError("GAME", "generation error");
			return false;
		}
		else if(leftChain != rightChain) {
			if(leftChain) {
				if(stone.leftStones.size() == 0) {
					return true;
				}
				
				for(int i = 0; i < stone.leftStones.size(); i++) {
					if(stone.leftStones.get(i).type == -1) {
						return false;
					}
				}
				
				return true;
			}
			else {
				if(stone.rightStones.size() == 0) {
					return true;
				}				
				
				for(int i = 0; i < stone.rightStones.size(); i++) {
					if(stone.rightStones.get(i).type == -1) {
						return false;
					}
				}
				
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * 2 gives 1, 6 gives 4, and 20 stays 20.
	 */
	public int getTypeGroup(int type) {
		if(type < 4) {
			return 1;
		}
		else if(type < 8){
			return 4;
		}
		
		return type;
	}
	
	/**
	 * Free means not removed, nothing left on top, and not hemmed in on both sides: one side must
	 * be empty or fully removed.
	 */
	public boolean isFree(Stone stone) {
		if(stone.state == 1) {
			return false;
		}
		
		for(int i = 0; i < stone.upperStones.size(); i++) {
			if(stone.upperStones.get(i).state != 1) {
				return false;
			}
		}
		
		boolean isLeftFreeStone = false;
		boolean isRightFreeStone = false;
		
		for(int i = 0; i < stone.rightStones.size(); i++) {
			if(stone.rightStones.get(i).state != 1) {
				isRightFreeStone = true;
				break;
			}
		}
		
		for(int i = 0; i < stone.leftStones.size(); i++) {
			if(stone.leftStones.get(i).state != 1) {
				isLeftFreeStone = true;
				break;
			}
		}

		return !(isLeftFreeStone && isRightFreeStone);
	}

	public int getLevelCount() {
		return levelCount;
	}

	/**
	 * Builds the level from the asset. Play mode deals until assignTypes succeeds and stores the
	 * level as current. Preview mode leaves types undealt, only sorts the stones and shows no
	 * animation. A bad index or asset leaves the board empty.
	 */
	public void generateLevel(int levelIndex, boolean random) {
		if(generating) {
			return;
		}
		
		generating = true;
		this.randomLayout = random;
		
		if(!random) {
			GameEngine.logInfo("GAME", "start generating");
			GameEngine.instance.putPrefInt("CurrentLevel", levelIndex);
		}
		
		stones.clear();
		hintsUsed = 0;
		shuffleCount = 0;
		undoCount = 0;
		viewBounds = null;
		
		updateBoardArea();

		if(levelIndex < 0 || levelIndex >= levelCount) {
			generating = false;
			return;
		}

		byte data[] = GameEngine.instance.readAssetBytes("levels");
		
		if(data.length < 8) {
			generating = false;
			return;
		}
		
		DataBuffer buf = new DataBuffer(data);
		
		int version = buf.readInt();
		
		if(version != 1) {
			generating = false;
			return;
		}
		
		int levels = buf.readInt();
		
		for(int i = 0; i < levels; i++) {
			int count = buf.readInt();
			
			if(i != levelIndex) {
				// Each stone record is three bytes: col, row, layer.
				buf.skip(count * 3);
				continue;
			}
			
			stoneBounds.set(-1, -1, -1, -1);
			layerCount = 0;
			
			for(int s = 0; s < count; s++) {
				byte col, row, layer;
				col = buf.readByte();
				row = buf.readByte();
				layer = buf.readByte();
				
				stones.add(new Stone(col, row, layer));
				
				if(layerCount < layer) {
					layerCount = layer;
				}
				
				if(stoneBounds.x == -1 || col < stoneBounds.x) {
					stoneBounds.x = col;
				}
				
				if(stoneBounds.w == -1 || stoneBounds.w < col) {
					stoneBounds.w = col;
				}
				
				if(stoneBounds.y == -1 || row < stoneBounds.y) {
					stoneBounds.y = row;
				}
				
				if(stoneBounds.h == -1 || stoneBounds.h < row) {
					stoneBounds.h = row;
				}
			}
			
			// Highest layer plus one.
			layerCount++;
		
			linkNeighbours();
			
			// Dealing retries until it succeeds, and each attempt reshuffles the stones.
			if(!random) {			
				while (!assignTypes(null));
			}
			else {
				sortStones();
			}
			break;
		}
		
		layoutDirty = true;
		generating = false;

		if(!random) {
			GameEngine.logInfo("GAME", "finish generating");
		}
		
		startTime = GameEngine.instance.getElapsedMillis();
		clock.reset();
		needsTimerStart = true;
		
		// remainingCount is set by updateFreeStones during assignTypes. Random previews keep the stored
		// count of the level in play.
		if(!random) {
			GameEngine.instance.putPrefInt("NumberOfStones", remainingCount);
		}
		
		if(randomLayout) {
			startTime = -1;
		}
	}
	
	/**
	 * Fills all 42 slots in type order. Indices 15-41 hold dots, bamboo and characters in classic
	 * mode, otherwise 27 alternate images.
	 */
	public void loadTileTextures(boolean classic) {	
		int index = 0, number = 0; 
		
		while(index < 4) {
			number++;
			tileImages[index++] = GameEngine.instance.getImage("flower_" + GameEngine.intToString(number));
		}
		tileImages[index++] = GameEngine.instance.getImage("spring");
		tileImages[index++] = GameEngine.instance.getImage("summer");
		tileImages[index++] = GameEngine.instance.getImage("autumn");
		tileImages[index++] = GameEngine.instance.getImage("winter");
		tileImages[index++] = GameEngine.instance.getImage("red");
		tileImages[index++] = GameEngine.instance.getImage("green");
		tileImages[index++] = GameEngine.instance.getImage("white");
		tileImages[index++] = GameEngine.instance.getImage("east");
		tileImages[index++] = GameEngine.instance.getImage("south");
		tileImages[index++] = GameEngine.instance.getImage("west");
		tileImages[index++] = GameEngine.instance.getImage("north");
		
		number = 0;
		
		if(classic) {
			while(number < 9) {
				number++;
				tileImages[index++] = GameEngine.instance.getImage("dots_" + GameEngine.intToString(number));
			}
			number = 0;
			
			while(number < 9) {
				number++;
				tileImages[index++] = GameEngine.instance.getImage("bamboo_" + GameEngine.intToString(number));
			}			
			
			number = 0;
			
			while(number < 9) {
				number++;
				tileImages[index++] = GameEngine.instance.getImage("char_" + GameEngine.intToString(number));
			}			
		}
		else {
			while(number < 27) {
				number++;
				tileImages[index++] = GameEngine.instance.getImage("s" + GameEngine.intToString(number));
			}			
		}
	}

	/**
	 * Style 0 and any unknown value use the default.
	 */
	public void setStoneStyle(int style) {
		switch(style) {
		default: stoneTexture = GameEngine.instance.getImage("stone_wood");break;
		case 1: stoneTexture = GameEngine.instance.getImage("stone_sandstone");break;
		case 2: stoneTexture = GameEngine.instance.getImage("stone_mamor");break;
		case 3: stoneTexture = GameEngine.instance.getImage("stone_stone_2");break;
		case 4: stoneTexture = GameEngine.instance.getImage("stone_tile");break;
		case 5: stoneTexture = GameEngine.instance.getImage("stone_yellow");break;
		}
	}

	/**
	 * Deals types onto the stones in random order, and returns false when the attempt must be
	 * retried. list is consumed, and null stands for the full 144-tile set. On success each
	 * pairIndex holds the negated dealing order, the counters are refreshed and the stones are
	 * sorted.
	 */
	public boolean assignTypes(ArrayList<Integer> list) {
		ArrayList<Stone> sourceList = stones;
		
		stones = new ArrayList<Stone>();
		
		// randomly insert stones
		while(sourceList.size() > 0) {
			// Random order makes each attempt try different placements.
			int index = GameEngine.randomInt(0, sourceList.size() - 1);
			index = GameEngine.clampInt(0, index, sourceList.size() - 1);
			stones.add(sourceList.get(index));
			sourceList.remove(index);
		}
		
		if(list == null) {
			// Types 0-7 once each and types 8-41 four times each, so 8 + 136 = 144.
			list = new ArrayList<Integer>();
			for(int i = 0; i < 8; i++) {
				list.add(i);
			}

			for(int i = 8; i < 42; i++) {
				for(int j = 0; j < 4; j++) {
					list.add(i);
				}
			}
		}
		
		ArrayList<Integer> newList = new ArrayList<Integer>();
		
		// randomly shuffle types
		while(list.size() > 0) {
			// A random even start keeps entries start and start+1 together, and these share a
			// group. With size 10 and a draw of 7, start becomes 6 and entries 6 and 7 are taken.
			int pairStart = GameEngine.randomInt(0, list.size() - 2);
			pairStart  -= pairStart % 2;
			pairStart = GameEngine.clampInt(0, pairStart, list.size() - 2);
			
			newList.add(list.get(pairStart));
			newList.add(list.get(pairStart + 1));
			list.remove(pairStart);
			list.remove(pairStart);
		}
		
		int listSize = stones.size();
		int index = 0;
		
		// Repeats entries from the front, or drops leading ones, so there is exactly one type per
		// stone.
		while(newList.size() < listSize) {
			newList.add(newList.get(index++));
		}
		
		while(newList.size() > listSize) {
			newList.remove(0);
		}
		
		for(int i = 0; i < stones.size(); i++) {
			stones.get(i).type = -1;
			stones.get(i).pairIndex = -1;
			stones.get(i).state = 0;
		}

		index = 0;
		int pairIndex = 0;
		Stone iterStone;

		// Each round scans from index for a first stone that canRemove accepts and marks it. Its
		// partner is the accepted stone farthest away in grid units. Without a partner the scan
		// restarts past the failed first stone, and running off the end fails the attempt.
		while(newList.size() > 0) {
			int start = index;
			int type = newList.get(0);
			Stone firstStone = null;
			Stone secondStone = null;
			int tempPos;
			int distanceRef = 0, distance = 0;
			
			while(index < stones.size()) {
				iterStone = stones.get(index);
				if(canRemove(iterStone, firstStone, type)) {
					if(firstStone == null) {
						start = index;
						firstStone = iterStone;
						// The marker makes canRemove skip this stone and count it as dealt while a
						// partner is sought.
						iterStone.type = 10000;
					}
					else {
						tempPos = GameEngine.absInt(firstStone.col - iterStone.col);
						distance = tempPos * tempPos;
						tempPos = GameEngine.absInt(firstStone.row - iterStone.row);
						distance += tempPos * tempPos;
						
						if(secondStone == null || distance > distanceRef) {
							secondStone = iterStone;
							distanceRef = distance;
						}
					}
				}
				
				index++;
			}
			
			if(firstStone != null && secondStone != null) {
				type = newList.get(0);
				newList.remove(0);
				firstStone.type = type;
				firstStone.pairIndex = pairIndex;
				type = newList.get(0);
				newList.remove(0);
				secondStone.type = type;
				secondStone.pairIndex = pairIndex;
				pairIndex++;
				index = 0;
			}
			else {
				index = start + 1;
				
				if(index >= stones.size() || firstStone == null) {
					GameEngine.logError("GAME", "generation failed");
					return false;
				}
				
				// Clears the marker so the stone can be tried again later.
				firstStone.type = -1;
			}
		}
		
		for(int i = 0; i < stones.size(); i++) {
			// Pair 0 becomes -1000 and pair 3 becomes -1003, so later pairs are more negative for
			// findHint.
			stones.get(i).pairIndex = -(stones.get(i).pairIndex + 1000);
		}
		
		removeStep = 0;
		hintFirst = -1;
		hintSecond = -1;
		startMillis = -1;
		
		for(int i = 0; i < 2; i++) {
			emitters[i].reset();
		}

		this.updateFreeStones();
		
		// A deal with free stones but no free match is rejected.
		if(selectableCount >= 2 && matchCount == 0) {
			return false;
		}
		
		sortStones();
		
		return true;
	}

	/**
	 * Redeals the stored current level, resetting counters and the timer.
	 */
	public void restartLevel() {
		generateLevel(getCurrentLevel(), false);
	}
}
