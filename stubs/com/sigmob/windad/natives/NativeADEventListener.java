// Stand-in for the host SDK's listener of a native ad's events.
package com.sigmob.windad.natives;

import com.sigmob.windad.WindAdError;

public interface NativeADEventListener {

    void onADExposed();

    void onADClicked();

    void onADError(WindAdError error);

    void onADStatusChanged(String status);
}
