/*
 * Runs a tap-a-group variant of the board. A touch or swipe marks the tile under the pointer, and
 * advance measures that tile's group with BoardRules.countGroup. Groups of three or more score
 * with a speed bonus, and their marked tiles fire power-ups and turn dirty. Smaller groups go to
 * tapTile and spend one of the moves that protect the timer. updateFrame removes at most two dirty
 * tiles per frame, refills row 0, applies gravity, and reshuffles every tile's type when the board
 * stays still with no match found.
 */
package com.alleto.mrbutton;

import app.game.ScreenLayout;
import app.game.ShakeEffect;
import app.game.TouchEvent;

public class TapBoard extends GameBoard {
   /**
    * Last tile found under the pointer during the current gesture. onTouch resets it to null, and
    * advance falls back to it when the release point hits no tile.
    */
   private int[] lastCell;
   /**
    * Number of small-group taps allowed before each further one costs 15 seconds; every scoring
    * clear resets it to 3.
    */
   int movesLeft;
   private boolean pendingTouch;
   /**
    * Counts taps on groups under three. It is never reset in this class, so action 6 requires that
    * no such tap has happened since the board was built.
    */
   private int comboCount;
   /**
    * Time of the previous scoring clear. It starts at 0, which makes the speed bonus of the first
    * clear 0.
    */
   long lastClearTime;
   float lastPointerX;
   float lastPointerY;

   public TapBoard(GameContext context) {
      super(context, 2, 6, 6, 0);
      this.pendingTouch = false;
      this.movesLeft = 3;
      this.comboCount = 0;
      this.lastClearTime = 0L;
      this.lastPointerX = 0.0F;
      this.lastPointerY = 0.0F;
   }

   /**
    * Group size that upgrades the tapped tile: 6 below 1024 points, 7 below 2048, and 8 from 2048
    * on.
    */
   private int spawnThresholdTap() {
      return this.score < 3072 ? 8 - (2 - this.score / 1024) : 8;
   }

   /**
    * Draws a new type for every tile from tileFactory.selectSlot with the current play time, and
    * adds floating text for each tile.
    */
   private void reshuffleTiles() {
      for(int col = 0; col < this.columns; ++col) {
         for(int row = 0; row < this.rows; ++row) {
            if(this.cells[col][row] != null) {
               this.cells[col][row].index = this.tileFactory.selectSlot(this.playTimeMs);
               this.addFloatingText(this.cells[col][row]);
            }
         }
      }

   }

   /**
    * Fires each marked tile's power-up, then unmarks and dirties the tile; returns only the tiles
    * cleared by power-ups.
    */
   private int collectMarked() {
      int count = 0;

      for(int col = 0; col < this.columns; ++col) {
         for(int row = 0; row < this.rows; ++row) {
            if(this.cells[col][row] != null && this.cells[col][row].excited) {
               count += this.usePowerUp(this.cells[col][row].eatFrames, this.cells[col][row].index, col, row);
               this.cells[col][row].excited = false;
               this.cells[col][row].dirty = true;
            }
         }
      }

      return count;
   }

   /**
    * Records the pointer. When findTileAt finds a tile, it marks that tile and remembers it in
    * lastCell; an empty lookup leaves lastCell unchanged.
    */
   private void selectCellAtTouch() {
      this.lastPointerX = this.secondTouch.getX();
      this.lastPointerY = this.secondTouch.getY();
      int[] tile = this.findTileAt((int)ScreenLayout.unscaleX(this.secondTouch.getX() - this.boardX), (int)ScreenLayout.unscaleY(this.secondTouch.getY() - this.boardY));
      if(tile != null) {
         this.lastCell = tile;
         this.resetCleared();
         this.clearVisited();
         this.cells[tile[0]][tile[1]].excited = true;
      }

   }

   @Override
   public void advance() {
      this.pendingTouch = false;
      if(this.secondTouch == null) {
         return;
      }

      int[] target = this.findTileAt((int)ScreenLayout.unscaleX(this.secondTouch.getX() - this.boardX), (int)ScreenLayout.unscaleY(this.secondTouch.getY() - this.boardY));
      // A release outside every tile falls back to the last tile touched during the gesture.
      // Without one, or once that tile is gone, the turn is dropped without clearing secondTouch.
      if(target == null) {
         target = this.lastCell;
         if(target == null || this.cells[target[0]][target[1]] == null) {
            return;
         }
      }

      // Groups under three are misses handled by tapTile. The fourth miss in a row drives
      // movesLeft below zero, and it and each later miss cost 15 seconds until a clear resets the
      // count.
      int groupSize = BoardRules.countGroup(this.cells, target[0], target[1]);
      if(groupSize < 3) {
         ++this.comboCount;
         this.tapTile(target[0], target[1]);
         this.clearVisited();
         this.effects.startBlast();
         --this.movesLeft;
         if(this.movesLeft < 0) {
            this.timeLeftMs -= 15000L;
         }
      } else {
         this.movesLeft = 3;
         long now = System.currentTimeMillis();
         // Clears following each other within a second earn a speed bonus
         int speedBonus = (int)Math.max(0L, 1000L - (now - this.lastClearTime));
         this.lastClearTime = now;
         int points = this.collectMarked();
         if(!this.gameOver) {
            // Half the sum of group size squared, power-up clears and speed bonus times size over
            // 16. For example, a group of 5 cleared 400 ms after the previous clear gives (25 + 0
            // + 600 * 5 / 16) / 2 = (25 + 187) / 2 = 106, before the freeze, hurry and type 7
            // multipliers.
            points = (groupSize * groupSize + points + speedBonus * groupSize / 16) / 2;
            if(this.freezeMs > 0L) {
               points *= 2;
            }

            if(this.hurryMs > 0L) {
               points *= 3;
            }

            if(this.cells[target[0]][target[1]] != null && this.cells[target[0]][target[1]].index == 7) {
               points *= 3;
            }

            this.score += points;
            if(this.score >= 5000 && this.comboCount == 0) {
               this.context.activity.actionLimiter.triggerAction(6, this.context.activity);
            }

            this.clearMarks();
            this.effects.startWobble();
            // collectMarked may have dirtied the target. For a big enough group the target is
            // reset, given the group size and kept on the board.
            if(this.cells[target[0]][target[1]] != null) {
               if(groupSize >= this.spawnThresholdTap()) {
                  this.cells[target[0]][target[1]].eatFrames = 0;
                  this.cells[target[0]][target[1]].touchCount = groupSize;
                  this.cells[target[0]][target[1]].resolveTouches();
                  this.cells[target[0]][target[1]].dirty = false;
               }

               this.particles.add(new ShakeEffect(this.cells[target[0]][target[1]].posX, this.cells[target[0]][target[1]].posY, points));
            }
         }
      }

      // Ends the turn; a null secondTouch makes advance do nothing until the next touch.
      this.resetTurn();
      this.secondTouch = null;
   }

   @Override
   protected int usePowerUp(int powerUp, int tileType, int col, int row) {
      super.recordPowerUp(powerUp);
      int count;
      switch(powerUp) {
      case 1:
         this.timeLeftMs += 15000L;
         this.showPopup(1);
         break;
      case 2:
         this.context.soundPlayer.play(7);
         count = 0;

         for(int cx = 0; cx < this.columns; ++cx) {
            for(int cy = 0; cy < this.rows; ++cy) {
               if(this.cells[cx][cy] != null && this.cells[cx][cy].index == tileType && !this.cells[cx][cy].dirty) {
                  this.cells[cx][cy].dirty = true;
                  ++count;
                  count += this.usePowerUp(this.cells[cx][cy].eatFrames, this.cells[cx][cy].index, cx, cy);
               }
            }
         }

         return count;
      case 3:
         this.context.soundPlayer.play(7);
         count = 0;

         // Covers a 5 by 5 square around col and row, clipped to the board.
         for(int cx = Math.max(0, col - 2); cx < Math.min(this.columns, col + 3); ++cx) {
            for(int cy = Math.max(0, row - 2); cy < Math.min(this.rows, row + 3); ++cy) {
               if(this.cells[cx][cy] != null && !this.cells[cx][cy].dirty) {
                  this.cells[cx][cy].dirty = true;
                  ++count;
                  count += this.usePowerUp(this.cells[cx][cy].eatFrames, this.cells[cx][cy].index, cx, cy);
               }
            }
         }

         return count;
      case 4:
         this.hurryMs = 0L;
         this.freezeMs = 60000L;
         this.showPopup(4);
         break;
      case 5:
         this.freezeMs = 0L;
         this.hurryMs = 60000L;
         this.showPopup(5);
      }

      return 0;
   }

   @Override
   public boolean updateFrame() {
      if(this.context.activity.lostFocus) {
         return false;
      } else {
         this.updateTimers();
         if(this.pendingTouch) {
            this.resetCleared();
         }

         ++this.clearedCount;
         // Frame counter: at exactly frame 100 a blast starts and findSurroundedMatch runs with
         // true, and spin restarts on every frame from 400.
         if(this.clearedCount == 100) {
            this.effects.startBlast();
            BoardRules.findSurroundedMatch(this.cells, true);
         }

         if(this.clearedCount >= 400) {
            this.effects.startSpin();
         }

         this.autoPlay = this.hasBonus;
         this.hasBonus = false;
         int previousScore = this.score;
         this.checkNewHighScore();
         int removed = 0;

         // Rows are walked from 0 upward here, and an empty row 0 cell is refilled while the game
         // is not over.
         for(int col = 0; col < this.columns; ++col) {
            for(int row = 0; row < this.rows; ++row) {
               if(this.cells[col][row] != null) {
                  if(this.cells[col][row].moveTowardFast()) {
                     this.hasBonus = true;
                  }

                  // At most two cleared tiles are removed per frame
                  if((this.cells[col][row].dirty || this.gameOver) && removed < 2) {
                     ++removed;
                     this.playClearSound();
                     this.addFloatingText(this.cells[col][row]);
                     this.maxTurns = 0;
                     this.cells[col][row] = null;
                  }
               } else if(row == 0 && !this.gameOver) {
                  this.spawnTile(col, row);
               }
            }
         }

         // Adds bonus time when the score crosses a multiple of 5000: going from 4900 to 5100
         // gives 4900 > 100.
         if(previousScore % 5000 > this.score % 5000) {
            this.timeLeftMs += 15000L;
            this.showPopup(1);
         }

         BoardRules.applyGravity(this.cells, this);
         if(this.hasBonus != this.autoPlay) {
            this.maxTurns = 0;
         } else {
            if(!this.hasBonus) {
               ++this.maxTurns;
            }

            // After five or more still frames, if findSurroundedMatch finds no match, the counter
            // restarts and every type is reshuffled. While a match exists, the check repeats on
            // every still frame.
            if(this.maxTurns >= 5) {
               this.useMoodFaces = BoardRules.findSurroundedMatch(this.cells, false);
               if(!this.useMoodFaces) {
                  this.maxTurns = 0;
                  this.reshuffleTiles();
               } else {
                  this.warmupFrames = 0;
               }
            }
         }

         // Walked backwards so that removals do not skip entries.
         int textIndex = this.floatingTexts.size();
         while(--textIndex >= 0) {
            if(this.floatingTexts.get(textIndex).nextFrame()) {
               this.floatingTexts.remove(textIndex);
            }
         }

         int particleIndex = this.particles.size();
         while(--particleIndex >= 0) {
            if(this.particles.get(particleIndex).nextFrame()) {
               this.particles.remove(particleIndex);
            }
         }

         if(this.popups.size() > 0 && this.popups.get(0).advance()) {
            this.popups.remove(0);
         }

         this.checkGameOver();
         this.effects.advance();
         if(this.gameOver) {
            return true;
         } else {
            if(this.hintsUsed > 0) {
               --this.hintsUsed;
            }

            this.checkLowTime();
            return false;
         }
      }
   }

   @Override
   public void onTouch(int x, int y, TouchEvent touch) {
      // Starts a gesture: lastCell is cleared first, so the release fallback in advance only sees
      // tiles from this gesture.
      this.pendingTouch = true;
      this.secondTouch = touch;
      this.firstTouch = touch;
      this.lastCell = null;
      this.selectCellAtTouch();
   }

   @Override
   public void onSwipe(TouchEvent previous, TouchEvent touch, int width, int height, GameContext context) {
      this.secondTouch = touch;
      this.resetCleared();
      this.selectCellAtTouch();
   }
}
