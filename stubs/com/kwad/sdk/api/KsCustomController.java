// Stand-in for the Kuaishou SDK's custom controller: what the app lets the SDK read of the device.
// By default the SDK may read it all and reads the values itself (null).
package com.kwad.sdk.api;

import android.location.Location;

public abstract class KsCustomController {

    public boolean canReadLocation() {
        return true;
    }

    public Location getLocation() {
        return null;
    }

    public boolean canUsePhoneState() {
        return true;
    }

    public String getImei() {
        return null;
    }

    public String[] getImeis() {
        return null;
    }

    public boolean canUseNetworkState() {
        return true;
    }

    public boolean canUseStoragePermission() {
        return true;
    }
}
