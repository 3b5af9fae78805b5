/*
 * Walks the app's launch path once and leaves a record of each screen instead of assertions. It
 * starts the backend, builds the activity named by the package's launch intent, swipes through the
 * guide, then opens the home, category, cart and personal tabs. Each step ends in show, which
 * saves a screenshot through Ui.screenshot and prints every shown text. For a logged-out user the
 * cart and personal tabs start another screen, which Ui.next builds before it is shown.
 */
package com.ralritec;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.cailongwang.R;

/**
 * The app's start in its host: the backend stand-in on 127.0.0.1, the launcher screen, the guide, then each tab;
 * every screen reached prints its texts and leaves a PNG in target/screens/. Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1100dp")
public class StartApp {

	@Test
	public void start() throws Exception {
		TestBackend.start();
		// The launcher activity comes from the manifest's launch intent, not from a class named
		// here.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity welcome = (Activity) Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		show(welcome, "1-guide");
		swipeLeft(welcome);
		swipeLeft(welcome);
		show(welcome, "2-guide-last");
		// A swipe on the last guide page leaves the guide. Ui.next fails if no screen was started.
		swipeLeft(welcome);
		MainActivity main = Ui.next(welcome);
		// The longer wait lets the home tab's requests fill the screen before the screenshot.
		Ui.settle(3000);
		show(main, "3-home");
		tab(main, R.id.main_tab_catagory, "4-category");
		main.findViewById(R.id.main_tab_car).performClick();
		Ui.settle(200);
		show(Ui.next(main), "5-cart-login");
		main.findViewById(R.id.main_tab_personal).performClick();
		Ui.settle(200);
		show(Ui.next(main), "6-personal-login");
	}

	static void swipeLeft(Activity a) {
		long t = SystemClock.uptimeMillis();
		// A leftward drag of 200 px, from x 300 to x 100 at a fixed y, spread over 100 ms of event
		// time. The events are dispatched synchronously, and the settle afterwards runs any posted
		// page change.
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 300, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 300, 0));
		Ui.settle(100);
	}

	private static void tab(MainActivity main, int id, String name) throws Exception {
		main.findViewById(id).performClick();
		Ui.settle(2000);
		show(main, name);
	}

	private static void show(Activity a, String name) throws Exception {
		System.out.println("== " + name + " (" + a.getClass().getSimpleName() + ") " + Ui.screenshot(a, name));
		for (String s : Ui.texts(a)) {
			System.out.println("   " + s);
		}
	}
}
