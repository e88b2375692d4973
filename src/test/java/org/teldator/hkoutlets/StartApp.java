package org.teldator.hkoutlets;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.teldator.hkoutlets.activities.IntoActivity;

/**
 * The start command (README): runs the app from its splash as a device would, printing each
 * screen's visible texts and writing a PNG of it under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	private final Device device = new Device();
	private int shown;

	private void show(Activity activity) throws Exception {
		String name = ++shown + "-" + activity.getClass().getSimpleName();
		System.out.println("== " + name + ": " + Device.texts(activity.getWindow().getDecorView()));
		System.out.println("   " + Device.screenshot(activity, name));
	}

	@Test
	public void start() throws Exception {
		IntoActivity into = device.start(IntoActivity.class);
		// The splash stays until it opens the next screen or asks for a manual choice.
		device.waitFor(() -> device.activities.size() > 1
				|| into.findViewById(R.id.into_btn_location).isShown(), 20000);
		for (Activity activity : device.activities) {
			show(activity);
		}
		System.out.println("services: " + device.services);
	}
}
