/*
 * Shows one mall activity's details, looked up by the "aid" extra. init() builds a keyed request
 * URL and hands it to ComProgressDialog. Its checkSQL callback renders from a cached Preload
 * through the handler while that entry is still usable, and its back callback parses and renders a
 * fresh response. Both paths fill the shared detailActives list, whose first entry drives the
 * title, time range, HTML content, picture, website and share buttons. A missing picture is
 * fetched in the background and shown when REFRESH_ACTIVE_CONTENT_PIC arrives. The clock button
 * toggles a stored ActiveNotice reminder, and back returns the host FrameActivity's flipper to the
 * activity named by the "act" extra.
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
import android.view.View.OnClickListener;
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
 * 商户活动详情
 */
public class MallDetailActivity1 extends Activity {
	private TextView active_Title;// 活动标题
	private TextView active_Time;// 活动时间时间
	private ImageView active_content_pic;// 活动内容图片
	private TextView active_content_text;// 活动内容文字
	private Button active_clock;// 活动闹钟提醒
	private Button mall_wetsite;// 商家网站
	private Button active_share;// 分享
	/**
	 * Root content view, kept GONE until a non-empty detail list is rendered.
	 */
	private ScrollView mall_active;
	/**
	 * Activity id from the "aid" intent extra; it is the last field of the request key built in
	 * init().
	 */
	private String aid;
	/**
	 * Only element 0 is read: value[0] is the id, [1] the title, [2] the picture name, [3] the
	 * HTML content, [4] and [5] the start and end in epoch seconds, and [6] the website URL.
	 */
	private ArrayList<XmlEntity> detailActives;// 活动内容为标签的解析集合
	ComProgressDialog dialog;// 活动加载动画
	public final static int REFRESH_INIT_ACTIVE_CONTENT_PIC = 1;// 从本地预加载数据刷新
	public final static int REFRESH_ACTIVE_CONTENT_PIC = 2;// 活动图片下载完成后刷新
	private PreloadDAO ploadDao = null;// 本地预加载也对象
	/**
	 * Cached response found by checkSQL; the REFRESH_INIT_ACTIVE_CONTENT_PIC branch parses its
	 * content, so it must be set before that message is sent.
	 */
	private Preload pload = null;
	private ActiveNoticeDAO noticeDao;
	private String apk;// 标识
	/**
	 * Mirrors whether a reminder row exists for this activity; it is set when the detail is
	 * rendered and flipped by each clock click.
	 */
	private boolean isClock;// 判断闹钟的提醒标识
	/**
	 * Drawable and bitmap of the last decoded skin image, reused for the clock button background.
	 */
	private BitmapDrawable bd;
	private Bitmap bitImage;
	/**
	 * A single reminder object created in init() and refilled on each enable click before it is
	 * stored.
	 */
	private ActiveNotice activeNotice;
	private ConfigDao cfgDao;// 提醒设置

	/**
	 * Binds the views, hides the content until data arrives, starts loading through init(), then
	 * wires the buttons. The listeners read detailActives, which is filled only after loading.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.active_detail);
		App.app.topActivityName = "MallDetailActivity0";// 顶层activity Tag赋值
		aid = getIntent().getStringExtra("aid");
		apk = App.app.apk;
		active_Title = (TextView) findViewById(R.id.activeTitle);
		active_Time = (TextView) findViewById(R.id.activeTime);
		active_content_pic = (ImageView) findViewById(R.id.active_content_pic);
		active_content_text = (TextView) findViewById(R.id.active_content_text);
		mall_wetsite = (Button) findViewById(R.id.btn_into_net);
		active_share = (Button) findViewById(R.id.btn_active_share);
		active_share.setText(Html
				.fromHtml("分享给好友"
						+ "   <font size=\"20px\" color=\"#BEBEBE\">微博，短信，Email...</font>"));
		mall_active = (ScrollView) findViewById(R.id.mall_active);
		mall_active.setVisibility(View.GONE);// 设置基础view为隐藏状态
		active_clock = (Button) findViewById(R.id.btn_active_clock);
		// The clock button is shown only after a detail list is rendered, so its listener never
		// runs on an empty detailActives.
		active_clock.setVisibility(View.GONE);
		// init() must run after the views are bound, because both of its callbacks write to them.
		init();
		Button btn_active_back = (Button) findViewById(R.id.btn_active_back);
		btn_active_back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Swaps the parent FrameActivity's flipper: removes the current view, inserts the
				// decor view of the activity named by "act" at the index stored for
				// "HomeActivity", and shows it. Without extras or "act", nothing happens.
				Bundle bundle = getIntent().getExtras();
				if (bundle != null) {
					String act = bundle.getString("act");
					if (act != null) {
						App.app.topActivityName = act;
						FrameActivity frameActivity = (FrameActivity) getParent();
						int viewIndex = frameActivity.viewMap.get("HomeActivity");
						ViewFlipper container = (ViewFlipper) frameActivity.getWindow().findViewById(
								R.id.activity_flipper);
						container.removeView(container.getCurrentView());
						Window subActivity = frameActivity.getLocalActivityManager().getActivity(act).getWindow();
						container.addView(subActivity.getDecorView(), viewIndex);
						container.setDisplayedChild(viewIndex);
					}
				}
			}
		});

		active_clock.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// Start time in epoch seconds; every reminder time below is derived from it.
				int active_begin_time = Integer.parseInt(detailActives.get(0).value[4]);
				// When a reminder is on, the click deletes the category "1" reminder for this
				// activity id and shows the off image. The old background stays if the skin file
				// does not decode.
				if (isClock) {
					noticeDao.delete(detailActives.get(0).value[0], "1");
					// 没提醒
					String imagePath = Skin.getSkinImg("btn_remind_off.png");
					bitImage = BitmapFactory.decodeFile(imagePath);
					if (bitImage != null) {
						bd = new BitmapDrawable(bitImage);
						bd.setTargetDensity(IntoActivity.screenDensity);
						active_clock.setBackgroundDrawable(bd);
					}
					Toast.makeText(MallDetailActivity1.this, "活动提醒已关闭", 1000).show();
					isClock = false;
				} else {// 没提醒
						// 将活动加入通知队列
					activeNotice.setSpecilEmporium(App.app.seid);
					activeNotice.setEmporium(App.app.eid);
					activeNotice.setActive(detailActives.get(0).value[0]);
					activeNotice.setCategory("1");
					activeNotice.setContent("温馨提醒："
							+ detailActives.get(0).value[1]
							+ "将于"
							+ StaticMethod.formatTime_clock(Integer.parseInt(detailActives.get(0).value[4]))
							+ "开始。");
					// Stored notice time for category 1; a value of 0 makes both branches use the
					// fallback time.
					int noticeTime = noticeDao.findNoticeTime(1);
					String isOpenTime = cfgDao.get("startRemind");
					// Local seconds past midnight at the start. The long multiply keeps start *
					// 1000 from overflowing int. At UTC+8, a start of 1000000 gives (1000000 +
					// 28800) % 86400 = 78400.
					int dayOffset = (active_begin_time + TimeZone.getDefault().getOffset(active_begin_time * 1000L) / 1000) % 86400;
					// With startRemind set to "1", beginTime and endTime are read as milliseconds
					// of the day and divided by 1000.
					if ("1".equals(isOpenTime)) {
						String setBeginTime = cfgDao.get("beginTime");
						String setEndTime = cfgDao.get("endTime");
						// Reuses the stored time plus 300 seconds when it falls between beginTime
						// and endTime on the day before the start's UTC day, measured from start -
						// start % 86400.
						if (noticeTime != 0
								&& (active_begin_time - noticeTime - active_begin_time % 86400) <= 86400
										- (Integer.parseInt(setBeginTime) / 1000)
								&& (active_begin_time - noticeTime - active_begin_time % 86400) >= 86400
										- (Integer.parseInt(setEndTime) / 1000)) {
							activeNotice.setNoticeTime(noticeTime + 300 + "");
						} else {
							// Otherwise the reminder is set to beginTime on the previous UTC day.
							// A start of 1000000 with a beginTime of 32400000 gives 1000000 -
							// 86400 + 32400 - 49600 = 896400.
							activeNotice.setNoticeTime((active_begin_time - 86400 + ((Integer
									.parseInt(setBeginTime) / 1000) - active_begin_time
									% 86400))
									+ "");
						}
					} else {
						// Without custom reminder hours the window is fixed: 10800..54000 from the
						// expression means 09:00 to 21:00 on the previous local day.
						if (noticeTime != 0
								&& (active_begin_time - noticeTime - dayOffset) <= 54000
								&& (active_begin_time - noticeTime - dayOffset) >= 10800) {
							activeNotice.setNoticeTime(noticeTime + 300 + "");
						} else {
							// Fallback is 09:00 (32400 s) on the previous local day. In UTC, start =
							// 1000000 gives 950400 - 86400 + 32400 = 896400.
							activeNotice.setNoticeTime((active_begin_time - 86400
									+ 32400 - dayOffset)
									+ "");
						}
					}
					// The max time is the activity start, in seconds.
					activeNotice.setMaxTime(Integer.parseInt(detailActives.get(0).value[4]) + "");
					activeNotice.setCreateTime(StaticMethod.currentTimeSecs() + "");
					// The row is stored first; the in-memory list in ActivitiesService gets it
					// only when that list exists.
					noticeDao.add(activeNotice);
					if (ActivitiesService.noticeList != null) {
						ActivitiesService.noticeList.add(activeNotice);
					}
					String imagePath = Skin.getSkinImg("btn_remind_on.png");
					bitImage = BitmapFactory.decodeFile(imagePath);
					if (bitImage != null) {
						bd = new BitmapDrawable(bitImage);
						bd.setTargetDensity(IntoActivity.screenDensity);
						active_clock.setBackgroundDrawable(bd);
					}
					// The toast repeats the chosen notice time, parsed back from the string just
					// stored.
					Toast.makeText(
							MallDetailActivity1.this,
							"活动将在"
									+ StaticMethod.formatTimeToolNotice(Long.parseLong(activeNotice.getNoticeTime()))
									+ "提醒您", Toast.LENGTH_SHORT).show();
					isClock = true;
				}
			}
		});
		// Opens value[6] with ACTION_VIEW; an empty or null URL does nothing.
		mall_wetsite.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				if (detailActives != null && detailActives.size() > 0) {
					if (!"".equals(detailActives.get(0).value[6]) && detailActives.get(0).value[6] != null) {
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						Uri content_url = Uri.parse(detailActives.get(0).value[6]);
						intent.setData(content_url);
						startActivity(intent);
					}
				}
			}
		});
		// 活动分享
		active_share.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				if (detailActives != null && detailActives.size() > 0) {
					// Sharing needs non-empty content in value[3]. That content is printed to
					// standard output and sent under a fixed subject.
					if (!"".equals(detailActives.get(0).value[3]) && detailActives.get(0).value[3] != null) {
						Intent intent = new Intent(Intent.ACTION_SEND);
						// Share text is the title, a newline, then the content with <br> turned
						// into newlines, entities of 1 to 10 letters dropped, and remaining tags
						// stripped. For example, "A<br>B&nbsp;<b>C</b>" becomes "A\nBC".
						System.out.println("分享：" + detailActives.get(0).value[3]);
						intent.setType("text/plain");
						intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
						intent.putExtra(
								Intent.EXTRA_TEXT,
								(detailActives.get(0).value[1] + "\n"
										+ detailActives.get(0).value[3].replace("<br>", "\n").replaceAll("\\&[a-zA-Z]{1,10};", "")).toString()
								.replaceAll("<[^>]*>", ""));
						// The chooser is titled with this activity's title.
						Intent intent2 = Intent.createChooser(intent, getTitle());
						startActivity(intent2);
					}
				}
			}
		});
	}

	
	// 刷新UI
	Handler handler = new Handler() {
		// Runs on the UI thread. REFRESH_INIT_ACTIVE_CONTENT_PIC renders from the cached pload,
		// and REFRESH_ACTIVE_CONTENT_PIC shows a picture whose file path is in msg.obj.
		public void handleMessage(android.os.Message msg) {
			if (msg.what == REFRESH_INIT_ACTIVE_CONTENT_PIC) {
				// Re-parses the cached XML instead of a network response, then renders the same
				// fields as back().
				detailActives = (ArrayList<XmlEntity>) UrlServer.readXmlEntities(pload.content);
				if (detailActives != null && detailActives.size() > 0) {
					mall_active.setVisibility(View.VISIBLE);
					active_Title.setText(detailActives.get(0).value[1]);
					active_Time.setText(StaticMethod.formatTimeToolShort(Integer.parseInt(detailActives.get(0).value[4]))
							+ " - "
							+ StaticMethod.formatTimeToolShort(Integer.parseInt(detailActives.get(0).value[5])));
					// Any parse error here skips the reminder setup and leaves the clock button
					// hidden.
					try {
						// Dates are truncated to whole local days, and the clock is offered only
						// while today is before the day that precedes the start. With a start on
						// the 10th, the button shows on the 8th but not on the 9th.
						SimpleDateFormat simp = new SimpleDateFormat("yyyy:MM:dd");
						long yearTiem = simp.parse(
								simp.format(Long.parseLong(detailActives.get(0).value[4]) * 1000)).getTime();
						yearTiem = yearTiem - 86400000L;
						if (simp.parse(simp.format(System.currentTimeMillis())).getTime() < yearTiem) {
							active_clock.setVisibility(View.VISIBLE);
							// A result of 1 means a category 1 reminder already exists for this
							// id, so the button starts in the on state.
							if (noticeDao.findNoticeById(Integer.parseInt(detailActives.get(0).value[0]), 1) == 1) {
								isClock = true;
								String imagePath = Skin.getSkinImg("btn_remind_on.png");
								bitImage = BitmapFactory.decodeFile(imagePath);
								if (bitImage != null) {
									bd = new BitmapDrawable(bitImage);
									bd.setTargetDensity(IntoActivity.screenDensity);
									active_clock.setBackgroundDrawable(bd);
								}
							} else {
								isClock = false;
								String imagePath = Skin.getSkinImg("btn_remind_off.png");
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

					active_content_text.setText(Html.fromHtml(detailActives.get(0).value[3]));
					// A non-empty picture name is first read from the local image folder. If that
					// read fails, loadBitmapToSD gets the handler and REFRESH_ACTIVE_CONTENT_PIC
					// to deliver the result.
					if (!detailActives.get(0).value[2].equals("")) {
						Bitmap bitImage = BitmapFactory.decodeFile(FileUtils.imgPath
								+ ImageUtils.interceptStringLength(detailActives.get(0).value[2]));
						active_content_pic.setImageBitmap(bitImage);
						if (bitImage == null) {
							ImageUtils.loadBitmapToSD("http://images.example/" + detailActives.get(0).value[2], handler,
									REFRESH_ACTIVE_CONTENT_PIC);
						}
					}
					// With a website, the label shows the shortened URL. Without one, the button
					// gets the gray hover skin and a no-address label.
					if (!("".equals(detailActives.get(0).value[6]))&& detailActives.get(0).value[6] != null) {
						mall_wetsite.setText(Html
								.fromHtml("<font size=\"25px\" color=\"#000\">进入商场网站</font>"
										+ "   <font size=\"18px\" color=\"#BEBEBE\">"
										+ ImageUtils.interceptStringLength(detailActives.get(0).value[6]) + "</font>"));
					} else {
						String imagePath = Skin.getSkinImg("btn_public_001_hover.png");
						Bitmap bitImage = BitmapFactory.decodeFile(imagePath);
						BitmapDrawable bd = new BitmapDrawable(bitImage);
						bd.setTargetDensity(IntoActivity.screenDensity);
						mall_wetsite.setBackgroundDrawable(bd);
						mall_wetsite.setTextColor(MallDetailActivity1.this.getResources().getColor(R.color.text_gray_color));
						mall_wetsite.setText(Html.fromHtml("<font size=\"18px\" color=\"#BEBEBE\">暂无商场网站地址</font>"));
					}
				}
			}
			// Keeps the previous picture if the downloaded file cannot be decoded.
			if (msg.what == REFRESH_ACTIVE_CONTENT_PIC) {
				String url = (String) msg.obj;
				Bitmap myBitmap = BitmapFactory.decodeFile(url);
				if (myBitmap != null) {
					active_content_pic.setImageBitmap(myBitmap);
				}
			}
		}
	};

	/**
	 * Creates the DAOs and the reminder object, then builds the request key from apk, screen size,
	 * the fixed app, act and met fields, and aid. The md5 of this same key indexes the Preload
	 * cache, so changing its format stops old entries from being found.
	 */
	public void init() {
		activeNotice = new ActiveNotice();
		 ploadDao = new PreloadDAO(this);// 预加载信息保存数据库对象
		noticeDao = new ActiveNoticeDAO(this);// 将活动提醒通知保存于本地数据库
		cfgDao = new ConfigDao(this);
		final String key = "apk:" + apk + "," + "scrsize:" + IntoActivity.getPx() + "," + "app:soft," + "act:active,"
				+ "met:edetail," + "aid:" + aid;
		// The URL is the fixed base followed by the encrypted key.
		String url = StaticMethod.createStr(new String[] { "http://server.example/index.php?run=",
				new JiaMi().encryptor(key, "YOUR_ENCRYPTION_KEY") });
		dialog = ComProgressDialog.show(this, url, new ComProgressDialog.OnHttpCallBack() {
			@Override
			public boolean checkSQL() {
				// A cached entry is used only when judgeUseTime accepts its useTime. Rendering
				// then goes through the handler, and false is returned.
				pload = ploadDao.getPreload(StaticMethod.md5(key));
				if (pload != null && MallActiveUtils.judgeUseTime(pload.useTime)) {
					handler.sendEmptyMessage((REFRESH_INIT_ACTIVE_CONTENT_PIC));
					return false;
				} else {
					// Otherwise the entry for this key is deleted and true is returned.
					ploadDao.delete(StaticMethod.md5(key));
					return true;
				}

			}

			@Override
			public void back(String content) {
				// Fills the shared detailActives from the response and renders as the cached path
				// does, except for how a missing picture is fetched.
				detailActives = UrlServer.parseXml_Pull_Detail(MallDetailActivity1.this, key, content);
				if (detailActives != null && detailActives.size() > 0) {
					mall_active.setVisibility(View.VISIBLE);
					active_Title.setText(detailActives.get(0).value[1]);
					active_Time.setText(StaticMethod.formatTimeToolShort(Integer.parseInt(detailActives.get(0).value[4]))
							+ " - "
							+ StaticMethod.formatTimeToolShort(Integer.parseInt(detailActives.get(0).value[5])));
					try {
						// 活动提醒的设置
						SimpleDateFormat simp = new SimpleDateFormat("yyyy:MM:dd");
						long yearTiem = simp.parse(
								simp.format((long) Long.parseLong(detailActives.get(0).value[4]) * (long) 1000))
								.getTime();
						yearTiem = yearTiem - 86400000L;
						if (simp.parse(simp.format(System.currentTimeMillis())).getTime() < yearTiem) {
							active_clock.setVisibility(View.VISIBLE);
							if (noticeDao.findNoticeById(Integer.parseInt(detailActives.get(0).value[0]), 1) == 1) {
								isClock = true;
								String imagePath = Skin.getSkinImg("btn_remind_on.png");
								bitImage = BitmapFactory.decodeFile(imagePath);
								if (bitImage != null) {
									bd = new BitmapDrawable(bitImage);
									bd.setTargetDensity(IntoActivity.screenDensity);
									active_clock.setBackgroundDrawable(bd);
								}
							} else {
								isClock = false;
								String imagePath = Skin.getSkinImg("btn_remind_off.png");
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
					active_content_text.setText(Html.fromHtml(detailActives.get(0).value[3]));// 活动内容的加载
					if (!("".equals(detailActives.get(0).value[6]))&& detailActives.get(0).value[6] != null) {
						mall_wetsite.setText(Html
								.fromHtml("<font size=\"25px\" color=\"#000\">进入商场网站</font>"
										+ "   <font size=\"18px\" color=\"#BEBEBE\">"
										+ ImageUtils.interceptStringLength(detailActives.get(0).value[6]) + "</font>"));
					} else {
						String imagePath = Skin.getSkinImg("btn_public_001_hover.png");
						Bitmap bitImage = BitmapFactory.decodeFile(imagePath);
						BitmapDrawable bd = new BitmapDrawable(bitImage);
						bd.setTargetDensity(IntoActivity.screenDensity);
						mall_wetsite.setBackgroundDrawable(bd);
						mall_wetsite.setTextColor(MallDetailActivity1.this.getResources().getColor(R.color.text_gray_color));
						mall_wetsite.setText(Html.fromHtml("<font size=\"18px\" color=\"#BEBEBE\">暂无商场网站地址</font>"));
					}
					if (!detailActives.get(0).value[2].equals("")) {
						Bitmap bitImage = BitmapFactory.decodeFile(FileUtils.imgPath
								+ ImageUtils.interceptStringLength(detailActives.get(0).value[2]));
						// 判断是否有存储：
						if (bitImage != null) {
							active_content_pic.setImageBitmap(bitImage);
						} else {
							// A missing picture is downloaded on a worker thread and saved under
							// its shortened name, and its path is posted as
							// REFRESH_ACTIVE_CONTENT_PIC. A failed download or save posts nothing.
							new Thread() {
								Bitmap bitmage = null;

								public void run() {
									Message msg = handler.obtainMessage();
									msg.what = REFRESH_ACTIVE_CONTENT_PIC;
									bitmage = ImageUtils.returnBitmapFormNet("http://images.example/"
											+ detailActives.get(0).value[2]);
									try {
										if (bitmage != null) {
											String url = FileUtils.imgPath
													+ ImageUtils.interceptStringLength(detailActives.get(0).value[2]);
											boolean okImage = ImageUtils.saveBitmapToSD(
													ImageUtils.interceptStringLength(detailActives.get(0).value[2]),
													bitmage);
											if (okImage) {// 保存到SD卡成功后通知刷新图片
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
				// Dismissed after rendering, including when the response yields no details.
				dialog.dismiss(); // 等所有加载数据完成之后将dialog关闭
				// The help overlay shows at most once while App.is_first_into holds, and only when
				// the start is more than 86400 seconds away.
				if (IntoActivity.is_version && App.is_first_into && detailActives != null && detailActives.size() > 0
						&& Integer.parseInt(detailActives.get(0).value[4]) - StaticMethod.currentTimeSecs() > 86400) {
					try {
						String help_image_name = "";
						// The help image is picked by the screen-size string from getPx().
						if (IntoActivity.getPx().equals("320x480")) {
							help_image_name = "help_active_480.png";
						} else if (IntoActivity.getPx().equals("480x800")) {
							help_image_name = "help_active_800.png";
						} else if (IntoActivity.getPx().equals("640x960")) {
							help_image_name = "help_active_960.png";
						}
						InputStream in = getAssets().open(help_image_name);
						Bitmap b;
						try {
							b = BitmapFactory.decodeStream(in);
						} finally {
							in.close();
						}
						// The flag is cleared only after the image stream has been read and
						// closed.
						App.is_first_into = false;
						MenuDialog md = new MenuDialog(MallDetailActivity1.this, b);
						md.show();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}

			@Override
			public void doFailed() {

			}
		});
	}

	/**
	 * Back runs the same flipper swap as the back button and returns true, even without an "act"
	 * extra; other keys get the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				String act = bundle.getString("act");
				if (act != null) {
					App.app.topActivityName = act;
					FrameActivity frameActivity = (FrameActivity) getParent();
					int viewIndex = frameActivity.viewMap.get("HomeActivity");
					ViewFlipper container = (ViewFlipper) frameActivity.getWindow().findViewById(
							R.id.activity_flipper);
					container.removeView(container.getCurrentView());
					Window subActivity = frameActivity.getLocalActivityManager().getActivity(act).getWindow();
					container.addView(subActivity.getDecorView(), viewIndex);
					container.setDisplayedChild(viewIndex);
				}
			}
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

}
