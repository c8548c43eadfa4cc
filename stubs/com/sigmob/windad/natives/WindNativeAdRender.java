// Stand-in for the host SDK's render of a native ad: makes the ad's view, then fills it.
package com.sigmob.windad.natives;

import android.content.Context;
import android.view.View;

public interface WindNativeAdRender<T> {

    View createView(Context context, int adPatternType);

    void renderAdView(View view, T ad);
}
