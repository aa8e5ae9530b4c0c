/*
 * A Robolectric test that drives a_2 in two ways: as the resolver given to
 * CallbackToFutureAdapter, and through execute() with null arguments. Each path is checked by what
 * it produces, the future's value or a logged message, rather than by a return value.
 */
package androidx.privacysandbox.ads.adservices.java.internal;

import static org.junit.Assert.assertEquals;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import com.google.common.util.concurrent.ListenableFuture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.TimeUnit;

import kotlinx.coroutines.CompletableDeferred;
import kotlinx.coroutines.CompletableDeferredKt;

/** The resolver hands the Deferred's result to the future; the critical section reaches Uploader.c. */
@RunWith(RobolectricTestRunner.class)
public class a_2Test {
    @Test
    public void resolverAndCriticalSectionReachTheirMembers() throws Exception {
        CompletableDeferred<String> deferred = CompletableDeferredKt.CompletableDeferred(null);
        // The future gets its value only through the resolver, so completing the Deferred on the
        // next line is what must reach it.
        ListenableFuture<Object> future = CallbackToFutureAdapter.getFuture(new a_2(deferred, "tag"));
        deferred.complete("done");
        // The one-second timeout makes a resolver that never completes the future fail with a
        // TimeoutException instead of hanging the test.
        assertEquals("done", future.get(1, TimeUnit.SECONDS));

        // Null arguments are enough here, because this path is checked only by the first message
        // logged under the Uploader tag.
        new a_2(null, null).execute();
        assertEquals("Uploader.c ran", ShadowLog.getLogsForTag("Uploader").get(0).msg);
    }
}
