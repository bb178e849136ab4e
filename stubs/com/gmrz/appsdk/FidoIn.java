/* Stand-in for the FIDO authenticator SDK's input (com.gmrz.appsdk.FidoIn): the server's UAF request and the gesture the user drew. */
package com.gmrz.appsdk;

public class FidoIn {
    private String fidoIn;
    private String gestureUVT;

    public static FidoIn Builder() {
        return new FidoIn();
    }

    public FidoIn setFidoIn(String fidoIn) {
        this.fidoIn = fidoIn;
        return this;
    }

    public String getFidoIn() {
        return fidoIn;
    }

    public FidoIn setGestureUVT(String gestureUVT) {
        this.gestureUVT = gestureUVT;
        return this;
    }

    public String getGestureUVT() {
        return gestureUVT;
    }
}
