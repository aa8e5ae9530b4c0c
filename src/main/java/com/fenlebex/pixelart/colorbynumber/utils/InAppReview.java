package com.fenlebex.pixelart.colorbynumber.utils;

import android.app.Activity;
import android.util.Log;

import com.fenlebex.pixelart.colorbynumber.activities.BoundTaskCallback;
import com.fenlebex.pixelart.colorbynumber.activities.TaskCallbackDispatcher;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;

/**
 * Play in-app review for the home screen. isShown keeps it to one prompt while TabActivity lives;
 * TabActivity clears it in onDestroy.
 */
public class InAppReview {
    private static final String TAG = "IN_APP_REVIEW";
    private static InAppReview instance;
    public static boolean isShown = false;
    private ReviewManager reviewManager;

    public static InAppReview getInstance() {
        if (instance == null)
            instance = new InAppReview();
        return instance;
    }

    /**
     * Requests the review info; onReviewInfoRequested launches the flow with it.
     */
    public void launchInAppReviewPopUp(Activity activity) {
        if (isShown)
            return;
        isShown = true;
        reviewManager = ReviewManagerFactory.create(activity);
        reviewManager.requestReviewFlow().addOnCompleteListener(new BoundTaskCallback(this, activity, 2));
    }

    public static void onReviewInfoRequested(InAppReview inAppReview, Activity activity, Task task) {
        if (task.isSuccessful()) {
            ReviewInfo reviewInfo = (ReviewInfo) task.getResult();
            inAppReview.reviewManager.launchReviewFlow(activity, reviewInfo).addOnCompleteListener(TaskCallbackDispatcher.IN_APP_REVIEW);
        } else {
            Log.d(TAG, "review request failed: " + task.getException());
        }
    }

    /**
     * The flow does not tell whether the user rated, so this only logs the end.
     */
    public static void onReviewFlowCompleted(Task task) {
        Log.d(TAG, "review flow completed: " + task.isSuccessful());
    }
}
