// Stand-in for com.inmobi.commons.core.configs.AdConfig (InMobi SDK): only the type that dispatch/DispatchRunnable
// casts to.
package com.inmobi.commons.core.configs;

public class AdConfig {
}
