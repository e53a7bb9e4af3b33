/*
 * Collects a code typed by the user and hands it to a listener when the scan button is pressed.
 * The listener field is read at click time, so setOnScanListener can be called before or after the
 * dialog is shown. Codes shorter than two characters show a toast instead of reaching the
 * listener.
 */
package com.zenvovio.afmass.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zenvovio.afmass.R;

/**
 * Chokoa Dialog asks user to get chokoa code.
 */
public class ChokoaDialog extends AppCompatDialog {

    private EditText etCode;

    private Button btnScan;

    private OnScanListener onScanListener;

    public ChokoaDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_chokoa);

        setData();
        setUI();
        setFunctionality();
    }

    private void setData() {

    }

    private void setUI() {
        etCode = (EditText) findViewById(R.id.et_code);
        btnScan = (Button) findViewById(R.id.btn_scan);
    }

    private void setFunctionality() {
        // Back press and outside taps may close the dialog without a code.
        setCancelable(true);

        btnScan.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String code = etCode.getText().toString();

                        // A one-character code such as "7" has length 1 and only triggers the
                        // toast; "71" passes.
                        if (code.length() < 2) {
                            Toast.makeText(getContext(), R.string.msg_code_is_short, Toast.LENGTH_SHORT).show();
                        } else if (onScanListener != null) {
                            onScanListener.onScan(ChokoaDialog.this, code);
                        }
                    }
                }
        );
    }

    public void setOnScanListener(OnScanListener onScanListener) {
        this.onScanListener = onScanListener;
    }

    public interface OnScanListener {
        void onScan(ChokoaDialog dialog, String code);
    }
}
