/*
 * Shows one icon and one message, each chosen by the caller as a resource id. The ids are kept
 * from the constructor and applied in onCreate, once the layout exists.
 */
package com.zenvovio.afmass.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatDialog;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvovio.afmass.R;

/**
 * Dialog shows what action has done.
 */
public class CheckInDialog extends AppCompatDialog {
    private ImageView ivIcon;
    private TextView tvText;

    @DrawableRes
    private int icon;

    @StringRes
    private int text;

    /**
     * Nothing checks the ids here; a bad id only fails when setUI hands it to the views.
     */
    public CheckInDialog(Context context, @DrawableRes int icon, @StringRes int text) {
        super(context);
        this.icon = icon;
        this.text = text;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_check_in);

        setData();
        setUI();
        setFunctionality();
    }

    private void setData() {

    }

    /**
     * Runs after setContentView in onCreate, so findViewById can find the layout's views.
     */
    private void setUI() {
        ivIcon = (ImageView) findViewById(R.id.iv_icon);
        tvText = (TextView) findViewById(R.id.tv_text);

        ivIcon.setImageResource(icon);
        tvText.setText(text);
    }

    private void setFunctionality() {

    }
}
