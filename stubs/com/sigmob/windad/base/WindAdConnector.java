// Stand-in for the host SDK's connector of full-screen and splash ads.
package com.sigmob.windad.base;

import com.sigmob.sdk.common.models.ADStrategy;

public interface WindAdConnector extends WindAdBaseConnector {

    void adapterDidLoadAdSuccessAd(WindAdAdapter adapter, ADStrategy strategy);

    void adapterDidSkipAd(WindAdAdapter adapter, ADStrategy strategy);

    void adapterDidCloseAd(WindAdAdapter adapter, ADStrategy strategy, boolean isComplete);
}
