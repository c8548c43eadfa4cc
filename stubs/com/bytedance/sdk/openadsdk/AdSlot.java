// Stand-in for the Pangle SDK's ad request (AdSlot): what a load asks for.
package com.bytedance.sdk.openadsdk;

public class AdSlot {

    String codeId;
    int adCount = 1;
    int imageWidth;
    int imageHeight;
    float expressWidth;
    float expressHeight;
    boolean renderControl;
    int downloadType;
    int splashButtonType;
    boolean deepLink;
    String userId;

    @Override
    public String toString() {
        return "AdSlot{codeId=" + codeId + ", adCount=" + adCount + ", imageSize=" + imageWidth + "x" + imageHeight
                + ", expressSize=" + (int) expressWidth + "x" + (int) expressHeight
                + ", renderControl=" + renderControl + ", downloadType=" + downloadType + ", splashButtonType=" + splashButtonType
                + ", deepLink=" + deepLink + ", userId=" + userId + "}";
    }

    public static class Builder {

        private final AdSlot slot = new AdSlot();

        public Builder setCodeId(String codeId) {
            slot.codeId = codeId;
            return this;
        }

        public Builder setAdCount(int adCount) {
            slot.adCount = adCount;
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            slot.imageWidth = width;
            slot.imageHeight = height;
            return this;
        }

        public Builder setExpressViewAcceptedSize(float width, float height) {
            slot.expressWidth = width;
            slot.expressHeight = height;
            return this;
        }

        public Builder supportRenderControl() {
            slot.renderControl = true;
            return this;
        }

        public Builder setDownloadType(int downloadType) {
            slot.downloadType = downloadType;
            return this;
        }

        public Builder setSplashButtonType(int splashButtonType) {
            slot.splashButtonType = splashButtonType;
            return this;
        }

        public Builder setSupportDeepLink(boolean deepLink) {
            slot.deepLink = deepLink;
            return this;
        }

        public Builder setUserID(String userId) {
            slot.userId = userId;
            return this;
        }

        public AdSlot build() {
            return slot;
        }
    }
}
