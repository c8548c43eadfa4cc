// Stand-in for the Tapjoy SDK's listener of a placement's video playback.
package com.tapjoy;

public interface TJPlacementVideoListener {

    void onVideoStart(TJPlacement placement);

    void onVideoError(TJPlacement placement, String message);

    void onVideoComplete(TJPlacement placement);
}
