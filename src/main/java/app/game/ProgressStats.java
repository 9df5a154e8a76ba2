/*
 * Serializable counters for five collected kinds and for turns; allCollected becomes true once
 * each kind 1 to 5 has been seen at least once.
 */
package app.game;

import java.io.Serializable;

public class ProgressStats implements Serializable {

    private int type1Count;
    private int type2Count;
    private int type3Count;
    private int type5Count;
    private int type4Count;
    private int turns;

    /**
     * Kinds outside 1 to 5 change nothing.
     */
    public void recordCollected(int kind) {
        if (kind == 3) {
            type3Count++;
        } else if (kind == 2) {
            type2Count++;
        } else if (kind == 1) {
            type1Count++;
        } else if (kind == 4) {
            type4Count++;
        } else if (kind == 5) {
            type5Count++;
        }
    }

    public boolean allCollected() {
        return type3Count > 0 && type2Count > 0 && type1Count > 0 && type4Count > 0 && type5Count > 0;
    }

    /**
     * Adds one turn per call, so isTurnLimitReached becomes true from the tenth call on.
     */
    public void incrementTurns(int count) {
        turns++;
    }


    public boolean isTurnLimitReached() {
    	return turns>=10;
    }

}
