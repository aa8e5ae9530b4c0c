// Stand-in for com.inmobi.media.r6 (InMobi SDK internal type): only the type that dispatch/DispatchRunnable or
// app/tasks/SdkDispatchTask casts to.
package com.inmobi.media;

public class r6 {
}
