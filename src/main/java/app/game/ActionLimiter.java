/*
 * Counts how many times each numbered action has been triggered and blocks further calls past a
 * cap: action 1 may count up to eleven times and actions 2 to 8 once each.
 */
package app.game;

import android.content.Context;

public class ActionLimiter {

	private int stepCount = 0;
	private int pauseCount = 0;
	private int rotateCount = 0;
	private int flipCount = 0;
	private int resetCount = 0;
	private int undoCount = 0;
	private int skipCount = 0;
	private int helpCount = 0;

	// The argument is not used.
	public ActionLimiter(Object source) {
	}
	
	public void triggerAction(int actionType, Context ctx) {
		
		// Action types outside 1 to 8 match no case and change no counter.
		switch (actionType) {
		case 2:
			if (pauseCount > 0) return;
			pauseCount += 1;
			break;
		case 3:
			if (rotateCount > 0) return;
			rotateCount += 1;
			break;
		case 4:
			if (flipCount > 0) return;
			flipCount += 1;
			break;
		case 5:
			if (resetCount > 0) return;
			resetCount += 1;
			break;
		case 6:
			if (undoCount > 0) return;
			undoCount += 1;
			break;
		case 7:
			if (skipCount > 0) return;
			skipCount += 1;
			break;
		case 8:
			if (helpCount > 0) return;
			helpCount += 1;
			break;
		case 1:
			// The check runs before the increment, so counts 0 through 10 pass and the count stops
			// at 11.
			if (stepCount > 10) return;
			stepCount += 1;
			break;
		}
	}
}
