/*
 * Shows the privacy notice on the handler's thread. The text is chosen from the build mode and
 * whether the caller is the main screen. Choices are reported through PrivacyCallback. The
 * checkbox stores acceptance in the database under the given key, and OK sets the in-memory
 * accepted flag. On the main screen either flag skips the dialog and reports acceptance at once.
 */
package com.alleto.mrbutton;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import base.BaseDialog;
import app.game.ScreenLayout;
import util.RandomUtil;

public class PrivacyDialog extends BaseDialog
{
    public interface PrivacyCallback
    {
        void onDismissed();
        void onAccepted();
    }

    /**
     * Set by showPrivacyPolicy. showPrivacyDialog and the checkbox listener read game.database, so
     * it must be set before either of them runs.
     */
    static GameContext game = null;
    
    /**
     * Text is the body plus either the licence part (animations off) or the advertising part, plus
     * the about part on the main screen when not shown at launch. If the activity is finishing,
     * the callback gets onDismissed instead.
     */
    public static void showPrivacyPolicy(GameContext mGame, final Activity activity, Handler handler, final boolean isMainScreen, final boolean madeOnLaunch, final PrivacyCallback callback)
    {
        game = mGame;
        handler.post(new Runnable() {
            @Override
            public void run() {
        	String text = "";
        	text+=activity.getString(R.string.priv_body);
            if (ScreenLayout.animationsOff) {
                text+=activity.getString(R.string.priv_licence);
            }
            else {
                text+=activity.getString(R.string.priv_adv_family);
            }
            if (isMainScreen && !madeOnLaunch)
            {
                text+= activity.getString(R.string.priv_about);
            }
                if (activity == null || !activity.isFinishing())
                    showPrivacyDialog(activity, R.string.priv_title, text, "privacy2", isMainScreen, callback
                );
            else if (callback != null) callback.onDismissed();
            }});
    }



    /**
     * Clears both the stored flag and the in-memory one, so the next call shows the dialog again.
     * resetAccepted clears only the in-memory flag.
     */
    public static void resetPrivacy(GameContext game)
    {
        game.database.putBoolean("privacy2", false);
        accepted = false;

    }

    public static boolean showPrivacyDialog(final Context context, int title, String descr, final String key, final boolean isAbout, final PrivacyCallback callback)
    {
        // Only callers passing isAbout can skip. Other callers always see the dialog, and in that
        // case it returns true.
        if (isAbout && (game.database.getBoolean(key) || accepted))
        {
            if (callback != null) callback.onAccepted();
            return false;
        }


        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.privacy);

        TextView tv = dialog.findViewById(R.id.textViewDescription);
        tv.setText(descr);

        CheckBox cb = dialog.findViewById(R.id.checkBoxGame);

        cb.setChecked(false);

        // Each toggle writes the key at once, so unchecking after checking stores false again.
        cb.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(
                    android.widget.CompoundButton buttonView,
                    boolean isChecked) {
                game.database.putBoolean(key, isChecked);

            }

        });
       dialog.findViewById(R.id.buttonExit).setVisibility(Button.GONE);


        dialog.findViewById(R.id.buttonOk).setOnClickListener(new android.view.View.OnClickListener() {
	
	@Override
	public void onClick(android.view.View v) {
            // Acceptance from OK lasts only in memory. Only the checkbox stores it.
            accepted = true;
            if (callback != null) callback.onAccepted();
            dialog.dismiss();
	}
});
        dialog.findViewById(R.id.buttonRead).setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(android.view.View v) {
                try {
                    RandomUtil. openPrivacyPolicy(context);
                }
                catch (Exception e){}

            }
        });

        // Runs when the user cancels the dialog, for example with back. The dismiss call in the OK
        // handler does not trigger it.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (callback != null) callback.onDismissed();
            }
        });
        dialog.show();
        return true;
    }

    public static void resetAccepted() {
        accepted = false;
    }

}
