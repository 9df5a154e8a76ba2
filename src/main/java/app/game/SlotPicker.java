/*
 * Builds a list of distinct slots from 0 to 7 that starts with 7 and has five picks in mode 2 or
 * seven in other modes, the rest in random order; selectSlot returns one of them at random.
 */
package app.game;

import util.RandomUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SlotPicker implements Serializable {

	private int[] picks;
	private long timeThreshold = 600000L;
	private int mode;

	public SlotPicker(int gameMode) {
		mode = gameMode;
		List<Integer> available = new ArrayList<Integer>();
		for (int i = 0; i < 8; i++)
			available.add(i);
		int count = gameMode == 2 ? 5 : 7;
		picks = new int[count];
		for (int j = 0; j < picks.length; j++) {
			if (j == 0) {
				// Slot 7 is taken first, so the random picks come from 0 to 6.
				picks[j] = available.get(7);
				available.remove(7);
			} else {
				int index = RandomUtil.nextIndex(available.size());
				picks[j] = available.get(index);
				available.remove(index);
			}
		}
	}

	public int selectSlot(long elapsedTime) {
		int poolSize = picks.length;
		// Below the threshold the last pick is left out of the draw.
		if (elapsedTime < timeThreshold)
			poolSize--;
		int randomIndex = RandomUtil.nextIndex(poolSize);
		// Outside mode 2 a first draw of index 0, slot 7, is redrawn once, making slot 7 less
		// likely but still possible.
		if (randomIndex == 0 && mode != 2)
			randomIndex = RandomUtil.nextIndex(poolSize);
		return picks[randomIndex];
	}
}
