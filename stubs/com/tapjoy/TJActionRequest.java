// Stand-in for the Tapjoy SDK's purchase or reward request that the app must complete.
package com.tapjoy;

public class TJActionRequest {

    private final Runnable onCompleted;

    TJActionRequest(Runnable onCompleted) {
        this.onCompleted = onCompleted;
    }

    /** Tells Tapjoy the request was handled; the content goes on from there. */
    public void completed() {
        onCompleted.run();
    }
}
