package org.teldator.hkoutlets;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.GridView;

import org.teldator.hkoutlets.activities.FrameActivity;
import org.teldator.hkoutlets.activities.IntoActivity;
import org.teldator.hkoutlets.activities.into.SpecilEmporiumActivity;
import org.teldator.hkoutlets.activities.into.SpecilEmporiumListActivity;
import org.teldator.hkoutlets.app.App;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Does under Robolectric what a device does for the app: runs the main looper while the app's
 * threads work, and builds each activity and service that the app asks for.
 */
public class Device {
	public final List<Activity> activities = new ArrayList<Activity>();
	public final List<Service> services = new ArrayList<Service>();
	/** Intents for other apps (browser, dialer, share chooser), which a device would hand on. */
	public final List<Intent> outside = new ArrayList<Intent>();

	/** The device of the test before, whose app ends as a process would. */
	private static Device last;

	public Device() throws Exception {
		if (last == null) {
			// The device's time zone is one where it is afternoon during the run, inside the
			// hours when the push service posts, so that a run's result does not hang on the hour.
			int hour = (int) ((System.currentTimeMillis() / 3600000) % 24);
			java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone(String.format("GMT%+03d:00",
					Math.floorMod(14 - hour + 12, 24) - 12)));
		}
		stubs.server.StubServer.ensureStarted();
		// the device's SD card is in
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		if (last != null) {
			for (Service service : last.services) {
				service.onDestroy();
			}
		}
		last = this;
	}

	/** Builds the recorded activity or service starts, with their Intents. */
	@SuppressWarnings("unchecked")
	public void startRecorded() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Robolectric hands the recorded starts back newest first.
		List<Intent> started = new ArrayList<Intent>();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			started.add(0, intent);
		}
		for (Intent i : started) {
			Class<? extends Service> c = (Class<? extends Service>) Class.forName(i.getComponent().getClassName());
			services.add(Robolectric.buildService(c, i).create().startCommand(0, services.size() + 1).get());
		}
		while ((intent = shadowOf(app).getNextStoppedService()) != null) {
			for (Service service : new ArrayList<Service>(services)) {
				if (service.getClass().getName().equals(intent.getComponent().getClassName())) {
					service.onDestroy();
					services.remove(service);
				}
			}
		}
		started.clear();
		while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
			started.add(0, intent);
		}
		for (Intent i : started) {
			if (i.getComponent() == null) {
				outside.add(i);
				System.out.println("-> other app: " + i);
			} else {
				Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
				activities.add(Robolectric.buildActivity(c, i).setup().get());
			}
		}
	}

	/**
	 * On a device a tab's finish() finishes its ActivityGroup too (Activity.finishFromChild);
	 * Robolectric's finish() only marks the tab.
	 */
	private void finishGroups() {
		for (Activity activity : activities) {
			if (activity instanceof ActivityGroup && !activity.isFinishing()) {
				LocalActivityManager manager = ((ActivityGroup) activity).getLocalActivityManager();
				for (String id : new String[] { "HomeActivity", "MallActivity", "FavorableActivity", "BrandSortActivity",
						"MoreActivity" }) {
					Activity tab = manager.getActivity(id);
					if (tab != null && tab.isFinishing()) {
						activity.finishFromChild(tab);
						break;
					}
				}
			}
		}
	}

	public <T extends Activity> T start(Class<T> c) throws Exception {
		T activity = Robolectric.buildActivity(c).setup().get();
		activities.add(activity);
		return activity;
	}

	/** Runs the main looper and the recorded starts until the condition holds, at most ms. */
	public boolean waitFor(BooleanSupplier condition, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			startRecorded();
			finishGroups();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(50);
		}
	}

	/** Taps the cell at position of a grid or list, as a finger on it would. */
	public static void tap(AdapterView<?> grid, int position) {
		View cell = grid.getChildAt(position - grid.getFirstVisiblePosition());
		if (cell == null) {
			cell = grid.getAdapter().getView(position, null, grid);
		}
		grid.performItemClick(cell, position, grid.getAdapter().getItemId(position));
	}

	/** Waits for a screen of the class on top whose first grid page has filled, and lets it settle. */
	public <T extends Activity> T next(Class<T> c) throws Exception {
		waitFor(() -> c.isInstance(top()) && (top() instanceof FrameActivity || grid(top()) != null), 20000);
		waitFor(() -> false, 1000);
		return c.cast(top());
	}

	/** The shown page of the special-emporium or emporium grid, once filled. */
	public static GridView grid(Activity activity) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.specil_emporium_view_frame);
		return pager != null && pager.getChildCount() > 0 ? (GridView) pager.getChildAt(pager.getCurrentItem()) : null;
	}

	/** From the splash through the located city's grids to the chosen emporium's home tab. */
	public FrameActivity openHome(int specilCell, int emporiumCell) throws Exception {
		start(IntoActivity.class);
		tap(grid(next(SpecilEmporiumActivity.class)), specilCell);
		tap(grid(next(SpecilEmporiumListActivity.class)), emporiumCell);
		return next(FrameActivity.class);
	}

	/** The brand tab's category of the row, its grid of brands loaded. */
	public Activity brandGrid(FrameActivity frame, int row) throws Exception {
		frame.findViewById(R.id.frame_linear_sort).performClick();
		Activity sort = shown(frame);
		ListView categories = (ListView) sort.findViewById(R.id.sort_list);
		waitFor(() -> categories.getAdapter() != null && categories.getCount() > 0, 10000);
		tap(categories, row);
		Activity grid = shown(frame);
		ListView rows = (ListView) grid.findViewById(R.id.listView);
		waitFor(() -> rows.getAdapter() != null && rows.getCount() > 0, 10000);
		waitFor(() -> false, 300);
		return grid;
	}

	/** The shown search screen's field, with the text typed into it. */
	public static AutoCompleteTextView type(FrameActivity frame, String text) {
		AutoCompleteTextView field = first(shown(frame).getWindow().getDecorView(), AutoCompleteTextView.class);
		field.setText(text);
		return field;
	}

	public static String text(Activity activity, int id) {
		return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
	}

	/** The screen shown inside the frame's tabs: the child that topActivityName names. */
	public static Activity shown(FrameActivity frame) {
		return frame.getLocalActivityManager().getActivity(App.app.topActivityName);
	}

	/** Scrolls the list to its end and lets it come to rest there, as a fling would. */
	public void scrollToEnd(ListView list) throws Exception {
		list.setSelection(list.getCount() - 1);
		waitFor(() -> false, 300);
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Waits for the field's suggestions and taps the Nth, as on its drop-down. */
	public void pick(AutoCompleteTextView field, int n) throws Exception {
		waitFor(() -> field.getAdapter() != null && field.getAdapter().getCount() > n, 10000);
		field.getAdapter().getItem(n);
		field.getOnItemClickListener().onItemClick(null, field, n, field.getAdapter().getItemId(n));
	}

	/** A finger pressed and lifted at (x, y) of the view. */
	public static void touch(View view, float x, float y) {
		long t = android.os.SystemClock.uptimeMillis();
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Presses and releases a key on the activity's window. */
	public static void key(Activity activity, int code) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	public Activity top() {
		return activities.get(activities.size() - 1);
	}

	/** The first view of the type in the tree, depth first. */
	public static <T extends View> T first(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = first(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The texts that show on the screen, in layout order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/** Draws the activity's window into target/screens/name.png. */
	public static File screenshot(Activity activity, String name) throws Exception {
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
				Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}
}
