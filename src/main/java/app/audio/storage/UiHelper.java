/*
 * Holds shared seek bar ratios and a device count, plus two helpers: showing a long snackbar with
 * white text, and choosing which of two seek bar values lies closer to the midpoint 50.
 */
package app.audio.storage;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.widget.TextView;

import com.obdavia.threedme.android.R;
import com.google.android.material.snackbar.Snackbar;

public class UiHelper {
	public static float seekBarRatio = 6.25F;
	public static float seekBarRatioNarrow = 8.3334F;
	public static float seekBarRatioWide = 14.2857F;

	public static int attachedDeviceCount;

	public static void showSnackbar(Activity activity, String message) {
		// The activity's layout must contain the view coordinator_lauout; the snackbar's own text
		// view is recoloured before it is shown.
		Snackbar snackbar = Snackbar.make(activity.findViewById(R.id.coordinator_lauout), message, Snackbar.LENGTH_LONG);
		((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
		snackbar.show();
	}


	public static String pickSeekBar(float gb1, float gb2) {
		float n1, n2;

        // n1 and n2 are each value's distance from 50. Example: gb1 = 30 and gb2 = 65 give 20 and
        // 15, so rightSeekBar is returned; equal distances return leftSeerkBar.
        if (gb1 >= 50) {
            n1 = gb1 - 50f;
        } else {
            n1 = 50f - gb1;
        }

		if (gb2 >= 50) {
			n2 = gb2 - 50f;
		} else {
			n2 = 50f - gb2;
		}

		if (n1 < n2) {
			Log.i("EQ", "leftSeerkBar");
			return "leftSeerkBar";
		} else if (n1 == n2) {
			return "leftSeerkBar";
		} else {
			Log.i("EQ", "rightSeekBar");
			return "rightSeekBar";
		}
	}

}
