/*
 * Click handler that passes every click on its view to SealTestActivity.toggleAltPlayback, using
 * the activity captured at construction.
 */
package app.ui.listeners;

import android.view.View;

import com.obdavia.threedme.android.ui.SealTestActivity;

public class SealTestAltClickListener implements View.OnClickListener {
	public final SealTestActivity activity;

	public SealTestAltClickListener(SealTestActivity sealTestActivity) {
		activity = sealTestActivity;
	}

	@Override
	public void onClick(View view) {
		// Each click toggles playback once through the static helper on the held activity.
		SealTestActivity.toggleAltPlayback(activity);
	}
}
