/*
 * Drives the app under Robolectric from its splash activity, through the special-emporium and
 * emporium grids, into the home tab that FrameActivity embeds, and checks the texts each screen
 * shows. Each test uses its own Device to start activities, poll conditions with a timeout, tap
 * grid cells and press keys. Device.next takes the activity that the last step opened, so each
 * test calls it in the order the screens open. Three tests reach the home tab through home()
 * instead of tapping the grids themselves.
 */
package org.teldator.hkoutlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.teldator.hkoutlets.activities.FrameActivity;
import org.teldator.hkoutlets.activities.IntoActivity;
import org.teldator.hkoutlets.activities.SearchResultActivity0_0;
import org.teldator.hkoutlets.activities.into.SpecilEmporiumActivity;
import org.teldator.hkoutlets.activities.into.SpecilEmporiumListActivity;

/** The start from the splash, through the located city's grids, to the home tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	/**
	 * JUnit makes a new instance of the class for each test method, so each test gets a fresh
	 * Device and no state is shared between tests.
	 */
	private final Device device;

	public StartTest() throws Exception {
		device = new Device();
	}

	/**
	 * Builds a new cell view from the grid's adapter instead of reading the grid's children, so
	 * positions that are not laid out on screen can be read too; the item layout must hold a
	 * TextView with the id griditemtxt.
	 */
	private static String cell(GridView grid, int position) {
		View view = grid.getAdapter().getView(position, null, grid);
		return ((TextView) view.findViewById(R.id.griditemtxt)).getText().toString();
	}

	private FrameActivity home() throws Exception {
		// The two zeros are passed on as they are; their meaning is set by Device.openHome.
		return device.openHome(0, 0);
	}

	@Test
	public void startReachesTheChosenEmporiumsHomeTab() throws Exception {
		device.start(IntoActivity.class);
		SpecilEmporiumActivity specil = device.next(SpecilEmporiumActivity.class);
		// the located city's special emporia fill more than one page
		assertEquals("香港", ((TextView) specil.findViewById(R.id.specil_emporium_back)).getText().toString());
		// The grid fills only after the server answers, so the test polls the window's texts;
		// after 10 seconds waitFor gives false and the assert fails.
		assertTrue(device.waitFor(() -> Device.texts(specil.getWindow().getDecorView()).contains("青衣城"), 10000));
		Device.tap(Device.grid(specil), 0);
		Device.tap(Device.grid(device.next(SpecilEmporiumListActivity.class)), 0);
		// The home tab is an activity kept by FrameActivity's LocalActivityManager under the id
		// "HomeActivity", so its views are looked up there and not on the frame.
		Activity home = device.next(FrameActivity.class).getLocalActivityManager().getActivity("HomeActivity");
		assertEquals("东荟城名店仓", ((TextView) home.findViewById(R.id.home_text_title)).getText().toString());
		// The title above is asserted at once, but the promotion text arrives later and needs a
		// wait.
		assertTrue(device.waitFor(() -> "圣诞节全场五折"
				.equals(((TextView) home.findViewById(R.id.home_text_ptxt)).getText().toString()), 10000));
		assertEquals("35", ((TextView) home.findViewById(R.id.home_txt_t)).getText().toString());
	}

	@Test
	public void firstStartsBrandSearchFindsABrandByItsTagFromTheInitialPackage() throws Exception {
		FrameActivity frame = home();
		frame.getLocalActivityManager().getActivity("HomeActivity").findViewById(R.id.home_btn_search).performClick();
		AutoCompleteTextView field = Device.type(frame, "皮具");
		// The adapter is checked for null before its count, and exactly one suggestion must match
		// the typed tag before index 0 is picked.
		assertTrue(device.waitFor(() -> field.getAdapter() != null && field.getAdapter().getCount() == 1, 10000));
		device.pick(field, 0);
		Activity results = Device.shown(frame);
		// Picking the suggestion replaces the screen shown inside the frame with the search
		// results.
		assertTrue(results instanceof SearchResultActivity0_0);
		assertTrue(device.waitFor(() -> Device.texts(results.getWindow().getDecorView()).contains("Coach 手袋低至三折"), 10000));
	}

	@Test
	public void switchAndBackOnTheHomeTabReturnToTheEmporiumGrid() throws Exception {
		FrameActivity frame = home();
		frame.getLocalActivityManager().getActivity("HomeActivity").findViewById(R.id.home_img_qiehuan).performClick();
		assertEquals(SpecilEmporiumListActivity.class, device.next(SpecilEmporiumListActivity.class).getClass());
		// Switching emporium opens the grid and finishes the frame, so it does not stay behind on
		// the back stack.
		assertTrue(frame.isFinishing());

		// A second frame checks that Back ends in the same way as the switch button.
		FrameActivity again = home();
		Device.key(again, KeyEvent.KEYCODE_BACK);
		device.next(SpecilEmporiumListActivity.class);
		assertTrue(again.isFinishing());
	}

	@Test
	public void choosingACityReloadsTheGridForIt() throws Exception {
		device.start(IntoActivity.class);
		SpecilEmporiumActivity specil = device.next(SpecilEmporiumActivity.class);
		specil.findViewById(R.id.specil_emporium_s).performClick();
		GridView cities = (GridView) specil.findViewById(R.id.position);
		// The city panel must list three cities before the second one (index 1) is tapped.
		assertTrue(device.waitFor(() -> cities.getCount() == 3, 10000));
		Device.tap(cities, 1);
		device.next(SpecilEmporiumActivity.class);
		// The assertions read the first SpecilEmporiumActivity object, not the one next returns,
		// so the reload is expected to show in that instance.
		GridView grid = Device.grid(specil);
		assertEquals(2, grid.getCount());
		assertEquals("威尼斯人购物中心", cell(grid, 0));
		assertEquals("澳门", ((TextView) specil.findViewById(R.id.specil_emporium_back)).getText().toString());

		// the location button finds the user in 香港 again
		specil.findViewById(R.id.specil_emporium_s).performClick();
		specil.findViewById(R.id.se_re).performClick();
		// The dialog must be showing and its message must name 香港 before its positive button is
		// pressed; any earlier dialog would fail this check.
		assertTrue(device.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("香港"), 15000));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		device.next(SpecilEmporiumActivity.class);
		// After the confirm, the first cell belongs to the 香港 list again.
		assertEquals("东荟城", cell(Device.grid(specil), 0));
	}

	@Test
	public void aDeviceWithoutMobileDataStartsOnItsWifi() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no mobile network info and a connected Wi-Fi network, the app has to load the home
		// tab over Wi-Fi alone; both must be set before home() starts the app.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		Activity home = home().getLocalActivityManager().getActivity("HomeActivity");
		assertTrue(device.waitFor(() -> "圣诞节全场五折"
				.equals(((TextView) home.findViewById(R.id.home_text_ptxt)).getText().toString()), 10000));
	}
}
