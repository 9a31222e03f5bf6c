package com.talmeren.wph;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.talmeren.wph.ui.landing.StartAct;

/**
 * Starts the app against the running stub server (wph.server): boots the launcher activity under Robolectric, follows
 * the screens that it opens, and prints the screen that stays open with its visible texts. Not part of the test run;
 * the README gives its command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void launch() throws Exception {
		Activity screen = Robolectric.buildActivity(StartAct.class).setup().get();
		long quietUntil = System.currentTimeMillis() + 4000;
		while (System.currentTimeMillis() < quietUntil) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Intent next = shadowOf(screen).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				screen = Robolectric.buildActivity(cls, next).setup().get();
				quietUntil = System.currentTimeMillis() + 4000;
			}
			Thread.sleep(20);
		}
		System.out.println("Screen: " + screen.getClass().getName());
		System.out.println(WphTestBase.texts(screen.getWindow().getDecorView()));
	}
}
