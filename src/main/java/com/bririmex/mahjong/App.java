/*
 * Runs a mahjong game's menus, level browser, play screen and results screen on top of a game
 * engine and a board object. The engine calls update once per frame: it draws a tiled background,
 * rebuilds level thumbnails when reloadTiles is set, then draws the screen picked by page.
 * showScreen sets page, lays out every button from margin and switches the right buttons on, so
 * screenWidth and margin from onResize feed every position. handleTouch treats a short press as a
 * tap, which goes to the board and to handleButtonClicks; on the level-select page a longer
 * horizontal drag turns pages through changePage and two tweens. Sound, timer, page, style and
 * per-level rank and time persist as engine integer preferences.
 */
package com.bririmex.mahjong;

import unnamed.AdManager;
import unnamed.Color;
import unnamed.GameClock;
import unnamed.GameEngine;
import unnamed.GameListener;
import unnamed.IntPair;
import unnamed.MahjongBoard;
import unnamed.MusicLoop;
import unnamed.ParticleEmitter;
import unnamed.RenderSystem;
import unnamed.ScreenHandler;
import unnamed.Sprite;
import unnamed.Texture;
import unnamed.Tween;

/**
 * Overrides the engine's GameListener lifecycle, drawing and input callbacks; createGame hands the
 * engine a fresh instance.
 */
public class App extends GameListener
{
	public Sprite bgTile;
	public Sprite starParticle;
	
	/**
	 * Each RenderSystem field is used as a button: showScreen gives it bounds and visibility, a
	 * draw method draws it, and handleButtonClicks polls isClicked. Several share an image name
	 * ("exit", "next", "prev", "replay") but are separate objects with their own bounds.
	 */
	public RenderSystem exitButton;
        public RenderSystem shuffleButton;
        public RenderSystem replayButton;
        public RenderSystem hintButton;
        public RenderSystem undoButton;
	public RenderSystem playButton;	
	public RenderSystem shareButton;	
	public RenderSystem aboutButton;
	public RenderSystem exitWhiteButton;
	public RenderSystem moreGamesButton;
	public RenderSystem unlockButton;
        public RenderSystem exitBigButton;
        public RenderSystem soundOffButton;
        public RenderSystem soundOnButton;   
        public RenderSystem timerOnButton;
        public RenderSystem timerOffButton;
        public RenderSystem settingsButton;    
	public RenderSystem downloadButton;
        
        public RenderSystem designButton;	
	
	/**
	 * The preview sprites frame the level cards in drawPlayCard and the results panel in
	 * drawLevelFinish.
	 */
	public Sprite previewTop;
	public Sprite previewCenter;
	public Sprite previewBottom;
        public Sprite previewBorder;
	public Sprite banner;
	
	public RenderSystem exitLevelButton;
	public RenderSystem nextPageButton;
	public RenderSystem prevPageButton;
	public RenderSystem replayLevelButton;
	public RenderSystem nextLevelButton;
	public RenderSystem closeLevelButton;
        public RenderSystem nextStoneButton;
	public RenderSystem prevStoneButton;
	public RenderSystem nextTileButton;
	public RenderSystem prevTileButton;
	public RenderSystem exitDesignButton;
	
        public Sprite stonesTexture;
        public Sprite tilesTexture;
	public Sprite starOnTexture;
	public Sprite starOffTexture;
	public Sprite topBar;
        public Sprite vignette;
	public Sprite iconTexture;
	public Sprite bestTexture;
	
	/**
	 * Only onResize sets these, and the layout and drawing code derives its sizes from them.
	 */
	public int screenWidth = 0;
	public int screenHeight = 0;
        
	/**
	 * Screen code read by update, isInGame, onButton and showScreen: 0 main menu, 1 level select,
	 * 2 play, 3 settings, 4 level finish, 5 design.
	 */
	public int page = 0;
	/**
	 * showScreen(1) sets this, and the next update consumes it once to render thumbnails and start
	 * the fade-in.
	 */
	public boolean reloadTiles = false;
	/**
	 * Four parallel nine-slot arrays, one slot per card of the 3x3 level grid; slot i always
	 * stands for level renderedPage*9 + i.
	 */
	public Texture tileViews[] = new Texture[9];
	public RenderSystem playSlots[] = new RenderSystem[9];
	public int levelTimes[] = new int[9];
	public int levelRanks[] = new int[9];
	/**
	 * Thumbnail resolution for tileViews and drawLevelPreview; it drops to 128 once either screen
	 * side is smaller and is never raised again.
	 */
	public int maxTileSize = 256;

	/**
	 * -1 in these touch fields means no touch is in progress; handleTouch restores -1 on release.
	 */
	public int touchX = -1;
	public int touchY = -1;
	/**
	 * Horizontal drag distance on the level-select page; its sign picks the page direction on
	 * release and changePage turns its size into the slide's start.
	 */
	public int dragOffset = 0;
	public IntPair touchPos = new IntPair(-1, -1);
	public IntPair touchStart = new IntPair(-1, -1);
	public boolean scrolling = false;
	public Tween slideAnim = null;
	public Tween fadeAnim = null;
	/**
	 * currentPage is the page being moved to, renderedPage the page whose thumbnails are loaded;
	 * they differ only while a page change is under way.
	 */
	public int currentPage = 0;
	public MahjongBoard board = null;
	/**
	 * screenWidth/6 capped at 256, the unit behind almost every button size and position.
	 */
	public int margin = 0;
	public int renderedPage = 0;
	/**
	 * stoneIndex wraps within 0..5 and tileStyleIndex within 0..2 in handleButtonClicks.
	 */
	public int stoneIndex = 0;
	public int tileStyleIndex = 0;
	
	public boolean soundOn = true;
	public boolean timerOn = true;
	public int levelNumber = 0;

        public int winSound = 0;
        public int clickSound = 0;
        public int matchSound = 0;
        public int loseSound = 0;
	public MusicLoop loopMusic = null;
	/**
	 * One emitter per star on the results screen; activeEmitter is the index of the next star to
	 * burst, and showScreen(4) resets it to 0.
	 */
	public ParticleEmitter particleEmitters[] = new ParticleEmitter[3];
	public int activeEmitter = -1;
	
	/**
	 * Results that onLevelFinished fills in and drawLevelFinish shows.
	 */
	public int starCount = 0;
	public int finishTime = 0;
	public int bestTime = 0;
		
	/**
	 * Set by changePage and cleared by update once the new page's thumbnails are rendered.
	 */
	public boolean pageChanging = false;
        
	/**
	 * Background goes first so every page draws over it; the thumbnail reload runs before the page
	 * is drawn so drawLevelSelect sees pageChanging already cleared.
	 */
	@Override
	public void update()
	{
		drawBackground();
		
		if (reloadTiles) {
		
			// Example: a 200-pixel-wide screen makes the 256 thumbnails 128 before any render.
			if (maxTileSize > screenWidth || maxTileSize > screenHeight)
				maxTileSize = 128;
		
			for (int i = 0; i < 9; i++) {
		
				// Slots past the last level are skipped. With 40 levels and renderedPage 4, only
				// slots 0..3 (levels 36..39) render; the rest keep stale data, but drawLevelSelect
				// stops at the level count.
				if (renderedPage*9 + i < board.getLevelCount()) {
					int levelId = renderedPage*9 + i;
					tileViews[i].render(maxTileSize, levelId);
					// Same "LEVEL_<id>_RANK" and "LEVEL_<id>_TIME" keys that onLevelFinished
					// writes; 0 means the level has no result yet.
					levelRanks[i] = GameEngine.instance.getPrefInt("LEVEL_" + GameEngine.intToString(levelId) + "_RANK", 0);
					levelTimes[i] = GameEngine.instance.getPrefInt("LEVEL_" + GameEngine.intToString(levelId) + "_TIME", 0);
				}
			}
			pageChanging = false;
			fadeAnim.start();
			reloadTiles = false;
		}
	
		// The default branch covers page 0 and any value not listed.
		switch (page) {
			default:
				drawMainMenu();
				break;
			case 1:
				drawLevelSelect();
				break;
			case 2:
				showGameButtons();
				break;
			case 3:
				drawSettingsMenu();
				break;
			case 4:
				drawLevelFinish();
				break;
			case 5:
				drawDesignPage();
				break;
		}
	}
	
	/**
	 * Tiles square copies of bgTile, each a seventh of the width, centred so the overflow splits
	 * evenly on both sides, then stretches the vignette over the whole screen.
	 */
	@Override
	public void drawBackground()
	{
		int tileWidth = screenWidth / 7;
		int tileCountHorz = screenWidth/tileWidth + 1;
		int tileCountVert = screenHeight/tileWidth + 1;
		// Example 700x1000: tileWidth 100, counts 8 and 11, start (-50, -50); the loops run to <=
		// so 9 by 12 tiles cover the screen.
		int startX = (screenWidth - tileCountHorz * tileWidth) / 2;
		int startY = (screenHeight - tileCountVert * tileWidth) / 2;
			
		for (int x = 0; x <= tileCountHorz; x++) {
			for (int y = 0; y <= tileCountVert; y++) {
				GameEngine.instance.drawSpriteAtInt(bgTile, x * tileWidth + startX, y * tileWidth + startY, tileWidth, tileWidth);
			}
		}
                
                GameEngine.instance.drawSpriteAtInt(vignette, 0, 0, screenWidth, screenHeight);
	}
	
	/**
	 * Draws at maxTileSize, the same resolution as the level-select thumbnails.
	 */
	@Override
	public void drawLevelPreview(int levelId)
	{
		board.drawPreview(levelId, maxTileSize);
	}
	
	/**
	 * Negative ids encode a level as -(level + 1000), the form handleButtonClicks passes to
	 * requestAd; -1005 gives levelNumber 5. Ids of zero or more are screen codes for showScreen.
	 */
	@Override
	public void handleCommand(int commandId)
	{
		if (commandId < 0) {
			levelNumber = -commandId - 1000;
			showLevel();
		} else
			showScreen(commandId);
	}
	
	/**
	 * True on every page but the main menu.
	 */
	@Override
	public boolean isInGame()
	{
		return page != 0;
	}
	
	/**
	 * While the touch state is positive, it records positions and drag; otherwise it settles the
	 * gesture as a tap or a page swipe and resets every touch field.
	 */
	@Override
	public void handleTouch()
	{
		if (GameEngine.instance.getTouchState() > 0) {
		
			touchX = GameEngine.instance.getTouchX();
			touchY = GameEngine.instance.getTouchY();
		
			// touchStart is taken only on the first held frame, since release puts it back to -1.
			if (touchStart.x < 0) {
				touchStart.x = GameEngine.instance.getTouchXIndexed(0);
				touchStart.y = GameEngine.instance.getTouchYIndexed(0);
			}
			touchPos.x = GameEngine.instance.getTouchXIndexed(0);
			touchPos.y = GameEngine.instance.getTouchYIndexed(0);

			// Dragging happens only on the level-select page and only for touches that began
			// between the top and bottom 2*margin bands, so presses on the title or bottom button
			// row never drag.
			if (page == 1 && touchStart.y > margin*2 && touchStart.y < screenHeight - margin*2) {
				dragOffset = touchPos.x - touchStart.x;
				// The first page can't be dragged right and the last can't be dragged left. With
				// 20 levels, currentPage 2 gives 27 > 19, so a leftward drag is zeroed;
				// currentPage 1 gives 18, which still allows it.
				if (dragOffset > 0 && currentPage == 0)
					dragOffset = 0;
				if (dragOffset < 0 && (currentPage + 1)*9 > board.getLevelCount() - 1)
					dragOffset = 0;
					
				// The threshold is a third of the margin, 40 px when margin is 120; once passed,
				// the release can no longer count as a tap.
				if (GameEngine.absInt(touchPos.x - touchStart.x) > margin/3)
					scrolling = true;
			}
		
		} else {
			// A tap needs both axes within margin/3 and no scrolling; the board gets it only when
			// playable, and buttons are checked either way.
			if (GameEngine.absInt(touchPos.x - touchStart.x) <= margin/3 &&
				GameEngine.absInt(touchPos.y - touchStart.y) <= margin/3 && !scrolling) {
				if (board.isPlayable())
					board.selectAt(touchX, touchY);
				handleButtonClicks();
			} else {
				// A finger moved right (positive offset) goes back a page, left goes forward;
				// dragOffset is nonzero only on page 1.
				if (dragOffset > 0)
					changePage(currentPage - 1);
				else
					if (dragOffset < 0)
						changePage(currentPage + 1);
			}
			
			touchX = -1;
			touchY = -1;
			scrolling = false;
			dragOffset = 0;
			touchPos.x = -1;
			touchPos.y = -1;
			touchStart.x = -1;
			touchStart.y = -1;
		}	
	}
	
	/**
	 * State -1 is ignored and only state 1 acts: level select, settings and design go back to the
	 * main menu, while play and results ask the engine for an ad with command 1. Other pages and
	 * states do nothing.
	 */
	@Override
	public void onButton(int keyIndex, int keyState)
	{
		if (keyState == -1)
			return;
		
		switch (keyState) {
		case 1:
			switch (page) {
				case 1:
				case 3:
				case 5:
					showScreen(0);
					break;
				case 2:
				case 4:
					GameEngine.instance.requestAd(1);
					break;
			}
			break;
		}
	}
	
	/**
	 * loadPreferences already calls showScreen, but page may change after it, so showScreen runs
	 * again at the end to match the final page. Play falls back to the main menu when no saved
	 * game loads.
	 */
	@Override
	public void onResume()
	{
                loadPreferences();
		if (board != null) {
			if (!board.loadSavedGame()) {
				if (page == 2)
					page = 0;
			}
		}
                
                showScreen(page);
	}
	
	/**
	 * Images load before any getImage call and before the board loads textures, and onResume comes
	 * last because it reaches showScreen, which sets bounds on every button created here.
	 */
	@Override
	public void onCreate()
	{
                GameEngine.instance.setStatusBarColor(27, 60, 94);
		
		GameEngine.instance.loadImage("images");
                GameEngine.instance.loadImageLayer("images2", 1);
                
		board = new MahjongBoard(this);
		board.loadTextures();
		
                // The sound handles are ints taken from the engine. clickSound is also passed to
                // setSoundVolume here and again in updateMusic.
                winSound = GameEngine.instance.loadSound("win");
		clickSound = GameEngine.instance.loadSound("click");
		GameEngine.instance.setSoundVolume(clickSound, 50);
		
		matchSound = GameEngine.instance.loadSound("match");
                loseSound = GameEngine.instance.loadSound("lose");
                
		loopMusic = new MusicLoop("loop");

                starParticle = GameEngine.instance.getImage("partikel_star");
		bgTile = GameEngine.instance.getImage("bg_tile");bgTile.setMode(3);
		iconTexture = GameEngine.instance.getImage("icon");
                vignette = GameEngine.instance.getImage("vignette");vignette.setMode(3);
		previewTop = GameEngine.instance.getImage("preview_top");previewTop.setMode(3);
		previewCenter = GameEngine.instance.getImage("preview_center");previewCenter.setMode(3);
		previewBottom = GameEngine.instance.getImage("preview_bottom");previewBottom.setMode(3);
                previewBorder = GameEngine.instance.getImage("preview_border");
		topBar = GameEngine.instance.getImage("top");
		banner = GameEngine.instance.getImage("banner");
		
		// Two shared background sprites: buttonSmall for square buttons, buttonBig for wide ones.
		Sprite buttonSmall = GameEngine.instance.getImage("button_256");
		Sprite buttonBig = GameEngine.instance.getImage("button_512");
		
		starOnTexture = GameEngine.instance.getImage("star_on");
		starOffTexture = GameEngine.instance.getImage("star_off");
		
		bestTexture = GameEngine.instance.getImage("best");
		
		exitButton = new RenderSystem("exit");
		exitButton.setBackground(buttonSmall);
		
		exitBigButton = new RenderSystem("exit");
		exitBigButton.setBackground(buttonBig);
		
                settingsButton = new RenderSystem("settings");
                settingsButton.setBackground(buttonSmall);
                
                shuffleButton = new RenderSystem("shuffle");
                shuffleButton.setBackground(buttonSmall);

                replayButton = new RenderSystem("replay");
                replayButton.setBackground(buttonSmall);

                hintButton = new RenderSystem("hint");
                hintButton.setBackground(buttonSmall);

                undoButton = new RenderSystem("undo");
                undoButton.setBackground(buttonSmall);

                playButton = new RenderSystem("play");
		playButton.setBackground(buttonBig);
                
		shareButton = new RenderSystem("share");
		shareButton.setBackground(buttonSmall);

                aboutButton = new RenderSystem("about");
                aboutButton.setBackground(buttonBig);

                // Gets no background; showScreen gives it padding and a 40 percent white tint
                // instead.
                exitWhiteButton = new RenderSystem("exit_white");
		
		moreGamesButton = new RenderSystem("more_games");
		moreGamesButton.setBackground(buttonBig);
		
		downloadButton = new RenderSystem("download");
		downloadButton.setBackground(buttonBig);
		
		soundOnButton = new RenderSystem("sound_on");
		soundOnButton.setBackground(buttonBig);    

		soundOffButton = new RenderSystem("sound_off");
		soundOffButton.setBackground(buttonBig);   
                
                timerOnButton = new RenderSystem("timer_on");
                timerOnButton.setBackground(buttonBig);
                
                timerOffButton = new RenderSystem("timer_off");
                timerOffButton.setBackground(buttonBig);  
		
		unlockButton = new RenderSystem("unlock");
                unlockButton.setBackground(buttonBig); 
		
		exitLevelButton = new RenderSystem("exit");
		exitLevelButton.setBackground(buttonSmall);
		
		nextPageButton = new RenderSystem("next");
		nextPageButton.setBackground(buttonSmall);
		
		prevPageButton = new RenderSystem("prev");
		prevPageButton.setBackground(buttonSmall);
		
		nextLevelButton = new RenderSystem("next");
		nextLevelButton.setBackground(buttonSmall);
		
		closeLevelButton = new RenderSystem("exit");
		closeLevelButton.setBackground(buttonSmall);
		
		replayLevelButton = new RenderSystem("replay");
		replayLevelButton.setBackground(buttonSmall);
		
		// Nine thumbnail textures and nine play slots; drawPlayCard sets each slot's bounds as its
		// card is drawn.
		for (int i = 0; i < 9; i++) {
			tileViews[i] = new Texture();
			playSlots[i] = new RenderSystem("play");
		}
		
		nextStoneButton = new RenderSystem("next");
		nextStoneButton.setBackground(buttonSmall);
		
		prevStoneButton = new RenderSystem("prev");
		prevStoneButton.setBackground(buttonSmall);
		
		nextTileButton = new RenderSystem("next");
		nextTileButton.setBackground(buttonSmall);
		
		prevTileButton = new RenderSystem("prev");
		prevTileButton.setBackground(buttonSmall);
		
		exitDesignButton = new RenderSystem("exit");
		exitDesignButton.setBackground(buttonBig);
		
		designButton = new RenderSystem("design");
		designButton.setBackground(buttonSmall);
		
		stonesTexture = GameEngine.instance.getImage("stones");
		tilesTexture = GameEngine.instance.getImage("tiles");
                
		// Keyframes at 0 and 300 with values 0 and 1; changePage replaces the first value with the
		// part of the screen already dragged, so the slide carries on from the finger.
		slideAnim = new Tween(true);
		slideAnim.addKeyframe(0, 0, 0);
		slideAnim.addKeyframe(300, 1, 0);
		
		// Started by update after a thumbnail reload; drawLevelSelect turns its value into how
		// many cards show.
		fadeAnim = new Tween(true);
		fadeAnim.addValue(0, 0);
		fadeAnim.addValue(300, 1);
		
		// Sizes set here are overwritten before each burst in drawLevelFinish.
		for (int i = 0; i < 3; i++) {
			particleEmitters[i] = new ParticleEmitter();
			particleEmitters[i].setMinSize(GameEngine.instance.getGameWidth()/10);
			particleEmitters[i].setMaxSize(GameEngine.instance.getGameWidth()/5);
			particleEmitters[i].setLifetime(500);
			particleEmitters[i].setImage("partikel_2");
			particleEmitters[i].setColor(new Color(252, 248, 10));
			particleEmitters[i].setCount(25);
		}
		
		onResume();
	}
	
	/**
	 * Calls before onCreate has built the board are ignored. Example: width 720 gives margin 120,
	 * width 1800 gives 300 capped to 256. showScreen then re-lays out every button from the new
	 * margin.
	 */
	@Override
	public void onResize(int width, int height)
	{
		if (board == null)
			return;
		
		screenWidth = width; 
		screenHeight = height;
		
		margin = screenWidth / 6;
		
		if (margin > 256)
			margin = 256;
		
		showScreen(page);
		
		board.resizeView();
	}
	
	/**
	 * Settings and the board's game are written whenever the app pauses.
	 */
	@Override
	public void onPause()
	{
                savePreferences();
                if (board != null)
                    board.saveGame();
	}
	
	public int getMargin()
	{
		return margin;
	}
	
	/**
	 * Buttons are checked in fixed order and only the first clicked one acts; the nine play slots
	 * are checked separately on the level-select page. The sound toggle flips soundOn before
	 * playClick, so the click is heard only when sound was just turned on.
	 */
	public final void handleButtonClicks()
	{
		if (exitButton.isClicked()) {
                    
			playClick();
			GameEngine.instance.requestAd(1);                    
			
		} else if (playButton.isClicked()) {
			playClick();
			showScreen(1);
			
		} else if (shareButton.isClicked()) {
			playClick();
			GameEngine.instance.shareApp();
                        
		} else if (aboutButton.isClicked()) {
			playClick();
			GameEngine.instance.showAbout();
                        
                } else if (exitWhiteButton.isClicked()) {
                    
			playClick();
			GameEngine.instance.moveToBack();
                    
		} else if (moreGamesButton.isClicked()) {
			playClick();
			GameEngine.instance.showMoreGames();
                        
		} else if (downloadButton.isClicked()) {
			playClick();
			GameEngine.instance.showInstallPrompt();
                        
		} else if (unlockButton.isClicked()) {
			playClick();
			GameEngine.instance.showInterstitial();
                        
                } else if (soundOnButton.isClicked() || soundOffButton.isClicked()) {
			soundOn = !soundOn;
			savePreferences();
			updateMusic();
			playClick();
                        
		} else if (timerOnButton.isClicked() || timerOffButton.isClicked()) {
			playClick();
			timerOn = !timerOn;
			savePreferences();			
                        
		} else if (unlockButton.isClicked()) {
                    
			playClick();
			GameEngine.instance.showInterstitial();
		} else if (exitLevelButton.isClicked()) {
                    
			playClick();
			showScreen(0);
			
		} else if (exitBigButton.isClicked()) {
                    
			playClick();
			showScreen(0);
			
		} else if (nextPageButton.isClicked() && currentPage * 9 < board.getLevelCount() - 1) {
                    
			playClick();
			changePage(currentPage + 1);
			
		} else if (prevPageButton.isClicked() && currentPage > 0) {
                    
			playClick();
			changePage(currentPage - 1);
			
		} else if (nextLevelButton.isClicked()) {
                    
			// Acts only if a later level exists: level 4 becomes 5 and the ad request carries
			// -1005, which handleCommand decodes back to 5.
			if (levelNumber + 1 < board.getLevelCount()) {
				playClick();
				levelNumber++;
				GameEngine.instance.requestAd(-(levelNumber + 1000));
			}
			
		} else if (replayLevelButton.isClicked()) {
                    
			playClick();
			// Replays the current level through the same encoded ad request.
			GameEngine.instance.requestAd(-(levelNumber + 1000));
			
		} else if (closeLevelButton.isClicked()) {
                    
			playClick();
                        GameEngine.instance.requestAd(1);
			
		} else if (shuffleButton.isClicked()) {
                    
			playClick();
			board.shuffle();
			
		} else if (replayButton.isClicked()) {
                    
			playClick();
			board.restartLevel();
			
		} else if (hintButton.isClicked()) {
                    
			playClick();
			board.findHint();
			
		} else if (undoButton.isClicked()) {
                    
			playClick();
			board.undo();
                        
                } else if (settingsButton.isClicked()) {
                    
			playClick();
			showScreen(3);
			
		} else if (designButton.isClicked()) {
                    
			playClick();
			showScreen(5);
			
		} else if (exitDesignButton.isClicked()) {
                    
			playClick();
			showScreen(0);
			
		} else if (nextStoneButton.isClicked()) {
                    
			// Stone and tile style indices wrap at each end and are saved at once.
			playClick();
			stoneIndex++;
			if (stoneIndex > 5)
				stoneIndex = 0;
			board.setStoneStyle(stoneIndex);
			savePreferences();
			
		} else if (prevStoneButton.isClicked()) {
                    
			playClick();
			stoneIndex--;
			if (stoneIndex < 0)
				stoneIndex = 5;
			board.setStoneStyle(stoneIndex);
			savePreferences();
			
		} else if (nextTileButton.isClicked()) {
                    
			playClick();
			tileStyleIndex++;
			if (tileStyleIndex > 2)
				tileStyleIndex = 0;

			applyTileStyle();
			savePreferences();
			
		} else if (prevTileButton.isClicked()) {
                    
			playClick();
			tileStyleIndex--;
			if (tileStyleIndex < 0)
				tileStyleIndex = 2;
				
			applyTileStyle();
			savePreferences();
		}
		
		// Slot i opens level renderedPage*9 + i; return stops after the first clicked slot.
		if (page == 1) {
			for (int i = 0; i < 9; i++) {
				if (playSlots[i].isClicked()) {
                                    
					levelNumber = renderedPage*9 + i;
					playClick();
					showLevel();
					return;
				}
			}
                }
	}
	
	/**
	 * Fills the area above the higher button row with the stone preview, then draws the stones and
	 * tiles labels in the gaps between each prev and next pair.
	 */
	public void drawDesignPage()
	{
		nextStoneButton.draw();
		prevStoneButton.draw();
		nextTileButton.draw();
		prevTileButton.draw();
		exitDesignButton.draw();
		
		// showScreen(5) puts the stone row 1.5 margins above the tile row, so this is normally the
		// stone row's y.
		int endy = GameEngine.minInt(nextStoneButton.getBounds().y, nextTileButton.getBounds().y);
		int sx = 0 + margin;
		int sy = 0 + margin;
		
		board.drawStoneIcon(sx, sy, screenWidth - 2*margin, endy - 2*margin);
		
		sx = prevStoneButton.getBounds().x + prevStoneButton.getBounds().width;
		int endx = nextStoneButton.getBounds().x;
		
		int wdt = endx - sx;
		
		// Labels are inset by a tenth of button height; a 120-pixel button gives a 12-pixel pad on
		// each side.
		int pad = (int)(0.1*prevStoneButton.getBounds().height);
		
		GameEngine.instance.drawSprite(stonesTexture, sx + pad, prevStoneButton.getBounds().y + pad, wdt - 2*pad, prevStoneButton.getBounds().height - 2*pad);
		GameEngine.instance.drawSprite(tilesTexture, sx + pad, nextTileButton.getBounds().y + pad, wdt - 2*pad, nextTileButton.getBounds().height - 2*pad);
	}
	
	/**
	 * While the board still animates, the play screen stays; after that it draws spinning rings,
	 * the level title, the times panel, the banner and the stars one burst at a time.
	 */
	public void drawLevelFinish()
	{
		if (board.isAnimating()) {
			showGameButtons();
			return;
		}
	
		// Example 720x1280 with margin 120: baseSize = min(800, 660) = 660 and squareSize = 660 -
		// 231 = 429.
		int baseSize = GameEngine.minInt(screenHeight - 4*margin, screenWidth - margin/2);
		int squareSize = baseSize - (int)(0.35f*baseSize);
		int centerX = screenWidth/2;
		int centerY = screenHeight/2;
		int sz = 0;	
		float ringAngle = 25;
		float rot = 0;
		float t = 0;
		
		//background particles	
		GameEngine.instance.setColorWhite();
		int circleSize = (int)(1.0f*screenWidth);
		
		board.updateElapsed();
		
		// Eight rings from 0.1 to 1.5 screen widths in radius, each 25 degrees apart and turning
		// with elapsed time; even rings spin the other way.
		for (int i = 0; i < 8; i++) {
		
			rot = (float)(0.01*board.getElapsedTime() + ringAngle*i) % 360.0f;
			sz = (int)((0.1f + 0.2f*i)*circleSize);
			// Alpha is a triangle wave peaking at 0.4: rot 45 gives 4*45 = 180, so t = 0.5*0.8 =
			// 0.4; rot 67.5 gives 270, t = 0.6, folded to 0.2.
			t = GameEngine.absFloat((4.0f*rot % 360.0f)/360.0f)*0.4f*2;
			
			if (t > 0.4f)
				t = 0.4f - (t - 0.4f);
			GameEngine.instance.setColorAlpha(t);
			
			if (i % 2 == 0)
				rot = -rot;
			
			GameEngine.instance.drawSpriteRotated(starParticle, centerX - sz, centerY - sz, 2*sz, 2*sz, rot);
		}
		GameEngine.instance.setColorWhite();
		
		drawTitle(GameEngine.intToString(levelNumber + 1));
	
		int sx = (screenWidth - squareSize)/2;
		int sy = (screenHeight - squareSize)/2;
		
		GameEngine.instance.drawSpriteAtInt(previewCenter, sx, sy, squareSize, squareSize);
		
		int borderPad = (int)(0.02*squareSize);
                GameEngine.instance.drawSpriteAtInt(previewBorder, sx - borderPad, sy - borderPad,
                        squareSize + 2*borderPad, squareSize + 2*borderPad);
		
		int bannerSize = baseSize/2;
		int bannerY = (screenHeight - baseSize)/2 ;
		
		GameEngine.instance.drawSpriteAtInt(banner, (screenWidth - baseSize)/2, (screenHeight - baseSize)/2, baseSize, bannerSize);
	
		// Stars are a quarter of the banner height with 0.8-star gaps, centred for one, two or
		// three stars. Three stars with starSize 82 and gap 65 start at 360 - 123 - 65 = 172.
		int starSize = bannerSize/4;
		int scaleStarSize = (int)(0.8*starSize);
		int starStartX = (screenWidth - starSize)/2;
		
		if (starCount == 3)
			starStartX = screenWidth/2 - (int)(1.5*starSize) - scaleStarSize;
		else
			if (starCount == 2)
				starStartX = screenWidth/2 - starSize - scaleStarSize/2;
	
		int starIndex = 0;
		// The panel splits into four rows: row 1 holds the finish time, row 2 the best label, row
		// 3 the best time.
		int timeYPos = squareSize/4;
		int pad = (int)(0.2*(squareSize/4));
		GameEngine.instance.drawTextFit(GameClock.formatTime(finishTime, true),
			sx + pad, sy + timeYPos + pad, squareSize - 2*pad, squareSize/4 - 2*pad, 1);
		GameEngine.instance.drawTextFit(GameClock.formatTime(bestTime, true),
			sx + pad, sy + 3*(squareSize/4) + pad, squareSize - 2*pad, squareSize/4 - 2*pad, 1);
		
		GameEngine.instance.drawSpriteAtInt(bestTexture, sx, sy + 2*(squareSize/4) + pad, squareSize, squareSize/4 - pad);
		
		while (starIndex < starCount) {
		
			int yOfs = 0;
			
			// With three stars the outer two sit a quarter star lower than the middle one, forming
			// an arc.
			if (starCount == 3)
				yOfs = (starIndex + 1) % 2 * starSize / 4;
			else
				if (starCount == 1)
					yOfs = starSize / 10;
				else
					yOfs = starSize/8;
		
			int starPosx = starStartX + starIndex*(starSize + scaleStarSize);
			int starPosy = bannerY + starSize + yOfs;
			
			// Star i bursts, with the match sound, only after the burst before it has stopped, and
			// the loop breaks before drawing it until then. With three stars the first frame
			// bursts star 0 and stops at star 1; once activeEmitter reaches starCount every star
			// just draws.
			if (activeEmitter == starIndex) {
			
				if (starIndex > 0 && particleEmitters[starIndex - 1].isRunning()) {
					break;
				}
			
				playMatch();
				particleEmitters[starIndex].setMinSize(starSize/2);
				particleEmitters[starIndex].setMaxSize(starSize*2);
				particleEmitters[starIndex].emitAt(starPosx + starSize/2, starPosy + starSize/2);
				activeEmitter++;
			}
			particleEmitters[starIndex].draw();
				
			GameEngine.instance.setColorWhite();
			GameEngine.instance.drawSpriteAtInt(starOnTexture, starPosx, starPosy, starSize, starSize);			
			
			if (activeEmitter == starIndex - 1)
				break;
			starIndex++;
		}
		
		// Same test as the next-level click, so the button shows only when a later level exists.
		if (levelNumber < board.getLevelCount() - 1)
			nextLevelButton.draw();
		
		closeLevelButton.draw();
		replayLevelButton.draw();
	}
	
	/**
	 * hintButton and replayButton share one slot in showScreen(2), so one is drawn: hint while the
	 * board has pairs, replay otherwise.
	 */
	public void showGameButtons()
	{
		board.draw();
		
		exitButton.draw();
		shuffleButton.draw();
		
		if (board.hasPairs())
			hintButton.draw();
		else
			replayButton.draw();

                undoButton.draw();
	}
	
	/**
	 * Here levelNumber and margin are parameters that hide the fields; margin is the grid unit
	 * from drawLevelSelect. A card is 4 units wide and 6 tall: a top strip with number and stars,
	 * a 4x4 thumbnail, and a bottom strip with the best time. It draws nothing until the thumbnail
	 * is ready.
	 */
	public void drawPlayCard( int slotId, int levelNumber, int x, int y, int margin )
	{
		if (!tileViews[slotId].isReady())
			return;
		
		int cardWidth = margin*4;
		int cardHeight = margin*6;
		
		playSlots[slotId].setBounds(x, y, cardWidth, cardHeight);
		playSlots[slotId].setVisible(true);
		playSlots[slotId].draw();
		
		GameEngine.instance.setColorRgbInt(255, 255, 255);
		GameEngine.instance.drawSpriteAtInt(previewTop, x, y, cardWidth, margin);
		GameEngine.instance.drawSpriteAtInt(previewBottom, x, y + 5*margin, cardWidth, margin);
		GameEngine.instance.drawTexture(tileViews[slotId], x, y + margin, cardWidth, cardWidth);
		
                int borderPad = margin/7;
		GameEngine.instance.drawSpriteAtInt(previewBorder, x - borderPad, y - borderPad,
                    cardWidth + 2*borderPad, cardHeight + 2*borderPad);

		// Always cardWidth/6 since that is below one unit; unit 40 gives 26-pixel stars starting
		// two units in.
		int starSize = GameEngine.minInt(margin, (int)(cardWidth*0.5/3.0));
		int starY = (margin - starSize)/2 + y;
		
		GameEngine.instance.setFontSize((int)(0.4*starSize));
		int pad = margin/5;
		GameEngine.instance.drawTextFit(GameEngine.intToString(levelNumber + 1), x + pad, y + pad,cardWidth - 2*pad, margin - 2*pad, 0);
		
		// Rank 0, a level with no result, shows neither stars nor time.
		if (levelRanks[slotId] == 0)
			return;
		
		int starGap = starSize/10;
		
		// Stars overlap by a tenth and are drawn right to left so the left ones land on top; rank
		// 2 fills stars 0 and 1 and leaves star 2 empty.
		for (int i = 2; i >= 0; i--) {
			if (i < levelRanks[slotId])
				GameEngine.instance.drawSpriteAtInt(starOnTexture, x + 2*margin + i*(starSize - starGap), starY, starSize, starSize);
			else
				GameEngine.instance.drawSpriteAtInt(starOffTexture, x + 2*margin + i*(starSize - starGap), starY, starSize, starSize);
		}
		
		GameEngine.instance.drawTextFit(GameClock.formatTime(levelTimes[slotId], true),
			x + pad, y + (int)(1.4*pad) + 5*margin, cardWidth - 2*pad, margin - 2*pad, 1);
	}
	
	/**
	 * dragOfs shifts the grid sideways and selectPos caps how many cards draw, so the fade's 0..1
	 * reveals cards one by one and the resting 10 shows all nine. Branch order: finger drag,
	 * slide, waiting for reload, fade.
	 */
	public void drawLevelSelect()
	{
		int dragOfs = 0;
		int selectPos = 10;
		
		if (scrolling) {
			dragOfs = dragOffset;
			selectPos = 10;
		} else if (slideAnim.isRunning()) {
			float dx = slideAnim.getValue();
			// Negative when moving forward: one page ahead with dx 0.5 on a 720-pixel screen gives
			// -360.
			dragOfs = (int)(0 - dx*screenWidth*(currentPage - renderedPage));
		} else if (pageChanging) {
			// On the first frame after the slide, renderedPage catches up and showScreen(1) asks
			// for a reload; the grid is pushed a screen width right until update clears
			// pageChanging.
			if (currentPage != renderedPage) {
				renderedPage = currentPage;
				showScreen(1);
				savePreferences();
			}
			dragOfs = screenWidth;
		} else if (fadeAnim.isRunning()) {
			float dx = fadeAnim.getValue();
			selectPos = (int)(dx*10);
		}
		
		drawTitle(GameEngine.intToString(renderedPage + 1));

		int itemIndex = renderedPage*9;
		// The 3x3 grid needs 16 units across and 22 units down once the margins are removed, and
		// the smaller fit wins. Each card is 4 units wide and 6 units tall, with one
		// unit of gap.
		int size = GameEngine.minInt((screenWidth - margin)/16, (screenHeight - 3*margin)/22);
		int cardHeight = size*6;
		int cardWidth = size*4;
		// Centres the 14-unit row of three cards and two gaps. Example 720x1280, margin 120: size
		// 37, sx 101, sy 222.
		int sx = (screenWidth - 3*cardWidth)/2 - size;
		int sy = (int)(1.1*margin) + (screenHeight - 3*margin - 3*cardHeight)/2 - size;
		int curId = 0;
		
		for (int y = 0; y < 3; y++) {
			for (int x = 0; x < 3; x++) {
			
				if (curId > selectPos)
					break;
				
				if (itemIndex >= board.getLevelCount())
					break;
				
				drawPlayCard(curId, itemIndex, dragOfs + sx + (cardWidth + size)*x, sy + (cardHeight + size)*y, size);
				curId++;
				itemIndex++;
			}
		}
		
		exitLevelButton.draw();
		
		// Shows when another page of levels exists: with 20 levels page 1 gives 18 <= 19, page 2
		// gives 27, so no button.
		if (currentPage*9 + 9 <= board.getLevelCount() - 1)
			nextPageButton.draw();
		
		if (currentPage > 0)
			prevPageButton.draw();
	}
	
	/**
	 * The icon fills the space from the margin down to a margin above the play button.
	 */
	public void drawMainMenu()
	{
		int sx = 0 + margin;
		int sy = 0 + margin;
		
		GameEngine.instance.drawSprite(iconTexture, sx, sy, screenWidth - 2*margin, playButton.getBounds().y - 2*margin);
		playButton.draw();
		shareButton.draw();
		exitWhiteButton.draw();
                settingsButton.draw();
		
		designButton.draw();
		
		moreGamesButton.draw();
		downloadButton.draw();
	}
        
        public void drawSettingsMenu()
	{
		int sx = 0 + margin;
		int sy = 0 + margin;
		
		// Both buttons of each toggle pair are visible and share bounds; only the one matching the
		// current setting is drawn.
		GameEngine.instance.drawSprite(iconTexture, sx, sy, screenWidth - 2*margin, soundOnButton.getBounds().y - 2*margin);
		aboutButton.draw();
                exitBigButton.draw();
                
		if (soundOn)
			soundOnButton.draw();
		else
			soundOffButton.draw();
                
                if (timerOn)
			timerOnButton.draw();
		else
			timerOffButton.draw();
		
		if (GameEngine.instance.canShowInterstitial())
			unlockButton.draw();
	}
	
	/**
	 * A bar 4 margins wide and 1.5 tall, centred on the game width, with the text lifted a quarter
	 * of the bar height.
	 */
	public void drawTitle( String title )
	{
		int width = getMargin()*4;
		int startX = (GameEngine.instance.getGameWidth() - width)/2;
		int height = (int)(1.5*getMargin());
		
		GameEngine.instance.drawSpriteAtInt(topBar, startX, 0, width, height);
		GameEngine.instance.setFontSize(height/7);
		GameEngine.instance.drawTextAligned(title, startX, -height/4, width, height, 1);
	}
	
	/**
	 * Any hint or shuffle gives 1 star; otherwise 3 within the time limit, else 2. The limit is
	 * the next multiple of ten above 2.05 per stone: 144 stones give 295, so 300.
	 */
	public void onLevelFinished()
	{
		levelNumber = board.getCurrentLevel();
		int tiles = board.getNumberOfStones();
		int unroundedLimit = (int)(2.05*tiles);
		int timeLimit = (1 + unroundedLimit/10)*10;
		int hints = board.getHintsUsed();
		int shuffles = board.getShuffleCount();
		int finish = board.getTotalSeconds();
		int numStars = 0;
		
		if (hints != 0 || shuffles != 0) {
			numStars = 1;
		} else {
			if (timeLimit >= finish)
				numStars = 3;
			else
				numStars = 2;
		}
                
                GameEngine.logInfo("GAME", "Finish level: " + GameEngine.intToString(levelNumber) +
                        " rank: " + GameEngine.intToString(numStars) +
                        " time: " + GameEngine.intToString(finish) +
                        " (limit: " + GameEngine.intToString(timeLimit) +
                        ") hints: " + GameEngine.intToString(hints) +
                        " shuffles: " + GameEngine.intToString(shuffles) +
                        " stones: " + GameEngine.intToString(tiles));
	
		String levelNumberStr = GameEngine.intToString(levelNumber);
		int oldTime = GameEngine.instance.getPrefInt("LEVEL_" + levelNumberStr + "_TIME", 0);
		int oldRank = GameEngine.instance.getPrefInt("LEVEL_" + levelNumberStr + "_RANK", 0);
		
		// The stored rank only rises, and the time is replaced when lower or when none is stored
		// (0).
		if (oldRank < numStars) {
			GameEngine.instance.putPrefInt("LEVEL_" + levelNumberStr + "_RANK", numStars);
		}
                
		if (finish < oldTime || oldTime == 0)
			GameEngine.instance.putPrefInt("LEVEL_" + levelNumberStr + "_TIME", finish);
		
		starCount = numStars;
		finishTime = finish;
		
		if (oldTime != 0)
			bestTime = GameEngine.minInt(oldTime, finish);
		else
			bestTime = finish;
		
		// showScreen(4) resets activeEmitter so the star bursts start from the first star.
		showScreen(4);
		playWin();
	}
	
	public void onGameLost()
	{
		playLose();
	}
	
	/**
	 * Level select, settings and results are never restored; those pages reopen on the main menu.
	 */
	public void loadPreferences()
	{	
		page = GameEngine.instance.getPrefInt("PAGE", 0);
		
		if (page == 3 || page == 1 || page == 4)
			page = 0;
		
		showScreen(page);
			
		timerOn = GameEngine.instance.getPrefInt("Timer", 1) == 1;
		soundOn = GameEngine.instance.getPrefInt("Sound", 1) == 1;
		// Both page fields start equal so no page change appears under way.
		currentPage = renderedPage = GameEngine.instance.getPrefInt("CurrentPage", renderedPage);
		stoneIndex = GameEngine.instance.getPrefIntSaved("StoneIndex", 0, true);
		// "TleIndex" must match the key savePreferences writes.
		tileStyleIndex = GameEngine.instance.getPrefIntSaved("TleIndex", 0, true);
		
		applyTileStyle();
		updateMusic();
	}
	
	/**
	 * The four play methods sound only while soundOn is set.
	 */
	public void playClick()
	{
		if (soundOn)
			GameEngine.instance.playSound(clickSound);
	}
        
        public void playWin()
	{
            if (soundOn)
                    GameEngine.instance.playSound(winSound);
	}
        
        public void playLose()
	{
            if (soundOn)
                    GameEngine.instance.playSound(loseSound);
	}
	
	public void playMatch()
	{
            if (soundOn)
                    GameEngine.instance.playSound(matchSound);
	}

	public Sprite getPreviewCenter()
	{
		return previewCenter;
	}
	
	/**
	 * Booleans are stored as 1 or 0 to fit loadPreferences' == 1 tests, and renderedPage is saved
	 * rather than currentPage.
	 */
	public void savePreferences()
	{	
		GameEngine.instance.putPrefInt("PAGE", page);
		
		if (soundOn)
			GameEngine.instance.putPrefInt("Sound", 1);
		else
			GameEngine.instance.putPrefInt("Sound", 0);
		
                if (timerOn)
			GameEngine.instance.putPrefInt("Timer", 1);
		else
			GameEngine.instance.putPrefInt("Timer", 0);
                
		GameEngine.instance.putPrefInt("CurrentPage", renderedPage);
		GameEngine.instance.putPrefInt("StoneIndex", stoneIndex);
		GameEngine.instance.putPrefInt("TleIndex", tileStyleIndex);
	}

	@Override
	public GameListener createGame() {
		return new App();
	}
	
	/**
	 * An id past the last level is clamped to count/9, so 20 levels turn 5 into 2. Nothing happens
	 * if that page is already loaded.
	 */
	public void changePage(int id)
	{
		if (id*9 >= board.getLevelCount()) {
			id = board.getLevelCount()/9;
		}
		
		if (renderedPage == id)
			return;
	
		// The slide starts at the dragged share of the screen: 216 pixels of 720 gives 0.3.
		if (dragOffset != 0) {
			float dragFraction = (float)GameEngine.absInt(dragOffset)/screenWidth;
			slideAnim.setKeyValue(0, dragFraction);
		} else {
			slideAnim.setKeyValue(0, 0.0f);
		}
		
		slideAnim.start();
		
		pageChanging = true;
		
		// A new change during a slide keeps renderedPage one page behind the new target, so the
		// slide spans one page.
		if (currentPage != renderedPage) {
                    
			if (renderedPage < currentPage)
				renderedPage = id - 1;
                        else
				renderedPage = id + 1;
		}
		
		currentPage = id;
		
	}
	
	/**
	 * Resets dragOffset and the RenderSystem registry, recomputes bounds for shared buttons on
	 * every call, then turns on the buttons of the new page and tells the engine its screen code.
	 * The banner shows only on play and results.
	 */
	public void showScreen(int id)
	{
		page = id;

		int itemPadding = getMargin();
		dragOffset = 0;
		RenderSystem.registry.reset();
		
		int heightOfs = (int)(1.5*itemPadding);
		int boundsStartY = (int)(screenHeight - 1.5*itemPadding);
		
		// Play is 3 margins wide and 1.5 tall, centred; at 720x1280 with margin 120 it sits at
		// (180, 756), size 360x180.
		playButton.setBounds((int)((screenWidth - itemPadding*1.5f*2.0f)/2.0f),
			(int)(0.7*screenHeight - itemPadding*1.5f) + getMargin()/3,
			(int)(2*itemPadding*1.5f), heightOfs);
		
		shareButton.setBounds(screenWidth - heightOfs, boundsStartY, itemPadding, itemPadding);
		
		exitWhiteButton.setBounds(screenWidth - itemPadding, 0, itemPadding, itemPadding);
		exitWhiteButton.setPadding((int)(0.1*itemPadding));
		exitWhiteButton.setColor(new Color(1.0f, 1.0f, 1.0f, 0.4f));
		
		moreGamesButton.setBounds(screenWidth/2 - itemPadding, boundsStartY, 2*itemPadding, itemPadding);
		
		
		// The design button is a square centred in the gap between play and more-games, no larger
		// than a margin: a 164-pixel gap gives side 120 at y 958.
		heightOfs = playButton.getBounds().y + playButton.getBounds().height;
		itemPadding = moreGamesButton.getBounds().y - heightOfs;
		itemPadding = GameEngine.minInt(itemPadding, getMargin());
		designButton.setBounds((screenWidth - itemPadding)/2, heightOfs + (moreGamesButton.getBounds().y - heightOfs - itemPadding)/2, itemPadding, itemPadding);
		
		itemPadding = getMargin();
		settingsButton.setBounds(itemPadding/2, (int)(screenHeight - 1.5*itemPadding), itemPadding, itemPadding);
		
		heightOfs = playButton.getBounds().y + playButton.getBounds().height;
		itemPadding = moreGamesButton.getBounds().y - heightOfs;
		// Download takes 0.8 of the gap when that gap is under a margin, else a full margin, and
		// is twice as wide as tall.
		itemPadding = itemPadding < getMargin() ? (int)(itemPadding*0.8) : getMargin();
		
		downloadButton.setBounds(screenWidth/2 - itemPadding, heightOfs + (moreGamesButton.getBounds().y - heightOfs - itemPadding)/2, itemPadding*2, itemPadding);
		
		itemPadding = getMargin();
		heightOfs = (int)(1.5*itemPadding);
		// Level select and results share three bottom positions: centre, right at width - 1.5
		// margins, left at half a margin.
		exitLevelButton.setBounds((screenWidth - itemPadding)/2,
			boundsStartY, itemPadding, itemPadding);
		
		nextPageButton.setBounds(screenWidth - heightOfs, boundsStartY, itemPadding, itemPadding);
		prevPageButton.setBounds(itemPadding/2, boundsStartY, itemPadding, itemPadding);
		
		closeLevelButton.setBounds((screenWidth - itemPadding)/2, boundsStartY, itemPadding, itemPadding);
		nextLevelButton.setBounds(screenWidth - heightOfs, boundsStartY, itemPadding, itemPadding);
		replayLevelButton.setBounds(itemPadding/2, boundsStartY, itemPadding, itemPadding);
		
                
		unlockButton.setBounds((screenWidth - itemPadding)/2, 0, itemPadding, itemPadding);
		
		switch (page) {
		default:
                    
			settingsButton.setVisible(true);
			
			playButton.setVisible(true);
			shareButton.setVisible(true);
			
			exitWhiteButton.setVisible(GameEngine.instance.isExitAllowed());
			moreGamesButton.setVisible(true);
			
			downloadButton.setVisible(GameEngine.instance.isInstantVersion());
			designButton.setVisible(true);
			GameEngine.instance.setScreenByCode(1);
			break;
                        
		case 1:
                    
			reloadTiles = true;
			
			exitLevelButton.setVisible(true);
			
			// The board generates levelNumber with flag true here, while showLevel passes false.
			board.generateLevel(levelNumber, true);
			
			nextPageButton.setVisible(true);
			prevPageButton.setVisible(true);
			
			GameEngine.instance.setScreenByCode(10);
			break;
                        
		case 2:
                    
			// Four margin-wide buttons with five equal gaps: width 720 and margin 120 give 48 and
			// x = 48, 216, 384, 552.
			heightOfs = (int)((screenWidth - 4*itemPadding)/5.0f);
			undoButton.setBounds(heightOfs, boundsStartY, itemPadding, itemPadding);
			shuffleButton.setBounds(heightOfs + (heightOfs + itemPadding), boundsStartY, itemPadding, itemPadding);
			hintButton.setBounds(heightOfs + (heightOfs + itemPadding)*2, boundsStartY, itemPadding, itemPadding);
			replayButton.setBounds(heightOfs + (heightOfs + itemPadding)*2, boundsStartY, itemPadding, itemPadding);
			exitButton.setBounds(heightOfs + (heightOfs + itemPadding)*3, boundsStartY, itemPadding, itemPadding);
			
			exitButton.setVisible(true);
			shuffleButton.setVisible(true);
			replayButton.setVisible(true);
			hintButton.setVisible(true);
                        undoButton.setVisible(true);
			GameEngine.instance.setScreenByCode(11);
			break;
                        
		case 3:
                    
			// Wide buttons stack upward from the bottom, centred. At height 1280, margin 120: exit
			// 1100, about 920, unlock 800 if shown, then timer and sound a margin apart above.
			heightOfs = (screenWidth - 2*itemPadding)/2;
			boundsStartY = (int)(screenHeight - 1.5*itemPadding);
			exitBigButton.setBounds(heightOfs, boundsStartY, 2*itemPadding, itemPadding);
			aboutButton.setBounds(heightOfs, boundsStartY - (int)(1.5*itemPadding), 2*itemPadding, itemPadding);
			boundsStartY -= (int)(1.5*itemPadding);
                        
			if (GameEngine.instance.canShowInterstitial()) {
				unlockButton.setBounds(heightOfs, boundsStartY - itemPadding, 2*itemPadding, itemPadding);
				boundsStartY -= itemPadding;
				unlockButton.setVisible(true);
			} else
				unlockButton.setVisible(false);
                        
                        timerOnButton.setBounds(heightOfs, boundsStartY - itemPadding, 2*itemPadding, itemPadding);
                        timerOffButton.setBounds(heightOfs, boundsStartY - itemPadding, 2*itemPadding, itemPadding);
			boundsStartY -= itemPadding;
			soundOnButton.setBounds(heightOfs, boundsStartY - itemPadding, 2*itemPadding, itemPadding);
                        soundOffButton.setBounds(heightOfs, boundsStartY - itemPadding, 2*itemPadding, itemPadding);
                        
                        exitBigButton.setVisible(true);
			soundOnButton.setVisible(true);
                        soundOffButton.setVisible(true);
                        timerOnButton.setVisible(true);
                        timerOffButton.setVisible(true);
			aboutButton.setVisible(true);
			
			GameEngine.instance.setScreenByCode(12);
			break;
                        
		case 4:
                    
			// Restarts the star sequence in drawLevelFinish from star 0.
			activeEmitter = 0;
			nextLevelButton.setVisible(true);
			closeLevelButton.setVisible(true);
			replayLevelButton.setVisible(true);
			GameEngine.instance.setScreenByCode(3);
			break;
                        
		case 5:
			// Exit sits at the bottom centre, the tile row 2.5 margins above, the stone row 1.5
			// margins above that.
			heightOfs = (screenWidth - 2*itemPadding)/2;
			exitDesignButton.setBounds(heightOfs, boundsStartY, 2*itemPadding, itemPadding);
			boundsStartY -= (int)(2.5*itemPadding);

			nextTileButton.setBounds(screenWidth - 2*itemPadding, boundsStartY, itemPadding, itemPadding);
			prevTileButton.setBounds(itemPadding, boundsStartY, itemPadding, itemPadding);
			boundsStartY -= (int)(1.5*itemPadding);

			nextStoneButton.setBounds(screenWidth - 2*itemPadding, boundsStartY, itemPadding, itemPadding);
			prevStoneButton.setBounds(itemPadding, boundsStartY, itemPadding, itemPadding);

			exitDesignButton.setVisible(true);

			nextStoneButton.setVisible(true);

			prevStoneButton.setVisible(true);
			nextTileButton.setVisible(true);

			prevTileButton.setVisible(true);
			GameEngine.instance.setPageName("Design");
			break;
		}
		
		GameEngine.instance.setBannerShown(page == 2 || page == 4);
		GameEngine.instance.showOverlay();
	}
	
	/**
	 * The play screen is laid out before the board builds the level.
	 */
	public void showLevel()
	{
		showScreen(2);
		board.generateLevel(levelNumber, false);
	}

	public boolean isTimerOn() {
		return timerOn;
	}

	/**
	 * Sets up three image layers; onCreate and applyTileStyle load into layers 1 and 2.
	 */
	@Override
	public void setupAds() {
		GameEngine.instance.initImageLayers(3);
		GameEngine.instance.setTag("ASMahjong");
		GameEngine.instance.setOrientation(0);
		GameEngine.instance.setFullscreen(true);
		GameEngine.instance.setScreenMode(1);
		GameEngine.instance.setScreenListener(new ScreenHandler());
		GameEngine.instance.setDebugEnabled(false);
		
		GameEngine.instance.setUserId("YOUR_PUBLIC_KEY");
		
		GameEngine.instance.setAppKey("YOUR_AD_APP_ID");
                
	        GameEngine.instance.setAdIds("YOUR_AD_UNIT_ID_1", "YOUR_AD_UNIT_ID_2");
	}
	
	/**
	 * Plays or pauses the loop to match soundOn, reapplies the click volume and passes the sound
	 * state to AdManager; it returns early while loopMusic isn't built.
	 */
	public void updateMusic()
	{
		if (loopMusic == null)
			return;
		
		if (soundOn)
			loopMusic.play();
		else
			loopMusic.pause();
		GameEngine.instance.setSoundVolume(clickSound, 50);
		AdManager.setSoundOn(soundOn);
	}
	
	/**
	 * Style 1 loads "math", 2 loads "smile", any other value "classic" into layer 2; only classic
	 * sets isClassic. The stone style is reapplied after the tile textures load.
	 */
	public void applyTileStyle()
	{
		boolean isClassic = true;
		
		switch (tileStyleIndex) {
		default:
			GameEngine.instance.loadImageLayer("classic", 2);
			break;
		case 1:
			GameEngine.instance.loadImageLayer("math", 2);
			isClassic = false;
			break;
		case 2:
			GameEngine.instance.loadImageLayer("smile", 2);
			isClassic = false;
			break;
		}
		
		board.loadTileTextures(isClassic);
		board.setStoneStyle(stoneIndex);
	}


}
