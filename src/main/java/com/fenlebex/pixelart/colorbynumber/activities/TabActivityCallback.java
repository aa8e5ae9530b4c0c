/*
 * Forwards three callbacks from the Play app-update and UMP consent APIs to static TabActivity
 * methods, always passing the captured activity. An update-info success goes to onUpdateInfoReady,
 * a consent update failure to logConsentError, and a consent update success to showConsentForm.
 */
package com.fenlebex.pixelart.colorbynumber.activities;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;

/**
 * Forwards app update and consent callbacks to the {@link TabActivity}.
 */
public final class TabActivityCallback implements OnSuccessListener, ConsentInformation.OnConsentInfoUpdateSuccessListener,ConsentInformation.OnConsentInfoUpdateFailureListener {
  
  public final TabActivity activity;

  public TabActivityCallback(TabActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onSuccess(Object result) {
    // The result must be an AppUpdateInfo; any other type throws ClassCastException.
    TabActivity.onUpdateInfoReady(activity, (AppUpdateInfo) result);
  }

  @Override
  public void onConsentInfoUpdateFailure(FormError formError) {
    TabActivity.logConsentError(activity, formError);
  }

  @Override
  public void onConsentInfoUpdateSuccess() {
    // The success callback carries no data, so only the activity is passed on.
    TabActivity.showConsentForm(activity);
  }
}
