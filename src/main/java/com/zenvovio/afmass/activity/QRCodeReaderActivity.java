/*
 * Reads QR codes with the back camera and the torch on. The first decoded text is added under
 * Keys.BUNDLE_CODE to the bundle the caller passed in, which is returned with RESULT_OK, and the
 * activity closes. The camera runs only while the activity is in the foreground.
 */
package com.zenvovio.afmass.activity;

import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.zenvovio.afmass.R;
import com.zenvovio.afmass.data.Keys;

public class QRCodeReaderActivity
        extends AppCompatActivity
        implements QRCodeReaderView.OnQRCodeReadListener

{
    private Bundle data;

    private QRCodeReaderView qrvCodeReader;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code_reader);
        setData();
        setUI();
        setFunctionality();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Started here and stopped in onPause, so the camera is held only while the screen is
        // visible.
        qrvCodeReader.startCamera();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        qrvCodeReader.stopCamera();
    }

    @Override
    public void onQRCodeRead(String text, PointF[] points)
    {
        // Writes into the caller's own extras bundle, so any other values it carried are returned
        // as well.
        data.putString(Keys.BUNDLE_CODE, text);
        Intent result = new Intent();
        result.putExtra(Keys.EXTRA_BUNDLE, data);
        setResult(RESULT_OK, result);
        finish();
    }

    private void setData()
    {
        data = getIntent().getBundleExtra(Keys.EXTRA_BUNDLE);
    }

    private void setUI()
    {
        qrvCodeReader = (QRCodeReaderView)findViewById(R.id.qrv_code_reader);
    }

    private void setFunctionality()
    {
        qrvCodeReader.setQRDecodingEnabled(true);
        qrvCodeReader.setOnQRCodeReadListener(this);
        // Autofocus runs every 2000 ms.
        qrvCodeReader.setAutofocusInterval(2000L);
        qrvCodeReader.setTorchEnabled(true);
        qrvCodeReader.setBackCamera();
    }
}
