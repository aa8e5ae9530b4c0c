// Stand-in for com.google.android.play.core.review.ReviewInfo (play-core 1.x): an opaque token for one
// review flow.
package com.google.android.play.core.review;

public final class ReviewInfo {
    ReviewInfo() {
    }
}
