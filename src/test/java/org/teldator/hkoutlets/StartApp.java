package org.teldator.hkoutlets;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SlidingDrawer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.teldator.hkoutlets.activities.FrameActivity;
import org.teldator.hkoutlets.activities.IntoActivity;
import org.teldator.hkoutlets.activities.into.SpecilEmporiumActivity;
import org.teldator.hkoutlets.activities.into.SpecilEmporiumListActivity;

/**
 * The start command (README): runs the app from its splash as a device would, with the stand-in
 * server, printing each screen's visible texts and writing a PNG of it under target/screens/.
 * The user's choices come as system properties: hkoutlets.city (a cell of the city panel),
 * hkoutlets.drawer (open the ad drawer), hkoutlets.taps (cells of the special-emporium grid, then of the emporium grid),
 * hkoutlets.steps (what the user does on the home tab, see step).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	private final Device device;
	private int shown;

	public StartApp() throws Exception {
		device = new Device();
	}

	private void show(Activity activity) throws Exception {
		String name = ++shown + "-" + activity.getClass().getSimpleName();
		System.out.println("== " + name + ": " + Device.texts(activity.getWindow().getDecorView()));
		System.out.println("   " + Device.screenshot(activity, name));
	}

	@Test
	public void start() throws Exception {
		IntoActivity into = device.start(IntoActivity.class);
		device.waitFor(() -> device.activities.size() > 1 || into.findViewById(R.id.into_btn_location).isShown(),
				20000);
		show(into);
		if (device.activities.size() == 1) {
			return;
		}
		SpecilEmporiumActivity specil = device.next(SpecilEmporiumActivity.class);
		show(specil);
		String city = System.getProperty("hkoutlets.city", "");
		if (!city.isEmpty()) {
			specil.findViewById(R.id.specil_emporium_s).performClick();
			device.waitFor(() -> ((GridView) specil.findViewById(R.id.position)).getCount() > 0, 20000);
			show(specil);
			Device.tap((GridView) specil.findViewById(R.id.position), Integer.parseInt(city));
			show(device.next(SpecilEmporiumActivity.class));
		}
		if (Boolean.getBoolean("hkoutlets.drawer")) {
			SlidingDrawer drawer = (SlidingDrawer) specil.findViewById(R.id.specil_emporium_sliding);
			drawer.open();
			device.waitFor(() -> false, 1000);
			show(specil);
			drawer.close();
		}
		String[] taps = System.getProperty("hkoutlets.taps", "").split(",");
		if (taps[0].isEmpty()) {
			return;
		}
		Device.tap(Device.grid(specil), Integer.parseInt(taps[0]));
		SpecilEmporiumListActivity list = device.next(SpecilEmporiumListActivity.class);
		show(list);
		if (taps.length < 2) {
			return;
		}
		Device.tap(Device.grid(list), Integer.parseInt(taps[1]));
		FrameActivity frame = device.next(FrameActivity.class);
		show(frame);
		for (String step : System.getProperty("hkoutlets.steps", "").split(",")) {
			if (!step.isEmpty()) {
				step(frame, step.split(":"));
				device.waitFor(() -> false, 1500);
				System.out.println("   toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
				show(frame);
			}
		}
	}

	/**
	 * One step of the user's on the frame: tab:N presses the Nth bottom tab, row:N taps a row of the
	 * shown screen's list, click:ID and long:ID click or long-press the view with that id, type:TEXT
	 * types into the search field and pick:N picks its Nth suggestion, ok confirms the dialog shown,
	 * end scrolls the list to its end, back presses Back.
	 */
	private void step(FrameActivity frame, String[] step) throws Exception {
		Activity shown = Device.shown(frame);
		System.out.println("-- " + String.join(":", step) + " on " + shown.getClass().getSimpleName());
		switch (step[0]) {
		case "tab":
			int[] tabs = { R.id.frame_linear_home, R.id.frame_linear_activity, R.id.frame_linear_favor,
					R.id.frame_linear_sort, R.id.frame_linear_more };
			frame.findViewById(tabs[Integer.parseInt(step[1])]).performClick();
			break;
		case "row":
			Device.tap(list(shown), Integer.parseInt(step[1]));
			break;
		case "click":
			shown.findViewById(R.id.class.getField(step[1]).getInt(null)).performClick();
			break;
		case "long":
			shown.findViewById(R.id.class.getField(step[1]).getInt(null)).performLongClick();
			break;
		case "type":
			Device.first(shown.getWindow().getDecorView(), AutoCompleteTextView.class).setText(step[1]);
			break;
		case "pick":
			device.pick(Device.first(shown.getWindow().getDecorView(), AutoCompleteTextView.class),
					Integer.parseInt(step[1]));
			break;
		case "ok":
			((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog())
					.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
			break;
		case "end":
			device.scrollToEnd(list(shown));
			break;
		case "back":
			Device.key(frame, KeyEvent.KEYCODE_BACK);
			break;
		default:
			throw new IllegalArgumentException(step[0]);
		}
	}

	private static ListView list(Activity activity) {
		return Device.first(activity.getWindow().getDecorView(), ListView.class);
	}
}
