/*
 * Drives activities under Robolectric while the app's requests answer on other threads. waitFor
 * and settle pump the main looper in 20 ms steps. next and returnTo do the system's part of
 * starting screens and delivering results. texts, find and screenshot read what the view tree
 * shows. login chains these in the order the app needs: tap the personal tab, pause main, build
 * the LoginActivity it asked for, submit, wait for it to finish, hand back its result, and resume
 * main.
 */
package com.ralritec;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cailongwang.R;
import com.ralritec.activity.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the tests and the start need to drive the app's screens under Robolectric. */
public final class Ui {

	private Ui() {
	}

	/** Runs the main looper until the condition holds; the backend answers on android-query's worker threads. */
	public static void waitFor(BooleanSupplier condition) {
		// A wall-clock deadline of 15 s. The condition is checked after each idle, so one that is
		// already true returns after a single pass without sleeping.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				// The sleep gives worker threads time to post their answers before the next idle.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Lets pending requests finish for a while. */
	public static void settle(long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		// A final idle runs work posted during the last sleep. It also means ms 0 still gives one
		// idle.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the screen that the activity asked for last, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			throw new AssertionError("no screen started from " + from.getClass().getSimpleName());
		}
		try {
			// The component names the activity class. Building it with the same intent lets the
			// new screen read its extras through getIntent.
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			ActivityController<T> c = Robolectric.buildActivity(type, intent);
			return c.setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Hands a finished screen's result back to the screen that started it for a result, as the system would. */
	public static void returnTo(Activity parent, Activity child) {
		if (!child.isFinishing()) {
			throw new AssertionError(child.getClass().getSimpleName() + " did not finish");
		}
		// The child's own intent tells Robolectric which of the parent's requests this result
		// answers.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		settle(100);
	}

	/** Logs in from the personal tab through LoginActivity, as a user does; returns when the tab has opened. */
	public static void login(ActivityController<MainActivity> c, String phone, String password) {
		MainActivity main = c.get();
		main.findViewById(R.id.main_tab_personal).performClick();
		settle(100);
		// main is paused before the login screen is built and resumed only after the result
		// arrives, the order the system keeps when one screen covers another.
		c.pause();
		LoginActivity login = next(main);
		((EditText) login.findViewById(R.id.login_phone)).setText(phone);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		// Login answers asynchronously, so the test waits for the screen to finish instead of
		// assuming it has.
		waitFor(() -> login.isFinishing());
		returnTo(main, login);
		c.resume();
		settle(300);
	}

	/** The texts the screen shows, in view order. */
	public static List<String> texts(Activity a) {
		List<String> out = new ArrayList<String>();
		collect(a.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// isShown is false when the view or any ancestor is not visible, so a hidden subtree is
		// skipped whole.
		if (!v.isShown()) {
			return;
		}
		// Buttons and editors are TextViews too, so their text is collected as well. Empty texts
		// are left out.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	/** The first shown text view (not an editor) that shows exactly this text, searched depth-first from v; null if none. */
	public static TextView find(View v, String text) {
		return find(v, text, TextView.class);
	}

	/** As find, among the views of this type. */
	public static <T extends TextView> T find(View v, String text, Class<T> type) {
		if (!v.isShown()) {
			return null;
		}
		// Editors are excluded so typed input never matches. The match is exact: "Home" does not
		// find "Home tab".
		if (type.isInstance(v) && !(v instanceof EditText) && text.equals(((TextView) v).getText().toString())) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T f = find(((ViewGroup) v).getChildAt(i), text, type);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** Saves a PNG of the screen under target/screens/. */
	public static File screenshot(Activity a, String name) throws Exception {
		View root = a.getWindow().getDecorView();
		// At least 1×1, because createBitmap rejects zero sizes, which a view has before its first
		// layout.
		Bitmap b = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		// The path is relative to the working directory, and a repeated name overwrites the
		// earlier file.
		File f = new File("target/screens/" + name + ".png");
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f;
	}
}
