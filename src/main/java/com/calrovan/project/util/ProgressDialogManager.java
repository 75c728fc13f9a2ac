/*
 * Shows an indeterminate loading dialog the user can't cancel, then dismisses it when asked.
 */
package com.calrovan.project.util;

import android.app.ProgressDialog;
import android.content.Context;

import com.calrovan.project.R;

/**
 * A "loading" progress dialog that can be shown and dismissed.
 */
public class ProgressDialogManager {

    private Context context;
    private ProgressDialog progressDialog;

    public ProgressDialogManager(Context context) {
        this.context = context;
    }

    public void showProgressDialog() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.loading));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Does nothing before any show or once dismissed; each show replaces the held dialog, so only
     * the latest one is closed.
     */
    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
