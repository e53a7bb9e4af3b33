// Stand-in for PhotoView (com.github.chrisbanes.photoview): a zoomable ImageView. Here a plain
// ImageView, which is all PhotoActivity and the floor-plan layout use of it.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
