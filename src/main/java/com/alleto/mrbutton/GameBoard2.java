/*
 * Turns touch input into tile swaps and runs the per-frame update for this board. onTouch and
 * onSwipe only store touch events. advance reads them once, tries swapping the touched tile with a
 * neighbour, and keeps the swap only if BoardRules.hasFormedLine reports a line; otherwise it
 * undoes the swap and calls tapTile. updateFrame removes tiles marked dirty and scores them,
 * refills the top row, applies gravity, and counts still frames to decide when to look for matches
 * or mark random tiles. It then steps texts, particles and the front popup.
 */
package com.alleto.mrbutton;

import app.game.ScreenLayout;
import app.game.ShakeEffect;
import app.game.TouchEvent;

public class GameBoard2 extends GameBoard{

	public GameBoard2(GameContext host) {
		super(host, 1, 6, 6, 0);
	}

	@Override
	public void advance(){

		// Nothing happens until a touch has been stored; secondTouch is cleared at the end, so
		// each stored touch is handled once.
		if(secondTouch==null)
			return;
		// Tap position relative to the board origin, unscaled into the layout units that
		// findTileAt expects.
		int tapX=(int)ScreenLayout.unscaleX(secondTouch.getX()-boardX);
		int tapY=(int)ScreenLayout.unscaleY(secondTouch.getY()-boardY);
		// Checked before any swap is tried; a plain tap later clears its tile only when this
		// returned false.
		boolean patternFound=BoardRules.findPatternMatch(cells, false);
		int tileCoord[]=findTileAt(tapX, tapY);
		if(tileCoord!=null){
			int tileX=tileCoord[0];
			int tileY=tileCoord[1];
			// For a swipe, firstTouch holds the end and secondTouch the start, so a positive diffX
			// means the finger moved right. For a tap both hold the same event, so both diffs are
			// 0.
			int diffX=(int)ScreenLayout.unscaleX(firstTouch.getX()-secondTouch.getX());
			int diffY=(int)ScreenLayout.unscaleY(firstTouch.getY()-secondTouch.getY());
			// A swipe counts on an axis only when it passes half the hit box; with hitWidth 80,
			// |diffX| must exceed 40. When both axes pass, nothing is swapped.
			boolean swipeX=Math.abs(diffX)>hitWidth/2;
			boolean swipeY=Math.abs(diffY)>hitHeight/2;
			Sprite tempTile;
			if(swipeX&&!swipeY) {
				tempTile = cells[tileX][tileY];
				// The swap is done in place so hasFormedLine can test the new board. With no line,
				// the tiles are swapped back and the touch falls through to tapTile. Otherwise
				// both sprites are sent to their new cell centres and the turn resets. The other
				// three directions follow the same steps.
				if(diffX>0 && tileX<columns-1 && cells[tileX+1][tileY]!=null) {
					cells[tileX][tileY]=cells[tileX+1][tileY];
					cells[tileX+1][tileY]=tempTile;
					if(!BoardRules.hasFormedLine(cells)) {
						cells[tileX + 1][tileY] = cells[tileX][tileY];
						cells[tileX][tileY] = tempTile;
						tapTile(tileX,tileY);
					} else {
						// the swap forms a line, so it stays
						cells[tileX][tileY].setTarget(cellCenterX(tileX), cellCenterY(tileY));
						cells[tileX+1][tileY].setTarget(cellCenterX(tileX+1), cellCenterY(tileY));
						resetTurn();
					}
				}
				// diffX cannot be both positive and negative, so at most one horizontal swap is
				// tried.
				if(diffX<0 && tileX>0 && cells[tileX-1][tileY]!=null) {
					cells[tileX][tileY]=cells[tileX-1][tileY];
					cells[tileX-1][tileY]=tempTile;
					if(!BoardRules.hasFormedLine(cells)) {
						cells[tileX - 1][tileY] = cells[tileX][tileY];
						cells[tileX][tileY] = tempTile;
						tapTile(tileX,tileY);
					} else {
						// the swap forms a line, so it stays
						cells[tileX][tileY].setTarget(cellCenterX(tileX), cellCenterY(tileY));
						cells[tileX-1][tileY].setTarget(cellCenterX(tileX-1), cellCenterY(tileY));
						resetTurn();
					}
				}
			}
			if(!swipeX&&swipeY) {
				tempTile = cells[tileX][tileY];
				if(diffY>0 && tileY<rows-1 && cells[tileX][tileY+1]!=null) {
					cells[tileX][tileY]=cells[tileX][tileY+1];
					cells[tileX][tileY+1]=tempTile;
					if(!BoardRules.hasFormedLine(cells)) {
						cells[tileX][tileY+1] = cells[tileX][tileY];
						cells[tileX][tileY] = tempTile;
						tapTile(tileX,tileY);
					} else {
						// the swap forms a line, so it stays
						cells[tileX][tileY].setTarget(cellCenterX(tileX), cellCenterY(tileY));
						cells[tileX][tileY+1].setTarget(cellCenterX(tileX), cellCenterY(tileY+1));
						resetTurn();
					}
				}
				if(diffY<0 && tileY>0 && cells[tileX][tileY-1]!=null) {
					cells[tileX][tileY]=cells[tileX][tileY-1];
					cells[tileX][tileY-1]=tempTile;
					if(!BoardRules.hasFormedLine(cells)) {
						cells[tileX][tileY-1] = cells[tileX][tileY];
						cells[tileX][tileY] = tempTile;
						tapTile(tileX,tileY);
					} else {
						// the swap forms a line, so it stays
						cells[tileX][tileY].setTarget(cellCenterX(tileX), cellCenterY(tileY));
						cells[tileX][tileY-1].setTarget(cellCenterX(tileX), cellCenterY(tileY-1));
						resetTurn();
					}
				}
			}
			//didnt swipe?
			if(!swipeX&&!swipeY&&!patternFound) {
				// Dirty tiles are removed and scored by updateFrame.
				cells[tileX][tileY].dirty=true;
				resetTurn();
			}
		}
		secondTouch=null;
	}

	@Override
	public boolean updateFrame() {
		// Returns false without advancing anything while the activity has lost focus.
		if(context.activity.lostFocus)
			return false;

		updateTimers();

		// Incremented on every frame that gets past the focus check, so the blast starts exactly
		// once, on the 100th such frame, and spin is restarted on every frame from the 400th on.
		if(++clearedCount==100){
			effects.startBlast();
			if(!BoardRules.findPatternMatch(cells, true))
				showPopup(100);
		}

		if(clearedCount>=400)
			effects.startSpin();

		// autoPlay keeps last frame's result, and hasBonus is rebuilt below as "some tile's
		// moveToward returned true this frame".
		autoPlay=hasBonus;
		hasBonus=false;
		int oldScore=score;
		checkNewHighScore();
		int removedCount=0;
		for(int x=0;x<columns;x++) {
			for (int y = 0; y < rows; y++) {
				if(cells[x][y]!=null){
					if(cells[x][y].moveToward())
						hasBonus=true;
					// At most two tiles leave per frame. After game over, every remaining tile is
					// removed two per frame, with no scoring.
					if((cells[x][y].dirty || gameOver)&& removedCount<2) {
						removedCount++;
						playClearSound();
						addFloatingText(cells[x][y]);
						if(!gameOver) {
							// A combo of 5 with both freeze and hurry active scores 5 × 2 × 3 =
							// 30.
							int points = cells[x][y].getCombo();
							if(freezeMs>0)
								points*=2;
							if(hurryMs>0)
								points*=3;
							score += points;
							clearMarks();
							effects.startWobble();
							usePowerUp(cells[x][y].eatFrames, cells[x][y].index, x, y);
							particles.add(new ShakeEffect(cells[x][y].posX, cells[x][y].posY, points));
						}
						maxTurns=0;
						cells[x][y]=null;
					}
				}
				else if(y==0 && !gameOver){
					spawnTile(x, y);
				}
			}
		}

		// Detects crossing a multiple of 1000. For example, going from 1980 to 2010 gives
		// remainders 980 > 10, which adds 22 seconds.
		if((oldScore%1000)>(score%1000)){
			this.timeLeftMs+=22000;
			showPopup(1);
		}

		// Runs are only marked on frames where no tile moved.
		if(!hasBonus){
			// mark runs
			BoardRules.markRuns(cells, bonusMeter, score);
			if(bonusMeter.isTurnLimitReached()){
							MainActivity activity = context.activity;
							activity.actionLimiter.triggerAction(8, activity);
			}
		}
		BoardRules.applyGravity(cells, this);
		// maxTurns restarts whenever the moving state changed since last frame and counts up on
		// still frames. On the fifth still frame, if no pattern match exists, warmupFrames grows:
		// before 6 a popup is shown, and from 6 on random tiles are marked.
		if(hasBonus !=autoPlay){
			maxTurns=0;
		}
		else{ if(!hasBonus) maxTurns++;
		if(maxTurns==5) {
			useMoodFaces = BoardRules.findPatternMatch(cells, false);
			if(!useMoodFaces) {
				warmupFrames++;
				if(warmupFrames>=6){
					markRandomTiles();
				}
				else
					showPopup(100);
			}
			else {
				warmupFrames = 0;
			}
		}}
		// Iterates backwards so removing by index does not skip the next element.
		for(int i=floatingTexts.size()-1;i>=0;i--) {
			if (floatingTexts.get(i).nextFrame()) {
				floatingTexts.remove(i);
			}
		}
		for(int i=particles.size()-1;i>=0;i--){
			if(particles.get(i).nextFrame()){
				particles.remove(i);
			}
		}
		// Popups form a queue, and only the front one advances each frame.
		if(popups.size()>0) {
			if(popups.get(0).advance())
				popups.remove(0);
		}
		checkGameOver();

		effects.advance();

		// On game over, the clear-sound cooldown and low-time check are skipped.
		if(gameOver){
			return true;
		}

		if(hintsUsed>0){
			hintsUsed--;
		}
		checkLowTime();
		// Returns true only on frames where the game is over.
		return false;
	}

	@Override
	public void onTouch(int x, int y, TouchEvent event){
		// Both fields get the same event, so advance sees zero movement and treats it as a tap.
		secondTouch=event;
		firstTouch=event;
	}
	@Override
	public void onSwipe(TouchEvent startTouch, TouchEvent endTouch, int width, int height, GameContext host){
		// The start is stored as secondTouch, so advance picks the tile where the swipe began.
		this.firstTouch=endTouch;
		secondTouch=startTouch;
	}
}
