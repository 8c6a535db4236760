/*
 * Drives the app under Robolectric as a phone and its user would. Activities live in a private
 * stack of controllers: open builds a new one above the top, close tears one down and hands its
 * result and resume to the one below, and follow matches the stack to what the app asked for
 * through the shadows. settle is the central wait: it idles the main looper in real time until no
 * activity or service change, Volley request, background thread or queued task has been seen for
 * 300 ms. Each user action finds views in the front dialog and top window, acts, then settles, and
 * reset clears app statics and the database helper between tests.
 */
package com.zalderel.hcz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.zalderel.hcz.activity.MySelfAct;
import com.zalderel.hcz.base.MainService;
import com.zalderel.hcz.base.MyApplication;
import com.zalderel.hcz.base.UserSession;
import com.zalderel.hcz.base.VolleyHelper;

import app.common.AppDatabaseHelper;
import app.common.AppUtils;
import app.common.PreferenceHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import shopserver.ShopServer;

/**
 * Does the phone's part for the app under Robolectric: starts it from the launcher activity, follows the
 * activities and services it starts, hands results back, lets the network and images arrive, and taps,
 * types, scrolls and pulls as a user would. Used by the start launcher and by the tests.
 */
public class Phone {
	/**
	 * Static, so one server serves every Phone created in the same class loader; it stays null
	 * until server() is first called.
	 */
	private static ShopServer server;

	/** Starts the stand-in shop server once per sandbox and points the app at it. */
	public static ShopServer server() {
		if (server == null) {
			server = ShopServer.start(0);
			System.setProperty("shop.server", server.baseUrl());
		}
		return server;
	}

	/**
	 * One entry of the activity stack: the controller that drives the activity's lifecycle, plus
	 * the intent and request code it was opened with, which close needs to hand a result to the
	 * screen below; a request code of -1 marks a plain start with no result expected.
	 */
	private static class Screen {
		final ActivityController<? extends Activity> controller;
		final Intent intent;
		final int requestCode;

		Screen(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
			this.controller = controller;
			this.intent = intent;
			this.requestCode = requestCode;
		}
	}

	/**
	 * Activities in start order; the last entry is the top, shown screen. Only open adds entries
	 * and only close removes them.
	 */
	private final List<Screen> stack = new ArrayList<Screen>();
	/**
	 * Services started by startService are appended here; the shown code never removes or destroys
	 * them.
	 */
	private final List<Service> services = new ArrayList<Service>();
	/** A request to an app outside this one (camera, album, crop, browser, dialer). */
	private IntentForResult outside;
	/**
	 * How many toasts print has already reported; print compares ShadowToast.shownToastCount()
	 * against it so each new toast is reported once.
	 */
	private int toastsSeen;
	/**
	 * Last clipboard text print reported, so the same clip is not printed again on every call.
	 */
	private String clipSeen;

	public Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Null once every screen has closed, for example after back on the last activity; back, pick
	 * and shot call methods on it without checking.
	 */
	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
	}

	/** Fresh server data and a phone whose app statics hold nothing from an earlier test. */
	public static void reset() {
		server().reset();
		// Clears the session fields and app-wide statics one by one, so a screen opened in the
		// next test sees no earlier login, selected address or pending flags.
		UserSession session = UserSession.getInstance();
		session.userInfo = null;
		session.loggedIn = false;
		session.token = null;
		session.selectedAddressId = null;
		session.reloadPraises = false;
		session.openMenuOnReturn = false;
		MainService.isRunOfService = false;
		MainService.saleFragment = null;
		MyApplication.activityStack.clear();
		MySelfAct.avatarChanged = false;
		// Not the first start: the guide pages were seen for this version (a guide test clears this).
		PreferenceHelper.getInstance().putBoolean("guide_Key", true);
		// Stores the version code AppUtils reports for this build under Version, next to the guide
		// flag.
		PreferenceHelper.getInstance().putInt("Version", AppUtils.getVersionCode(RuntimeEnvironment.getApplication()));
		try {
			// Nulls the private static field instance of AppDatabaseHelper by reflection; if the
			// field cannot be found or set, this throws IllegalStateException instead of keeping
			// the old helper.
			Field db = AppDatabaseHelper.class.getDeclaredField("instance");
			db.setAccessible(true);
			db.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Launches the activity the manifest names as launcher and waits until the splash has moved on. */
	public Phone start() {
		// launch has already settled once; the loop then moves phone time in 100 ms steps, at most
		// 200 of them (20 s of phone time), until the top is no longer the launcher class or the
		// stack is empty. If the splash never leaves, start returns anyway with it on top.
		launch();
		String launcher = top().getClass().getName();
		// The splash screen takes its time: let the clock run until it has moved on.
		for (int i = 0; i < 200 && top() != null && top().getClass().getName().equals(launcher); i++) {
			advance(100);
		}
		return this;
	}

	/** Opens the launcher activity as the home screen's icon does. */
	public Phone launch() {
		// The phone's shared storage ("SD card") is there, as on a real phone.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The intent is narrowed to this package so only the app's own launcher matches; get(0)
		// throws if none resolves. The component is set explicitly because open builds the
		// activity from the component's class name.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app().getPackageName());
		ResolveInfo info = app().getPackageManager().queryIntentActivities(main, 0).get(0);
		main.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
		// Request code -1: no result is handed back when the launcher closes.
		open(main, -1);
		settle();
		return this;
	}

	private ShadowLooper looper() {
		return shadowOf(Looper.getMainLooper());
	}

	/** Runs the main looper until the network replies and images have arrived and nothing is left to do. */
	public void settle() {
		// quietSince moves forward whenever anything was busy, so the loop returns only after more
		// than 300 ms of real time with nothing busy, or at the 20 s real-time deadline, where it
		// returns silently even if work remains. settle itself never moves phone time; idle only
		// runs tasks already due.
		long quietSince = realMillis();
		long deadline = quietSince + 20000;
		while (realMillis() < deadline) {
			looper().idle();
			// Activity.getCurrentFocus() answers what the window has focused, as on a phone.
			if (top() != null) {
				// Copies the window's focused view into the shadow so Activity.getCurrentFocus()
				// returns it; refreshed every pass because taps and typing move focus.
				shadowOf(top()).setCurrentFocus(top().getWindow().getCurrentFocus());
			}
			// The non-short-circuit | runs every check each pass, so follow still starts pending
			// activities and closes finished ones when an earlier check already reported busy.
			boolean busy = follow() | volleyBusy() | backgroundBusy() | !looper().isIdle();
			long now = realMillis();
			if (busy) {
				quietSince = now;
			} else if (now - quietSince > 300) {
				return;
			}
			// A short real-time wait gives Volley and the app's other threads a chance to deliver
			// before the next idle.
			pause(15);
		}
	}

	/**
	 * Real elapsed time for settle's quiet window and deadline and for waitSeconds, kept apart
	 * from the phone clock that advance moves.
	 */
	private static long realMillis() {
		return Instant.now().toEpochMilli();
	}

	/**
	 * Never counted down, so await always runs its full timeout; it serves only as a real-time
	 * sleep.
	 */
	private static final CountDownLatch NEVER = new CountDownLatch(1);

	/**
	 * Waits in real time. Robolectric turns Thread.sleep, LockSupport.parkNanos and the system clock in
	 * this code into the phone's clock, which must not move here.
	 */
	static void pause(long millis) {
		try {
			NEVER.await(millis, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			// Restores the interrupt flag so the caller can still see it; the wait just ends
			// early.
			Thread.currentThread().interrupt();
		}
	}

	/** Lets the given milliseconds of phone time pass. */
	public void advance(long millis) {
		// Steps of at most 100 ms: 250 ms runs as 100, 100 and 50. After each step a frame is
		// drawn and, if an activity changed or a Volley request is open, the phone is settled
		// before the clock moves on.
		for (long t = 0; t < millis; t += 100) {
			looper().idleFor(Duration.ofMillis(Math.min(100, millis - t)));
			drawFrame();
			if (follow() | volleyBusy()) {
				settle();
			}
		}
		// A final settle covers work queued by the last step.
		settle();
	}

	/** Draws the windows as the phone does each frame, so that scrolls (a pager turning its page) run on. */
	private void drawFrame() {
		// Recording into a Picture runs each view's draw, and with it computeScroll, without
		// keeping pixels; Math.max(1, ...) keeps the size at least 1×1 for a root not yet laid
		// out.
		for (View root : roots()) {
			Picture frame = new Picture();
			root.draw(frame.beginRecording(Math.max(1, root.getWidth()), Math.max(1, root.getHeight())));
			frame.endRecording();
		}
	}

	/** The app's own work off the main thread still running: an upload, the APK download, an AsyncTask. */
	private static boolean backgroundBusy() {
		// Looks at every live thread in the JVM and goes by name alone, so any thread with a
		// matching name counts, whichever code created it.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			String name = t.getName();
			if (name.equals("RequestManager-post") || name.equals("downloadApk") || name.startsWith("AsyncTask #")
					&& (t.getState() == Thread.State.RUNNABLE || t.getState() == Thread.State.BLOCKED)) {
				return true;
			}
		}
		return false;
	}

	private boolean volleyBusy() {
		try {
			// Reads RequestQueue's private mCurrentRequests by reflection; Volley keeps a request
			// in that set from add until it finishes, so a non-empty set means a reply or callback
			// is still due.
			RequestQueue queue = VolleyHelper.getRequestQueue();
			Field f = RequestQueue.class.getDeclaredField("mCurrentRequests");
			f.setAccessible(true);
			Set<?> current = (Set<?>) f.get(queue);
			// Locks the set as Volley does when adding and removing, so this read does not race
			// the network threads.
			synchronized (current) {
				return !current.isEmpty();
			}
		} catch (Exception e) {
			// Any failure, such as no queue yet or a renamed field, counts as idle, so settle
			// cannot wait on it.
			return false;
		}
	}

	/** Starts what the app asked for and closes what it finished; true when anything changed. */
	private boolean follow() {
		// Order matters: services first, then activities started from the top (each open changes
		// the top, so the loop goes on to drain the new top's queue), then a sweep closing
		// finishing screens.
		boolean changed = false;
		Intent serviceIntent;
		while ((serviceIntent = shadowOf(app()).getNextStartedService()) != null) {
			startService(serviceIntent);
			changed = true;
		}
		IntentForResult started;
		while (top() != null && (started = shadowOf(top()).getNextStartedActivityForResult()) != null) {
			open(started.intent, started.requestCode);
			changed = true;
		}
		// Walking from the end keeps indices valid as close removes entries, and closes the top
		// first so results pass down one screen at a time.
		for (int i = stack.size() - 1; i >= 0; i--) {
			Screen screen = stack.get(i);
			if (screen.controller.get().isFinishing()) {
				close(i);
				changed = true;
			}
		}
		return changed;
	}

	@SuppressWarnings("unchecked")
	private void startService(Intent intent) {
		try {
			// Builds the service from the intent's component, runs onCreate and onStartCommand
			// with flags 0 and start id 1, and keeps the instance; a class that cannot be loaded
			// ends the test with IllegalStateException.
			Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			Service service = Robolectric.buildService(cls, intent).create().startCommand(0, 1).get();
			services.add(service);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	@SuppressWarnings("unchecked")
	private void open(Intent intent, int requestCode) {
		// Becomes the single pending outside request when there is no component, or when the
		// component is in another package and no activity resolves for it; a newer outside request
		// replaces an older one.
		ComponentName component = intent.getComponent();
		if (component == null || !component.getPackageName().equals(app().getPackageName())
				&& app().getPackageManager().resolveActivity(intent, 0) == null) {
			outside = new IntentForResult(intent, requestCode, null);
			return;
		}
		Class<? extends Activity> cls;
		try {
			// A component in this package whose class cannot be loaded is treated the same as an
			// outside app.
			cls = (Class<? extends Activity>) Class.forName(component.getClassName());
		} catch (ClassNotFoundException e) {
			outside = new IntentForResult(intent, requestCode, null);
			return;
		}
		Activity current = top();
		// An intent for the class already on top, when single-top applies, goes to that instance
		// through onNewIntent instead of stacking a second one; its request code is not kept.
		if (current != null && current.getClass() == cls && singleTop(intent, component)) {
			stack.get(stack.size() - 1).controller.newIntent(intent);
			return;
		}
		// The old top is paused and stopped before the new one is created, as on a device; a
		// finishing top is left for follow to close.
		if (current != null && !current.isFinishing()) {
			stack.get(stack.size() - 1).controller.pause().stop();
		}
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
		stack.add(new Screen(controller, intent, requestCode));
		// setup runs create, start, postCreate, resume and visible, so the new screen is live
		// before open returns.
		controller.setup();
		// The new window gives its first focusable view the focus, as Android did for every app before 9.
		View decor = controller.get().getWindow().getDecorView();
		if (decor.findFocus() == null) {
			decor.restoreDefaultFocus();
		}
	}

	private boolean singleTop(Intent intent, ComponentName component) {
		// Either FLAG_ACTIVITY_SINGLE_TOP on the intent or launchMode singleTop in the manifest
		// qualifies; a failed lookup counts as standard mode.
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
			return true;
		}
		try {
			ActivityInfo info = app().getPackageManager().getActivityInfo(component, 0);
			return info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP;
		} catch (Exception e) {
			return false;
		}
	}

	private void close(int index) {
		// wasTop compares with the size after removal: removing index 2 from three entries leaves
		// two, so it was the top. Only the top is paused and stopped here, since open already
		// stopped the screens below.
		Screen screen = stack.remove(index);
		Activity closing = screen.controller.get();
		boolean wasTop = index == stack.size();
		if (wasTop) {
			screen.controller.pause().stop();
		}
		screen.controller.destroy();
		if (wasTop && !stack.isEmpty()) {
			Screen below = stack.get(stack.size() - 1);
			// A result goes back only if the closing screen was opened for one (request code 0 or
			// more), with its result code and data from the shadow; the screen below then restarts
			// and resumes unless it is finishing too, in which case the same follow sweep closes
			// it next.
			if (screen.requestCode >= 0) {
				shadowOf(below.controller.get()).receiveResult(screen.intent, shadowOf(closing).getResultCode(),
						shadowOf(closing).getResultIntent());
			}
			if (!below.controller.get().isFinishing()) {
				below.controller.restart().start().resume();
			}
		}
	}

	// ---------------------------------------------------------------------------------------------
	// What the user does

	public View find(String idName) {
		// One on the screen first (a pager keeps its pages beside the screen shown too).
		for (boolean onScreen : new boolean[] { true, false }) {
			// The dialog root comes before the window root, so a dialog's view wins over one with
			// the same id behind it. The first pass needs the view within the visible area; the
			// second accepts any shown view.
			for (View root : roots()) {
				View v = find(root, idName, onScreen);
				if (v != null) {
					return v;
				}
			}
		}
		throw new IllegalArgumentException("没有找到控件: " + idName);
	}

	private View find(View v, String idName, boolean onScreen) {
		// isShown is false when any ancestor is not VISIBLE, so a hidden subtree is cut off at its
		// top; in the on-screen pass getGlobalVisibleRect also drops views lying wholly outside
		// the visible area.
		if (!v.isShown() || onScreen && !v.getGlobalVisibleRect(new Rect())) {
			return null;
		}
		// Depth-first in child order: when several views share an id, the first in tree order
		// wins.
		if (idName.equals(idName(v))) {
			return v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View found = find(g.getChildAt(i), idName, onScreen);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The first shown view of that type. */
	public <T extends View> T first(Class<T> type) {
		for (View root : roots()) {
			T v = first(root, type);
			if (v != null) {
				return v;
			}
		}
		throw new IllegalArgumentException("没有找到: " + type.getSimpleName());
	}

	/**
	 * Same depth-first walk as find, but by type and without the visible-area check, so a shown
	 * view scrolled out of sight can match.
	 */
	private static <T extends View> T first(View v, Class<T> type) {
		if (!v.isShown()) {
			return null;
		}
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				T found = first(g.getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public View findText(String text) {
		for (View root : roots()) {
			View v = findText(root, text);
			if (v != null) {
				return v;
			}
		}
		throw new IllegalArgumentException("没有找到文字: " + text);
	}

	private View findText(View v, String text) {
		if (!v.isShown()) {
			return null;
		}
		// Exact match on the whole text after toString, so spacing and line breaks must agree.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View found = findText(g.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The windows the user sees, the front one first. */
	private List<View> roots() {
		// Only the front dialog and the top activity's window are searched; windows of screens
		// below are not.
		List<View> roots = new ArrayList<View>();
		Dialog dialog = shownDialog();
		if (dialog != null) {
			roots.add(dialog.getWindow().getDecorView());
		}
		if (top() != null) {
			roots.add(top().getWindow().getDecorView());
		}
		return roots;
	}

	private Dialog shownDialog() {
		// ShadowDialog reports every dialog shown during the test; the last one in its order that
		// is still showing and whose owning activity is not finishing becomes the front dialog.
		Collection<Dialog> shown = ShadowDialog.getShownDialogs();
		Dialog last = null;
		for (Dialog d : shown) {
			// A dialog left open by a closed screen went with its window.
			Context owner = d.getContext();
			// Unwraps wrapper contexts around the dialog's context until an Activity or a context
			// that is no wrapper is reached.
			while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
				owner = ((ContextWrapper) owner).getBaseContext();
			}
			if (d.isShowing() && !(owner instanceof Activity && ((Activity) owner).isFinishing())) {
				last = d;
			}
		}
		return last;
	}

	public Phone tap(String idName) {
		return click(find(idName));
	}

	public Phone tapText(String text) {
		return click(findText(text));
	}

	private Phone click(View v) {
		View target = v;
		// Climbs from the found view to the nearest ancestor that is clickable or has a click
		// listener, such as a label inside a clickable row. Reaching a direct child of an
		// AdapterView first turns the tap into an item click at that row's position; if nothing
		// qualifies, the found view itself is clicked.
		while (target != null && !target.isClickable() && !target.hasOnClickListeners()) {
			if (target.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) target.getParent();
				int position = list.getPositionForView(target);
				list.performItemClick(target, position, list.getItemIdAtPosition(position));
				settle();
				return this;
			}
			target = target.getParent() instanceof View ? (View) target.getParent() : null;
		}
		(target == null ? v : target).performClick();
		settle();
		// After settling, any pager whose page the click changed is moved to its resting offset.
		glidePagers(top() == null ? null : top().getWindow().getDecorView());
		return this;
	}

	/** A pager the tap set to another page glides there on the screen's next frames. */
	private void glidePagers(View v) {
		if (v instanceof ViewPager) {
			ViewPager pager = (ViewPager) v;
			// A pager rests when scrollX equals current item times (width + page margin): page 2
			// of a 1080-pixel pager with no margin rests at 2160. At most 40 frames of 16 ms are
			// run.
			for (int i = 0; i < 40 && pager.getScrollX() != pager.getCurrentItem() * (pager.getWidth() + pager.getPageMargin()); i++) {
				looper().idleFor(Duration.ofMillis(16));
				pager.computeScroll();
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				glidePagers(((ViewGroup) v).getChildAt(i));
			}
		}
	}

	public Phone type(String idName, String text) {
		// For a date picker, the 1-based month in the text becomes DatePicker's 0-based month:
		// 2020-3-5 sets year 2020, month 2, day 5. Text without three numeric parts throws.
		if (find(idName) instanceof DatePicker) {
			// A date picker is set to the date "YYYY-M-D" as its wheels would be turned.
			String[] date = text.trim().split("-");
			((DatePicker) find(idName)).updateDate(Integer.parseInt(date[0]), Integer.parseInt(date[1]) - 1,
					Integer.parseInt(date[2]));
			settle();
			return this;
		}
		// Any other view must be an EditText; focus is requested first so focus listeners and
		// getCurrentFocus see the field, then setText fires its text watchers.
		EditText edit = (EditText) find(idName);
		edit.requestFocus();
		edit.setText(text);
		settle();
		return this;
	}

	/** Taps row N of a list, grid or expandable list. */
	public Phone item(String idName, int n) {
		// setSelection followed by a forced layout brings row n among the children; the child
		// index is n minus the first visible position, so n = 12 with rows 10 to 15 shown gives
		// child 2.
		AdapterView<?> list = (AdapterView<?>) find(idName);
		list.setSelection(n);
		layout(list);
		View row = list.getChildAt(n - list.getFirstVisiblePosition());
		if (row == null) {
			// A flipper holds only the row it shows.
			row = list.getSelectedView();
		}
		// When the list takes no row taps, the tap lands on what the row makes tappable (a banner picture).
		View target = row == null ? null : tappable(row);
		// performItemClick returns false when the list has no item-click listener; only then is
		// the row's first view with a click listener clicked.
		if (!list.performItemClick(row, n, list.getItemIdAtPosition(n)) && target != null) {
			target.performClick();
		}
		settle();
		return this;
	}

	/**
	 * Depth-first with the row itself checked first, so the outermost view with a click listener
	 * wins.
	 */
	private static View tappable(View v) {
		if (v.hasOnClickListeners()) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = tappable(((ViewGroup) v).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Scrolls a list to its end, as a flick that comes to rest there; other views: see pullUp. */
	public Phone scroll(String idName) {
		View v = find(idName);
		if (!(v instanceof AbsListView)) {
			return pullUp(v);
		}
		AbsListView list = (AbsListView) v;
		// Selecting the last row and laying out brings the list's end onto the screen before its
		// scroll listener is told anything.
		list.setSelection(list.getCount() - 1);
		layout(list);
		try {
			// The scroll listener is private in AbsListView and read by reflection; reporting
			// touch-scroll and then idle means a listener that acts when scrolling stops finds the
			// list already at its end.
			Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
			f.setAccessible(true);
			AbsListView.OnScrollListener listener = (AbsListView.OnScrollListener) f.get(list);
			if (listener != null) {
				listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
				listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		settle();
		return this;
	}

	/** Brings a pull-to-refresh view's content to its end, then pulls it further up and lets go. */
	private Phone pullUp(View v) {
		// Searches only inside v; the inner ScrollView is scrolled to its child's full height,
		// which ScrollView clamps to its maximum, so the content ends at its bottom.
		ScrollView content = v instanceof ViewGroup ? first((ViewGroup) v, ScrollView.class) : null;
		if (content != null && content.getChildCount() > 0) {
			content.scrollTo(0, content.getChildAt(0).getHeight());
			layout(content);
		}
		// Finger travel scales with display density: from 10 px above the bottom, ten moves of 20
		// dp each, 16 ms apart, then up at 200 dp above the start; at density 2 that is 400 px
		// upward.
		float density = v.getResources().getDisplayMetrics().density;
		float x = v.getWidth() / 2f;
		float y = v.getHeight() - 10;
		long t = SystemClock.uptimeMillis();
		touch(v, t, MotionEvent.ACTION_DOWN, x, y);
		for (int i = 1; i <= 10; i++) {
			touch(v, t + i * 16, MotionEvent.ACTION_MOVE, x, y - i * 20 * density);
		}
		touch(v, t + 200, MotionEvent.ACTION_UP, x, y - 200 * density);
		settle();
		return this;
	}

	/** Pulls a pull-to-refresh view down with a finger and lets go. */
	public Phone pull(String idName) {
		View v = find(idName);
		// The finger first brings the content back to its top.
		AbsListView list = v instanceof ViewGroup ? first((ViewGroup) v, AbsListView.class) : null;
		if (list != null) {
			list.setSelection(0);
			layout(list);
		}
		// Mirror of pullUp: the finger starts 10 px below the top and moves down 20 dp per step,
		// 200 dp in all, over 200 ms of event time.
		float density = v.getResources().getDisplayMetrics().density;
		float x = v.getWidth() / 2f;
		float y = 10;
		long t = SystemClock.uptimeMillis();
		touch(v, t, MotionEvent.ACTION_DOWN, x, y);
		for (int i = 1; i <= 10; i++) {
			touch(v, t + i * 16, MotionEvent.ACTION_MOVE, x, y + i * 20 * density);
		}
		touch(v, t + 200, MotionEvent.ACTION_UP, x, y + 200 * density);
		settle();
		return this;
	}

	/** Swipes a pager on to its next page with a finger from right to left. */
	public Phone swipe(String idName) {
		View v = find(idName);
		// Starts at 90% of the width and moves left 7% per step for ten steps, ending at 20%: on a
		// 1000-pixel pager, from 900 to 200.
		float y = v.getHeight() / 2f;
		float x = v.getWidth() * 0.9f;
		float step = v.getWidth() * 0.07f;
		long t = SystemClock.uptimeMillis();
		touch(v, t, MotionEvent.ACTION_DOWN, x, y);
		for (int i = 1; i <= 10; i++) {
			touch(v, t + i * 16, MotionEvent.ACTION_MOVE, x - i * step, y);
		}
		touch(v, t + 200, MotionEvent.ACTION_UP, x - 10 * step, y);
		// The pager glides to the page on the screen's next frames.
		for (int i = 0; i < 40; i++) {
			looper().idleFor(Duration.ofMillis(16));
			v.computeScroll();
		}
		// Settles only after the 40 frames of glide have run.
		settle();
		return this;
	}

	private static void touch(View v, long time, int action, float x, float y) {
		// Down time equals event time and no meta state is set; the event goes straight to the
		// view rather than through its window, and is recycled afterwards.
		MotionEvent e = MotionEvent.obtain(time, time, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	private void layout(View v) {
		// A layout pass runs on the next frame.
		looper().idleFor(Duration.ofMillis(50));
		// Measures and lays out the whole window at its current size with exact specs, so the new
		// selection places its rows now rather than on a later traversal.
		View root = v.getRootView();
		root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
		root.layout(0, 0, root.getWidth(), root.getHeight());
	}

	public Phone back() {
		// Precedence: a pending outside request is dropped first, then the front dialog gets back,
		// then the top activity gets the key.
		Dialog dialog = shownDialog();
		if (outside != null) {
			// Back leaves the outside app (dialer, camera...): it answers "cancelled".
			IntentForResult left = outside;
			outside = null;
			// The cancel result is handed over only when the app asked for a result.
			if (left.requestCode >= 0) {
				shadowOf(top()).receiveResult(left.intent, Activity.RESULT_CANCELED, null);
			}
		} else if (dialog != null) {
			dialog.onBackPressed();
		} else if (top() != null) {
			// The key as the phone sends it: a screen that handles the back key itself gets it first.
			top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		}
		settle();
		return this;
	}

	public Phone waitSeconds(double seconds) {
		// Phone time moves by the full amount through advance; because advance itself takes real
		// time, only what remains of the same span is waited in real time: 3 s asked with advance
		// taking 1.2 s leaves 1.8 s of pause.
		long until = realMillis() + (long) (seconds * 1000);
		advance((long) (seconds * 1000));
		// The app's own threads (count-downs) tick in real time: they get the same time.
		pause(Math.max(0, until - realMillis()));
		settle();
		return this;
	}

	/** Answers the app's request to a camera, album or crop app with the given image. */
	public Phone pick(File image) throws IOException {
		if (outside == null) {
			throw new IllegalStateException("没有等待图片的请求");
		}
		// If the request named an output Uri through EXTRA_OUTPUT, the image is copied to its path
		// and that Uri is returned; otherwise a file Uri of the image itself is returned. With
		// return-data set, the decoded bitmap also goes into the data extra.
		Intent request = outside.intent;
		Intent data = new Intent();
		Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		if (output != null) {
			copy(image, new File(output.getPath()));
			data.setData(output);
		} else {
			data.setData(Uri.fromFile(image));
		}
		if (request.getBooleanExtra("return-data", false)) {
			data.putExtra("data", BitmapFactory.decodeFile(image.getAbsolutePath()));
		}
		outside = null;
		shadowOf(top()).receiveResult(request, Activity.RESULT_OK, data);
		settle();
		return this;
	}

	private static void copy(File from, File to) throws IOException {
		// Parent folders are created first; the copy runs in 8 KB chunks until read returns no
		// bytes.
		to.getParentFile().mkdirs();
		InputStream in = Files.newInputStream(from.toPath());
		OutputStream out = new FileOutputStream(to);
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		out.close();
		in.close();
	}

	/** Draws what the screen shows into a PNG file. */
	public Phone shot(File file) throws IOException {
		View root = top().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);
		// A shown dialog is drawn centred over a black layer at alpha 0x80, on top of the screen
		// already drawn.
		Dialog dialog = shownDialog();
		if (dialog != null) {
			View d = dialog.getWindow().getDecorView();
			canvas.drawARGB(0x80, 0, 0, 0);
			canvas.save();
			canvas.translate((root.getWidth() - d.getWidth()) / 2f, (root.getHeight() - d.getHeight()) / 2f);
			d.draw(canvas);
			canvas.restore();
		}
		FileOutputStream out = new FileOutputStream(file);
		// The quality argument has no effect on PNG, which is lossless.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return this;
	}

	// ---------------------------------------------------------------------------------------------
	// What the screen shows

	/** The app's open request to an outside app (camera, album, crop, dialer, installer), null if none. */
	public Intent outsideRequest() {
		return outside == null ? null : outside.intent;
	}

	public String latestToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The text of the view with that id, as shown. */
	public String text(String idName) {
		return ((TextView) find(idName)).getText().toString();
	}

	public void print(PrintStream out) {
		// Dumps the top screen as an indented tree: the dialog first when shown, then the page,
		// then any pending outside request, and finally clipboard text and the latest toast, each
		// only when it changed since the previous print.
		if (top() == null) {
			out.println("== (应用已退出)");
			return;
		}
		out.println("== " + top().getClass().getSimpleName());
		Dialog dialog = shownDialog();
		if (dialog != null) {
			out.println("[对话框]");
			print(dialog.getWindow().getDecorView(), out, "  ");
			out.println("[页面]");
		}
		print(top().getWindow().getDecorView(), out, "");
		if (outside != null) {
			out.println("[外部应用] " + outside.intent.getAction() + " " + (outside.intent.getData() == null ? "" : outside.intent.getData()));
		}
		ClipData clip = ((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
		String copied = clip == null || clip.getItemCount() == 0 ? null : String.valueOf(clip.getItemAt(0).getText());
		if (copied != null && !copied.equals(clipSeen)) {
			out.println("[剪贴板] " + copied);
			clipSeen = copied;
		}
		int shown = ShadowToast.shownToastCount();
		// Counts since the last print: if two toasts appeared, only the newest text is printed.
		if (shown > toastsSeen) {
			out.println("[提示] " + latestToast());
			toastsSeen = shown;
		}
	}

	private void print(View v, PrintStream out, String indent) {
		// Views that are not shown or lie wholly outside the visible area are skipped together
		// with their subtrees.
		if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) {
			return;
		}
		String id = idName(v);
		String text = null;
		// CompoundButton and EditText are TextView subclasses, so they must be tested before
		// TextView.
		if (v instanceof CompoundButton) {
			text = ((CompoundButton) v).getText() + (((CompoundButton) v).isChecked() ? " [已选]" : " [未选]");
		} else if (v instanceof EditText) {
			EditText e = (EditText) v;
			text = e.getText().length() > 0 ? "[输入] " + e.getText() : "[输入] (" + e.getHint() + ")";
		} else if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			text = t.length() > 0 ? t.toString().replace('\n', ' ') : null;
		} else if (v instanceof ImageView && id != null) {
			text = "[图]";
		} else if (v instanceof DatePicker) {
			DatePicker d = (DatePicker) v;
			out.println(indent + id + ": [日期] " + d.getYear() + "-" + (d.getMonth() + 1) + "-" + d.getDayOfMonth());
			return;
		}
		// A list prints its row count and indents its children one level more; other views print
		// only with text or with a resource id and clickable.
		if (v instanceof AdapterView) {
			out.println(indent + (id == null ? "(列表)" : id) + ": [" + ((AdapterView<?>) v).getCount() + " 行]");
			indent = indent + "  ";
		} else if (text != null || (id != null && v.isClickable())) {
			out.println(indent + (id == null ? "-" : id) + (text == null ? "" : ": " + text));
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				print(g.getChildAt(i), out, indent);
			}
		}
	}

	private static String idName(View v) {
		// getResourceEntryName throws for an id it does not know, which also yields null.
		if (v.getId() == View.NO_ID || (v.getId() >>> 24) == 0) { // no package: an id set in code, not a resource
			return null;
		}
		try {
			return v.getResources().getResourceEntryName(v.getId());
		} catch (Exception e) {
			return null;
		}
	}
}
