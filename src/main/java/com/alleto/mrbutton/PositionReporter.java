/*
 * Posts a score and level to a score server on a background thread, at most once per interval and
 * only for scores of 50 or more. The reply can carry a leaderboard position and a new interval in
 * minutes. While resume has enabled reporting, a known position is passed to the listener together
 * with the level sent.
 */
package com.alleto.mrbutton;

import java.util.HashMap;

import util.HttpPost;
import storage.Preferences;

/**
 * Sends the score to the server and reports the position it returns.
 */
public class PositionReporter  {

    public interface PositionListener {
        void onPositionChanged(int gameLevel, int position);
    }

    private PositionListener listener;
    private volatile boolean sending = false;
    private long lastReportTime;
    private int lastGame;
    /**
     * Stays -1 until a reply supplies a position.
     */
    public int position = -1;
    private boolean enabled = false;

    /**
     * Starts from the stored preference (default 6) and can be replaced by the server reply.
     */
    private long intervalMinutes= 0l;

    public PositionReporter(Preferences prefs, PositionListener listener) {
        this.listener = listener;
        this.intervalMinutes = prefs.getLong( "positionObserverDTm", 6l);
    }

    /**
     * Expects exactly three ';' fields, for example "o;12;30", which gives position 12 and a
     * 30-minute interval. When the first field is not "o", the values stay unchanged, but the
     * listener is still called with the old position if it is 1 or more. The listener runs on the
     * reporting thread.
     */
    private void parseResponse(String response) {
        String[] parts;
        int compare;
        try
        {
            parts = response.split(";");
            if (parts.length != 3) return;
            compare = parts[0].compareTo("o");
        }
        catch (Exception e){ return; }

        if (compare==0) {
            try {
                this.position = Integer.parseInt(parts[1]);
                intervalMinutes = Integer.parseInt(parts[2]);
            }
            catch (Exception e1){}
        }
            
        if (listener != null) {
            if (position >= 1 && enabled)
            {
                listener.onPositionChanged(lastGame, position);
            }
            
        }
        
    }

    public void reportPosition(int score, int level) {
        if (sending) return;
        // With an interval of 6 this waits 360000 ms after the previous attempt.
        if (System.currentTimeMillis()-lastReportTime < intervalMinutes*60l*1000l) return;
        if (score < 50) return;
        lastGame=level;
        sending = true;
        // sending blocks overlapping requests. lastReportTime is updated even when the request
        // fails, so a failed attempt also waits a full interval.
        new Thread(){
            public void run()
            {
                String result=null;
                try {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("s",""+score);
                    params.put("g",""+level);
                    params.put("v","1");
                    result = new HttpPost("http://scores.example/games/matchbutton/p.php",params).execute();
                } catch(Exception e){
                }
                if (result != null) parseResponse(result);
                lastReportTime = System.currentTimeMillis();
                sending = false;

            }
        }.start();
    }
    public void pause()
    {
        enabled = false;
    }
    public void resume() { enabled = true;}
}
