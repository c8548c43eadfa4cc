// Stand-in for the host SDK's strategy: one network placement and its settings, as the host's
// server gives them.
package com.sigmob.sdk.common.models;

import java.util.Map;

public class ADStrategy {

    private final String appId;
    private final String appKey;
    private final String placement_id;
    private final Map<String, Object> options;
    private final boolean extraCloseCallBack;
    private final boolean personalizedAdvertisingOn;
    private String offer_id;

    public ADStrategy(String appId, String appKey, String placement_id, Map<String, Object> options, boolean extraCloseCallBack, boolean personalizedAdvertisingOn) {
        this.appId = appId;
        this.appKey = appKey;
        this.placement_id = placement_id;
        this.options = options;
        this.extraCloseCallBack = extraCloseCallBack;
        this.personalizedAdvertisingOn = personalizedAdvertisingOn;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getPlacement_id() {
        return placement_id;
    }

    public Map<String, Object> getOptions() {
        return options;
    }

    public boolean isExtraCloseCallBack() {
        return extraCloseCallBack;
    }

    public boolean isPersonalizedAdvertisingOn() {
        return personalizedAdvertisingOn;
    }

    public void setOffer_id(String offer_id) {
        this.offer_id = offer_id;
    }
}
