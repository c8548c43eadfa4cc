// Stand-in for the Pangle SDK's LocationProvider: a location the app may hand the SDK.
package com.bytedance.sdk.openadsdk;

public interface LocationProvider {
}
