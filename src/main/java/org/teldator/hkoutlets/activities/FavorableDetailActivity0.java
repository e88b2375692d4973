/*
 * Shows the detail page of one promotion, named by the "aid" intent extra, as a page inside the
 * parent FrameActivity's ViewFlipper. init builds a request key and hands it to ComProgressDialog;
 * the detail is rendered either in back from the fetched content or, when checkSQL finds a usable
 * cached Preload, in handler on message 1. Only the first XmlEntity of the result is used:
 * value[0] id, [1] title, [2] image name, [3] HTML body, [4] and [5] start and end seconds, [10]
 * store id. Page changes swap the view at HomeActivity's flipper index and push onto or pop from
 * App.count_forwards0. The remind button adds or deletes a category "2" ActiveNotice, and isClock
 * tracks which of the two it did last.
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

public class FavorableDetailActivity0 extends Activity {

	/**
	 * Message code for a picture that is now on disk; msg.obj carries the file path to decode.
	 */
	public static final int REFRESH_FAVORABLE_CONTENT_PIC = 2;
	private String aid;
	private Button favorable_btn_search;
	private TextView favorable_Title;
	private TextView favorable_Time;
	private ImageView favorable_content_pic;
	private BitmapDrawable bd;
	private TextView favorable_content_text;
	private Bitmap bitImage;
	private Button mall_wetsite;
	private Button favorable_share;
	/**
	 * Stays null until a load finishes, which is why most button handlers check it before reading
	 * element 0.
	 */
	private ArrayList<XmlEntity> favorableActives;
	private ScrollView favorable_scrollview;
	private Button favorbale_clock;
	private ActiveNoticeDAO noticeDao;
	/**
	 * True while a category "2" notice is stored for this promotion; set when the page is rendered
	 * and flipped on each remind tap.
	 */
	private boolean isClock;
	/**
	 * One instance is created in init and refilled on every "on" tap, so each add passes this same
	 * object.
	 */
	private ActiveNotice activeNotice;
	private ConfigDao cfgDao;
	/**
	 * Message code for rendering from the cached Preload; checkSQL posts the literal 1, which
	 * equals this value.
	 */
	public static final int REFRESH_INIT_FAVORABLE_CONTENT_PIC = 1;
	private String apk;
	private PreloadDAO ploadDao = null;
	/**
	 * Set by checkSQL and read by the handler for message 1, so the cache must be looked up before
	 * that message arrives.
	 */
	private Preload pload = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.favorable_detail);
		// Marks this page as the top one before anything else runs.
		App.app.topActivityName = "FavorableDetailActivity0";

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
		// The content and the remind button stay hidden until a load succeeds; the button is then
		// shown only if the start date is far enough ahead.
		favorable_scrollview.setVisibility(View.GONE);
		favorbale_clock = (Button) findViewById(R.id.btn_favorable_clock);
		favorbale_clock.setVisibility(View.GONE);

		favorable_btn_search = (Button) findViewById(R.id.favorable_btn_search);

		Bundle bundle = this.getIntent().getExtras();

		// The caller passes its own name as "act"; pushing it here lets back pop it and return to
		// that page.
		if (bundle != null) {
			String act = bundle.getString("act");
			App.count_forwards0.add(act);
		}

		// Must run before any listener can fire, because it creates the DAOs and activeNotice that
		// the remind handler uses.
		init();

		Button btn_favorable_back = (Button) findViewById(R.id.btn_favorable_back);
		btn_favorable_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The last entry of count_forwards0 is the page to return to, so the list must
				// hold at least one entry when back is pressed.
				String act = App.count_forwards0.get(App.count_forwards0.size() - 1);
				if (act != null) {
					App.app.topActivityName = act;

					FrameActivity frameActivity = (FrameActivity) getParent();
					// Every child page shares the flipper slot registered for HomeActivity: the
					// current view is removed and the target's decor view is inserted at that
					// index.
					int viewIndex = frameActivity.viewMap.get("HomeActivity");
					ViewFlipper container = (ViewFlipper) frameActivity.getWindow().findViewById(
							R.id.activity_flipper);
					container.removeView(container.getCurrentView());
					App.count_forwards0.remove(App.count_forwards0.size() - 1);
					Activity activity = frameActivity.getLocalActivityManager().getActivity(act);
					// A returning HomeActivity reloads its window before it is shown again.
					if (frameActivity.getLocalActivityManager().getActivity(act) instanceof HomeActivity) {
						((HomeActivity) activity).loadWindow();
					}
					Window subActivity = activity.getWindow();
					container.addView(subActivity.getDecorView(), viewIndex);
					container.setDisplayedChild(viewIndex);
				}
			}
		});

		favorable_btn_search.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				FrameActivity frameActivity = (FrameActivity) getParent();
				int viewIndex = frameActivity.viewMap.get("HomeActivity");
				ViewFlipper container = (ViewFlipper) frameActivity.getWindow().findViewById(
						R.id.activity_flipper);
				container.removeView(container.getCurrentView());
				Intent intent = new Intent(FavorableDetailActivity0.this, BrandSearchActivity.class);
				// Passing this page's name lets the search page push it, so its own back returns
				// here.
				intent.putExtra("act", "FavorableDetailActivity0");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window subActivity = frameActivity.getLocalActivityManager().startActivity(
						"BrandSearchActivity", intent);
				container.addView(subActivity.getDecorView(), viewIndex);
				container.setDisplayedChild(viewIndex);

			}
		});

		// 时钟设置
		favorbale_clock.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Start time of the promotion in epoch seconds; the clock handler assumes the
				// detail is already loaded.
				int active_begin_time = Integer.parseInt(favorableActives.get(0).value[4]);

				if (isClock) {
					// Turning the reminder off deletes the stored notice for this id in category
					// "2" and restores the off image.
					noticeDao.delete(favorableActives.get(0).value[0], "2");
					String imagePath = Skin.getSkinImg("btn_remind_off.png");
					bitImage = BitmapFactory.decodeFile(imagePath);
					if (bitImage != null) {
						bd = new BitmapDrawable(bitImage);
						bd.setTargetDensity(IntoActivity.screenDensity);
						favorbale_clock.setBackgroundDrawable(bd);
					}
					Toast.makeText(FavorableDetailActivity0.this, "活动提醒已关闭", 1000).show();
					isClock = false;
				} else {
					activeNotice.setSpecilEmporium(App.app.seid);
					activeNotice.setEmporium(App.app.eid);
					activeNotice.setActive(favorableActives.get(0).value[0]);
					activeNotice.setCategory("2");
					activeNotice.setContent("温馨提醒：" + favorableActives.get(0).value[1] + "将于"
							+ StaticMethod.formatTime_clock(Integer.parseInt(favorableActives.get(0).value[4]))
							+ "开始。");// 内容

					// Time of an existing category 2 notice; 0 is treated as "no notice yet".
					int noticeTime = noticeDao.findNoticeTime(2);
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM月dd日 HH:mm");
					String time = sdf.format(Long.valueOf(Long.parseLong("1329958800") * 1000));
					String isOpenTime = cfgDao.get("startRemind");
					// Seconds from local midnight to the start. Example: start at 01:00 UTC with a
					// +8h zone gives (3600 + 28800) % 86400 = 32400, i.e. 09:00 local.
					int dayOffset = (active_begin_time + TimeZone.getDefault().getOffset(active_begin_time * 1000L) / 1000) % 86400;
					// With startRemind "1", beginTime and endTime are read as milliseconds of day.
					// x = UTC midnight of the start day minus noticeTime; if 86400 - end/1000 <= x
					// <= 86400 - begin/1000, the existing notice falls inside the window on the
					// previous day and the new one is set 300 s after it; otherwise it is set to
					// beginTime on the day before.
					if ("1".equals(isOpenTime)) {
						String setBeginTime = cfgDao.get("beginTime");
						String setEndTime = cfgDao.get("endTime");
						if (noticeTime != 0
								&& ((active_begin_time - noticeTime - active_begin_time % 86400) <= 86400
										- Integer.parseInt(setBeginTime) / 1000 && (active_begin_time - noticeTime - active_begin_time % 86400) >= 86400
										- Integer.parseInt(setEndTime) / 1000)) {
							activeNotice.setNoticeTime(noticeTime + 300 + "");
						} else {
							activeNotice.setNoticeTime(active_begin_time - 86400
									+ Integer.parseInt(setBeginTime) / 1000 - active_begin_time % 86400 + "");
						}
					} else {

						// 是否已经有该类型的提醒记录
						if (noticeTime != 0
								&& ((active_begin_time - noticeTime - dayOffset) <= 54000)
								&& (active_begin_time - noticeTime - dayOffset) >= 10800) {
							activeNotice.setNoticeTime(noticeTime + 300 + "");
						} else {
							// Defaults to 09:00 local the day before. Example: start at 14:00
							// local gives dayOffset 50400, so notice = start - 86400 + 32400 -
							// 50400 = start - 104400, which is 29 hours earlier.
							activeNotice.setNoticeTime(active_begin_time - 86400 + 32400
									- dayOffset + "");
						}
					}
					activeNotice.setMaxTime(Integer.parseInt(favorableActives.get(0).value[4]) + "");
					activeNotice.setCreateTime(StaticMethod.currentTimeSecs() + "");

					// Saved through the DAO and, when ActivitiesService holds an in-memory list,
					// appended to it as well so the service sees the notice without reloading.
					noticeDao.add(activeNotice);
					if (ActivitiesService.noticeList != null) {
						ActivitiesService.noticeList.add(activeNotice);
					}
					String imagePath = Skin.getSkinImg("btn_remind_on.png");
					bitImage = BitmapFactory.decodeFile(imagePath);
					if (bitImage != null) {
						bd = new BitmapDrawable(bitImage);
						bd.setTargetDensity(IntoActivity.screenDensity);
						favorbale_clock.setBackgroundDrawable(bd);
					}
					Toast.makeText(
							FavorableDetailActivity0.this,
							"活动将在"
									+ StaticMethod.formatTimeToolNotice(Long.parseLong(activeNotice.getNoticeTime()))
									+ "提醒您", 0).show();
					isClock = true;
				}
			}
		});

		// 链接
		mall_wetsite.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				if (favorableActives != null && favorableActives.size() > 0) {

					// The store id opens StoreDetailActivity0 in the same flipper slot; nothing is
					// pushed onto count_forwards0 here.
					String sid = favorableActives.get(0).value[10];

					FrameActivity frameActivity = (FrameActivity) getParent();
					int viewIndex = frameActivity.viewMap.get("HomeActivity");
					ViewFlipper container = (ViewFlipper) frameActivity.getWindow().findViewById(
							R.id.activity_flipper);
					container.removeView(container.getCurrentView());
					Intent intent = new Intent(FavorableDetailActivity0.this, StoreDetailActivity0.class);
					intent.putExtra("sid", sid);
					App.app.topActivityName = "StoreDetailActivity0";
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					Window subActivity = ((ActivityGroup) getParent()).getLocalActivityManager()
							.startActivity("StoreDetailActivity0", intent);
					container.addView(subActivity.getDecorView(), viewIndex);
					container.setDisplayedChild(viewIndex);
				}
			}
		});

		// 分享
		favorable_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (favorableActives != null && favorableActives.size() > 0) {
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
					// Share text is title, newline, then the body with <br> turned into newlines,
					// entities of 1 to 10 letters dropped and every tag stripped. Example: body
					// "A&nbsp;B<br><b>C</b>" becomes "AB\nC".
					intent.putExtra(Intent.EXTRA_TEXT,
							String.valueOf(favorableActives.get(0).value[1] + "\n"
									+ favorableActives.get(0).value[3].replace("<br>", "\n").replaceAll(
											"\\&[a-zA-Z]{1,10};", ""))
									.replaceAll("<[^>]*>", ""));
					// Sets the flag on the inner intent, which the system chooser then wraps.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Intent chooserIntent = Intent.createChooser(intent, getTitle());
					startActivity(chooserIntent);
				}
			}
		});

	}

	public void init() {
		// The DAOs are created before the dialog starts because checkSQL uses ploadDao.
		activeNotice = new ActiveNotice();
		ploadDao = new PreloadDAO(this);
		noticeDao = new ActiveNoticeDAO(this);
		cfgDao = new ConfigDao(this);
		JiaMi jm = new JiaMi();
		// The same key is sent encrypted in the URL, passed to the parser, and hashed with md5 as
		// the cache key in checkSQL.
		final String key = "apk:" + apk + ",scrsize:" + IntoActivity.getPx() + ",app:soft,act:active,met:sdetail,aid:" + aid;
		String url = StaticMethod.createStr(new String[] { "http://appservers.example/index.php?run=",
				jm.encryptor(key, "ENCRYPTION_KEY_PLACEHOLDER") });
		dialog = ComProgressDialog.show(this, url, new ComProgressDialog.OnHttpCallBack() {

			@Override
			public void back(String content) {
				// Network path: parse the response and render it, just as the handler does for
				// cached content.
				favorableActives = UrlServer.parseXml_Pull_Detail(FavorableDetailActivity0.this, key, content);

				if (favorableActives != null && favorableActives.size() > 0) {
					favorable_scrollview.setVisibility(View.VISIBLE);
					favorable_Title.setText(favorableActives.get(0).value[1]);
					favorable_Time.setText(StaticMethod.formatTimeToolShort(Integer
							.parseInt(favorableActives.get(0).value[4]))
							+ " - "
							+ StaticMethod.formatTimeToolShort(Integer.parseInt(favorableActives.get(0).value[5])));

					try {
						// Formatting and then parsing "yyyy:MM:dd" cuts a time down to local
						// midnight, and yearTiem is the midnight of the day before the start.
						// Example: today the 10th, start on the 12th gives yearTiem the 11th, so
						// the button shows; a start on the 11th hides it. Any parse failure only
						// skips this setup.
						SimpleDateFormat simp = new SimpleDateFormat("yyyy:MM:dd");
						long yearTiem = simp.parse(
								simp.format(Long.valueOf(Long.parseLong(favorableActives.get(0).value[4]) * 1000)))
								.getTime()
								- 86400000L;
						if (simp.parse(simp.format(Long.valueOf(System.currentTimeMillis()))).getTime() < yearTiem) {
							favorbale_clock.setVisibility(View.VISIBLE);
							// A result of 1 means a reminder is already stored, so the "on" image
							// and state are restored.
							if (noticeDao.findNoticeById(Integer.parseInt(favorableActives.get(0).value[0]), 2) == 1) {
								isClock = true;
								String imagePath = Skin.getSkinImg("btn_remind_on.png");
								bitImage = BitmapFactory.decodeFile(imagePath);
								if (bitImage != null) {
									bd = new BitmapDrawable(bitImage);
									bd.setTargetDensity(IntoActivity.screenDensity);
									favorbale_clock.setBackgroundDrawable(bd);
								}
							} else {
								isClock = false;
								String imagePath = Skin.getSkinImg("btn_remind_off.png");
								bitImage = BitmapFactory.decodeFile(imagePath);
								if (bitImage != null) {
									bd = new BitmapDrawable(bitImage);
									bd.setTargetDensity(IntoActivity.screenDensity);
									favorbale_clock.setBackgroundDrawable(bd);
								}
							}
						}

					} catch (Exception e) {

					}

					favorable_content_text.setText(Html.fromHtml(favorableActives.get(0).value[3]));

					// An empty image name means no picture. Otherwise the cached file is tried
					// first, then a background thread downloads and saves it and posts message 2
					// with the path so the view is updated on the handler's thread.
					if (!"".equals(favorableActives.get(0).value[2])) {
						String imgPath = FileUtils.imgPath + ImageUtils.interceptStringLength(favorableActives.get(0).value[2]);
						Bitmap bitImage = BitmapFactory.decodeFile(imgPath);
						if (null != bitImage) {
							favorable_content_pic.setImageBitmap(bitImage);
						} else {
							// 启动线程到请求网络加载图片
							new Thread() {
								Bitmap bitmage = null;

								@Override
								public void run() {
									Message msg = handler.obtainMessage();
									msg.what = REFRESH_FAVORABLE_CONTENT_PIC;
									bitmage = ImageUtils.returnBitmapFormNet("http://img.example/"
											+ favorableActives.get(0).value[2]);
									try {
										if (bitmage != null) {
											String savePath = FileUtils.imgPath
													+ ImageUtils.interceptStringLength(favorableActives.get(0).value[2]);
											boolean okImage = ImageUtils.saveBitmapToSD(
													ImageUtils.interceptStringLength(favorableActives.get(0).value[2]),
													bitmage);
											if (okImage) {
												msg.obj = savePath;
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
				// Dismissed once the response is handled, whether or not it held any entry.
				dialog.dismiss();
				// The help overlay is shown at most once per App.is_first_into, only when the
				// start is more than a day away; the flag is cleared only after the asset image
				// was read.
				if (IntoActivity.is_version && App.is_first_into && favorableActives != null
						&& favorableActives.size() > 0) {
					int active_begin_time = Integer.parseInt(favorableActives.get(0).value[4]);
					if (active_begin_time - StaticMethod.currentTimeSecs() > 86400) {
						try {
							String help_image_name = "";
							// The asset is chosen by exact screen size string; only three sizes
							// are mapped.
							if (IntoActivity.getPx().equals("320x480")) {
								help_image_name = "help_active_480.png";
							} else if (IntoActivity.getPx().equals("480x800")) {
								help_image_name = "help_active_800.png";
							} else if (IntoActivity.getPx().equals("640x960")) {
								help_image_name = "help_active_960.png";
							}
							InputStream helpStream = getAssets().open(help_image_name);
							Bitmap b;
							try {
								b = BitmapFactory.decodeStream(helpStream);
							} finally {
								helpStream.close();
							}
							App.is_first_into = false;
							new MenuDialog(FavorableDetailActivity0.this, b).show();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}

			@Override
			public boolean checkSQL() {
				// An entry accepted by judgeUseTime is rendered through message 1 and false is
				// returned; otherwise the stale entry is deleted and true is returned.
				pload = ploadDao.getPreload(StaticMethod.md5(key));
				if (pload != null && MallActiveUtils.judgeUseTime(pload.useTime)) {
					handler.sendEmptyMessage(1);
					return false;
				} else {
					ploadDao.delete(StaticMethod.md5(key));
				}
				return true;
			}

			@Override
			public void doFailed() {

			}
		});

	}

	/**
	 * Assigned in init and dismissed inside back.
	 */
	ComProgressDialog dialog;

	/**
	 * Created while the activity is built, so its messages run on the main thread, where views may
	 * be touched.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == REFRESH_INIT_FAVORABLE_CONTENT_PIC) {

				// Rebuilds the entity list from the cached XML; the rendering below repeats the
				// one in back.
				favorableActives = (ArrayList<XmlEntity>) UrlServer.readXmlEntities(pload.content);

				if (favorableActives != null && favorableActives.size() > 0) {
					favorable_scrollview.setVisibility(View.VISIBLE);
					favorable_Title.setText(favorableActives.get(0).value[1]);
					favorable_Time.setText(StaticMethod.formatTimeToolShort(Integer
							.parseInt(favorableActives.get(0).value[4]))
							+ " - "
							+ StaticMethod.formatTimeToolShort(Integer.parseInt(favorableActives.get(0).value[5])));

					try {
						SimpleDateFormat simp = new SimpleDateFormat("yyyy:MM:dd");
						long yearTiem = simp.parse(
								simp.format(Long.valueOf(Long.parseLong(favorableActives.get(0).value[4]) * 1000)))
								.getTime()
								- 86400000L;
						if (simp.parse(simp.format(Long.valueOf(System.currentTimeMillis()))).getTime() < yearTiem) {
							favorbale_clock.setVisibility(View.VISIBLE);
							if (noticeDao.findNoticeById(Integer.parseInt(favorableActives.get(0).value[0]), 2) == 1) {
								isClock = true;
								String imagePath = Skin.getSkinImg("btn_remind_on.png");
								bitImage = BitmapFactory.decodeFile(imagePath);
								if (bitImage != null) {
									bd = new BitmapDrawable(bitImage);
									bd.setTargetDensity(IntoActivity.screenDensity);
									favorbale_clock.setBackgroundDrawable(bd);
								}
							} else {
								isClock = false;
								String imagePath = Skin.getSkinImg("btn_remind_off.png");
								bitImage = BitmapFactory.decodeFile(imagePath);
								if (bitImage != null) {
									bd = new BitmapDrawable(bitImage);
									bd.setTargetDensity(IntoActivity.screenDensity);
									favorbale_clock.setBackgroundDrawable(bd);
								}
							}
						}
					} catch (Exception e) {

					}
					favorable_content_text.setText(Html.fromHtml(favorableActives.get(0).value[3]));

					if (!"".equals(favorableActives.get(0).value[2])) {
						String imgPath = FileUtils.imgPath + ImageUtils.interceptStringLength(favorableActives.get(0).value[2]);
						Bitmap bitImage = BitmapFactory.decodeFile(imgPath);
						// A null bitmap clears the view until the downloaded picture arrives with
						// message 2.
						favorable_content_pic.setImageBitmap(bitImage);
						if (bitImage == null) {
							// This time the download goes through ImageUtils, which is given this
							// handler and REFRESH_FAVORABLE_CONTENT_PIC.
							ImageUtils.loadBitmapToSD("http://img.example/" + favorableActives.get(0).value[2], handler,
									REFRESH_FAVORABLE_CONTENT_PIC);
						}
					}
				}

			}

			// 更新图片
			if (msg.what == REFRESH_FAVORABLE_CONTENT_PIC) {
				String url = (String) msg.obj;

				// The picture is decoded again from the saved file; a failed decode leaves the
				// view unchanged.
				Bitmap myBitmap = BitmapFactory.decodeFile(url);
				if (myBitmap != null) {
					favorable_content_pic.setImageBitmap(myBitmap);
				}

			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			String act = App.count_forwards0.get(App.count_forwards0.size() - 1);
			if (act != null) {
				App.app.topActivityName = act;

				FrameActivity frameActivity = (FrameActivity) getParent();
				int viewIndex = frameActivity.viewMap.get("HomeActivity");
				ViewFlipper container = (ViewFlipper) frameActivity.getWindow().findViewById(R.id.activity_flipper);
				container.removeView(container.getCurrentView());
				App.count_forwards0.remove(App.count_forwards0.size() - 1);
				Activity activity = frameActivity.getLocalActivityManager().getActivity(act);
				if (frameActivity.getLocalActivityManager().getActivity(act) instanceof HomeActivity) {
					((HomeActivity) activity).loadWindow();
				}
				Window subActivity = activity.getWindow();
				container.addView(subActivity.getDecorView(), viewIndex);
				container.setDisplayedChild(viewIndex);
			}
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

}
