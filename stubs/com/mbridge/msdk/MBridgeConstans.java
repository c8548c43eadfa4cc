// Stand-in for the Mintegral SDK's constants: the key of the placement id in a handler's params.
package com.mbridge.msdk;

public class MBridgeConstans {

    public static final String PLACEMENT_ID = "placement_id";
}
