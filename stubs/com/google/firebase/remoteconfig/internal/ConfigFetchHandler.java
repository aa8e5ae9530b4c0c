// Stand-in for com.google.firebase.remoteconfig.internal.ConfigFetchHandler (no Firebase here). There is
// no server: a fetch returns the values it was given to serve (the app's defaults). As in the library,
// its task steps run through the app's merged callback classes, which call the static members below.
package com.google.firebase.remoteconfig.internal;

import com.fenlebex.pixelart.colorbynumber.activities.BoundTaskCallback;
import com.fenlebex.pixelart.colorbynumber.activities.GalleryTabCallback;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Date;
import java.util.HashMap;

@SuppressWarnings({"unchecked", "rawtypes"})
public class ConfigFetchHandler {

    private ConfigContainer servedConfigs = new ConfigContainer(new HashMap<String, String>());
    private ConfigContainer fetchedConfigs;

    public void setServedConfigs(ConfigContainer servedConfigs) {
        this.servedConfigs = servedConfigs;
    }

    public ConfigContainer getFetchedConfigs() {
        return fetchedConfigs;
    }

    public Task<FetchResponse> fetch() {
        Date currentTime = new Date();
        FetchResponse response = new FetchResponse(servedConfigs);
        return Tasks.forResult(response.getFetchedConfigs())
                .onSuccessTask(new GalleryTabCallback(response, 0))
                .continueWithTask(new BoundTaskCallback(this, currentTime, 0));
    }

    // fetch(): once the fetched values are stored, the response is handed on.
    public static Task<FetchResponse> d(FetchResponse response, ConfigContainer stored) {
        return Tasks.forResult(response);
    }

    // fetch(): a successful fetch keeps its values as the fetched values; the task is handed on.
    public static Object c(ConfigFetchHandler handler, Date fetchTime, Task task) {
        if (task.isSuccessful() && task.getResult() != null)
            handler.fetchedConfigs = ((FetchResponse) task.getResult()).getFetchedConfigs();
        return task;
    }

    public static class FetchResponse {

        private final ConfigContainer fetchedConfigs;

        public FetchResponse(ConfigContainer fetchedConfigs) {
            this.fetchedConfigs = fetchedConfigs;
        }

        public ConfigContainer getFetchedConfigs() {
            return fetchedConfigs;
        }
    }
}
