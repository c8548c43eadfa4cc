// Stand-in for the host SDK's error an adapter reports.
package com.sigmob.windad;

public class WindAdAdapterError {

    private final int errorCode;
    private final String message;

    public WindAdAdapterError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    @Override
    public String toString() {
        return errorCode + ":" + message;
    }
}
