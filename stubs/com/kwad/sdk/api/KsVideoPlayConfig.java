// Stand-in for the Kuaishou SDK's play settings of a full-screen video ad.
package com.kwad.sdk.api;

public class KsVideoPlayConfig {

    final boolean showLandscape;

    private KsVideoPlayConfig(boolean showLandscape) {
        this.showLandscape = showLandscape;
    }

    public static class Builder {

        private boolean showLandscape;

        public Builder showLandscape(boolean showLandscape) {
            this.showLandscape = showLandscape;
            return this;
        }

        public KsVideoPlayConfig build() {
            return new KsVideoPlayConfig(showLandscape);
        }
    }
}
