/*
 * Shows the detail page for one mall activity whose id arrives as the "aid" intent extra, inside a
 * FrameActivity that swaps child windows in a ViewFlipper. init builds a request key and hands an
 * encrypted URL to ComProgressDialog. Its checkSQL callback either reuses a cached Preload, which
 * the handler's first message renders later, or drops it so that back renders freshly parsed
 * content. Both paths fill the same views from the first XmlEntity and may queue a thumbnail load
 * whose result arrives as the handler's second message. The reminder button stores or deletes an
 * ActiveNotice, and the isClock flag tracks which of the two it must do next.
 */
package org.teldator.hkoutlets.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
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

public class MallDetailActivity4 extends Activity {

	private TextView active_Title;

	private TextView active_Time;

	private ImageView active_content_pic;

	private TextView active_content_text;

	/**
	 * Parsed activity records. Every reader uses only element 0, whose value slots serve as id
	 * (0), title (1), image name (2), HTML description (3), start and end in epoch seconds (4, 5)
	 * and website URL (6). It stays null until a load path fills it, so the website and share
	 * listeners test it before use.
	 */
	private ArrayList<XmlEntity> detailActives;

	private Button active_share;

	private Button active_btn_search;

	private String aid;

	private String apk;

	/**
	 * Reused by each reminder-button skin swap. The handler and back declare locals of the same
	 * name for the thumbnail, and those do not touch this field.
	 */
	private Bitmap bitImage;

	private BitmapDrawable bd;

	private Button mall_wetsite;

	/**
	 * Cached response for this request key. checkSQL sets it, and the handler's cached-content
	 * branch reads it, so that branch must run only after checkSQL has found it.
	 */
	private Preload pload = null;

	private PreloadDAO ploadDao;

	ComProgressDialog dialog;

	private ScrollView mall_active;

	private Button active_clock;

	private ActiveNoticeDAO noticeDao;

	private ActiveNotice activeNotice;
	/**
	 * True when a reminder for this activity is stored. It is set when content renders and flipped
	 * by each click on the reminder button, which uses it to choose between deleting and adding.
	 */
	private boolean isClock;
	private ConfigDao cfgDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.active_detail);
		App.app.topActivityName = "MallDetailActivity4";

		// Activity id that becomes the last field of the request key built in init.
		aid = getIntent().getStringExtra("aid");
		apk = App.app.apk;

		active_Title = (TextView) findViewById(R.id.activeTitle);
		active_Time = (TextView) findViewById(R.id.activeTime);
		active_content_pic = (ImageView) findViewById(R.id.active_content_pic);
		active_content_text = (TextView) findViewById(R.id.active_content_text);
		mall_wetsite = (Button) findViewById(R.id.btn_into_net);
		active_share = (Button) findViewById(R.id.btn_active_share);
		// 设置分享按钮
		active_share
				.setText(Html
						.fromHtml("分享给好友   <font size=\"20px\" color=\"#BEBEBE\">微博，短信，Email...</font>"));

		mall_active = (ScrollView) findViewById(R.id.mall_active);
		// Kept hidden until a load path has at least one record to show, so an empty load leaves a
		// blank page.
		mall_active.setVisibility(View.GONE);
		// 提醒按钮
		active_clock = (Button) findViewById(R.id.btn_active_clock);
		// 8 is View.GONE. The reminder button appears only when the rendered start date is far
		// enough ahead.
		active_clock.setVisibility(8);

		active_btn_search = (Button) findViewById(R.id.active_btn_search);

		// Starts loading. Views are filled later on the main thread, so the listeners attached
		// below may run before detailActives is set.
		init();
		Button btn_active_back = (Button) findViewById(R.id.btn_active_back);
		btn_active_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Set only when another child activity opened this page; without it this button
				// does nothing.
				String act = getIntent().getStringExtra("act");
				if (act != null) {
					// The caller is shown again, and Back now goes to it.
					App.app.topActivityName = act;
					FrameActivity frameActivity = (FrameActivity) getParent();
					// Every swap uses the slot registered under MoreActivity, so the caller's
					// window replaces this page in the same flipper position.
					int viewIndex = frameActivity.viewMap.get("MoreActivity");

					ViewFlipper container = (ViewFlipper) frameActivity
							.getWindow().findViewById(R.id.activity_flipper);
					container.removeView(container.getCurrentView());
					Window subActivity = frameActivity
							.getLocalActivityManager().getActivity(act)
							.getWindow();
					// The caller is fetched from the local activity manager by its id rather than
					// started again, so its existing window is what comes back.
					container.addView(subActivity.getDecorView(), viewIndex);
					container.setDisplayedChild(viewIndex);
				}
			}
		});

		active_btn_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FrameActivity frameActivity = (FrameActivity) getParent();
				int viewIndex = frameActivity.viewMap.get("MoreActivity");

				ViewFlipper container = (ViewFlipper) frameActivity.getWindow()
						.findViewById(R.id.activity_flipper);
				container.removeView(container.getCurrentView());
				Intent intent = new Intent(MallDetailActivity4.this,
						BrandSearchActivity4.class);
				// Passes this page's id as "act", the same extra this page reads to find its
				// caller.
				intent.putExtra("act", "MallDetailActivity4");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The window returned for the started search activity is placed in the slot this
				// page occupied.
				Window subActivity = frameActivity
						.getLocalActivityManager().startActivity("BrandSearchActivity4", intent);
				container.addView(subActivity.getDecorView(), viewIndex);
				container.setDisplayedChild(viewIndex);
			}
		});

		active_clock.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Start time of the activity in epoch seconds, from slot 4.
				int active_begin_time = Integer
						.parseInt(detailActives.get(0).value[4]);
				if (isClock) {
					// Reminders are keyed by activity id and category "1", the same category the
					// add branch sets, so this removes the entry added there.
					noticeDao.delete(detailActives.get(0).value[0], "1");
					String imagePath = Skin
							.getSkinImg("btn_remind_off.png");
					bitImage = BitmapFactory.decodeFile(imagePath);
					if (bitImage != null) {
						bd = new BitmapDrawable(bitImage);
						bd.setTargetDensity(IntoActivity.screenDensity);
						active_clock.setBackgroundDrawable(bd);
					}
					Toast.makeText(MallDetailActivity4.this, "活动提醒已关闭", 1000)
							.show();
					isClock = false;
				} else {
					// The ActiveNotice created in init is refilled on each add, and that same
					// object is appended to the service list below.
					activeNotice.setSpecilEmporium(App.app.seid);
					activeNotice.setEmporium(App.app.eid);
					activeNotice.setActive(detailActives.get(0).value[0]);
					activeNotice.setCategory("1");
					activeNotice.setContent("温馨提醒："
							+ detailActives.get(0).value[1] + "将于"
							+ StaticMethod.formatTime_clock(Integer
									.parseInt(detailActives.get(0).value[4]))
							+ "开始。");
					// 活动提醒模块 活动开始前一天提醒
					int noticeTime = noticeDao.findNoticeTime(1);
					// When startRemind is "1", the reminder window comes from the configured
					// beginTime and endTime. Both are divided by 1000 below, so they are read as
					// milliseconds after midnight.
					String isOpenTime = cfgDao.get("startRemind");
					// Local seconds past midnight of the start time. The zone offset in
					// milliseconds is converted to seconds before taking the day remainder; for
					// example, a start at 10:00 local gives 36000.
					int dayOffset = (active_begin_time + TimeZone.getDefault().getOffset(active_begin_time * 1000L) / 1000) % 86400;
					if ("1".equals(isOpenTime)) {
						String setBeginTime = cfgDao.get("beginTime");
						String setEndTime = cfgDao.get("endTime");
						// Let M be the start minus the start modulo 86400. An existing notice time
						// is kept only if it lies between M - 86400 + beginTime and M - 86400 +
						// endTime (in seconds), the configured window of the previous day. A zero
						// noticeTime, or one outside that window, moves the reminder to M - 86400
						// + beginTime.
						if (noticeTime == 0
								|| !(active_begin_time - noticeTime
										- active_begin_time % 86400 <= 86400
										- Integer.parseInt(setBeginTime) / 1000 && active_begin_time
										- noticeTime - active_begin_time
										% 86400 >= 86400
										- Integer.parseInt(setEndTime) / 1000)) {
							activeNotice.setNoticeTime(String
									.valueOf(active_begin_time - 86400
											+ Integer.parseInt(setBeginTime)
											/ 1000
											- active_begin_time % 86400));// 最多前一天
						} else {
							// Five minutes (300 s) after the notice time found for category 1,
							// which already lies inside the allowed window.
							activeNotice.setNoticeTime(String
									.valueOf(noticeTime + 300));
						}

					} else {
						// Same rule with fixed hours on the local day. With midnight L = start
						// minus dayOffset, an existing time is kept only if it falls between L -
						// 54000 and L - 10800, that is 09:00 to 21:00 the day before. For a start
						// at 10:00 on day D, a notice at 20:00 on D-1 gives a gap of 14400, so the
						// reminder becomes 20:05. A notice at 22:00 gives 7200, so the reminder
						// becomes 09:00 on D-1.
						if (noticeTime == 0
								|| !(active_begin_time - noticeTime
										- dayOffset <= 54000 && active_begin_time
										- noticeTime - dayOffset >= 10800)) {
							activeNotice.setNoticeTime(String
									.valueOf(active_begin_time - 86400 + 32400
											- dayOffset));// 前一天上午九点提醒
						} else {
							activeNotice.setNoticeTime(String
									.valueOf(noticeTime + 300));
						}
					}

					// The max time is the start itself, stored as text like the other fields.
					activeNotice.setMaxTime(String.valueOf(Integer
							.parseInt(detailActives.get(0).value[4])));
					activeNotice.setCreateTime(String
							.valueOf(StaticMethod.currentTimeSecs()));
					noticeDao.add(activeNotice);
					// ActivitiesService's static list is updated as well as the database row, but
					// only when that list exists.
					if (ActivitiesService.noticeList != null)
						ActivitiesService.noticeList.add(activeNotice);
					String imagePath = Skin
							.getSkinImg("btn_remind_on.png");
					bitImage = BitmapFactory.decodeFile(imagePath);
					if (bitImage != null) {
						bd = new BitmapDrawable(bitImage);
						bd.setTargetDensity(IntoActivity.screenDensity);
						active_clock.setBackgroundDrawable(bd);
					}
					Toast.makeText(
							MallDetailActivity4.this,
							"活动将在"
									+ StaticMethod.formatTimeToolNotice(Long
											.parseLong(activeNotice
													.getNoticeTime()))
									+ "提醒您", Toast.LENGTH_SHORT).show();
					isClock = true;
				}
			}
		});

		mall_wetsite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens slot 6 as a URL in whatever app handles VIEW. Nothing happens before
				// content has loaded or when the slot is empty.
				if (detailActives != null && detailActives.size() > 0
						&& !"".equals(detailActives.get(0).value[6])
						&& detailActives.get(0).value[6] != null) {
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri.parse(detailActives.get(0).value[6]);
					intent.setData(content_url);
					startActivity(intent);
				}
			}
		});

		active_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sharing needs a non-empty description in slot 3; the title alone is never
				// shared.
				if (detailActives != null && detailActives.size() > 0
						&& !"".equals(detailActives.get(0).value[3])
						&& detailActives.get(0).value[3] != null) {
					Intent intent = new Intent(Intent.ACTION_SEND);
					System.out.println("分享："
							+ detailActives.get(0).value[3]);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
					// Entity removal runs only on the description, but tag stripping runs on title
					// and description together. For example, title T with description
					// "A<br>B&nbsp;<b>C</b>" becomes "T\nA\nBC".
					intent.putExtra(Intent.EXTRA_TEXT, (detailActives.get(0).value[1]+"\n"+detailActives.get(0).value[3].replace("<br>", "\n")
							.replaceAll("\\&[a-zA-Z]{1,10};", ""))
							.replaceAll("<[^>]*>", ""));
					// Always goes through the chooser, titled with this activity's title.
					Intent intent21 = Intent.createChooser(intent, getTitle());
					startActivity(intent21);
				}
			}
		});
	}

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Cached path, posted by checkSQL, so pload is already set. The content is rendered as
			// in back, but the thumbnail download is handed to ImageUtils.loadBitmapToSD.
			if (msg.what == REFRESH_INIT_ACTIVE_CONTENT_PIC) {
				detailActives = (ArrayList<XmlEntity>) UrlServer
						.readXmlEntities(pload.content);
				// Empty cached content leaves the page hidden.
				if (detailActives == null || detailActives.size() == 0) {
					return;
				}
				mall_active.setVisibility(View.VISIBLE);
				active_Title.setText(detailActives.get(0).value[1]);
				active_Time.setText( StaticMethod.formatTimeToolShort(Integer
								.parseInt(detailActives.get(0).value[4]))
								+ " - " + StaticMethod.formatTimeToolShort(Integer.parseInt(detailActives.get(0).value[5])));
				// 判断是否显示提醒
				try {
					// Formatting and parsing with "yyyy:MM:dd" drops the time of day, so both
					// values are local midnights. The button shows only when today comes before
					// the day preceding the start: for a start on the 10th it shows through the
					// 8th and is hidden from the 9th. Any exception here skips the reminder setup,
					// and rendering continues.
					SimpleDateFormat simp = new SimpleDateFormat("yyyy:MM:dd");
					long yearTiem = (simp.parse(simp.format(new Long(Long
							.parseLong(detailActives.get(0).value[4]) * 1000)))
							.getTime() - 86400 * 1000);
					if ((simp.parse(simp.format(System.currentTimeMillis())))
							.getTime() < (yearTiem)) {
						active_clock.setVisibility(View.VISIBLE);
						// A result of 1 from findNoticeById, for this id and category 1, counts as
						// an existing reminder and selects the "on" skin.
						if (noticeDao.findNoticeById(Integer
								.parseInt(detailActives.get(0).value[0]), 1) == 1) {
							isClock = true;
							String imagePath = Skin
									.getSkinImg("btn_remind_on.png");
							bitImage = BitmapFactory.decodeFile(imagePath);
							if (bitImage != null) {
								bd = new BitmapDrawable(bitImage);
								bd.setTargetDensity(IntoActivity.screenDensity);
								active_clock.setBackgroundDrawable(bd);
							}
						} else {
							isClock = false;
							String imagePath = Skin
									.getSkinImg("btn_remind_off.png");
							bitImage = BitmapFactory.decodeFile(imagePath);
							if (bitImage != null) {
								bd = new BitmapDrawable(bitImage);
								bd.setTargetDensity(IntoActivity.screenDensity);
								active_clock.setBackgroundDrawable(bd);
							}
						}
					}
				} catch (Exception e) {

				}

				// 显示活动详情文字
				active_content_text.setText(Html
						.fromHtml(detailActives.get(0).value[3]));

				// 判断是否有商场缩略图
				if (!detailActives.get(0).value[2].equals("")) {
					// The thumbnail is looked up at imgPath plus the shortened image name, the
					// name the download in back saves under.
					Bitmap bitImage = BitmapFactory
							.decodeFile(FileUtils.imgPath
									+ ImageUtils
											.interceptStringLength(detailActives
													.get(0).value[2]));
					active_content_pic.setImageBitmap(bitImage);
					// The null bitmap is still set first, which clears the view. loadBitmapToSD
					// receives this handler and REFRESH_ACTIVE_CONTENT_PIC, the code whose branch
					// below decodes a file path from obj.
					if (bitImage == null) {
						ImageUtils.loadBitmapToSD("http://appimg.example/" + detailActives.get(0).value[2], handler,
								REFRESH_ACTIVE_CONTENT_PIC);
					}
				}

				// 判断是否显示商场网站
				if (!"".equals(detailActives.get(0).value[6])
						&& detailActives.get(0).value[6] != null) {
					// With a website, the button shows a label and the shortened URL. Without one,
					// it gets the hover skin, gray text and a no-address label, and its click
					// listener does nothing for the empty slot.
					mall_wetsite
							.setText(Html
									.fromHtml("<font size=\"25px\" color=\"#000\">进入商场网站</font>   <font size=\"18px\" color=\"#BEBEBE\">"
											+ ImageUtils
													.interceptStringLength(detailActives
															.get(0).value[6])
											+ "</font>"));
				} else {
					String imagePath = Skin
							.getSkinImg("btn_public_001_hover.png");
					Bitmap bitImage = BitmapFactory.decodeFile(imagePath);
					BitmapDrawable bd = new BitmapDrawable(bitImage);
					bd.setTargetDensity(IntoActivity.screenDensity);
					mall_wetsite.setBackgroundDrawable(bd);
					mall_wetsite.setTextColor(MallDetailActivity4.this.getResources().getColor(R.color.text_gray_color));// 设置字体为灰色
					mall_wetsite
							.setText(Html
									.fromHtml("<font size=\"18px\" color=\"#BEBEBE\">暂无商场网站地址</font>"));
				}
			}

			// Thumbnail ready: obj holds a local file path. A path that fails to decode leaves the
			// current image in place.
			if (msg.what == REFRESH_ACTIVE_CONTENT_PIC) {
				String url = (String) msg.obj;
				Bitmap myBitmap = BitmapFactory.decodeFile(url);
				if (myBitmap != null) {
					active_content_pic.setImageBitmap(myBitmap);
				}
			}
		}
	};

	public static final int REFRESH_INIT_ACTIVE_CONTENT_PIC = 1;
	public static final int REFRESH_ACTIVE_CONTENT_PIC = 2;

	/**
	 * Called once from onCreate, before any listener exists. It creates the DAOs and the reminder
	 * object that the listeners use, then starts the load.
	 */
	public void init() {
		activeNotice = new ActiveNotice();
		ploadDao = new PreloadDAO(this);
		noticeDao = new ActiveNoticeDAO(this);
		cfgDao = new ConfigDao(this);

		// Describes the request. Its md5 is the Preload cache id, so a different apk, screen size
		// or aid gives a separate cache entry.
		final String key = "apk:" + apk + ",scrsize:" + IntoActivity.getPx()
				+ ",app:soft,act:active,met:edetail,aid:" + aid;

		// The key is encrypted with JiaMi and appended to the server address to form the URL the
		// dialog requests.
		dialog = ComProgressDialog.show(
				this,
				StaticMethod.createStr(new String[] {
						"http://appservers.example/index.php?run=",
						new JiaMi().encryptor(key,
								"DES_KEY_PLACEHOLDER") }),
				new ComProgressDialog.OnHttpCallBack() {

					@Override
					public boolean checkSQL() {
						// Cached content is used only while MallActiveUtils.judgeUseTime accepts
						// its useTime; in that case rendering is posted to the handler and false
						// is returned. A missing or rejected entry is deleted, and true is
						// returned.
						pload = ploadDao.getPreload(StaticMethod.md5(key));
						if (pload != null
								&& MallActiveUtils.judgeUseTime(pload.useTime)) {
							handler.sendEmptyMessage(REFRESH_INIT_ACTIVE_CONTENT_PIC);
							return false;
						} else {
							ploadDao.delete(StaticMethod.md5(key));
							return true;
						}
					}

					@Override
					public void doFailed() {
					}

					@Override
					public void back(String content) {
						// Network result, parsed with the same key. The views are then filled as
						// in the handler, except that a missing thumbnail is fetched on a plain
						// thread.
						detailActives = UrlServer
								.parseXml_Pull_Detail(MallDetailActivity4.this, key, content);
						if (detailActives != null && detailActives.size() > 0) {
							mall_active.setVisibility(View.VISIBLE);
							active_Title.setText(detailActives.get(0).value[1]);
							active_Time.setText(StaticMethod.formatTimeToolShort(Integer
											.parseInt(detailActives.get(0).value[4]))
											+ " - " + StaticMethod.formatTimeToolShort(Integer.parseInt(detailActives.get(0).value[5])));

							// 判断是否显示提醒
							try {
								SimpleDateFormat simp = new SimpleDateFormat(
										"yyyy:MM:dd");
								long yearTiem = (simp
										.parse(simp
												.format(new Long(
														Long.parseLong(detailActives
																.get(0).value[4]) * 1000)))
										.getTime() - 86400 * 1000);
								if ((simp.parse(simp
										.format(System.currentTimeMillis())))
										.getTime() < (yearTiem)) {
									active_clock.setVisibility(View.VISIBLE);
									if (noticeDao.findNoticeById(
											Integer.parseInt(detailActives
													.get(0).value[0]), 1) == 1) {
										isClock = true;
										String imagePath = Skin
												.getSkinImg("btn_remind_on.png");
										bitImage = BitmapFactory
												.decodeFile(imagePath);
										if (bitImage != null) {
											bd = new BitmapDrawable(bitImage);
											bd.setTargetDensity(IntoActivity.screenDensity);
											active_clock.setBackgroundDrawable(bd);
										}
									} else {
										isClock = false;
										String imagePath = Skin
												.getSkinImg("btn_remind_off.png");
										bitImage = BitmapFactory
												.decodeFile(imagePath);
										if (bitImage != null) {
											bd = new BitmapDrawable(bitImage);
											bd.setTargetDensity(IntoActivity.screenDensity);
											active_clock.setBackgroundDrawable(bd);
										}
									}
								}
							} catch (Exception e) {

							}

							// 显示活动详情文字
							active_content_text.setText(Html
									.fromHtml(detailActives.get(0).value[3]));

							// 判断是否显示商场网站
							if (!"".equals(detailActives.get(0).value[6])
									&& detailActives.get(0).value[6] != null) {
								mall_wetsite
										.setText(Html
												.fromHtml("<font size=\"25px\" color=\"#000\">进入商场网站</font>   <font size=\"18px\" color=\"#BEBEBE\">"
														+ ImageUtils
																.interceptStringLength(detailActives
																		.get(0).value[6])
														+ "</font>"));
							} else {
								String imagePath = Skin
										.getSkinImg("btn_public_001_hover.png");
								Bitmap bitImage = BitmapFactory
										.decodeFile(imagePath);
								BitmapDrawable bd = new BitmapDrawable(
										bitImage);
								bd.setTargetDensity(IntoActivity.screenDensity);
								mall_wetsite.setBackgroundDrawable(bd);
								mall_wetsite
										.setTextColor(MallDetailActivity4.this.getResources().getColor(R.color.text_gray_color));
								mall_wetsite
										.setText(Html
												.fromHtml("<font size=\"18px\" color=\"#BEBEBE\">暂无商场网站地址</font>"));
							}

							// 判断是否有商场缩略图
							if (!detailActives.get(0).value[2].equals("")) {
								Bitmap bitImage = BitmapFactory
										.decodeFile(FileUtils.imgPath
												+ ImageUtils
														.interceptStringLength(detailActives
																.get(0).value[2]));
								if (bitImage != null) {
									active_content_pic
											.setImageBitmap(bitImage);
								} else {
									// 本地没有缩略图时从网络下载并保存
									new Thread() {
										Bitmap bitmage = null;

										// Runs off the main thread: it downloads the image and
										// saves it under the shortened name. Only if saving
										// succeeds does it post the saved path as
										// REFRESH_ACTIVE_CONTENT_PIC, so a failed download or save
										// posts nothing.
										public void run() {
											Message msg = handler
													.obtainMessage();
											msg.what = REFRESH_ACTIVE_CONTENT_PIC;
											bitmage = ImageUtils
													.returnBitmapFormNet("http://appimg.example/"
															+ detailActives
																	.get(0).value[2]);
											try {
												if (bitmage != null) {
													String url = FileUtils.imgPath
															+ ImageUtils
																	.interceptStringLength(detailActives
																			.get(0).value[2]);
													boolean okImage = ImageUtils
															.saveBitmapToSD(
																	ImageUtils
																			.interceptStringLength(detailActives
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
										};
									}.start();
								}
							}
						}
						// Dismissed for every network result, including an empty parse.
						dialog.dismiss();
						// One-time help overlay. It appears only when is_version and is_first_into
						// are set, a record exists, and the start is more than a day (86400 s)
						// from now. The asset name is chosen from three screen sizes.
						if (IntoActivity.is_version && App.is_first_into && detailActives != null && detailActives.size() > 0 && Integer.parseInt(detailActives.get(0).value[4]) - StaticMethod.currentTimeSecs() > 86400) {
							try {
								Bitmap b = null;
								String help_image_name = "";
								if(IntoActivity.getPx().equals("320x480")){
									help_image_name = "help_active_480.png";
								}else if(IntoActivity.getPx().equals("480x800")){
									help_image_name = "help_active_800.png";
								}else if(IntoActivity.getPx().equals("640x960")){
									help_image_name = "help_active_960.png";
								}
								InputStream in = getAssets().open(help_image_name);
								try {
									b = BitmapFactory.decodeStream(in);
								} finally {
									in.close();
								}
								// Cleared only after the asset has been read, so an IO failure
								// lets a later page try again.
								App.is_first_into = false;
								new MenuDialog(MallDetailActivity4.this, b).show();
							} catch (IOException e1) {
								e1.printStackTrace();
							}
						}
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back repeats the on-screen back button's logic, but the key is consumed even without an
		// "act" extra, so it never reaches the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			String act = getIntent().getStringExtra("act");
			if (act != null) {
				// The caller is shown again, and Back now goes to it.
				App.app.topActivityName = act;
				FrameActivity frameActivity = (FrameActivity) getParent();
				int viewIndex = frameActivity.viewMap.get("MoreActivity");

				ViewFlipper container = (ViewFlipper) frameActivity.getWindow()
						.findViewById(R.id.activity_flipper);
				container.removeView(container.getCurrentView());
				Window subActivity = frameActivity.getLocalActivityManager()
						.getActivity(act).getWindow();
				container.addView(subActivity.getDecorView(), viewIndex);
				container.setDisplayedChild(viewIndex);
			}

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
