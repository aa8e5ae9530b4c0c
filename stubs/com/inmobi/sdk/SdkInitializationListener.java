// Stand-in for com.inmobi.sdk.SdkInitializationListener (InMobi SDK): told when initialisation ends (error null on
// success).
package com.inmobi.sdk;

public interface SdkInitializationListener {
    void onInitializationComplete(Error error);
}
