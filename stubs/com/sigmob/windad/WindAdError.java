// Stand-in for the host SDK's error constants, with the message the adapters read and write.
package com.sigmob.windad;

public enum WindAdError {
    ERROR_SIGMOB_REQUEST("request failed"),
    ERROR_SIGMOB_AD_PLAY("ad play failed"),
    ERROR_SIGMOB_NOT_READY("ad not ready"),
    ERROR_SIGMOB_PLACEMENTID_EMPTY("placement id is empty"),
    ERROR_INVALID_ADSLOT_ID("invalid ad slot id"),
    REQUEST_AD_SLOT_IS_CLOSED("ad slot is closed");

    private String message;

    WindAdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return name() + ":" + message;
    }
}
