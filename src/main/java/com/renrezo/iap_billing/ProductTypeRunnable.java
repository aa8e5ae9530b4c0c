package com.renrezo.iap_billing;

import com.renrezo.iap_billing.enums.ProductType;
import com.google.android.gms.common.util.BiConsumer;
import com.google.firebase.remoteconfig.internal.ConfigContainer;
import com.google.firebase.remoteconfig.internal.ConfigGetParameterHandler;

import java.util.List;

/**
 * Field types depend entirely on mode. Mode 0 expects a connector, a ProductType and a List. Any
 * other mode reuses the slots as BiConsumer, String and ConfigContainer for a Remote Config call.
 */
public final class ProductTypeRunnable implements Runnable {
    public final int mode;
    public final Object first;
    public final Object second;
    public final Object third;

    public ProductTypeRunnable(Object first, Object second, Object third, int mode) {
        this.mode = mode;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                BillingConnector.notifyProductsOfType((BillingConnector) this.first, (ProductType) this.second, (List) this.third);
                return;
            default:
                ConfigGetParameterHandler.a((BiConsumer) this.first, (String) this.second, (ConfigContainer) this.third);
                return;
        }
    }
}
