/*
 * Keeps one process-wide instance whose flag records whether setup has run. Only the first
 * initializeSdk call logs, sets the flag and reports success to the connector. Later calls do
 * nothing, and no TapJoy SDK call is made here.
 */
package com.sigmob.tapjoy;

import com.sigmob.logger.SigmobLog;
import com.sigmob.sdk.common.models.ADStrategy;
import com.sigmob.windad.base.WindAdAdapter;
import com.sigmob.windad.base.WindAdConnector;

public class TapJoyAdapterProxy {


    private static TapJoyAdapterProxy mInstance;
    private volatile boolean isInit = false;


    public static synchronized TapJoyAdapterProxy getInstance() {
        if (mInstance == null) {
            synchronized (TapJoyAdapterProxy.class) {
                mInstance = new TapJoyAdapterProxy();
            }
        }
        return mInstance;
    }

    protected synchronized void initializeSdk(ADStrategy adStrategy, WindAdConnector windAdConnector, WindAdAdapter windAdAdapter) {

        // Once set, the flag never goes back to false. A null connector still marks setup as done,
        // but then no success is ever reported.
        if (!isInit) {

            SigmobLog.i(getClass().getName() + " initializeSdk");
            isInit = true;

            if (windAdConnector != null) {
                windAdConnector.adapterDidInitSuccess(windAdAdapter, adStrategy);
            }
        }
    }

    public boolean isInit() {
        return isInit;
    }


}
