/*
 * Runs a drag-to-link variant of the board. onTouch marks the tile under the pointer and remembers
 * its type. onSwipe extends the mark to same-type tiles that touch an already marked one, and
 * advance scores the marked set. Scoring goes through collectMarked, which fires each marked
 * tile's power-up and flags the tile dirty. updateFrame then removes at most two dirty tiles per
 * frame, fills empty row 0 cells, applies gravity and ticks effects. The selection, type and
 * pointer fields are shared between the touch handlers and advance.
 */
package com.alleto.mrbutton;

import app.game.ScreenLayout;
import app.game.ShakeEffect;
import app.game.TouchEvent;

public class ClusterBoard extends GameBoard {
   /**
    * Set by onTouch and cleared by advance; while it is set, each updateFrame calls resetCleared.
    */
   private boolean pendingResolve;
   /**
    * Hold the start tile's two findTileAt coordinates in that order; advance reads
    * cells[selectedRow][selectedCol] to find the tile that scores and may be upgraded.
    */
   private int selectedRow;
   private int selectedCol;
   /**
    * Type of the start tile, or -1 when the touch began on no tile or on a dirty one; onSwipe only
    * marks tiles whose index equals it.
    */
   private int lastCellType;
   /**
    * Pointer position at the previous touch or swipe event, used as the start point of onSwipe's
    * interpolation.
    */
   float lastPointerX;
   float lastPointerY;

   public ClusterBoard(GameContext context) {
      super(context, 0, 6, 6, 0);
      this.pendingResolve = false;
      this.lastPointerX = 0.0F;
      this.lastPointerY = 0.0F;
   }

   /**
    * Minimum marked count that upgrades the start tile: 5 below 1024 points, 6 below 2048, and 7
    * from 2048 on. For example, a score of 1500 gives 7 - (2 - 1) = 6.
    */
   private int spawnThreshold() {
      return this.score < 3072 ? 7 - (2 - this.score / 1024) : 7;
   }

   private int countMarked() {
      int count = 0;

      for(int col = 0; col < this.columns; ++col) {
         for(int row = 0; row < this.rows; ++row) {
            if(this.cells[col][row] != null && this.cells[col][row].excited) {
               ++count;
            }
         }
      }

      return count;
   }

   /**
    * True when any of the up to eight surrounding cells, diagonals included, holds a marked tile;
    * the bounds checks skip positions off the board.
    */
   private boolean hasMarkedNeighbor(int x, int y) {
      for(int nx = x - 1; nx <= x + 1; ++nx) {
         for(int ny = y - 1; ny <= y + 1; ++ny) {
            if((nx != x || ny != y) && nx >= 0 && ny >= 0 && nx < this.columns && ny < this.rows && this.cells[nx][ny] != null && this.cells[nx][ny].excited) {
               return true;
            }
         }
      }

      return false;
   }

   /**
    * Fires each marked tile's power-up, using its eatFrames as the power-up id, then unmarks the
    * tile and flags it dirty so updateFrame removes it. Returns only the extra tiles those
    * power-ups cleared, not the marked tiles themselves.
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

   @Override
   public void advance() {
      // Cleared before the early return, so updateFrame stops calling resetCleared even when no
      // gesture is pending.
      this.pendingResolve = false;
      if(this.secondTouch == null) {
         return;
      }

      int marked = this.countMarked();
      // A chain needs at least two tiles to score; a single mark is handled in the else branch.
      if(marked > 1) {
         int points = this.collectMarked();
         if(!this.gameOver) {
            // The base score is marked squared plus the tiles cleared by power-ups. For example, 4
            // marked with 2 extra gives 18, which is doubled to 36 under freeze, tripled under
            // hurry, and tripled again if the start tile has index 7.
            points = marked * marked + points;
            if(this.freezeMs > 0L) {
               points *= 2;
            }

            if(this.hurryMs > 0L) {
               points *= 3;
            }

            if(this.cells[this.selectedRow][this.selectedCol] != null && this.cells[this.selectedRow][this.selectedCol].index == 7) {
               points *= 3;
            }

            if(this.cells[this.selectedRow][this.selectedCol] != null && this.cells[this.selectedRow][this.selectedCol].index == 7 && marked >= 9) {
               this.context.activity.actionLimiter.triggerAction(2, this.context.activity);
            }

            // On the 6 by 6 board this needs 18 marked tiles.
            if(marked >= this.columns * this.rows / 2) {
               this.context.activity.actionLimiter.triggerAction(3, this.context.activity);
            }

            this.score += points;
            this.clearMarks();
            this.effects.startWobble();
            // collectMarked flagged the start tile dirty. For a long enough chain this resets its
            // power-up state, feeds it the chain length and clears dirty again, so updateFrame
            // keeps the tile instead of removing it.
            if(marked >= this.spawnThreshold() && this.cells[this.selectedRow][this.selectedCol] != null) {
               this.cells[this.selectedRow][this.selectedCol].eatFrames = 0;
               this.cells[this.selectedRow][this.selectedCol].touchCount = marked;
               this.cells[this.selectedRow][this.selectedCol].resolveTouches();
               this.cells[this.selectedRow][this.selectedCol].dirty = false;
            }

            if(this.cells[this.selectedRow][this.selectedCol] != null) this.particles.add(new ShakeEffect(this.cells[this.selectedRow][this.selectedCol].posX, this.cells[this.selectedRow][this.selectedCol].posY, points));
         }
      } else {
         this.clearVisited();
         // A lone mark flags the start tile dirty, so it is removed, when findAdjacentMatch
         // reports false; otherwise it goes to tapTile.
         if(marked == 1 && !BoardRules.findAdjacentMatch(this.cells, false)) {
            if(this.cells[this.selectedRow][this.selectedCol] != null) this.cells[this.selectedRow][this.selectedCol].dirty = true;
         } else if(marked == 1) {
            this.tapTile(this.selectedRow, this.selectedCol);
         }
      }

      // Clearing secondTouch makes every later advance return at once until a new touch arrives.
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
               // Case 2 clears every tile of tileType anywhere on the board that is not already
               // dirty.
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

         // Case 3 clears a 5 by 5 square centred on col and row, clipped to the board; for col 0
         // it covers columns 0 to 2.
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
         // Freeze and hurry exclude each other: starting one sets the other to zero.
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
      // While focus is lost nothing advances, timers included.
      if(this.context.activity.lostFocus) {
         return false;
      } else {
         this.updateTimers();
         if(this.pendingResolve) {
            this.resetCleared();
         }

         // Counts frames: at exactly 100 a blast starts once and findAdjacentMatch runs with true,
         // and from 400 on spin restarts every frame.
         ++this.clearedCount;
         if(this.clearedCount == 100) {
            this.effects.startBlast();
            BoardRules.findAdjacentMatch(this.cells, true);
         }

         if(this.clearedCount >= 400) {
            this.effects.startSpin();
         }

         // autoPlay keeps the previous frame's hasBonus, which is recomputed below from whether
         // any tile's moveToward reported true.
         this.autoPlay = this.hasBonus;
         this.hasBonus = false;
         int previousScore = this.score;
         this.checkNewHighScore();
         int removed = 0;

         for(int col = 0; col < this.columns; ++col) {
            // Walks each column from the last row to row 0. An empty row 0 cell gets a new tile
            // unless the game is over, but a row 0 tile removed in this pass is only refilled on
            // the next frame.
            int row = this.rows;

            while(true) {
               --row;
               if(row >= 0) {
                  if(this.cells[col][row] != null) {
                     if(this.cells[col][row].moveToward()) {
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
                  continue;
               }
               break;
            }
         }

         // A drop in the remainder means a thousand was crossed: going from 980 to 1030 gives 980
         // > 30 and adds 15 seconds.
         if(previousScore % 1000 > this.score % 1000) {
            this.timeLeftMs += 15000L;
            this.showPopup(1);
         }

         BoardRules.applyGravity(this.cells, this);
         // maxTurns counts consecutive frames without moving tiles; a change in movement or any
         // tile removal resets it.
         if(this.hasBonus != this.autoPlay) {
            this.maxTurns = 0;
         } else {
            if(!this.hasBonus) {
               ++this.maxTurns;
            }

            // Tested for equality, so the check runs once per still period. Popup 100 is shown on
            // each of the first five failed checks, and markRandomTiles runs from the sixth on.
            if(this.maxTurns == 5) {
               this.useMoodFaces = BoardRules.findAdjacentMatch(this.cells, false);
               if(!this.useMoodFaces) {
                  ++this.warmupFrames;
                  if(this.warmupFrames >= 6) {
                     this.markRandomTiles();
                  } else {
                     this.showPopup(100);
                  }
               } else {
                  this.warmupFrames = 0;
               }
            }
         }

         // Both lists are walked backwards so that remove does not shift entries not yet visited.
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

         // Only the head popup advances, so popups play one after another.
         if(this.popups.size() > 0 && this.popups.get(0).advance()) {
            this.popups.remove(0);
         }

         this.checkGameOver();
         this.effects.advance();
         // Returns true once the game is over; the hint counter and low-time check only tick while
         // the game runs.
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
      // Starts a gesture: both touch fields point at this event. Earlier marks are cleared and the
      // start tile is marked only when findTileAt returns a tile that is not dirty.
      this.pendingResolve = true;
      this.secondTouch = touch;
      this.firstTouch = touch;
      this.lastPointerX = touch.getX();
      this.lastPointerY = this.secondTouch.getY();
      // Screen coordinates are made board-relative by subtracting boardX and boardY, then unscaled
      // before the lookup.
      int[] tile = this.findTileAt((int)ScreenLayout.unscaleX(this.secondTouch.getX() - this.boardX), (int)ScreenLayout.unscaleY(this.secondTouch.getY() - this.boardY));
      if(tile != null && !this.cells[tile[0]][tile[1]].dirty) {
         this.selectedRow = tile[0];
         this.selectedCol = tile[1];
         this.lastCellType = this.cells[tile[0]][tile[1]].index;
         this.resetCleared();
         this.clearVisited();
         this.clearMarks();
         this.cells[tile[0]][tile[1]].excited = true;
      } else {
         this.lastCellType = -1;
      }
   }

   @Override
   public void onSwipe(TouchEvent touch, TouchEvent move, int width, int height, GameContext context) {
      this.secondTouch = touch;
      this.firstTouch = move;
      float moveX = move.getX();
      float moveY = move.getY();

      // Sample points between the previous and current pointer position so fast swipes do not skip tiles
      for(int step = 0; step < 6; ++step) {
         // step / 5 runs from 0 to 1, so six points from the previous to the current pointer are
         // tested. From x 100 to 160 they are 100, 112, 124, 136, 148 and 160.
         int[] tile = this.findTileAt((int)ScreenLayout.unscaleX(this.lastPointerX + (moveX - this.lastPointerX) * step / 5.0F - this.boardX), (int)ScreenLayout.unscaleY(this.lastPointerY + (moveY - this.lastPointerY) * step / 5.0F - this.boardY));
         if(tile != null) {
            this.resetCleared();
            // A tile joins only if it has the start type and touches an already marked tile, so
            // the chain grows one neighbour at a time.
            if(this.cells[tile[0]][tile[1]].index == this.lastCellType && this.hasMarkedNeighbor(tile[0], tile[1])) {
               this.cells[tile[0]][tile[1]].excited = true;
            }
         }
      }

      // Saved so that the next swipe interpolates from here.
      this.lastPointerX = moveX;
      this.lastPointerY = moveY;
   }
}
