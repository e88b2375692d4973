/*
 * Shows the detail page of one mall promotion, chosen by the "aid" intent extra, inside a parent
 * FrameActivity that swaps child windows in a ViewFlipper. init() builds a request key, loads the
 * detail from a fresh cached preload or from the network through ComProgressDialog, and both paths
 * fill the same views from detailActives.get(0). The handler refreshes the UI from the cache and
 * swaps in the picture once it exists as a local file. The reminder button stores or deletes an
 * ActiveNotice for the promotion, and the back button and back key both restore the screen named
 * by the "act" extra.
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

/**
 * Must be hosted by a FrameActivity through its LocalActivityManager, because the navigation code
 * casts getParent() to FrameActivity without checking.
 */
public class MallDetailActivity0 extends Activity {
	private TextView active_Title; // 活动名称
	private TextView active_Time; // 活动开始结束的时间
	private ImageView active_content_pic;// 活动内容的图片
	private TextView active_content_text;// 活动内容的文字描述
	private Button mall_wetsite;// 商场网站按钮
	private Button active_share;// 分享按钮
	private Button active_clock;
	/**
	 * True when a reminder row exists for this promotion. It is set when the detail loads, from
	 * findNoticeById(id, 1) == 1, and flipped by each click on the reminder button.
	 */
	private boolean isClock;
	private Button favorable_btn_search;
	private ScrollView mall_active;
	/**
	 * Promotion id from the launching intent. It is the last field of the request key, so each id
	 * gets its own cache entry.
	 */
	private String aid;
	private String apk;
	private ActiveNoticeDAO noticeDao;
	private ConfigDao cfgDao;
	private Bitmap bitImage;
	private BitmapDrawable bd;
	private ActiveNotice activeNotice;
	/**
	 * Message codes for handler. Code 1 fills the page from the cached preload, and code 2 swaps
	 * in the downloaded picture whose local path is in msg.obj.
	 */
	public final int REFRESH_INIT_ACTIVE_CONTENT_PIC = 1;
	public final int REFRESH_ACTIVE_CONTENT_PIC = 2;
	/**
	 * Parsed detail, of which only entry 0 is used. The code reads value[0] as the integer id,
	 * value[1] as the title, value[2] as the image name, value[3] as the HTML description,
	 * value[4] and value[5] as start and end in epoch seconds, and value[6] as the website URL.
	 */
	private ArrayList<XmlEntity> detailActives;
	private PreloadDAO ploadDao = null;
	/**
	 * Cache row found by checkSQL(). The handler reads its content when it gets code 1, so it must
	 * be set before that message is sent.
	 */
	private Preload pload = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.active_detail);
		// The activity records itself as the top screen in App. The back paths overwrite this with
		// the "act" value when they leave.
		App.app.topActivityName = "MallDetailActivity0";
		aid = this.getIntent().getStringExtra("aid");
		apk = App.app.apk;

		// 将所有要用的控件获取进来
		active_Title = (TextView) findViewById(R.id.activeTitle);
		active_Time = (TextView) findViewById(R.id.activeTime);
		active_content_pic = (ImageView) findViewById(R.id.active_content_pic);
		active_content_text = (TextView) findViewById(R.id.active_content_text);
		mall_wetsite = (Button) findViewById(R.id.btn_into_net);
		active_share = (Button) findViewById(R.id.btn_active_share);
		active_share.setText(Html
				.fromHtml("分享给好友   <font size=\"20px\" color=\"#BEBEBE\">微博，短信，Email...</font>"));
		mall_active = (ScrollView) findViewById(R.id.mall_active);
		// The content stays hidden until a non-empty detail list is parsed, so a failed or empty
		// load leaves a blank page.
		mall_active.setVisibility(View.GONE);

		active_clock = (Button) findViewById(R.id.btn_active_clock);
		// The reminder button stays hidden unless the start date is far enough ahead; see the date
		// check in the handler.
		active_clock.setVisibility(View.GONE);
		favorable_btn_search=(Button) findViewById(R.id.active_btn_search);
		// 开始加载数据和控制各种操作
		init();

		Button btn_active_back = (Button) findViewById(R.id.btn_active_back);

		// Back returns only when the intent carries "act". Otherwise the click does nothing. The
		// same steps appear in onKeyDown().
		btn_active_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Bundle bundle = MallDetailActivity0.this.getIntent().getExtras();
				if (bundle != null) {
					String act = bundle.getString("act");
					if (act != null) {
						App.app.topActivityName = act;
						FrameActivity frameActivity = (FrameActivity) MallDetailActivity0.this.getParent();
						// The parent's viewMap must hold "HomeActivity", or unboxing the null
						// Integer throws. The target window is put in that slot whichever screen
						// "act" names.
						int viewIndex = frameActivity.viewMap.get("HomeActivity");
						ViewFlipper container = (ViewFlipper) frameActivity.getWindow().findViewById(R.id.activity_flipper);
						// The current view is removed before the target's decor view is added at
						// viewIndex, so the flipper holds one child per slot instead of stacking
						// windows.
						container.removeView(container.getCurrentView());
						Activity activity = frameActivity.getLocalActivityManager().getActivity(act);
						// Only a HomeActivity is told to reload its window. Other screens come
						// back as they were left.
						if (frameActivity.getLocalActivityManager().getActivity(act) instanceof HomeActivity) {
							((HomeActivity) activity).loadWindow();
						}
						Window subActivity = activity.getWindow();
						container.addView(subActivity.getDecorView(), viewIndex);
						container.setDisplayedChild(viewIndex);
					}
				}
			}
		});
		
		// Replaces this page in the flipper slot with the brand search screen, started under the
		// id "BrandSearchActivity".
		favorable_btn_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FrameActivity frameActivity = (FrameActivity) MallDetailActivity0.this.getParent();
				int viewIndex = frameActivity.viewMap.get("HomeActivity");
				ViewFlipper container = (ViewFlipper) frameActivity.getWindow().findViewById(R.id.activity_flipper);
				container.removeView(container.getCurrentView());
				Intent intent = new Intent(MallDetailActivity0.this, BrandSearchActivity.class);
				// Passes this screen's name as "act", the same extra this screen reads to choose
				// where back returns.
				intent.putExtra("act", "MallDetailActivity0");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window subActivity = frameActivity.getLocalActivityManager().startActivity(
						"BrandSearchActivity", intent);
				container.addView(subActivity.getDecorView(), viewIndex);
				container.setDisplayedChild(viewIndex);
			}
		});

		active_clock.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Start time in epoch seconds. The reminder time is computed from it in both
				// branches below.
				int active_begin_time = Integer.parseInt(detailActives.get(0).value[4]);
				// A second tap deletes the category-1 reminder for this promotion id and switches
				// the button image back to off.
				if (isClock) {
					// 删除闹钟
					noticeDao.delete(detailActives.get(0).value[0], "1");
					// 更换背景图片
					String imagePath1 = Skin.getSkinImg("btn_remind_off.png");
					bitImage = BitmapFactory.decodeFile(imagePath1);
					if (bitImage != null) {
						bd = new BitmapDrawable(bitImage);
						bd.setTargetDensity(IntoActivity.screenDensity);
						active_clock.setBackgroundDrawable(bd);
					}
					Toast.makeText(MallDetailActivity0.this, "活动提醒已关闭", 1000).show();
					isClock = false;
				} else {
					// Builds the reminder from the App mall ids and the promotion id and title.
					// Category "1" matches the category used by the delete and lookup calls.
					activeNotice.setSpecilEmporium(App.app.seid);
					activeNotice.setEmporium(App.app.eid);
					activeNotice.setActive(detailActives.get(0).value[0]);
					activeNotice.setCategory("1");
					activeNotice.setContent("温馨提醒："
									+ detailActives.get(0).value[1]
									+ "将于"
									+ StaticMethod.formatTime_clock(Integer.parseInt(detailActives.get(0).value[4])) + "开始。");// 活动提醒内容 设置闹铃提醒
					// Existing reminder time from the DAO for category 1. When a new reminder
					// would clash with it, the new one is placed 300 seconds after it.
					int noticeTime = noticeDao
							.findNoticeTime(1);
					String isOpenTime = cfgDao.get("startRemind");

					// Local seconds since midnight of the start. For example, at UTC+8 an offset
					// of 28800000 ms becomes 28800 s, and a start of 208800 gives (208800 + 28800)
					// % 86400 = 64800, which is 18:00.
					int dayOffset = (active_begin_time + TimeZone.getDefault().getOffset(active_begin_time * 1000L) / 1000) % 86400;
					// 设置闹铃提前提醒的时间，这里还主要处理了 设置闹钟时间段之内就是设置变现的时间，没有设置就是默认
					if ("1".equals(isOpenTime)) {
						// 获取闹铃轮训时间范围
						String setBeginTime = cfgDao
								.get("beginTime");
						String setEndTime = cfgDao
								.get("endTime");
						// beginTime and endTime are parsed as milliseconds of the day. Day
						// boundaries here come from active_begin_time % 86400, with no zone
						// offset. With a 09:00 to 21:00 window, a start of 208800 and an existing
						// noticeTime of 140000 give 208800 - 140000 - 36000 = 32800, which lies in
						// 10800..54000, so the else branch is taken.
						if (noticeTime == 0
								|| (active_begin_time - noticeTime - active_begin_time
										% 86400) > (86400 - Integer
										.parseInt(setBeginTime) / 1000)
								|| (active_begin_time - noticeTime - active_begin_time
										% 86400) < (86400 - Integer
										.parseInt(setEndTime) / 1000)) {
							
							// The reminder goes at beginTime on the previous day. With beginTime
							// 28800000 (08:00) and a start of 208800, this gives 208800 - 86400 +
							// 28800 - 36000 = 115200, which is 08:00 on day 1.
							activeNotice
									.setNoticeTime(active_begin_time
											- 86400
											+ Integer
													.parseInt(setBeginTime)
											/ 1000 - active_begin_time
											% 86400 + "");
						} else {
							// The existing reminder falls inside the window, so the new one
							// follows it by five minutes; 140000 becomes 140300.
							activeNotice
									.setNoticeTime((noticeTime + 300) + "");
						}
					} else {
						// Without a configured window, a fixed local window of 09:00 to 21:00 on the
						// day before is used: 54000 = 86400 - 9*3600 and 10800 = 86400 - 21*3600.
						// A noticeTime of 0 is treated as no earlier reminder.
						if (noticeTime == 0
								|| (active_begin_time - noticeTime - dayOffset) > 54000
								|| (active_begin_time - noticeTime - dayOffset) < 10800) {
							// In UTC, a start of 208800 (day 2, 10:00) gives 208800 - 86400 +
							// 32400 - 36000 = 118800, which is 09:00 on day 1.
							activeNotice
									.setNoticeTime(active_begin_time
											- 86400
											+ 9 * 3600
											- dayOffset
											+ "");
						} else {
							activeNotice
									.setNoticeTime((noticeTime + 300) + "");
						}
					}

					// The promotion start is stored as the reminder's upper time limit.
					activeNotice
							.setMaxTime(Integer.parseInt(detailActives.get(0).value[4])
									+ "");
					activeNotice.setCreateTime(StaticMethod.currentTimeSecs() + "");
					// 将此条闹铃记录存放到数据库
					noticeDao.add(activeNotice);
					// 将此条记录提交
					if (ActivitiesService.noticeList != null) {
						// The shared list in ActivitiesService is updated only when it already
						// exists, so the reminder is also visible there without a reload.
						ActivitiesService.noticeList.add(activeNotice);
					}
					// 更换闹铃图片
					String imagePath2 = Skin.getSkinImg("btn_remind_on.png");
					bitImage = BitmapFactory.decodeFile(imagePath2);
					if (bitImage != null) {
						bd = new BitmapDrawable(bitImage);
						bd.setTargetDensity(IntoActivity.screenDensity);
						active_clock.setBackgroundDrawable(bd);
					}
					Toast.makeText(
									MallDetailActivity0.this,
									"活动将在"
											+ StaticMethod
													.formatTimeToolNotice(Long
															.parseLong(activeNotice
																	.getNoticeTime()))
											+ "提醒您", Toast.LENGTH_SHORT).show();
					// The flag flips only after the row is written, so the next tap deletes this
					// reminder.
					isClock = true;

				}

			}
		});

		mall_wetsite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// "".equals(null) is false, so a null URL passes the first test, and the null
				// check after it then stops it. The button does nothing until detail data exists.
				if (detailActives != null
						&& detailActives.size() > 0
						&& !"".equals(detailActives.get(0).value[6])
						&& detailActives.get(0).value[6] != null) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					Uri content_url = Uri.parse(detailActives.get(0).value[6]);
					intent.setData(content_url);
					startActivity(intent);
				}
			}
		});

		active_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Shares the title plus the description as plain text through the system chooser.
				// Nothing happens when the description is empty or missing.
				if (detailActives != null
						&& detailActives.size() > 0
						&& !"".equals(detailActives.get(0).value[3])
						&& detailActives.get(0).value[3] != null) {
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					System.out.println("分享："
							+ detailActives.get(0).value[3]);
					shareIntent.setType("text/plain");
					shareIntent.putExtra(Intent.EXTRA_SUBJECT, "分享");
					// Strips the HTML description to plain text. <br> becomes a newline first,
					// then entities of 1 to 10 letters and all remaining tags are removed:
					// "A<br>&nbsp;<b>B</b>" gives "A\nB".
					shareIntent.putExtra(Intent.EXTRA_TEXT, (detailActives.get(0).value[1] + "\n"
							+ detailActives.get(0).value[3].replace("<br>", "\n").replaceAll("\\&[a-zA-Z]{1,10};", ""))
									.replaceAll("<[^>]*>", ""));
					Intent helperIntent = Intent.createChooser(shareIntent,
							getTitle());
					startActivity(helperIntent);
				}
			}
		});
	}

	/**
	 * Created when the activity is constructed, so messages are handled on the UI thread even when
	 * they are sent from the download thread started in back().
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == REFRESH_INIT_ACTIVE_CONTENT_PIC) {
				// Parses the cached XML from pload. From here on it fills the same views as
				// back(), but the picture fallback differs.
				detailActives = (ArrayList<XmlEntity>) UrlServer.readXmlEntities(pload.content);
				if (detailActives != null && detailActives.size() > 0) {
					mall_active.setVisibility(View.VISIBLE);
					active_Title.setText(detailActives.get(0).value[1]);// 设置活动名称到界面上显示
					active_Time.setText(StaticMethod.formatTimeToolShort(Integer.parseInt(detailActives.get(0).value[4])) + " - " +
									StaticMethod.formatTimeToolShort(Integer.parseInt(detailActives.get(0).value[5])));
					// 判断是否需要显示闹钟)
					try {
						// Both dates are cut to local midnight through a format and parse round
						// trip. The button shows only when today is before the day preceding the
						// start: for a start on the 10th, it shows on the 8th but not on the 9th.
						// Any parse error leaves it hidden.
						SimpleDateFormat simp = new SimpleDateFormat(
								"yyyy:MM:dd");
						long yearTiem = simp.parse(
								simp.format(Long.parseLong(detailActives
										.get(0).value[4]) * 1000))
								.getTime()
								- 86400 * 1000;
						long nowTime = simp.parse(
								simp.format(System.currentTimeMillis()))
								.getTime();
						if (nowTime < yearTiem) {
							active_clock.setVisibility(View.VISIBLE);
							if (noticeDao.findNoticeById(
									Integer.parseInt(detailActives.get(0).value[0]),
									1) == 1) {
								isClock = true;
								// 打开闹钟
								String imagePath1 = Skin
										.getSkinImg("btn_remind_on.png");
								bitImage = BitmapFactory.decodeFile(imagePath1);
								if (bitImage != null) {
									bd = new BitmapDrawable(bitImage);
									bd.setTargetDensity(IntoActivity.screenDensity);
									active_clock.setBackgroundDrawable(bd);
								}
							} else {
								isClock = false;
								// 关闭闹钟
								String imagePath1 = Skin
										.getSkinImg("btn_remind_off.png");
								bitImage = BitmapFactory.decodeFile(imagePath1);
								if (bitImage != null) {
									bd = new BitmapDrawable(bitImage);
									bd.setTargetDensity(IntoActivity.screenDensity);
									active_clock.setBackgroundDrawable(bd);
								}
							}
						}
					} catch (Exception e) {
					}
					active_content_text.setText(Html
							.fromHtml(detailActives.get(0).value[3]));// 设置活动描述到界面上显示
					// The picture is looked for as a local file first. The ImageView gets the
					// result even when it is null.
					if (!detailActives.get(0).value[2].equals("")) {
						Bitmap bitImage = BitmapFactory // 根据本地文件路径加载图片
								.decodeFile(FileUtils.imgPath
										+ ImageUtils
												.interceptStringLength(detailActives
														.get(0).value[2]));
						active_content_pic.setImageBitmap(bitImage);
						// When no local file exists, ImageUtils is handed this handler and code 2
						// to refresh the picture later.
						if (bitImage == null) {
							ImageUtils.loadBitmapToSD("http://img.example/" + detailActives.get(0).value[2], handler,
									REFRESH_ACTIVE_CONTENT_PIC);
						}
					}

					if (!"".equals(detailActives.get(0).value[6])
							&& detailActives.get(0).value[6] != null) {
						mall_wetsite
								.setText(Html
										.fromHtml("<font size=\"25px\" color=\"#000\">进入商场网站</font>   "
												+ "<font size=\"18px\" color=\"#BEBEBE\">"
												+ ImageUtils
														.interceptStringLength(detailActives
																.get(0).value[6])
												+ "</font>"));
					} else {
						String imagePath = Skin.getSkinImg("btn_public_001_hover.png");
						Bitmap bitImage = BitmapFactory.decodeFile(imagePath);
						BitmapDrawable bd = new BitmapDrawable(bitImage);
						bd.setTargetDensity(IntoActivity.screenDensity);
						mall_wetsite.setBackgroundDrawable(bd);
						mall_wetsite.setTextColor(getResources().getColor(R.color.text_gray_color));
						mall_wetsite.setText(Html
								.fromHtml("<font size=\"18px\" color=\"#BEBEBE\">暂无商场网站地址</font>"));
					}
				}
			}
			// Tested separately from code 1, so it also handles messages from the download thread.
			// msg.obj must be a local file path; a failed decode keeps the current picture.
			if (msg.what == REFRESH_ACTIVE_CONTENT_PIC) {
				String url = (String) msg.obj;
				Bitmap myBitmap = BitmapFactory.decodeFile(url);
				if (myBitmap != null) {
					active_content_pic.setImageBitmap(myBitmap);
				}
			}
		}
	};

	ComProgressDialog dialog;

	/**
	 * Called from onCreate() before the click listeners are set. It creates the DAOs and starts
	 * the cached-or-network load.
	 */
	public void init() {
		activeNotice = new ActiveNotice();
		ploadDao = new PreloadDAO(this);
		noticeDao = new ActiveNoticeDAO(this);
		cfgDao = new ConfigDao(this);//创建各种对象和数据库
		// The plain key is encrypted into the request URL, and its MD5 is the preload cache key,
		// so any change to this format invalidates existing cache rows.
		final String key = "apk:" + apk + ",scrsize:" + IntoActivity.getPx() + ",app:soft,act:active,met:edetail,aid:" + aid;//创建访问URL需要的关键字
		dialog = ComProgressDialog.show(this,
				StaticMethod.createStr(new String[] { "http://api.example/index.php?run=", new JiaMi().encryptor(key, "ENCRYPTION_KEY_PLACEHOLDER") }),
				new ComProgressDialog.OnHttpCallBack() {
					@Override
					public boolean checkSQL() {
						boolean returnFlag = true;
						// On a cache hit that is still valid, the UI fill is posted to the handler
						// and false is returned. Otherwise true is returned.
						pload = ploadDao.getPreload(StaticMethod.md5(key));//检查数据库中是否有缓存
						if (pload != null && MallActiveUtils.judgeUseTime(pload.useTime)) {//没有过期
							handler.sendEmptyMessage(REFRESH_INIT_ACTIVE_CONTENT_PIC);
							returnFlag = false;
						} else {//缓存过期删除缓存
							// The row is deleted when it is expired and also when none was found,
							// keyed by the same MD5.
							ploadDao.delete(StaticMethod.md5(key));
						}
						return returnFlag;
					}

					@Override
					public void back(String content) {
						// Parses the response with the same key that checkSQL() looked up, so the
						// result replaces whatever detail list was held before.
						detailActives = UrlServer.parseXml_Pull_Detail(MallDetailActivity0.this, key, content);
						if (detailActives != null && detailActives.size() > 0) {
							mall_active.setVisibility(View.VISIBLE);
							active_Title.setText(detailActives.get(0).value[1]);// 设置活动名称到界面上显示
							active_Time.setText(StaticMethod.formatTimeToolShort(Integer.parseInt(detailActives
									.get(0).value[4]))
									+ " - "
									+ StaticMethod.formatTimeToolShort(Integer.parseInt(detailActives
											.get(0).value[5])));
							// 判断是否需要显示闹钟)
							try {
								SimpleDateFormat simp = new SimpleDateFormat("yyyy:MM:dd");
								long yearTiem = simp.parse(
										simp.format(Long.parseLong(detailActives.get(0).value[4]) * 1000)).getTime()
										- 86400 * 1000;
								long nowTime = simp.parse(simp.format(System.currentTimeMillis())).getTime();
								if (nowTime < yearTiem) {
									active_clock.setVisibility(View.VISIBLE);
									if (noticeDao.findNoticeById(
											Integer.parseInt(detailActives.get(0).value[0]), 1) == 1) {
										isClock = true;
										// 打开闹钟
										String imagePath1 = Skin.getSkinImg("btn_remind_on.png");
										bitImage = BitmapFactory.decodeFile(imagePath1);
										if (bitImage != null) {
											bd = new BitmapDrawable(bitImage);
											bd.setTargetDensity(IntoActivity.screenDensity);
											active_clock.setBackgroundDrawable(bd);
										}
									} else {
										isClock = false;
										// 关闭闹钟
										String imagePath1 = Skin.getSkinImg("btn_remind_off.png");
										bitImage = BitmapFactory.decodeFile(imagePath1);
										if (bitImage != null) {
											bd = new BitmapDrawable(bitImage);
											bd.setTargetDensity(IntoActivity.screenDensity);
											active_clock.setBackgroundDrawable(bd);
										}
									}
								}
							} catch (Exception e) {
							}
							active_content_text.setText(Html.fromHtml(detailActives.get(0).value[3]));// 设置活动描述到界面上显示
							if (!"".equals(detailActives.get(0).value[6])
									&& detailActives.get(0).value[6] != null) {
								mall_wetsite
										.setText(Html
												.fromHtml("<font size=\"25px\" color=\"#000\">进入商场网站</font>   "
														+ "<font size=\"18px\" color=\"#BEBEBE\">"
														+ ImageUtils
																.interceptStringLength(detailActives.get(0).value[6])
														+ "</font>"));
							} else {
								String imagePath = Skin.getSkinImg("btn_public_001_hover.png");
								Bitmap bitImage = BitmapFactory.decodeFile(imagePath);
								BitmapDrawable bd = new BitmapDrawable(bitImage);
								bd.setTargetDensity(IntoActivity.screenDensity);
								mall_wetsite.setBackgroundDrawable(bd);
								mall_wetsite.setTextColor(getResources().getColor(R.color.text_gray_color));
								mall_wetsite.setText(Html
										.fromHtml("<font size=\"18px\" color=\"#BEBEBE\">暂无商场网站地址</font>"));
							}
							if (!detailActives.get(0).value[2].equals("")) {
								Bitmap bitImage = BitmapFactory // 根据本地文件路径加载图片
										.decodeFile(FileUtils.imgPath
												+ ImageUtils.interceptStringLength(detailActives.get(0).value[2]));
								if (bitImage != null) {
									active_content_pic.setImageBitmap(bitImage);
								} else {
									// Downloads the picture off the UI thread, saves it under the
									// same name that the local lookup uses, and sends code 2 with
									// the saved path.
									new Thread() {
										Bitmap bitmage = null;

										@Override
										public void run() {
											Message msg = handler.obtainMessage();// 图片下载保存后刷新活动图片
											msg.what = MallDetailActivity0.this.REFRESH_ACTIVE_CONTENT_PIC;

											bitmage = ImageUtils
													.returnBitmapFormNet("http://img.example/"
															+ detailActives.get(0).value[2]);
											try {
												if (bitmage != null) {
													String url = FileUtils.imgPath
															+ ImageUtils.interceptStringLength(detailActives.get(0).value[2]);
													boolean okImage = ImageUtils
															.saveBitmapToSD(
																	ImageUtils
																			.interceptStringLength(detailActives.get(0).value[2]),
																	bitmage);
													// Only a successful save posts the refresh, so a
													// failed download or write leaves the picture empty.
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
						// The dialog is dismissed whether or not the parse returned entries.
						dialog.dismiss();

						// The help overlay appears only on the first visit and only for a
						// promotion starting more than 86400 seconds from now. The asset is chosen
						// by the screen size string.
						if (IntoActivity.is_version && App.is_first_into
								&& detailActives != null && detailActives.size() > 0) {
							int activeTime = Integer.parseInt(detailActives.get(0).value[4]);
							if (activeTime - StaticMethod.currentTimeSecs() > 86400) {
							
							try {
								String help_image_name = "";//帮助文件的路径
								if (IntoActivity.getPx().equals("320x480")) {
									help_image_name = "help_active_480.png";
								} else if(IntoActivity.getPx().equals("480x800")){
									help_image_name ="help_active_800.png";
								}else if(IntoActivity.getPx().equals("640x960")){
									help_image_name ="help_active_960.png";
								}
								
								InputStream in = MallDetailActivity0.this.getAssets().open(help_image_name);
								Bitmap b;
								try {
									b = BitmapFactory.decodeStream(in);
								} finally {
									in.close();
								}
								// The first-visit flag is cleared only after the asset is read, so
								// an IOException leaves it set and the overlay is tried again next
								// time.
								App.is_first_into = false;
								
								new MenuDialog(MallDetailActivity0.this, b).show();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						}
						
						
					}

					@Override
					public void doFailed() {
					}
				});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back runs the same return steps as the back button when "act" is present.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 监视/拦截/屏蔽返回键
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				String act = bundle.getString("act");
				if (act != null) {
					App.app.topActivityName = act;
					FrameActivity frameActivity = (FrameActivity) getParent();
					int viewIndex = frameActivity.viewMap.get("HomeActivity");
					ViewFlipper container = (ViewFlipper) frameActivity.getWindow().findViewById(R.id.activity_flipper);
					container.removeView(container.getCurrentView());
					Activity activity = frameActivity.getLocalActivityManager().getActivity(act);
					if (frameActivity.getLocalActivityManager().getActivity(act) instanceof HomeActivity) {
						((HomeActivity) activity).loadWindow();
					}
					Window subActivity = activity.getWindow();
					container.addView(subActivity.getDecorView(), viewIndex);
					container.setDisplayedChild(viewIndex);
				}
			}
			// The back key is consumed even when no "act" extra exists, so this screen never
			// finishes on back.
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;

	}
}
