package com.dalravel.tv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ActivityThread;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Host side of the start command (not app code): inside a Robolectric sandbox it plays the device,
 * keeping the app's activity stack, letting background work finish, and pressing keys and views as a
 * TV remote would. screen() tells what the foreground window shows.
 */
public class Device {
	static final String PKG = "com.dalravel.tv";
	public final Application app = RuntimeEnvironment.getApplication();
	final ShadowLooper main = shadowOf(Looper.getMainLooper());
	final List<Entry> stack = new ArrayList<Entry>();
	final List<String> news = Collections.synchronizedList(new ArrayList<String>());
	final Set<SurfaceView> surfaces = Collections.newSetFromMap(new IdentityHashMap<SurfaceView, Boolean>());
	final Set<View> windows = Collections.newSetFromMap(new IdentityHashMap<View, Boolean>());
	int toasts, broadcasts;
	ShadowActivity.IntentForResult away; // another app's screen the app opened, in front until BACK

	static class Entry {
		ActivityController<? extends Activity> c;
		Intent intent;
		int request;
		boolean paused, stopped, failed;

		void pause() {
			if (!paused)
				c.pause();
			paused = true;
		}

		void stop() {
			pause();
			if (!stopped)
				c.stop();
			stopped = true;
		}

		void resume() {
			if (stopped)
				c.restart();
			if (paused)
				c.resume().topActivityResumed(true);
			paused = stopped = false;
		}
	}

	public Device() {
		instrumentation().setInTouchMode(false);
		// any URL plays for two minutes, and its video reports a size once it starts, as a stream would
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(120000, 0);
			info.scheduleEventAtOffset(1, (mp, shadow) -> {
				MediaPlayer.OnVideoSizeChangedListener l = ReflectionHelpers.getField(mp, "mOnVideoSizeChangedListener");
				if (l != null)
					l.onVideoSizeChanged(mp, 1280, 720);
			});
			return info;
		});
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> news.add("error: thread " + t.getName() + ": " + e));
	}

	static Instrumentation instrumentation() {
		return ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
	}

	/** Starts the MAIN/LAUNCHER activity as the home screen would (created and resumed; nothing settled yet). */
	public Activity boot() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(PKG);
		ResolveInfo ri = app.getPackageManager().queryIntentActivities(main, 0).get(0);
		start(main, new Intent(main).setClassName(PKG, ri.activityInfo.name), -1);
		surfaces();
		return top();
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).c.get();
	}

	void start(Intent asked, Intent intent, int request) {
		Entry below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (below != null)
			below.pause();
		Entry e = new Entry();
		e.intent = asked;
		e.request = request;
		try {
			e.c = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
			stack.add(e);
			e.c.setup();
		} catch (Throwable t) {
			e.failed = true;
			news.add("error: starting " + intent.getComponent().getShortClassName() + ": " + cause(t));
		}
		if (below != null && !below.c.get().isFinishing())
			below.stop();
	}

	/** Moves the stack on: starts what the app asked for, takes finished activities off. */
	boolean pump() {
		boolean moved = false;
		ShadowActivity.IntentForResult r;
		while ((r = ReflectionHelpers.callInstanceMethod(Shadow.extract(instrumentation()), "getNextStartedActivityForResult")) != null) {
			shadowOf(app).getNextStartedActivity();
			moved = true;
			Intent i = r.intent;
			ComponentName cn = i.getComponent();
			if (cn == null) {
				ResolveInfo ri = app.getPackageManager().resolveActivity(i, 0);
				if (ri != null && ri.activityInfo != null && PKG.equals(ri.activityInfo.packageName))
					cn = new ComponentName(PKG, ri.activityInfo.name);
			}
			if (cn != null && PKG.equals(cn.getPackageName()))
				start(i, new Intent(i).setComponent(cn), r.requestCode);
			else {
				news.add("sent: " + i.toUri(0));
				if (!stack.isEmpty()) {
					stack.get(stack.size() - 1).stop();
					away = r;
				}
			}
		}
		for (int k = stack.size() - 1; k >= 0; k--) {
			Entry e = stack.get(k);
			Activity a = e.c.get();
			if (!a.isFinishing() && !a.isDestroyed())
				continue;
			moved = true;
			boolean wasTop = k == stack.size() - 1;
			stack.remove(k);
			try {
				e.pause();
				if (wasTop && !stack.isEmpty()) {
					Entry b = stack.get(stack.size() - 1);
					if (e.request >= 0)
						shadowOf(b.c.get()).receiveResult(e.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
					b.resume();
				}
				e.stop();
				if (!a.isDestroyed())
					e.c.destroy();
			} catch (Throwable t) {
				news.add("error: " + cause(t));
			}
		}
		return moved;
	}

	/** Lets the main looper, started activities and background threads come to rest (capped). */
	public void settle() {
		long end = System.currentTimeMillis() + 8000, quiet = System.currentTimeMillis(), forward = 0;
		while (System.currentTimeMillis() < end) {
			boolean busy = !main.isIdle();
			try {
				main.idle();
			} catch (Throwable t) {
				news.add("error: " + cause(t));
			}
			busy |= pump() | surfaces();
			Duration next = main.getNextScheduledTaskTime();
			long due = next.toMillis() - SystemClock.uptimeMillis();
			if (next.toMillis() > 0 && due <= 200 && forward < 1000) {
				main.idleFor(Duration.ofMillis(Math.max(due, 0)));
				forward += Math.max(due, 1);
				busy = true;
			}
			if (busy || working())
				quiet = System.currentTimeMillis();
			else if (System.currentTimeMillis() - quiet > 150)
				break;
			sleep(30);
		}
		View root = root();
		if (root != null && windows.add(root)) {
			// a new window's first focus, once laid out: a container that took it before its children
			// had their places passes it on, as on a device
			View f = root.findFocus();
			if (f instanceof ViewGroup && !(f instanceof AdapterView) && ((ViewGroup) f).getDescendantFocusability() == ViewGroup.FOCUS_AFTER_DESCENDANTS)
				f.requestFocus();
		}
	}

	/** A thread other than this one is running or sleeping inside app or Volley code. */
	static boolean working() {
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			if (t.getKey() == Thread.currentThread())
				continue;
			StackTraceElement[] s = t.getValue();
			boolean sleeping = s.length > 0 && s[0].getMethodName().startsWith("sleep");
			if (t.getKey().getState() != Thread.State.RUNNABLE && !sleeping)
				continue;
			for (StackTraceElement f : s)
				if ((f.getClassName().startsWith("com.dalravel.") || f.getClassName().startsWith("com.android.volley.")
						|| f.getClassName().startsWith("net.tsz.afinal."))
						&& !f.getClassName().startsWith("com.dalravel.stub."))
					return true;
		}
		return false;
	}

	/** Gives a SurfaceView its surface once it is shown, as the window system would. */
	boolean surfaces() {
		boolean any = false;
		for (View v : all(root(), new ArrayList<View>()))
			if (v instanceof SurfaceView && v.isShown() && surfaces.add((SurfaceView) v)) {
				ShadowSurfaceView.FakeSurfaceHolder h = shadowOf((SurfaceView) v).getFakeSurfaceHolder();
				for (SurfaceHolder.Callback cb : new ArrayList<SurfaceHolder.Callback>(h.getCallbacks())) {
					cb.surfaceCreated(h);
					cb.surfaceChanged(h, PixelFormat.RGBA_8888, v.getWidth(), v.getHeight());
				}
				any = true;
			}
		return any;
	}

	/** Runs the device for the given seconds: real time for threads, the clock for delayed posts. */
	public void waitFor(double seconds) {
		for (long ms = (long) (seconds * 1000); ms > 0; ms -= 100) {
			sleep(100);
			main.idleFor(Duration.ofMillis(Math.min(ms, 100)));
			pump();
			surfaces();
		}
		settle();
	}

	Dialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int k = shown.size() - 1; k >= 0; k--)
			if (shown.get(k).isShowing())
				return shown.get(k);
		return null;
	}

	PopupWindow popup() {
		PopupWindow p = shadowOf(app).getLatestPopupWindow();
		return p != null && p.isShowing() ? p : null;
	}

	/** The root view of the window that has the keys: a popup, a dialog, else the activity. */
	public View root() {
		PopupWindow p = popup();
		if (p != null)
			return p.getContentView().getRootView();
		Dialog d = dialog();
		if (d != null)
			return d.getWindow().getDecorView();
		return top() == null ? null : top().getWindow().getDecorView();
	}

	/** A remote key: down and up to the focused window; arrows it leaves unused move the focus. */
	public void key(int code) {
		if (away != null) {
			if (code != KeyEvent.KEYCODE_BACK)
				throw new IllegalStateException("another app is in front; BACK returns");
			// back from the other app: a result was asked for gets RESULT_CANCELED, then the app resumes
			Entry e = stack.get(stack.size() - 1);
			if (away.requestCode >= 0)
				shadowOf(e.c.get()).receiveResult(away.intent, Activity.RESULT_CANCELED, null);
			away = null;
			e.resume();
		} else if (code == KeyEvent.KEYCODE_BACK && !stack.isEmpty() && stack.get(stack.size() - 1).failed)
			top().finish(); // a screen that failed to start has no window to take the key
		else
			press(code);
		settle();
	}

	void press(int code) {
		View root = root();
		if (root == null)
			throw new IllegalStateException("no window on screen");
		KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, code);
		boolean used = root.dispatchKeyEvent(down);
		int dir = code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT
				: code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN : 0;
		if (!used && dir != 0) {
			View f = root.findFocus();
			View n = f == null ? null : f.focusSearch(dir);
			if (f == null)
				root.restoreDefaultFocus();
			else if (n != null && n != f)
				n.requestFocus(dir);
		}
		main.idle();
		root.dispatchKeyEvent(KeyEvent.changeAction(down, KeyEvent.ACTION_UP));
	}

	/** The shown view of that id name (or, for a list without id, class name) in the focused window, else in the activity. */
	public View find(String name) {
		int id = app.getResources().getIdentifier(name, "id", PKG);
		if (id == 0)
			id = app.getResources().getIdentifier(name, "id", "android");
		if (id == 0 && !name.matches("[A-Z]\\w*"))
			throw new IllegalArgumentException("unknown id " + name);
		View found = null;
		for (View root : new View[] { root(), top() == null ? null : top().getWindow().getDecorView() })
			for (View v : all(root, new ArrayList<View>()))
				if ((id != 0 ? v.getId() == id : v.getId() == View.NO_ID && v.getClass().getSimpleName().equals(name))
						&& (found == null || visible(v) && !visible(found)))
					found = v;
		if (found == null)
			throw new IllegalArgumentException("no view " + name + " on screen");
		return found;
	}

	public void click(String name) {
		find(name).performClick();
		settle();
	}

	public void longClick(String name) {
		find(name).performLongClick();
		settle();
	}

	/** Long press on a row of a list or grid (its item long-click listener). */
	public void longClick(String name, int position) {
		AdapterView<?> av = (AdapterView<?>) find(name);
		av.getOnItemLongClickListener().onItemLongClick(av, row(av, position), position, av.getAdapter().getItemId(position));
		settle();
	}

	/** Chooses a row of a list or grid. */
	public void item(String name, int position) {
		AdapterView<?> av = (AdapterView<?>) find(name);
		av.performItemClick(row(av, position), position, av.getAdapter().getItemId(position));
		settle();
	}

	static View row(AdapterView<?> av, int position) {
		View row = av.getChildAt(position - av.getFirstVisiblePosition());
		return row != null ? row : av.getAdapter().getView(position, null, av);
	}

	public void type(String name, String text) {
		EditText e = (EditText) find(name);
		e.requestFocus();
		e.setText(text);
		e.setSelection(text.length());
		settle();
	}

	/** Starts an app activity by simple (or dotted tail of its) class name, as another app would. */
	public void open(String cls, Intent extras) throws Exception {
		for (ActivityInfo ai : app.getPackageManager().getPackageInfo(PKG, PackageManager.GET_ACTIVITIES).activities)
			if (ai.name.equals(cls) || ai.name.endsWith("." + cls)) {
				Intent i = new Intent(extras).setClassName(PKG, ai.name);
				start(i, i, -1);
				settle();
				return;
			}
		throw new IllegalArgumentException("no activity " + cls);
	}

	/** A launchable app appears on the device, with the package-added broadcast. */
	public void install(String pkg, String label) {
		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pkg;
		pi.applicationInfo.nonLocalizedLabel = label;
		shadowOf(app.getPackageManager()).installPackage(pi);
		ComponentName cn = new ComponentName(pkg, pkg + ".MainActivity");
		ActivityInfo act = shadowOf(app.getPackageManager()).addActivityIfNotPresent(cn);
		act.nonLocalizedLabel = label;
		act.exported = true;
		IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
		f.addCategory(Intent.CATEGORY_LAUNCHER);
		f.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(cn, f);
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
		broadcasts = shadowOf(app).getBroadcastIntents().size();
		settle();
	}

	/** A PNG of the foreground activity's window, with a showing dialog or popup drawn over it. */
	public void shot(String file) throws Exception {
		View base = top().getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		base.draw(c);
		View over = root();
		if (over != base) {
			WindowManager.LayoutParams lp = (WindowManager.LayoutParams) over.getLayoutParams();
			Rect at = new Rect();
			Gravity.apply(lp.gravity, over.getWidth(), over.getHeight(), new Rect(0, 0, b.getWidth(), b.getHeight()), lp.x, lp.y, at);
			if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0)
				c.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
			c.translate(at.left, at.top);
			over.draw(c);
		}
		try (OutputStream out = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** What the screen shows now, and the toasts and outside intents since the last call. */
	public String screen() {
		StringBuilder sb = new StringBuilder();
		sb.append("== ").append(away != null ? "another app: " + away.intent.toUri(0) : top() == null ? "(no activity)" : top().getClass().getName()).append('\n');
		if (away == null && top() != null)
			dump(top().getWindow().getDecorView(), sb, "  ");
		PopupWindow p = popup();
		Dialog d = dialog();
		if (d != null) {
			sb.append("dialog ").append(d.getClass().getSimpleName()).append('\n');
			dump(d.getWindow().getDecorView(), sb, "  ");
		}
		if (p != null) {
			sb.append("popup\n");
			dump(p.getContentView(), sb, "  ");
		}
		List<Toast> ts = shadowOf(app).getShownToasts();
		for (; toasts < ts.size(); toasts++)
			sb.append("toast \"").append(toastText(ts.get(toasts))).append("\"\n");
		List<Intent> bs = shadowOf(app).getBroadcastIntents();
		for (; broadcasts < bs.size(); broadcasts++) {
			Intent b = bs.get(broadcasts);
			if (!shadowOf(app).hasReceiverForIntent(b) && app.getPackageManager().queryBroadcastReceivers(b, 0).isEmpty())
				sb.append("broadcast ").append(b.toUri(0)).append('\n');
		}
		synchronized (news) {
			for (String n : news)
				sb.append(n).append('\n');
			news.clear();
		}
		return sb.toString();
	}

	static String toastText(Toast t) {
		String s = ReflectionHelpers.getField(Shadow.extract(t), "text");
		if (s == null && t.getView() != null)
			for (View v : all(t.getView(), new ArrayList<View>()))
				if (v instanceof TextView)
					return ((TextView) v).getText().toString();
		return s;
	}

	static boolean visible(View v) {
		return v.isShown() && v.getGlobalVisibleRect(new Rect());
	}

	String name(View v) {
		if (v.getId() == View.NO_ID)
			return null;
		try {
			String n = v.getResources().getResourceEntryName(v.getId());
			return PKG.equals(v.getResources().getResourcePackageName(v.getId())) ? n : "android:" + n;
		} catch (Exception e) {
			return null;
		}
	}

	void dump(View v, StringBuilder sb, String in) {
		if (!visible(v))
			return;
		String n = name(v), line = null;
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (n != null || t.length() > 0)
				line = (v instanceof EditText ? "edit " : "") + q(t);
		} else if (v instanceof ProgressBar && n != null) {
			line = ((ProgressBar) v).getProgress() + "/" + ((ProgressBar) v).getMax();
		} else if (v instanceof ImageView || v instanceof AdapterView || v instanceof SurfaceView
				|| n != null && (v.isFocusable() || v.isClickable())) {
			if (n == null && v instanceof AdapterView)
				n = v.getClass().getSimpleName(); // a list without id goes by its class
			line = n == null ? null : "";
		}
		if (line != null)
			sb.append(in).append(v.isFocused() ? "* " : "").append(n == null ? "" : n + " ").append(line).append('\n');
		if (v instanceof AdapterView) {
			AdapterView<?> av = (AdapterView<?>) v;
			for (int k = 0; k < av.getChildCount(); k++) {
				StringBuilder row = new StringBuilder();
				for (View c : all(av.getChildAt(k), new ArrayList<View>()))
					if (c instanceof TextView && visible(c) && ((TextView) c).getText().length() > 0)
						row.append(row.length() > 0 ? " | " : "").append(((TextView) c).getText());
				View c = av.getChildAt(k);
				sb.append(in).append("  ").append(c.hasFocus() || c.isSelected() && av.hasFocus() ? "* " : "")
						.append('[').append(av.getFirstVisiblePosition() + k).append("] ").append(row).append('\n');
			}
		} else if (v instanceof ViewGroup) {
			for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++)
				dump(((ViewGroup) v).getChildAt(k), sb, in);
		}
	}

	static String q(CharSequence t) {
		return "\"" + t.toString().replace("\n", "\\n") + "\"";
	}

	static List<View> all(View v, List<View> out) {
		if (v == null)
			return out;
		out.add(v);
		if (v instanceof ViewGroup)
			for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++)
				all(((ViewGroup) v).getChildAt(k), out);
		return out;
	}

	static String cause(Throwable t) {
		while (t.getCause() != null && t.getCause() != t)
			t = t.getCause();
		StackTraceElement[] s = t.getStackTrace();
		for (StackTraceElement f : s)
			if (f.getClassName().startsWith("com.dalravel.") && !f.getClassName().matches("com\\.dalravel\\.tv\\.(Device|Launch)\\b.*"))
				return t + " at " + f;
		return t.toString();
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
