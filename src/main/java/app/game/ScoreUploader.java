/*
 * Posts a score as form parameters over HTTPS. When the server returns a code, it opens a result
 * page built from the same values through a view intent. postScore must run first; its return
 * value goes to openScoreUrl, which returns at once on null. The failed flag records an exception
 * in either step and is read by the caller.
 */
package app.game;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import util.HttpPost;
import util.RandomUtil;
import com.alleto.mrbutton.R;

import java.util.HashMap;

public class ScoreUploader {
    protected boolean failed = false;
    /**
     * Any exception, whether while building parameters or during the request, sets failed and
     * leaves code null; numbers are sent as decimal strings.
     */
    public String postScore(String name, long random, long timestamp, int punkty, String version, int typ, int maxscore, int ach, int ver, int level, Context context) {
        String code = null;
        try {
            HashMap<String, String> postDataParams = new HashMap<String, String>();
            postDataParams.put("key", "YOUR_API_KEY");
            postDataParams.put("random", random + "");
            postDataParams.put("timestamp", timestamp + "");
            postDataParams.put("punkty", punkty + "");
            postDataParams.put("maxscore", maxscore + "");
            postDataParams.put("ach", ach + "");
            postDataParams.put("version", version);
            // shop and lang use the same sources that openScoreUrl later puts in the page query.
            postDataParams.put("shop", AppLinks.storeName());
            postDataParams.put("typ", typ + "");
            postDataParams.put("ver", ver + "");
            postDataParams.put("level", level + "");
            postDataParams.put("lang", context.getString(R.string.lang) + "");
            postDataParams.put("verCode", "" + RandomUtil.getVersionCode(context));
            postDataParams.put("name", name);

            HttpPost post = new HttpPost("https://samplestudio.example/games/matchbutton/matchbutton.php", postDataParams);
            code = post.execute();
        } catch (Exception ex) {
            failed = true;
        }
        return code;
    }

    public void openScoreUrl(final String name, final long random, final long timestamp, final String version, final String code, final int typ, final Handler handler, final Context context) {
        // A null code means the post produced nothing, so no page opens.
        if (code == null) return;
        if (handler != null) handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // FLAG_ACTIVITY_NEW_TASK is required when the context used to start the intent
                    // is not an activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Text values go through Uri.encode, while numbers and the store label are
                    // appended as they are.
                    String scorePage = ("https://samplestudio.example/games/matchbutton/matchbutton.php") + "?kod=" + Uri.encode(code) + "&random=" + random + "&timestamp=" + timestamp + "&version=" + Uri.encode(version) + "&name=" + Uri.encode(name) + "&shop=" + AppLinks.storeName() + "&typ=" + typ + "&lang=" + Uri.encode(context.getString(R.string.lang));

                    // The fb parameter follows AppLinks.initialized.
                    if (AppLinks.initialized) scorePage += "&fb=on"; else scorePage +="&fb=off";
                    intent.setData(Uri.parse(scorePage));
                    context.startActivity(intent);
                } catch (Exception ex) {
                    // This runs later on the handler thread, so it only marks failed and prints
                    // the exception.
                    failed = true;
                    System.out.println(ex);
                }
            }
        });
    }
}
