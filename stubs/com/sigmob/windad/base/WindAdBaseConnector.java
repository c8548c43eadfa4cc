// Stand-in for the host SDK's connector: the callbacks every adapter reports to the host.
package com.sigmob.windad.base;

import com.sigmob.sdk.common.models.ADStrategy;
import com.sigmob.windad.WindAdAdapterError;

public interface WindAdBaseConnector {

    void adapterDidInitSuccess(WindAdAdapter adapter, ADStrategy strategy);

    void adapterDidInitFail(WindAdAdapter adapter, ADStrategy strategy, WindAdAdapterError error);

    void adapterDidFailToLoadAd(WindAdAdapter adapter, ADStrategy strategy, WindAdAdapterError error);

    void adapterDidStartPlayingAd(WindAdAdapter adapter, ADStrategy strategy);

    void adapterDidAdClick(WindAdAdapter adapter, ADStrategy strategy);

    void adapterDidFailToPlayingAd(WindAdAdapter adapter, ADStrategy strategy, WindAdAdapterError error);
}
