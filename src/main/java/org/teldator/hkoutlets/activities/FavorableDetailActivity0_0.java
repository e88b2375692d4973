/*
 * Shows the details of one promotion, named by the "aid" intent extra, as a child view inside the
 * FrameActivity's ViewFlipper. init builds a request key, and the progress dialog either replays a
 * cached preload entry through the handler or hands a server reply to back. Both paths fill the
 * title, date range, reminder button, HTML body and picture from element 0 of the parsed entries.
 * The reminder button adds or removes a category "2" ActiveNotice and works out when it should
 * fire. The back button and Back key pop App.count_forwards0_0 to restore the previous child view,
 * while the search and store buttons swap new child activities into the same flipper slot.
 */
package org.teldator.hkoutlets.activities;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

import org.teldator.hkoutlets.R;
import org.teldator.hkoutlets.app.App;
import org.teldator.hkoutlets.component.ComProgressDialog;
import org.teldator.hkoutlets.dao.ActiveNoticeDAO;
import org.teldator.hkoutlets.dao.ConfigDao;
import org.teldator.hkoutlets.dao.PreloadDAO;
import org.teldator.hkoutlets.entity.ActiveNotice;
import org.teldator.hkoutlets.entity.Preload;
import org.teldator.hkoutlets.entity.XmlEntity;
import org.teldator.hkoutlets.service.ActivitiesService;
import org.teldator.hkoutlets.skin.Skin;
import org.teldator.hkoutlets.urls.UrlServer;
import org.teldator.hkoutlets.utils.FileUtils;
import org.teldator.hkoutlets.utils.ImageUtils;
import org.teldator.hkoutlets.utils.JiaMi;
import org.teldator.hkoutlets.utils.MallActiveUtils;
import org.teldator.hkoutlets.component.MenuDialog;
import org.teldator.hkoutlets.utils.StaticMethod;

/**
 * 优惠详细界面
 * 
 */
public class FavorableDetailActivity0_0 extends Activity {
	/**
	 * Created in init, as are noticeDao and cfgDao, so listeners and callbacks rely on init having
	 * run in onCreate first.
	 */
	private PreloadDAO ploadDao = null;
	/**
	 * Cached entry found by checkSQL; the handler's code 1 branch reads pload.content, so pload
	 * must be set before that message is sent.
	 */
	private Preload pload = null;
	private TextView favorable_Title;
	private TextView favorable_Time;
	private Button mall_wetsite;
	private Button favorable_btn_search;
	private Button favorable_share;
	private ImageView favorable_content_pic;
	private TextView favorable_content_text;
	private ScrollView favorable_scrollview;
	/**
	 * Reminder toggle, hidden in onCreate and shown only when the loaded start date is far enough
	 * ahead.
	 */
	private Button favorbale_clock;
	private ConfigDao cfgDao;

	/**
	 * Promotion id from the intent; it and apk, taken from App.app, both go into the request key.
	 */
	private String aid;
	private String apk;
	/**
	 * Parsed entries for the promotion, of which only element 0 is read: id at 0, title at 1,
	 * image name at 2, HTML body at 3, start and end in epoch seconds at 4 and 5, store id at 10.
	 */
	private ArrayList<XmlEntity> favorableActives;

	/**
	 * Last decoded skin image for the reminder button, reused wherever the on/off background is
	 * swapped.
	 */
	private BitmapDrawable bd;
	private Bitmap bitImage;

	/**
	 * Message codes: 1 fills the page from the cached preload entry; 2 carries in msg.obj the file
	 * path of a picture just saved locally.
	 */
	public static final int REFRESH_INIT_FAVORABLE_CONTENT_PIC = 1;
	public static final int REFRESH_FAVORABLE_CONTENT_PIC = 2;
	ComProgressDialog dialog;

	private ActiveNoticeDAO noticeDao;
	private ActiveNotice activeNotice;
	/**
	 * True while a category 2 notice exists for this promotion; set when the page loads and
	 * flipped by each reminder click, which decides whether the next click deletes or adds.
	 */
	private boolean isClock;

	// 界面刷新处理器
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == REFRESH_INIT_FAVORABLE_CONTENT_PIC) {
				// Parses the cached reply held in pload, which checkSQL loads just before sending
				// this message.
				favorableActives = (ArrayList<XmlEntity>) UrlServer
						.readXmlEntities(pload.content);
				if (favorableActives != null && favorableActives.size() > 0) {
					favorable_scrollview.setVisibility(View.VISIBLE);
					if (favorableActives != null) {
						favorable_Title.setText(favorableActives.get(0).value[1]);
						favorable_Time.setText(StaticMethod
								.formatTimeToolShort(Integer
										.parseInt(favorableActives.get(0).value[4]))
								+ " - "
								+ StaticMethod.formatTimeToolShort(Integer
										.parseInt(favorableActives.get(0).value[5])));
						// Failures in this block are swallowed, so a bad date leaves the reminder
						// button hidden while the body and picture below are still filled.
						try {
							// Formatting then parsing with a date-only pattern drops the time of
							// day, leaving local midnight. yearTiem is midnight of the day before
							// the start date and nowTime is midnight today. The button shows only
							// when today is earlier still. Example: a start on the 10th gives the
							// 9th, so the button appears up to the 8th.
							SimpleDateFormat simp = new SimpleDateFormat(
									"yyyy:MM:dd");
							long yearTiem = (simp.parse(
									simp.format(Long.valueOf(Long
											.parseLong(favorableActives.get(0).value[4]) * 1000)))
									.getTime() - 86400000);
							long nowTime = simp.parse(
									simp.format(Long.valueOf(System
											.currentTimeMillis()))).getTime();
							if (nowTime < yearTiem) {
								favorbale_clock.setVisibility(View.VISIBLE);
								// A result of 1 is taken as an existing category 2 reminder for
								// this id, so the button starts in the on state.
								if (noticeDao.findNoticeById(Integer.parseInt(favorableActives.get(0).value[0]), 2) == 1) {
									isClock = true;
									String imagePath = Skin
											.getSkinImg("btn_remind_on.png");
									bitImage = BitmapFactory
											.decodeFile(imagePath);
									if (bitImage != null) {
										// 根据Bitmap对象创建
										bd = new BitmapDrawable(bitImage);
										// Scales the skin bitmap to the screen density recorded by
										// IntoActivity.
										bd.setTargetDensity(IntoActivity.screenDensity);
										favorbale_clock.setBackgroundDrawable(bd);
									}
								} else {
									isClock = false;
									String imagePath = Skin
											.getSkinImg("btn_remind_off.png");
									bitImage = BitmapFactory
											.decodeFile(imagePath);
									if (bitImage != null) {
										// 根据Bitmap对象创建
										bd = new BitmapDrawable(bitImage);
										bd.setTargetDensity(IntoActivity.screenDensity);
										favorbale_clock.setBackgroundDrawable(bd);
									}
								}
							}
						} catch (Exception e) {
						}

						// The body is HTML and is rendered with its tags.
						favorable_content_text.setText(Html
								.fromHtml(favorableActives.get(0).value[3]));

						// An empty image name means no picture. Otherwise the picture is looked up
						// in the local image folder under the name interceptStringLength derives,
						// and only if that decode fails is it loaded from the image host, with
						// this handler and code 2 passed along.
						if (!"".equals(favorableActives.get(0).value[2])) {
							Bitmap bitImage = BitmapFactory.decodeFile(FileUtils.imgPath
									+ ImageUtils
											.interceptStringLength(favorableActives
													.get(0).value[2]));
							favorable_content_pic.setImageBitmap(bitImage);
							if (bitImage == null) {
								ImageUtils.loadBitmapToSD("http://appimg.mall.example/" + favorableActives.get(0).value[2], handler,
										REFRESH_FAVORABLE_CONTENT_PIC);
							}
						}
					}
				}
			}
			// msg.obj must be a String path to a decodable file; a failed decode keeps whatever
			// picture is already showing.
			if (msg.what == REFRESH_FAVORABLE_CONTENT_PIC) {
				String url = (String) msg.obj;
				Bitmap myBitmap = BitmapFactory.decodeFile(url);
				if (myBitmap != null) {
					favorable_content_pic.setImageBitmap(myBitmap);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorable_detail);
		// Marks this screen as the top one; the back handlers overwrite it with the id they
		// restore.
		App.app.topActivityName = "FavorableDetailActivity0_0";
		aid = getIntent().getStringExtra("aid");
		apk = App.app.apk;
		favorable_Title = (TextView) findViewById(R.id.favorableTitle);
		favorable_Time = (TextView) findViewById(R.id.favorableTime);

		favorable_content_pic = (ImageView) findViewById(R.id.favorable_content_pic);
		favorable_content_text = (TextView) findViewById(R.id.favorable_content_text);
		mall_wetsite = (Button) findViewById(R.id.btn_into_net);
		favorable_share = (Button) findViewById(R.id.btn_favorable_share);
		favorable_share.setText(Html
				.fromHtml("分享给好友   <font size=\"20px\" color=\"#BEBEBE\">微博，短信，Email...</font>"));

		favorable_scrollview = (ScrollView) findViewById(R.id.favorable_scrollview);
		// Content stays hidden until a non-empty entry list is loaded, so an empty or failed load
		// shows no half-filled page.
		favorable_scrollview.setVisibility(View.GONE);    

		favorbale_clock = (Button) findViewById(R.id.btn_favorable_clock);
		favorbale_clock.setVisibility(View.GONE);

		favorable_btn_search = (Button) findViewById(R.id.favorable_btn_search);
		// The caller's act extra is pushed as the screen to return to. Without that extra a null
		// is pushed, which the back handlers then skip.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			String act = bundle.getString("act");
			App.count_forwards0_0.add(act);
		}
		init();

		Button btn_favorable_back = (Button) findViewById(R.id.btn_favorable_back);
		btn_favorable_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Peeks at the last entry, which assumes the stack is not empty. A non-null id
				// names a child activity held by the parent's LocalActivityManager. This view is
				// removed, the entry popped, and that activity's decor view put back at the
				// HomeActivity slot and shown.
				String act = App.count_forwards0_0
						.get(App.count_forwards0_0.size() - 1);
				if (act != null) {
					App.app.topActivityName = act;
					FrameActivity frameActivity = (FrameActivity) FavorableDetailActivity0_0.this
							.getParent();
					int viewIndex = frameActivity.viewMap.get("HomeActivity")
							.intValue();
					ViewFlipper container = (ViewFlipper) frameActivity
							.getWindow().findViewById(R.id.activity_flipper);
					container.removeView(container.getCurrentView());
					App.count_forwards0_0.remove(App.count_forwards0_0.size()-1);
					Window subActivity = frameActivity
					.getLocalActivityManager().getActivity(
							act).getWindow();
					container.addView(subActivity.getDecorView(),
							viewIndex);
					container.setDisplayedChild(viewIndex);
				}
			}
		});

		favorable_btn_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Swaps this view for BrandSearchActivity at the same flipper slot and passes this
				// screen's id as act, the same extra this screen reads to know where to return.
				// This screen's stack entry is left in place.
				FrameActivity frameActivity = (FrameActivity) FavorableDetailActivity0_0.this
						.getParent();
				int viewIndex = frameActivity.viewMap.get("HomeActivity")
						.intValue();
				ViewFlipper container = (ViewFlipper) frameActivity.getWindow()
						.findViewById(R.id.activity_flipper);
				container.removeView(container.getCurrentView());
				Intent intent = new Intent(FavorableDetailActivity0_0.this,
						BrandSearchActivity.class);
				intent.putExtra("act", "FavorableDetailActivity0_0");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window subActivity = frameActivity
						.getLocalActivityManager().startActivity(
								"BrandSearchActivity",
								intent);
				container.addView(subActivity.getDecorView(),
						viewIndex);
				container.setDisplayedChild(viewIndex);
			}
		});

		favorbale_clock.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Start time in epoch seconds; it drives both the scheduling below and the max
				// time.
				int active_begin_time = Integer
						.parseInt(favorableActives.get(0).value[4]);
				if (isClock) {
					// Removes the stored notice by promotion id and category "2", then shows the
					// off image.
					noticeDao.delete(favorableActives.get(0).value[0], "2");
					String imagePath = Skin.getSkinImg("btn_remind_off.png");
					bitImage = BitmapFactory.decodeFile(imagePath);
					if (bitImage != null) {
						// 根据Bitmap对象创建
						bd = new BitmapDrawable(bitImage);
						bd.setTargetDensity(IntoActivity.screenDensity);
						favorbale_clock.setBackgroundDrawable(bd);
					}
					Toast toast = Toast.makeText(
							FavorableDetailActivity0_0.this, "活动提醒已关闭",
							1000);
					toast.show();
					isClock = false;
				} else {
					// Fills the single ActiveNotice built in init with the current mall ids, the
					// promotion id and category "2".
					activeNotice.setSpecilEmporium(App.app.seid);
					activeNotice.setEmporium(App.app.eid);
					activeNotice.setActive(favorableActives.get(0).value[0]);
					activeNotice.setCategory("2");

					activeNotice
							.setContent("温馨提醒："
									+ favorableActives.get(0).value[1]
									+ "将于"
									+ StaticMethod
											.formatTime_clock(Integer
													.parseInt(favorableActives
															.get(0).value[4]))
									+ "开始。");

					// 咨询提醒通知时间
					int noticeTime = noticeDao.findNoticeTime(2);

					String formatNoticeTime = "";
					String mallNoticeInTime = "1329958800";

					SimpleDateFormat inFormatter = new SimpleDateFormat(
							"yyyy:MM月dd日 HH:mm");
					formatNoticeTime = inFormatter
							.format(Long.valueOf(Long.parseLong(mallNoticeInTime) * 1000));
					// A startRemind of "1" selects the user-set window; beginTime and endTime are
					// read as milliseconds and divided by 1000.
					String isOpenTime = cfgDao.get("startRemind");
					// Local time of day of the start in seconds: start plus the zone offset at
					// that instant, mod 86400. The seconds are widened to long before multiplying
					// by 1000, since epoch seconds times 1000 overflows int.
					int dayOffset = (active_begin_time + TimeZone.getDefault().getOffset(active_begin_time * 1000L) / 1000) % 86400;
					if ("1".equals(isOpenTime)) {
						String setBeginTime = cfgDao.get("beginTime");
						String setEndTime = cfgDao.get("endTime");

						// Here days are cut at UTC midnight through start % 86400. With no earlier
						// notice, or a gap outside the window bounds, the notice goes to beginTime
						// on the previous day. Example: start 208800 and beginTime 28800000 give
						// 208800 − 86400 + 28800 − 36000 = 115200, 08:00 of the day before.
						if (noticeTime == 0
								|| active_begin_time
										- noticeTime
										- active_begin_time
										% 86400 > (86400 - Integer
										.parseInt(setBeginTime) / 1000)
								|| active_begin_time
										- noticeTime
										- active_begin_time
										% 86400 < (86400 - Integer
										.parseInt(setEndTime) / 1000)) {
							activeNotice.setNoticeTime((active_begin_time
									- 86400
									+ +Integer.parseInt(setBeginTime) / 1000
									- active_begin_time % 86400)
									+ "");
						} else {
							// Otherwise the reminder is queued 300 seconds after the existing one.
							activeNotice.setNoticeTime((noticeTime + 5 * 60)
									+ "");
						}
					} else {
						// Without a user window a fixed rule applies: a gap over 54000 s or under
						// 10800 s moves the notice to 09:00 local time on the day before. Example
						// at UTC+8: start 208800 gives dayOffset (208800 + 28800) % 86400 = 64800
						// and a notice of 208800 − 86400 + 32400 − 64800 = 90000, which is 09:00
						// local.
						if (noticeTime == 0
								|| active_begin_time
										- noticeTime
										- dayOffset > (75600 - 21600)
								|| active_begin_time
										- noticeTime
										- dayOffset < 10800) {
							// Example in UTC: start 208800 gives 208800 − 86400 + 32400 − 36000 =
							// 118800, 09:00 of the day before.
							activeNotice.setNoticeTime((active_begin_time
									- 86400 + 9 * 3600 - dayOffset)
									+ "");
						} else {
							activeNotice.setNoticeTime((noticeTime + 5 * 60)
									+ "");
						}
					}
					// Stores the start as the notice's max time and the current time in seconds as
					// its creation time.
					activeNotice.setMaxTime(Integer.parseInt(favorableActives
							.get(0).value[4])
							+ "");
					activeNotice.setCreateTime(StaticMethod.currentTimeSecs()
							+ "");
					// Saved to the database, and appended to the static list shared with
					// ActivitiesService only when that list has been created.
					noticeDao.add(activeNotice);
					// 添加到通知列表中
					if (ActivitiesService.noticeList != null) {
						ActivitiesService.noticeList.add(activeNotice);
					}
					String imagePath = Skin.getSkinImg("btn_remind_on.png");
					bitImage = BitmapFactory.decodeFile(imagePath);
					if (bitImage != null) {
						// 根据Bitmap对象创建
						bd = new BitmapDrawable(bitImage);
						bd.setTargetDensity(IntoActivity.screenDensity);
						favorbale_clock.setBackgroundDrawable(bd);
					}
					// The toast shows the notice time computed above.
					Toast toast = Toast.makeText(
							FavorableDetailActivity0_0.this,
							"活动将在"
									+ StaticMethod.formatTimeToolNotice(Long
											.parseLong(activeNotice
													.getNoticeTime()))
									+ "提醒您", Toast.LENGTH_SHORT);
					toast.show();
					isClock = true;
				}
			}
		});

		mall_wetsite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Opens StoreDetailActivity0_0 for the store id at value[10] in this view's
				// flipper slot; does nothing before entries are loaded.
				if (favorableActives != null && favorableActives.size() > 0) {
					String sid = favorableActives.get(0).value[10];
					FrameActivity frameActivity = (FrameActivity) FavorableDetailActivity0_0.this
							.getParent();
					int viewIndex = frameActivity.viewMap.get("HomeActivity")
							.intValue();
					ViewFlipper container = (ViewFlipper) frameActivity
							.getWindow().findViewById(R.id.activity_flipper);
					container.removeView(container.getCurrentView());
					Intent intent = new Intent(
							FavorableDetailActivity0_0.this,
							StoreDetailActivity0_0.class);
					intent.putExtra("sid", sid);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					Window subActivity = ((ActivityGroup) FavorableDetailActivity0_0.this
							.getParent()).getLocalActivityManager()
							.startActivity("StoreDetailActivity0_0", intent);
					container.addView(subActivity.getDecorView(), viewIndex);
					container.setDisplayedChild(viewIndex);
				}
			}
		});

		favorable_share.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Share does nothing until entries are loaded.
						if (favorableActives != null
								&& favorableActives.size() > 0) {
							Intent intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");

							intent.putExtra(Intent.EXTRA_SUBJECT, "分享");

							// Share text is the title, a newline, then the body with <br> turned
							// into newlines, entities of 1 to 10 letters dropped and remaining
							// tags stripped. Example: "A&amp;B<br><b>x</b>" becomes "AB\nx".
							intent.putExtra(
									Intent.EXTRA_TEXT,
									(favorableActives.get(0).value[1] + "\n" + favorableActives
											.get(0).value[3].replace("<br>",
											"\n").replaceAll(
											"\\&[a-zA-Z]{1,10};", ""))
											.replaceAll("<[^>]*>", ""));

							// NEW_TASK is set on the send intent; the chooser wrapping it, titled
							// with this activity's title, is what gets started.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

							Intent intent2 = Intent.createChooser(intent,
									getTitle());
							startActivity(intent2);
						}
					}
				});
	}

	/**
	 * Sets up the DAOs and the reused notice object, then starts the load through
	 * ComProgressDialog, whose callbacks fill the page.
	 */
	public void init() {
		activeNotice = new ActiveNotice();
		ploadDao = new PreloadDAO(FavorableDetailActivity0_0.this);
		noticeDao = new ActiveNoticeDAO(FavorableDetailActivity0_0.this);
		cfgDao = new ConfigDao(FavorableDetailActivity0_0.this);
		// The key names the app, screen size and promotion id. Its md5 is the preload cache key,
		// and its encrypted form appended to the server address is the request URL, so changing
		// any part changes both.
		final String key = "apk:" + apk + ",scrsize:" + IntoActivity.getPx()
				+ ",app:soft,act:active,met:sdetail,aid:" + aid;
		String url = StaticMethod.createStr(new String[]{
				"http://appservers.mall.example/index.php?run=", new JiaMi().encryptor(key,
						"ENCRYPTION_KEY_PLACEHOLDER")});
		dialog = ComProgressDialog.show(this, url,
				new ComProgressDialog.OnHttpCallBack() {

					// Returns true when no usable cache exists. An entry still within its use time
					// is replayed through the handler; any other entry is deleted.
					@Override
					public boolean checkSQL() {
						// 预加载中数据读取
						pload = ploadDao.getPreload(StaticMethod.md5(key));
						boolean sqlNull = true;
						if (pload != null && MallActiveUtils.judgeUseTime(pload.useTime)) {
							handler.sendEmptyMessage(REFRESH_INIT_FAVORABLE_CONTENT_PIC);
							sqlNull = false;
						} else {
							ploadDao.delete(StaticMethod.md5(key));
						}
						return sqlNull;
					}

					// Parses the reply, passing the key too, then fills the page the same way as
					// the handler's code 1 branch.
					@Override
					public void back(String ret) {
						favorableActives = UrlServer.parseXml_Pull_Detail(
								FavorableDetailActivity0_0.this, key, ret);
						if (favorableActives != null
								&& favorableActives.size() > 0) {
							favorable_scrollview.setVisibility(View.VISIBLE);
							favorable_Title.setText(favorableActives.get(0).value[1]);
							favorable_Time.setText(StaticMethod
									.formatTimeToolShort(Integer
											.parseInt(favorableActives.get(0).value[4]))
									+ " - "
									+ StaticMethod
											.formatTimeToolShort(Integer
													.parseInt(favorableActives
															.get(0).value[5])));
							try {
								SimpleDateFormat simp = new SimpleDateFormat(
										"yyyy:MM:dd");
								long yearTiem = (simp
										.parse(simp
												.format(Long.valueOf(Long
														.parseLong(favorableActives
																.get(0).value[4]) * 1000)))
										.getTime() - 86400000);
								long nowTime = simp.parse(
										simp.format(Long.valueOf(System
												.currentTimeMillis())))
										.getTime();
								if (nowTime < yearTiem) {
									favorbale_clock.setVisibility(View.VISIBLE);
									if (noticeDao
											.findNoticeById(
													Integer.parseInt(favorableActives
															.get(0).value[0]),
													2) == 1) {
										isClock = true;
										String imagePath = Skin
												.getSkinImg("btn_remind_on.png");
										bitImage = BitmapFactory
												.decodeFile(imagePath);
										if (bitImage != null) {

											// 根据Bitmap对象创建
											bd = new BitmapDrawable(bitImage);
											bd.setTargetDensity(IntoActivity.screenDensity);
											favorbale_clock
													.setBackgroundDrawable(bd);
										}
									} else {
										isClock = false;
										String imagePath = Skin
												.getSkinImg("btn_remind_off.png");
										bitImage = BitmapFactory
												.decodeFile(imagePath);
										if (bitImage != null) {
											// 根据Bitmap对象创建
											bd = new BitmapDrawable(bitImage);
											bd.setTargetDensity(IntoActivity.screenDensity);
											favorbale_clock
													.setBackgroundDrawable(bd);
										}
									}
								}
							} catch (Exception e) {
							}

							favorable_content_text.setText(Html
									.fromHtml(favorableActives.get(0).value[3]));

							if (!"".equals(favorableActives.get(0).value[2])) {
								Bitmap bitImage = BitmapFactory
										.decodeFile(FileUtils.imgPath
												+ ImageUtils
														.interceptStringLength(favorableActives
																.get(0).value[2]));
								if (bitImage != null) {
									favorable_content_pic
											.setImageBitmap(bitImage);
								} else {
									// Fetches the picture on a new thread because network access
									// blocks. After a successful save under the lookup name, the
									// file path is sent with code 2 so the handler shows it; a
									// failed download or save sends nothing.
									new Thread() {
										Bitmap bitmage = null;

										public void run() {
											Message msg = handler.obtainMessage();
											msg.what = REFRESH_FAVORABLE_CONTENT_PIC;
											bitmage = ImageUtils.returnBitmapFormNet("http://appimg.mall.example/" + favorableActives
													.get(0).value[2]);
											try {
												if (bitmage != null) {
													String url = FileUtils.imgPath
															+ ImageUtils
																	.interceptStringLength(favorableActives
																			.get(0).value[2]);
													boolean okImage = ImageUtils.saveBitmapToSD(
															ImageUtils.interceptStringLength(favorableActives
																	.get(0).value[2]),
															bitmage);
													if (okImage) {
														msg.obj = url;
														handler.sendMessage(msg);
													}
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}.start();
								}
							}
						}

						// The dialog closes whether or not any entries were parsed.
						dialog.dismiss();
						// The help image is shown only while App.is_first_into holds, when
						// IntoActivity.is_version is set, entries exist and the start is more than
						// 86400 seconds away.
						if (IntoActivity.is_version && App.is_first_into
								&& favorableActives != null
								&& favorableActives.size() > 0) {
							if (Integer
									.parseInt(favorableActives.get(0).value[4])
									- StaticMethod.currentTimeSecs() > 86400) {
								try {
									String help_image_name = "";
									// The help image name is picked by the screen size string;
									// three sizes are matched.
									if (IntoActivity.getPx().equals(
											"320x480")) {
										help_image_name = "help_active_480.png";
									} else if (IntoActivity.getPx().equals(
											"480x800")) {
										help_image_name = "help_active_800.png";
									} else if (IntoActivity.getPx().equals(
											"640x960")) {
										help_image_name = "help_active_960.png";
									}
									InputStream helpStream = getAssets().open(
											help_image_name);
									Bitmap b;
									// finally closes the asset stream even if decoding throws.
									try {
										b = BitmapFactory.decodeStream(helpStream);
									} finally {
										helpStream.close();
									}
									// Cleared before the dialog opens so later pages skip the help
									// image.
									App.is_first_into = false;

									new MenuDialog(FavorableDetailActivity0_0.this,b).show();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
					}

					// Failure does nothing here, so the content stays hidden as set in onCreate.
					@Override
					public void doFailed() {
					}
				});

	}

	/**
	 * Does the same pop-and-restore as the back button and consumes the key even when the top
	 * entry is null and nothing changes.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			String act = App.count_forwards0_0.get(App.count_forwards0_0.size() - 1);// 获取上一级视图
			if (act != null) {
				App.app.topActivityName = act;
				FrameActivity frameActivity = (FrameActivity) FavorableDetailActivity0_0.this
						.getParent();
				int viewIndex = frameActivity.viewMap.get("HomeActivity")
						.intValue();
				ViewFlipper container = (ViewFlipper) frameActivity.getWindow()
						.findViewById(R.id.activity_flipper);
				container.removeView(container.getCurrentView());
				App.count_forwards0_0.remove(App.count_forwards0_0.size()-1);
				Window subActivity = frameActivity.getLocalActivityManager()
				.getActivity(act)
				.getWindow();
				container.addView(subActivity.getDecorView(),
						viewIndex);
				container.setDisplayedChild(viewIndex);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
