/*
 * Shows the details of one promotion, picked by the "aid" extra, inside the ViewFlipper of the
 * parent FrameActivity. init builds a request key, encrypts it and hands the resulting URL to
 * ComProgressDialog. A fresh cached Preload is rendered through the handler; otherwise back
 * renders the parsed server reply. Both paths fill the same views from element 0 of
 * favorableActives and set isClock, which the reminder button then toggles against
 * ActiveNoticeDAO. Navigation reads and pops the shared App.count_forwards stack and swaps decor
 * views in the flipper slot registered as "FavorableActivity".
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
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

public class FavorableDetailActivity extends Activity {
	private Button favorbale_clock, mall_wetsite, favorable_share;
	private TextView favorable_Title, favorable_Time, favorable_content_text;
	private ImageView favorable_content_pic;
	/**
	 * aid names the promotion and is the last part of the request key built in init.
	 */
	private String apk;
	private String aid;
	private PreloadDAO ploadDao = null;
	/**
	 * Set in checkSQL before REFRESH_INIT_FAVORABLE_CONTENT_PIC is sent, so the handler can read
	 * pload.content when it runs.
	 */
	private Preload pload = null;
	private Button favorable_btn_search;
	private ScrollView favorable_scrollview;
	/**
	 * True while a category-2 reminder exists for this promotion; set when the views are filled
	 * and flipped on each reminder button click.
	 */
	private boolean isClock;
	ComProgressDialog dialog;
	private ConfigDao cfgDao;
	private ActiveNoticeDAO noticeDao;
	/**
	 * Only element 0 is used. Its value array holds the id [0], title [1], image path [2], HTML
	 * body [3], start [4] and end [5] in epoch seconds, and the store id [10].
	 */
	private ArrayList<XmlEntity> favorableActives;
	private Bitmap bitImage;
	private BitmapDrawable bd;
	public static final int REFRESH_INIT_FAVORABLE_CONTENT_PIC = 1;
	public static final int REFRESH_FAVORABLE_CONTENT_PIC = 2;
	/**
	 * One instance is created in init and filled again each time the reminder is switched on.
	 */
	private ActiveNotice activeNotice;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorable_detail);
		App.app.topActivityName = "FavorableDetailActivity";

		aid = getIntent().getStringExtra("aid");
		apk = App.app.apk;

		favorable_Title = (TextView) findViewById(R.id.favorableTitle);
		favorable_Time = (TextView) findViewById(R.id.favorableTime);
		favorable_content_pic = (ImageView) findViewById(R.id.favorable_content_pic);
		favorable_content_text = (TextView) findViewById(R.id.favorable_content_text);
		mall_wetsite = (Button) findViewById(R.id.btn_into_net);
		favorable_share = (Button) findViewById(R.id.btn_favorable_share);
		favorable_share.setText(Html
				.fromHtml("分享给好友" + "   <font size=\"20px\" color=\"#BEBEBE\">微博，短信，Email...</font>"));

		favorable_scrollview = (ScrollView) findViewById(R.id.favorable_scrollview);
		// The content and the reminder button stay hidden until data arrives, so a failed or empty
		// load shows nothing.
		favorable_scrollview.setVisibility(View.GONE);
		favorbale_clock = (Button) findViewById(R.id.btn_favorable_clock);
		favorbale_clock.setVisibility(View.GONE);
		favorable_btn_search = (Button) findViewById(R.id.favorable_btn_search);
		// The caller's screen name is pushed onto App.count_forwards. The back button and
		// onKeyDown pop the top entry to choose the screen to return to.
		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			String act = bundle.getString("act");
			
			App.count_forwards.add(act);
		}
		// init runs after the views are looked up, because both render paths write to them.
		init();

		Button btn_favorable_back = (Button) findViewById(R.id.btn_favorable_back);
		// Same steps as onKeyDown for the back key. It expects at least one entry on
		// App.count_forwards, since get(size() - 1) throws on an empty list.
		btn_favorable_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String act = App.count_forwards.get(App.count_forwards.size() - 1);
				if(act != null) {
					App.app.topActivityName = act;
					FrameActivity frameActivity = (FrameActivity) getParent();
					int viewIndex = frameActivity.viewMap.get("FavorableActivity");
					ViewFlipper container = (ViewFlipper) frameActivity.getWindow()
							.findViewById(R.id.activity_flipper);
					container.removeView(container.getCurrentView());
					App.count_forwards.remove(App.count_forwards.size() - 1);
					Window subActivity = frameActivity.getLocalActivityManager()
							.getActivity(act).getWindow();
					// A view can have only one parent, so the previous screen's decor view is
					// detached before it is added to the flipper.
					ViewGroup viewGroup = (ViewGroup) subActivity.getDecorView().getParent();
					View view = subActivity.getDecorView();
					if(viewGroup != null)
						viewGroup.removeView(view);
					container.addView(view, viewIndex);
					container.setDisplayedChild(viewIndex);
				}
			}
		});
		
		// Replaces this screen in the same flipper slot with BrandSearchActivity2, passing this
		// screen's name in the same "act" extra that onCreate reads.
		favorable_btn_search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FrameActivity frameActivity = (FrameActivity) getParent();
				int viewIndex = frameActivity.viewMap.get("FavorableActivity");
				ViewFlipper container = (ViewFlipper) frameActivity.getWindow()
						.findViewById(R.id.activity_flipper);
				container.removeView(container.getCurrentView());
				Intent intent = new Intent(FavorableDetailActivity.this,
						BrandSearchActivity2.class);
				intent.putExtra("act", "FavorableDetailActivity");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window subActivity = frameActivity.getLocalActivityManager()
						.startActivity("BrandSearchActivity2", intent);
				container.addView(subActivity.getDecorView(), viewIndex);
				container.setDisplayedChild(viewIndex);
			}
		});
		
		// Toggles the reminder. Switching off deletes the row for the id and category "2".
		// Switching on computes a notice time, stores the notice and updates the button image.
		favorbale_clock.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// value[4] is the start time in epoch seconds. It is parsed as an int here and in
				// each formula below.
				int active_begin_time = Integer.parseInt(favorableActives.get(0).value[4]);
				if (isClock) {
					noticeDao
							.delete(favorableActives.get(0).value[0], "2");//删除
					
					String str = Skin.getSkinImg("btn_remind_off.png");
					bitImage = BitmapFactory.decodeFile(str);
					if(bitImage != null) {
						bd = new BitmapDrawable(bitImage);
						bd.setTargetDensity(IntoActivity.screenDensity);
						favorbale_clock.setBackgroundDrawable(bd);
					}
					
					Toast.makeText(FavorableDetailActivity.this,
							"活动提醒已关闭", 1000).show();
					isClock = false;
				} else {
					activeNotice.setSpecilEmporium(App.app.seid);
					activeNotice.setEmporium(App.app.eid);
					activeNotice.setActive(favorableActives.get(0).value[0]);
					activeNotice.setCategory("2");
					activeNotice.setContent("温馨提醒："
							+ favorableActives.get(0).value[1] + "将于"
							+ StaticMethod.formatTime_clock(Integer.parseInt(favorableActives.get(0).value[4]))
							+ "开始。");
					// A result of 0 is treated as "no reminder yet" by both branches below.
					int noticeTime = noticeDao.findNoticeTime(2);//已有提醒的时间
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM月dd日 HH:mm");
					String str = sdf.format(new Long((long) Long.parseLong("1329958800")
							* 1000));
					String isOpenTime = cfgDao.get("startRemind");//是否启用提醒时段设定
					// Seconds past local midnight at the start time; getOffset takes milliseconds,
					// hence * 1000L and / 1000. At UTC+8, start 1330000000 has UTC remainder
					// 44800, plus 28800 gives 73600 (20:26:40).
					int dayOffset = (active_begin_time + TimeZone.getDefault().getOffset(active_begin_time * 1000L) / 1000) % 86400;
					// With "startRemind" = "1", the window comes from "beginTime" and "endTime",
					// which are read as milliseconds of the day and divided by 1000. The day
					// boundary here is active_begin_time % 86400, the start's UTC midnight.
					if ("1".equals(isOpenTime)) {
						String setBeginTime = cfgDao.get("beginTime");//活动提醒开始时间设定
						String setEndTime = cfgDao.get("endTime");//取活动提醒结束时间设定
						if (noticeTime != 0
								&& (active_begin_time - noticeTime - (active_begin_time % 86400) <= 86400
										- Integer.parseInt(setBeginTime) / 1000 && (active_begin_time
										- noticeTime - (active_begin_time % 86400)) >= 86400
										- Integer.parseInt(setEndTime) / 1000)) { //两次时间中间   提醒5分钟
							// The existing reminder lies inside the configured window on the
							// previous day, so this one is placed 300 s (five minutes) after it.
							// For example, 1329930000 becomes 1329930300.
							activeNotice.setNoticeTime(noticeTime + 300 + "");
						} else { //否则按设定的开始时间提醒
							// Previous day at beginTime. With beginTime "36000000" (36000 s) and
							// start 1330000000: 1330000000 - 86400 + 36000 - 44800 = 1329904800.
							activeNotice.setNoticeTime((active_begin_time - 86400
									+ Integer.parseInt(setBeginTime) / 1000 - (active_begin_time % 86400))
									+ "");
						}
					} else {//未启用时段设定，使用默认时段
						// 54000 = 86400 - 32400 and 10800 = 86400 - 75600, so the default window
						// runs from 09:00 to 21:00 (local time) on the previous day.
						if (noticeTime != 0
								&& ((active_begin_time - noticeTime)
										- dayOffset <= 54000 && (active_begin_time
										- noticeTime - dayOffset) >= 10800)) { //两次时间中间   提醒5分钟
							// The noticeTime != 0 guard sends the first reminder to the default
							// time. Later ones that fall in the window are spaced five minutes
							// after the existing reminder.
							activeNotice.setNoticeTime(noticeTime + 300 + "");
						} else { //否则使用默认提醒时间
							// 32400 s is 9 hours; in UTC, start 1330000000 gives notice 1329955200 - 86400
							// + 32400 = 1329901200.
							activeNotice.setNoticeTime(((active_begin_time - 86400
									+ 32400 - dayOffset))
									+ "");
						}
					}
					// The start time is kept as the notice's max time, and the creation time is
					// the current time in seconds.
					activeNotice.setMaxTime(Integer.parseInt(favorableActives
							.get(0).value[4]) + "");
					activeNotice.setCreateTime(StaticMethod.currentTimeSecs()
							+ "");
					// The notice is stored in the database and also appended to
					// ActivitiesService.noticeList when that shared list exists.
					noticeDao.add(activeNotice);
					if (ActivitiesService.noticeList != null)
						ActivitiesService.noticeList.add(activeNotice);
					

					String str2 = Skin.getSkinImg("btn_remind_on.png");
					bitImage = BitmapFactory.decodeFile(str2);
					if(bitImage != null) {
						bd = new BitmapDrawable(bitImage);
						bd.setTargetDensity(IntoActivity.screenDensity);
						favorbale_clock.setBackgroundDrawable(bd);
					}
					
					// The toast shows the notice time just chosen, formatted by
					// StaticMethod.formatTimeToolNotice.
					Toast.makeText(
							FavorableDetailActivity.this,
							"活动将在"
									+ StaticMethod.formatTimeToolNotice(Long
											.parseLong(activeNotice
													.getNoticeTime()))
									+ "提醒您", 0).show();
					isClock = true;
				}
			}
		});

		// Opens StoreDetailActivity for the store id in value[10], in the same flipper slot. It
		// does nothing before data has loaded.
		mall_wetsite.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (favorableActives != null && favorableActives.size() > 0) {
					String sid = favorableActives.get(0).value[10];
					FrameActivity frameActivity = (FrameActivity) getParent();
					int viewIndex = frameActivity.viewMap.get("FavorableActivity");
					ViewFlipper container = (ViewFlipper) frameActivity.getWindow()
							.findViewById(R.id.activity_flipper);
					container.removeView(container.getCurrentView());
					Intent intent = new Intent(FavorableDetailActivity.this,
							StoreDetailActivity.class);
					intent.putExtra("sid", sid);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					Window subActivity = ((ActivityGroup) getParent()).getLocalActivityManager()
							.startActivity("StoreDetailActivity", intent);
					container.addView(subActivity.getDecorView(), viewIndex);
					container.setDisplayedChild(viewIndex);
				}
			}
		});
		// Shares the title and body as plain text through a chooser. It does nothing before data
		// has loaded.
		favorable_share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (favorableActives != null && favorableActives.size() > 0) {
					Intent it = new Intent(Intent.ACTION_SEND);
					it.setType("text/plain");// 文本
					it.putExtra(Intent.EXTRA_SUBJECT, "分享");
					// Order matters: <br> becomes a newline first, then entities of 1 to 10
					// letters are removed from the body, then every tag in the combined text is
					// stripped. "A<br>B&nbsp;<b>C</b>" gives "A\nBC".
					it.putExtra(
							Intent.EXTRA_TEXT,
							(favorableActives.get(0).value[1] + "\n" + favorableActives
									.get(0).value[3].replace("<br>", "\n").replaceAll(
									"\\&[a-zA-Z]{1,10};", ""))
									.replaceAll("<[^>]*>", ""));// 信息
					it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Intent chooser = Intent.createChooser(it,
							FavorableDetailActivity.this.getTitle());
					startActivity(chooser);
				}
			}
		});
	}

	/**
	 * Creates the DAOs, then starts the dialog-driven load. checkSQL decides between the cache and
	 * the network, and back renders a network reply.
	 */
	public void init() {
		activeNotice = new ActiveNotice();
		ploadDao = new PreloadDAO(FavorableDetailActivity.this);//预加载
		noticeDao = new ActiveNoticeDAO(FavorableDetailActivity.this);//设定活动提醒
		cfgDao = new ConfigDao(FavorableDetailActivity.this);//配置
		
		// For apk X, screen 480x800 and aid 12 the key reads
		// "apk:X,scrsize:480x800,app:soft,act:active,met:sdetail,aid:12". Its md5 is the Preload
		// cache id.
		StringBuilder sb = new StringBuilder();
		sb.append("apk:");
		sb.append(apk);
		sb.append(",scrsize:" + IntoActivity.getPx());
		sb.append(",app:soft,act:active,met:sdetail,aid:");
		sb.append(aid);
		String key = sb.toString();
		
		JiaMi jiaMi = new JiaMi();
		dialog = ComProgressDialog.show(
				FavorableDetailActivity.this,
				StaticMethod.createStr(new String[] {"http://server.example/index.php?run=",
						jiaMi.encryptor(key, "YOUR_ENCRYPTION_KEY")}),
				new ComProgressDialog.OnHttpCallBack() {
					@Override
					public boolean checkSQL() {
						boolean getRes = true;
						pload = ploadDao.getPreload(StaticMethod.md5(key));
						if (pload != null
								&& MallActiveUtils
										.judgeUseTime(pload.useTime)) {
							handler.sendEmptyMessage(REFRESH_INIT_FAVORABLE_CONTENT_PIC);
							getRes = false;
						} else {
							ploadDao.delete(StaticMethod.md5(key));
						}
						return getRes;
					}
					@Override
					public void back(String url) {
						favorableActives = UrlServer.parseXml_Pull_Detail(
								FavorableDetailActivity.this, key, url);
						if (favorableActives != null && favorableActives.size() > 0) {
							favorable_scrollview.setVisibility(View.VISIBLE);
							favorable_Title.setText(favorableActives.get(0).value[1]);
							favorable_Time
									.setText(StaticMethod.formatTimeToolShort(Integer
											.parseInt(favorableActives.get(0).value[4]))
											+ " - "
											+ StaticMethod.formatTimeToolShort(Integer
													.parseInt(favorableActives
															.get(0).value[5])));
							
							// Midnight of the start's local day minus one day. For a start on the
							// 10th, yearTiem is midnight of the 9th.
							long yearTiem = 0;
							SimpleDateFormat simp = null;
							try {
								simp = new SimpleDateFormat("yyyy:MM:dd");
								yearTiem = simp.parse(
										simp.format(new Long(Long.parseLong(favorableActives.get(0).value[4]) * 1000)))
										.getTime() - 86400 * 1000;
								
								// The reminder button appears only if today's midnight is before
								// yearTiem. A start on the 10th shows it on the 8th but not on the
								// 9th or later.
								if (simp.parse(simp.format(System.currentTimeMillis()))
										.getTime() < yearTiem) {//判读提醒规则
									favorbale_clock.setVisibility(View.VISIBLE);
									// A count of 1 from findNoticeById for this id and category 2
									// marks the reminder as already set.
									if (noticeDao.findNoticeById(
											Integer.parseInt(favorableActives.get(0).value[0]),//判定活动是否收 提醒
											2) == 1) { //已设置提醒
										isClock = true;
										String strPersonImgPath = Skin.getSkinImg("btn_remind_on.png");
										bitImage = BitmapFactory.decodeFile(strPersonImgPath);
										if(bitImage != null) {
											bd = new BitmapDrawable(bitImage);
											bd.setTargetDensity(IntoActivity.screenDensity);
											favorbale_clock.setBackgroundDrawable(bd);
										}
									} else { //未设置提醒
										isClock = false;
										String strPersonImgPath = Skin.getSkinImg("btn_remind_off.png");
										bitImage = BitmapFactory.decodeFile(strPersonImgPath);
										if(bitImage != null) {
											bd = new BitmapDrawable(bitImage);
											bd.setTargetDensity(IntoActivity.screenDensity);
											favorbale_clock.setBackgroundDrawable(bd);
										}
									}
								}
							} catch (Exception e) {
							}
							favorable_content_text.setText(Html
									.fromHtml(favorableActives.get(0).value[3]));
							// An empty value[2] means the promotion has no picture.
							if(!"".equals(favorableActives.get(0).value[2]))
							{
								// The cached picture's file name is FileUtils.imgPath plus the
								// shortened server path. The download below saves under the same
								// name.
								Bitmap bitImage = BitmapFactory.decodeFile(FileUtils.imgPath+
										ImageUtils.interceptStringLength(favorableActives
										.get(0).value[2]));
								if (bitImage != null) {
									favorable_content_pic
											.setImageBitmap(bitImage);
								} else {
									// The download runs off the main thread, and the view is only
									// updated through the handler. A message is sent only when the
									// bitmap was fetched and saved, so otherwise the picture stays
									// empty.
									new Thread() {
										Bitmap bitmage = null;

										@Override
										public void run() {
											Message msg = handler.obtainMessage();
											msg.what = REFRESH_FAVORABLE_CONTENT_PIC;
											bitmage = ImageUtils
													.returnBitmapFormNet("http://images.example/"
															+ favorableActives.get(0).value[2]);
											try {
												if (bitmage != null) {
													String str = FileUtils.imgPath+
													 ImageUtils.interceptStringLength(favorableActives
													.get(0).value[2]);
													boolean flag = ImageUtils.saveBitmapToSD(
															ImageUtils.interceptStringLength(favorableActives
																	.get(0).value[2]),
																	bitmage);
													if (flag) {
														msg.obj = str;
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
						dialog.dismiss();
						
						//一页引导
						if(IntoActivity.is_version) {
							if(App.is_first_into 
									&& favorableActives != null && favorableActives.size() > 0
									&& Integer.parseInt(favorableActives.get(0).value[4]) - StaticMethod.currentTimeSecs() > 60 * 60 * 24) {
								try {
						    		String help_image_name = "";
						    		// The asset is chosen by screen size. Only these three sizes
						    		// have a file name.
						    		if(IntoActivity.getPx().equals("320x480")) {
						    			help_image_name = "help_active_480.png";
						    		} else if(IntoActivity.getPx().equals("480x800")) {
						    			help_image_name = "help_active_800.png";
						    		} else if(IntoActivity.getPx().equals("640x960")) {
						    			help_image_name = "help_active_960.png";
						    		}
									InputStream is = getAssets().open(help_image_name);
									Bitmap helpBitmap = BitmapFactory.decodeStream(is);
									is.close();
									// The flag is cleared only after the asset loads, so a failed
									// open leaves the help to be tried on a later entry.
									App.is_first_into = false;
									MenuDialog dialog = new MenuDialog(FavorableDetailActivity.this, helpBitmap);
									dialog.show();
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

	/**
	 * The back key is always consumed here, even when no previous screen is restored. Other keys
	 * use the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			String act = App.count_forwards.get(App.count_forwards.size() - 1);
			if(act != null) {
				App.app.topActivityName = act;
				FrameActivity frameActivity = (FrameActivity) getParent();
				int viewIndex = frameActivity.viewMap.get("FavorableActivity");
				ViewFlipper container = (ViewFlipper) frameActivity.getWindow()
						.findViewById(R.id.activity_flipper);
				container.removeView(container.getCurrentView());
				App.count_forwards.remove(App.count_forwards.size() - 1);
				Window subActivity = frameActivity.getLocalActivityManager()
						.getActivity(act).getWindow();
				ViewGroup viewGroup = (ViewGroup) subActivity.getDecorView().getParent();
				View view = subActivity.getDecorView();
				if(viewGroup != null)
					viewGroup.removeView(view);
				container.addView(view, viewIndex);
				container.setDisplayedChild(viewIndex);
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Runs on the main thread and renders either the cached Preload or a downloaded picture.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == REFRESH_INIT_FAVORABLE_CONTENT_PIC) {
				// Parses the cached XML saved in pload, which checkSQL set before sending this
				// message.
				favorableActives = (ArrayList<XmlEntity>) UrlServer// 解析缓存数据
						.readXmlEntities(pload.content);
				if (favorableActives != null && favorableActives.size() > 0) {
					favorable_scrollview.setVisibility(View.VISIBLE);
					favorable_Title.setText(favorableActives.get(0).value[1]);
					favorable_Time.setText(StaticMethod.formatTimeToolShort(Integer
							.parseInt(favorableActives.get(0).value[4]))
							+ " - "
							+ StaticMethod.formatTimeToolShort(Integer
									.parseInt(favorableActives.get(0).value[5])));
					try {
						long yearTiem = 0;
						SimpleDateFormat simp = new SimpleDateFormat(
								"yyyy:MM:dd");
						yearTiem = simp.parse(
								simp.format(new Long(Long.parseLong(favorableActives.get(0).value[4]) * 1000)))
								.getTime() - 86400 * 1000;
						if (simp.parse(simp.format(System.currentTimeMillis()))
								.getTime() < yearTiem) {
							favorbale_clock.setVisibility(View.VISIBLE);
							if (noticeDao.findNoticeById(
									Integer.parseInt(favorableActives.get(0).value[0]),
									2) == 1) {
								isClock = true;
								String strPersonImgPath = Skin.getSkinImg("btn_remind_on.png");
								bitImage = BitmapFactory.decodeFile(strPersonImgPath);
								if(bitImage != null) {
									bd = new BitmapDrawable(bitImage);
									bd.setTargetDensity(IntoActivity.screenDensity);
									favorbale_clock.setBackgroundDrawable(bd);
								}
								
							} else {
								isClock = false;
								String strPersonImgPath = Skin.getSkinImg("btn_remind_off.png");
								bitImage = BitmapFactory.decodeFile(strPersonImgPath);
								if(bitImage != null) {
									bd = new BitmapDrawable(bitImage);
									bd.setTargetDensity(IntoActivity.screenDensity);
									favorbale_clock.setBackgroundDrawable(bd);
								}
							}
						}
					} catch (Exception e) {
					}
					favorable_content_text.setText(Html
							.fromHtml(favorableActives.get(0).value[3]));
					if(!"".equals(favorableActives.get(0).value[2]))
					{
						// A missing file gives a null bitmap, which clears the picture until the
						// download is saved.
						Bitmap bitImage = BitmapFactory.decodeFile(FileUtils.imgPath+
								ImageUtils.interceptStringLength(favorableActives
								.get(0).value[2]));
						favorable_content_pic.setImageBitmap(bitImage);
						if (bitImage == null) {
							// The download is passed the handler and the same
							// REFRESH_FAVORABLE_CONTENT_PIC code that the next branch handles.
							ImageUtils.loadBitmapToSD("http://images.example/" + favorableActives.get(0).value[2], handler,
									REFRESH_FAVORABLE_CONTENT_PIC);
						}
					}
				}
			}
			// msg.obj is the saved file's path. The picture is replaced only if that file decodes.
			if (msg.what == REFRESH_FAVORABLE_CONTENT_PIC) {
				String url = (String) msg.obj;
				Bitmap myBitmap = BitmapFactory.decodeFile(url);
				if (myBitmap != null)
					favorable_content_pic.setImageBitmap(myBitmap);
			}
		}

	};

}
