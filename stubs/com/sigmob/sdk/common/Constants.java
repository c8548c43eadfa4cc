// Stand-in for the host SDK's constants: IS_MOCK swaps the networks' placeholder ids in.
package com.sigmob.sdk.common;

public class Constants {

    public static boolean IS_MOCK = false;
}
