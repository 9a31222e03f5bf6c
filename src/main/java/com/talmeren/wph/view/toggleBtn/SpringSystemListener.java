/*
 * Callbacks around a rebound spring system's integration, one before and one after.
 */
package com.talmeren.wph.view.toggleBtn;
import com.facebook.rebound.BaseSpringSystem;

public interface SpringSystemListener {

  void onBeforeIntegrate(BaseSpringSystem springSystem);

  void onAfterIntegrate(BaseSpringSystem springSystem);
}
