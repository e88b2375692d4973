/*
 * Shows one mall activity's details inside a ViewFlipper owned by a parent FrameActivity. init
 * builds a request key and hands it to ComProgressDialog. Its callbacks either post a render of a
 * fresh cached Preload through the handler, or pass server content to back, which renders it
 * directly. Both render paths fill the same views from element 0 of detailActives. The reminder
 * button then adds or deletes an ActiveNotice row, and the share and website buttons reuse the
 * loaded entity. Back navigation pops App.mallDetailActivity_list, which onCreate pushed, and
 * swaps the flipper back to the activity recorded there.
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
import android.text.method.LinkMovementMethod;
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
import org.teldator.hkoutlets.component.ComProgressDialog.OnHttpCallBack;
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
 * 商场详情
 */
public class MallDetailActivity extends Activity{
	
	/**
	 * Message code that makes the handler render the cached Preload; checkSQL assigns pload before
	 * sending it, and the handler depends on that order.
	 */
	public static final int REFRESH_INIT_ACTIVE_CONTENT_PIC = 1;//第一次初始化
	/**
	 * Message code for a downloaded picture; msg.obj must carry the local file path that the
	 * handler decodes.
	 */
	public static final int REFRESH_ACTIVE_CONTENT_PIC = 2;//从网络上获取的数据
	
	/**
	 * Activity id from the launching intent's "aid" extra; it ends the request key built in init,
	 * so each activity id gets its own cache entry.
	 */
	private String aid ;
	private String apk ;
	
	/**
	 * Cache row found by checkSQL; only the REFRESH_INIT_ACTIVE_CONTENT_PIC branch of the handler
	 * reads its content.
	 */
	private Preload pload = null;
	private TextView active_Title;
	private TextView active_Time;
	private ImageView active_content_pic;
	private TextView active_content_text;
	private Button  mall_wetsite;
	private Button  active_share;
	private Button active_btn_search;
	private ScrollView mall_active;
	
	/**
	 * Parsed entities; only element 0 is used. Its value[0] is the id, [1] the title, [2] the
	 * image path, [3] the HTML body, [4] and [5] the start and end in epoch seconds, and [6] the
	 * website URL.
	 */
	private ArrayList<XmlEntity> detailActives; 
	
	private Button active_clock;
	
	/**
	 * Set by each render from the database and flipped by each clock click; it decides whether the
	 * next click deletes or adds the reminder.
	 */
	private boolean isClock;
	private Bitmap bitImage;
	private BitmapDrawable bd;
	
	/**
	 * A single instance created in init and refilled each time the reminder is switched on, then
	 * stored and added to ActivitiesService.noticeList.
	 */
	private ActiveNotice activeNotice;
	
	private PreloadDAO ploadDao;
	private ActiveNoticeDAO noticeDao;
	private ConfigDao cfgDao;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.active_detail);
		
		App.app.topActivityName = "MallDetailActivity";
		
		/*
		 *获取传递过来的参数
		 */
		Intent intent = getIntent();
		aid = intent.getStringExtra("aid");
		apk = App.app.apk;
		// Pushes the caller's "act" extra, possibly null, onto a shared stack; the back button and
		// the back key each pop one entry, so they rely on this push having happened.
		App.mallDetailActivity_list.add(intent.getStringExtra("act"));
		
		active_Title = (TextView) findViewById(R.id.activeTitle);
		active_Time = (TextView) findViewById(R.id.activeTime);
		active_content_pic = (ImageView) findViewById(R.id.active_content_pic);
		active_content_text = (TextView) findViewById(R.id.active_content_text);
		mall_wetsite = (Button) findViewById(R.id.btn_into_net);
		active_share = (Button) findViewById(R.id.btn_active_share);
		active_share.setText(Html.fromHtml("分享给好友   <font size=\"20px\" color=\"#BEBEBE\">微博，短信，Email...</font>"));
		active_share.setMovementMethod(LinkMovementMethod.getInstance());
		mall_active = (ScrollView) findViewById(R.id.mall_active);
		// The content and the reminder button stay hidden until a render finds at least one
		// entity, so an empty or failed load shows nothing.
		mall_active.setVisibility(View.GONE);
		
		active_clock = (Button) findViewById(R.id.btn_active_clock);
		active_clock.setVisibility(View.GONE);
		
		active_btn_search = (Button) this.findViewById(R.id.active_btn_search);
		// Must run after the view lookups above, because back and the handler write into these
		// fields.
		init();
		Button btn_active_back = (Button) findViewById(R.id.btn_active_back);
		
		btn_active_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Pops the entry pushed in onCreate; when it is null nothing else happens, and the
				// screen stays in place.
				String act = App.mallDetailActivity_list.get(App.mallDetailActivity_list.size() - 1);
				App.mallDetailActivity_list.remove(App.mallDetailActivity_list.size() - 1);
				if (act != null) {
					App.app.topActivityName = "MallActivity";
					FrameActivity frameActivity = (FrameActivity) MallDetailActivity.this.getParent();
					// The replacement view goes into the slot that the parent registered for
					// "MallActivity", so the returning screen takes the same flipper position.
					int viewIndex = frameActivity.viewMap.get("MallActivity");
					ViewFlipper container = (ViewFlipper) frameActivity.getWindow().findViewById(R.id.activity_flipper);
					container.removeView(container.getCurrentView());
					// Reuses the window of the already running child activity whose id was popped,
					// rather than starting a new one.
					Window subActivity = frameActivity.getLocalActivityManager().getActivity(act).getWindow();
					container.addView(subActivity.getDecorView(), viewIndex);
					container.setDisplayedChild(viewIndex);
				}
			}
		});
		
		active_btn_search.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FrameActivity frameActivity = (FrameActivity) MallDetailActivity.this.getParent();
				int viewIndex = frameActivity.viewMap.get("MallActivity");
				
				ViewFlipper container = (ViewFlipper) frameActivity.getWindow().findViewById(R.id.activity_flipper);
				container.removeView(container.getCurrentView());
				// Starts the brand search in the slot of the removed view; this path pushes
				// nothing onto mallDetailActivity_list, and the "act" extra names this screen for
				// the search.
				Intent intent = new Intent(MallDetailActivity.this,BrandSearchActivity1.class);
				intent.putExtra("act","MallDetailActivity");
				intent.setFlags(
				        Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				App.app.topActivityName = "MallDetailActivity";
				Window subActivity = frameActivity.getLocalActivityManager().startActivity(
						"BrandSearchActivity1", intent);
				container.addView(subActivity.getDecorView(), viewIndex);
				container.setDisplayedChild(viewIndex);
			}
		});
		
		active_clock.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The clock button is visible only after a render has filled detailActives, so
				// this listener indexes element 0 without checks.
				int active_begin_time = Integer.parseInt(detailActives.get(0).value[4]);// 活动开始时间
				
				if(isClock){//关闭
					// Removes the stored reminder for this activity id in category "1" only.
					noticeDao.delete(detailActives.get(0).value[0],"1");
					String imagePath = Skin.getSkinImg("btn_remind_off.png");
					bitImage = BitmapFactory.decodeFile(imagePath);
					if(bitImage != null){
		    			bd = new BitmapDrawable(bitImage);
		    			bd.setTargetDensity(IntoActivity.screenDensity);
		    		    active_clock.setBackgroundDrawable(bd);
		    		}
					Toast.makeText(MallDetailActivity.this,"活动提醒已关闭", Toast.LENGTH_SHORT).show();
					isClock = false;
				}else{//打开
					
					activeNotice.setSpecilEmporium(App.app.seid);// 单店ID号
					activeNotice.setEmporium(App.app.eid);
					activeNotice.setActive(detailActives.get(0).value[0]);// 活动ID号active
					activeNotice.setCategory("1");// 推送提醒类型category
					activeNotice.setContent("温馨提醒："+detailActives.get(0).value[1]+"将于"+StaticMethod.formatTime_clock(Integer.parseInt(detailActives.get(0).value[4]))+"开始。");// 消息内容content
					
					// Notice time already stored for category 1; the code treats 0 as no earlier
					// reminder, and then always takes the else branches below.
					int noticeTime = noticeDao.findNoticeTime(1);
					String isOpenTime = cfgDao.get("startRemind");
					// Seconds since local midnight at the start. getOffset takes milliseconds and
					// returns milliseconds, hence the two conversions. For example, at UTC+8 with
					// start 208800: (208800 + 28800) % 86400 = 64800, which is 18:00 local.
					int dayOffset = (active_begin_time + TimeZone.getDefault().getOffset(active_begin_time * 1000L) / 1000) % 86400;
					// When "startRemind" is "1", the config keys "beginTime" and "endTime"
					// (milliseconds, divided by 1000 to seconds) replace the fixed 09:00–21:00
					// window.
					if("1".equals(isOpenTime)){
						String setBeginTime = cfgDao.get("beginTime");
						String setEndTime = cfgDao.get("endTime");
						
						// The left side is the gap between noticeTime and the UTC midnight of the
						// start day. For example, beginTime 32400000 and endTime 75600000 give the
						// range 10800 to 54000, meaning noticeTime falls between 09:00 and 21:00
						// the previous day. The new reminder is then placed 300 seconds after it.
						if(noticeTime != 0 && active_begin_time - noticeTime-active_begin_time%86400 <= (86400 - Integer.parseInt(setBeginTime)/1000) && active_begin_time - noticeTime-active_begin_time%86400 >= (86400 - Integer.parseInt(setEndTime)/1000)){
							
							activeNotice.setNoticeTime(noticeTime + 300 +"");//推送或通知的时间
						}else{
							// Otherwise the reminder is set for beginTime on the UTC day before
							// the start; this branch uses start % 86400, not dayOffset.
							activeNotice.setNoticeTime((active_begin_time-86400+Integer.parseInt(setBeginTime)/1000-active_begin_time%86400)+"");
						}
					}else{//未开启
						//下一次通知活动提醒的时间
						if(noticeTime != 0 && active_begin_time - noticeTime-dayOffset <= 54000 && active_begin_time - noticeTime-dayOffset >= 10800){
							// start minus dayOffset is the local midnight of the start day. A gap
							// of 10800 to 54000 seconds puts noticeTime between 09:00 and 21:00
							// the day before. For example, in UTC with start 208800 and noticeTime
							// 118800, the gap is 172800 - 118800 = 54000, so the new time is
							// 119100.
							activeNotice.setNoticeTime(noticeTime + 300 +"");//推送或通知的时间
						}else{
							// Example in UTC: start 208800 gives 118800, day 1 at 09:00.
							activeNotice.setNoticeTime((active_begin_time-86400+32400-dayOffset)+"");//活动前一天 09:00
						}
					}
					
					activeNotice.setMaxTime(Integer.parseInt(detailActives.get(0).value[4]) + "");//活动开始时间
					activeNotice.setCreateTime(StaticMethod.currentTimeSecs() + "");//创建时间
					
					//入库
					noticeDao.add(activeNotice);
					
					// The in-memory list is updated only when it already exists; the database row
					// is written regardless.
					if(ActivitiesService.noticeList!=null){
						ActivitiesService.noticeList.add(activeNotice);
					}
					
					String imagePath = Skin.getSkinImg("btn_remind_on.png");
					bitImage = BitmapFactory.decodeFile(imagePath);
					if(bitImage != null){
		    			bd = new BitmapDrawable(bitImage);
		    			bd.setTargetDensity(IntoActivity.screenDensity);
		    		    active_clock.setBackgroundDrawable(bd);
		    		}
					
					// The toast parses the notice time just stored, so it shows the same value
					// written to the database.
					Toast.makeText(MallDetailActivity.this,"活动将在"+ StaticMethod.formatTimeToolNotice(Long.parseLong(activeNotice.getNoticeTime())) +"提醒您", Toast.LENGTH_SHORT).show();
					isClock = true;
				}
			}
		});
		
		mall_wetsite.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the website only when an entity is loaded and value[6] is non-empty; the
				// VIEW intent lets the system pick the handler.
				if(detailActives!=null && detailActives.size()>0){
					if("".equals(detailActives.get(0).value[6]) || detailActives.get(0).value[6]==null){
						return;
					}
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri.parse(detailActives.get(0).value[6]);
					intent.setData(content_url);
					startActivity(intent);
				}
			}
		});
		
		active_share.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sharing is skipped when nothing is loaded or the HTML body is empty.
				if(detailActives!=null && detailActives.size()>0){
					if("".equals(detailActives.get(0).value[3]) || detailActives.get(0).value[3]==null){
						return;
					}
					Intent intent = new Intent(Intent.ACTION_SEND);  
					System.out.println("分享："+detailActives.get(0).value[3]);
					intent.setType("text/plain");//分享文本
					intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
					// Builds the share text as title, newline, then the content with <br> turned
					// into newlines, entities of 1–10 letters dropped and tags stripped. Example:
					// "A<br>B&nbsp;<b>C</b>" becomes "A\nBC".
					intent.putExtra(Intent.EXTRA_TEXT, (detailActives.get(0).value[1]+"\n"+ 
							detailActives.get(0).value[3].replace("<br>", "\n").replaceAll("\\&[a-zA-Z]{1,10};", "")).replaceAll("<[^>]*>","")); 
					
					 // Wraps the send intent in a chooser titled with this activity's title.
					 intent = Intent.createChooser(intent, getTitle());
					 startActivity(intent);
				}
			}
		});
	}
	
	public void init() {
		// Creates the DAOs and the notice object before the dialog starts, because both the
		// callbacks and the click listeners use them.
		activeNotice = new ActiveNotice();
		
		ploadDao = new PreloadDAO(this);
		noticeDao = new ActiveNoticeDAO(this);
		cfgDao = new ConfigDao(this);

		// Request key combining the apk, screen size and activity id; its md5 is also the cache
		// key that checkSQL looks up and deletes.
		final String key = "apk:" + apk + ",scrsize:"+IntoActivity.getPx()+",app:soft,act:active,met:edetail,aid:"+aid;
		// The request URL is the server prefix followed by the key encrypted with JiaMi.
		String keyStr = StaticMethod.createStr(new String[]{"http://appservers.mallapp.example/index.php?run=", new JiaMi().encryptor(key, "YOUR_ENCRYPTION_KEY")});
		// Assigns the dialog field that back dismisses after rendering.
		dialog = ComProgressDialog.show(this, keyStr, new OnHttpCallBack() {
			@Override
			public boolean checkSQL() {
				boolean b = true;
				pload = ploadDao.getPreload(StaticMethod.md5(key));
				//判断过期时间，true为未过期
				if (pload != null && MallActiveUtils.judgeUseTime(pload.useTime)) {
					handler.sendEmptyMessage(REFRESH_INIT_ACTIVE_CONTENT_PIC);
					b = false;
				} else {//没有缓存或已过期
					ploadDao.delete(StaticMethod.md5(key));
				}
				return b;
			}
			@Override
			public void back(String content) {
				// The parse also receives the request key.
				detailActives = UrlServer.parseXml_Pull_Detail(MallDetailActivity.this, key, content);
				if(detailActives!=null && detailActives.size()>0){
					mall_active.setVisibility(View.VISIBLE);
					active_Title.setText(detailActives.get(0).value[1]);
					// Both ends are epoch seconds parsed as int and formatted by
					// formatTimeToolShort.
					active_Time.setText(StaticMethod.formatTimeToolShort(Integer.parseInt(detailActives.get(0).value[4])) 
							+ " - "+StaticMethod.formatTimeToolShort(Integer.parseInt(detailActives.get(0).value[5])));
					
					// Any exception in the reminder setup lands in the empty catch, which skips
					// only the reminder state; the body, link and picture below still render.
					try {
						SimpleDateFormat simp = new SimpleDateFormat("yyyy:MM:dd");
						// Formatting to "yyyy:MM:dd" and parsing back truncates the start to local
						// midnight; subtracting 86400000 gives the previous midnight. For example,
						// a start on the 10th yields midnight of the 9th.
						long yearTiem = simp.parse(simp.format(Long.parseLong(detailActives.get(0).value[4]) * 1000)).getTime() - 86400000;
						long currentTime = System.currentTimeMillis();
						long nowTime = simp.parse(simp.format(currentTime)).getTime();
						// The reminder shows only while today's midnight is earlier than that.
						// With a start on the 10th it shows on the 8th but not on the 9th or
						// later.
						if(nowTime < yearTiem){//活动开始时间的前一天，显示闹钟
							active_clock.setVisibility(View.VISIBLE);
							// A return of 1 means a category 1 reminder exists for this id, so the
							// button starts in the on state.
							if(noticeDao.findNoticeById(Integer.parseInt(detailActives.get(0).value[0]),1) == 1){//开启
								isClock = true;
								
								String imagePath = Skin.getSkinImg("btn_remind_on.png");
								bitImage = BitmapFactory.decodeFile(imagePath);
								if(bitImage != null){
					    			bd = new BitmapDrawable(bitImage);
					    			bd.setTargetDensity(IntoActivity.screenDensity);
					    		    active_clock.setBackgroundDrawable(bd);
					    		}
							}else{//关闭
								isClock = false;
								
								String imagePath = Skin.getSkinImg("btn_remind_off.png");
								bitImage = BitmapFactory.decodeFile(imagePath);
								if(bitImage != null){
					    			bd = new BitmapDrawable(bitImage);
					    			bd.setTargetDensity(IntoActivity.screenDensity);
					    		    active_clock.setBackgroundDrawable(bd);
					    		}
							}
	                        
	                    }
					} catch (Exception e) {
					}
					
					active_content_text.setText(Html.fromHtml(detailActives.get(0).value[3]));
					// A non-empty URL is shown shortened by interceptStringLength. Otherwise the
					// button gets a gray background, gray text and a no-address label.
					if(!"".equals(detailActives.get(0).value[6]) && detailActives.get(0).value[6] != null){
						mall_wetsite.setText(Html.fromHtml("<font size=\"25px\" color=\"#000\">进入商场网站</font>   <font size=\"18px\" color=\"#BEBEBE\">"+
								ImageUtils.interceptStringLength(detailActives.get(0).value[6])+"</font>"));
					}else{
						String imagePath = Skin.getSkinImg("btn_public_001_hover.png");
						Bitmap bitImage = BitmapFactory.decodeFile(imagePath);
		    			BitmapDrawable bd = new BitmapDrawable(bitImage);
		    			bd.setTargetDensity(IntoActivity.screenDensity);
				        mall_wetsite.setBackgroundDrawable(bd);
				        mall_wetsite.setTextColor(MallDetailActivity.this.getResources().getColor(R.color.text_gray_color));
				        mall_wetsite.setText(Html.fromHtml("<font size=\"18px\" color=\"#BEBEBE\">暂无商场网站地址</font>"));
					}
					
					// value[2] is both the server-relative image path and, shortened, the local
					// file name under FileUtils.imgPath.
					if(!detailActives.get(0).value[2].equals("")){//有图片
						// 取本地图片
						Bitmap bitImage = BitmapFactory.decodeFile(FileUtils.imgPath
								+ ImageUtils.interceptStringLength(detailActives.get(0).value[2]));
						if(bitImage != null){
							active_content_pic.setImageBitmap(bitImage);
						}else{
							// The download runs off the UI thread. Only a bitmap that was fetched
							// and saved produces a message, whose obj is the saved path, so the
							// handler sets the view on the UI thread.
							new Thread(){
								Bitmap bitmage = null;
								
								public void run() {
									Message msg = handler.obtainMessage();
									msg.what = REFRESH_ACTIVE_CONTENT_PIC;
									bitmage = ImageUtils.returnBitmapFormNet("http://appimg.mallapp.example/" + detailActives.get(0).value[2]);
									try {
										if(bitmage!=null){
											String url = FileUtils.imgPath + ImageUtils.interceptStringLength(detailActives.get(0).value[2]);
											boolean okImage = ImageUtils.saveBitmapToSD(ImageUtils.interceptStringLength(detailActives.get(0).value[2]), bitmage);
								        	if(okImage){//已经保存到本地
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
				
				
				// Dismissed after rendering, including when the parse yields no entities.
				dialog.dismiss();

				/*
				 * 首次进入时显示引导图
				 */
				if (detailActives != null && detailActives.size() > 0
						&& IntoActivity.is_version && App.is_first_into) {
					// 距活动开始时间大于一天
					if ((Integer.parseInt(detailActives.get(0).value[4])
							- StaticMethod.currentTimeSecs()) > 24 * 60 * 60) {
						// The guide appears only on the first entry with IntoActivity.is_version
						// set, when the start is more than 86400 seconds away. Its asset is chosen
						// by the screen size from getPx.
						try {
							Bitmap b;
							String help_image_name = "";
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
								// Closes the asset stream even if decoding throws.
								in.close();
							}
							// Cleared before showing, so later detail screens skip the guide while
							// this static flag stays false.
							App.is_first_into = false;
							new MenuDialog(MallDetailActivity.this, b).show();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

				}
			}
			// Nothing happens on failure; the content stays hidden because only a successful
			// render reveals it.
			@Override
			public void doFailed() {
				
			}
		});
	}
	
	/**
	 * 处理缓存数据的显示及网络图片的刷新
	 */
	Handler handler = new Handler(){

		// Created as a field on the thread that builds the activity, so messages from the download
		// thread are handled there.
		@Override
		public void handleMessage(Message msg) {
			
			if(msg.what == REFRESH_INIT_ACTIVE_CONTENT_PIC){
				//获取Pload里的内容
				detailActives = (ArrayList<XmlEntity>) UrlServer.readXmlEntities(pload.content);
				// An empty or unreadable cache returns early and leaves the content hidden.
				if(detailActives!=null && detailActives.size()>0){
					mall_active.setVisibility(View.VISIBLE);
				}else{
					return;
				}
				
				active_Title.setText(detailActives.get(0).value[1]);
				active_Time.setText(StaticMethod.formatTimeToolShort(Integer.parseInt(detailActives.get(0).value[4])) 
						+ " - "+StaticMethod.formatTimeToolShort(Integer.parseInt(detailActives.get(0).value[5])));
				
				/**
				 * 根据活动开始时间
				 * 设置闹钟
				 */
				try {
					SimpleDateFormat simp = new SimpleDateFormat("yyyy:MM:dd");
					
					// Same midnight arithmetic as in back: the reminder shows only when the start
					// is at least two calendar days away.
					long yearTiem = simp.parse(simp.format(Long.parseLong(detailActives.get(0).value[4]) * 1000)).getTime() - 86400000;
					long currentTime = System.currentTimeMillis();
					long nowTime = simp.parse(simp.format(currentTime)).getTime();
					if(nowTime < yearTiem){//活动开始时间的前一天，显示闹钟
						active_clock.setVisibility(View.VISIBLE);
						if(noticeDao.findNoticeById(Integer.parseInt(detailActives.get(0).value[0]),1) == 1){//开启
							isClock = true;
						
							String imagePath = Skin.getSkinImg("btn_remind_on.png");
							bitImage = BitmapFactory.decodeFile(imagePath);
							if(bitImage != null){
				    			bd = new BitmapDrawable(bitImage);
				    			bd.setTargetDensity(IntoActivity.screenDensity);
				    		    active_clock.setBackgroundDrawable(bd);
				    		}
						}else{//关闭
							isClock = false;
							
							String imagePath = Skin.getSkinImg("btn_remind_off.png");
							bitImage = BitmapFactory.decodeFile(imagePath);
							if(bitImage != null){
				    			bd = new BitmapDrawable(bitImage);
				    			bd.setTargetDensity(IntoActivity.screenDensity);
				    		    active_clock.setBackgroundDrawable(bd);
				    		}
						}
                        
                    }
				} catch (Exception e) {
				}
				
				
				active_content_text.setText(Html.fromHtml(detailActives.get(0).value[3]));
				if(!"".equals(detailActives.get(0).value[6]) && detailActives.get(0).value[6] != null){
					mall_wetsite.setText(Html.fromHtml("<font size=\"25px\" color=\"#000\">进入商场网站</font>   <font size=\"18px\" color=\"#BEBEBE\">"+
						ImageUtils.interceptStringLength(detailActives.get(0).value[6])+"</font>"));
				}else{
					String imagePath = Skin.getSkinImg("btn_public_001_hover.png");
					Bitmap bitImage = BitmapFactory.decodeFile(imagePath);
	    			BitmapDrawable bd = new BitmapDrawable(bitImage);
	    			bd.setTargetDensity(IntoActivity.screenDensity);
			        mall_wetsite.setBackgroundDrawable(bd);
			        mall_wetsite.setTextColor(MallDetailActivity.this.getResources().getColor(R.color.text_gray_color));
			        mall_wetsite.setText(Html.fromHtml("<font size=\"18px\" color=\"#BEBEBE\">暂无商场网站地址</font>"));
				}
				
				// Sets the local file, possibly null, first. When it is missing, loadBitmapToSD is
				// handed this handler and REFRESH_ACTIVE_CONTENT_PIC, which the branch below
				// answers.
				if(!detailActives.get(0).value[2].equals("")){//有图片
					Bitmap bitImage = BitmapFactory.decodeFile(FileUtils.imgPath + ImageUtils.interceptStringLength(detailActives.get(0).value[2]));
					active_content_pic.setImageBitmap(bitImage);
					if (bitImage == null) {
						ImageUtils.loadBitmapToSD("http://appimg.mallapp.example/" + detailActives.get(0).value[2], handler,
								REFRESH_ACTIVE_CONTENT_PIC);
					}
				}
			}
			if(msg.what == REFRESH_ACTIVE_CONTENT_PIC){
				// Expects msg.obj to be a String file path; a file that fails to decode leaves the
				// current picture unchanged.
				String url = (String)msg.obj;
				Bitmap myBitmap = BitmapFactory.decodeFile(url);
				if(myBitmap!=null){
					active_content_pic.setImageBitmap(myBitmap);
				}
			}
			
		}
		
	};
	
	ComProgressDialog dialog;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		// The back key does the same pop and view swap as the back button, relying on the entry
		// pushed in onCreate.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			String act = App.mallDetailActivity_list.get(App.mallDetailActivity_list.size() - 1);
			App.mallDetailActivity_list.remove(App.mallDetailActivity_list.size() - 1);
			if (act != null) {
				App.app.topActivityName = "MallActivity";
				FrameActivity frameActivity = (FrameActivity) MallDetailActivity.this.getParent();
				int viewIndex = frameActivity.viewMap.get("MallActivity");
				ViewFlipper container = (ViewFlipper) frameActivity.getWindow().findViewById(R.id.activity_flipper);
				container.removeView(container.getCurrentView());
				Window subActivity = frameActivity.getLocalActivityManager().getActivity(act).getWindow();
				container.addView(subActivity.getDecorView(), viewIndex);
				container.setDisplayedChild(viewIndex);
			}
			// The back key is consumed even when the popped entry is null, so the activity itself
			// is never finished here.
			b = true;
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}
	
}
