package com.alleto.mrbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;

import app.game.PathWalker;
import app.game.ProgressStats;
import app.game.ScorePopup;
import app.game.ScreenLayout;
import app.game.ShakeEffect;
import app.game.SlotPicker;
import app.game.SoundPlayer;
import app.game.SpriteAnimator;
import app.game.TouchEvent;
import app.graphics.bitmap.BitmapFont.TextRun;
import app.graphics.bitmap.BitmapSprite;
import app.util.ImageCache;
import util.RandomUtil;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Abstract base class representing a game board for Mr. Button.
 * Manages the grid of sprites, tile interactions, power-ups, animations,
 * scoring, timing, and game state tracking.
 */
public abstract class GameBoard implements Serializable{

	/** Vertical space reserved below the board for the HUD */
	public static int hudSpacing;

	/** Array of tile sprites storing the actual game board data (column, row) */
	protected Sprite cells[][];

	/** Height of each tile for hit detection */
	protected int hitHeight;
	/** Width of each tile for hit detection */
	protected int hitWidth;

	/** X-coordinate of the left edge of the game board */
	protected int boardX;
	/** Y-coordinate of the top edge of the game board */
	protected int boardY;

	/** Pixel width of each tile for rendering */
	public int tileWidth;
	/** Pixel height of each tile for rendering */
	public int tileHeight;

	/** X-coordinate for timer display */
	protected int timeX;

	/** X-coordinate for the face display */
	private int iconX;
	/** X-offset for the power-up timer icons */
	private int iconOffsetX;

	/** Factory for selecting random tile types */
	protected SlotPicker tileFactory;

	/** Y-coordinate for timer display */
	protected int timeY;

	/** Y-coordinate for the face display */
	private int faceY;

	/** Y-coordinate for the power-up timer icons */
	private int iconY;

	/** X-coordinate for score display */
	private int scoreX;

	/** Y-coordinate for score display */
	protected int scoreY;

	public int bannerRightX;

	public int topRowY;

	public int bannerMidX;

	public int bottomRowY;

	public int middleRowY;

	public int bannerLeftX;

	/** Horizontal center X-coordinate between board edge and screen edge */
	public int centerX;

	/** First touch event in a drag/swipe sequence */
	protected TouchEvent firstTouch;
	/** Second/current touch event in a drag/swipe sequence */
	protected TouchEvent secondTouch;

	/** Total elapsed play time in milliseconds since game start */
	protected long playTimeMs;

	/** Frames since the last touch: 100 irritates the face, 400 saddens it */
	protected int clearedCount;

	protected boolean hasBonus;
	protected boolean autoPlay;
	/** Whether to display mood-based faces instead of the standard face */
	protected boolean useMoodFaces;
	protected int maxTurns;

	/** Frames counted with a negative last frame time */
	protected long tiltLeftCount;

	/** Current player score */
	public int score;

	/** Frames counted with a non-negative last frame time */
	protected long tiltRightCount;

	/** Sound system for playing game effects */
	protected transient SoundPlayer soundPlayer;
	/** Central context holding all game state and managers */
	protected transient GameContext context;

	/** Timestamp of last tick for delta time calculation */
	protected long lastTickMs;

	/** TextRun for title display */
	protected transient TextRun titleText;
	/** TextRun for subtitle display (high score) */
	protected transient TextRun subtitleText;

	/** Highlight animation for showing moves */
	protected transient PathWalker highlight;

	/** Time remaining for freeze power-up effect in milliseconds */
	protected long freezeMs = 0;
	/** Time remaining for hurry power-up effect in milliseconds */
	protected long hurryMs = 0;

	/** Previous score for detecting changes */
	private int lastScore = -1;

	public int counter = 0;

	/** Y-coordinate for the title and subtitle texts */
	protected int messageY = 0;

	/** Current high score for this level */
	protected int highScore = 0;
	/** Whether the new high score notification has been shown */
	protected boolean newHighShown = false;
	/** Whether the game has ended */
	protected boolean gameOver = false;

	/** Whether the game is currently paused */
	public boolean paused = false;

	int idleFrames = 0;

	/** Whether the game clock was reset after the clock went backwards */
	protected boolean clockReset = false;

	private long pauseOffsetMsValue = 0;

	/** Whether more negative than non-negative frame times were counted */
	protected boolean tiltDetected = false;
	protected int warmupFrames = 0;

	boolean lowTimeWarned = false;

	/** Clear sounds played lately; each frame update counts one back down */
	int hintsUsed = 0;

	/** Whether this board was restored from a saved game */
	public boolean restored = false;

	/** TextRun for score display */
	private transient TextRun scoreLabel = null;

	public int difficulty;

	/** Game variation */
	protected int gameType;
	/** Number of columns on the game board */
	protected int columns;
	/** Number of rows on the game board */
	protected int rows;

	/** Remaining time in milliseconds */
	protected long timeLeftMs;

	/** Periodic visual effect triggers */
	protected SpriteAnimator effects;

	/** Active floating score texts shown when tiles are cleared */
	protected ArrayList<ScorePopup> floatingTexts;
	/** Tiles currently animating */
	protected ArrayList<Sprite> animatingTiles;
	/** Particle effects */
	protected ArrayList<ShakeEffect> particles;

	/** Active popups and message dialogs */
	protected ArrayList<com.alleto.mrbutton.ScorePopup> popups;

	/** Tracks which bonus tiles were collected */
	protected ProgressStats bonusMeter;

	/**
	 * Creates a new game board with the given dimensions.
	 *
	 * @param ctx game context for access to managers
	 * @param gameType game variation identifier
	 * @param columns number of columns
	 * @param rows number of rows
	 * @param difficulty difficulty value
	 */
	public GameBoard(GameContext ctx, int gameType, int columns, int rows, int difficulty) {
		this.difficulty = difficulty;
		this.gameType = gameType;
		this.columns = columns;
		this.rows = rows;
		// initLayout must run before initGrid because cellCenterX and cellCenterY use hitWidth and
		// hitHeight, which initLayout derives from the tile bitmaps.
		initLayout(ctx);

		initGrid(columns, rows);

		// set up time allowance
		timeLeftMs = 180000;
		if (gameType == 2)
			timeLeftMs = 60000;
		timeLeftMs = timeLeftMs + 30000;
		if (ScreenLayout.animationsOff)
			timeLeftMs = timeLeftMs * 11 / 10;
		effects = new SpriteAnimator();
		floatingTexts = new ArrayList<ScorePopup>();
		animatingTiles = new ArrayList<Sprite>();
		particles = new ArrayList<ShakeEffect>();
		popups = new ArrayList<com.alleto.mrbutton.ScorePopup>();
		bonusMeter = new ProgressStats();
		initLayout(ctx);
	}

	/**
	 * Writes this board to a file stream for persistence.
	 *
	 * @param f the file output stream
	 * @throws IOException if writing fails
	 */
	private void savePrivate(FileOutputStream f) throws IOException {
		ObjectOutputStream oos = new ObjectOutputStream(f);
		// write the contents of obj to the output stream
		oos.writeObject(this);
		// Closing the object stream also closes the file stream. Transient fields are not written.
		oos.close();
	}

	/**
	 * Saves the given game board to persistent storage.
	 * If game is over, deletes the save file instead.
	 *
	 * @param ctx activity context for file operations
	 * @param g the board to save
	 */
	public static void save(Context ctx, GameBoard g) {
		// A null board is ignored. A finished game deletes the save instead, so it is not
		// restored.
		if (g == null)
			return;
		if (g.isGameOver()) {
			deleteSave(ctx);
			return;
		}
		try {
			// Mode 0 is Context.MODE_PRIVATE, which replaces any earlier save; failures are only
			// logged.
			g.savePrivate(ctx.openFileOutput(
					"savegame", 0));
		} catch (Exception e) {
			System.out.println(e);
			e.printStackTrace();
		}

	}

	/**
	 * Reads a game board from a file stream.
	 *
	 * @param f the file input stream
	 * @return the deserialized GameBoard instance
	 * @throws IOException if reading fails
	 * @throws ClassNotFoundException if deserialized class is missing
	 */
	static private GameBoard readPrivate(FileInputStream f) throws IOException,
	ClassNotFoundException {
		Object obj = null;

		// Read an object from the FileInputStream
		try {
			ObjectInputStream ois = new ObjectInputStream(f);
			obj = ois.readObject();

			ois.close();
		} finally {
			f.close();
		}
		return (GameBoard) obj;

	}

	/**
	 * Loads a previously saved game board from persistent storage.
	 * The stored Android version marker is set while reading and cleared afterwards;
	 * no load is attempted when the marker equals the current version.
	 *
	 * @param ctx activity context for file operations
	 * @param gx game context for database access
	 * @param create whether to re-initialize layout on load
	 * @return restored GameBoard instance, or null if no valid save exists
	 */
	public static GameBoard load(Context ctx, GameContext gx, boolean create) {
		GameBoard board = null;

		String storedVersion = gx.database.getString("AndVER",
				"");
		String currentVersion = Build.VERSION.RELEASE;
		// A null release string is replaced so compareTo gets a non-null argument. A missing
		// stored marker reads as an empty string.
		if (currentVersion == null)
			currentVersion = "err";
		int cmp = storedVersion.compareTo(currentVersion);

		// The marker is written before reading and cleared afterwards. If the process dies while
		// the save is being deserialized, the marker still equals the current release, so the next
		// load on that release skips the file instead of reading it again.
		if (cmp != 0) {
			gx.database.putString("AndVER", currentVersion);
			try {
				board = GameBoard.readPrivate(ctx.openFileInput("savegame"));
			} catch (Exception ex) {
			} // no previous game or corrupt game

			gx.database.putString("AndVER",
					"");
		}

		// The context, sound player and text runs are transient and are not serialized, so a
		// restored board lacks them until initLayout runs.
		if (board != null && gx.assetsLoaded && create)
			board.initLayout(gx);

		if (board != null)
			board.restored = true;

		return board;
	}

	/**
	 * Shuffles the given array in place.
	 *
	 * @param values array to randomize
	 */
	private void shuffle(int[] values) {
		for (int i = 0; i < 100; i++) {
			int p = RandomUtil.nextInt(values.length);
			int q = RandomUtil.nextInt(values.length);
			if (p != q) {
				int tmp = values[p];
				values[p] = values[q];
				values[q] = tmp;
			}
		}
	}

	/**
	 * Initializes the board grid and populates all cells with random tiles.
	 * Game types 3, 4 and 5 leave the cells empty.
	 *
	 * @param columns number of columns in the board
	 * @param rows number of rows in the board
	 */
	private void initGrid(int columns, int rows) {
		this.columns = columns;
		this.rows = rows;
		tileFactory = new SlotPicker(gameType);
		cells = new Sprite[this.columns][this.rows];
		// The shared idle sequence is reshuffled even for the game types that leave the grid
		// empty.
		shuffle(Sprite.idleSequence);
		if (gameType == 3 ||
				gameType == 4 ||
				gameType == 5)
			return;
		for (int i = 0; i < this.columns; i++) {
			for (int j = 0; j < this.rows; j++) {
				// Each tile starts one board height above its cell (row j - rows) and is sent to
				// its cell by moveTo, so the board fills from above.
				cells[i][j] = new Sprite(cellCenterX(i), cellCenterY(j - this.rows),
						tileFactory.selectSlot(playTimeMs));
				cells[i][j].setTarget(cellCenterX(i), cellCenterY(j));
			}
		}
	}

	/**
	 * Records a collected power-up and unlocks an achievement once all are collected.
	 *
	 * @param kind kind of the collected power-up
	 */
	public void recordPowerUp(int kind) {
		bonusMeter.recordCollected(kind);
		if (bonusMeter.allCollected()) {
			MainActivity gamePlayActivity = context.activity;
			gamePlayActivity.actionLimiter.triggerAction(7,
			gamePlayActivity);
		}
	}

	/**
	 * Resets the turn state: clears excited tile markers and resets clear count.
	 */
	protected void resetTurn() {
		clearedCount = 0;
		for (int i = 0; i < columns; ++i)
			for (int j = 0; j < rows; ++j)
				if (cells[i][j] != null)
					cells[i][j].excited = false;
	}

	/**
	 * Checks if the game time has expired and sets gameOver state.
	 * Creates a game-over message popup.
	 */
	protected void checkGameOver() {
		// This fires only once. The popup list is cleared first so the game-over message is the
		// one drawn.
		if (timeLeftMs < 0 && !gameOver) {
			gameOver = true;
			popups.clear();
			showMessage(
					101,
					new String[] { "GAME", "OVER" },
					new int[] { 0, 1 });
			effects.startSpin();
		}
	}

	/**
	 * Plays a warning when time remaining drops below 2 seconds,
	 * once per crossing of the threshold.
	 */
	protected void checkLowTime() {
		// The warning plays only when the time first drops below 2000 ms. Climbing back to 2000 or
		// more re-arms it.
		if (timeLeftMs < 2000) {
			if (!lowTimeWarned) {
				context.soundPlayer.play(1);
				effects.startBlast();
			}
			lowTimeWarned = true;
		} else {
			lowTimeWarned = false;
		}
	}

	/**
	 * Spawns a floating score text above a tile.
	 *
	 * @param result the tile that triggered the score
	 */
	protected void addFloatingText(Sprite result) {
		floatingTexts.add(new ScorePopup(ScreenLayout.scaleXPixels(result.posX),
				ScreenLayout.scaleYPixels(result.posY) - tileHeight / 2));
	}

	/**
	 * Runs one frame of the board: timers, tile motion, scoring and popups.
	 *
	 * @return true once the game is over
	 */
	public abstract boolean updateFrame();

	/**
	 * Applies the effect of a collected power-up tile.
	 * Type 1: extra time, Type 2: marks all tiles of a type, Type 3: marks an area,
	 * Type 4 and 5: timed effects.
	 *
	 * @param powerUp slot type of the collected power-up
	 * @param tileType tile type for matching operations
	 * @param x column for area center
	 * @param y row for area center
	 * @return number of tiles affected by the power-up
	 */
	protected int usePowerUp(int powerUp, int tileType, int x, int y) {
		// Every collected type counts toward the bonus meter, including types with no effect in
		// the switch.
		recordPowerUp(powerUp);
		int affected = 0;
		switch (powerUp) {
		case 1:
			// Adds 22 seconds to the remaining time.
			timeLeftMs = (timeLeftMs + 22000);
			showPopup(1);
			break;
		case 2:
			context.soundPlayer.play(7);
			for (int a = 0; a < columns; a++)
				for (int j = 0; j < rows; j++)
					if (cells[a][j] != null
					&& cells[a][j].index == tileType) {
						cells[a][j].dirty = true;
						affected++;
					}
			break;
		case 3:
			context.soundPlayer.play(7);
			// This covers a 5x5 area around (x, y), clipped to the board; for example, x = 0
			// covers columns 0 to 2.
			for (int a = Math.max(0, x - 2); a < Math.min(columns, x + 3); a++)
				for (int j = Math.max(0, y - 2); j < Math.min(rows, y + 3); j++)
					if (cells[a][j] != null) {
						cells[a][j].dirty = true;
						affected++;
					}
			break;
		case 4:
			hurryMs = 0; // freeze and hurry will not combine
			freezeMs = 60000;
			showPopup(4);
			break;
		case 5:
			freezeMs = 0;
			hurryMs = 60000;
			showPopup(5);
			break;

		}
		// Only types 2 and 3 report affected tiles; the others return 0.
		return affected;
	}

	/**
	 * Clears the blinking flag from all cells.
	 */
	protected void clearMarks() {
		for (int i = 0; i < columns; ++i)
			for (int j = 0; j < rows; ++j)
				if (cells[i][j] != null)
					cells[i][j].blinking = false;
	}

	/**
	 * Clears excited flags for all tiles.
	 */
	protected void clearVisited() {
		for (int i = 0; i < columns; ++i)
			for (int j = 0; j < rows; ++j)
				if (cells[i][j] != null)
					cells[i][j].excited = false;
	}

	/**
	 * Handles player input.
	 *
	 * @param x X-coordinate of touch
	 * @param y Y-coordinate of touch
	 * @param e the touch event
	 */
	public abstract void onTouch(int x, int y, TouchEvent e);

	/**
	 * Handles swipe gestures.
	 *
	 * @param first starting touch position
	 * @param second ending touch position
	 * @param width screen width
	 * @param height screen height
	 * @param ctx game context for resource access
	 */
	public abstract void onSwipe(TouchEvent first, TouchEvent second, int width,
			int height, GameContext ctx);

	/**
	 * Plays the tap sound and notifies the tapped tile.
	 *
	 * @param x column index
	 * @param y row index
	 */
	protected void tapTile(int x, int y) {
		// The sound and the spin effect play even when the cell is empty.
		soundPlayer.play(6);

		if (cells[x][y] != null)
			cells[x][y].startHop();
		effects.startSpin();

	}

	/**
	 * Finds the tile at the given coordinates using bounding box hit detection,
	 * with tolerance for edge tiles.
	 *
	 * @param x X-coordinate of touch
	 * @param y Y-coordinate of touch
	 * @return array with [columnIndex, rowIndex], or null if no tile found at coordinates
	 */
	protected int[] findTileAt(int x, int y) {
		for (int i = 0; i < columns; ++i)
			for (int j = 0; j < rows; ++j)
				if (cells[i][j] != null) {
					// Check if x is within tile horizontally
					boolean hitX = Math.abs(cells[i][j].posX - x) < hitWidth / 2;
					// Special case: if this is column 0 and x is less than tile x, treat as hit for col 0
					if (!hitX && i == 0 && x < cells[i][j].posX) {
						hitX = true;
					}
					// Special case: if this is last column and x > tile x, treat as hit for last column
					if (!hitX && i == columns - 1 && x > cells[i][j].posX) {
						hitX = true;
					}

					// Check if y is within tile vertically
					boolean hitY = Math.abs(cells[i][j].posY - y) < hitHeight / 2;
					// Special case: if this is row 0 and y is less than tile y, treat as hit for row 0
					if (!hitY && j == 0 && y < cells[i][j].posY) {
						hitY = true;
					}
					// Special case: if this is last row and y is within one tile below, treat as hit for last row
					if (!hitY && j == rows - 1 && y >= cells[i][j].posY && y <= cells[i][j].posY + hitHeight) {
						hitY = true;
					}

					// Cells are scanned column by column, so the first overlapping tile wins.
					if (hitX && hitY)
						return new int[] { i, j };

				}
		return null;
	}

	/**
	 * Replaces a cleared tile with a new random tile spawned from above the board.
	 * Staggers spawn positions so multiple tiles in same column don't overlap.
	 *
	 * @param x column index where tile cleared
	 * @param y row index where tile cleared
	 */
	public void spawnTile(int x, int y) {
		// Count how many tiles are above row 0 to stagger spawn positions
		int activeAbove = 0;
		// This counts tiles in rows 1 and up of this column whose position is still above row 0's
		// center. The new tile starts one row above those: with two such tiles it starts at row
		// -3, so stacked replacements do not overlap.
		for (int row = 1; row < cells[x].length; row++) {
			if (cells[x][row] != null && cells[x][row].posY < cellCenterY(0)) {
				activeAbove++;
			}
		}
		cells[x][y] = new Sprite(cellCenterX(x), cellCenterY(-1 - activeAbove),
				tileFactory.selectSlot(playTimeMs));
		cells[x][y].setTarget(cellCenterX(x), cellCenterY(y));
	}

	/**
	 * Shows a popup unless one with the same id is already queued.
	 *
	 * @param id popup id
	 */
	protected void showPopup(int id) {
		int size = popups.size();
		while (--size >= 0) {
			if (popups.get(size).type == id)
				return;
		}
		if (id == 1)
			soundPlayer.play(3);
		else if (id == 100)
			soundPlayer.play(5);
		else if (id == 4 || id == 5)
			soundPlayer.play(4);
		popups.add(new com.alleto.mrbutton.ScorePopup(id));
	}

	/**
	 * Shows a text message unless one with the same id is already queued.
	 */
	protected void showMessage(int id, String[] lines, int[] styles) {
		int size = popups.size();
		while (--size >= 0) {
			if (popups.get(size).type == id)
				return;
		}
		popups.add(new com.alleto.mrbutton.ScorePopup(id, lines, styles));
	}

	/**
	 * Shows a text message with an extra value and plays a sound,
	 * unless one with the same id is already queued.
	 */
	protected void showTimedMessage(int id, String[] lines, int[] styles, int value) {
		int size = popups.size();
		while (--size >= 0) {
			if (popups.get(size).type == id)
				return;
		}
		soundPlayer.play(4);
		popups.add(new com.alleto.mrbutton.ScorePopup(id, lines, styles, value));
	}

	/**
	 * Shows a text message with an action, unless one with the same id is already queued.
	 */
	protected void showMessageWithAction(int id, String[] lines, int[] styles, BitmapSprite action) {
		int size = popups.size();
		while (--size >= 0) {
			if (popups.get(size).type == id)
				return;
		}
		popups.add(new com.alleto.mrbutton.ScorePopup(id, lines, styles, action));
	}

	/**
	 * Main rendering method called every frame to display the game board, tiles, HUD, and effects.
	 *
	 * @param canvas Canvas to draw on
	 * @param gameContext GameContext containing rendering resources
	 * @param isTitleScreen hides the title texts and shows the version text
	 * @param isPaused draws the grid overlay
	 */
	public void draw(Canvas canvas, GameContext gameContext, boolean isTitleScreen, boolean isPaused) {
		// Rebuild score text if score changed
		if (score != lastScore || scoreLabel == null) {
			if (GameContext.fixedLayout) {
				String scoreText = gameContext.activity.getString(R.string.txt_score) + " " + score;
				scoreLabel = gameContext.renderer.fontSet.prepareRun(scoreText);
				scoreX = centerX + scoreLabel.width/2;
			}
			else {
				scoreLabel = gameContext.renderer.fontSet.prepareRun("" + score);
			}
		}

		gameContext.renderer.bottomBar.draw(canvas);

		effects.draw(canvas, gameContext.renderer.buttons,
				ScreenLayout.rawHeight - hudSpacing);

		if (isPuzzle()) {
			if (GameContext.fixedLayout) {
				if (titleText != null) {
					if (centerX + titleText.width/2 > ScreenLayout.rawWidth)
						titleText.drawAt(canvas, ScreenLayout.rawWidth - titleText.width,
								messageY + gameContext.renderer.fontSet.lineHeight*12/10);
					else
						titleText.drawAt(canvas, centerX - titleText.width/2,
							 messageY + gameContext.renderer.fontSet.lineHeight*12/10);
				}
				if (subtitleText != null) {

					if (centerX + subtitleText.width/2 > ScreenLayout.rawWidth)
						subtitleText.drawAt(canvas, ScreenLayout.rawWidth - subtitleText.width,
							messageY + gameContext.renderer.fontSet.lineHeight*2*12/10);
					else
						subtitleText.drawAt(canvas, centerX - subtitleText.width/2,
								messageY + gameContext.renderer.fontSet.lineHeight*2*12/10);
				}
			} else {
				if (!isTitleScreen &&
						titleText != null &&
						subtitleText != null &&
						boardY > titleText.height * 2) {
					// draw them both above the board
					titleText.drawWithAlpha(canvas,
							ScreenLayout.rawWidth / 2 - titleText.width / 2,
							Math.max(boardY / 2 - titleText.height, 0), 200);
					subtitleText.drawWithAlpha(canvas, ScreenLayout.rawWidth / 2 - subtitleText.width / 2,
							Math.max(boardY / 2, 0), 150);
				} else if (titleText != null && !isTitleScreen && (subtitleText == null || (playTimeMs & 0x1fff) < 4096)) {
					titleText.drawWithAlpha(canvas, ScreenLayout.rawWidth / 2 - titleText.width / 2,
							Math.max(boardY / 2 - titleText.height / 2, 0), 200);
				} else if (subtitleText != null && !isTitleScreen) {
					subtitleText.drawWithAlpha(canvas, ScreenLayout.rawWidth / 2 - subtitleText.width / 2,
							Math.max(boardY / 2 - subtitleText.height / 2, 0), 200);
				}
			}
		}

		if (!GameContext.fixedLayout && boardY > gameContext.renderer.smallFontSet.lineHeight &&
				(isTitleScreen || !isPuzzle())) {
        	int b1 = boardY;
        	int b2 = gameContext.renderer.smallFontSet.lineHeight;
    		// The version text sits in the band above the board. Its margin is the smaller of half
    		// the spare height and an eighth of a line: boardY 100 and lineHeight 40 give min(30,
    		// 5) = 5.
    		int cornerX = Math.min((b1 - b2) / 2, b2/8);
			int cornerY = 0 + Math.min((b1 - b2) / 2, b2/8);

			TextRun versionRun = ImageCache.getInstance().getVersionText(
          gameContext.renderer.smallFontSet);
			if (versionRun != null)
				versionRun.drawAlphaAt(canvas, ScreenLayout.rawWidth - cornerX, cornerY, 150);
		}
		else if (GameContext.fixedLayout && boardY > gameContext.renderer.smallFontSet.lineHeight) {
			int b1 = boardY;
			int b2 = gameContext.renderer.smallFontSet.lineHeight;
			int cornerX = Math.min((b1 - b2) / 2, b2/8);
			int cornerY = 0 + Math.min((b1 - b2) / 2, b2/8);

			TextRun versionRun = ImageCache.getInstance().getVersionText(
					gameContext.renderer.smallFontSet);
			if (versionRun != null)
				versionRun.drawWithAlpha(canvas, cornerX, cornerY, 150);
		}

		// Everything drawn until the matching translate back uses board coordinates. The score and
		// HUD drawn after it use screen coordinates.
		canvas.translate(boardX, boardY);

		// draw the grid
		for (int i = 0; i < columns; ++i)
			for (int j = 0; j < rows; ++j) {
				// The paused overlay is drawn at multiples of the tile size, skipping the first
				// row and column.
				if (isPaused && i > 0 && j > 0)
					gameContext.renderer.frameGrid[13][0].drawCenteredOffset(canvas,
							tileWidth * i,
							tileHeight * j);
				if (cells[i][j] != null)
					cells[i][j].draw(canvas, gameContext, gameContext.renderer.smallFontSet);
			}

		for (ScorePopup n : floatingTexts)
			n.draw(canvas, gameContext);


		for (Sprite j : animatingTiles)
			j.draw(canvas, gameContext, gameContext.renderer.smallFontSet);

		for (ShakeEffect pa : particles)
			pa.draw(canvas, gameContext, gameContext.renderer.smallFontSet);

		// popups are drawn after the tiles
		if (popups.size() > 0)
			popups.get(0).draw(canvas, gameContext);

		if (highlight != null && highlight.isActive())
		{
			int hx = ScreenLayout.scaleXPixels(toPixelX(highlight.getOffsetX()));
			int hy = ScreenLayout.scaleYPixels(toPixelY(highlight.getOffsetY()));

			gameContext.hudRenderer.draw(canvas, hx, hy, null, 0, true, null);
		}
		canvas.translate(-boardX, -boardY);
		scoreLabel.draw(canvas, scoreX, scoreY);

		if (!isPuzzle())
		{
			String timeText = formatTime(timeLeftMs);

			gameContext.renderer.fontSet.drawCenteredText(canvas, timeX, timeY, timeText);

			if (GameContext.fixedLayout && subtitleText != null)
			{
				if (centerX + subtitleText.width / 2 > ScreenLayout.rawWidth)
					subtitleText.drawAt(canvas, ScreenLayout.rawWidth - subtitleText.width,
							timeY + gameContext.renderer.fontSet.lineHeight*3*12/10);
				else
				subtitleText.drawAt(canvas, centerX - subtitleText.width/2, timeY + gameContext.renderer.fontSet.lineHeight*3*12/10 );
			}
		}

		if (GameContext.fixedLayout) {
			if (freezeMs > 0) {
				gameContext.renderer.frameGrid[11][0].drawCentered(canvas, iconX+iconOffsetX, iconY);
				gameContext.renderer.frameGrid[11][0].drawCentered(canvas, iconX - iconOffsetX, iconY);
			}
			if (hurryMs > 0) {
				gameContext.renderer.frameGrid[12][0].drawCentered(canvas, iconX + iconOffsetX, iconY);
				gameContext.renderer.frameGrid[12][0].drawCentered(canvas, iconX - iconOffsetX, iconY);
			}
		} else {
			if (freezeMs > 0)
				gameContext.renderer.frameGrid[11][0].drawCentered(canvas, iconOffsetX, iconY);
			if (hurryMs > 0)
				gameContext.renderer.frameGrid[12][0].drawCentered(canvas, iconOffsetX, iconY);
		}

		if (!gameOver && gameType != 3 && gameType != 4 && gameType != 5) {
			if (useMoodFaces) {
				if (gameContext.levelIndex == 2)
					gameContext.renderer.buttons[17].drawCenteredOffset(canvas, iconX,
							faceY);
				else if (gameContext.levelIndex == 1)
					gameContext.renderer.buttons[18].drawCenteredOffset(canvas, iconX,
							faceY);
				else
					gameContext.renderer.buttons[19].drawCenteredOffset(canvas, iconX,
							faceY);
			} else
				gameContext.renderer.buttons[17].drawCenteredOffset(canvas, iconX, faceY);
		}

		// After more than 200 counted frames the comparison runs every frame. Once negative times
		// outnumber the others, the flag is set and counting stops.
		if (!tiltDetected) {
			if (gameContext.renderer.lastFrameSlack < 0)
				tiltLeftCount++;
			else
				tiltRightCount++;
			if (tiltLeftCount + tiltRightCount > 200) {
				if (tiltLeftCount > tiltRightCount) {
					tiltDetected = true;
				}
			}
		}
	}

	/**
	 * Formats a time in milliseconds as minutes and seconds, two digits each.
	 */
	String formatTime(long ms) {
		if (ms < 0)
			ms = 0;
		// For example, 125000 ms gives 2 minutes and 5 seconds, shown as "02~;~05". Negative input
		// shows as zero, and 100 minutes or more gives three minute digits.
		int minutes = (int) (ms / 60000);
		String timeText = (minutes > 9 ? "" : "0") + minutes + "~;~";
		int secs = (int) ((ms - minutes * 60000L) / 1000);
		timeText += secs > 9 ? secs : "0" + secs;
		return timeText;
	}

	/**
	 * Plays the tile-clear sound while time remains, at most 4 times until the frame updates count
	 * hintsUsed back down.
	 */
	protected void playClearSound() {
		// The sound stops after 4 plays in a row and once the time has run out.
		if (hintsUsed < 4 && timeLeftMs > 0) {
			context.soundPlayer.play(2);
			hintsUsed++;
		}
	}

	/**
	 * Shows a notification when the score first exceeds the previous high score.
	 */
	protected void checkNewHighScore() {
		// This is shown once per game. initLayout marks it as already shown when there is no
		// earlier high score, so a first score gets no message.
		if (!newHighShown && highScore < score) {
			newHighShown = true;
			soundPlayer.play(4);
			showMessage(
					7,
					new String[] { "YOUR NEW", "HIGHSCORE" },
					new int[] { 0, 4 });
		}
	}

	/**
	 * Updates game clocks. Game types 3, 4 and 5 only track play time.
	 * If the clock goes backwards, the remaining time and play time are zeroed.
	 */
	protected void updateTimers() {

		if (gameType == 3 ||
				gameType == 4 ||
				gameType == 5) {
			// These game types only accumulate play time. They have no countdown and no check for
			// a backwards clock.
			long now = System.currentTimeMillis();
			// The pause offset is subtracted from one tick only and then reset to zero.
			long elapsed = now - lastTickMs - pauseOffsetMsValue;
			pauseOffsetMsValue = 0;
			if (!gameOver)
				playTimeMs += elapsed;

			lastTickMs = now;
		}
		else {
			long now = System.currentTimeMillis();
			long elapsed = now - lastTickMs - pauseOffsetMsValue;
			pauseOffsetMsValue = 0;

			// Elapsed goes negative when the system clock moves back. It also goes negative when
			// the pause offset exceeds the real time since the last tick. Either way both clocks
			// are zeroed and lastTickMs is left unchanged.
			if (elapsed < 0) {
				// Once this is set, tick() no longer calls advance(), and this class never clears
				// the flag.
				clockReset = true;
				timeLeftMs = 0;
                playTimeMs = 0;
			} else {
				if (!gameOver)
					playTimeMs += elapsed;
				// The freeze and hurry timers keep counting below zero; draw shows their icons
				// only while they are positive.
				timeLeftMs -= elapsed;
				freezeMs -= elapsed;
				hurryMs -= elapsed;
				lastTickMs = now;
				// Once these conditions hold they stay true on every later tick, so the unlock
				// call repeats each tick.
				if (gameType == 1 && score >= 1000 &&
						this.playTimeMs >= 60000) {

					MainActivity activity = context.activity;

						activity.actionLimiter.triggerAction(4,
						activity);
				}
				// 600000 ms is ten minutes of play time.
				if (playTimeMs >= 600000 && !(gameType == 3 ||
						gameType == 4 ||
						gameType == 5)) {

					MainActivity activity = context.activity;

						activity.actionLimiter.triggerAction(5,
						activity);
				}
			}


		}
	}

	/**
	 * Initializes context references, tile sizes and the HUD layout
	 * based on display metrics.
	 *
	 * @param context the game context
	 */
	protected void initLayout(GameContext context) {
		this.context = context;
		soundPlayer = context.soundPlayer;
		if (columns > 0)
			context.rebuildSprites(columns, rows);
		lastTickMs = System.currentTimeMillis();
		pauseOffsetMsValue = 0;

		// Tiles are drawn at 90% of the frame bitmap size.
		tileWidth = context.renderer.frameGrid[0][0]
				.getWidth()
				* 90 / 100;
		tileHeight = context.renderer.frameGrid[0][0]
				.getHeight()
				* 90 / 100;

		// The ScreenLayout scale is set to twelve tiles wide and high before the unscale calls
		// below derive the hit sizes.
		ScreenLayout.scaleX = tileWidth*12;
		ScreenLayout.scaleY = tileHeight*12;

		hitHeight = (int) ScreenLayout.unscaleY(tileHeight);
		hitWidth = (int) ScreenLayout.unscaleX(tileWidth);

		// The ad height is reserved only when the screen is not tall, ScreenLayout is enabled,
		// animations are on, the preference is on and the stored count is positive. Otherwise it
		// is 0.
		int adHeight = !ScreenLayout.tall &&
				ScreenLayout.enabled &&
				!ScreenLayout.animationsOff &&
				context.prefs.getBoolean("adInGame",
					true) &&
				context.database.getInt("adInGame") > 0 ?
				ScreenLayout.bannerHeight : 0;

		int bottomButtonHeight = context.renderer.buttons[21].getHeight();
		if (!isPuzzle()) {
			highScore = context.currentLevel.getEntries()[0].score;
			if (highScore <= 0)
				newHighShown = true;
			else if (GameContext.fixedLayout)
				subtitleText = context.renderer.fontSet
				.prepareRun(context.state.getText(R.string.txt_highscore) + " " +
						highScore);
		}

		hudSpacing = context.renderer.fontSet.lineHeight;
		if (ScreenLayout.wide)
			hudSpacing = 0;

	if (GameContext.fixedLayout) {
			// The left offset is one tile for most sizes, two tiles for 3 or fewer columns and one
			// and a half tiles for 4. On compact screens with 6 or more columns it is half a tile.
			boardX = tileWidth;
			if (columns <= 3) boardX = 2*tileWidth;
			else if (columns == 4) boardX += tileWidth/2;

			if (ScreenLayout.compact && columns >= 6)
				boardX = tileWidth/2;

			// The top gap is one third of the height left after the ad and the rows.
			boardY = (ScreenLayout.rawHeight - adHeight - (rows * tileHeight)) / 3;
			hudSpacing = ScreenLayout.bannerHeight + context.renderer.fontSet.lineHeight/4;
		} else {
			boardX = (ScreenLayout.rawWidth - tileWidth * columns) / 2;
			boardY = (ScreenLayout.rawHeight - adHeight - bottomButtonHeight - hudSpacing - (rows * tileHeight)) / 3;

			if (boardY > 0 && hudSpacing > 0 && adHeight > 0)
			{
				// the ad banner shares the HUD space
				if (ScreenLayout.large)
					hudSpacing = adHeight;
				else
				hudSpacing += adHeight;
			}
			else if (boardY < 0)
			{
				// When the board does not fit, the ad height is dropped from the calculation and
				// boardY is then held at 0 or below.
				boardY = (ScreenLayout.rawHeight - bottomButtonHeight - hudSpacing - (rows * tileHeight)) / 3;

				if (boardY > 0)
					boardY = 0;
				if (ScreenLayout.rawHeight - tileHeight*rows - bottomButtonHeight > adHeight && adHeight > 0)
					hudSpacing = adHeight;
			}
		}

		int timerHeight = Math.max(context.renderer.frameGrid[11][0].getBitmapHeight(),
				context.renderer.fontSet.lineHeight);

		int timerY = ScreenLayout.rawHeight - adHeight - timerHeight;

		int buttonSpan = context.renderer.buttons[18].getWidth();
		if (gameType == 0)
			buttonSpan = context.renderer.buttons[19].getWidth();

		timeX = ScreenLayout.rawWidth * 10 / 100;

		int sWidth = context.renderer.frameGrid[11][0].getBitmapWidth();

		int scoreWidth = context.renderer.fontSet.measureText("1888888");

		int bannerWidth = context.renderer.buttons[15].getWidth();

		int timeWidth = context.renderer.fontSet.measureText("00~;~99");

    if (GameContext.fixedLayout) {
            int padX = ScreenLayout.screenDp * 2 / 130;
            centerX = ScreenLayout.rawWidth - (ScreenLayout.rawWidth - boardX - columns * tileWidth)/2;

            bannerRightX = ScreenLayout.rawWidth - context.renderer.buttons[15].getWidth() - (ScreenLayout.screenDp/24);
            bannerMidX = bannerRightX - padX*2 - bannerWidth;
            bannerLeftX = bannerMidX - padX*4 - bannerWidth;

            topRowY = ScreenLayout.rawHeight/40 + context.renderer.buttons[15].getHeight();
            middleRowY = topRowY;
            bottomRowY = topRowY;

            timeX = centerX - timeWidth/2;
            timeY = topRowY + context.renderer.fontSet.lineHeight/6;
            int lines = subtitleText == null ? 3 : 4;
			int adSpace = ScreenLayout.rawHeight - ScreenLayout.bannerHeight - ScreenLayout.rawHeight / 2;
			// This pushes the timer down by a third of the space left for the text lines in the
			// lower half above the ad, but never moves it up.
			timeY = Math.max(timeY, (adSpace - (lines * context.renderer.fontSet.lineHeight * 12 / 10)) / 3 + timeY);

            iconX = centerX;
            faceY = context.renderer.fontSet.lineHeight * 2*12/10 + timeY
                    + context.renderer.fontSet.lineHeight / 2;
            iconOffsetX = tileWidth;
            iconY = faceY;

            scoreX = ScreenLayout.rawWidth;
            scoreY = timeY + context.renderer.fontSet.lineHeight * 1*12/10;
            }
            else {
        timeX = ScreenLayout.rawWidth * 2 / 100;
        int extra = (ScreenLayout.rawWidth - buttonSpan - timeX - sWidth - scoreWidth - timeWidth) / 3;
        bannerRightX = ScreenLayout.rawWidth * 2 / 100;
        bannerMidX = bannerRightX * 4 + bannerWidth;
        bannerLeftX = bannerRightX * 7 + bannerWidth + context.renderer.buttons[16].getWidth();
        int lineHeight = context.renderer.fontSet.lineHeight;
        topRowY = timerY - lineHeight / 8;
        middleRowY = timerY - lineHeight / 8;
        bottomRowY = topRowY;
        timeY = (timerHeight - lineHeight) / 2 + timerY;
        iconX = timeX + timeWidth + extra + buttonSpan / 2;
        faceY = timerHeight / 2 + timerY;
        iconOffsetX = timeX + timeWidth + buttonSpan + sWidth / 2 + extra * 2;
        iconY = faceY;
        scoreX = ScreenLayout.rawWidth;
        scoreY = timerY + (timerHeight - lineHeight) / 2;
    }
    com.alleto.mrbutton.ScorePopup.originX = tileWidth * columns / 2;
    // popups are placed relative to the board center
    com.alleto.mrbutton.ScorePopup.originY = tileHeight * rows / 2;
    // forces the score text to be rebuilt on the next draw
    lastScore = -111111111;
  }

  /**
   * Marks three randomly chosen cells as dirty.
   */
  protected void markRandomTiles()
  {
    int x;
    int y;
    for (int i = 0; i < 3; ++i)
    {
      // The same cell can be picked twice and empty cells are skipped, so one to three tiles get
      // marked.
      x = RandomUtil.nextInt(columns);
      y = RandomUtil.nextInt(rows);
      if (cells[x][y] != null)
        cells[x][y].dirty = true;
    }
  }

	/**
	 * Advances the game unless the clock was reset or the game is over.
	 */
	public void tick() {
    if (clockReset == false && !gameOver) advance();
	}

  public static void deleteSave(Context ctx)
  {
    try {
      // A failed delete, including a missing file, is ignored.
      ctx.deleteFile("savegame");
    } catch (Exception ex) {};
  }

	/**
	 * Advance one frame of game logic.
	 * Called by tick(); implemented by subclasses.
	 */
	public abstract void advance();

  /**
   * Check if current level type is the untimed puzzle, which shows no countdown.
   *
   * @return false in the base class
   */
  public boolean isPuzzle() {
    return false;
  }

	/**
	 * Reset the idle frame count to zero.
	 */
	protected void resetCleared() {
		clearedCount = 0;
	}

	/**
	 * Sets an offset to subtract from the next tick's elapsed time.
	 */
	public void setPauseOffsetMs(long ms) { pauseOffsetMsValue = ms; }

	/**
	 * Check if game is over.
	 * @return true if the game has ended
	 */
	public boolean isGameOver() {
		return gameOver;
	}

	/**
	 * Convert grid column coordinate to X coordinate (cell center).
	 * @param index column index
	 * @return X coordinate
	 */
	int toPixelX(float index) {
		// The float index allows positions between cells, as used for the highlight pointer.
		return (int) (index * hitWidth + hitWidth / 2);
	}

	/**
	 * Convert grid row coordinate to Y coordinate (cell center).
	 * @param index row index
	 * @return Y coordinate
	 */
	int toPixelY(float index) {
		return (int) (index * hitHeight + hitHeight / 2);
	}

	/**
	 * Convert grid column to X position of the cell center.
	 * @param x column index
	 * @return X position
	 */
	int cellCenterX(int x) {
		// Halves use integer division: with hitWidth 41, column 2 is centered at 82 + 20 = 102.
		return hitWidth * x + hitWidth / 2;
	}

	/**
	 * Convert grid row to Y position of the cell center.
	 * @param y row index
	 * @return Y position
	 */
	int cellCenterY(int y) {
		return hitHeight * y + hitHeight / 2;
	}

}
