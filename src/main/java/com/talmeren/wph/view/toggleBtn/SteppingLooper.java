/*
 * Spring looper driven by explicit step calls on a virtual clock, not by real time or frame
 * callbacks.
 */
package com.talmeren.wph.view.toggleBtn;
import com.facebook.rebound.SpringLooper;

public class SteppingLooper extends SpringLooper {

  private long mLastTime;
  private boolean mStarted;

  @Override
  public void start() {
    mStarted = true;
    mLastTime = 0;
  }

  /**
   * Example: after start, step(16) loops at time 16, then 32. It returns false before start or
   * with no system.
   */
  public boolean step(long timeStep) {
    boolean idle = false;
    if (mSpringSystem != null && mStarted) {
      long currentTimeMillis = mLastTime + timeStep;
      mSpringSystem.loop(currentTimeMillis);
      mLastTime = currentTimeMillis;
      idle = mSpringSystem.getIsIdle();
    }
    return idle;
  }

  @Override
  public void stop() {
    mStarted = false;
  }
}
