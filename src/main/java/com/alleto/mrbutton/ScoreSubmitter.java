/*
 * Sends a score and its type and version codes to a remote HTTP endpoint on a background thread
 * and reports the outcome through ScoreCallback. Only one submission at a time is accepted:
 * inProgress is set before the thread starts and cleared before the callback runs. Callbacks run
 * on that worker thread, not the caller's.
 */
package com.alleto.mrbutton;

import java.util.HashMap;

import util.HttpPost;

public class  ScoreSubmitter {

    public interface ScoreCallback {

        public void onResult(String result);
        public void onCancel();
        public void onError();
    }

    protected boolean failed = false;

    private volatile boolean inProgress = false;


    public void submitScore(final GameContext context,final String score, final ScoreCallback callback,final int hsType,final int tsMode) {

        // A call made while another submission is running gets onCancel at once, and nothing is
        // sent.
        if (inProgress) {
            if (callback!=null) {
                callback.onCancel();
            }
            return;
        }
        // The time is recorded before the request is sent, so it marks the attempt whether or not
        // it succeeds.
        context.database.recordTime("getScores"+hsType,System.currentTimeMillis());

        final int type = hsType;
        final int version = tsMode;

        inProgress = true;
        new Thread() {
            @Override
            public void run() {


                String result = null;

                try {


                    HashMap parms = new HashMap();
                    parms.put("key","YOUR_API_KEY");
                    parms.put("scores",""+score);
                    parms.put("typ",""+type);
                    parms.put("ver",""+version);

                    HttpPost post = new HttpPost("http://scores.example/games/matchbutton/matchbuttonscore.php",parms);

                    result = post.execute();

                } catch (Exception e) {
                    failed = true;
                    result = null;
                }

                // Cleared before the callback, so a callback can start the next submission.
                inProgress = false;

                // A null result comes from either a thrown exception or execute returning null;
                // both are reported as onError.
                if (result == null) {
                    if (callback!=null) {
                        callback.onError();

                    }
                } else {
                    if (callback!=null) {
                        callback.onResult(result);

                    }
                }


            }
        }.start();

    }


    public boolean isInProgress() {
        return inProgress;
    }

}
