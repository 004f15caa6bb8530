package com.torrelio.asfp.host;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

/**
 * The device's part when Robolectric hosts the app: it starts activities and services the way
 * Android does (an activity stack with results and lifecycles), runs the main looper in step with
 * real time, and lets a person (or a test) tap, type, pick list items and go back by view id
 * name, and read what the screen shows.
 */
public class Device {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Bottom first; the last entry is the current activity.
	 */
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	/**
	 * An activity started for a result, mapped to its requester and request code; the entry goes
	 * when the activity is destroyed.
	 */
	private final Map<Activity, Object[]> requests = new HashMap<Activity, Object[]>();
	/**
	 * One controller per service class name, so a second start reaches the running instance.
	 */
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	/** Intents the app sent to other apps (calls, shares, installs), newest last. */
	public final List<Intent> outside = new ArrayList<Intent>();
	/**
	 * Counts toasts from when this device is made, so toasts shown earlier in the same process are
	 * not reported as new.
	 */
	private int toastsSeen = ShadowToast.shownToastCount();
	/**
	 * Start ids handed to services, shared by all of them and counting up from 1.
	 */
	private int serviceStarts;

	/** Starts the app from its launcher activity, as Android does on a tap on its icon. */
	public static Device start() {
		Device device = new Device();
		// A phone's shared storage is mounted (Robolectric starts with it removed).
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		// The system keeps the connectivity state as a sticky broadcast: a receiver registered for it gets it at once.
		device.app.sendStickyBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
		// Runs what the broadcast and the application queued before the launcher activity is
		// created.
		device.pump();
		device.open(device.app.getPackageManager().getLaunchIntentForPackage(device.app.getPackageName()));
		return device;
	}

	public Activity current() {
		// Null once every activity has finished.
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** Opens an activity with the intent, as when another app or the system starts it. */
	public void open(Intent intent) {
		// A request code of -1 records no requester, as with startActivity.
		launch(intent, null, -1);
		pump();
	}

	/** An outside app (camera, gallery) returns its result to the current activity, as Android delivers it. */
	public void result(int requestCode, int resultCode, Intent data) {
		// onActivityResult is protected, so it is called by reflection. There must be a current
		// activity.
		org.robolectric.util.ReflectionHelpers.callInstanceMethod(Activity.class, current(), "onActivityResult",
				org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, requestCode),
				org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, resultCode),
				org.robolectric.util.ReflectionHelpers.ClassParameter.from(Intent.class, data));
		pump();
	}

	private void launch(Intent intent, Activity requester, int requestCode) {
		ComponentName component = intent.getComponent();
		if (component == null) {
			component = intent.resolveActivity(app.getPackageManager());
		}
		// Implicit intents that nothing in this app handles are kept in outside, not run.
		if (component == null || !component.getPackageName().equals(app.getPackageName())) {
			outside.add(intent);
			return;
		}
		try {
			Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
			ActivityInfo info = app.getPackageManager().getActivityInfo(component, 0);
			// A singleTask or singleTop activity, or an intent with CLEAR_TOP, looks down the
			// stack for an instance of the same class. Everything above it is destroyed. The
			// single modes then reuse it through onNewIntent. CLEAR_TOP alone destroys it too and
			// builds a new one.
			boolean single = info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK || info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP;
			boolean clearTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
			for (int i = stack.size() - 1; i >= 0 && (single || clearTop); i--) {
				if (stack.get(i).get().getClass() == type) {
					while (stack.size() > i + 1) {
						destroy(stack.remove(stack.size() - 1));
					}
					ActivityController<? extends Activity> found = stack.get(i);
					if (single) {
						found.newIntent(intent).resume();
						return;
					}
					destroy(stack.remove(i));
					break;
				}
			}
			// The old top pauses before the new one is created and stops only after it resumes,
			// the order Android uses.
			ActivityController<? extends Activity> top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
			if (top != null) {
				top.pause();
			}
			// setup() without its visible() and windowFocusChanged(): those idle the looper with the clock moving by
			// frames, where a pull-to-refresh that starts on open would spin its scroller (it reposts at once).
			ActivityController<? extends Activity> next = Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume();
			// Attaches and shows the decor by hand, so windows() and isShown() see the new screen
			// without a looper idle.
			org.robolectric.util.ReflectionHelpers.setField(next.get(), "mDecor", next.get().getWindow().getDecorView());
			org.robolectric.util.ReflectionHelpers.callInstanceMethod(next.get(), "makeVisible");
			stack.add(next);
			// Only a requester with a request code of 0 or more gets a result later.
			if (requester != null && requestCode >= 0) {
				requests.put(next.get(), new Object[] { requester, requestCode });
			}
			if (top != null) {
				top.stop();
			}
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("not in the manifest: " + component, e);
		}
	}

	private void destroy(ActivityController<? extends Activity> c) {
		c.pause().stop().destroy();
		// Dropping the request here means a destroyed activity never delivers a result.
		requests.remove(c.get());
	}

	/** Runs what the app has queued, with the clock in step with real time, until it has been quiet a while. */
	public void pump() {
		// quiet is the wall time of the last busy step. The loop returns after 400 ms with nothing
		// due, or after 20 s even if work continues.
		long quiet = System.currentTimeMillis();
		long end = quiet + 20000;
		while (System.currentTimeMillis() < end && System.currentTimeMillis() - quiet < 400) {
			// A task due within half a second (a pull-to-refresh header closing after its shortest loading time)
			// is work still going on: activity starts idle the looper without moving the clock, and would spin on it.
			boolean busy = soon();
			// 10 ms on, then what is due, a bounded number of tasks: one that posts itself again at once (a
			// scroller's next frame, pull-to-refresh) runs again on the next step, as frames do on a device.
			org.robolectric.shadows.ShadowSystemClock.advanceBy(Duration.ofMillis(10));
			// At most 500 tasks a step.
			for (int n = 0; n < 500 && !shadowOf(Looper.getMainLooper()).isIdle(); n++) {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
			// A pager turns its page as the device draws frames, which Robolectric does not.
			for (View w : windows()) {
				turnPages(w);
			}
			// Activities start and finish only then: a task that posts itself again at once would spin there.
			busy |= soon() || settle();
			// Any work restarts the 400 ms quiet window.
			if (busy) {
				quiet = System.currentTimeMillis();
			} else {
				try {
					// When idle, sleeping 10 ms keeps the 10 ms clock step near wall time.
					Thread.sleep(10);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	/**
	 * computeScroll moves a pager's scroller to the current clock. Every child is visited, so
	 * nested pagers turn too.
	 */
	private static void turnPages(View v) {
		if (v instanceof ViewPager) {
			v.computeScroll();
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			turnPages(((ViewGroup) v).getChildAt(i));
		}
	}

	/** A page that a pager keeps laid out beside the one it shows. */
	private static boolean offPage(View v) {
		// For example, with a pager 480 wide scrolled to 480, a page spanning 0..480 is off, while
		// one spanning 480..960 is shown. A pager not yet laid out (width 0) hides nothing.
		View p = v.getParent() instanceof ViewPager ? (View) v.getParent() : null;
		return p != null && p.getWidth() > 0 && (v.getRight() <= p.getScrollX() || v.getLeft() >= p.getScrollX() + p.getWidth());
	}

	private boolean soon() {
		Duration next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime();
		// A zero time is read as nothing scheduled. If a task is due at uptime 12300 and it is now
		// 12000, that is 300 ms away, so it counts as soon.
		return !shadowOf(Looper.getMainLooper()).isIdle() || !next.isZero() && next.toMillis() - android.os.SystemClock.uptimeMillis() <= 500;
	}

	/** Applies started and finished activities and services; true when anything changed. */
	private boolean settle() {
		boolean changed = false;
		IntentForResult started;
		while ((started = shadowOf(app).getNextStartedActivityForResult()) != null) {
			// Takes the same start off the plain queue too, so the two queues stay in line.
			shadowOf(app).getNextStartedActivity();
			// The requester is whichever activity is on top when the start is applied.
			launch(started.intent, current(), started.requestCode);
			changed = true;
		}
		// Walks down from the top, so removing entry i leaves the entries still to visit in place.
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = stack.get(i);
			if (!c.get().isFinishing()) {
				continue;
			}
			boolean top = i == stack.size() - 1;
			stack.remove(i);
			Activity done = c.get();
			// Read before destroy() removes it.
			Object[] request = requests.get(done);
			destroy(c);
			ActivityController<? extends Activity> below = top && !stack.isEmpty() ? stack.get(stack.size() - 1) : null;
			// A result is delivered only while its requester is still on the stack. It arrives
			// before the activity below resumes, as on Android.
			if (request != null && stack.contains(controllerOf((Activity) request[0]))) {
				org.robolectric.util.ReflectionHelpers.callInstanceMethod(Activity.class, request[0], "onActivityResult",
						org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, request[1]),
						org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, shadowOf(done).getResultCode()),
						org.robolectric.util.ReflectionHelpers.ClassParameter.from(Intent.class, shadowOf(done).getResultIntent()));
			}
			if (below != null) {
				below.restart().resume();
			}
			changed = true;
		}
		Intent service;
		while ((service = shadowOf(app).getNextStartedService()) != null) {
			String name = service.getComponent().getClassName();
			ServiceController<? extends Service> c = services.get(name);
			try {
				// The first start creates the service; a later start passes the new intent to the
				// running one.
				if (c == null) {
					c = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), service).create();
					services.put(name, c);
				} else {
					c.withIntent(service);
				}
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			c.startCommand(0, ++serviceStarts);
			changed = true;
		}
		List<String> stopped = new ArrayList<String>();
		// Both stopService calls and stopSelf end a service. The keys are copied so removal does
		// not upset the loop.
		for (Intent stop; (stop = shadowOf(app).getNextStoppedService()) != null;) {
			stopped.add(stop.getComponent().getClassName());
		}
		for (String name : new ArrayList<String>(services.keySet())) {
			if (shadowOf(services.get(name).get()).isStoppedBySelf() || stopped.contains(name)) {
				services.remove(name).destroy();
				changed = true;
			}
		}
		return changed;
	}

	private ActivityController<? extends Activity> controllerOf(Activity a) {
		for (ActivityController<? extends Activity> c : stack) {
			if (c.get() == a) {
				return c;
			}
		}
		return null;
	}

	/** The running service of that class, or null. */
	public Service service(Class<? extends Service> type) {
		ServiceController<? extends Service> c = services.get(type.getName());
		return c == null ? null : c.get();
	}

	/** The root views of the current activity's windows, bottom first: its own, then dialogs and popups. */
	@SuppressWarnings("unchecked")
	public List<View> windows() {
		List<View> out = new ArrayList<View>();
		Activity top = current();
		// The activity's own window first: its decor's context is not the activity, so the loop below misses it.
		if (top != null) {
			out.add(top.getWindow().getDecorView());
		}
		try {
			// mViews holds every attached root view. It is copied because showing or closing a
			// window changes it.
			Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
			Field f = global.getClass().getDeclaredField("mViews");
			f.setAccessible(true);
			for (View v : new ArrayList<View>((List<View>) f.get(global))) {
				// A popup belongs to the window its token names, whatever context made it (CityPopupWindow keeps its first caller's).
				if (v.isShown() && !out.contains(v) && (activityOf(v.getContext()) == top || top != null
						&& ((android.view.WindowManager.LayoutParams) v.getLayoutParams()).token == top.getWindow().getDecorView().getWindowToken())) {
					out.add(v);
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return out;
	}

	private static Activity activityOf(Context c) {
		// Unwraps context wrappers until an Activity is found. Returns null when the chain ends
		// without one.
		while (c instanceof ContextWrapper && !(c instanceof Activity)) {
			c = ((ContextWrapper) c).getBaseContext();
		}
		return c instanceof Activity ? (Activity) c : null;
	}

	/** The shown view with that id name, looked for from the topmost window down. */
	public View find(String idName) {
		// App ids first, then framework ids. If both lookups return 0, the loop is skipped and the
		// call throws.
		int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
		if (id == 0) {
			id = app.getResources().getIdentifier(idName, "id", "android");
		}
		List<View> windows = windows();
		// Topmost window first, so a dialog's view wins over the same id behind it.
		for (int i = windows.size() - 1; i >= 0 && id != 0; i--) {
			View v = find(windows.get(i), id);
			if (v != null) {
				return v;
			}
		}
		throw new IllegalArgumentException("no view '" + idName + "' on " + describe());
	}

	private static View find(View v, int id) {
		if (!v.isShown() || offPage(v)) {
			return null;
		}
		if (v.getId() == id) {
			return v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			// Last child first, so the view drawn on top wins.
			for (int i = g.getChildCount() - 1; i >= 0; i--) {
				View found = find(g.getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** A tap goes to the view, or to its closest clickable parent; a disabled view takes it without a click. */
	public void tap(String idName) {
		View v = find(idName);
		// When no ancestor is clickable, the root takes the tap.
		while (!v.isClickable() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		if (v.isEnabled()) {
			v.performClick();
		}
		pump();
	}

	public void type(String idName, String text) {
		TextView v = (TextView) find(idName);
		// Focus moves before the text arrives, as when a user taps the field and then types.
		v.requestFocus();
		v.setText(text);
		pump();
	}

	/** Picks row n of a list or grid (headers count), or turns a pager to page n. A row the list reports as not enabled takes no click. */
	public void item(String idName, int n) {
		View v = find(idName);
		if (v instanceof ViewPager) {
			((ViewPager) v).setCurrentItem(n);
		} else {
			AdapterView<?> list = (AdapterView<?>) v;
			View row = null;
			// row stays null when position n has no child on screen; the click is then sent with
			// no view.
			for (int i = 0; i < list.getChildCount(); i++) {
				if (list.getPositionForView(list.getChildAt(i)) == n) {
					row = list.getChildAt(i);
				}
			}
			// Adapters that are not ListAdapters always take the click.
			if (!(list.getAdapter() instanceof ListAdapter) || ((ListAdapter) list.getAdapter()).isEnabled(n)) {
				list.performItemClick(row, n, list.getAdapter().getItemId(n));
			}
		}
		pump();
	}

	/** The back key: closes the topmost dialog or popup, else goes to the activity. */
	public void back() {
		List<View> windows = windows();
		// With no window at all, get() throws IndexOutOfBoundsException, which Start reports.
		View top = windows.get(windows.size() - 1);
		if (windows.size() > 1) {
			// Down then up, as the hardware key sends them.
			top.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
			top.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
		} else if (current() != null) {
			current().onBackPressed();
		}
		pump();
	}

	/** New toast texts since the last call. */
	public List<String> toasts() {
		List<String> out = new ArrayList<String>();
		int count = ShadowToast.shownToastCount();
		// When several toasts were shown since the last call, only the latest text is returned.
		if (count > toastsSeen) {
			out.add(ShadowToast.getTextOfLatestToast());
		}
		toastsSeen = count;
		return out;
	}

	/** What the screen shows: the activity, then each visible text with its view id name, window by window. */
	public String describe() {
		StringBuilder sb = new StringBuilder();
		Activity top = current();
		sb.append("== ").append(top == null ? "(app closed)" : top.getClass().getSimpleName()).append(" ==\n");
		List<View> windows = windows();
		for (int i = 0; i < windows.size(); i++) {
			if (i > 0) {
				sb.append("-- window --\n");
			}
			texts(windows.get(i), sb);
		}
		// Reading toasts here consumes them, so a later toasts() call will not repeat them.
		for (String t : toasts()) {
			sb.append("toast: ").append(t).append('\n');
		}
		return sb.toString();
	}

	private void texts(View v, StringBuilder sb) {
		texts(v, "-", sb);
	}

	/** Each text under the id name of its own view, else of the closest parent that has one. */
	private void texts(View v, String owner, StringBuilder sb) {
		if (!v.isShown() || offPage(v)) {
			return;
		}
		// Views without an id (0 or -1) inherit the owner's name. The content frame is skipped so
		// it does not become every text's owner.
		String name = v.getId() > 0 && v.getId() != android.R.id.content ? app.getResources().getResourceEntryName(v.getId()) : owner;
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			String text = t.getText().toString().trim().replace("\n", " / ");
			// An empty field still appears, as [], so it can be found to type into.
			if (text.length() > 0 || v instanceof EditText) {
				sb.append(name).append(": ");
				if (v instanceof CompoundButton) {
					sb.append(((CompoundButton) v).isChecked() ? "[x] " : "[ ] ");
				}
				sb.append(v instanceof EditText ? "[" + text + "]" : text).append('\n');
			}
		} else if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			// A reference comparison: name is owner exactly when this view has no id name of its
			// own.
			if (v instanceof AdapterView && name != owner) {
				sb.append(name).append(": (list, ").append(((AdapterView<?>) v).getCount()).append(" rows: item ").append(name).append(" N)\n");
			}
			for (int i = 0; i < g.getChildCount(); i++) {
				// List children are named by list and position, for example "list 3", to match
				// "item list 3". A clickable group passes its own name down.
				texts(g.getChildAt(i), v instanceof AdapterView ? name + " " + ((AdapterView<?>) v).getPositionForView(g.getChildAt(i))
						: v.isClickable() ? name : owner, sb);
			}
		} else if (v.hasOnClickListeners() && name != owner) {
			sb.append(name).append(": (tap)\n");
		}
	}
}
