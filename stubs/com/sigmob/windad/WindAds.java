// Stand-in for the host SDK's entry point: the user's consent to collecting personal information.
package com.sigmob.windad;

public class WindAds {

    private static final WindAds sharedAds = new WindAds();
    private boolean canCollectPersonalInformation;

    public static WindAds sharedAds() {
        return sharedAds;
    }

    public boolean canCollectPersonalInformation() {
        return canCollectPersonalInformation;
    }

    public void setCanCollectPersonalInformation(boolean canCollectPersonalInformation) {
        this.canCollectPersonalInformation = canCollectPersonalInformation;
    }
}
