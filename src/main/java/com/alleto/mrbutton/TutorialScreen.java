/*
 * Plays a looping, timer-driven tutorial animation for the selected game mode on a 4-by-3 grid of
 * tile sprites, and starts that mode when the play button is touched. The constructor works out
 * the screen geometry, picks a range of stage numbers from game.levelIndex and opens a help
 * dialog. Each flushPending call moves sprites, ages popups and calls advanceStage, which calls
 * setStage once the current stage's duration has passed. setStage changes the shared tiles grid by
 * loading a layout, retargeting sprites or removing them with a popup. draw renders that grid plus
 * a pointer walking a path, and each drawn step of that walk refreshes lastTickMillis, so the
 * stage timer waits until the walk ends.
 */
package com.alleto.mrbutton;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Html;

import app.game.ScorePopup;
import app.game.ScreenLayout;
import app.game.TouchEvent;
import ui.MessageBox;

import java.util.ArrayList;

public class TutorialScreen extends BoardWidget {
	/**
	 * Sprite grid indexed [column][row], sized 4 by 3 by loadLayout; a null entry is an empty
	 * cell, and the whole array is null until a layout is loaded.
	 */
	private Sprite[][] tiles;
	int stage = 0;
	/**
	 * Milliseconds each stage stays on screen, indexed by stage number; the 35 entries cover
	 * stages 0 to 34, and 34 is the largest lastStage chosen below.
	 */
	int[] stageDurations = new int[]{1500,2000,1000,2000,2000,1000,2000,
			3000,1000,2000,2000,1500,1000,2000,1000,1000,3000,
			2000,1000,1000,1000,1000,1000,1000,1000,1000,1000,
			1000,1000,1000,1000,1000,1000,1000,1000};

	/**
	 * Layouts are read as [column][row], so each inner array is one of 4 columns holding 3 rows;
	 * values are sprite types, and a negative value leaves the cell without a sprite.
	 */
	public int[][] startLayout = {
			{1,0,1},
			{4,1,0},
			{2,3,1},
			{5,4,3}
	};
	public int[][] altLayout = {
			{5,0,5},
			{4,5,1},
			{2,3,1},
			{5,4,3}
	};
	public int[][] puzzleLayout = {
			{0,2,3},
			{1,5,0},
			{3,2,1},
			{1,4,5}
	};
	public int[][] cutOffLayout = {
			{0,2,3},
			{1,0,0},
			{0,2,1},
			{3,0,0}
	};
	public int[][] romeLayout = {
			{0,2,3},
			{1,0,0},
			{3,0,1},
			{1,0,0}
	};
	public int[][] japanLayout = {
			{-1,2,0},
			{1,2,0},
			{-1,-1,1},
			{-1,-1,0}
	};
	public int[][] japanAltLayout = {
			{1,2,4},
			{-1,2,4},
			{-1,-1,1},
			{-1,-1,4}
	};
	/**
	 * Same shape as the layouts; a 1 marks a cell that stage 16 highlights and stage 17 removes.
	 */
	public int[][] fixedMask = {
			{0,0,0},
			{0,1,1},
			{0,1,0},
			{0,1,1}
	};
	private com.alleto.mrbutton.ScorePopup scorePopup;
	/**
	 * Touch area index recorded by onTouch; -1 means nothing touched, and 0 makes flushPending
	 * start the game mode.
	 */
	private int pendingAction = -1;
	/**
	 * Pointer animation counter: every 16 steps the pointer finishes one segment of the current
	 * path.
	 */
	int animStep = 0;
	/**
	 * Waypoints as {column,row} for the pointer walk of the stage named in each field; the
	 * repeated final point makes the last segment a 16-step pause at the end.
	 */
	int[][] pathStage12 = {
			{0,0},{1,1},{1,2},{1,1},{2,0},
			{3,1},{3,2},{3,2}};
	int[][] pathStage21 = {
			{0,1},{1,1},{1,1}};
	int[][] pathStage23 = {
			{1,1},{2,2},{2,2}};
	int[][] pathStage25 = {
			{0,2},{1,2},{2,2},{3,2},{3,2}};
	int[][] pathStage29 = {
			{0,1},{1,1},{1,1}};
	int[][] pathStage31 = {
			{0,0},{1,1},{2,2},{2,2}};
	int[][] pathStage33 = {
			{0,2},{1,2},{2,2},{3,2},{3,2}};
	private long lastTickMillis;
	private ArrayList<ScorePopup> floatingTexts;
	private int headerHeight;
	private int buttonHeight;
	private int boardWidth;
	private int boardHeight;
	private int footerHeight;
	private int footerSpan;
	private int titleY;
	private int boardX;
	private int boardY;
	private int mascotX;
	private int mascotY;
	private int playButtonY;
	private int centerX2;
	/**
	 * Inclusive range of stages that advanceStage cycles through for the selected mode.
	 */
	private int firstStage;
	private int lastStage;
	private int iconHeight;
	private MessageBox hintBox;
    public TutorialScreen(GameContext state)
    {
        super(state);
		game.resetSprites();
		lastTickMillis = System.currentTimeMillis();
		floatingTexts = new ArrayList<ScorePopup>();
		// Stage is still 0 here, so this only leaves tiles null.
		setStage(stage);
		headerHeight = game.renderer.buttons[20].getHeight();
		buttonHeight = game.renderer.buttons[6].getHeight();
		GameBoard level = game.level;
		// Four tiles wide and three high, matching the 4 columns by 3 rows of every layout.
		boardWidth = level.tileWidth * 4;
		boardHeight = level.tileHeight * 3;
		footerHeight = game.renderer.buttons[18].getHeight();
		footerSpan = game.renderer.buttons[18].getWidth();
		if (GameContext.fixedLayout) {
			// The board sits one tile in from the left, and the title and play button are centred
			// in the space to its right. With rawWidth 1280 and tileWidth 200, the right gap is
			// 1280 - 200 - 800 = 280, so centerX2 = 1280 - 140 = 1140.
			int availableHeight = ScreenLayout.rawHeight - ScreenLayout.bannerHeight - footerHeight;
			int ybuffer = (availableHeight - boardHeight) / 4;
			int verticalSpace = (ScreenLayout.rawHeight - ScreenLayout.bannerHeight - headerHeight) / 4;
			titleY = verticalSpace * 1;
			boardX = game.level.tileWidth;
			boardY = ybuffer;
			mascotX = boardWidth / 2;
			mascotY = boardHeight + ybuffer;
			playButtonY = headerHeight + titleY + ybuffer / 2;
			centerX2 = ScreenLayout.rawWidth - ((ScreenLayout.rawWidth - boardX - boardWidth) / 2);
		}
		else {
			int availableHeight = ScreenLayout.rawHeight - ScreenLayout.bannerHeight;
			// The height left after header, button and board is split into four equal gaps: one
			// above the title, one before the board, one before the play button and one below it.
			int ybuffer = (availableHeight - headerHeight - buttonHeight - boardHeight) / 4;
			titleY = ybuffer * 1;
			boardX = (ScreenLayout.rawWidth - boardWidth) / 2;
			boardY = headerHeight + ybuffer * 2;
			// Drawn in board-local coordinates, and the centred board leaves a right margin as
			// wide as boardX, so this is the middle of that margin.
			mascotX = boardWidth + boardX / 2;
			mascotY = boardHeight / 2;
			playButtonY = headerHeight + boardHeight + ybuffer * 3;
			centerX2 = ScreenLayout.rawWidth / 2;
		}
		int currentLevel = game.levelIndex;
		// range of tutorial stages shown for the selected mode
		switch (currentLevel) {
			case 0:
				firstStage = 11;
				lastStage = 13;
				break;
			case 1:
				firstStage = 0;
				lastStage = 9;
				break;
			case 2:
				firstStage = 14;
				lastStage = 18;
				break;
			case 3:
				firstStage = 19;
				lastStage = 26;
				break;
			case 4:
			case 5:
				firstStage = 27;
				lastStage = 34;
				break;
			// An unknown mode leaves both bounds at 0, so advanceStage keeps returning to stage 0.
			default:
				break;
		}
		// setStage is not called for firstStage here, so the first change on screen comes from
		// firstStage + 1. For levelIndex 0, stage 11 shows an empty board for 1500 ms, then stage
		// 12 loads cutOffLayout.
		stage = firstStage;
		iconHeight = game.renderer.buttons[7].getHeight();
	    hintBox = new MessageBox(iconHeight/3,ScreenLayout.rawWidth - ScreenLayout.rawWidth / 20, ScreenLayout.rawWidth, ScreenLayout.rawHeight, game.activity.getString(R.string.tutorial_help));
		// The dialog opens on top of this screen through the activity's handler, while the
		// tutorial keeps animating beneath it.
		showHelpDialog();
    }
	private void advanceStage() {
		// A stage ends once its duration has passed since lastTickMillis. After lastStage the
		// counter wraps to firstStage; with firstStage 0 and lastStage 9, stage 9 is followed by
		// stage 0.
		if (stageDurations[stage] == 0 || System.currentTimeMillis() - lastTickMillis >= stageDurations[stage]) {
			if (++stage > lastStage) {
				stage = firstStage;
			}
			setStage(stage);
			lastTickMillis = System.currentTimeMillis();
		}
	}
	
	@Override
	public boolean onBack() {
		// Returns true to tell the caller the back press was consumed.
		game.exitRequested = true;
		if (game.soundEnabled) {
			game.renderer.splashRequested = true;
		}	
		return true;
	}
	private void showHelpDialog() {

		ImageDialog helpDialog = new ImageDialog();

		// Defaults to the japan texts for levelIndex 1 and any unlisted mode; each later match
		// overrides them, and modes 4 and 5 reuse the puzzle description.
		int currentLevel = game.levelIndex;
		int titleId = R.string.japan;
		int bodyId = R.string.japan_des;
		if(currentLevel==0){
			titleId = R.string.paris;
			bodyId = R.string.paris_des;
		}
		if(currentLevel==2){
			titleId = R.string.rome;
			bodyId = R.string.rome_des;
		}
		
		if(currentLevel==3){
			titleId = R.string.puzzle;
			bodyId = R.string.puzzle_des;
		}
		if(currentLevel==4){
			titleId = R.string.cut_off;
			bodyId = R.string.puzzle_des;
		}
		if(currentLevel==5){
			titleId = R.string.cut_off2;
			bodyId = R.string.puzzle_des;
		}

		String body = game.activity.getResources().getString(bodyId);

		// Modes 3 to 5 get no bonus legend; for the others, the legend's images are resolved by
		// imgGetter below.
		if (currentLevel!=3 && currentLevel!=4 && currentLevel!=5){
			body += game.activity.getResources().getString(R.string.bonuses);
		}

		// Maps image names in the HTML body to drawables. Bounds are set to the intrinsic size
		// because Html lays out each image using its drawable bounds, and any other name returns
		// null.
		Html.ImageGetter imgGetter = new Html.ImageGetter() {

			@Override
			public Drawable getDrawable(String source) {
				Drawable drawable = null;
				int id=0;

				if(source.equals("bomb.png")){
					id = R.drawable.legenda_bomb;
				} else if(source.equals("dyna.png")){
					id = R.drawable.legenda_dyna;
				} else if(source.equals("time.png")){
					id = R.drawable.legenda_time;
				} else if(source.equals("x2.png")){
					id = R.drawable.legenda_x2;
				} else if(source.equals("x3.png")){
					id = R.drawable.legenda_x3;
				} else {
					return null;
				}

				drawable = game.activity.getResources().getDrawable(id);
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				return drawable;
			}
		};

		helpDialog.setTitle(game.activity.getString(titleId));
		helpDialog.setBodyHtml(body, imgGetter);
		helpDialog.setShowBody(false);
		helpDialog.setShowNever(false);
		helpDialog.setShowLater(false);
		// Every button only closes the dialog; none of them changes tutorial state.
		helpDialog.setListener(new ImageDialog.DialogListener() {

			@Override
			public void onNever() {

			}

			@Override
			public void onLater() {

			}

			@Override
			public void onOk() {

			}

		});

		helpDialog.show(game.activity, game.activity.handler);

	}
    /**
     * Applies the one-time effect of entering a stage. In most stages a retargeted sprite keeps
     * its original array slot, so an index names the sprite as it was loaded, not the cell it now
     * occupies. Stages 17 and 22 also move the reference to the new slot.
     */
    private void setStage(int stage) {
    	switch(stage) {
		case 0:
			tiles = null;
			break;
		case 1:
			loadLayout(startLayout);
			break;
		case 2:
			// Animates a swap of two sprites by exchanging their targets; the array entries
			// themselves stay where they are.
			tiles[1][1].setTarget(game.level.cellCenterX(1), game.level.cellCenterY(2));
			tiles[1][2].setTarget(game.level.cellCenterX(1), game.level.cellCenterY(1));
			break;
		case 4:
			loadLayout(altLayout);
			break;
		case 5:
			tiles[1][1].setTarget(game.level.cellCenterX(0), game.level.cellCenterY(1));
			tiles[0][1].setTarget(game.level.cellCenterX(1), game.level.cellCenterY(1));
			break;
		case 6:		
				// Each removal adds a popup at the sprite's current position before its slot is
				// cleared, because addFloatingText needs the sprite.
				addFloatingText(tiles[0][0]);
				tiles[0][0] = null;
				addFloatingText(tiles[1][1]);
				tiles[1][1] = null;
				addFloatingText(tiles[0][2]);
				tiles[0][2] = null;
			break;
		case 3:
			addFloatingText(tiles[0][2]);
			tiles[0][2] = null;
			addFloatingText(tiles[1][1]);
			tiles[1][1] = null;
			addFloatingText(tiles[2][2]);
			tiles[2][2] = null;
			tiles[0][1].setTarget(game.level.cellCenterX(0), game.level.cellCenterY(2));
			tiles[1][2].setTarget(game.level.cellCenterX(1), game.level.cellCenterY(2));
			tiles[2][1].setTarget(game.level.cellCenterX(2), game.level.cellCenterY(2));
			tiles[0][0].setTarget(game.level.cellCenterX(0), game.level.cellCenterY(1));
			tiles[1][0].setTarget(game.level.cellCenterX(1), game.level.cellCenterY(1));
			tiles[2][0].setTarget(game.level.cellCenterX(2), game.level.cellCenterY(1));
			break;
		case 7:
			loadLayout(puzzleLayout);
			// A fixed 100-point popup drawn at the board centre until its advance reports it has
			// finished.
			scorePopup = new com.alleto.mrbutton.ScorePopup(100);
			break;
		case 9:		
			addFloatingText(tiles[2][1]);
			tiles[2][1] = null;
			tiles[2][0].setTarget(game.level.cellCenterX(2), game.level.cellCenterY(1));
			break;
		case 10:
		case 14:
		case 19:		
		case 27:		
			// Stages that begin a new mode's section empty the grid but keep the array, so draw
			// still finds a grid, just with no sprites in it.
			if (tiles != null) {
				for (int x = 0; x < tiles.length; x++) {
					for (int y = 0; y < tiles[0].length; y++) {
						tiles[x][y] = null;
					}
				}				
			}
			break;
		case 12:
			// Restarts the pointer walk at its first waypoint, and the layout reload restores
			// every removed sprite.
			animStep = 0;
			loadLayout(cutOffLayout);
			break;
		case 13:
			// The path visits some cells twice, such as {1,1} and {3,2}, so the null check stops a
			// second popup for a tile already removed.
			for (int i = 0; i < pathStage12.length; i++) {
				int x = pathStage12[i][0];
				int y = pathStage12[i][1];
				if (tiles[x][y] != null) {
					addFloatingText(tiles[x][y]);
					tiles[x][y] = null;
				}
			}
			tiles[1][0].setTarget(game.level.cellCenterX(1), game.level.cellCenterY(2));
			tiles[3][0].setTarget(game.level.cellCenterX(3), game.level.cellCenterY(2));
			break;
		case 15:
			loadLayout(romeLayout);
			break;
		case 16:
			//draw selection of fixed balls
			for (int x = 0; x < tiles.length; x++) {
				for (int y = 0; y < tiles[0].length; y++) {
					if (fixedMask[x][y] == 1) {
						tiles[x][y].excited = true;
					}
				}
			}
			break;
		case 17:
			//remove from selection
			for (int x = 0; x < tiles.length; x++) {
				for (int y = 0; y < tiles[0].length; y++) {
					if (fixedMask[x][y] == 1) {
						addFloatingText(tiles[x][y]);
						tiles[x][y] = null;
					}
				}
			}
			//move compacting for next screen
			tiles[2][1] = tiles[2][0];
			tiles[2][0] = null;
			tiles[2][1].setTarget(game.level.cellCenterX(2), game.level.cellCenterY(1));
			tiles[1][2] = tiles[1][0];
			tiles[1][0] = null;
			tiles[1][2].setTarget(game.level.cellCenterX(1), game.level.cellCenterY(2));
			tiles[3][2] = tiles[3][0];
			tiles[3][0] = null;
			tiles[3][2].setTarget(game.level.cellCenterX(3), game.level.cellCenterY(2));
			break;
		case 20:
			animStep = 0;
			loadLayout(japanLayout);
			break;
		// Unlike the earlier stages, the surviving sprite is moved into the emptied slot, so later
		// stages can refer to it by its new cell.
		case 22:
			addFloatingText(tiles[0][1]);
			addFloatingText(tiles[1][1]);
			tiles[0][1] = null;
			tiles[1][1] = tiles[1][0];
			tiles[1][0] = null;
			tiles[1][1].setTarget(game.level.cellCenterX(1), game.level.cellCenterY(1));
			break;
		case 23:
			// Resetting animStep replays the pointer walk for the path that draw picks for this
			// stage.
			animStep = 0;
			break;
		case 24:
			addFloatingText(tiles[1][1]);
			addFloatingText(tiles[2][2]);
			tiles[1][1] = null;
			tiles[2][2] = null;
			break;
		case 25:
			animStep = 0;
			break;
		case 26:
			addFloatingText(tiles[0][2]);
			addFloatingText(tiles[1][2]);
			addFloatingText(tiles[3][2]);
			tiles[0][2] = null;
			tiles[1][2] = null;
			tiles[3][2] = null;
			break;
		case 28:
			animStep = 0;
			loadLayout(japanAltLayout);
			break;
		case 30:
			addFloatingText(tiles[0][1]);
			addFloatingText(tiles[1][1]);
			tiles[0][1] = null;
			tiles[1][1] = null;
			break;
		case 31:
			animStep = 0;
			break;
		case 32:
			addFloatingText(tiles[0][0]);
			addFloatingText(tiles[2][2]);
			tiles[0][0] = null;
			tiles[2][2] = null;
			break;
		case 33:
			animStep = 0;
			break;
		case 34:
			addFloatingText(tiles[0][2]);
			addFloatingText(tiles[1][2]);
			addFloatingText(tiles[3][2]);
			tiles[0][2] = null;
			tiles[1][2] = null;
			tiles[3][2] = null;
			break;
		default:
			break;
    	}
	}
    private void loadLayout(int[][] layout) {
    	// Allocates a new grid on each call, dropping the previous sprites. Each sprite's target
    	// is its own cell centre, so it starts at rest.
    	int width = layout.length;
    	int height = layout[0].length;
    	tiles = new Sprite[width][height];
    	for (int x = 0; x < layout.length; x++) {
    		for (int y = 0; y < layout[0].length; y++) {
    			if (layout[x][y] >= 0) {
    				tiles[x][y] = new Sprite(game.level.cellCenterX(x), game.level.cellCenterY(y), layout[x][y]);
    				tiles[x][y].setTarget(game.level.cellCenterX(x), game.level.cellCenterY(y));
    			}
    		}
    	}
    }
    private void addFloatingText(Sprite sprite) {
    	// Converts the sprite's board position to scaled pixels and lifts the popup half a tile so
    	// it starts over the tile; the sprite must not be null.
    	floatingTexts.add(new ScorePopup(ScreenLayout.scaleXPixels(sprite.posX), 
    			ScreenLayout.scaleYPixels(sprite.posY) - game.level.tileHeight / 2));
    }
	@Override
	public void draw(Canvas canvas) {
		boolean idle = !hasTouchAreas();
    	game.renderer.background.drawTiles(canvas, game);
    	game.renderer.buttons[20].drawCentered(canvas, centerX2, titleY);
		game.renderer.largeFontSet.drawMultilineCentered(canvas, centerX2, titleY + headerHeight / 2, 
				new String[]{"HOW", "TO PLAY", game.activity.getModeLabelForCode(game.levelIndex)}, 
				new Paint[]{game.renderer.paints[0], game.renderer.paints[2], game.renderer.paints[3]}, .8f);

		// Everything up to the matching translate back is drawn in board-local coordinates; the
		// clip rectangle still spans the whole screen in those coordinates.
		canvas.translate(boardX, boardY);
		canvas.clipRect(-boardX, -boardY, ScreenLayout.rawWidth-boardX, ScreenLayout.rawHeight-boardY);
		if (tiles != null) {
			for (int x = 0; x < tiles.length; x++) {
				for (int y = 0; y < tiles[0].length; y++) {
					if (tiles[x][y] != null) {
						tiles[x][y].draw(canvas, game, null);
					}
				}
			}
		}
		for (ScorePopup text : floatingTexts) {
			text.draw(canvas, game);
		}
		int x1 = 0;
		int y1 = 0;
		int x2 = 0;
		int y2 = 0;
		int animPos;
		int endPos;
		int[][] path;
		switch (stage) {
		case 1:
			game.hudRenderer.drawOriented(canvas, columnX(1), rowY(1), 0);
			break;
		case 4:
			game.hudRenderer.drawOriented(canvas, columnX(1), rowY(1), 90);
			break;
		case 7:
		case 16:
			game.hudRenderer.draw(canvas, columnX(2), rowY(1), null, 0, false, null);
			break;
		case 12:
			// Example: animStep 37 gives segment 2 and step 5, so the pointer is drawn 5/16 of the
			// way from waypoint 2 to waypoint 3.
			animPos = animStep / 16;
			endPos = animStep % 16;
			path = pathStage12;
			if (animPos < path.length - 1) {
				x1 = columnX(path[animPos][0]);
				x2 = columnX(path[animPos + 1][0]);
				y1 = rowY(path[animPos][1]);
				y2 = rowY(path[animPos + 1][1]);
				x1 = x1 + (x2 - x1) * endPos / 16;
				y1 = y1 + (y2 - y1) * endPos / 16;
				tiles[path[animPos][0]][path[animPos][1]].excited = true;
				game.hudRenderer.draw(canvas, x1, y1, null, 0, true, null);
				// Refreshing the tick while the pointer moves keeps advanceStage from ending the
				// stage. The stage duration only starts counting once animPos reaches the last
				// segment and drawing stops.
				lastTickMillis = System.currentTimeMillis();
				animStep++;
			}
			break;
		case 21:
		case 23:
		case 25:
		case 29:
		case 31:
		case 33:
			path = pathStage21;
			if (stage == 23) {
				path = pathStage23;
			}
			if (stage == 25) {
				path = pathStage25;
			}
			if (stage == 29) {
				path = pathStage29;
			}
			if (stage == 31) {
				path = pathStage31;
			}
			if (stage == 33) {
				path = pathStage33;
			}
			animPos = animStep / 16;
			endPos = animStep % 16;
			if (animPos < path.length - 1) {
				x1 = columnX(path[animPos][0]);
				x2 = columnX(path[animPos + 1][0]);
				y1 = rowY(path[animPos][1]);
				y2 = rowY(path[animPos + 1][1]);
				x1 = x1 + (x2 - x1) * endPos / 16;
				y1 = y1 + (y2 - y1) * endPos / 16;
				// The next path may pass through a cell emptied by the previous stage, as stage 25
				// passes {2,2} after stage 24 cleared it.
				if (tiles[path[animPos][0]][path[animPos][1]] != null) {
					tiles[path[animPos][0]][path[animPos][1]].excited = true;
				}
				game.hudRenderer.draw(canvas, x1, y1, null, 0, true, null);
				lastTickMillis = System.currentTimeMillis();
				animStep++;
			}
			break;
		default:
		}

		// Chooses the mascot image by stage: buttons[18] below 7, buttons[17] for 7 to 10 and 14
		// to 18, buttons[19] otherwise; stage 11 draws none.
		if (stage < 7) {
			game.renderer.buttons[18].drawCenteredOffset(canvas, mascotX, mascotY);
		}
		else if (stage < 11 || (stage >= 14 && stage < 19)) {
			game.renderer.buttons[17].drawCenteredOffset(canvas, mascotX, mascotY);
		}
		else if (stage >= 12) {
			game.renderer.buttons[19].drawCenteredOffset(canvas, mascotX, mascotY);
		}

		if (scorePopup != null) {
			scorePopup.drawAt(canvas, game, boardWidth / 2, boardHeight / 2);
		}
		
		// Restores screen coordinates and a full-screen clip for the play button and hint box.
		canvas.translate(-boardX, -boardY);
		canvas.clipRect(0, 0, ScreenLayout.rawWidth, ScreenLayout.rawHeight);
		game.renderer.drawIconWithLabel(canvas, centerX2, playButtonY + buttonHeight / 2, idle, getText(R.string.txt_play),
				game.renderer.hasPosition && game.state.findTouchArea(game.renderer.touchX, game.renderer.touchY) == 0);
		
		if(hintBox!=null){
			int hY;

			// On wide screens the hint sits at the top; otherwise it is placed just above the
			// banner.
			if(ScreenLayout.wide) {
				hY = 0;
			} else {
				hY = ScreenLayout.rawHeight-ScreenLayout.bannerHeight-(iconHeight/6)-hintBox.height;
			}

			hintBox.draw(canvas, ScreenLayout.rawWidth/40, hY);
		}
	}
	@Override
	public void flushPending() {
		if(hintBox!=null){
			// The hint starts advancing 2 seconds after elapsedTime starts counting, and it is
			// dropped once advance reports it has finished.
			if(elapsedTime()>2000){
				boolean finished = hintBox.advance();
				if(finished){
					hintBox = null;
				}
			}
		}

		ScrollingBackground bg = game.renderer.background;
		if (bg != null) {
			bg.advance();
		}
		if (tiles != null) {
			for (int x = 0; x < tiles.length; x++) {
				for (int y = 0; y < tiles[0].length; y++) {
					if (tiles[x][y] != null) {
						tiles[x][y].moveToward();
					}
				}
			}
		}
		// Walks the list backwards so that remove(i) does not shift items that have not yet been
		// visited.
		for (int i = floatingTexts.size(); --i >= 0;) {
			boolean finished = floatingTexts.get(i).nextFrame();
			if (finished) {
				floatingTexts.remove(i);
			}
		}
		if (scorePopup != null && scorePopup.advance()) {
			scorePopup = null;
		}
		advanceStage();
		// Maps each tutorial's levelIndex to the mode code passed to startMode; for example,
		// levelIndex 0 starts mode 2 and levelIndex 3 starts mode 0.
		if (pendingAction == 0) {
			int currentLevel = game.levelIndex;
			if (currentLevel == 3) {
				GameModeScreen.startMode(0, game, false, false);
			}
			if (currentLevel == 0) {
				GameModeScreen.startMode(2, game, false, false);
			}
			if (currentLevel == 1) {
				GameModeScreen.startMode(4, game, false, false);
			}
			if (currentLevel == 2) {
				GameModeScreen.startMode(6, game, false, false);
			}
			if (currentLevel == 4) {
				GameModeScreen.startMode(8, game, false, false);
			}
			if (currentLevel == 5) {
				GameModeScreen.startMode(10, game, false, false);
			}
		}
	}
	/**
	 * Cell centres from game.level are scaled to screen pixels, the same conversion
	 * addFloatingText uses.
	 */
	private int columnX(int x) {
		return ScreenLayout.scaleXPixels(game.level.cellCenterX(x));
	}
	private int rowY(int y) {
		return ScreenLayout.scaleYPixels(game.level.cellCenterY(y));
	}
	@Override
	public boolean onTouch(int touchX, int touchY) {
		// Only records which area was hit; the action itself runs in the next flushPending call.
		pendingAction = findTouchArea(touchX, touchY);
		return false;
	}

	@Override
	public boolean onTap(int tapX, int tapY, TouchEvent event) {
		return false;
	}
}
