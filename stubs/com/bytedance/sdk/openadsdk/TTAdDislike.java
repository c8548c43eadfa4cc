// Stand-in for the Pangle SDK's TTAdDislike: the dialog of reasons a user may dislike an ad for.
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike {

    void showDislikeDialog();

    void setDislikeInteractionCallback(DislikeInteractionCallback callback);

    interface DislikeInteractionCallback {

        void onShow();

        void onSelected(int position, String value, boolean enforce);

        void onCancel();
    }
}
