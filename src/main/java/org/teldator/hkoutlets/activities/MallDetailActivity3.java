/*
 * Shows the details of one mall activity, whose id arrives as the "aid" intent extra, inside a
 * FrameActivity parent that swaps child windows in a ViewFlipper. init builds an encrypted request
 * and hands it to ComProgressDialog. Its checkSQL callback first looks for a cached Preload row
 * keyed by the MD5 of the plain request string; if that row is still usable, it posts a message to
 * the handler instead of fetching, and otherwise back parses the fetched XML. Both paths fill
 * detailActives, and its first entry drives the title, time range, reminder button, HTML body,
 * picture and website button. The reminder, share, website, search and back handlers all read that
 * same first entry.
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

public class MallDetailActivity3 extends Activity{
	/**
	 * One instance is made in init and refilled each time the reminder is switched on, so every
	 * add passes the same object to noticeDao and to ActivitiesService.noticeList.
	 */
	private ActiveNotice activeNotice;//创建提醒对象。
	private ActiveNoticeDAO noticeDao;
	/**
	 * Only index 0 is read. As used here, its value array holds: 0 activity id, 1 title, 2 picture
	 * name, 3 HTML body, 4 start and 5 end in seconds, 6 website URL.
	 */
	private ArrayList<XmlEntity> detailActives;
	private ImageView active_content_pic;
	private TextView active_Title;
	private TextView active_Time;
	private TextView active_content_text;
	private ScrollView mall_active;
	/**
	 * Shared by the handler and the reminder click, and overwritten each time the reminder skin is
	 * swapped.
	 */
	private Bitmap bitImage;
	private BitmapDrawable bd;
	private Button mall_wetsite;
	private Button active_share;
	private Button active_clock;
	private Button active_btn_search;
	/**
	 * Set when content is shown, from whether a category 1 notice exists for this activity, and
	 * flipped by each reminder click.
	 */
	private boolean isClock;//提醒是否开启。
	private PreloadDAO ploadDao;
	/**
	 * Set by checkSQL before it posts REFRESH_INIT_ACTIVE_CONTENT_PIC, because the handler reads
	 * pload.content.
	 */
	private Preload pload = null;//预加载
	private ConfigDao cfgDao;
	private String aid;
	private String apk;
	/**
	 * Dismissed at the end of back, after the content is rendered.
	 */
	ComProgressDialog dialog;
	
	/**
	 * Tells the handler to render the cached Preload content.
	 */
	public static final int REFRESH_INIT_ACTIVE_CONTENT_PIC = 1;//用于判断更新那个控件组件。
	/**
	 * Tells the handler that msg.obj holds the file path of a downloaded picture.
	 */
	public static final int REFRESH_ACTIVE_CONTENT_PIC = 2;//用于判断更新那个控件组件。
	
	/**
	 * Built with the default constructor on the thread that creates the activity, so messages from
	 * the download thread reach the views through it.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(msg.what == REFRESH_INIT_ACTIVE_CONTENT_PIC){
				// Renders cached content; it mirrors the rendering in back, except for how a
				// missing picture is fetched.
				detailActives = (ArrayList<XmlEntity>) UrlServer.readXmlEntities(pload.content);
				if(detailActives != null && detailActives.size() > 0){
					mall_active.setVisibility(View.VISIBLE);
				}else{
					// An empty or unparsable list leaves the scroll view GONE and skips all
					// rendering.
					return;
				}
				active_Title.setText(detailActives.get(0).value[1]);
				active_Time.setText(StaticMethod.formatTimeToolShort(Integer.parseInt(detailActives.get(0).value[4])) + " - " +StaticMethod.formatTimeToolShort(Integer.parseInt(detailActives.get(0).value[5])));
				try{
					SimpleDateFormat simp = new SimpleDateFormat("yyyy:MM:dd");
					// yearTiem is local midnight of the start day minus one day. For a start on 10
					// Jun at 15:00 it is midnight of 9 Jun, so the reminder button appears only if
					// today is 8 Jun or earlier.
					long yearTiem = simp.parse(simp.format(Long.parseLong(detailActives.get(0).value[4]) * 1000)).getTime() - 24*60*60*1000;
					if(simp.parse(simp.format(System.currentTimeMillis())).getTime() < yearTiem){
						active_clock.setVisibility(View.VISIBLE);
						// A result of 1 is taken to mean a category 1 reminder already exists for
						// this activity id.
						if(noticeDao.findNoticeById(Integer.parseInt(detailActives.get(0).value[0]), 1) == 1){
							//更新提醒按钮为开启
							isClock = true;
							String imagePath=Skin.getSkinImg("btn_remind_on.png");
							bitImage = BitmapFactory.decodeFile(imagePath);
							if(bitImage != null){
								bd = new BitmapDrawable(bitImage);
								bd.setTargetDensity(IntoActivity.screenDensity);
								active_clock.setBackgroundDrawable(bd);
							}
						}else{
							//更新提醒按钮为关闭
							isClock = false;
							String imagePath=Skin.getSkinImg("btn_remind_off.png");
							bitImage = BitmapFactory.decodeFile(imagePath);
							if(bitImage != null){
								bd = new BitmapDrawable(bitImage);
								bd.setTargetDensity(IntoActivity.screenDensity);
								active_clock.setBackgroundDrawable(bd);
							}
						}
					}
				}catch(Exception e){
					
				}
				active_content_text.setText(Html.fromHtml(detailActives.get(0).value[3]));
				// The picture is looked up in FileUtils.imgPath under the shortened name. On a
				// miss, this handler is passed to loadBitmapToSD so the result returns with
				// REFRESH_ACTIVE_CONTENT_PIC.
				if(!detailActives.get(0).value[2].equals("")){
					//读文件
					Bitmap bitImage = BitmapFactory.decodeFile(FileUtils.imgPath+ImageUtils.interceptStringLength(detailActives.get(0).value[2]));
					// Set even when null, which clears the view until a download arrives.
					active_content_pic.setImageBitmap(bitImage);
					if (bitImage == null) {
						ImageUtils.loadBitmapToSD("http://appimg.mallguide.example/" + detailActives.get(0).value[2], handler,
								REFRESH_ACTIVE_CONTENT_PIC);
					}
				}
				// Both a null and an empty URL fall to the else branch, which shows the gray
				// placeholder.
				if(!"".equals(detailActives.get(0).value[6]) && detailActives.get(0).value[6] != null){
					mall_wetsite.setText(Html.fromHtml("<font size=\"25px\" color=\"#000\">进入商场网站</font>   <font size=\"18px\" color=\"#BEBEBE\">" + ImageUtils.interceptStringLength(detailActives.get(0).value[6]) + "</font>"));
				}else{
					//设置背景图片
					String imagePath=Skin.getSkinImg("btn_public_001_hover.png");
					Bitmap bitImage = BitmapFactory.decodeFile(imagePath);
					BitmapDrawable bd = new BitmapDrawable(bitImage);
					bd.setTargetDensity(IntoActivity.screenDensity);
					mall_wetsite.setBackgroundDrawable(bd);
					mall_wetsite.setTextColor(MallDetailActivity3.this.getResources().getColor(R.color.text_gray_color));
					mall_wetsite.setText(Html.fromHtml("<font size=\"18px\" color=\"#BEBEBE\">暂无商场网站地址</font>"));
				}
			}
			if(msg.what == REFRESH_ACTIVE_CONTENT_PIC){
				String url = (String) msg.obj;
				// A file that fails to decode is ignored, and the current image is kept.
				Bitmap myBitmap = BitmapFactory.decodeFile(url);
				if(myBitmap != null){
					active_content_pic.setImageBitmap(myBitmap);
				}
			}
		}
		
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content scroll view and the reminder button stay GONE until content is rendered.
		setContentView(R.layout.active_detail);
		
		//活动商场详情
		App.app.topActivityName="MallDetailActivity3";
		
		Intent i = this.getIntent();
		aid = i.getStringExtra("aid");
		apk = App.app.apk;
		
		//初始化组件
		active_Title = (TextView)findViewById(R.id.activeTitle);
		active_Time = (TextView)findViewById(R.id.activeTime);
		active_content_pic = (ImageView)findViewById(R.id.active_content_pic);
		active_content_text = (TextView)findViewById(R.id.active_content_text);
		mall_wetsite = (Button)findViewById(R.id.btn_into_net);
		active_share = (Button)findViewById(R.id.btn_active_share);
		active_share.setText(Html.fromHtml("分享给好友   <font size=\"20px\" color=\"#BEBEBE\">微博，短信，Email...</font>"));
		mall_active = (ScrollView)findViewById(R.id.mall_active);
		mall_active.setVisibility(View.GONE);
		active_clock = (Button)findViewById(R.id.btn_active_clock);
		active_clock.setVisibility(View.GONE);
		active_btn_search = (Button)findViewById(R.id.active_btn_search);
		
		// Called only after every view is found, because checkSQL may post rendering at once and
		// back writes to these views.
		init();
		
		Button btn_active_back = (Button)findViewById(R.id.btn_active_back);
		btn_active_back.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Without an "act" extra the click does nothing. With one, the caller's window
				// replaces this one in the flipper.
				String act = getIntent().getStringExtra("act");
				if(act != null){
					// The caller is shown again, and Back now goes to it.
					App.app.topActivityName = act;
					FrameActivity fa = (FrameActivity) getParent();
					// Both the back handlers and search use the slot registered for
					// "BrandSortActivity", whatever the value of act.
					int index = fa.viewMap.get("BrandSortActivity");
					ViewFlipper vf = (ViewFlipper) fa.getWindow().findViewById(R.id.activity_flipper);    
			        vf.removeView(vf.getCurrentView());  
			        
					Window localWindow = fa.getLocalActivityManager().getActivity(act).getWindow();
			
			        vf.addView(localWindow.getDecorView(), index);  
			        vf.setDisplayedChild(index);  
				}
            }
		});
		//搜索按钮点击事件
	    active_btn_search.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Swaps this screen for BrandSearchActivity3, started through the parent's local
				// activity manager and passed "act" so its own Back can return here.
				FrameActivity fa = (FrameActivity) getParent();
				int index = fa.viewMap.get("BrandSortActivity");
				ViewFlipper vf = (ViewFlipper) fa.getWindow().findViewById(R.id.activity_flipper);    
		        vf.removeView(vf.getCurrentView());
		        
		        Intent intent=new Intent(MallDetailActivity3.this,BrandSearchActivity3.class); 
		        intent.putExtra("act", "MallDetailActivity3");
		        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        Window localWindow = fa.getLocalActivityManager().startActivity("BrandSearchActivity3", intent);
		
		        vf.addView(localWindow.getDecorView(), index);  
		        vf.setDisplayedChild(index); 
		        
			}
		});
	    
		//提醒按钮监听事件。
		active_clock.setOnClickListener(new View.OnClickListener() { 
			
			@Override
			public void onClick(View v) {
				//获取活动开始时间
				int active_begin_time = Integer.parseInt(detailActives.get(0).value[4]);  
				if(isClock){
					// Turning the reminder off deletes the row for this activity id in category
					// "1".
					noticeDao.delete(detailActives.get(0).value[0], "1");
					String imagePath=Skin.getSkinImg("btn_remind_off.png");
					bitImage = BitmapFactory.decodeFile(imagePath);
					if(bitImage != null){
						bd = new BitmapDrawable(bitImage);
						bd.setTargetDensity(IntoActivity.screenDensity);
						active_clock.setBackgroundDrawable(bd);
					}
					Toast.makeText(MallDetailActivity3.this, "活动提醒已关闭", 1000).show();
					isClock = false;
				}else{
					// Turning it on fills the shared notice with the app's current seid and eid.
					activeNotice.setSpecilEmporium(App.app.seid);
					activeNotice.setEmporium(App.app.eid);
					activeNotice.setActive(detailActives.get(0).value[0]);
					activeNotice.setCategory("1");//1活动提醒。
					activeNotice.setContent("温馨提醒：" + detailActives.get(0).value[1] + "将于" + StaticMethod.formatTime_clock(Integer.parseInt(detailActives.get(0).value[4])) + "开始。");
					//每天提醒时间
					int noticeTime = noticeDao.findNoticeTime(1);
					String isOpenTime = cfgDao.get("startRemind");
					// dayOffset is the number of seconds since local midnight of the start. For a
					// start at 02:00 UTC under UTC+8, local time is 10:00, so dayOffset is 36000.
					int dayOffset = (active_begin_time + TimeZone.getDefault().getOffset(active_begin_time * 1000L) / 1000) % 86400;
					// A "startRemind" of "1" uses the configured window. beginTime and endTime are
					// divided by 1000 and treated as seconds into the day, which is counted here
					// from the UTC day (start % 86400), not from the local one.
					if("1".equals(isOpenTime)){
						String setBeginTime = cfgDao.get("beginTime");
						String setEndTime = cfgDao.get("endTime");
						// With D as the start's UTC midnight, this holds when noticeTime lies
						// between D-86400+begin and D-86400+end. The new reminder is then placed
						// five minutes after the existing one.
						if(noticeTime != 0 && active_begin_time - noticeTime - active_begin_time % 86400 <= 86400 - Integer.parseInt(setBeginTime)/1000 && active_begin_time - noticeTime - active_begin_time % 86400 >= (86400 - Integer.parseInt(setEndTime)/1000)){
							activeNotice.setNoticeTime(String.valueOf(noticeTime + 5 * 60));
						}else{
							// Otherwise the reminder goes at the window's begin time on the UTC
							// day before the start.
							activeNotice.setNoticeTime(String.valueOf((active_begin_time - 86400 + Integer.parseInt(setBeginTime)/1000) - active_begin_time % 86400));
						}
					}else{
						// With L as local midnight of the start, this holds when noticeTime lies
						// between 09:00 and 21:00 on the day before (L-15h to L-3h). The new
						// reminder is then placed five minutes after it.
						if(noticeTime != 0 && (active_begin_time - noticeTime - dayOffset) <= 15 * 60 *60 && (active_begin_time - noticeTime - dayOffset) >= 3 * 60 *60){
							activeNotice.setNoticeTime(String.valueOf(noticeTime + 5 * 60));
						}else{
							// This is the default fallback of 09:00 on the day before the start,
							// counted from the local day boundary.
							activeNotice.setNoticeTime(String.valueOf((active_begin_time - 86400 + 9 * 60 * 60) - dayOffset));
						}
					}
					// The latest time stored on the notice is the activity's start time.
					activeNotice.setMaxTime(String.valueOf(Integer.parseInt(detailActives.get(0).value[4])));
					activeNotice.setCreateTime(String.valueOf((StaticMethod.currentTimeSecs())));
					// After saving, the notice is also appended to ActivitiesService.noticeList
					// when that list exists, so the in-memory copy holds it too.
					noticeDao.add(activeNotice);
					if(ActivitiesService.noticeList != null){
						ActivitiesService.noticeList.add(activeNotice);
					}
					String imagePath=Skin.getSkinImg("btn_remind_on.png");
					bitImage = BitmapFactory.decodeFile(imagePath);
					if(bitImage != null){
						bd = new BitmapDrawable(bitImage);
						bd.setTargetDensity(IntoActivity.screenDensity);
						active_clock.setBackgroundDrawable(bd);
					}
					// The message shows the computed notice time, read back from the notice.
					Toast.makeText(MallDetailActivity3.this, "活动将在" + StaticMethod.formatTimeToolNotice(Long.parseLong(activeNotice.getNoticeTime())) + "提醒您", Toast.LENGTH_SHORT).show();
					isClock = true;
				}
			}
		});	
		
		mall_wetsite.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Opens the raw value[6] with a VIEW intent, and only when it is non-empty.
				if(detailActives != null && detailActives.size() > 0 && !"".equals(detailActives.get(0).value[6]) && detailActives.get(0).value[6] != null){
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
				// Shares the title and body as plain text, and only when the body is non-empty.
				if(detailActives != null && detailActives.size() > 0 && !"".equals(detailActives.get(0).value[3]) && detailActives.get(0).value[3] != null){
					Intent intent=new Intent(Intent.ACTION_SEND);
					System.out.println("分享：" + detailActives.get(0).value[3]);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
					// <br> becomes a newline before tags are stripped, or the line breaks would be
					// lost. Entities of 1 to 10 letters are dropped, not decoded, so
					// "A&nbsp;<b>B</b><br>C" becomes "AB\nC".
					intent.putExtra(Intent.EXTRA_TEXT, (detailActives.get(0).value[1] + "\n" + detailActives.get(0).value[3].replace("<br>", "\n").replaceAll("\\&[a-zA-Z]{1,10};", "")).replaceAll("<[^>]*>", "").toString());
					// The chooser is titled with this activity's title.
					Intent intent21 = Intent.createChooser(intent, getTitle());
					startActivity(intent21);
				}
			}
		});
	}
	
	public void init(){
		activeNotice = new ActiveNotice();
		ploadDao = new PreloadDAO(this);
		this.noticeDao = new ActiveNoticeDAO(this);//初始化数据库表。
		this.cfgDao = new ConfigDao(this);
		// The plain request string. It is encrypted for the URL, and its MD5 serves as the Preload
		// cache key.
		String key = "apk:"+apk+",scrsize:"+IntoActivity.getPx()+",app:soft,act:active,met:edetail,aid:"+aid;
		String param = new JiaMi().encryptor(key, "YOUR_ENCRYPTION_KEY");
		String url = StaticMethod.createStr(new String[]{"http://appservers.mallguide.example/index.php?run=", param});
		
		dialog = ComProgressDialog.show(this, url, new ComProgressDialog.OnHttpCallBack() {
			//处理已经下载好的content.
			public boolean checkSQL() {//判断预加载查询,如果存在则停止网络加载
				pload = ploadDao.getPreload(StaticMethod.md5(key));
				// judgeUseTime decides from pload.useTime whether the cached row is still usable.
				if(pload != null && MallActiveUtils.judgeUseTime(pload.useTime)){
					handler.sendEmptyMessage(REFRESH_INIT_ACTIVE_CONTENT_PIC);
					return false;
				}else{
					ploadDao.delete(StaticMethod.md5(key));
					return true;
				}
			}
			
			public void back(String content) {
				
				// key is passed along with the content to the XML parser.
				detailActives = UrlServer.parseXml_Pull_Detail(MallDetailActivity3.this, key, content);
				if(detailActives != null && detailActives.size() > 0){
					mall_active.setVisibility(View.VISIBLE);
					active_Title.setText(detailActives.get(0).value[1]);
					active_Time.setText(StaticMethod.formatTimeToolShort(Integer.parseInt(detailActives.get(0).value[4])) + " - " +StaticMethod.formatTimeToolShort(Integer.parseInt(detailActives.get(0).value[5])));
					try{
						SimpleDateFormat simp = new SimpleDateFormat("yyyy:MM:dd");
						long yearTiem = simp.parse(simp.format(Long.parseLong(detailActives.get(0).value[4]) * 1000)).getTime() - 24*60*60*1000;
						if(simp.parse(simp.format(System.currentTimeMillis())).getTime() < yearTiem){
							active_clock.setVisibility(View.VISIBLE);
							if(noticeDao.findNoticeById(Integer.parseInt(detailActives.get(0).value[0]), 1) == 1){
								//更新提醒按钮为开启
								isClock = true;
								String imagePath=Skin.getSkinImg("btn_remind_on.png");
								bitImage = BitmapFactory.decodeFile(imagePath);
								if(bitImage != null){
									bd = new BitmapDrawable(bitImage);
									bd.setTargetDensity(IntoActivity.screenDensity);
									active_clock.setBackgroundDrawable(bd);
								}
							}else{
								//更新提醒按钮为关闭
								isClock = false;
								String imagePath=Skin.getSkinImg("btn_remind_off.png");
								bitImage = BitmapFactory.decodeFile(imagePath);
								if(bitImage != null){
									bd = new BitmapDrawable(bitImage);
									bd.setTargetDensity(IntoActivity.screenDensity);
									active_clock.setBackgroundDrawable(bd);
								}
							}
						}
					}catch(Exception e){
						
					}
					active_content_text.setText(Html.fromHtml(detailActives.get(0).value[3]));
					if(!"".equals(detailActives.get(0).value[6]) && detailActives.get(0).value[6] != null){
						mall_wetsite.setText(Html.fromHtml("<font size=\"25px\" color=\"#000\">进入商场网站</font>   <font size=\"18px\" color=\"#BEBEBE\">" + ImageUtils.interceptStringLength(detailActives.get(0).value[6]) + "</font>"));
					}else{
						//设置背景图片
						String imagePath=Skin.getSkinImg("btn_public_001_hover.png");
						Bitmap bitImage = BitmapFactory.decodeFile(imagePath);
						BitmapDrawable bd = new BitmapDrawable(bitImage);
						bd.setTargetDensity(IntoActivity.screenDensity);
						mall_wetsite.setBackgroundDrawable(bd);
						mall_wetsite.setTextColor(getResources().getColor(R.color.text_gray_color));
						mall_wetsite.setText(Html.fromHtml("<font size=\"18px\" color=\"#BEBEBE\">暂无商场网站地址</font>"));
					}
					if(!detailActives.get(0).value[2].equals("")){
						//读文件
						Bitmap bitImage = BitmapFactory.decodeFile(FileUtils.imgPath+ImageUtils.interceptStringLength(detailActives.get(0).value[2]));
						// On a miss, the picture is downloaded on a separate thread instead of
						// through loadBitmapToSD.
						if(bitImage != null){
							active_content_pic.setImageBitmap(bitImage);
						}else{
							//本地没有图片时从网络下载并保存
							new Thread() {
					            Bitmap bitmage = null;
					            public void run() {
					        	    // Obtained before the download and sent only when the picture
					        	    // was fetched and saved.
					        	    Message msg = handler.obtainMessage();
					        	    msg.what = REFRESH_ACTIVE_CONTENT_PIC;
					            	bitmage = ImageUtils.returnBitmapFormNet("http://appimg.mallguide.example/" + detailActives.get(0).value[2]);
					            	try {
					                    if(bitmage != null){
					                    	String url = FileUtils.imgPath+ImageUtils.interceptStringLength(detailActives.get(0).value[2]);
					                    	// Saved under the same shortened name that the lookup
					                    	// above uses, so later visits find it locally.
					                    	boolean okImage = ImageUtils.saveBitmapToSD(ImageUtils.interceptStringLength(detailActives.get(0).value[2]), bitmage);
											// If the download or save fails, no message is sent
											// and the picture stays empty.
											if(okImage){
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
				// Dismissed after rendering, even when the list was empty.
				dialog.dismiss();
				
				//新手引导
				if(IntoActivity.is_version && App.is_first_into && detailActives != null && detailActives.size() > 0 && (Integer.parseInt(detailActives.get(0).value[4]) - StaticMethod.currentTimeSecs() > 24 * 60 * 60)){
					try {
						String help_image_name = "";
				        // The asset is chosen by the screen size string from IntoActivity.getPx.
				        if(IntoActivity.getPx().equals("320x480")){
				        	help_image_name = "help_active_480.png";
						}else if(IntoActivity.getPx().equals("480x800")){
							help_image_name = "help_active_800.png";
						}else if(IntoActivity.getPx().equals("640x960")){
							help_image_name = "help_active_960.png";
						}
				        InputStream helpStream = MallDetailActivity3.this.getAssets().open(help_image_name);
				        Bitmap b;
				        try {
				        	b = BitmapFactory.decodeStream(helpStream);
				        } finally {
				        	// The stream is closed even when decoding throws.
				        	helpStream.close();
				        }
						// Cleared before the dialog is shown, so the guide appears only once while
						// the flag stays false.
						App.is_first_into = false;
				        new MenuDialog(MallDetailActivity3.this, b).show();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}		
			}
			
			@Override
			public void doFailed() {
				
			}
		});
	}
	
	
	//处理返回键，返回上一个界面。
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		// Back is always consumed. Without an "act" extra it does nothing, and with one it
		// restores the caller's window as the back button does.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			String act = getIntent().getStringExtra("act");
			if(act != null){
				// The caller is shown again, and Back now goes to it.
				App.app.topActivityName = act;
				FrameActivity fa = (FrameActivity) getParent();
				int index = fa.viewMap.get("BrandSortActivity");
				ViewFlipper vf = (ViewFlipper) fa.getWindow().findViewById(R.id.activity_flipper);    
		        vf.removeView(vf.getCurrentView());   
				
				Window localWindow = fa.getLocalActivityManager().getActivity(act).getWindow();
		
		        vf.addView(localWindow.getDecorView(), index);  
		        vf.setDisplayedChild(index);  
			}
		 return true; 
		 } 
		 // Other keys get the default handling.
		 return super.onKeyDown(keyCode, event); 
	}
}
