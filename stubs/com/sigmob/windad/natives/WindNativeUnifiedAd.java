// Stand-in for the host SDK's native ad request: it holds the ads the adapter loaded.
package com.sigmob.windad.natives;

import java.util.List;

public class WindNativeUnifiedAd {

    private final List<NativeADData> nativeADDataList;

    public WindNativeUnifiedAd(List<NativeADData> nativeADDataList) {
        this.nativeADDataList = nativeADDataList;
    }

    public List<NativeADData> getNativeADDataList() {
        return nativeADDataList;
    }
}
