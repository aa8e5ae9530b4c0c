/*
 * Provides stateless task callbacks, one shared instance per kind, for review-flow completion and
 * remote config success continuations. onComplete sends kinds 0 and 1 to the matching activity and
 * any other kind to InAppReview. then sends kind 3 to FirebaseRemoteConfig.e and any other kind to
 * FirebaseRemoteConfig.c. Each constant is meant for one of the two methods, though both methods
 * accept any kind.
 */
package com.fenlebex.pixelart.colorbynumber.activities;

import com.fenlebex.pixelart.colorbynumber.utils.InAppReview;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.internal.ConfigContainer;
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler;

/**
 * Shared task callback; {@code kind} selects which handler receives the result.
 */
public final class TaskCallbackDispatcher implements OnCompleteListener, SuccessContinuation {

  /**
   * These hold no state beyond kind, so one instance per kind can be shared by all callers.
   */
  public static final TaskCallbackDispatcher COLOR_BY_SHAPE_REVIEW = new TaskCallbackDispatcher(0);
  public static final TaskCallbackDispatcher STORY_REVIEW = new TaskCallbackDispatcher(1);
  public static final TaskCallbackDispatcher IN_APP_REVIEW = new TaskCallbackDispatcher(2);
  public static final TaskCallbackDispatcher CONFIG_CONTAINER = new TaskCallbackDispatcher(3);
  public static final TaskCallbackDispatcher FETCH_RESPONSE = new TaskCallbackDispatcher(4);

  public final int kind;

  public TaskCallbackDispatcher(int kind) {
    this.kind = kind;
  }



  @Override
  public void onComplete(Task task) {
    // Kinds 2, 3 and 4 all reach the default branch, so the two config constants would also end
    // here if used as listeners.
    switch (kind) {
      case 0:
        ColorByShapeCompleteActivity.onReviewFlowCompleted(task);
        break;
      case 1:
        StoryCompleteActivity.onReviewFlowCompleted(task);
        break;
      default:
        InAppReview.onReviewFlowCompleted(task);
        break;
    }
  }

  @Override
  public com.google.android.gms.tasks.Task then(Object result) {
    // Every kind other than 3 casts the result to FetchResponse, so a ConfigContainer arriving
    // under another kind throws ClassCastException.
    switch (kind) {
      case 3:
        return FirebaseRemoteConfig.e((ConfigContainer) result);
      default:
        return FirebaseRemoteConfig.c((ConfigFetchHandler.FetchResponse) result);
    }
  }
}
