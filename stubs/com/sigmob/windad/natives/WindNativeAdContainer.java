// Stand-in for the host SDK's container a native ad is shown in.
package com.sigmob.windad.natives;

import android.content.Context;
import android.widget.FrameLayout;

public class WindNativeAdContainer extends FrameLayout {

    public WindNativeAdContainer(Context context) {
        super(context);
    }
}
