// Stand-in for the GDT SDK's native ad loader: loadData fills the requested number of ads from the
// placement's creative.
package com.qq.e.ads.nativ;

import android.content.Context;

import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import stub.Creatives;

public class NativeUnifiedAD {

    private final String posId;
    private final NativeADUnifiedListener listener;

    public NativeUnifiedAD(Context context, String posId, NativeADUnifiedListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadData(int count) {
        final Properties creative = Creatives.find(posId);
        final AdError error = GDTAdSdk.loadError(posId, creative);
        final List<NativeUnifiedADData> ads = new ArrayList<>();
        // Every ad here is a copy of the one creative and exactly count of them are given, whereas
        // the GDT SDK may return fewer ads than asked for.
        for (int i = 0; error == null && i < count; i++) {
            ads.add(new NativeUnifiedADData(creative));
        }
        Creatives.post(() -> {
            if (error != null) {
                listener.onNoAD(error);
            } else {
                listener.onADLoaded(ads);
            }
        });
    }
}
