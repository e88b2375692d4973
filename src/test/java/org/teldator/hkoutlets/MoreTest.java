/*
 * Exercises the more tab and what it leads to: the menu rows' screens, the data update, the
 * settings screen's switches and reminder window, a skin picked up on the next launch, the push
 * service's notification and the services restarted at boot. row() opens the tab, taps a menu row
 * and returns the screen the frame shows after a pause. config() reads and seeds the app's stored
 * settings, which some tests write before the home screen opens and others read to see what a
 * screen saved. Outgoing intents collect in device.outside and started services in
 * device.services, so assertions read them by index in the order the clicks happened.
 */
package org.teldator.hkoutlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.teldator.hkoutlets.activities.AttentionBrandActivity;
import org.teldator.hkoutlets.activities.ContactUsActivity;
import org.teldator.hkoutlets.activities.DownloadImageTest;
import org.teldator.hkoutlets.activities.FrameActivity;
import org.teldator.hkoutlets.activities.IntoActivity;
import org.teldator.hkoutlets.activities.MallDetailActivity4;
import org.teldator.hkoutlets.activities.SearchResultActivity4;
import org.teldator.hkoutlets.activities.SettingActivity;
import org.teldator.hkoutlets.activities.ShopIntroActivity;
import org.teldator.hkoutlets.activities.ShopMapActivity;
import org.teldator.hkoutlets.activities.SkinActivity;
import org.teldator.hkoutlets.activities.TempActivity;
import org.teldator.hkoutlets.activities.into.SpecilEmporiumActivity;
import org.teldator.hkoutlets.dao.BrandDAO;
import org.teldator.hkoutlets.dao.ConfigDao;
import org.teldator.hkoutlets.service.ActivitiesService;
import org.teldator.hkoutlets.service.MyService;
import org.teldator.hkoutlets.utils.FileUtils;

/** The more tab: its menu's screens, the data update, settings, skins and the push service. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MoreTest {

	private final Device device;

	public MoreTest() throws Exception {
		device = new Device();
	}

	/** The more tab's menu row, its screen then shown. */
	private Activity row(FrameActivity frame, int row) throws Exception {
		// Re-taps the more tab on each call, so it works after a back press or from another tab;
		// the shown screen is read again after a 500 ms pause for the row's screen to be pushed.
		frame.findViewById(R.id.frame_linear_more).performClick();
		Device.tap((ListView) Device.shown(frame).findViewById(R.id.more_list), row);
		device.waitFor(() -> false, 500);
		return Device.shown(frame);
	}

	private static ConfigDao config() {
		// A new DAO per call; the test keeps no settings state of its own, only what the app
		// stored.
		return new ConfigDao(RuntimeEnvironment.getApplication());
	}

	@Test
	public void menuRowsOpenTheMallsIntroAndContactPage() throws Exception {
		FrameActivity frame = device.openHome(0, 0);
		// Menu rows as the tests use them: 0 intro, 1 mall map, 2 contact page, 3 followed brands,
		// 4 data update.
		Activity intro = row(frame, 0);
		assertTrue(intro instanceof ShopIntroActivity);
		assertEquals("东荟城名店仓汇集国际名牌，全年折扣。", Device.text(intro, R.id.intro_context).trim());
		Device.key(frame, KeyEvent.KEYCODE_BACK);

		ContactUsActivity contact = (ContactUsActivity) row(frame, 2);
		assertEquals("地址:香港东荟城名店仓地下1号", Device.text(contact, R.id.contactus_txt_shopaddr));
		// The free parking count arrives after the page shows, so it is polled for up to 10 s.
		assertTrue(device.waitFor(() -> Device.text(contact, R.id.contactus_btn_car).equals("当前空余停车位 35 个"), 10000));
		// the user's position and the route to the mall, then the address panel on the map
		assertTrue(device.waitFor(() -> Device.texts(contact.findViewById(R.id.bmapView))
				.contains("当期位置：22.281900,114.158200"), 10000));
		contact.findViewById(R.id.contactus_btn_gosite).performClick();
		// The call goes through a confirmation dialog, and only its positive button sends the tel
		// intent, which is why it lands second in device.outside, after the site link.
		contact.findViewById(R.id.contactus_btn_call).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		device.waitFor(() -> false, 200);
		assertEquals("http://www.outlet1.example", device.outside.get(0).getDataString());
		assertEquals("tel:852-2109-3001", device.outside.get(1).getDataString());
	}

	@Test
	public void homeParkingCornerOpensTheContactPageInTheMoreTab() throws Exception {
		FrameActivity frame = device.openHome(0, 0);
		Activity home = frame.getLocalActivityManager().getActivity("HomeActivity");
		View corner = home.findViewById(R.id.home_re_car);
		assertTrue(device.waitFor(() -> corner.getVisibility() == View.VISIBLE, 10000));
		device.waitFor(() -> false, 300);
		// getWidth and getHeight are 0 until layout, so the touch comes after the pause and aims
		// at the corner's centre.
		Device.touch(corner, corner.getWidth() / 2f, corner.getHeight() / 2f);
		assertTrue(Device.shown(frame) instanceof ContactUsActivity);
		// The contact page opens in the more tab's slot: the flipper's displayed child is the
		// index frame.viewMap keeps for MoreActivity.
		assertEquals((int) frame.viewMap.get("MoreActivity"),
				((ViewFlipper) frame.findViewById(R.id.activity_flipper)).getDisplayedChild());
	}

	@Test
	public void mallMapEnlargesATappedPageUntilClosed() throws Exception {
		FrameActivity frame = device.openHome(0, 0);
		ShopMapActivity map = (ShopMapActivity) row(frame, 1);
		ViewPager pager = (ViewPager) map.findViewById(R.id.shopmap_pager);
		assertTrue(device.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3, 10000));
		assertEquals("地下 名店街", Device.text(map, R.id.shopmap_txt));
		// The caption under the pager follows the current page: page 0 shows 地下 名店街, page 1 一楼
		// 运动与户外.
		pager.setCurrentItem(1);
		device.waitFor(() -> false, 300);
		assertEquals("一楼 运动与户外", Device.text(map, R.id.shopmap_txt));
		device.waitFor(() -> false, 1000);

		pager.getChildAt(0).performClick();
		// Tapping a page shows the enlarged image view; the close button hides it with GONE.
		assertEquals(View.VISIBLE, map.findViewById(R.id.shopmap_img).getVisibility());
		map.findViewById(R.id.shopmap_close).performClick();
		assertEquals(View.GONE, map.findViewById(R.id.shopmap_img).getVisibility());
	}

	@Test
	public void dataUpdateBringsTheEventOnlyThePackageHeld() throws Exception {
		FrameActivity frame = device.openHome(0, 0);
		frame.findViewById(R.id.frame_linear_more).performClick();
		// Tapped without row(), whose 500 ms pause comes before it returns, so the progress dialog
		// is checked while the server check is still pending.
		Device.tap((ListView) Device.shown(frame).findViewById(R.id.more_list), 4);
		// the check waits on the server off the screen's thread, under its progress dialog
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
		// The progress dialog gives way to the next alert dialog, whose positive button is pressed
		// to go on with the update.
		assertTrue(device.waitFor(() -> !(ShadowAlertDialog.getLatestDialog() instanceof ProgressDialog), 10000));
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Up to 20 s for the whole update to show its done toast; after it, the sorted brand ids
		// must be exactly 1 to 19, so a brand added twice would make the list 20 long and a
		// missing one 18.
		assertTrue(device.waitFor(() -> "数据更新完毕".equals(ShadowToast.getTextOfLatestToast()), 20000));
		// the package's brand.xml adds the brand its version brought (19), and none twice
		assertEquals(IntStream.rangeClosed(1, 19).boxed().collect(Collectors.toList()),
				new BrandDAO(frame).getList().stream().map(b -> b.brand).sorted().collect(Collectors.toList()));

		frame.findViewById(R.id.frame_linear_activity).performClick();
		Activity mall = Device.shown(frame);
		ListView list = (ListView) mall.findViewById(R.id.lv_mall_actives);
		assertTrue(device.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 10000));
		TextView first = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.active_content);
		// The event only the package carries now heads the mall list, so the update reached the
		// events as well as the brands.
		assertEquals("数据包独有：会员答谢夜", first.getText().toString());
	}

	@Test
	public void settingsSwitchPushAndRemindersAndKeepTheTimeWindowsRules() throws Exception {
		FrameActivity frame = device.openHome(0, 0);
		frame.findViewById(R.id.frame_linear_more).performClick();
		Device.shown(frame).findViewById(R.id.btn_setting).performClick();
		SettingActivity settings = (SettingActivity) Device.shown(frame);

		settings.findViewById(R.id.startService).performClick();
		// Each switch writes its setting at once: "0" here means switched off.
		assertEquals("0", config().get("startPush"));
		settings.findViewById(R.id.startAct).performClick();
		device.waitFor(() -> false, 200);
		assertEquals("0", config().get("startRemind"));
		// Switching reminders off stops ActivitiesService, which drops it from device.services;
		// switching them on again starts it anew.
		assertFalse(device.services.stream().anyMatch(s -> s instanceof ActivitiesService));
		settings.findViewById(R.id.startAct).performClick();
		device.waitFor(() -> false, 200);
		assertTrue(device.services.stream().anyMatch(s -> s instanceof ActivitiesService));

		// Read before the picks, so the end time can be shown to be unchanged by them.
		String end = config().get("endTime");
		// Start hours in order: 8 lies outside the 9–23 window, 21 is inside it but not more than
		// 3 h before the stored end time, and 10 is accepted.
		for (int hour : new int[] { 8, 21, 10 }) {
			settings.findViewById(R.id.start).performClick();
			// The latest dialog is the picker the start button just opened; updateTime followed by
			// the positive button picks the hour as a user would.
			TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
			picker.updateTime(hour, 0);
			picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			if (hour == 8) {
				assertEquals("亲：为了让您有个良好的休息时间,只能设置9-23点之间哦", ShadowToast.getTextOfLatestToast());
			} else if (hour == 21) {
				assertEquals("亲：开始时间和结束时间相差必须大于3小时哦", ShadowToast.getTextOfLatestToast());
			}
		}
		assertEquals("开始时间:10:00", Device.text(settings, R.id.t1));
		// "10:0" parses to the same value as 10:00, since the mm field also accepts one digit; it
		// matches the form the screen stores.
		assertEquals(Long.toString(new SimpleDateFormat("HH:mm").parse("10:0").getTime()), config().get("beginTime"));
		assertEquals(end, config().get("endTime"));
	}

	@Test
	public void aSecondSkinInTheSkinFolderColoursTheNextStart() throws Exception {
		FrameActivity frame = device.openHome(0, 0);
		// the user puts a second skin beside the default one
		Path skins = new File(FileUtils.skinPath).toPath();
		// Files.walk yields the sapphire folder first and then its contents top-down, so each
		// folder in ruby is created before the files copied into it.
		try (Stream<Path> files = Files.walk(skins.resolve("sapphire"))) {
			// The cast turns the stream's iterator method into an Iterable for the for-each loop;
			// try-with-resources closes the walk.
			for (Path p : (Iterable<Path>) files::iterator) {
				Path to = skins.resolve("ruby").resolve(skins.resolve("sapphire").relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(to);
				} else {
					// REPLACE_EXISTING overwrites a file already in ruby instead of throwing
					// FileAlreadyExistsException.
					Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
		// skininfo.xml gives the list the name ruby and the title 红宝石; skin.xml below is
		// sapphire's with one colour, #1E4E8C, swapped for #9B1B30.
		Files.writeString(skins.resolve("ruby/skininfo.xml"),
				"<skin><name>ruby</name><title>红宝石</title><preview>image/480x800/preview.png</preview></skin>");
		Files.writeString(skins.resolve("ruby/skin.xml"), Files.readString(skins.resolve("sapphire/skin.xml"))
				.replace("#1E4E8C", "#9B1B30"));

		frame.findViewById(R.id.frame_linear_more).performClick();
		Device.shown(frame).findViewById(R.id.btn_setting).performClick();
		Device.shown(frame).findViewById(R.id.replaceSkin).performClick();
		SkinActivity skin = (SkinActivity) Device.shown(frame);
		ListView list = (ListView) skin.findViewById(R.id.skin_list);
		// The adapter has two rows besides the skins, so two skins sit at positions 1 and 2, which
		// the loop below scans.
		assertEquals(2, list.getAdapter().getCount() - 2);
		for (int i = 1; i <= 2; i++) {
			View item = list.getAdapter().getView(i, null, list);
			if (((TextView) item.findViewById(R.id.skin_name)).getText().toString().equals("红宝石")) {
				((RadioButton) item.findViewById(R.id.skin_radioButton)).setChecked(true);
			}
		}
		// Checking the radio button saves the choice straight away.
		assertEquals("ruby", config().get("skin"));
		device.waitFor(() -> false, 200);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		// the next start
		device.start(IntoActivity.class);
		SpecilEmporiumActivity specil = device.next(SpecilEmporiumActivity.class);
		View bar = specil.findViewById(R.id.specil_emporium_linear_title);
		// getCurrent gives the drawable for the bar's current state; #9B1B30 from ruby's skin.xml
		// reads back as 0xFF9B1B30, with full alpha.
		assertEquals(0xFF9B1B30, ((ColorDrawable) bar.getBackground().getCurrent()).getColor());
	}

	@Test
	public void pushServiceNotifiesOfAFollowedBrandsActive() throws Exception {
		// the push is due once the user has followed a brand
		config().add(new org.teldator.hkoutlets.entity.Config("firstTime",
				new SimpleDateFormat("HH:mm:ss").format(System.currentTimeMillis() + 30000)));
		// firstTime is seeded before the home screen opens, 30 s from now in HH:mm:ss, so the push
		// falls due within the 60 s wait below.
		FrameActivity frame = device.openHome(0, 0);
		// A long press on the first brand cell follows that brand.
		device.brandGrid(frame, 0).findViewById(R.id.r1).performLongClick();

		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(device.waitFor(() -> shadowOf(nm).getAllNotifications().stream()
				.anyMatch(n -> "Coach 手袋低至三折".equals(String.valueOf(n.tickerText))), 60000));
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			if ("Coach 手袋低至三折".equals(String.valueOf(n.tickerText))) {
				// The notification's PendingIntent, read through its shadow, must open
				// TempActivity.
				Intent open = shadowOf(n.contentIntent).getSavedIntent();
				assertEquals(TempActivity.class.getName(), open.getComponent().getClassName());
			}
		}
	}

	@Test
	public void bootRestartsTheServicesAsTheSettingsSay() throws Exception {
		device.openHome(0, 0);
		config().update("startRemind", "0");
		// Services recorded from here on were started by the boot broadcast.
		int before = device.services.size();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		device.waitFor(() -> false, 300);
		// Copied out of the subList view, so the checks do not read through a live view of
		// device.services.
		List<Object> started = new java.util.ArrayList<Object>(device.services.subList(before, device.services.size()));
		assertEquals(1, started.size());
		// Reminders were switched off above, so only MyService restarts.
		assertTrue(started.get(0) instanceof MyService);
	}

	@Test
	public void followedBrandsShowAFollowedBrandAndItsActivesStayInTheMoreTab() throws Exception {
		FrameActivity frame = device.openHome(0, 0);
		device.brandGrid(frame, 0).findViewById(R.id.r1).performLongClick();

		AttentionBrandActivity followed = (AttentionBrandActivity) row(frame, 3);
		// One followed brand gives one row; tapping its r1 opens that brand's results.
		assertEquals(1, ((ListView) followed.findViewById(R.id.listView)).getCount());
		followed.findViewById(R.id.r1).performClick();
		SearchResultActivity4 results = (SearchResultActivity4) Device.shown(frame);
		ListView list = (ListView) results.findViewById(R.id.lv_serch_brands);
		assertTrue(device.waitFor(() -> list.getAdapter() != null && list.getCount() > 0, 10000));
		Device.tap(list, 0);
		assertTrue(Device.shown(frame) instanceof MallDetailActivity4);
		Device.key(frame, KeyEvent.KEYCODE_BACK);
		ViewFlipper flipper = (ViewFlipper) frame.findViewById(R.id.activity_flipper);
		assertEquals(results.getWindow().getDecorView(), flipper.getCurrentView());
		// Back from the event detail returns to the results, still in the more tab's slot of the
		// flipper.
		assertEquals((int) frame.viewMap.get("MoreActivity"), flipper.getDisplayedChild());
		assertTrue(Device.shown(frame) instanceof SearchResultActivity4);
	}

	@Test
	public void downloadImageTestListsTheEvents() throws Exception {
		device.openHome(0, 0);
		DownloadImageTest test = Robolectric.buildActivity(DownloadImageTest.class).setup().get();
		ListView list = (ListView) test.findViewById(R.id.loadlist);
		// 28 rows, the same count the mall list reaches after its second page in MallTest.
		assertTrue(device.waitFor(() -> list.getCount() == 28, 10000));
	}
}
