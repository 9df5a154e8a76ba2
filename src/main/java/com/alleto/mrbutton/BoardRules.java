/*
 * Static board rules for a grid of Sprite objects indexed board[x][y], where y grows downward as
 * stones fall. applyGravity moves stones down into gaps and gives each moved stone a new target
 * position from GameBoard. hasFormedLine and markRuns find runs of three or more stones with the
 * same index, and markRuns stores the run lengths in the sprites and flags them dirty. The
 * find*Match methods look for hint moves and, when blink is set, light one stone. countGroup
 * flood-fills a same-colour region through the excited flag. All of them read board[0].length, so
 * the board must have at least one column.
 */
package com.alleto.mrbutton;

import app.game.ProgressStats;
import util.RandomUtil;

import java.util.ArrayList;

public class BoardRules
{
// three-cell patterns, each given as three (x, y) offsets
public static int[][] PATTERNS = new int[][]
{
{0,0, 1,0, 2,0},
{0,0, 1,0, 2,1},
{0,0, 1,1, 2,0},
{0,0, 1,1, 2,1},
{0,0, 1,0, 2,-1},
{0,0, 1,-1, 2,0},
{0,0, 1,-1, 2,-1},
{0,0, 0,1, 0,2},
{0,0, 0,1, 1,2},
{0,0, 1,1, 0,2},
{0,0, 1,1, 1,2},
{0,0, 0,1, -1,2},
{0,0, -1,1, 0,2},
{0,0, -1,1, -1,2},
};

// cell of each pattern that is highlighted as a hint
public static int[] PATTERN_INDEX = new int[]
{ 
0,2,1,0,2,1,0,0,2,1,0,2,1,0
};
/**
 * Right, down-right, down and up-right, in (x, y) form. Every cell is scanned, so checking only
 * one of each pair of opposite directions still covers each pair of neighbours once.
 */
public static int[][] HALF_DIRECTIONS = new int[][]
{
	{1, 0},
	{1, 1},
	{0, 1},
	{1, -1},
};


/**
 * The four orthogonal neighbours. The set is symmetric, so subtracting an entry (as countGroup
 * does) reaches the same cells as adding it.
 */
public static final int[][] DIRECTIONS = new int[][] {
{ 1, 0 }, { -1, 0 }, { 0, -1 }, { 0, 1 } };
    public static final int[][] FORWARD_DIRECTIONS = new int[][] { { 1, 0 }, { 0, 1 } };
    
    public static boolean hintShown = false;

/**
 * For each column this repeats bottom-up passes until a pass moves nothing, so every stone ends up
 * resting on a stone or on the last row. Example column (top to bottom) A, null, null: the first
 * pass moves A to row 1, the second moves it to row 2, and the third changes nothing. Returns true
 * if any stone moved.
 */
public static boolean applyGravity(Sprite[][] board, GameBoard gb)
{
    boolean applied = false;
	int cols = board.length;
	int rows = board[0].length;
	
	for (int i=0; i<cols; ++i) 
	{
		boolean changed = false;
		do 
		{
			changed = false;
			// The pre-decrement runs j from rows-1 down to 1, so j-1 is never negative.
			for (int j=rows; --j > 0 ;) 
			{
				if (board[i][j] == null && board[i][j - 1] != null) {
					board[i][j] = board[i][j - 1];
					board[i][j - 1] = null;
					board[i][j].setTarget(gb.cellCenterX(i), gb.cellCenterY(j));
					changed = true;
                    applied = true;
				}
			}
		} while (changed);
		
	}
	return applied;
}


/**
 * For each stone this counts the matching stones that follow it toward larger y and toward larger
 * x. It stops at an empty cell, a dirty stone or another index. Two followers make a line of
 * three. The start stone's own dirty flag is not checked.
 */
public static boolean hasFormedLine(Sprite[][] board)
{
	int cols = board.length;
	int rows = board[0].length;
	
	for (int i=0; i<cols; ++i) {
		for (int j=0; j<rows; ++j) 
		{
			int color = -1;
			if (board[i][j] != null) 
				color = board[i][j].index;
			else continue;
			int chainLengthUp = 0;
			int chainLengthRight = 0;
			
			
			for (int m=j+1; m < rows && board[i][m] != null && !board[i][m].dirty
						&& board[i][m].index == color; ++m) 
				++chainLengthUp;
			
			for (int n=i+1; n < cols && board[n][j] != null && !board[n][j].dirty
					&& board[n][j].index == color; ++n) 
					++chainLengthRight;
			
			if (chainLengthUp >= 2) 
				return true;
			if (chainLengthRight >= 2) 
				return true;
		}
	}
	return false;
}

/**
 * Tries three tests for each stone and returns on the first hit. First it checks the fourteen
 * near-line patterns, then a window of four cells along x, then one along y. A pattern cell that
 * is off the board or empty rejects that pattern. Returns false when nothing fits.
 */
public static boolean findPatternMatch(Sprite[][] board, boolean blink) 
{
	boolean foundMatch = false;
	char index = 0;
	int rows = board.length;
	int cols = board[0].length;
	for (int i = 0; i < rows; i++) {
		for (int j = 0; j < cols; j++) {
			if (board[i][j] == null)
				continue;
			int currentColor = board[i][j].index;
			int chain = 0;
			index = 0;
			while (index < PATTERNS.length){
				boolean notFound = false;
				int j1 = 1;
				while ((j1 < 3)) {
					int tx = i + PATTERNS [index][j1*2];
					int ty = j + PATTERNS [index][j1*2 + 1];
					if ((tx >= 0) && (ty >= 0) && (tx < rows) && (ty < cols) && (board[tx][ty] != null)) {
						if (board[tx][ty].index != currentColor) {
							notFound = true;
							break;
						}
					}
					else{
						notFound = true;
						break;
					}
					j1++;
				}

				if (!notFound){
					if (blink) {
						int[] pattern = PATTERNS[index];
						// PATTERN_INDEX picks which of the three cells to light, and times two
						// gives its pair position. Pattern 1 {0,0, 1,0, 2,1} has entry 2, so nId
						// is 4 and the stone at (i+2, j+1) blinks.
						int nId = PATTERN_INDEX[index]*2;
						int tx = i + pattern[nId];
						int ty = j + pattern[nId + 1];
						board[tx][ty].blinking = true;
					}
					return true;
				}
				index++;
			}
		
			
			// index keeps the offset of the last stone of another colour
			chain = 1;
			index = 0;
			// The window covers i to i+3 and ends at the first empty or off-board cell. chain
			// includes the start stone. For A,B,A,A, chain is 3 and index is 1, so the start stone
			// blinks.
			for (int j1 = 1; j1 <= 3; j1++) {
				if ((i + j1 < rows) && board[i + j1][j] != null) {
					if (board[i + j1][j].index == currentColor) {
						++chain;
					}
					else
						index = (char) j1;
				}
				else
					break;
			}
		
			if (chain >= 3) {
				if (blink)
				{
					// For A,A,B,A, index is 2, so the stone at i+3 blinks if there is one,
					// otherwise the one at i+2. When no other colour is met, index stays 0 and the
					// start stone blinks.
					if (index == 1)
						board[i][j].blinking = true;
					else if (index == 2)
					{
						if ((i + 3 < rows) && board[i + 3][j] != null)
							board[i + 3][j].blinking = true;
						else
							board[i + index][j].blinking = true;
					}
					else
						board[i + index][j].blinking = true;
				}
				return true;
			}

			// Same four-cell window, taken along y.
			chain = 1;
			index = 0;
			for (int j1 = 1; j1 <= 3; j1++) {
				if ((j + j1 < cols) && board[i][j + j1] != null) {
					if (board[i][j + j1].index == currentColor) {
						++chain;
					}
					else
						index = (char) j1;
				}
				else
					break;
			}

			if (chain >= 3) {
				if (blink)
				{
					if (index == 1){
						board[i][j].blinking = true;
					}
					else if (index == 2){
						if ((j + 3 < cols) && board[i][j + 3] != null)
							board[i][j + 3].blinking = true;
						else
							board[i][j + index].blinking = true;
					}
					else
						board[i][j + index].blinking = true;
				}
				return true;
			}
		
		}
	}

	return foundMatch;
}

/**
 * True as soon as any stone has a same-index neighbour in one of the four half directions,
 * diagonals included. When blink is set, the neighbour is lit.
 */
public static boolean findAdjacentMatch(Sprite[][] board, boolean blink)
{
	boolean foundMatch = false;
	int rows = board.length;
	int cols = board[0].length;
	int tx = 0, ty = 0;
	
	for (int i = 0; i < rows; i++) {
		for (int j = 0; j < cols; j++) {
			if (board[i][j] == null)
				continue;
			int color = board[i][j].index; 
			for (int n = 0; n < HALF_DIRECTIONS.length; n++) {
				tx = i + HALF_DIRECTIONS[n][0];
				ty = j + HALF_DIRECTIONS[n][1];
				if ((tx >= 0) && (ty >= 0) && (tx < rows) && (ty < cols)
						&& (board[tx][ty] != null)) {
					if (board[tx][ty].index == color) {
						if (blink) {
							board[tx][ty].blinking = true;
						}
						return true;
					}
				}
			}
		}
	}
	return foundMatch;
}

/**
 * Along each half direction this skips empty cells and compares the first stone it reaches. True
 * if that stone has the same index.
 */
public static boolean findDistantMatch(Sprite[][] board, boolean blink)
{
	boolean foundMatch = false;
	int rows = board.length;
	int cols = board[0].length;
	int tx = 0, ty = 0;
	
	for (int i = 0; i < rows; i++) {
		for (int j = 0; j < cols; j++) {
			if (board[i][j] == null)
				continue;
			int color = board[i][j].index; 
			for (int n = 0; n < HALF_DIRECTIONS.length; n++) {
				int s = 0;
				do {
					++s;
					tx = i + HALF_DIRECTIONS[n][0] * s;
					ty = j + HALF_DIRECTIONS[n][1] * s;
					if ((tx >= 0) && (ty >= 0) && (tx < rows) && (ty < cols)) {
						if (board[tx][ty] == null) {

							// Inside do-while(true), continue goes back to the top, so s grows and
							// the scan moves one cell further. The break below stops it at the
							// edge or at a stone of another colour.
							continue;
						}
						if (board[tx][ty].index == color) {
							if (blink) {
								board[tx][ty].blinking = true;
							}
							return true;
						}
					}
					break;
				} while (true);
			}
		}
	}
	return foundMatch;
}

/**
 * True for a stone with at least two orthogonal neighbours of its own index. That stone blinks.
 */
public static boolean findSurroundedMatch(Sprite[][] board, boolean blink)
{
	boolean foundMatch = false;
	int rows = board.length;
	int cols = board[0].length;
	int tx = 0, ty = 0;
	
	for (int i = 0; i < rows; i++) {
		for (int j = 0; j < cols; j++) {
			if (board[i][j] == null)
				continue;
			int color = board[i][j].index; 
			int count = 0;
			for (int n = 0; n < DIRECTIONS.length; n++) {
				tx = i + DIRECTIONS[n][0];
				ty = j + DIRECTIONS[n][1];
				if ((tx >= 0) && (ty >= 0) && (tx < rows) && (ty < cols)
						&& (board[tx][ty] != null)) {
					if (board[tx][ty].index == color) {
						if (++count >= 2){
							if (blink) {
								board[i][j].blinking = true;
							}
							return true;
						}
					}
				}
			}
		}
	}
	return foundMatch;
}
/**
 * chainLength and distLength count the matching stones after the start cell, so a run of three
 * gives 2. The run cells get comboCount (along x) or bonusCount (along y), and cells already
 * marked are skipped, so a run is not counted again from inside itself. The second pass adds both
 * counts for stones in a crossing run, reports touchCount of 3 or more to stats, then sets dirty
 * on every marked stone.
 */
public static void markRuns(Sprite[][] board, ProgressStats stats, int points)
{
	int ty = 0;
	int cols = board.length;
	int rows = board[0].length;
	int chainLength = 0;
	int distLength = 0;
	int color = -1;
	// Only below 1500 points, and then true for results 12 to 15 of nextInt(16). The bonus lowers
	// the threshold by one and adds one. A run of three (chainLength 2) then gets touchCount 3,
	// where without it the 2 > 2 test fails.
	boolean bonus = points < 1500?  (RandomUtil.nextInt(16) > 11): false;
	
	for (int i = 0; i < cols; i++) {
		for (int j = 0; j < rows; j++) {
			if (board[i][j] == null)
				continue;
			
			color = board[i][j].index;
			chainLength = 0;
			distLength = 0;

			// check fields to the right
			ty = i + 1;
			while ((ty < cols) && (board[ty][j] != null)
					&& board[ty][j].comboCount <= 0
					&& board[ty][j].index == color) {
				++chainLength;
				++ty;
			}
		
			// check fields below
			ty = j + 1;
			while ((ty < rows) && (board[i][ty] != null)
					&& board[i][ty].bonusCount <= 0
					&& board[i][ty].index == color) {
				++distLength;
				++ty;
			}
			if (chainLength >= 2) {
				if (chainLength > 2-((bonus)? 1: 0) && distLength < 2) {
					board[i][j].touchCount = chainLength + ((bonus)? 1: 0);
				}
				for (int n=0; n <= chainLength; n++) 
					board[i + n][j].comboCount = chainLength;
			}
			if (distLength >= 2) {
				if (distLength > 2-((bonus)? 1: 0) &&  chainLength < 2) {
					board[i][j].touchCount = distLength + ((bonus)? 1: 0);
				}
				for (int n=0; n <= distLength; n++) 
					board[i][j + n].bonusCount = distLength;
			}
		}
	}
	for (int i = 0; i < cols; i++) 
		for (int j = 0; j < rows; j++) {
			Sprite current = board[i][j];
			if (current != null) {
				// An L or T shape with comboCount 2 and bonusCount 2 gets touchCount 4.
				if (current.comboCount > 0 && current.bonusCount > 0)
					current.touchCount = current.comboCount
							+ current.bonusCount;

				if (current.touchCount >= 3) {
					stats.incrementTurns(current.touchCount);
				}
				current.resolveTouches();

				if ((current.comboCount > 0 || current.bonusCount > 0)) {
					current.dirty = true;
				}
			}
		}
}

/**
 * Breadth-first search from (x, y), which must hold a stone. It uses the list as a queue and flags
 * each same-index stone it reaches as excited. Stones already excited are not queued, so the flags
 * are left set on the whole group.
 */
public static int countGroup(Sprite[][] board, int x, int y) {
	int tx = 0, ty = 0;
	int count = 0;
	int cols = board.length;
	int rows = board[0].length;
	
	ArrayList<int[]> queue = new ArrayList<int[]>();
	queue.add(new int[] { x, y });
	int color = board[x][y].index;
	while (queue.size() > 0) {
		int cell[] = queue.get(0);
		for (int n = 0; n < DIRECTIONS.length; n++) {
			tx = cell[0] - DIRECTIONS[n][0];
			ty = cell[1] - DIRECTIONS[n][1];
			if ((tx >= 0) && (ty >= 0) && (tx < cols) && (ty < rows)
					&& (board[tx][ty] != null)
					&& (!board[tx][ty].excited)
					&& (board[tx][ty].index == color)) {
				queue.add(new int[] { tx, ty } );
			}
		}
		// A stone can be queued twice before it is first dequeued. The excited test counts it only
		// once, while count == 0 always counts the start stone, even if it was already excited.
		if (count == 0 || !board[cell[0]][cell[1]].excited)
		++count;
		board[cell[0]][cell[1]].excited = true;
		queue.remove(0);
	}
	return count;
}
}
