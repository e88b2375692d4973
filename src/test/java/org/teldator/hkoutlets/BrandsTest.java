/*
 * Robolectric tests that drive the app through a Device, from the splash screen to an emporium's
 * home tab and into its brand tab. They check titles, toasts, row counts and the brands stored
 * through BrandDAO. Each test builds a new Device, whose constructor starts the stub server if
 * needed and ends the previous test's services. Counts such as 18 brands or 32 results are what
 * that stub server serves.
 */
package org.teldator.hkoutlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.teldator.hkoutlets.activities.BrandActivity;
import org.teldator.hkoutlets.activities.FavorableDetailActivity1;
import org.teldator.hkoutlets.activities.FrameActivity;
import org.teldator.hkoutlets.activities.MallDetailActivity3;
import org.teldator.hkoutlets.activities.SearchResultActivity1;
import org.teldator.hkoutlets.activities.SearchResultActivity3;
import org.teldator.hkoutlets.dao.BrandDAO;
import org.teldator.hkoutlets.entity.Brand;

/** The brand tab: categories, the brand grid, following, brand search and its results. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrandsTest {

	/**
	 * JUnit builds a new instance for each test method, so every test gets its own Device.
	 */
	private final Device device;

	public BrandsTest() throws Exception {
		device = new Device();
	}

	private static ListView list(Activity activity) {
		// The first ListView found depth first in the activity's window.
		return Device.first(activity.getWindow().getDecorView(), ListView.class);
	}

	private BrandActivity category(FrameActivity frame, int row) throws Exception {
		// row indexes the category list of the brand tab; 0 is its first category.
		return (BrandActivity) device.brandGrid(frame, row);
	}

	private static List<String> brands(Activity activity) {
		List<String> names = new ArrayList<String>();
		for (Brand b : new BrandDAO(activity).getList()) {
			// Each stored brand as name:attentioned, for example Coach:1 once followed, in the
			// order the DAO returns.
			names.add(b.name + ":" + b.attentioned);
		}
		return names;
	}

	@Test
	public void categoriesOpenTheirBrandGrid() throws Exception {
		FrameActivity frame = device.openHome(0, 0);
		BrandActivity grid = category(frame, 1);
		// Row 1 is the second category, whose title bar must read 运动户外.
		assertEquals("运动户外", ((TextView) grid.findViewById(R.id.brand_tbar_title)).getText().toString());
		// Nike, Adidas, Puma, Timberland: three to a row
		assertEquals(2, list(grid).getCount());
	}

	@Test
	public void followedThenUnfollowedBrandStaysSearchable() throws Exception {
		FrameActivity frame = device.openHome(0, 0);
		BrandActivity grid = category(frame, 0);
		// A long press on cell r1 toggles following for the grid's first brand, which is Coach in
		// category 0.
		grid.findViewById(R.id.r1).performLongClick();
		assertEquals("关注品牌：Coach成功!", ShadowToast.getTextOfLatestToast());
		// the initial package's 18 brands, Coach followed
		assertEquals(18, brands(grid).size());
		assertEquals("Coach:1", brands(grid).get(0));
		// The second press unfollows, and two more follow and unfollow again. The count stays 18
		// with Coach:0, so unfollowing updates the stored row rather than deleting it.
		grid.findViewById(R.id.r1).performLongClick();
		assertEquals("你取消了关注：Coach", ShadowToast.getTextOfLatestToast());
		grid.findViewById(R.id.r1).performLongClick();
		grid.findViewById(R.id.r1).performLongClick();
		assertEquals(18, brands(grid).size());
		assertEquals("Coach:0", brands(grid).get(0));

		// The brand search opens inside the frame, and typing 皮具 must still give one suggestion
		// after Coach was unfollowed.
		grid.findViewById(R.id.brand_btn_search).performClick();
		AutoCompleteTextView field = Device.type(frame, "皮具");
		// waitFor runs the main looper, so the suggestion filter's background work can deliver its
		// result.
		assertTrue(device.waitFor(() -> field.getAdapter().getCount() == 1, 10000));
	}

	@Test
	public void searchByTagListsTheBrandsActivesOverTwoPagesAndOpensOne() throws Exception {
		FrameActivity frame = device.openHome(0, 0);
		BrandActivity grid = category(frame, 1);
		// Follows the first brand of category 1 before searching.
		grid.findViewById(R.id.r1).performLongClick();
		grid.findViewById(R.id.brand_btn_search).performClick();
		// an empty field is refused
		Device.shown(frame).findViewById(R.id.btn_search_more).performClick();
		assertEquals("请输入搜索文字", ShadowToast.getTextOfLatestToast());
		// Picks the first suggestion for 运动, which opens SearchResultActivity3 as the shown child.
		device.pick(Device.type(frame, "运动"), 0);
		SearchResultActivity3 results = (SearchResultActivity3) Device.shown(frame);
		// The first page loads as 21 rows: 20 results plus the loading footer at index 20.
		assertTrue(device.waitFor(() -> list(results).getCount() == 21, 10000));
		// the footer row is the loading spinner: tapping it opens nothing
		Device.tap(list(results), 20);
		// Scrolling to the end and reporting an idle scroll state makes the list fetch the second
		// page.
		device.scrollToEnd(list(results));
		// Nike's 27 events and 5 offers
		assertTrue(device.waitFor(() -> list(results).getCount() == 32, 10000));

		// Row 1 is an event, so it opens MallDetailActivity3, whose title fills only after its
		// data arrives.
		Device.tap(list(results), 1);
		Activity detail = Device.shown(frame);
		assertTrue(detail instanceof MallDetailActivity3);
		assertTrue(device.waitFor(() -> ((TextView) detail.findViewById(R.id.activeTitle)).getText().length() > 0, 10000));
		// Back is dispatched to the frame, which must drop the detail screen and show the results
		// again.
		Device.key(frame, KeyEvent.KEYCODE_BACK);
		assertTrue(Device.shown(frame) instanceof SearchResultActivity3);
	}

	@Test
	public void backFromTheMallTabsOfferDetailReturnsToItsResults() throws Exception {
		FrameActivity frame = device.openHome(0, 0);
		BrandActivity grid = category(frame, 0);
		grid.findViewById(R.id.r1).performLongClick();
		// Switches to the mall tab, whose search leads to SearchResultActivity1 rather than the
		// brand tab's results screen.
		frame.findViewById(R.id.frame_linear_activity).performClick();
		Activity mall = Device.shown(frame);
		mall.findViewById(R.id.mall_btn_search).performClick();
		device.pick(Device.type(frame, "coach"), 0);
		SearchResultActivity1 results = (SearchResultActivity1) Device.shown(frame);
		assertTrue(device.waitFor(() -> list(results).getCount() > 1, 10000));
		// the second row is an offer (Coach 手袋低至三折)
		Device.tap(list(results), 1);
		assertTrue(Device.shown(frame) instanceof FavorableDetailActivity1);
		// Back from the offer detail must return to the mall tab's results, not to the brand tab.
		Device.key(frame, KeyEvent.KEYCODE_BACK);
		assertTrue(Device.shown(frame) instanceof SearchResultActivity1);
	}
}
