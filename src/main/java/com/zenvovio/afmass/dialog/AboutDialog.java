/*
 * Shows a fixed about screen: the constructor inflates R.layout.dialog_about and the dialog adds
 * no behaviour of its own.
 */
package com.zenvovio.afmass.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatDialog;

import com.zenvovio.afmass.R;

public class AboutDialog extends AppCompatDialog {
    public AboutDialog(@NonNull Context context) {
        super(context);
        setContentView(R.layout.dialog_about);
    }
}
