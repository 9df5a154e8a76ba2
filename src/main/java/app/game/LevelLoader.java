/*
 * Reads level grids from a raw resource chosen by game mode: 5 selects math levels, 4 gravity
 * levels and any other mode puzzle levels. Each record is a two-byte header of letter-coded row
 * and column counts followed by letter-coded cells. loadLevel parses records in order up to the
 * requested one and returns that grid trimmed to the box around its positive cells, or null when
 * nothing could be read. getLimit returns 2000 for every mode.
 */
package app.game;

import com.alleto.mrbutton.GameContext;
import com.alleto.mrbutton.R;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class LevelLoader implements Runnable {
	private static int defaultLimit = 2000;
	private static int mathLimit = 2000;
	private static int gravityLimit = 2000;

	public static int getLimit(int gameMode) {
		if (gameMode == 4)
			return gravityLimit;
		if (gameMode == 5)
			return mathLimit;
		return defaultLimit;
	}

	public static byte[][] loadLevel(GameContext activity, int levelNumber,
			int gameMode) {

		Level level = null;

		try {

			int resourceId = R.raw.puzzle_levels;
			if (gameMode == 5)
				resourceId = R.raw.math_levels;
			else if (gameMode == 4)
				resourceId = R.raw.gravity_levels;

			InputStream is = activity.activity.getResources().openRawResource(
					resourceId);
			if (is == null)
				return null;
			DataInputStream reader = new DataInputStream(is);
			// Records have no index, so reaching level n means parsing records 0 through n;
			// levelNumber is zero-based.
			for (int i = 0; i <= levelNumber; i++) {
				level = new Level();
				level.readFrom(reader);
			}
			reader.close();
		} catch (Exception e) {
		}

		// Past the last record the header read hits the end of the stream and the grid stays null.
		if (level == null || level.grid == null)
			return null;
		return trimGrid(level.grid);
	}

	/**
	 * Finds the first and last rows and columns holding a positive cell and copies that box: top
	 * and left move forward only across leading empty lines, while bottom and right end at the
	 * last non-empty ones. For example rows [0,0], [0,3], [0,0] give rows 1 to 1 and columns 1 to
	 * 1, so the result is [[3]]. The grid needs at least one row.
	 */
	public static byte[][] trimGrid(byte[][] grid) {
		int top = 0;
		int bottom = grid.length - 1;
		for (int row = 0; row < grid.length; row++) {
			boolean empty = true;
			for (int col = 0; col < grid[0].length; col++) {
				if (grid[row][col] > 0) {
					bottom = row;
					empty = false;
					break;
				}
			}
			if (empty)
				if (row == top)
					top = row + 1;
		}

		int left = 0;
		int right = grid[0].length - 1;
		for (int col = 0; col < grid[0].length; col++) {
			boolean empty = true;
			for (int row = 0; row < grid.length; row++) {
				if (grid[row][col] > 0) {
					right = col;
					empty = false;
					break;
				}
			}
			if (empty)
				if (col == left)
					left = col + 1;
		}

		byte[][] trimmed = new byte[bottom - top + 1][right - left + 1];
		for (int col = 0; col < trimmed[0].length; col++)
			for (int row = 0; row < trimmed.length; row++)
				trimmed[row][col] = grid[row + top][col + left];
		return trimmed;
	}

	@Override
	public void run() {
	}

	public static class Level {

		private byte[][] grid;

		public void readFrom(DataInputStream reader) {
			try {
				int rows = reader.readByte();
				// Header bytes are letter-coded, with the count being the byte minus 65, so 'E'
				// gives 4.
				rows -= 65;
				int cols = reader.readByte();
				cols -= 65;
				grid = new byte[rows][cols];
				int index = 0;
				while (true) {
					int value = reader.readByte();
					// Cell bytes 65 to 121 map to values 0 to 56; any other byte, such as a line
					// break, is skipped without advancing the index.
					if (value >= 65 && value < 122) {
						// Cells fill row by row: with 3 columns, index 4 goes to row 1, column 1.
						grid[index / grid[0].length][index % grid[0].length] = (byte) (value - 65);
						index++;
					} else {
						continue;
					}
					// Stops right after rows * cols cells, leaving the stream at the next record's
					// header.
					if (index == grid[0].length * grid.length)
						return;
				}
			} catch (IOException e) {
			}
		}

		private Level() {
		}
	}
}
