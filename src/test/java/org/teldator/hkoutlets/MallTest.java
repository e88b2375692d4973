/*
 * Drives the mall tab inside the home frame under Robolectric. Each test opens the home screen,
 * switches to the events tab and waits for its first page. It then checks paging, the event detail
 * screen with its outside intents and back navigation, the home carousel's link to an event, and
 * reminders. mallTab and open are the shared steps, and both poll with waitFor because the list
 * and the detail text fill in after each screen appears. The reminder tests go through
 * ActivitiesService.noticeList, a static list, the ConfigDao reminder window and ActiveNoticeDAO,
 * and read posted notifications from the Robolectric NotificationManager shadow.
 */
package org.teldator.hkoutlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.List;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.teldator.hkoutlets.activities.FrameActivity;
import org.teldator.hkoutlets.activities.MallActivity;
import org.teldator.hkoutlets.activities.MallDetailActivity;
import org.teldator.hkoutlets.activities.MallDetailActivity0;
import org.teldator.hkoutlets.dao.ActiveNoticeDAO;
import org.teldator.hkoutlets.dao.ConfigDao;
import org.teldator.hkoutlets.entity.ActiveNotice;
import org.teldator.hkoutlets.service.ActivitiesService;
import org.teldator.hkoutlets.utils.StaticMethod;

/** The mall tab: the events list, an event's detail, and activity reminders. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MallTest {

	private final Device device;

	/**
	 * JUnit builds a new instance for each test method, so each test gets its own Device.
	 */
	public MallTest() throws Exception {
		device = new Device();
	}

	/** The mall tab of the first emporium, its first page of events loaded. */
	private MallActivity mallTab(FrameActivity frame) throws Exception {
		frame.findViewById(R.id.frame_linear_activity).performClick();
		MallActivity mall = (MallActivity) frame.getLocalActivityManager().getActivity("MallActivity");
		ListView list = (ListView) mall.findViewById(R.id.lv_mall_actives);
		// 21 rows: 20 events plus the loading footer at index 20, which
		// eventListPagesToItsSecondPage taps.
		assertTrue(device.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 21, 10000));
		return mall;
	}

	/**
	 * Taps the given row of the events list and returns the detail screen the frame then shows,
	 * once its title has text; row 6 is 夜间购物嘉年华, whose web link ends in /active/9.
	 */
	private MallDetailActivity open(FrameActivity frame, MallActivity mall, int row) throws Exception {
		Device.tap((ListView) mall.findViewById(R.id.lv_mall_actives), row);
		MallDetailActivity detail = (MallDetailActivity) Device.shown(frame);
		assertTrue(device.waitFor(() -> Device.text(detail, R.id.activeTitle).length() > 0, 10000));
		return detail;
	}

	@Test
	public void eventListPagesToItsSecondPage() throws Exception {
		FrameActivity frame = device.openHome(0, 0);
		MallActivity mall = mallTab(frame);
		ListView list = (ListView) mall.findViewById(R.id.lv_mall_actives);
		// the footer row is the loading spinner: tapping it opens nothing
		Device.tap(list, 20);
		// Still the mall tab: tapping the footer pushed no screen.
		assertEquals("MallActivity", org.teldator.hkoutlets.app.App.app.topActivityName);

		device.scrollToEnd(list);
		// 28 rows after the second page, and the row at index 27 is an event with text, not the
		// spinner.
		assertTrue(device.waitFor(() -> list.getAdapter().getCount() == 28, 10000));
		TextView last = (TextView) list.getAdapter().getView(27, null, list).findViewById(R.id.active_content);
		assertEquals("元宵猜灯谜", last.getText().toString());
	}

	@Test
	public void eventDetailShowsTheEventAndGoesBack() throws Exception {
		FrameActivity frame = device.openHome(0, 0);
		MallActivity mall = mallTab(frame);
		MallDetailActivity detail = open(frame, mall, 6);
		assertEquals("夜间购物嘉年华", Device.text(detail, R.id.activeTitle));
		// The event is expected four days (4 × 86400 s) from now; only the first three characters
		// of both formatted values are compared, so the rest of the text may differ.
		assertEquals(StaticMethod.formatTimeToolShort(StaticMethod.currentTimeSecs() + 4 * 86400).substring(0, 3),
				Device.text(detail, R.id.activeTime).substring(0, 3));
		assertTrue(Device.text(detail, R.id.active_content_text).startsWith("夜间购物嘉年华：详情请到商场服务台查询。"));

		detail.findViewById(R.id.btn_into_net).performClick();
		detail.findViewById(R.id.btn_active_share).performClick();
		// The condition never holds, so this is a fixed 200 ms pause while the two clicks' intents
		// reach device.outside.
		device.waitFor(() -> false, 200);
		// Indexes follow click order: the web link from btn_into_net first, then the share
		// chooser, whose EXTRA_INTENT carries the actual share intent.
		assertEquals("http://our.shopapp.example/active/9", device.outside.get(0).getDataString());
		Intent share = device.outside.get(1).getParcelableExtra(Intent.EXTRA_INTENT);
		// the share is text, so the chooser offers the apps that take text
		assertEquals("text/plain", share.getType());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("夜间购物嘉年华\n"));

		Device.key(frame, KeyEvent.KEYCODE_BACK);
		// Back pops the detail, so the flipper shows the mall tab's own window again.
		assertEquals(mall.getWindow().getDecorView(),
				((android.widget.ViewFlipper) frame.findViewById(R.id.activity_flipper)).getCurrentView());
	}

	@Test
	public void homeCarouselOpensTheMallEventInTheHomeTab() throws Exception {
		FrameActivity frame = device.openHome(0, 0);
		Activity home = frame.getLocalActivityManager().getActivity("HomeActivity");
		// The first carousel caption must be showing before the click, so the click opens that
		// event.
		assertTrue(device.waitFor(() -> Device.text(home, R.id.home_text_ptxt).equals("圣诞节全场五折"), 10000));
		home.findViewById(R.id.home_gallery).performClick();
		device.waitFor(() -> false, 300);
		Activity detail = Device.shown(frame);
		// Opened from the home tab, the detail is MallDetailActivity0, not the mall tab's
		// MallDetailActivity.
		assertTrue(detail instanceof MallDetailActivity0);
		assertTrue(device.waitFor(() -> Device.text(detail, R.id.activeTitle).equals("圣诞节全场五折"), 10000));
	}

	/** The reminders notified, beside what else the app posts. */
	private static List<String> reminders(NotificationManager nm) {
		List<String> texts = new java.util.ArrayList<String>();
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			// String.valueOf turns a null ticker into the text null, so notifications without a
			// ticker are skipped instead of throwing.
			if (String.valueOf(n.tickerText).startsWith("温馨提醒：")) {
				texts.add(n.tickerText.toString());
			}
		}
		return texts;
	}

	@Test
	public void reminderFiresAtItsTimeAndASwitchedOffOneDoesNot() throws Exception {
		// the user's reminder window: the whole day
		SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
		ConfigDao config = new ConfigDao(RuntimeEnvironment.getApplication());
		// Times are stored as the milliseconds SimpleDateFormat gives for that time of day on its
		// default date, the same form MoreTest reads back for beginTime; 00:00 to 23:59 keeps the
		// reminder inside the window whenever the test runs.
		config.add(new org.teldator.hkoutlets.entity.Config("beginTime", Long.toString(hm.parse("00:00").getTime())));
		config.add(new org.teldator.hkoutlets.entity.Config("endTime", Long.toString(hm.parse("23:59").getTime())));

		FrameActivity frame = device.openHome(0, 0);
		MallActivity mall = mallTab(frame);
		MallDetailActivity first = open(frame, mall, 6);
		first.findViewById(R.id.btn_active_clock).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("活动将在"));
		// The reminder just added is the last entry of the static list; the reference is held so
		// its time can be moved later.
		ActiveNotice kept = ActivitiesService.noticeList.get(ActivitiesService.noticeList.size() - 1);
		Device.key(frame, KeyEvent.KEYCODE_BACK);

		MallDetailActivity second = open(frame, mall, 7);
		second.findViewById(R.id.btn_active_clock).performClick();
		ActiveNotice dropped = ActivitiesService.noticeList.get(ActivitiesService.noticeList.size() - 1);
		// A second click on the same event switches its reminder off again.
		second.findViewById(R.id.btn_active_clock).performClick();
		assertEquals("活动提醒已关闭", ShadowToast.getTextOfLatestToast());

		// both reminders' time comes
		String now = Integer.toString(StaticMethod.currentTimeSecs());
		kept.setNoticeTime(now);
		// The switched-off notice is moved to now as well, so if it were still acted on it would
		// show up as a second reminder.
		dropped.setNoticeTime(now);
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(device.waitFor(() -> reminders(nm).size() > 0, 15000));
		// A further second, so that a late second reminder would already be posted when the count
		// is checked.
		device.waitFor(() -> false, 1000);
		List<String> fired = reminders(nm);
		assertEquals(1, fired.size());
		assertTrue(fired.get(0).startsWith("温馨提醒：夜间购物嘉年华将于"));
	}

	@Test
	public void aReminderDueNextYearOutlivesTheServicesStart() throws Exception {
		device.openHome(0, 0);
		ActiveNoticeDAO dao = new ActiveNoticeDAO(RuntimeEnvironment.getApplication());
		ActiveNotice notice = new ActiveNotice();
		notice.setActive("9");
		notice.setCategory("1");
		notice.setContent("温馨提醒：夜间购物嘉年华");
		// due a day short of a year from now: a day and month that have already passed this year
		long due = StaticMethod.currentTimeSecs() + 364L * 86400;
		notice.setNoticeTime(Long.toString(due));
		notice.setMaxTime(Long.toString(due + 86400));
		notice.setCreateTime(Integer.toString(StaticMethod.currentTimeSecs()));
		dao.add(notice);

		// the next start of the app starts the reminder service again, which drops what is past
		device.services.add(Robolectric.buildService(ActivitiesService.class).create().get());
		// The service's start-up pass must leave this future notice in the table.
		assertTrue(dao.getAll().contains(notice));
	}
}
