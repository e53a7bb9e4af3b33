package com.zenvovio.afmass.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatDialog;

import com.zenvovio.afmass.R;

/**
 * Blocking progress dialog: it cannot be cancelled, so it stays until the caller dismisses it.
 */
public class ProgressDialog extends AppCompatDialog {
    public ProgressDialog(@NonNull Context context) {
        super(context);
        setContentView(R.layout.dialog_progress);
        setCancelable(false);
    }
}
