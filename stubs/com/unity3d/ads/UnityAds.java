// Stand-in for the Unity Ads SDK's entry point: start, per-placement load, state and show, and
// the global listeners that hear every placement's events.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.unity3d.ads.mediation.IUnityAdsExtendedListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.Consumer;

import stub.Creatives;

public class UnityAds {

    public enum PlacementState { READY, NOT_AVAILABLE, DISABLED, WAITING, NO_FILL }

    /**
     * FinishState here has only COMPLETED and SKIPPED, unlike Unity Ads, whose FinishState also
     * has ERROR.
     */
    public enum FinishState { COMPLETED, SKIPPED }

    /**
     * Only three of the error kinds Unity Ads defines are here; the SDK's enum has more, such as
     * INITIALIZE_FAILED and INTERNAL_ERROR.
     */
    public enum UnityAdsError { NOT_INITIALIZED, INVALID_ARGUMENT, SHOW_ERROR }

    private static boolean initialized;
    private static final List<IUnityAdsListener> listeners = new ArrayList<>();
    private static final Map<String, PlacementState> states = new HashMap<>();

    /**
     * This stub starts at once, so isInitialized is true as soon as this returns; Unity Ads
     * initializes in the background and is only initialized once that finishes.
     */
    public static void initialize(Context context, String gameId) {
        if (TextUtils.isEmpty(gameId)) {
            throw new IllegalArgumentException("game id is empty");
        }
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void addListener(IUnityAdsListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(IUnityAdsListener listener) {
        listeners.remove(listener);
    }

    /** A placement its creative marks {@code disabled=true} is DISABLED once the SDK has started. */
    public static PlacementState getPlacementState(String placementId) {
        Properties creative = Creatives.find(placementId);
        if (initialized && creative != null && Boolean.parseBoolean(creative.getProperty("disabled"))) {
            return PlacementState.DISABLED;
        }
        PlacementState state = states.get(placementId);
        return state != null ? state : PlacementState.NOT_AVAILABLE;
    }

    public static boolean isReady(String placementId) {
        return getPlacementState(placementId) == PlacementState.READY;
    }

    public static void load(final String placementId) {
        if (!initialized) {
            tell(l -> l.onUnityAdsError(UnityAdsError.NOT_INITIALIZED, "load before initialize: " + placementId));
        } else if (getPlacementState(placementId) == PlacementState.DISABLED) {
            tell(l -> l.onUnityAdsError(UnityAdsError.INVALID_ARGUMENT, "placement " + placementId + " is disabled"));
        } else if (Creatives.find(placementId) == null) {
            setState(placementId, PlacementState.NO_FILL);
        } else {
            setState(placementId, PlacementState.WAITING);
            Creatives.post(() -> {
                setState(placementId, PlacementState.READY);
                tell(l -> l.onUnityAdsReady(placementId));
            });
        }
    }

    /**
     * Plays the ad to its end and closes it: start, a click when the creative says
     * {@code click=true}, then finish with the creative's {@code finish} state (COMPLETED if none).
     */
    public static void show(Activity activity, final String placementId) {
        if (!isReady(placementId)) {
            tell(l -> l.onUnityAdsError(UnityAdsError.SHOW_ERROR, "placement " + placementId + " is not ready"));
            return;
        }
        Properties creative = Creatives.find(placementId);
        FinishState finish = FinishState.valueOf(creative.getProperty("finish", "COMPLETED"));
        setState(placementId, PlacementState.NOT_AVAILABLE);
        tell(l -> l.onUnityAdsStart(placementId));
        if (Boolean.parseBoolean(creative.getProperty("click"))) {
            tell(l -> {
                if (l instanceof IUnityAdsExtendedListener) {
                    ((IUnityAdsExtendedListener) l).onUnityAdsClick(placementId);
                }
            });
        }
        tell(l -> l.onUnityAdsFinish(placementId, finish));
    }

    private static void setState(final String placementId, final PlacementState state) {
        final PlacementState old = getPlacementState(placementId);
        states.put(placementId, state);
        tell(l -> {
            if (l instanceof IUnityAdsExtendedListener) {
                ((IUnityAdsExtendedListener) l).onUnityAdsPlacementStateChanged(placementId, old, state);
            }
        });
    }

    /** Posts an event to the listeners registered when it is delivered. */
    private static void tell(final Consumer<IUnityAdsListener> event) {
        Creatives.post(() -> {
            for (IUnityAdsListener listener : new ArrayList<>(listeners)) {
                event.accept(listener);
            }
        });
    }
}
