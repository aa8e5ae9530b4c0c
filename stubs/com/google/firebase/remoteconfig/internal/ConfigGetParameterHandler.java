// Stand-in for com.google.firebase.remoteconfig.internal.ConfigGetParameterHandler (no Firebase here):
// only the step that hands a read key and the active values to a parameter listener.
package com.google.firebase.remoteconfig.internal;

import com.google.android.gms.common.util.BiConsumer;

public class ConfigGetParameterHandler {

    public static void a(BiConsumer<String, ConfigContainer> listener, String key, ConfigContainer container) {
        listener.accept(key, container);
    }
}
