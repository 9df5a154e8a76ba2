/*
 * Asks the player for a name and uploads the score for a level type on a background thread.
 * sendScore saves the trimmed name, picks the value to send by type and hands it to
 * sendScoreAsync. That thread posts the score, opens the result page through the handler, and
 * shows a toast on failure. The volatile submitting flag stops a second upload from starting while
 * one runs.
 */
package app.game;

import android.os.Handler;

import com.alleto.mrbutton.GameContext;
import com.alleto.mrbutton.R;

public class ScoreSubmitter {



    public static void showNameDialog(final int type, final GameContext game) {

        // With no scores for the type, a toast is shown instead of the dialog.
        if (!game.levels[type].hasScores()) {
            showToast(game.activity.handler,game, R.string.to_share_score);
            return;
        }
        new NameEntryDialog(game.activity,game.activity.handler, game.activity.getString(R.string.enterName), game.database.getName(), new NameEntryDialog.NameEntryListener() {
            @Override
            public void onNameEntered(String text) {
                sendScore(text, type, game);
            }

            @Override
            public void onCancelled() {

            }
        });

    }

    private static void sendScoreAsync(final String name, final int wynik, final int maxscore, final int ach, int ver, int level, long timestamp, long random, final String dummy, final int typ, final Handler handler, final GameContext game) {

        Thread t = new Thread() {
            @Override
            public void run() {
                boolean connectError = true;
                try {
                    ScoreUploader uploader = new ScoreUploader();
                    String code = uploader.postScore(name, random, timestamp,wynik, dummy,typ,maxscore,ach,ver,level,game.activity);
                    uploader.openScoreUrl(name, random, timestamp, dummy, code, typ, handler, game.activity);
                    // connectError stays true if anything throws before this line; otherwise it
                    // takes the uploader's failed flag.
                    connectError = uploader.failed;
                } catch (Exception ignored) {
                }
                if (connectError) showToast(handler, game,R.string.connectionProblem);

                // Cleared on the worker thread whether or not the upload worked.
                submitting = false;
            }
        };
        // Set before start so a sendScore arriving meanwhile returns early.
        submitting = true;
        t.start();
    }
    public static volatile boolean submitting;
    public static void sendScore(final String name1,final int type, final GameContext game)  {
        final String name = name1.trim();
        game.database.saveName(name,30);
        // The name is saved even when this call is dropped because an upload is running.
        if (submitting) return;
        // The version field carries F when animations are off and T otherwise.
        final String isFast = ScreenLayout.animationsOff?"F":"T";
         // Types 3, 4 and 5 send the level's total and pass the achievement count in the level
         // slot; other types send the first entry's score.
         if (type==3||type==4||type==5) {
                    final int score = game.getLevelScores(type).getTotal();
                    final int achievements = game.getLevelScores(type).getAchievements();
             sendScoreAsync(name, score, 0, 0, 0, achievements, game.levels[type].startTime,game.levels[type].sessionId,isFast,type, game.activity.handler, game);

         }else {
                    final int score = game.levels[type].getEntries()[0].score;
                    sendScoreAsync(name, score, 0, 0, 0, 0, game.levels[type].startTime,game.levels[type].sessionId,isFast,type, game.activity.handler, game);
                          }


    }

    protected static void showToast(Handler handler, GameContext game, final int napis) {
    game.activity.showToastResource(napis);
   }
}
