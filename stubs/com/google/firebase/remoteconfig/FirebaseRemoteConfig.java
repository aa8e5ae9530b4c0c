// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfig (no Firebase here). There is no
// server: a fetch serves the defaults the app sets, and activating it makes them the active values. As
// in the library, its task steps run through the app's merged callback classes (TaskCallbackDispatcher,
// GalleryTabCallback, ProductDetailsCallback, BoundTaskCallback), which call the static members below.
package com.google.firebase.remoteconfig;

import com.fenlebex.pixelart.colorbynumber.activities.GalleryTabCallback;
import com.fenlebex.pixelart.colorbynumber.activities.TaskCallbackDispatcher;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.remoteconfig.internal.ConfigContainer;
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler;
import com.renrezo.iap_billing.ProductDetailsCallback;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings({"unchecked", "rawtypes"})
public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    private final ConfigFetchHandler fetchHandler = new ConfigFetchHandler();
    private ConfigContainer defaultConfigs = new ConfigContainer(new HashMap<String, String>());
    private ConfigContainer activatedConfigs;

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null)
            instance = new FirebaseRemoteConfig();
        return instance;
    }

    public Task<Void> setDefaultsAsync(Map<String, Object> defaults) {
        Map<String, String> values = new HashMap<>();
        for (Map.Entry<String, Object> entry : defaults.entrySet())
            values.put(entry.getKey(), String.valueOf(entry.getValue()));
        defaultConfigs = new ConfigContainer(values);
        // No server: a fetch serves the defaults.
        fetchHandler.setServedConfigs(defaultConfigs);
        return Tasks.forResult(defaultConfigs).onSuccessTask(TaskCallbackDispatcher.CONFIG_CONTAINER);
    }

    // Completes once the default and active values are loaded; its result is the active values.
    public Task<ConfigContainer> ensureInitialized() {
        Task<ConfigContainer> activatedTask = Tasks.forResult(activatedConfigs);
        Task<ConfigContainer> defaultsTask = Tasks.forResult(defaultConfigs);
        return Tasks.whenAllComplete(activatedTask, defaultsTask).continueWith(new GalleryTabCallback(activatedTask, 0));
    }

    public Task<Void> fetch() {
        return fetchHandler.fetch().onSuccessTask(TaskCallbackDispatcher.FETCH_RESPONSE);
    }

    public Task<Boolean> activate() {
        Task<ConfigContainer> fetchedTask = Tasks.forResult(fetchHandler.getFetchedConfigs());
        Task<ConfigContainer> activeTask = Tasks.forResult(activatedConfigs);
        return Tasks.whenAllComplete(fetchedTask, activeTask).continueWithTask(new ProductDetailsCallback(this, fetchedTask, activeTask));
    }

    public Task<Boolean> fetchAndActivate() {
        return fetch().onSuccessTask(new GalleryTabCallback(this, 2));
    }

    public boolean getBoolean(String key) {
        String value = getValue(key);
        return value != null && Boolean.parseBoolean(value);
    }

    public String getString(String key) {
        String value = getValue(key);
        return value == null ? "" : value;
    }

    // Active value first, then the default.
    private String getValue(String key) {
        if (activatedConfigs != null && activatedConfigs.getConfigs().containsKey(key))
            return activatedConfigs.getConfigs().get(key);
        return defaultConfigs.getConfigs().get(key);
    }

    // fetch(): the fetch response is dropped once the fetch has succeeded.
    public static Task<Void> c(ConfigFetchHandler.FetchResponse response) {
        return Tasks.forResult(null);
    }

    // setDefaultsAsync(): the stored defaults are dropped from the result.
    public static Task<Void> e(ConfigContainer container) {
        return Tasks.forResult(null);
    }

    // fetchAndActivate(): activates once the fetch has succeeded.
    public static Task<Boolean> f(FirebaseRemoteConfig config, Void unused) {
        return config.activate();
    }

    // activate(): the fetched values become active unless none were fetched or they are active already.
    public static Task<Boolean> g(FirebaseRemoteConfig config, Task fetchedTask, Task activeTask, Task allTask) {
        if (!fetchedTask.isSuccessful() || fetchedTask.getResult() == null)
            return Tasks.forResult(false);
        ConfigContainer fetched = (ConfigContainer) fetchedTask.getResult();
        if (activeTask.isSuccessful() && activeTask.getResult() == fetched)
            return Tasks.forResult(false);
        config.activatedConfigs = fetched;
        return Tasks.forResult(true);
    }

    // ensureInitialized(): the result of the given task once every load has completed.
    public static Object h(Task resultTask, Task allTask) {
        return resultTask.getResult();
    }
}
