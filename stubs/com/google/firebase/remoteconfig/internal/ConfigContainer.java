// Stand-in for com.google.firebase.remoteconfig.internal.ConfigContainer (no Firebase here): one set of
// remote config values, key to string value.
package com.google.firebase.remoteconfig.internal;

import java.util.Map;

public class ConfigContainer {

    private final Map<String, String> configs;

    public ConfigContainer(Map<String, String> configs) {
        this.configs = configs;
    }

    public Map<String, String> getConfigs() {
        return configs;
    }
}
