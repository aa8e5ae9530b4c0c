/*
 * Routes callback results that need two captured objects to a static handler elsewhere, so one
 * class serves Play review tasks, tab setup and a config fetch continuation. onComplete is the
 * only method that reads kind; onConfigureTab and then always go to a single target. In every
 * case, first is the owning object and second is passed as the handler's second argument.
 */
package com.fenlebex.pixelart.colorbynumber.activities;

import android.app.Activity;

import com.fenlebex.pixelart.colorbynumber.utils.InAppReview;
import com.google.android.gms.tasks.Continuation;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler;

import java.util.ArrayList;
import java.util.Date;

/**
 * Callback bound to two captured values; {@code kind} selects which handler receives the result.
 */
public final class BoundTaskCallback implements OnCompleteListener, TabLayoutMediator.TabConfigurationStrategy, Continuation  {

  /**
   * Read only by onComplete; its value decides how first and second are cast.
   */
  public final int kind;
  public final Object first;
  public final Object second;

  public BoundTaskCallback(Object first, Object second, int kind ) {
    this.kind = kind;
    this.first = first;
    this.second = second;
  }


  @Override
  public void onComplete(Task task) {
    // Kinds 0 and 1 expect second to be a ReviewManager. Every other value, 2 included, falls to
    // InAppReview, where second must be an Activity.
    switch (kind) {
      case 0:
        ColorByShapeCompleteActivity.onReviewInfoRequested((ColorByShapeCompleteActivity) first, (ReviewManager) second, task);
        break;
      case 1:
        StoryCompleteActivity.onReviewInfoRequested((StoryCompleteActivity) first, (ReviewManager) second, task);
        break;
      default:
        InAppReview.onReviewInfoRequested((InAppReview) first, (Activity) second, task);
        break;
    }
  }

  @Override
  public void onConfigureTab(TabLayout.Tab tab, int position) {
    // The casts require the object to have been built with a TabActivity and an ArrayList.
    // Otherwise a ClassCastException is thrown when the mediator configures the first tab.
    TabActivity.setTabCustomView((TabActivity) first, (ArrayList) second, tab, position);
  }

  @Override
  public Object then(com.google.android.gms.tasks.Task task) {
     // first must be a ConfigFetchHandler and second a Date; the task result is passed on
     // unchanged to ConfigFetchHandler.c.
     return ConfigFetchHandler.c((ConfigFetchHandler) first, (Date) second, task);
  }
}
