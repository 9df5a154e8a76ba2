/*
 * Detects one of several cell patterns on a sprite grid and then steps an offset animation along
 * that pattern. Mode 3, 4 or 5 picks a pair of tables: each forward row lists column, row pairs
 * that must hold sprites sharing one index, and the matching offsets row gives start x, start y, x
 * delta, y delta and a length. advance searches while no pattern is held, then counts steps;
 * getOffsetX and getOffsetY give the current position and isActive reports a running step.
 */
package app.game;

import com.alleto.mrbutton.Sprite;

public class PathWalker {
	private int size;
	private int pathMode;
	private int pathIndex = -1;
	private int stepIndex;
	private int stepLimit;

	private static final int[][] mode3Forward = { { 2, 0, 1, 1, 0, 2 },
			{ 2, 1, 2, 2 }, { 3, 2, 1, 2, 0, 2 } };
	private static final int[][] mode3Offsets = { { 2, 0, -1, 1, 2 },
			{ 2, 1, 0, 1, 1 }, { 3, 2, -1, 0, 3 } };
	private static final int[][] mode4Forward = { { 1, 0, 2, 1 },
			{ 1, 1, 2, 2 }, { 0, 1, 1, 2 }, { 0, 0, 0, 2 } };
	private static final int[][] mode4Offsets = { { 1, 0, 1, 1, 1 },
			{ 1, 1, 1, 1, 1 }, { 0, 1, 1, 1, 1 }, { 0, 0, 0, 1, 2 } };
	private static final int[][] mode5Forward = { { 2, 0, 2, 1, 2, 2 },
			{ 2, 0, 1, 1, 0, 2 }, { 1, 1, 0, 2 }, { 2, 1, 2, 2 },
			{ 1, 0, 11, 1, 1, 2 }, { 0, 0, 0, 1 } };
	private static final int[][] mode5Offsets = { { 2, 0, 0, 1, 2 },
			{ 2, 0, -1, 1, 2 }, { 1, 1, -1, 1, 1 }, { 2, 1, 0, 1, 1 },
			{ 1, 0, 0, 1, 2 }, { 0, 0, 0, 1, 1 } };

	private int[][] activeTable;
	private int[][] offsetTable;

	public PathWalker(int gridSize, int mode) {
		size = gridSize;
		pathMode = mode;

		if (pathMode == 3) {
			activeTable = mode3Forward;
			offsetTable = mode3Offsets;
		}
		if (pathMode == 4) {
			activeTable = mode4Forward;
			offsetTable = mode4Offsets;
		}
		if (pathMode == 5) {
			activeTable = mode5Forward;
			offsetTable = mode5Offsets;
		}
	}

	public void advance(Sprite[][] grid) {
		if (pathIndex < 0) {
			for (int p = 0; p < activeTable.length; p++) {
				boolean fail = false;
				int matchIndex = -1;
				for (int i = 0; i < activeTable[p].length / 2; i++) {
					int col = activeTable[p][i * 2];
					int row = activeTable[p][i * 2 + 1];
					// A column of 10 or more marks an optional cell at column minus 10, checked
					// only when a sprite is there, so an empty optional cell does not fail the
					// match; for example 11, 1 checks column 1, row 1.
					if (col < 10 || grid[col - 10][row] != null) {
						if (col >= 10)
							col -= 10;
						if (grid[col][row] == null) {
							fail = true;
							break;
						} else {
							// The first filled cell sets the index that every later cell must
							// share.
							if (matchIndex < 0)
								matchIndex = grid[col][row].index;
							if (matchIndex != grid[col][row].index) {
								fail = true;
								break;
							}
						}
					}
				}
				if (!fail) {
					pathIndex = p;
					stepIndex = -1;
					break;
				}
			}
		}
		if (stepIndex == -1 && pathIndex >= 0) {
			stepIndex = 0;
			// Steps are the length times 20 plus 6.67, truncated: length 1 gives 26, length 2
			// gives 46.
			stepLimit = (int) (offsetTable[pathIndex][4] * 20.0f + 6.6666665f);
		}

		// On reaching the limit the count returns to -1, and the next call restarts the same
		// pattern, so the animation repeats until reset.
		stepIndex++;
		if (stepIndex >= stepLimit)
			stepIndex = -1;
	}

	/**
	 * Clears the held pattern so the next advance searches the grid again.
	 */
	public void reset() {
		pathIndex = -1;
		stepIndex = -1;
	}

	public float getOffsetX() {
		// Each step moves a twentieth of the delta, so at step 10 with start 2 and delta -1 the
		// offset is 1.5; call only while a pattern is held.
		float scale = stepIndex * 0.05f;
		return scale * offsetTable[pathIndex][2] + offsetTable[pathIndex][0];
	}

	public float getOffsetY() {
		float scale = stepIndex * 0.05f;
		return scale * offsetTable[pathIndex][3] + offsetTable[pathIndex][1];
	}

	public boolean isActive() {
		return pathIndex >= 0 && stepIndex >= 0;
	}
}
