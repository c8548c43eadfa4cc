// Stand-in for the Kuaishou SDK's start-up settings and their builder.
package com.kwad.sdk.api;

public class SdkConfig {

    private final String appId;
    private final String appName;
    private final String appKey;
    private final boolean showNotification;
    private final KsCustomController customController;

    private SdkConfig(Builder builder) {
        appId = builder.appId;
        appName = builder.appName;
        appKey = builder.appKey;
        showNotification = builder.showNotification;
        customController = builder.customController;
    }

    public static class Builder {

        private String appId;
        private String appName;
        private String appKey;
        private boolean showNotification;
        private KsCustomController customController;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder appName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder appKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder showNotification(boolean showNotification) {
            this.showNotification = showNotification;
            return this;
        }

        public Builder customController(KsCustomController customController) {
            this.customController = customController;
            return this;
        }

        public SdkConfig build() {
            return new SdkConfig(this);
        }
    }
}
