// Stand-in for the Tapjoy SDK's error given to a placement's request-failure callback.
package com.tapjoy;

public class TJError {

    public final int code;
    public final String message;

    public TJError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
