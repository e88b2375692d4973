/*
 * Shows the detail page of one promotion inside a ViewFlipper owned by the parent FrameActivity,
 * and lets the user set a reminder, share the text, open the store page or start a search. init
 * builds a request key from the app, screen size and aid, then passes ComProgressDialog a checkSQL
 * callback that posts a refresh from a stored Preload copy when one is still usable, and a back
 * callback that parses the server result. Both paths fill the same views from the first XmlEntity.
 * The back button and back key pop App.count_forwards3 to put the previous activity's view back in
 * the flipper slot registered as BrandSortActivity. The reminder button writes or deletes an
 * ActiveNotice row and keeps isClock in step with its image.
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

/**
 * Must run as a child of a FrameActivity, since every navigation handler casts getParent() to it
 * and reads its viewMap and flipper.
 */
public class FavorableDetailActivity3 extends Activity {
	private String aid;
	private TextView favorable_Title;
	private TextView favorable_Time;
	private ImageView favorable_content_pic;
	private TextView favorable_content_text;
	private Button mall_wetsite;
	private Button favorable_share;
	private Button active_btn_search;
	private ArrayList<XmlEntity> favorableActives;
	private ScrollView favorable_scrollview;
	/**
	 * Copied from App.app.apk in onCreate and embedded in the request key built by init.
	 */
	private String apk;
	private Button favorbale_clock;
	private ActiveNotice activeNotice;
	private ActiveNoticeDAO noticeDao;
	/**
	 * True while a reminder for this promotion is stored; the clock handler uses it to choose
	 * between deleting and adding, so it must change together with the button image.
	 */
	private boolean isClock;
	private Bitmap bitImage;
	private BitmapDrawable bd;
	private PreloadDAO ploadDao =null;
	/**
	 * Cached response found by checkSQL; the cache refresh message reads pload.content, so this
	 * must be set before that message is sent.
	 */
	private Preload pload = null;
	private ConfigDao cfgDao;
	ComProgressDialog dialog;
	/**
	 * Bound to the main thread that created the activity, so the download thread started in back
	 * reaches the views only through it. Both codes may arrive in turn, because the cache fill can
	 * start a download that later delivers the picture code.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// 使用本地缓存的数据刷新页面
			if(msg.what==REFRESH_INIT_FAVORABLE_CONTENT_PIC){
				// Field positions used throughout: 0 is the promotion id, 1 the title, 2 the
				// picture name, 3 the HTML body, 4 and 5 the times shown as a range in seconds (4
				// is also the start used for reminders), 10 the store id.
				favorableActives = (ArrayList) UrlServer.readXmlEntities(pload.content);
				if(favorableActives!=null&&favorableActives.size()>0){
					favorable_scrollview.setVisibility(View.VISIBLE);
					favorable_Title.setText(favorableActives.get(0).value[1]);
					favorable_Time.setText(StaticMethod.formatTimeToolShort(Integer.parseInt(favorableActives.get(0).value[4]))+" - "+StaticMethod.formatTimeToolShort(Integer.parseInt(favorableActives.get(0).value[5])));
					// 如果本地存在当前活动的提醒，则显示为开启状态。
					try {
						SimpleDateFormat simp = new SimpleDateFormat("yyyy:MM:dd");
						// Local midnight of the start date minus one day. Example: a start on the
						// 10th gives midnight of the 9th, so the clock button appears on the 8th
						// or earlier and stays hidden from the 9th on.
						long yearTiem =simp.parse(simp.format(Long.parseLong(favorableActives.get(0).value[4]) * 1000)).getTime() - 24 * 3600 * 1000;
						// Both sides are reduced to local midnight by formatting and reparsing
						// with yyyy:MM:dd, so only calendar days are compared.
						if ((simp.parse(simp.format(System.currentTimeMillis())).getTime()) < yearTiem) {
							favorbale_clock.setVisibility(View.VISIBLE);
							// A result of 1 from findNoticeById for this id in category 2 means a
							// reminder is stored and the on image is shown; any other result shows
							// the off image.
							if(noticeDao.findNoticeById(Integer.parseInt(favorableActives.get(0).value[0]),2)==1){
								isClock = true;
								String imagePath = Skin.getSkinImg("btn_remind_on.png");
								bitImage = BitmapFactory.decodeFile(imagePath);
								// A missing skin file leaves the button's current background
								// unchanged.
								if(bitImage!=null){
									bd = new BitmapDrawable(bitImage);
									bd.setTargetDensity(IntoActivity.screenDensity);
									favorbale_clock.setBackgroundDrawable(bd);
								}
							}else{
								isClock = false;
								String imagePath = Skin.getSkinImg("btn_remind_off.png");
								bitImage = BitmapFactory.decodeFile(imagePath);
								if(bitImage!=null){
									bd = new BitmapDrawable(bitImage);
									bd.setTargetDensity(IntoActivity.screenDensity);
									favorbale_clock.setBackgroundDrawable(bd);
								}
							}
						}
					} catch (Exception e) {
					}
					// Any parse failure above is swallowed, leaving the clock button hidden, while
					// the body text is still shown.
					favorable_content_text.setText(Html.fromHtml(favorableActives.get(0).value[3]));
					// An empty picture name skips the image; otherwise the local copy under
					// FileUtils.imgPath is tried first.
					if (!"".equals(favorableActives.get(0).value[2])) {
						Bitmap bitImage1 = BitmapFactory.decodeFile(FileUtils.imgPath + ImageUtils.interceptStringLength(favorableActives.get(0).value[2]));
						favorable_content_pic.setImageBitmap(bitImage1);
						// On a miss the download is handed to ImageUtils together with this
						// handler and REFRESH_FAVORABLE_CONTENT_PIC.
						if (bitImage1 == null) {
							ImageUtils.loadBitmapToSD("http://appimg.example/" + favorableActives.get(0).value[2], handler,
									REFRESH_FAVORABLE_CONTENT_PIC);
						}
					}
				}
			}
			// msg.obj must be a file path; a file that fails to decode leaves the current picture
			// in place.
			if(msg.what==REFRESH_FAVORABLE_CONTENT_PIC){
				String url = (String) msg.obj;
				Bitmap myBitmap = BitmapFactory.decodeFile(url);
				if(myBitmap != null){
					favorable_content_pic.setImageBitmap(myBitmap);
				}
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorable_detail);
		// Marks this page as the top one; the back handlers later replace the name with the popped
		// entry.
		App.app.topActivityName="FavorableDetailActivity3";
		aid = getIntent().getStringExtra("aid");
		apk = App.app.apk;
		favorable_Title = (TextView) findViewById(R.id.favorableTitle);
		favorable_Time = (TextView) findViewById(R.id.favorableTime);
		favorable_content_pic = (ImageView) findViewById(R.id.favorable_content_pic);
		favorable_content_text = (TextView) findViewById(R.id.favorable_content_text);
		mall_wetsite = (Button) findViewById(R.id.btn_into_net);
		favorable_share = (Button) findViewById(R.id.btn_favorable_share);
		favorable_share.setText(Html.fromHtml("分享给好友   <font size=\"20px\" color=\"#BEBEBE\">微博，短信，Email...</font>"));
		favorable_scrollview = (ScrollView) findViewById(R.id.favorable_scrollview);
		// Content and clock button stay hidden until data arrives; the clock button is shown only
		// when the start date is far enough away.
		favorable_scrollview.setVisibility(View.GONE);
		favorbale_clock = (Button) findViewById(R.id.btn_favorable_clock);
		favorbale_clock.setVisibility(View.GONE);
		active_btn_search = (Button) findViewById(R.id.favorable_btn_search);
		Bundle bundle = getIntent().getExtras();
		// The opener's name from the act extra is pushed onto App.count_forwards3 so back can
		// return there; without extras nothing is pushed and back uses whatever entry is last.
		if(bundle != null){
			String act = bundle.getString("act");
			App.count_forwards3.add(act);
		}
		init();
		/**
		 * 点击返回键
		 * */
		Button btn_favorable_back = (Button) findViewById(R.id.btn_favorable_back);
		btn_favorable_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Requires count_forwards3 to be non-empty, and the popped name must be an id
				// already known to the parent's LocalActivityManager, whose activity window is
				// reused.
				String act = App.count_forwards3.get(App.count_forwards3.size() - 1);
				if(act != null){
					App.app.topActivityName = act;
					FrameActivity old = (FrameActivity) getParent();
					// Slot index the parent registered for this tab; the current view is removed
					// and the restored view is inserted at the same index.
					int c = old.viewMap.get("BrandSortActivity");
					ViewFlipper flipper = (ViewFlipper) old.getWindow().findViewById(R.id.activity_flipper);
					flipper.removeView(flipper.getCurrentView());
					App.count_forwards3.remove(App.count_forwards3.size() - 1);
					Window window = old.getLocalActivityManager().getActivity(act).getWindow();
					View view = window.getDecorView();
					// The decor view may still be attached to a parent, and a view can have only
					// one parent, so it is detached before addView.
					ViewGroup parent = (ViewGroup)view.getParent();
					if(parent!=null){
						parent.removeView(view);
					}
					flipper.addView(view, c);
					flipper.setDisplayedChild(c);
				}
			}
		});
		/**
		 * 点击搜索按钮
		 * */
		active_btn_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				FrameActivity old = (FrameActivity) getParent();
				int c = old.viewMap.get("BrandSortActivity");
				ViewFlipper flipper = (ViewFlipper) old.getWindow().findViewById(R.id.activity_flipper);
				flipper.removeView(flipper.getCurrentView());
				// The search page is started under a fixed id in the parent's LocalActivityManager
				// and told through act which page opened it.
				Intent intent = new Intent(FavorableDetailActivity3.this, BrandSearchActivity3.class);
				intent.putExtra("act", "FavorableDetailActivity3");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window window = old.getLocalActivityManager().startActivity("BrandSearchActivity3", intent);
				flipper.addView(window.getDecorView(), c);
				flipper.setDisplayedChild(c);
			}
		});
		/**
		 * 点击提醒按钮
		 * */
		favorbale_clock.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Start time in seconds; favorableActives is loaded here because the button
				// becomes visible only after a successful fill.
				int active_begin_time = Integer.parseInt(favorableActives.get(0).value[4]);
				// Removing deletes the stored notice for this id in category 2 and swaps to the
				// off image.
				if(isClock){
					noticeDao.delete(favorableActives.get(0).value[0],"2");
					String imagePath = Skin.getSkinImg("btn_remind_off.png");
					bitImage = BitmapFactory.decodeFile(imagePath);
					if(bitImage!=null){
						bd = new BitmapDrawable(bitImage);
						bd.setTargetDensity(IntoActivity.screenDensity);
						favorbale_clock.setBackgroundDrawable(bd);
					}
					Toast.makeText(FavorableDetailActivity3.this, "活动提醒已关闭", 1000).show();
					isClock=false;
				}else{
					// 添加活动提醒
					activeNotice.setSpecilEmporium(App.app.seid);
					activeNotice.setEmporium(App.app.eid);
					activeNotice.setActive(favorableActives.get(0).value[0]);
					activeNotice.setCategory("2");
					activeNotice.setContent("温馨提醒："+favorableActives.get(0).value[1]+"将于"+StaticMethod.formatTime_clock(Integer.parseInt(favorableActives.get(0).value[4]))+"开始。");

					// Result of findNoticeTime(2) treated as seconds; 0 means none and forces the
					// default time below.
					int noticeTime = noticeDao.findNoticeTime(2);
					String extra = new SimpleDateFormat("yyyy:MM月dd日 HH:mm").format(Long.parseLong("1329958800") * 1000);
					String opTime = cfgDao.get("startRemind");
					// Seconds since local midnight of the start. Example: with an offset of +8
					// hours and a start at 10:00 local time, dayOffset is 36000, so begin minus
					// dayOffset is that local midnight.
					int dayOffset = (active_begin_time + TimeZone.getDefault().getOffset(active_begin_time * 1000L) / 1000) % 86400;
					//设置了时间段
					if("1".equals(opTime)){
						String bTime = cfgDao.get("beginTime");
						String eTime = cfgDao.get("endTime");
						// beginTime and endTime are read as milliseconds and divided by 1000;
						// begin minus begin % 86400 is the day boundary. The found time is kept,
						// plus five minutes, when it lies between boundary minus 86400 plus bTime
						// and boundary minus 86400 plus eTime; otherwise the notice falls at bTime
						// on the day before. Example: bTime 32400000 becomes 32400 seconds.
						if(noticeTime != 0 && 
								(active_begin_time - noticeTime - active_begin_time % 86400) <= (86400 - Integer.parseInt(bTime)/1000) &&
								(active_begin_time - noticeTime - active_begin_time % 86400) >= (86400 - Integer.parseInt(eTime)/1000)
						){
							activeNotice.setNoticeTime((noticeTime + 5*60) + "");
						}else{
							activeNotice.setNoticeTime((active_begin_time-86400 + Integer.parseInt(bTime)/1000 - active_begin_time % 86400) + "");
						}
					}else{
						// Default window with no configured range: a gap of 54000 is 09:00 and a
						// gap of 10800 is 21:00 on the day before, both local time.
						if(noticeTime != 0 && 
								(active_begin_time - noticeTime - dayOffset) <= 54000 &&
								(active_begin_time - noticeTime - dayOffset) >= 10800
						){
							activeNotice.setNoticeTime((noticeTime + 5*60) + "");
						}else{
							// Fallback of 09:00 local on the day before. With the earlier example,
							// begin - 86400 + 32400 - 36000 = begin - 90000, which is 09:00 of the
							// previous day.
							activeNotice.setNoticeTime((active_begin_time-86400 + 9*3600 - dayOffset) + "");
						}
					}
					// Max time records the start in seconds and create time the current time in
					// seconds.
					activeNotice.setMaxTime(Integer.parseInt(favorableActives.get(0).value[4])+"");
					activeNotice.setCreateTime(StaticMethod.currentTimeSecs()+"");
					// The notice is stored, then appended to ActivitiesService.noticeList when
					// that list exists.
					noticeDao.add(activeNotice);

					if(ActivitiesService.noticeList!=null){
						ActivitiesService.noticeList.add(activeNotice);
					}
					String imagePath = Skin.getSkinImg("btn_remind_on.png");
					bitImage = BitmapFactory.decodeFile(imagePath);
					if(bitImage!=null){
						bd = new BitmapDrawable(bitImage);
						bd.setTargetDensity(IntoActivity.screenDensity);
						favorbale_clock.setBackgroundDrawable(bd);
					}
					// Confirms with the notice time just chosen, parsed back from the string
					// stored on activeNotice.
					Toast.makeText(FavorableDetailActivity3.this, "活动将在"+StaticMethod.formatTimeToolNotice(Long.parseLong(activeNotice.getNoticeTime()))+"提醒您", Toast.LENGTH_SHORT).show();
					isClock=true;
				}
			}
		});
		mall_wetsite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Does nothing until data has loaded; field 10 is the store id handed to
				// StoreDetailActivity3, started in the same flipper slot.
				if(favorableActives!=null && favorableActives.size()>0){
					String sid = favorableActives.get(0).value[10];
					FrameActivity old = (FrameActivity) getParent();
					int c = old.viewMap.get("BrandSortActivity");
					ViewFlipper flipper = (ViewFlipper) old.getWindow().findViewById(R.id.activity_flipper);
					flipper.removeView(flipper.getCurrentView());
					Intent intent = new Intent(FavorableDetailActivity3.this, StoreDetailActivity3.class);
					intent.putExtra("sid", sid);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					Window window = ((ActivityGroup) FavorableDetailActivity3.this.getParent()).getLocalActivityManager().startActivity("StoreDetailActivity3", intent);
					flipper.addView(window.getDecorView(), c);
					flipper.setDisplayedChild(c);
				}
			}
		});

		// 分享
		favorable_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(favorableActives!=null&&favorableActives.size()>0){
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("text/plain");
					shareIntent.putExtra(Intent.EXTRA_SUBJECT, "分享");
					// Title and body become plain text: <br> turns into a newline, entities of up
					// to ten letters are dropped, then every tag is removed. Example:
					// A<br>B&nbsp;<b>C</b> gives A, a newline, then BC.
					shareIntent.putExtra(Intent.EXTRA_TEXT, (favorableActives.get(0).value[1]+"\n"+favorableActives.get(0).value[3].replace("<br>", "\n").replaceAll("\\&[a-zA-Z]{1,10};", "")).replaceAll("<[^>]*>",""));
					shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Intent chooserIntent = Intent.createChooser(shareIntent, getTitle());
					startActivity(chooserIntent);
				}
			}
		});

	}

	/**
	 * onCreate calls this before any listener can fire, so the DAOs and activeNotice exist when
	 * used. The plain key identifies the request: it is encrypted for the URL, and its MD5 hash is
	 * the Preload cache key.
	 */
	public void init(){
		activeNotice = new ActiveNotice();
		ploadDao = new PreloadDAO(this);
		noticeDao = new ActiveNoticeDAO(this);
		cfgDao = new ConfigDao(this);
		final String key="apk:"+apk+",scrsize:"+IntoActivity.getPx()+",app:soft,act:active,met:sdetail,aid:"+aid;
		String s = new JiaMi().encryptor(key, "YOUR_ENCRYPTION_KEY");
		String s1 = StaticMethod.createStr(new String[]{"http://appservers.example/index.php?run=", s});

		dialog = ComProgressDialog.show(this, s1, new ComProgressDialog.OnHttpCallBack() {
			@Override
			public boolean checkSQL() {
				// Returns false after posting the cache refresh when a stored copy passes
				// judgeUseTime; otherwise the entry is deleted and true is returned.
				boolean isSql = true;
				pload = ploadDao.getPreload(StaticMethod.md5(key));
				if(pload != null && MallActiveUtils.judgeUseTime(pload.useTime)){
					handler.sendEmptyMessage(REFRESH_INIT_FAVORABLE_CONTENT_PIC);
					isSql = false;
				}else{
					// 缓存不存在或已过期，删除
					ploadDao.delete(StaticMethod.md5(key));
				}
				return isSql;
			}

			@Override
			public void back(String result) {
				// Parsed with the same plain key as the cache lookup; a null or empty result
				// leaves the page hidden, but the dialog is still dismissed.
				favorableActives = UrlServer.parseXml_Pull_Detail(FavorableDetailActivity3.this,key, result);
				if(favorableActives!=null&&favorableActives.size()>0){
					favorable_scrollview.setVisibility(View.VISIBLE);
					favorable_Title.setText(favorableActives.get(0).value[1]);
					favorable_Time.setText(StaticMethod.formatTimeToolShort(Integer.parseInt(favorableActives.get(0).value[4]))+" - "+StaticMethod.formatTimeToolShort(Integer.parseInt(favorableActives.get(0).value[5])));
					// 如果本地存在当前活动的提醒，则显示为开启状态。
					try {
						SimpleDateFormat simp = new SimpleDateFormat("yyyy:MM:dd");
						long yearTiem =simp.parse(simp.format(Long.parseLong(favorableActives.get(0).value[4]) * 1000)).getTime() - 24 * 3600 * 1000;
						if ((simp.parse(simp.format(System.currentTimeMillis())).getTime()) < yearTiem) {
							favorbale_clock.setVisibility(View.VISIBLE);
							if(noticeDao.findNoticeById(Integer.parseInt(favorableActives.get(0).value[0]),2)==1){
								isClock = true;
								String imagePath = Skin.getSkinImg("btn_remind_on.png");
								bitImage = BitmapFactory.decodeFile(imagePath);
								if(bitImage!=null){
									bd = new BitmapDrawable(bitImage);
									bd.setTargetDensity(IntoActivity.screenDensity);
									favorbale_clock.setBackgroundDrawable(bd);
								}
							}else{
								isClock = false;
								String imagePath = Skin.getSkinImg("btn_remind_off.png");
								bitImage = BitmapFactory.decodeFile(imagePath);
								if(bitImage!=null){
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
						Bitmap bitImage1 = BitmapFactory.decodeFile(FileUtils.imgPath + ImageUtils.interceptStringLength(favorableActives.get(0).value[2]));
						if (bitImage1 != null){
							favorable_content_pic.setImageBitmap(bitImage1);
						} else {	// 从网络缓存图片
							// The download runs off the main thread; a message with the saved path
							// is sent only when both download and save succeed, so any failure
							// leaves the picture empty.
							Thread thread = new Thread() {
								Bitmap bitmage = null;
								@Override
								public void run() {
									Message msg = handler.obtainMessage();
									msg.what = REFRESH_FAVORABLE_CONTENT_PIC;
									bitmage = ImageUtils.returnBitmapFormNet(
											"http://appimg.example/" +
													favorableActives.get(0).value[2]);
									try {
										if (bitmage != null) {
											String url = FileUtils.imgPath + ImageUtils
													.interceptStringLength(favorableActives.get(0).value[2]);
											boolean isOk = ImageUtils.saveBitmapToSD(
													ImageUtils.interceptStringLength(favorableActives.get(0).value[2]),
													bitmage);
											if (isOk) {	// 保存成功时调用
												msg.obj = url;
												handler.sendMessage(msg);
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							};
							thread.start();
						}
					}
				}
				dialog.dismiss();
				// 首次进入时显示一次帮助图片
				if (IntoActivity.is_version) {
					if (App.is_first_into && favorableActives != null && favorableActives.size() > 0) {
						//活动开始时间距今大于1天时显示
						if (Integer.parseInt(favorableActives.get(0).value[4]) - StaticMethod.currentTimeSecs() > 86400) {
							try {
								String help_image_name = "";
								// Only these three screen sizes map to an asset; any other size
								// leaves the name empty.
								if(IntoActivity.getPx().equals("320x480")){
									help_image_name = "help_active_480.png";
								}else if(IntoActivity.getPx().equals("480x800")){
									help_image_name = "help_active_800.png";
								}else if(IntoActivity.getPx().equals("640x960")){
									help_image_name = "help_active_960.png";
								}
								InputStream helpIn = getAssets().open(help_image_name);
								Bitmap b;
								try {
									b = BitmapFactory.decodeStream(helpIn);
								} finally {
									helpIn.close();
								}
								App.is_first_into = false;
								new MenuDialog(FavorableDetailActivity3.this, b).show();
							} catch (IOException e) {
								e.printStackTrace();
							}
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
		// Back is consumed, returning true, whether or not an entry was restored; other keys get
		// the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			String act = App.count_forwards3.get(App.count_forwards3.size() - 1);
			if(act != null){
				App.app.topActivityName = act;
				FrameActivity old = (FrameActivity) getParent();
				int c = old.viewMap.get("BrandSortActivity");
				ViewFlipper flipper = (ViewFlipper) old.getWindow().findViewById(R.id.activity_flipper);
				flipper.removeView(flipper.getCurrentView());
				App.count_forwards3.remove(App.count_forwards3.size() - 1);
				Window window = old.getLocalActivityManager().getActivity(act).getWindow();
				flipper.addView(window.getDecorView(), c);
				flipper.setDisplayedChild(c);
			}
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	/**
	 * Message codes for the handler: the first fills the page from the Preload cache, the second
	 * shows a downloaded picture from the file path in msg.obj.
	 */
	public static final int REFRESH_INIT_FAVORABLE_CONTENT_PIC = 0x0001;
	public static final int REFRESH_FAVORABLE_CONTENT_PIC = 0x0002;
}
