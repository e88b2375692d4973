/*
 * Launches the splash screen with a fixed map position supplied through system properties. It
 * checks the version label and that the location button starts hidden, then waits up to 20 s for
 * the button and the manual-choice prompt to appear. Last, it checks that both background services
 * were started.
 */
package org.teldator.hkoutlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.teldator.hkoutlets.activities.IntoActivity;
import org.teldator.hkoutlets.service.ActivitiesService;
import org.teldator.hkoutlets.service.MyService;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IntoActivityTest {

	@Test
	public void splashStartsServicesAndOffersManualChoiceWhenNoCityIsNear() throws Exception {
		Device device = new Device();
		// Set before the screen starts, since the test relies on the screen reading its position
		// from these two properties; the finally block clears both so later tests in the same JVM
		// do not inherit them.
		System.setProperty("mapapi.latitude", "48.8566");
		System.setProperty("mapapi.longitude", "2.3522");
		try {
			final IntoActivity into = device.start(IntoActivity.class);
			assertEquals("版本：1.0.0", ((TextView) into.findViewById(R.id.into_versionname)).getText().toString());
			final View button = into.findViewById(R.id.into_btn_location);
			assertEquals(View.GONE, button.getVisibility());

			assertTrue(device.waitFor(() -> button.getVisibility() == View.VISIBLE, 20000));
			assertEquals("定位失败，请手动选择", ((TextView) into.findViewById(R.id.into_initText)).getText().toString());
		} finally {
			System.clearProperty("mapapi.latitude");
			System.clearProperty("mapapi.longitude");
		}
		assertTrue(device.services.stream().anyMatch(s -> s instanceof MyService));
		assertTrue(device.services.stream().anyMatch(s -> s instanceof ActivitiesService));
	}
}
