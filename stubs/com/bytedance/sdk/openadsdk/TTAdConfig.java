// Stand-in for the Pangle SDK's TTAdConfig: the settings TTAdSdk.init is started with.
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {

    String appId;
    String appName;
    String data;
    TTCustomController customController;

    public static class Builder {

        private final TTAdConfig config = new TTAdConfig();

        public Builder appId(String appId) {
            config.appId = appId;
            return this;
        }

        public Builder appName(String appName) {
            config.appName = appName;
            return this;
        }

        /**
         * This setter, titleBarTheme, allowShowNotify and directDownloadNetworkType drop their
         * arguments here; the Pangle SDK keeps them in the config.
         */
        public Builder useTextureView(boolean useTextureView) {
            return this;
        }

        public Builder titleBarTheme(int theme) {
            return this;
        }

        public Builder allowShowNotify(boolean allow) {
            return this;
        }

        public Builder customController(TTCustomController customController) {
            config.customController = customController;
            return this;
        }

        public Builder data(String data) {
            config.data = data;
            return this;
        }

        public Builder directDownloadNetworkType(int... networkTypes) {
            return this;
        }

        public TTAdConfig build() {
            return config;
        }
    }
}
