/*
 * Shows the detail page of one mall promotion inside a parent FrameActivity's ViewFlipper. init
 * builds a request key and opens a ComProgressDialog. Its checkSQL callback renders from a cached
 * Preload record through handler message 1, and its back callback renders a freshly fetched
 * response. Both render paths fill the views from the first XmlEntity in detailActives: value[0]
 * is the id, 1 the title, 2 the image name, 3 the HTML body, 4 and 5 the start and end seconds,
 * and 6 the website. The reminder button adds or removes an ActiveNotice in noticeDao, and the
 * back button and back key swap the flipper slot to the screen named by the "act" extra.
 */
package org.teldator.hkoutlets.activities;

import android.annotation.SuppressLint;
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

@SuppressLint("HandlerLeak")
public class MallDetailActivity0_0 extends Activity {
	private Button mall_wetsite,active_share,active_clock;
	private TextView active_Title,active_Time,active_content_text;
	private ImageView active_content_pic;
	/**
	 * aid comes from the launching intent and apk from the App singleton; init folds both into the
	 * request key, so both must be set before init runs.
	 */
	private String aid, apk;
	private PreloadDAO ploadDao = null;
	private Preload pload = null;
	/**
	 * Stays null until back() or handler message 1 fills it. The website and share listeners check
	 * it before use, but the clock listener indexes it directly. That is only reachable because
	 * active_clock becomes visible only after a non-empty list has been rendered.
	 */
	private ArrayList<XmlEntity> detailActives;
	ComProgressDialog dialog;
	private ScrollView mall_active;
	private Button favorable_btn_search;
	private Bitmap bitImage;
	private BitmapDrawable bd;
	/**
	 * True when a reminder is stored for this promotion. Each render sets it from
	 * noticeDao.findNoticeById, and each clock click flips it, so it decides which branch the next
	 * click takes.
	 */
	private boolean isClock;
	private ActiveNotice activeNotice;
	private ActiveNoticeDAO noticeDao;
	private ConfigDao cfgDao;
	/**
	 * handler message codes; checkSQL posts the literal 1, which is this value, and the download
	 * thread posts 2 with a file path in msg.obj.
	 */
	public static final int REFRESH_INIT_ACTIVE_CONTENT_PIC = 1;
	public static final int REFRESH_ACTIVE_CONTENT_PIC = 2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.active_detail);
		// Records this screen as the top one in the shared App state; the back handlers overwrite
		// it with the "act" extra when they leave.
		App.app.topActivityName = "MallDetailActivity0_0";
		aid = getIntent().getStringExtra("aid");
		apk = App.app.apk;
		active_Title = (TextView) findViewById(R.id.activeTitle);
		active_Time = (TextView) findViewById(R.id.activeTime);
		active_content_pic = (ImageView) findViewById(R.id.active_content_pic);
		active_content_text = (TextView) findViewById(R.id.active_content_text);
		mall_wetsite = (Button) findViewById(R.id.btn_into_net);
		active_share=(Button) findViewById(R.id.btn_active_share);
		active_share.setText(Html.fromHtml("分享给好友   <font size=\"20px\" color=\"#BEBEBE\">微博，短信，Email...</font>"));
		mall_active = (ScrollView) findViewById(R.id.mall_active);
		// The content area and the reminder button stay hidden until a render path has data, so an
		// empty or failed load shows nothing.
		mall_active.setVisibility(View.GONE);
		active_clock=(Button) findViewById(R.id.btn_active_clock);
		active_clock.setVisibility(View.GONE);
		favorable_btn_search = (Button) findViewById(R.id.active_btn_search);
		// init starts the load before the listeners are attached; its callbacks can fire later,
		// and only they touch detailActives.
		init();
		// 返回键
		Button btn_active_back = (Button) findViewById(R.id.btn_active_back);

		// Works only when the launching intent carried "act". It removes the current flipper child
		// and re-inserts that named activity's decor view at HomeActivity's index, so the slot is
		// reused rather than stacked.
		btn_active_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Bundle bundle = getIntent().getExtras();
				if (bundle != null) {
					String act = bundle.getString("act");
					if (act != null) {
						App.app.topActivityName = act;
						FrameActivity frameActivity = (FrameActivity) getParent();
						int viewIndex = frameActivity.viewMap
								.get("HomeActivity");
						ViewFlipper container = (ViewFlipper) frameActivity
								.getWindow().findViewById(R.id.activity_flipper);
						container.removeView(container.getCurrentView());
						Window subActivity = frameActivity
								.getLocalActivityManager().getActivity(act)
								.getWindow();
						container.addView(subActivity.getDecorView(),
								viewIndex);
						container.setDisplayedChild(viewIndex);
					}
				}
			}
		});
		// Replaces this screen with BrandSearchActivity in the same flipper slot and passes "act"
		// set to this class's name, so that screen's own back handling can return here.
		favorable_btn_search.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				FrameActivity frameActivity = (FrameActivity) getParent();

				int viewIndex = frameActivity.viewMap.get("HomeActivity");
				ViewFlipper container = (ViewFlipper) frameActivity.getWindow()
						.findViewById(R.id.activity_flipper);
				container.removeView(container.getCurrentView());
				Intent intent = new Intent(MallDetailActivity0_0.this,
						BrandSearchActivity.class);
				intent.putExtra("act", "MallDetailActivity0_0");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				Window subActivity = frameActivity.getLocalActivityManager()
						.startActivity("BrandSearchActivity", intent);
				container.addView(subActivity.getDecorView(), viewIndex);
				container.setDisplayedChild(viewIndex);
			}
		});
		active_clock.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// value[4] is the start time in epoch seconds; the remind-on branch reuses it for
				// every time calculation below.
				int active_begin_time = Integer.parseInt(detailActives.get(0).value[4]);
				if (isClock) {
					// Deletes the stored notice for this promotion id under category "1", the same
					// category the add branch writes.
					noticeDao.delete(detailActives.get(0).value[0], "1");
					String imagePath = Skin.getSkinImg("btn_remind_off.png");
					bitImage = BitmapFactory.decodeFile(imagePath);
					if (bitImage != null) {
						bd = new BitmapDrawable(bitImage);
						bd.setTargetDensity(IntoActivity.screenDensity);
						active_clock.setBackgroundDrawable(bd);
					}
					Toast.makeText(MallDetailActivity0_0.this, "活动提醒已关闭", 1000).show();
					isClock = false;
				}else {
				activeNotice.setSpecilEmporium(App.app.seid);
				activeNotice.setEmporium(App.app.eid);
				activeNotice.setActive(detailActives.get(0).value[0]);
				activeNotice.setCategory("1");
				activeNotice.setContent("温馨提醒："+detailActives.get(0).value[1]+"将于"+StaticMethod.formatTime_clock(Integer.parseInt(detailActives.get(0).value[4]))+"开始。");

				// Reads an existing notice time for category 1; 0 makes every branch below fall
				// through to the default reminder time.
				int noticeTime=noticeDao.findNoticeTime(1);
				String isOpenTime = cfgDao.get("startRemind");
				// Seconds past local midnight of the start time. In UTC+8 (offset 28800 s), a
				// start of 867600 (01:00 UTC) gives (867600+28800)%86400 = 32400, which is 09:00
				// local.
				int dayOffset = (active_begin_time + TimeZone.getDefault().getOffset(active_begin_time * 1000L) / 1000) % 86400;
				// When the "startRemind" config is "1", the window comes from the "beginTime" and
				// "endTime" config values, which are stored in milliseconds and divided by 1000
				// here.
				if ("1".equals(isOpenTime)) {
					String setBeginTime = cfgDao.get("beginTime");
					String setEndTime = cfgDao.get("endTime");
					// The subtracted term is begin minus begin%86400, a UTC-day boundary. The test
					// asks whether noticeTime falls in the configured window on the day before the
					// start. If it does, the new reminder goes 300 s after it, so two reminders do
					// not share one time.
					if(noticeTime!=0&&(active_begin_time-noticeTime-active_begin_time%86400)<=(86400-(Integer.parseInt(setBeginTime)/1000))&&(active_begin_time-noticeTime-active_begin_time%86400)>=(86400-(Integer.parseInt(setEndTime)/1000))){
						activeNotice.setNoticeTime((noticeTime+300)+"");		
					}else {
						// Default reminder: the configured window start on the day before, counted
						// from that UTC-day boundary. With beginTime 32400000 ms, that is the
						// boundary minus 86400 plus 32400.
						activeNotice.setNoticeTime(""+((active_begin_time-86400)+(Integer.parseInt(setBeginTime)/1000)-active_begin_time%86400));
					}
				} else {
					// The same test using the local midnight L = begin - dayOffset: an existing
					// noticeTime between L-54000 and L-10800 (09:00 to 21:00 local on the previous
					// day) pushes this reminder 300 s after it.
					if (noticeTime!=0&&(active_begin_time-noticeTime-dayOffset) <= 54000
							&& (active_begin_time-noticeTime-dayOffset) >= 10800)
						activeNotice.setNoticeTime((noticeTime+300)+"");
					else
						activeNotice.setNoticeTime(""+ (active_begin_time-86400+32400-dayOffset));
				}
				// The max time is the promotion start itself; the notice is stored with its
				// creation time in seconds.
				activeNotice.setMaxTime(""+ Integer.parseInt(detailActives.get(0).value[4]));
				activeNotice.setCreateTime(""+ StaticMethod.currentTimeSecs());
				noticeDao.add(activeNotice);
				// The static in-memory list is appended only when it exists, keeping it in step
				// with the row just written through noticeDao.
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
				// The toast shows the computed notice time, parsed back from the string that
				// setNoticeTime received.
				Toast.makeText(
						MallDetailActivity0_0.this,
						"活动将在"
								+ StaticMethod.formatTimeToolNotice(Long
										.parseLong(activeNotice.getNoticeTime()))
								+"提醒您", 0).show();
				isClock = true;
				}
			}
		});
		// Opens value[6] with ACTION_VIEW. The null test after "".equals still guards Uri.parse,
		// because "".equals(null) is false.
		mall_wetsite.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if (detailActives != null&&detailActives.size()>0&&!"".equals(detailActives.get(0).value[6])&&detailActives.get(0).value[6]!=null) {
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri.parse(detailActives.get(0).value[6]);
					intent.setData(content_url);
					startActivity(intent);
				}
			}
		});
		// Shares only when the HTML body in value[3] is non-empty; the chooser is titled with the
		// activity title.
		active_share.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if (detailActives != null&&detailActives.size()>0&&!"".equals(detailActives.get(0).value[3])&&detailActives.get(0).value[3]!=null) {
				   Intent intent=new Intent(Intent.ACTION_SEND);     
		           System.out.println("分享："+detailActives.get(0).value[3]);
		           intent.setType("text/plain");     
		           intent.putExtra(Intent.EXTRA_SUBJECT, "分享");     
		           // The share text is the title, a newline, then the content with <br> turned
		           // into newlines, entities of 1 to 10 letters dropped and remaining tags
		           // stripped. "A&amp;B<br><b>x</b>" becomes "AB\nx".
		           intent.putExtra(Intent.EXTRA_TEXT,(detailActives.get(0).value[1]+"\n"+detailActives.get(0).value[3].replace("<br>", "\n").replaceAll("\\&[a-zA-Z]{1,10};", "")).replaceAll("<[^>]*>", ""));     
		           intent = Intent.createChooser(intent, getTitle());    
	               startActivity(intent);
				}
			}
		});
		
	}

	/**
	 * Creates the notice object and the three DAOs that the listeners and callbacks use, then
	 * starts the load.
	 */
	public void init() {
		activeNotice=new ActiveNotice();
		ploadDao = new PreloadDAO(this);
		noticeDao = new ActiveNoticeDAO(this);
		cfgDao = new ConfigDao(this);
		// The same key string serves twice: its md5 is the cache id in the preload table, and its
		// encrypted form becomes the request parameter.
		final String key = "apk:" + apk + ",scrsize:" + IntoActivity.getPx() + ",app:soft,act:active,met:edetail,aid:" + aid;
		dialog = ComProgressDialog.show(MallDetailActivity0_0.this, StaticMethod.createStr(new String[] { "http://appservers.example/index.php?run=",  new JiaMi().encryptor(key, "YOUR_ENCRYPTION_KEY") }), new ComProgressDialog.OnHttpCallBack() {
			@Override
			public boolean checkSQL() {
				// Returns false when a usable cached record was found and rendering was handed to
				// the handler; otherwise the stale record is deleted and true is returned.
				boolean flag = true;
				pload = ploadDao.getPreload(StaticMethod.md5(key));
				if (pload != null && MallActiveUtils.judgeUseTime(pload.useTime)) {
					flag = false;
					// pload must be assigned before this message, because handler message 1 parses
					// pload.content.
					handler.sendEmptyMessage(1);
				} else {
					ploadDao.delete(StaticMethod.md5(key));
				}
				return flag;
			}

			@Override
			public void back(String content) {
				// The key is passed along with the response body to the parser; an empty or null
				// result leaves the screen hidden and only dismisses the dialog.
				detailActives = UrlServer.parseXml_Pull_Detail(MallDetailActivity0_0.this, key, content);
				if (detailActives != null&&detailActives.size()>0) {
					mall_active.setVisibility(View.VISIBLE);
					active_Title.setText(detailActives.get(0).value[1]);
					active_Time.setText(StaticMethod.formatTimeToolShort(Integer.parseInt(detailActives.get(0).value[4]))+" - " +StaticMethod.formatTimeToolShort(Integer.parseInt(detailActives.get(0).value[5])));
					try {
						SimpleDateFormat simp=new SimpleDateFormat("yyyy:MM:dd");
						// Local midnight of the start day minus one day, in ms. The clock is shown
						// only if today's midnight is earlier. For today 1 Mar: a 3 Mar start
						// gives 2 Mar 00:00, so the clock shows; a 2 Mar start gives 1 Mar 00:00,
						// which is not earlier, so it stays hidden. A parse failure is swallowed
						// and the clock also stays hidden.
						long yearTiem=simp.parse(simp.format(Long.parseLong(detailActives.get(0).value[4])*1000)).getTime()-86400000;
						if (simp.parse(simp.format(System.currentTimeMillis())).getTime() < yearTiem) {
							active_clock.setVisibility(View.VISIBLE);
							// A result of 1 means a category-1 notice already exists for this
							// promotion id, so the button starts in the "on" state.
							if ((noticeDao.findNoticeById(Integer.parseInt(detailActives.get(0).value[0]),1)) == 1) {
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
					// A present website shows a shortened form of its address; otherwise the
					// button gets the hover skin, gray text and the no-address label.
					if (!"".equals(detailActives.get(0).value[6]) && detailActives.get(0).value[6] != null) {
						mall_wetsite.setText(Html.fromHtml("<font size=\"25px\" color=\"#000\">进入商场网站</font>   <font size=\"18px\" color=\"#BEBEBE\">" + ImageUtils.interceptStringLength(detailActives.get(0).value[6]) + "</font>"));
					} else {
						String imagePath = Skin.getSkinImg("btn_public_001_hover.png");
						Bitmap bitImage = BitmapFactory.decodeFile(imagePath);
						BitmapDrawable bd = new BitmapDrawable(bitImage);
						bd.setTargetDensity(IntoActivity.screenDensity);
						mall_wetsite.setBackgroundDrawable(bd);
						mall_wetsite.setTextColor(getResources().getColor(R.color.text_gray_color));
						mall_wetsite.setText(Html.fromHtml("<font size=\"18px\" color=\"#BEBEBE\">暂无商场网站地址</font>"));
					}
					// The image is first looked up under FileUtils.imgPath by its shortened name.
					// On a miss, a thread downloads it, saves it to storage and posts message 2
					// with the saved path.
					if (!detailActives.get(0).value[2].equals("")) {
						Bitmap bitImage = BitmapFactory.decodeFile(FileUtils.imgPath + ImageUtils.interceptStringLength(detailActives.get(0).value[2]));
						if (bitImage != null) {
							active_content_pic.setImageBitmap(bitImage);
						} else {
							// The thread touches no views; it posts a message only when the
							// download returned a bitmap and saving succeeded, so a failure leaves
							// the picture empty.
							new Thread() {
								Bitmap bitmage = null;

								@Override
								public void run() {
									Message msg = handler.obtainMessage();
									msg.what = REFRESH_ACTIVE_CONTENT_PIC;
									bitmage = ImageUtils.returnBitmapFormNet("http://appimg.example/" + detailActives.get(0).value[2]);
									try {
										if (bitmage != null) {
											String url = FileUtils.imgPath + ImageUtils.interceptStringLength(detailActives.get(0).value[2]);
											boolean okImage = ImageUtils.saveBitmapToSD(ImageUtils.interceptStringLength(detailActives.get(0).value[2]), bitmage);
											if (okImage) {
												msg.obj = url;
												handler.sendMessage(msg);// 通知Handler去更新UI线程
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
				// Dismissed after rendering whether or not any data came back.
				dialog.dismiss();
				// A help overlay appears once per process, only when the promotion starts more
				// than 24 h from now. Its asset is chosen by the screen size string; other sizes
				// leave the name empty.
				if (IntoActivity.is_version) {
					if (App.is_first_into && detailActives != null && detailActives.size() > 0) {
						//时间判定
					if (Integer.parseInt(detailActives.get(0).value[4])-StaticMethod.currentTimeSecs()>24*3600) {
							try {
							String help_image_name = "";
							Bitmap b = null;
							if (IntoActivity.getPx().equals("320x480")) {
								help_image_name = "help_active_480.png";
							} else if (IntoActivity.getPx().equals("480x800")) {
								help_image_name = "help_active_800.png";
							} else if (IntoActivity.getPx().equals("640x960")) {
								help_image_name = "help_active_960.png";
							}
							InputStream in = getAssets().open(help_image_name);
							try {
								b = BitmapFactory.decodeStream(in);
							} finally {
								in.close();
							}
							// The flag is cleared before the dialog is shown, so later detail
							// screens skip the overlay.
							App.is_first_into = false;
							new MenuDialog(MallDetailActivity0_0.this, b).show();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					}
				}
			}

			// Failure changes nothing, so the content area stays hidden.
			@Override
			public void doFailed() {
			}
		});
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == REFRESH_INIT_ACTIVE_CONTENT_PIC) {
				// Renders from the cached XML with the same steps as back(). On an image miss it
				// uses ImageUtils.loadBitmapToSD with message 2 instead of its own thread.
				detailActives = (ArrayList<XmlEntity>) UrlServer.readXmlEntities(pload.content);
				if (detailActives != null&&detailActives.size()>0) {
					mall_active.setVisibility(View.VISIBLE);
				} else {
					// An empty cached record leaves the content area hidden.
					return;
				}
				active_Title.setText(detailActives.get(0).value[1]);
				active_Time.setText(StaticMethod.formatTimeToolShort(Integer.parseInt(detailActives.get(0).value[4]))+" - " +StaticMethod.formatTimeToolShort(Integer.parseInt(detailActives.get(0).value[5])));
				try {
					SimpleDateFormat simp=new SimpleDateFormat("yyyy:MM:dd");
					long yearTiem=simp.parse(simp.format(Long.parseLong(detailActives.get(0).value[4])*1000)).getTime()-86400000;
					if (simp.parse(simp.format(System.currentTimeMillis())).getTime() < yearTiem) {
						active_clock.setVisibility(View.VISIBLE);
						if ((noticeDao.findNoticeById(Integer.parseInt(detailActives.get(0).value[0]),1)) == 1) {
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
				if (!detailActives.get(0).value[2].equals("")) {
					Bitmap bitImage = BitmapFactory.decodeFile(FileUtils.imgPath + ImageUtils.interceptStringLength(detailActives.get(0).value[2]));
					// A failed decode sets a null bitmap, clearing the view until message 2
					// arrives.
					active_content_pic.setImageBitmap(bitImage);
					if (bitImage == null) {
						ImageUtils.loadBitmapToSD("http://appimg.example/" + detailActives.get(0).value[2], handler,
								REFRESH_ACTIVE_CONTENT_PIC);
					}
				}
				if (!"".equals(detailActives.get(0).value[6]) && detailActives.get(0).value[6] != null) {
					mall_wetsite.setText(Html.fromHtml("<font size=\"25px\" color=\"#000\">进入商场网站</font>   <font size=\"18px\" color=\"#BEBEBE\">" + ImageUtils.interceptStringLength(detailActives.get(0).value[6]) + "</font>"));
				} else {
					String imagePath = Skin.getSkinImg("btn_public_001_hover.png");
					Bitmap bitImage = BitmapFactory.decodeFile(imagePath);
					BitmapDrawable bd = new BitmapDrawable(bitImage);
					bd.setTargetDensity(IntoActivity.screenDensity);
					mall_wetsite.setBackgroundDrawable(bd);
					mall_wetsite.setTextColor(getResources().getColor(R.color.text_gray_color));
					mall_wetsite.setText(Html.fromHtml("<font size=\"18px\" color=\"#BEBEBE\">暂无商场网站地址</font>"));
				}
			}
			if (msg.what == REFRESH_ACTIVE_CONTENT_PIC) {
				// The message carries the saved file path, not a bitmap, so the image is decoded
				// from storage here.
				String url = (String) msg.obj;
				Bitmap myBitmap = BitmapFactory.decodeFile(url);
				if (myBitmap != null) {
					active_content_pic.setImageBitmap(myBitmap);
				}
			}
		}
	};

	/**
	 * Handles the back key the same way as the back button. It consumes the key even without an
	 * "act" extra, so the default back handling never runs for this screen.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				String act = bundle.getString("act");
				if (act != null) {
					App.app.topActivityName = act;
					FrameActivity frameActivity = (FrameActivity) getParent();
					int viewIndex = frameActivity.viewMap.get("HomeActivity");
					ViewFlipper container = (ViewFlipper) frameActivity
							.getWindow().findViewById(R.id.activity_flipper);
					container.removeView(container.getCurrentView());
					Window subActivity = frameActivity
							.getLocalActivityManager().getActivity(act)
							.getWindow();
					container.addView(subActivity.getDecorView(), viewIndex);
					container.setDisplayedChild(viewIndex);
				}
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
