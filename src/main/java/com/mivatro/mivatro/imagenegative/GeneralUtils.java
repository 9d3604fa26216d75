/*
 * Shows and hides one indeterminate progress dialog for an activity. showLoadingProgress creates
 * it on the calling thread, and dismissDialogsIfCurrentlyShown later closes it on the UI thread.
 */
package com.mivatro.mivatro.imagenegative;

import android.app.Activity;
import android.app.ProgressDialog;

public class GeneralUtils {
    private final Activity _activity;
    private ProgressDialog _progressDialog;

    public GeneralUtils(Activity activity) {
        _activity = activity;
    }

    public void showLoadingProgress(String title, String message) {
        // Each call replaces the held reference, so only the most recent dialog can be dismissed.
        _progressDialog = ProgressDialog.show(_activity, title, message, true);
    }

    // May be called from a worker thread
    public void dismissDialogsIfCurrentlyShown() {
        _activity.runOnUiThread(new Runnable() {
            public void run() {
                // The null check covers a dismiss that comes before any show.
                if (_progressDialog != null && _progressDialog.isShowing()) {
                    _progressDialog.dismiss();
                }
            }
        });
    }
}
