// Stand-in for com.inmobi.media.qd (InMobi SDK internal type): only the type that dispatch/DispatchRunnable or
// app/tasks/SdkDispatchTask casts to.
package com.inmobi.media;

public class qd {
}
