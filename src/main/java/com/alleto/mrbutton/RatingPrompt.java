package com.alleto.mrbutton;

import app.game.ScreenLayout;
import storage.DatabaseListener;

public class RatingPrompt {
    /**
     * Asks only when a listener exists, play time reaches forceRatingTime (default 480), launches
     * reach forceRatingLaunches (default 2) and the last round was won.
     */
    public static boolean shouldShowRating(GameContext game)
    {
        DatabaseListener playTime = game.activity.playTimer;
        if (playTime == null)return false;
        if (playTime.elapsedSeconds() < game.prefs.getInt("forceRatingTime", 480)) return false;
        if (game.database.getInt("LAUNCHES") < game.prefs.getInt("forceRatingLaunches", 2)) return false;
        if (game.database.getBoolean("lastwon")) return true;
        return false;

    }
    public static boolean onGamePlayed(GameContext game, int gamesCount, final int delayMillis)
    {
        // The games counter is updated before the ratingPostponed check, so it grows even when prompting
        // is off.
        game.database.putInt("ile_gier", game.database.getInt("ile_gier") + gamesCount);

        if (game.ratingPostponed) return false;
        boolean showAsk = false;
        if (!game.database.getBoolean("rated")) {
            showAsk = shouldShowRating(game);
        }

        if (showAsk) {
            ImageDialog dialog = new ImageDialog();
            if (ScreenLayout.animationsOff) dialog.setTitle(game.activity.getString(R.string.app_name_pro));
            else dialog.setTitle(game.activity.getString(R.string.app_name));
            dialog.setBody(game.activity.getString(R.string.enterNameAndRate));
            dialog.setImageRes(R.drawable.ask_for_rate);
            dialog.setShowNever(true);
            dialog.setNeverTextRes(R.string.dont_like);
            dialog.setListener(new ImageDialog.DialogListener() {
                @Override
                public void onOk() {
                    game.database.putBoolean("rated", true);
                    game.activity.rateApp();
                }
                @Override
                public void onLater() {
                    // Setting ratingPostponed stops further prompts for as long as this game context
                    // lives.
                    game.ratingPostponed = true;
                    game.database.putBoolean("rated_later_pressed", true);
                }
                // The Never button counts as rated, so the prompt is not shown again.
                @Override
                public void onNever(){game.database.putBoolean("rated", true);}

            });
            dialog.showDelayed(game.activity, game.activity.handler,delayMillis);
        }
        return showAsk;

    }

    /**
     * Mark whether the last completed round was a win/loss.
     */
    public static void setLastWon(GameContext game, boolean won) {
        game.database.putBoolean("lastwon", won);
    }
}
