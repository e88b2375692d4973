package org.teldator.hkoutlets;

import android.app.Activity;
import android.widget.GridView;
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
 * hkoutlets.drawer (open the ad drawer), hkoutlets.taps (cells of the special-emporium grid, then of the emporium grid).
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
		show(device.next(FrameActivity.class));
	}
}
