// Stand-in for QRCodeReaderView (com.dlazaro66.qrcodereaderview), a camera preview that decodes
// QR codes. There is no camera here: the view is a dark area that takes the settings
// QRCodeReaderActivity gives it and keeps its OnQRCodeReadListener; nothing reads a code.
package com.dlazaro66.qrcodereaderview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

public class QRCodeReaderView extends View {

    public interface OnQRCodeReadListener {
        void onQRCodeRead(String text, PointF[] points);
    }

    private OnQRCodeReadListener listener;
    private boolean decodingEnabled;
    private long autofocusInterval;
    private boolean torchEnabled;
    private boolean previewing;

    public QRCodeReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public void setOnQRCodeReadListener(OnQRCodeReadListener listener) {
        this.listener = listener;
    }

    public void setQRDecodingEnabled(boolean enabled) {
        decodingEnabled = enabled;
    }

    public void setAutofocusInterval(long intervalMillis) {
        autofocusInterval = intervalMillis;
    }

    public void setTorchEnabled(boolean enabled) {
        torchEnabled = enabled;
    }

    public void setBackCamera() {
    }

    public void startCamera() {
        previewing = true;
    }

    public void stopCamera() {
        previewing = false;
    }
}
