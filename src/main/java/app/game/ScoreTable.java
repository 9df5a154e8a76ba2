/*
 * Keeps an eight-entry high-score list in a private app file named boom_save, plus the slot number
 * for slots above 0. The constructor sets a random session id and the start time, then loads the
 * file, which replaces both along with the last inserted index; if loading fails it starts with
 * eight blank entries. addScore inserts into the descending list and marks the position for
 * highlighting, and save writes the layout that load reads.
 */
package app.game;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ScoreTable {
	private ScoreEntry[] entries;
	public int lastInsertedIndex;
	public int highlightIndex = -1;
	public int selectedIndex = 0;
	public long sessionId = 0;
	public long startTime;
	private String fileName = "boom_save";

	public ScoreTable(Context context, int saveSlot) {

		if (saveSlot > 0)
			fileName += saveSlot;

		resetInsertIndex();
		// A random id from 1 up to about 9.2e16.
		sessionId = (long) (Math.random() * 9.223372036854776E16) + 1L;
		startTime = System.currentTimeMillis();

		try {
			load(context);
		} catch (Exception e) {
			entries = null;
			resetInsertIndex();
			resetScores();
		}
	}

	public void addScore(int points, String playerName) {
		int insertPos = entries.length;

		// Scanning from the end leaves insertPos at the first entry with a lower score, so a tie
		// goes after the existing entries: with 50, 30, 10 a new 30 lands at position 2.
		for (int i = entries.length - 1; i >= 0; i--)
			if (points > entries[i].score)
				insertPos = i;

		// A score no higher than the last entry leaves the list and both indices unchanged.
		if (insertPos < entries.length) {
			// Shifts the lower entries down one slot, dropping the last.
			for (int i = entries.length - 2; i >= insertPos; i--) {
				entries[i + 1] = entries[i];
			}
			entries[insertPos] = new ScoreEntry(playerName, points);
			lastInsertedIndex = insertPos;
			highlightIndex = insertPos;
		}
	}

	public void resetScores() {
		resetHighlight();
		// An existing array is blanked in place and keeps its length; otherwise eight blank
		// entries are created.
		if (entries != null) {
			for (int i = 0; i < entries.length; i++)
				entries[i] = new ScoreEntry();
			return;
		}
		entries = new ScoreEntry[8];

		int i = 0;
		for (; i < 8; i++)
			entries[i] = new ScoreEntry();
	}

	public boolean hasScores() {
		return entries != null && entries.length > 0 && entries[0] != null
				&& entries[0].score > 0;
	}

	public void load(Context context) throws IOException {
		FileInputStream fileInput = context.openFileInput(fileName);
		DataInputStream reader = new DataInputStream(fileInput);
		try {
			// The order matches save: last index, session id, start time, then eight name and
			// score pairs; a missing file throws and the constructor resets instead.
			lastInsertedIndex = reader.readInt();
			sessionId = reader.readLong();
			startTime = reader.readLong();
			entries = new ScoreEntry[8];
			for (int i = 0; i < 8; i++) {
				String entryName = reader.readUTF();
				int entryScore = reader.readInt();
				entries[i] = new ScoreEntry(entryName, entryScore);
			}
		} finally {
			reader.close();
		}
	}

	public void save(Context context) throws IOException {
		FileOutputStream fileOutput = context.openFileOutput(fileName,
				Context.MODE_PRIVATE);
		DataOutputStream writer = new DataOutputStream(fileOutput);
		writer.writeInt(lastInsertedIndex);
		writer.writeLong(sessionId);
		writer.writeLong(startTime);
		for (int i = 0; i < entries.length; i++) {
			writer.writeUTF(entries[i].name);
			writer.writeInt(entries[i].score);
		}
		writer.flush();
		writer.close();
	}

	private void resetInsertIndex() {
		lastInsertedIndex = -1;
	}

	public void resetHighlight() {
		highlightIndex = -1;
	}

	public ScoreEntry[] getEntries() {
		return entries;
	}
}
