package com.renrezo.iap_billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.List;

/**
 * The three slots serve two unrelated callbacks. For product details they hold a connector, a
 * String and a List. For the Task continuation they hold a FirebaseRemoteConfig and two Tasks, so
 * one instance can't serve both.
 */
public final class ProductDetailsCallback implements ProductDetailsResponseListener, Continuation {
    public final Object first;
    public final Object second;
    public final Object third;

    public ProductDetailsCallback(Object first, Object second, Object third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void onProductDetailsResponse(BillingResult billingResult, List list) {
        BillingConnector.handleProductDetailsResponse((BillingConnector) this.first, (String) this.second, (List) this.third, billingResult, list);
    }

    @Override
    public final Object then(Task task) {
        return FirebaseRemoteConfig.g((FirebaseRemoteConfig) this.first, (Task) this.second, (Task) this.third, task);
    }
}
