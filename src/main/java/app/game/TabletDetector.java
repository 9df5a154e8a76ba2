/*
 * Decides whether the device counts as a tablet from the screen-size class in its configuration,
 * with an override stored under the tablet key in the orientationdat preferences. isTablet treats
 * a stored 2 as true and 1 as false, and with 0 or no value falls back to the screen size.
 */
package app.game;

import android.content.Context;
import android.content.SharedPreferences;

public class TabletDetector {

	private Context context;
	private SharedPreferences prefs;
	private float scaleFactor;

	public TabletDetector(Context host) {
		context = host;
		prefs = context.getSharedPreferences("orientationdat",
				Context.MODE_PRIVATE);
		scaleFactor = 1.0f;
		// The scale factor uses only the screen size, not the stored override.
		if (hasLargeScreen())
			scaleFactor = 1.5f;
	}

	private void savePref(String key, int value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, value);
		// commit writes the change synchronously before returning.
		editor.commit();
	}

	public boolean isTablet() {
		int flag = readPref("tablet");
		boolean baseResult = isLargeScreenLayout(context);
		return flag == 2 ? true : flag == 1 ? false : baseResult;
	}

	private int readPref(String key) {
		return prefs.getInt(key, 0);
	}

	public boolean hasLargeScreen() {
		return isLargeScreenLayout(context);
	}

	public boolean isLargeScreenLayout(Context ctx) {
		// Masks the screen-size bits of screenLayout; values 3 and 4 are the large and extra-large
		// sizes.
		return (ctx.getResources().getConfiguration().screenLayout & 0xf) >= 3;
	}
	
	public void setTablet(boolean tablet)
	{
		savePref("tablet", tablet ? 2 : 1);
	}
}
