/*
 * Shows one game mode's levels as a paged grid of numbered tiles, each with its score and best
 * score. The player can page through the grid, start a highlighted level, upload scores for
 * comparison, open help, or leave. The constructor works out the whole layout once from screen and
 * sprite sizes: columns, rows, items per page and the last page index. The draw, hit-test and
 * touch methods all reuse those fields. Uploads go through the ScoreSubmitter kept on game, with
 * this screen as the callback. Leaving is deferred: onBack only sets a flag, and the next
 * flushPending replaces game.state.
 */
package com.alleto.mrbutton;

import android.graphics.Canvas;
import app.game.LevelLoader;
import app.game.ScreenLayout;
import app.game.TouchEvent;
import app.graphics.bitmap.BitmapSprite;
import ui.MessageBox;
import app.scores.ScoreTable;
import util.RandomUtil;

/**
 * Implements ScoreSubmitter.ScoreCallback so it can pass itself to submitScore and get the reply
 * in onResult.
 */
public class ScoreListScreen extends BoardWidget implements ScoreSubmitter.ScoreCallback {

    /**
     * Row indices into renderer.frameGrid; column 0 of a row is the tile frame and column 1 its
     * highlight layer.
     */
    private static int SELECTED_FRAME = 3;
    private static int NORMAL_FRAME = 3;

	private int contentWidth;
	private int rightEdge2;
    /**
     * Level index whose score caption is shown while a finger is down, or -1 for none. onTap sets
     * it and every page change clears it.
     */
    private int selectedIndex = -1;
    private boolean exitPending = false;
    private int columnCount;
    private int currentPage = 0;
    /**
     * Zero-based index of the last page, not a page count, so paging is clamped to 0..maxPage.
     */
    private int maxPage = 1;
    /**
     * Incremented once per flushPending and used only as the phase of the arrow animation in draw.
     */
    long animTick = 0;
    private BitmapSprite arrowSprite;
    private int infoPopupY;
    private int headerHeight;
    private int cellHeight;
    private int cellWidth;
    private int rowSpacing;
    private int gridLeft;
    private int gridTop;
    private int itemsPerPage;
    /**
     * Vertical pixels left after whole rows are fitted; a third goes above the grid and a sixth
     * lifts the info popup.
     */
    private int leftover;
    private int mode;
    private int compareButtonX;
    private int compareButtonY;
    private MessageBox infoPopup;
    private ScoreTable scores;
    private int infoButtonX;

    public ScoreListScreen(GameContext game, int mode) {
        super(game);

        game.resetSprites();

        this.mode = mode;
        scores = game.getLevelScores(mode);

        // In fixed layout the grid uses only the area left of the background's computed edge,
        // because the compare and info icons are drawn to its right. Otherwise the grid spans the
        // full width.
        contentWidth = (game.fixedLayout ? game.renderer.background.computeLeft(padding) : ScreenLayout.rawWidth);
	    rightEdge2 = (game.fixedLayout ? ScreenLayout.rawWidth - (padding/2) : ScreenLayout.rawWidth);
        // Created once and stored on game, so later instances of this screen reuse the same
        // submitter and its in-progress state.
        if(game.scoreSubmitter == null) {
            game.scoreSubmitter = new ScoreSubmitter();
        }

        headerHeight = game.renderer.buttons[7].getHeight();
        arrowSprite = ScreenLayout.loadScaledBitmap(17, game.activity);

        // Tiles are laid out at 90% of the selected frame's height, so neighbouring frames can
        // overlap slightly.
        cellHeight = game.renderer.frameGrid[SELECTED_FRAME][0].getHeight() * 9/10;

        game.renderer.initPaints();

        // Each row also leaves 80% of the text size below the tile for the score caption.
        rowSpacing = (int) (cellHeight + game.renderer.plainTextPaint.getTextSize() * 8 / 10);
        // Subtracts the banner, two header heights, the arrow row and a margin of longSide/32.
        // Fixed layout has no header rows and reserves 1.5 arrow heights instead.
        int availableHeight = ScreenLayout.rawHeight - ScreenLayout.bannerHeight - headerHeight * 2 - arrowSprite.getHeight() - (int)(ScreenLayout.longSide / 32f);
        if(game.fixedLayout) {
            availableHeight = ScreenLayout.rawHeight - ScreenLayout.bannerHeight - arrowSprite.getHeight() * 3/2 - (int) (ScreenLayout.longSide / 32f);
        }
        int rowCount = availableHeight / rowSpacing;

        // Each column needs 110% of the frame width. Example: contentWidth 1000 and frame width 90
        // give 1000/99 = 10 columns and cellWidth 100.
        columnCount = contentWidth / (game.renderer.frameGrid[SELECTED_FRAME][0].getWidth() * 11/10);
        cellWidth = contentWidth / columnCount;
        itemsPerPage = columnCount * rowCount;
        int levelLimit = LevelLoader.getLimit(mode);
        // Rounds up to a page count and then drops one to get the last index. Example: 100 levels
        // at 24 per page give 4, the remainder 4 raises it to 5, and maxPage becomes 4.
        maxPage = levelLimit / itemsPerPage;
        if(levelLimit % itemsPerPage > 0) {
            maxPage++;
        }
        maxPage--;
        // Open on the page holding the last highlighted level
        for(int level = LevelLoader.getLimit(mode); --level >= 0;) {
            // Scanning down from the top stops at the highest highlighted level, e.g. level 50
            // with 24 per page opens page 2. With no highlighted level the page stays 0.
            if(scores.isHighlighted(level)) {
                currentPage = level / itemsPerPage;
                break;
            }
        }

        // Centres the grid; since cellWidth is contentWidth/columnCount, the unused width is below
        // columnCount pixels.
        gridLeft = (contentWidth - (columnCount * cellWidth))/2;
        int gridHeight = rowCount * rowSpacing;
        leftover = availableHeight - gridHeight;
        infoPopupY = ScreenLayout.rawHeight - ScreenLayout.bannerHeight - (int)(ScreenLayout.longSide / 32f) - leftover / 6;
        gridTop = headerHeight  + arrowSprite.getHeight() + leftover / 3;
        if(game.fixedLayout) {
            gridTop = arrowSprite.getHeight() * 3/2 + leftover / 3;
        }

        // Width left beside buttons 7 and 9. The compare icon sits a third of it in from the right
        // and the info icon a third in from the left.
        int iconSpace = ScreenLayout.rawWidth - game.renderer.buttons[7].getWidth() - game.renderer.buttons[9].getWidth();
        compareButtonY = gridTop + rowCount * rowSpacing + headerHeight / 2;
        compareButtonX = ScreenLayout.rawWidth - iconSpace / 3 - game.renderer.buttons[7].getWidth() / 2;
        infoButtonX = iconSpace / 3;

        String popupPrefix;
        // Only modes 4 and 5 have their own popup prefix; every other mode uses the general
        // total-score text.
        if(mode == 5) {
            popupPrefix = game.activity.getString(R.string.your_total_score_cut2);
        } else if(mode == 4) {
            popupPrefix = game.activity.getString(R.string.your_total_score_cut);
        } else {
            popupPrefix = game.activity.getString(R.string.your_total_score);
        }
        infoPopup = new MessageBox((int)(ScreenLayout.longSide / 32f),
                ScreenLayout.rawWidth  - ScreenLayout.rawWidth / 20 * 2,
                ScreenLayout.rawWidth, ScreenLayout.rawHeight, null,
                popupPrefix + " "
                        + scores.getSummary() + ".");

        // Uploads silently when level 0 has no score, or when the last fetch stored under
        // "getScores"+mode is older than compareScoresDTh hours. That preference defaults to 24,
        // so the threshold is 24 × 3600000 = 86,400,000 ms.
        if(!scores.hasEntry(0)) {
            uploadScores(true);
        } else if(System.currentTimeMillis() - game.database.getLong("getScores" + mode) > game.prefs.getLong("compareScoresDTh", 24) * 3600000L) {
            uploadScores(true);
        }

    }

    private void showCompareDialog() {
        // While a submission is running, only the busy notice is shown and no second dialog is
        // opened.
        if(game.scoreSubmitter.isInProgress()) {
            onCancel();
        } else {
            ImageDialog dialog = new ImageDialog();
            dialog.setShowBody(false);
            dialog.setShowNever(false);
            if(mode == 4) {
                dialog.setTitle(getText(R.string.compare_title_cut));
                dialog.setBody(getText(R.string.compare_body_cut));
            } else if(mode == 5) {
                dialog.setTitle(getText(R.string.compare_title_cut2));
                dialog.setBody(getText(R.string.compare_body_cut2));
            } else {
                dialog.setTitle(getText(R.string.compare_title));
                dialog.setBody(getText(R.string.compare_body));
            }
            // Only onOk acts, with a non-silent upload; Later and Never just close the dialog.
            dialog.setListener(new ImageDialog.DialogListener() {
                @Override
                public void onOk() {
                    uploadScores(false);
                }

                @Override
                public void onLater() {
                }

                @Override
                public void onNever() {
                }
            });
            dialog.show(game.activity, game.activity.handler);
        }
    }

    // Sends each level's score separated by ';', followed by the total
    private void uploadScores(boolean silent) {
        String payload = "";
        int total = 0;
        for(int i = 0, size = scores.size(); i < size; i++) {
            int score = scores.getScore(i);
            // Scores whose rank is 0 or below are sent as 0 and left out of the total. Example:
            // 120 at rank 1 and 80 at rank 0 give "120;0;120".
            if(scores.getRank(i) <= 0) {
                score = 0;
            }
            payload = payload + score + ";";
            total += score;
        }
        // A full payload is sent only when level 0 has a score. Otherwise a silent call sends
        // "0;0" and a non-silent one sends nothing.
        if(scores.hasEntry(0)) {
            game.scoreSubmitter.submitScore(game, payload + total, ScoreListScreen.this, mode, game.visitCount);
        } else if(silent) {
            game.scoreSubmitter.submitScore(game, "0;0", ScoreListScreen.this, mode, game.visitCount);
        }
    }

    /**
     * Turns a screen point into an absolute level index. Example: gridLeft 0, cellWidth 100,
     * gridTop 300, rowSpacing 150, 10 columns; point (250, 480) is column 2, row 1, slot 12. On
     * page 2 with 24 per page that becomes 60.
     */
    private int indexAt(int x, int y) {
        int column = (x - gridLeft) / cellWidth;
        int row = (y - gridTop) / rowSpacing;
        if(column >= 0 && column < columnCount) {
	        int index = (row >= 0) ? (row * columnCount + column) : (-1);
	        // Rows past the last one on the page give -1 here, so the page offset is never added
	        // to an out-of-page slot.
	        if(index >= itemsPerPage) {
	            index = -1;
	        }
            if(index >= 0) {
                index += currentPage * itemsPerPage;
            }
            // Rejects slots past the mode's level limit on a partly filled last page; -1 also
            // passes and is returned as none.
            if(index < LevelLoader.getLimit(mode)) {
                return index;
            }
        }
        return -1;
    }

    private void showHelpDialog() {
        ImageDialog dialog = new ImageDialog();
        dialog.setShowBody(false);
        dialog.setShowLater(false);
        dialog.setTitle(getText(R.string.score_title));
        dialog.setBody(getText(R.string.score_body));
        dialog.show(game.activity, game.activity.handler);
    }

    @Override
    public void draw(Canvas c) {
        game.renderer.bottomBar.draw(c);

        // Passed to every icon draw below; it is true when the current state has no registered
        // touch areas.
        boolean dim = !game.state.hasTouchAreas();

        for(int slot = 0; slot < itemsPerPage; slot++) {
            int index = slot + currentPage * itemsPerPage;
            // Slots past the level limit are skipped, so the last page can show gaps.
            if(index < LevelLoader.getLimit(mode)) {
                float centerX = gridLeft + (slot % columnCount) * cellWidth + cellWidth / 2;
                float centerY = gridTop + (slot / columnCount) * rowSpacing + cellHeight / 2;
                int tile = NORMAL_FRAME;
                if(scores.isHighlighted(index)) {
                    tile = SELECTED_FRAME;
                    game.renderer.frameGrid[tile][1].drawCenteredOffset(c, centerX, centerY);
                    // Redraws the highlight scaled to 1.03 on about one frame in five, so
                    // highlighted tiles flicker.
                    if(RandomUtil.nextInt(5) == 0) {
                        game.renderer.frameGrid[tile][1].drawRotatedScaled(c, centerX, centerY, 0, 1.03f);
                    }
                }
                game.renderer.frameGrid[tile][0].drawCenteredOffset(c, centerX, centerY);
                // Tile labels are 1-based; four-digit numbers are drawn at 0.8 scale to fit the
                // frame.
                if(index + 1 >= 1000) {
                	game.renderer.fontSet.drawTextScaled(c, (int) centerX, (int) centerY, "" + (index + 1), .8f);
                } else {
                    game.renderer.fontSet.drawText(c, centerX, centerY, "" + (index + 1));
                }
                if(scores.hasEntry(index) || scores.isHighlighted(index)) {
                    String bestScoreLabel;
                    boolean isMaxScore = true;
                    int currentScore = scores.getScore(index);
                    int bestScore = scores.getBest(index);
                    // A highlighted level with no score shows "-". A score below the best shows
                    // both, e.g. 80 with best 120 gives "80/120" drawn in the non-max style; a
                    // negative best also uses that style.
                    if(!scores.hasEntry(index)) {
                    	bestScoreLabel = "-";
                    } else {
                    	bestScoreLabel = "" + scores.getScore(index);
                        if(currentScore < bestScore) {
                        	bestScoreLabel += "/" + bestScore;
                            isMaxScore = false;
                        }
                        if(bestScore < 0) {
                            isMaxScore = false;
                        }
                    }
                    game.renderer.drawCenteredText(c, centerX, centerY + (cellHeight / 2) + game.renderer.fontSet.lineHeight * 4 / 10, bestScoreLabel, isMaxScore);
                }
            }
        }

        // The icon highlight tests use touch area 0 for compare and 1 for info, matching the cases
        // in onTouch.
        if(scores.hasEntry(0)) {
            if(game.fixedLayout) {
                int compareCenterX = game.renderer.background.computeRight(padding);
                int compareCenterY = (ScreenLayout.rawHeight - ScreenLayout.bannerHeight - headerHeight * 2 - innerOffset) / 2 + headerHeight + innerOffset + headerHeight / 2;
                game.renderer.drawIconWithLabel(c, compareCenterX, compareCenterY, dim,
                        getText(R.string.txt_compare),
                        game.renderer.hasPosition && game.state.findTouchArea(game.renderer.touchX, game.renderer.touchY) == 0);
                game.renderer.drawIconWithTwoLabels(c, compareCenterX - spacing / 2, (ScreenLayout.rawHeight - ScreenLayout.bannerHeight - headerHeight * 2 - innerOffset) / 2 , 8, 9, dim,
                        getText(R.string.txt_info),
                        game.renderer.hasPosition && game.state.findTouchArea(game.renderer.touchX, game.renderer.touchY) == 1);
            } else {
                game.renderer.drawIconWithLabel(c, compareButtonX, compareButtonY, dim,
                        getText(R.string.txt_compare),
                        game.renderer.hasPosition && game.state.findTouchArea(game.renderer.touchX, game.renderer.touchY) == 0);
                game.renderer.drawIconWithTwoLabels(c, infoButtonX, compareButtonY - game.renderer.buttons[9].getHeight() / 2, 8, 9, dim,
                        getText(R.string.txt_info),
                        game.renderer.hasPosition && game.state.findTouchArea(game.renderer.touchX, game.renderer.touchY) == 1);
            }
        } else {
        	// Without a score for level 0, addBlockingArea is called twice in place of the two
        	// icons, so the call count matches the icon branch.
        	addBlockingArea(dim);
        	addBlockingArea(dim);
        }
        
        if(infoPopup != null) {
            infoPopup.draw(c, ScreenLayout.rawWidth / 20, infoPopupY - infoPopup.height);
        }
        final int arrowLabelY = gridTop - game.renderer.fontSet.lineHeight - arrowSprite.getHeight() / 2;
        // Cycles every 40 ticks, scaled by screenDp/960. Example: screenDp 480 at tick 20 gives 10
        // px, pushing the arrows outward before they snap back.
        float counter = (float)(animTick % 40) * ScreenLayout.screenDp / 960f;
        // The back arrows appear only after page 0 and the forward arrows only before maxPage,
        // matching the clamps in onTouch.
        if(currentPage > 0) {
        	arrowSprite.drawMirroredX(c, ScreenLayout.screenDp / 8f - counter, arrowLabelY);
        	arrowSprite.drawMirroredX(c, ScreenLayout.screenDp / 8f - counter + arrowSprite.getWidth() / 3 - counter / 8f, arrowLabelY);
        	arrowSprite.drawMirroredX(c, ScreenLayout.screenDp / 8f - counter + arrowSprite.getWidth() * 2, arrowLabelY);
        }
        if(currentPage < maxPage) {
        	arrowSprite.drawRightAligned(c, rightEdge2 - ScreenLayout.screenDp / 8 + counter, arrowLabelY);
        	arrowSprite.drawRightAligned(c, rightEdge2 - ScreenLayout.screenDp / 8 - arrowSprite.getWidth() / 3 + counter + counter / 8f, arrowLabelY);
        	arrowSprite.drawRightAligned(c, rightEdge2 - ScreenLayout.screenDp / 8 + counter - arrowSprite.getWidth() * 2, arrowLabelY);
        }
        // Shows the pressed tile's score above the grid, only for levels that have an entry.
        if(selectedIndex >= 0 && scores.hasEntry(selectedIndex)) {
            String text =  getText(R.string.txt_score) + " " + scores.getScore(selectedIndex);
            if(game.fixedLayout) {
                drawText(c, rightEdge2 / 2, gridTop - arrowSprite.getHeight() * 3/2
                        + ((arrowSprite.getHeight() * 3/2 - game.renderer.fontSet.lineHeight) / 2), text);
            } else {
                drawCenteredText(c, arrowLabelY - arrowSprite.getHeight(), text);

            }
        }
        game.renderer.drawSoundButton(c, dim, game.renderer.showSoundHint);
    }

    @Override
    public boolean onTouch(int x, int y) {
        // Returns false unless the base class has marked a touch in progress.
        if(!touched) {
            return false;
        }
        int area = super.findTouchArea(x, y);
        game.renderer.resetTouch();
        
        switch(area) {
        case 0:
            showCompareDialog();
            return true;
        case 1:
            showHelpDialog();
            return true;
        case 2:
            super.toggleSound(false);
            return true;
        default:
            // The fast regions, two arrow widths from each edge, lie inside the single-step
            // regions of four widths, so they must be tested first. A tap near the edge jumps five
            // pages, clamped to 0..maxPage; a tap further in moves one.
            if(isFastPrevTap(x, y)) {
                if(currentPage > 0) {
                    currentPage -= 5;
                    if(currentPage < 0) {
                        currentPage = 0;
                    }
                }
                selectedIndex = -1;
                return true;
            }
            if(isFastNextTap(x, y)) {
                if(currentPage < maxPage) {
                    currentPage += 5;
                    currentPage = Math.min(currentPage, maxPage);
                }
                selectedIndex = -1;
                return true;
            }
            if(isPrevTap(x, y)) {
                if(currentPage > 0) {
                    currentPage--;
                }
                selectedIndex = -1;
                return true;
            }
            if(isNextTap(x, y)) {
                if(currentPage < maxPage) {
                    currentPage++;
                }
                selectedIndex = -1;
                return true;
            }
            int index = indexAt(x, y);
            if(index >= 0) {
                // Only highlighted levels start. The save is deleted and a new PuzzleLevel and
                // LevelState replace the current ones; a tap on any other tile only clears the
                // caption.
                if(scores.isHighlighted(index)) {
                    game.level = null;
                    GameBoard.deleteSave(game.activity);
                    game.level = new PuzzleLevel(game, LevelLoader.loadLevel(game, index, mode), index, mode);
                    game.state = new LevelState(game);
                }
                selectedIndex = -1;
                return true;
            }
            // A tap that hits no touch area and no tile leaves the screen through onBack.
            if(area < 0) {
                onBack();
                return true;
            }
            return false;
        }
    }

    // Response format: "A;level;score;level;score;..."
    @Override
    public void onResult(String result) {
        try {
            // Any failure, such as a non-numeric token or an empty array, goes to onError before
            // anything is saved.
            String[] tokens = result.split(";");
            if(tokens[0].compareTo("A") == 0) {
                // Reads level/score pairs after the leading "A". Levels are 1-based in the reply,
                // so "A;3;500;7;420" sets index 2 to 500 and index 6 to 420.
                for(int i = 0; i < (tokens.length - 1) / 2 && i * 2 + 1 + 1 < tokens.length; i++) {
                    int levelIndex = Integer.parseInt(tokens[i * 2 + 1]);
                    int bestScore = Integer.parseInt(tokens[i * 2 + 1 + 1]);
                    scores.setWorldBest(levelIndex - 1, bestScore);
                }
            }
        } catch (Exception e) {
            onError();
            return;
        }
        // This runs even for a response that is not "A".
        scores.saveWorldBests();
        showNotice(R.string.results_downloaded);
    }

    /**
     * Runs once per tick: advances the arrow phase and the popup, then replaces the screen if
     * onBack has asked to leave.
     */
    @Override
    public void flushPending() {
        super.flushPending();
        animTick++;
        if(infoPopup != null) {
            infoPopup.advance();
        }
        if(exitPending) {
            game.state = new GameModeScreen(game);
        }
    }
    
    @Override
    public boolean onTap(int x, int y, TouchEvent m) {
        // Records the tile under the finger for the score caption; taps in the arrow row clear it.
        super.onTap(x, y, m);
        if(isPrevTap(x, y) || isNextTap(x, y) || isFastPrevTap(x, y) || isFastNextTap(x, y)) {
            selectedIndex = -1;
            return true;
        }
        selectedIndex = indexAt(x, y);
        return true;
    }

    private boolean isPrevTap(int x, int y) {
        // Arrow hit tests cover only the band above gridTop, measured from the left edge or from
        // rightEdge2.
        return y < gridTop && x < ScreenLayout.screenDp / 8 + arrowSprite.getWidth() * 4;
    }

    private boolean isFastPrevTap(int x, int y) {
        return y < gridTop && x < ScreenLayout.screenDp / 8 + arrowSprite.getWidth() * 2;
    }

    private boolean isNextTap(int x, int y) {
        return y < gridTop && x >= rightEdge2 - (ScreenLayout.screenDp / 8
                + arrowSprite.getWidth() * 4);
    }

    private boolean isFastNextTap(int x, int y) {
        return y < gridTop && x >= rightEdge2 - (ScreenLayout.screenDp / 8
                + arrowSprite.getWidth() * 2);
    }

    private void showNotice(int resId) {
        game.activity.showToastResource(resId);
    }

    @Override
    public void onDrag(TouchEvent mOrigin, TouchEvent mCurrent, int dx, int dy) {
        // Passes each drag position through onTap, so the caption follows the finger across tiles.
        onTap((int) mCurrent.x, (int) mCurrent.y, mCurrent);
    }

    @Override
    public void onCancel() {
        // Used both as the submitter callback and when the compare button is pressed during an
        // upload.
        showNotice(R.string.operation_in_progrss);
    }

    @Override
    public void onError() {
        showNotice(R.string.connectionProblem);
    }

    @Override
    public boolean onBack() {
        // Only sets the flag; the screen is switched in the next flushPending, outside touch
        // handling.
        exitPending = true;
        return true;
    }

}
