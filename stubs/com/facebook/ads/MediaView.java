// Stand-in for the Audience Network SDK's media view: it shows a plain placeholder box.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class MediaView extends View {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only greys the box instead of showing media.
     */
    public void setNativeAd(NativeAd ad) {
        setBackgroundColor(Color.GRAY);
    }
}
