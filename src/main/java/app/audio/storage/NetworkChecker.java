/*
 * Reports whether the device has a connected active network, using the system ConnectivityManager.
 */
package app.audio.storage;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChecker {
	public ConnectivityManager connectivityManager;

	public NetworkChecker(Context context) {
		connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public boolean isOnline() {
		// getActiveNetworkInfo gives null when no network is active, and that case counts as
		// offline.
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		return (info != null && info.isConnected());
	}
}
