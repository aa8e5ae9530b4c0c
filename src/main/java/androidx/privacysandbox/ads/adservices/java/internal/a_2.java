package androidx.privacysandbox.ads.adservices.java.internal;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

import kotlinx.coroutines.Deferred;

/**
 * Holds two values whose types depend on the method called. attachCompleter treats a as a
 * Deferred, and execute treats a as an Uploader and b as a TransportContext, so either mismatch
 * throws ClassCastException.
 */
public final class a_2 implements CallbackToFutureAdapter.Resolver, SynchronizationGuard.CriticalSection {

    public final Object a;
    public final Object b;

    public a_2(Object subject, Object context) {
        this.a = subject;
        this.b = context;
    }

    @Override
    public final Object attachCompleter(CallbackToFutureAdapter.Completer completer) {
        return CoroutineAdapterKt.a((Deferred) this.a, this.b, completer);
    }

    @Override
    public final Object execute() {
        return Uploader.c((Uploader) this.a, (TransportContext) this.b);
    }
}
