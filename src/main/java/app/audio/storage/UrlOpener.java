/*
 * Opens a URL inside the app's WebViewActivity when NetworkChecker reports a connection; otherwise
 * it shows an alert that the user must close with its OK button.
 */
package app.audio.storage;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import com.obdavia.threedme.android.R;
import com.obdavia.threedme.android.ui.WebViewActivity;

public class UrlOpener {
    public void openUrlOrWarn(NetworkChecker checker, Context context, String url) {

        // The connection is checked once, at call time, and the URL goes to WebViewActivity under
        // the "url" extra key.
        if (checker.isOnline()) {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("url", url);
            context.startActivity(intent);
        } else {
            // With setCancelable(false), the back key or a touch outside does not close the alert;
            // only OK, through DismissListener, does.
            new AlertDialog.Builder(context, R.style.AlertDialogTheme)
                    .setTitle("No Internet Connection.")
                    .setMessage("Please check your internet connection and try again.")
                    .setPositiveButton("OK", new DismissListener(this))
                    .setCancelable(false)
                    .show();
        }
    }
}
