// Stand-in for the host SDK's connector of native ads.
package com.sigmob.windad.base;

import com.sigmob.sdk.common.models.ADStrategy;
import com.sigmob.windad.natives.NativeADData;

import java.util.List;

public interface WindAdNativeConnector extends WindAdBaseConnector {

    void adapterDidLoadNativeAdSuccessAd(WindAdAdapter adapter, ADStrategy strategy, List<NativeADData> adDataList);
}
