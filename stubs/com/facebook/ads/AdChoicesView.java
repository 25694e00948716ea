// Stand-in for the Audience Network SDK's AdChoices mark: a small plain label.
package com.facebook.ads;

import android.content.Context;
import android.widget.TextView;

public class AdChoicesView extends TextView {
    /**
     * Ad and expandable are ignored, unlike the SDK.
     */
    public AdChoicesView(Context context, NativeAd ad, boolean expandable) {
        super(context);
        setTextSize(10);
        setText("AdChoices");
    }
}
