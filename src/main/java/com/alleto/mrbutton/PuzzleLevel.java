package com.alleto.mrbutton;

import android.graphics.Canvas;
import app.game.PathWalker;
import app.game.ScreenLayout;
import app.game.ShakeEffect;
import app.game.TouchEvent;
import app.graphics.bitmap.BitmapFont;

/**
 * Level with a fixed starting layout of tiles.
 *
 * A touch selects the touched tile. A swipe in a horizontal, vertical or
 * diagonal line from the first tile selects the tiles in that line that
 * have the same type as the first tile; the line is given up if a tile of
 * another type is met right next to the first tile.
 *
 * When the touch ends with more than one tile selected, those tiles are
 * cleared and the score is the square of their number, multiplied by 2 for
 * each marked tile of kind 4 and by 3 for each marked tile of kind 5.
 * With only one tile selected, that tile is tapped instead.
 */
public class PuzzleLevel extends GameBoard
{
  private transient BitmapFont.TextRun levelLabel;
  private int selectedRow, selectedCol, selectedType;
  private int[] selectedCell; // the start of any swipe
  private int touchIndexA, touchIndexB;
  private boolean touching = false;
  
  /**
   * Create a new puzzle board from a fixed layout of tiles.
   * 
   * @param gc the game context to be used 
   * @param fixedTiles bits 0-3: tile type plus one (0 = empty), bits 4-5: multiplier
   * @param diff level index
   * @param typ game type
   */
  public PuzzleLevel(GameContext gc, byte[][] fixedTiles, int diff, int typ)
  {
    // Width comes from the first row, so every row of fixedTiles must be at least as long as row
    // 0.
    super(gc,typ,fixedTiles[0].length,fixedTiles.length,diff);
    difficulty = diff;
    for(int j=0; j<rows; j++)
    {
      for(int k=0; k<columns; k++)
      {
        if(fixedTiles[j][k]>0)
        {
          // Low nibble minus one is the tile type. The tile is built one board height above its
          // row (j-rows), then given its own cell position. Bytes of 0, or with bit 7 set
          // (negative), leave the cell empty.
          cells[k][j] = new Sprite(cellCenterX(k),cellCenterY(j-rows),(fixedTiles[j][k]&0xF)-1);
          cells[k][j].setTarget(cellCenterX(k),cellCenterY(j));
          // Multiplier 1 becomes kind 4 (doubles the score) and 2 becomes kind 5 (triples it); 3
          // sets no kind. For example, 0x23 gives type 2 with kind 5.
          int multiplier = (fixedTiles[j][k]&0x30)>>4;
          if(multiplier==1)
            cells[k][j].eatFrames = 4;
          if(multiplier==2)
            cells[k][j].eatFrames = 5;
         }
      }
    }
    if(diff==0)
    {
    	highlight = new PathWalker(diff,typ);
    }
  }

  /**
   * Count how many tiles remain on the board
   * @return number of tiles
   */
  private int countTiles()
  {
    int ct = 0;
    for(int k=0; k<columns; k++)
    {
      for(int j=0; j<rows; j++)
      {
        if(cells[k][j]!=null)
          ct++;
      }
    }
    return ct;
  }
  
  /**
   * Count how many tiles are excited. Only those that are excited and not
   * dirty are counted.
   * 
   * @return number of excited tiles.
   */
  private int countExcited()
  {
    int ct = 0;
    for(int k=0; k<columns; k++)
    {
      for(int j=0; j<rows; j++)
      {
        if(cells[k][j]!=null && cells[k][j].excited && !cells[k][j].dirty)
          ct++;
      }
    }
    return ct;
  }

  /**
   * Compute multiplier. Traverse the field and multiply by 2 or 3 for each
   * excited tile of kind 4 or 5. Excited flags are turned off and dirty
   * flags are turned on along the way.
   *
   * @return computed multiplier
   */
  private int computeMultiplier()
  {
    int mult = 1;
    for(int k=0; k<columns; k++)
    {
      for(int j=0; j<rows; j++)
      {
        if(cells[k][j]!=null && cells[k][j].excited)
        {
          if(cells[k][j].eatFrames==4)
          	mult *= 2;
          if(cells[k][j].eatFrames==5)
          	mult *= 3;
          cells[k][j].excited = false;
          cells[k][j].dirty = true;
        }
      }
    }
    return mult;
  }

  @Override
  public void advance()
  {
    touching = false;
    if(secondTouch==null)
    {
      clearVisited(); // some actual selection must not have occurred
      return;
    }
    
    // Count before computeMultiplier, which clears the excited flags this count reads.
    int excitedCount = countExcited();
    // now compute tally
    if(excitedCount>1)
    {
      // Every excited tile is made dirty here, even when gameOver skips the scoring. For example,
      // 3 tiles with one kind 4 and one kind 5 give 3*3*2*3 = 54.
      int mult = computeMultiplier();
      if(!gameOver)
      {
        int addScore = excitedCount*excitedCount*mult;
        // a type 7 tile at the starting cell triples the score
        if(cells[selectedRow][selectedCol]!=null && cells[selectedRow][selectedCol].index==7)
          addScore *= 3;
        score += addScore;
        clearMarks();
        effects.startWobble();
        particles.add(new ShakeEffect(cells[selectedRow][selectedCol].posX,cells[selectedRow][selectedCol].posY,addScore));
        if(mult>1)
          showTimedMessage(6, new String[] {"EXTRA","SCORE"}, new int[] {0,1}, addScore);
      }
    }
    else
    {
      // A single excited tile is tapped; with none, only the marks are cleared.
      clearVisited();
      if(excitedCount==1)
      {
        tapTile(selectedRow, selectedCol);
      }
    }
    resetTurn();
    selectedCell = null; // no ongoing swipe
    secondTouch = null; // end the input
  }

  @Override
  public boolean updateFrame()
  {
    if(context.activity.lostFocus)
      return false;
    
    updateTimers(); // standard interpretation of time effects
    if(highlight!=null)
      highlight.advance(cells);
    
    if(touching)
      resetCleared();
    
    // The irritated face is asked for once, at the 100th call; from 400 on, the sad one every frame.
    if(++clearedCount==100)
      effects.startBlast();
    if(clearedCount>=400)
      effects.startSpin();
    autoPlay = hasBonus;
    hasBonus = false; // detect new bonus
    boolean dirtyFound = false;
    int removedCount = 0;
    for(int k=0; k<columns; k++)
    {
      // Rows are scanned from the bottom up within each column.
      for(int j=rows; --j>=0;)
      {
        if(cells[k][j]!=null)
        {
          if(cells[k][j].moveToward())
            hasBonus = true;
          
          // at most two tiles are removed per frame
          boolean limit = dirtyFound && removedCount>=2;
    
          if(cells[k][j].dirty || gameOver)
          {
            if(!limit)
            {
              if(highlight!=null)
                highlight.reset(); // kill any auto highlight
              
              playClearSound();       
              addFloatingText(cells[k][j]);
              // Any removal restarts the count of quiet frames.
              maxTurns = 0;
              cells[k][j] = null;
              dirtyFound = true;
              removedCount++;
            }
          }
        }
      }
    }
    
    if(gameType == 3)
      BoardRules.applyGravity(cells, this);
    

    // autoPlay holds the previous frame's hasBonus, so a change either way restarts the count.
    if(hasBonus!=autoPlay)
      maxTurns = 0;
    else
    {
      if(!hasBonus)
        maxTurns++;
      
      // if nothing changed for the given number of frames
      // and no match is left, the game is over.
      if(maxTurns==5)
      {
        useMoodFaces = BoardRules.findDistantMatch(cells, false);
        if(!useMoodFaces && !gameOver)
        {
            gameOver = true;
            
            // An empty board ends as a win (counter 1); tiles left over end as a loss (counter
            // -1).
            if(countTiles()==0)
            {
              checkNewHighScore();
              showMessageWithAction(102,
                      new String[] { "GOOD", "WORK" }, new int[] { 0, 1 },
                      this.context.renderer.buttons[5]);
              counter = 1;
              effects.startWobble();
            }
            else
            {
              showMessage(102, new String[] { "TRY", "AGAIN" },
                      new int[] { 0, 1 });
              counter = -1;
              effects.startBlast();
            }
        }
        else
          warmupFrames = 0; // cancel pending warmup
      }
    }
    
    // manage floating texts
    for(int k=floatingTexts.size(); --k>=0;)
      if(floatingTexts.get(k).nextFrame())
        floatingTexts.remove(k);
    // manage particles
    for(int k=particles.size(); --k>=0;)
      if(particles.get(k).nextFrame())
        particles.remove(k);

    // manage popups
    if(popups.size()>0)
      if(popups.get(0).advance())
        popups.remove(0);

    effects.advance();
    
    if(gameOver)
      return true;
    if(hintsUsed>0)
      --hintsUsed;
    
    checkLowTime();
    
    return false;
  }
  
  /**
   * Draw the screen contents. Call base class and draw the level label
   * at a position that depends on the layout.
   * 
   * @param canvas the canvas to draw in
   * @param context the game context to use
   */
  @Override
  public void draw(Canvas canvas, GameContext context, boolean force, boolean stopped)
  {
    // The base class is always drawn with stopped set to true, whatever the caller passes.
    super.draw(canvas, context, force, true);
    
    if(levelLabel!=null)
    {
      if(GameContext.fixedLayout)
        levelLabel.drawAt(canvas, centerX-levelLabel.width/2, messageY);
      else
        levelLabel.drawWithAlpha(canvas, timeX, timeY, 200);
    }
  }
  
  @Override
  protected void initLayout(GameContext gc0)
  {
    super.initLayout(gc0);
    // The label shows difficulty+1, so level index 0 reads as 1.
    levelLabel = gc0.renderer.fontSet.prepareRun(gc0.state.getText(R.string.txt_level)+" "+(difficulty+1));
    if(difficulty>=0)
    {
      int best = gc0.getLevelScores(gameType).getBest(difficulty);
      if(best>0)
        titleText = gc0.renderer.fontSet.prepareRun(gc0.state.getText(R.string.txt_world_high_score)+" "+best);
      highScore = gc0.getLevelScores(gameType).getScore(difficulty);
      if(highScore>0)
        subtitleText = gc0.renderer.fontSet.prepareRun(gc0.state.getText(R.string.txt_your_highscore)+" " + highScore);
      else
        newHighShown = true;
    }
    if(GameContext.fixedLayout)
    {
      int lines = subtitleText!=null ? 4 : 3;
      int overY = topRowY+gc0.renderer.fontSet.lineHeight/6;
      // Each text line takes 1.2 line heights. For example, with lineHeight 50 and 4 lines the
      // block is 240, and a third of the space left in the upper half goes above it.
      messageY = overY + (ScreenLayout.rawHeight - ScreenLayout.bannerHeight - (ScreenLayout.rawHeight/2) - 12*lines*gc0.renderer.fontSet.lineHeight/10)/3;
      // messageY never goes above overY.
      messageY = Math.max(overY, messageY);
      scoreY = (messageY + (lines-1)*gc0.renderer.fontSet.lineHeight*12/10);
    }
  }
  
  /**
   * Handle touch events in the main game loop.
   * 
   * @param px ignored
   * @param py ignored
   * @param event the current touch event which is saved in memory
   */
  @Override
  public void onTouch(int px, int py, TouchEvent event)
  {
    // just accumulate events.
    // they are processed in the advance method.
    touching = true;
    // Both touches point at the same event until a swipe replaces them.
    secondTouch = event;
    firstTouch = event;
    
    int[] cell = findTileAt((int) ScreenLayout.unscaleX(event.getX()-boardX),
            (int) ScreenLayout.unscaleY(secondTouch.getY()-boardY));
    selectedCell = cell;
    touchIndexA = 0;
    touchIndexB = 0;
    if(cell!=null && !cells[cell[0]][cell[1]].dirty)
    { 
      selectedRow = cell[0];
      selectedCol = cell[1];
      selectedType = cells[cell[0]][cell[1]].index;
      resetCleared();
      clearVisited(); // blank out all marks
      clearMarks();
      cells[selectedCell[0]][selectedCell[1]].excited = true; // mark first cell used
    }
    else
    {
      // -1 marks no selected type, so it never equals a tile type of 0 or more.
      selectedType = -1; // in case a swipe enters another cell
    }
  }
  
  /**
   * Mark a range of tiles from the starting point up to the current tile.
   * The swipe must be a vertical, horizontal or diagonal line.
   * 
   * @param startTouch the touch event stored as the second touch
   * @param lastTouch the current touch event, used for its position
   * @param width ignored
   * @param height ignored
   * @param ctx ignored
   */
  @Override
  public void onSwipe(TouchEvent startTouch, TouchEvent lastTouch, int width, int height, GameContext ctx)
  {
    // The start point is kept as secondTouch, and lastTouch as firstTouch.
    secondTouch = startTouch;
    this.firstTouch = lastTouch;
    float px = lastTouch.getX();
    float py = lastTouch.getY();
    
    int[] cell = findTileAt((int) ScreenLayout.unscaleX(px-boardX),
            (int) ScreenLayout.unscaleY(py-boardY));
    if(cell==null || selectedCell==null)
      return; 
    resetCleared();
    int dx = cell[0]-selectedCell[0];
    int dy = cell[1]-selectedCell[1];
    
    // Same cell: marks are reset to the start alone. Off-line positions return before
    // clearVisited, so the marks of the last straight swipe stay.
    if(dx==0 && dy==0 || dx!=0 && dy!=0 && Math.abs(dy)!=Math.abs(dx))
    {
      if(dx==0 && dy==0)
      { 
        clearVisited(); // blank out all marks
        if(!cells[selectedCell[0]][selectedCell[1]].dirty)
          cells[selectedCell[0]][selectedCell[1]].excited = true; // mark first cell used
        else
          selectedCell = null; // cancel if ongoing selection no longer selected
      }
      return; // not a straight line - ignore
    }
    
    clearVisited(); // blank out all marks
    if(cells[selectedCell[0]][selectedCell[1]]!=null)
      cells[selectedCell[0]][selectedCell[1]].excited = true; // mark first cell used

    // scan the line, and don't mark if another type is met next to the start.
    if(dx<0) dx = -1;
    if(dx>0) dx = 1;
    if(dy<0) dy = -1;
    if(dy>0) dy = 1;
    int col = selectedCell[0];
    int row = selectedCell[1];
    boolean scanning = true;
    int steps;
    for(steps=1; scanning; steps++)
    {
      col = selectedCell[0]+dx*steps;
      row = selectedCell[1]+dy*steps;
      // Empty cells and same-type tiles let the scan go on. It always reaches the current cell,
      // which lies on the line, so indices stay on the board.
      if(cells[col][row]==null || cells[col][row].index==selectedType)
      { 
        if(col==cell[0] && row==cell[1])
          scanning = false;
      }
      else
      {
        // A different type right next to the start drops the whole line. Further out it only ends
        // the scan at that tile.
        if(steps>=2)
          scanning = false;
        else
          return;
      }
    }
    steps--; // the loop counts one step past the cell where it stopped
    
    // mark the range of cells that were encountered.
    for(int step=1; step<=steps; step++)
    {
      col = selectedCell[0]+dx*step;
      row = selectedCell[1]+dy*step;
      if(cells[col][row]!=null && cells[col][row].index==selectedType)
        if(!cells[col][row].dirty)
          cells[col][row].excited = true;
      if(col==cell[0] && row==cell[1])
        break;
    }

  }
  
  /**
   * This game type is the puzzle.
   */
  @Override
  public boolean isPuzzle()
  {
    return true;
  }
}
