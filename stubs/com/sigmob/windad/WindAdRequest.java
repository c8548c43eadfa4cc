// Stand-in for the host SDK's ad request.
package com.sigmob.windad;

public class WindAdRequest {

    private final int adCount;

    public WindAdRequest(int adCount) {
        this.adCount = adCount;
    }

    public int getAdCount() {
        return adCount;
    }
}
