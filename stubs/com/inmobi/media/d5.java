// Stand-in for com.inmobi.media.d5 (InMobi SDK internal type): only the type that dispatch/DispatchRunnable or
// app/tasks/SdkDispatchTask casts to.
package com.inmobi.media;

public class d5 {
}
