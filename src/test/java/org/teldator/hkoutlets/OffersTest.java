/*
 * Drives the favorable tab in the home frame. It covers the offers list and its paging, an offer's
 * detail leading to its store, the store's site and call intents with back navigation, the home
 * carousel's second picture, and rating a store. offersTab waits for the first page, and store()
 * walks from row 2's offer to its store screen, polling for text that arrives after each screen
 * shows.
 */
package org.teldator.hkoutlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.teldator.hkoutlets.activities.FavorableActivity;
import org.teldator.hkoutlets.activities.FavorableDetailActivity;
import org.teldator.hkoutlets.activities.FrameActivity;
import org.teldator.hkoutlets.activities.StoreDetailActivity;

/** The favorable tab: offers, an offer's detail, its store and the store's rating. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OffersTest {

	private final Device device;

	public OffersTest() throws Exception {
		device = new Device();
	}

	private FavorableActivity offersTab(FrameActivity frame) throws Exception {
		frame.findViewById(R.id.frame_linear_favor).performClick();
		FavorableActivity offers = (FavorableActivity) frame.getLocalActivityManager().getActivity("FavorableActivity");
		ListView list = (ListView) offers.findViewById(R.id.lv_favorables);
		// 21 rows: 20 offers and the loading footer at index 20, which
		// offerListPagesToItsSecondPage taps.
		assertTrue(device.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 21, 10000));
		return offers;
	}

	/** The offer of row 2 (运动鞋买二送一), then its store (运动城). */
	private StoreDetailActivity store(FrameActivity frame) throws Exception {
		Device.tap((ListView) offersTab(frame).findViewById(R.id.lv_favorables), 2);
		FavorableDetailActivity offer = (FavorableDetailActivity) Device.shown(frame);
		assertTrue(device.waitFor(() -> Device.text(offer, R.id.favorableTitle).equals("运动鞋买二送一"), 10000));
		// Here btn_into_net opens the store screen inside the frame rather than sending an intent
		// out.
		offer.findViewById(R.id.btn_into_net).performClick();
		StoreDetailActivity store = (StoreDetailActivity) Device.shown(frame);
		// The store's name loads after its screen shows, hence the 10 s poll.
		assertTrue(device.waitFor(() -> Device.text(store, R.id.store_name).equals("运动城"), 10000));
		return store;
	}

	@Test
	public void offerListPagesToItsSecondPage() throws Exception {
		FrameActivity frame = device.openHome(0, 0);
		ListView list = (ListView) offersTab(frame).findViewById(R.id.lv_favorables);
		// the footer row is the loading spinner: tapping it opens nothing
		Device.tap(list, 20);
		assertEquals("FavorableActivity", org.teldator.hkoutlets.app.App.app.topActivityName);

		device.scrollToEnd(list);
		// 24 rows after the second page, and index 23 is an offer row, not the spinner.
		assertTrue(device.waitFor(() -> list.getAdapter().getCount() == 24, 10000));
		TextView last = (TextView) list.getAdapter().getView(23, null, list).findViewById(R.id.favorable_content);
		assertEquals("卫衣买一送一", last.getText().toString());
	}

	@Test
	public void offerOpensItsStoreWhichCallsAndOpensItsSite() throws Exception {
		FrameActivity frame = device.openHome(0, 0);
		StoreDetailActivity store = store(frame);
		assertEquals("店铺位置：东荟城名店仓 2 楼 102 号铺", Device.text(store, R.id.store_shop_address));

		store.findViewById(R.id.store_btn_website).performClick();
		store.findViewById(R.id.store_btn_callphone).performClick();
		AlertDialog call = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		call.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		device.waitFor(() -> false, 200);
		assertEquals("http://www.sportcity.example", device.outside.get(0).getDataString());
		// Order follows the clicks: the site first, then the call, sent as ACTION_CALL only after
		// the dialog's positive button.
		assertEquals(Intent.ACTION_CALL, device.outside.get(1).getAction());
		assertEquals("tel:852-2109-1002", device.outside.get(1).getDataString());

		// Each back press pops one screen: the store, then the offer detail, back to the list.
		Device.key(frame, KeyEvent.KEYCODE_BACK);
		assertTrue(Device.shown(frame) instanceof FavorableDetailActivity);
		Device.key(frame, KeyEvent.KEYCODE_BACK);
		assertTrue(Device.shown(frame) instanceof FavorableActivity);
	}

	@Test
	public void homeCarouselsOfferOpensItsDetailInTheHomeTab() throws Exception {
		FrameActivity frame = device.openHome(0, 0);
		Activity home = frame.getLocalActivityManager().getActivity("HomeActivity");
		assertTrue(device.waitFor(() -> Device.text(home, R.id.home_text_ptxt).equals("圣诞节全场五折"), 10000));
		// a swipe to the left brings the next picture
		android.view.View gallery = home.findViewById(R.id.home_gallery);
		long t = android.os.SystemClock.uptimeMillis();
		// One downTime t for all three events; the finger moves from x 400 to x 100 at y 100
		// within 40 ms, a 300 px leftward swipe.
		gallery.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 400, 100, 0));
		gallery.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_MOVE, 100, 100, 0));
		gallery.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 40, android.view.MotionEvent.ACTION_UP, 100, 100, 0));
		assertTrue(device.waitFor(() -> Device.text(home, R.id.home_text_ptxt).equals("Coach 手袋低至三折"), 10000));
		// The click opens the picture now showing, the second one, whose caption was just checked.
		gallery.performClick();
		device.waitFor(() -> false, 300);
		Activity offer = Device.shown(frame);
		// From the home tab the offer detail is FavorableDetailActivity0.
		assertTrue(offer instanceof org.teldator.hkoutlets.activities.FavorableDetailActivity0);
		assertTrue(device.waitFor(() -> Device.text(offer, R.id.favorableTitle).equals("Coach 手袋低至三折"), 10000));
	}

	@Test
	public void ratingAStoreShowsTheServersNewScore() throws Exception {
		FrameActivity frame = device.openHome(0, 0);
		StoreDetailActivity store = store(frame);
		RatingBar bar = (RatingBar) store.findViewById(R.id.store_ratingbar);
		// five stars, then the rating button
		Device.touch(bar, bar.getWidth() - 1, bar.getHeight() / 2f);
		// The touch one pixel inside the right edge sets the full 5 stars.
		assertEquals(5.0f, bar.getRating(), 0.01);
		store.findViewById(R.id.tating_show_btn).performClick();
		// the screen does not wait on the server: the reply comes after the click
		assertEquals(5.0f, bar.getRating(), 0.01);
		// the mean of the store's 6 and the user's 10, out of 10
		assertTrue(device.waitFor(() -> Math.abs(bar.getRating() - 4.0f) < 0.01, 10000));
		// The new score in numbers: (6 + 10) / 2 = 8 out of 10, which the 5-star bar shows as 4.0.
		assertEquals("评分成功，谢谢！", ShadowToast.getTextOfLatestToast());
	}
}
