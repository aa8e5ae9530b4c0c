/*
 * Routes callbacks that need one captured object, owner, to static handlers: gallery tab setup, a
 * success continuation chosen by kind, and a task continuation. Only then(Object) reads kind; the
 * other two methods always forward to one target.
 */
package com.fenlebex.pixelart.colorbynumber.activities;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.internal.ConfigContainer;
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler;

/**
 * Callback bound to one captured value; {@code kind} selects which handler receives the result.
 */
public final class GalleryTabCallback implements TabLayoutMediator.TabConfigurationStrategy, Continuation, SuccessContinuation {

  public final int kind;
  public final Object owner;

  public GalleryTabCallback(Object owner,int kind)
  {
    this.kind = kind;
    this.owner = owner;
  }

  @Override
  public void onConfigureTab(TabLayout.Tab tab, int position) {
    // owner must be the GalleryActivity whose tabs the mediator is building.
    GalleryActivity.configureTab((GalleryActivity) owner, tab, position);
  }

  @Override
  public Task then(Object o) {
    // Kind 2 treats owner as FirebaseRemoteConfig and ignores the Void result. Every other kind
    // casts owner to FetchResponse and the result to ConfigContainer.
    switch (kind) {
      case 2:
        return FirebaseRemoteConfig.f((FirebaseRemoteConfig) owner, (Void) o);
      default:
        return ConfigFetchHandler.d((ConfigFetchHandler.FetchResponse) owner, (ConfigContainer) o);
    }
  }

  @Override
  public Object then(Task task) {
    // Here owner must itself be a Task, which is passed along with the completed task to
    // FirebaseRemoteConfig.h.
    return FirebaseRemoteConfig.h((Task) owner, task);
  }
}
