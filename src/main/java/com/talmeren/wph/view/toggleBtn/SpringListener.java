/*
 * Callbacks for a rebound Spring's updates, activation, rest and end-state changes.
 */
package com.talmeren.wph.view.toggleBtn;
import com.facebook.rebound.Spring;

public interface SpringListener {

  void onSpringUpdate(Spring spring);

  void onSpringAtRest(Spring spring);

  void onSpringActivate(Spring spring);

  void onSpringEndStateChange(Spring spring);
}
