/*
 * Shows the details of one promotional activity, chosen by the "aid" intent extra, as a child page
 * inside a FrameActivity host that swaps child windows in a ViewFlipper. init builds a request
 * whose key both names the server call and keys a local Preload cache. The ComProgressDialog
 * callbacks then fill the views in one of two ways. A valid cached entry is posted to the handler
 * as REFRESH_INIT_FAVORABLE_CONTENT_PIC, and a server response goes to back; both fill the title,
 * dates, text, picture and reminder button. A picture missing on disk is downloaded, and its saved
 * path arrives as REFRESH_FAVORABLE_CONTENT_PIC. Navigation shares the App.count_forwards4 stack:
 * onCreate pushes the caller's name, and the back button or BACK key pops it and restores that
 * caller's window.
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
 * 优惠活动详情页面
 */
public class FavorableDetailActivity4 extends Activity{
	
	/**
	 * Message code for the cached path: the handler parses pload.content and fills the page, so it
	 * is only sent after pload holds a usable entry.
	 */
	public static final int REFRESH_INIT_FAVORABLE_CONTENT_PIC = 1;
	/**
	 * Message code whose obj is the path of a picture already saved to local storage; the handler
	 * only decodes and shows it.
	 */
	public static final int REFRESH_FAVORABLE_CONTENT_PIC = 2;
	
	/**
	 * 优惠活动标题
	 */
	private TextView favorable_Title;
	
	/**
	 * 优惠活动时间段描述
	 */
	private TextView favorable_Time;
	
	/**
	 * 广告图片 
	 */
	private ImageView favorable_content_pic;
	
	/**
	 * 优惠活动文字简介
	 */
	private TextView favorable_content_text;
	
	/**
	 * 访问网站
	 */
	private Button mall_wetsite;
	
	/**
	 * 分享给好友
	 */
	private Button favorable_share;
	
	/** 包含优惠活动的滚动视图  */
	private ScrollView favorable_scrollview;

	/** 服务器根据aid返回的活动list集合  */
	private ArrayList<XmlEntity> favorableActives;
	
	/**
	 * Last field of the request key, so each activity gets its own cache entry and server query.
	 */
	private String aid;
	
	/**
	 * Copied from App.app.apk in onCreate and placed first in the request key.
	 */
	private String apk;
	
	private PreloadDAO ploadDao = null;
	
	/**
	 * Assigned in checkSQL before REFRESH_INIT_FAVORABLE_CONTENT_PIC is sent; the handler reads
	 * its content field.
	 */
	private Preload pload = null;
	
	/** 顶部搜索按钮 */
	private Button active_btn_search;
	
	/** 活动提醒按钮  */
	private Button favorbale_clock;
	
	/** 获取本地活动提醒list  */
	private ActiveNoticeDAO noticeDao;
	
	/** 当前活动的提醒数据实体  */
	private ActiveNotice activeNotice;
	
	/** 是否设置了活动提醒  */
	private boolean isClock;
	
	/** 闹钟的图标  */
	private BitmapDrawable bd;
	
	/** 闹钟设置状态的图片  */
	private Bitmap bitImage;
	
	/**
	 * Supplies "startRemind", "beginTime" and "endTime", which switch the reminder timing to the
	 * user's own quiet-hours window.
	 */
	private ConfigDao cfgDao;
	
	/**
	 * The field that back dismisses once the views are filled; the MenuDialog local later in back
	 * is a separate object.
	 */
	ComProgressDialog dialog;
	
	/**
	 * Built during construction on the UI thread, so handleMessage runs there; the download thread
	 * in back touches views only through this handler.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(msg.what == REFRESH_INIT_FAVORABLE_CONTENT_PIC){
				
				// Entry 0 carries every field the page uses: value[0] activity id, [1] title, [2]
				// picture name, [3] HTML text, [4] and [5] start and end in epoch seconds, [10]
				// store id.
				favorableActives = (ArrayList<XmlEntity>)UrlServer.readXmlEntities(pload.content);
				
				if(favorableActives != null && favorableActives.size()>0){

					favorable_scrollview.setVisibility(View.VISIBLE);
					
					favorable_Title.setText(favorableActives.get(0).value[1]);
					
					// Non-numeric times throw outside the try below, so the rest of the page is
					// left unfilled.
					favorable_Time.setText(StaticMethod.formatTimeToolShort(Integer.parseInt(favorableActives.get(0).value[4])) + " - " + 
								StaticMethod.formatTimeToolShort(Integer.parseInt(favorableActives.get(0).value[5])));
					
					// Both the start and the current time are cut to a calendar day in the default
					// time zone by formatting and re-parsing; the button appears only if today is
					// before the day preceding the start, e.g. start on the 10th shows it on the
					// 8th but not the 9th; any parse failure leaves it hidden.
					try{
						SimpleDateFormat simp = new SimpleDateFormat("yyyy:MM:dd");
						long yearTiem = simp.parse(simp.format(Long.parseLong(favorableActives.get(0).value[4]) * 1000)).getTime() - 24 * 60 * 60 * 1000;
						if(simp.parse(simp.format(System.currentTimeMillis())).getTime() < yearTiem){//活动开始前一天之前才可设置提醒
							favorbale_clock.setVisibility(View.VISIBLE);
							// A result of 1 for this id in category 2 means a reminder is stored,
							// so the button opens in the "on" state and a click deletes it.
							if(noticeDao.findNoticeById(Integer.parseInt(favorableActives.get(0).value[0]),2) == 1){//是否提醒本场活动
								isClock = true;
								String imagePath = Skin.getSkinImg("btn_remind_on.png");
								bitImage = BitmapFactory.decodeFile(imagePath);
				            	if (null != bitImage){
				            		bd = new BitmapDrawable(bitImage);
				            		bd.setTargetDensity(IntoActivity.screenDensity);
				            		favorbale_clock.setBackgroundDrawable(bd);
				            	}
							}else{
								isClock = false;
								String imagePath = Skin.getSkinImg("btn_remind_off.png");
								bitImage = BitmapFactory.decodeFile(imagePath);
				            	if (null != bitImage){
				            		bd = new BitmapDrawable(bitImage);
				            		bd.setTargetDensity(IntoActivity.screenDensity);
				            		favorbale_clock.setBackgroundDrawable(bd);
				            	}
							}
						}
					}catch (Exception e){}
					
					favorable_content_text.setText(Html.fromHtml(favorableActives.get(0).value[3]));

					// An empty picture name skips the picture entirely; otherwise the locally
					// saved copy is tried first.
					if(!"".equals(favorableActives.get(0).value[2])){
						Bitmap bitImage = BitmapFactory.decodeFile(FileUtils.imgPath + ImageUtils.interceptStringLength(favorableActives.get(0).value[2]));
						favorable_content_pic.setImageBitmap(bitImage);
						if (bitImage == null) {
							// On a local miss the download is handed to loadBitmapToSD together
							// with this handler and REFRESH_FAVORABLE_CONTENT_PIC, whereas back
							// downloads on its own thread.
							ImageUtils.loadBitmapToSD("http://appimg.shop.example/" + favorableActives.get(0).value[2], handler,
									REFRESH_FAVORABLE_CONTENT_PIC);
						}
					}
				}
			}
			if(msg.what == REFRESH_FAVORABLE_CONTENT_PIC){
				String url = (String)msg.obj;
				// A failed decode leaves the image view as it was.
				Bitmap myBitmap = BitmapFactory.decodeFile(url);
				if (myBitmap != null) {
					favorable_content_pic.setImageBitmap(myBitmap);
				}
			}
		}
    };
    
	/**
	 * All views are looked up before init runs, because the handler and back write to these fields
	 * when data arrives.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.favorable_detail);
      
      // Records this page as the top page; the back paths reset it to the caller's name.
      App.app.topActivityName = "FavorableDetailActivity4";
      
      aid = this.getIntent().getStringExtra("aid");
      
      apk = App.app.apk ;
      
      favorable_Title = (TextView)findViewById(R.id.favorableTitle);
      
      favorable_Time = (TextView)findViewById(R.id.favorableTime);
      
      favorable_content_pic = (ImageView)findViewById(R.id.favorable_content_pic);
      
      favorable_content_text = (TextView)findViewById(R.id.favorable_content_text);
      
      mall_wetsite = (Button)findViewById(R.id.btn_into_net);
      
      favorable_share = (Button)findViewById(R.id.btn_favorable_share);
      favorable_share.setText(Html.fromHtml("分享给好友   <font size=\"20px\" color=\"#BEBEBE\">微博，短信，Email...</font>"));
      
      favorable_scrollview = (ScrollView)findViewById(R.id.favorable_scrollview);
      // Hidden until a non-empty list arrives, so a failed or empty load shows nothing.
      favorable_scrollview.setVisibility(View.GONE);
      
      favorbale_clock = (Button)findViewById(R.id.btn_favorable_clock);
      // Stays hidden unless the date check in the fill code passes.
      favorbale_clock.setVisibility(View.GONE);
      
      active_btn_search = (Button)findViewById(R.id.favorable_btn_search);
      
      
	  // Pushes the caller's name onto the shared stack; the back paths peek and pop this same
	  // entry.
	  Bundle bundle = getIntent().getExtras();
	  if(bundle!=null){
		  String act = bundle.getString("act");
		  App.count_forwards4.add(act);
	  }

      
      init();
      
      /**
       * 返回  监听器
       */
      Button btn_favorable_back = (Button)findViewById(R.id.btn_favorable_back);
	  btn_favorable_back.setOnClickListener(new View.OnClickListener(){

		  public void onClick(android.view.View v) {
			  // Peeks at the top entry, so the stack must hold at least the entry pushed in
			  // onCreate; a null top does nothing and leaves the entry in place.
			  String act = App.count_forwards4.get(App.count_forwards4.size()-1);
			  
			  if(act !=null){
					App.app.topActivityName =act;
					
					FrameActivity parent = (FrameActivity)getParent();
					// Slot index shared by every child page in the host; the current view is
					// removed before the caller's view is added at the same index, so the page is
					// replaced in place.
					int exitId = parent.viewMap.get("MoreActivity");
					/* 拿到子页面容器 */
			        ViewFlipper flipper = (ViewFlipper) parent.getWindow().findViewById(R.id.activity_flipper);
			        flipper.removeView(flipper.getCurrentView());
			        
					App.count_forwards4.remove(App.count_forwards4.size()-1);
					
					// Fetches the caller's existing window by its LocalActivityManager id instead
					// of starting it again, so the caller keeps its state.
					Window window = parent.getLocalActivityManager().getActivity(act).getWindow();
					
					flipper.addView(window.getDecorView(), exitId);
					flipper.setDisplayedChild(exitId);
			  }  
		  }
	  });
	  
	  /**
       * 搜索 监听器
       */
	  active_btn_search.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				FrameActivity parent = (FrameActivity) getParent();
				int exitId = parent.viewMap.get("MoreActivity");
				ViewFlipper flipper = (ViewFlipper) parent.getWindow().findViewById(R.id.activity_flipper);
				flipper.removeView(flipper.getCurrentView());
				
		        Intent intent = new Intent(FavorableDetailActivity4.this, BrandSearchActivity4.class); 
		        // Passes this page's name as "act", the same extra this page reads and pushes in
		        // onCreate.
		        intent.putExtra("act", "FavorableDetailActivity4");
		        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
		        Window window =parent.getLocalActivityManager().startActivity("BrandSearchActivity4", intent);
		        flipper.addView(window.getDecorView(), exitId);
		        flipper.setDisplayedChild(exitId);
			}
		});
	  
	  /**
       *  设置活动提醒 监听器
       */
	  favorbale_clock.setOnClickListener(new View.OnClickListener(){

	    @Override
	    public void onClick(View v) {
		  // Only reachable once the button is visible, which needs a non-empty list, so entry 0
		  // exists.
		  int active_begin_time  = Integer.parseInt(favorableActives.get(0).value[4]);
		  if(isClock){//判断本活动是否已设置了活动提醒
			  // Turning off deletes by activity id and category "2", the same pair the fill code
			  // looks up.
			  noticeDao.delete(favorableActives.get(0).value[0], "2");
			  String imagePath = Skin.getSkinImg("btn_remind_off.png");
			  bitImage = BitmapFactory.decodeFile(imagePath);
			  if (null != bitImage){
				  bd = new BitmapDrawable(bitImage);
				  bd.setTargetDensity(IntoActivity.screenDensity);
				  favorbale_clock.setBackgroundDrawable(bd);
			  }            
			  Toast.makeText(FavorableDetailActivity4.this, "活动提醒已关闭", 1000).show();
			  isClock = false;
		  }else{
			  // Reuses the single ActiveNotice made in init, overwriting its fields each time a
			  // reminder is turned on.
			  activeNotice.setSpecilEmporium(App.app.seid);
			  activeNotice.setEmporium(App.app.eid);
			  activeNotice.setActive(favorableActives.get(0).value[0]);
			  activeNotice.setCategory("2");
			  activeNotice.setContent("温馨提醒：" + favorableActives.get(0).value[1] + "将于" + 
					  StaticMethod.formatTime_clock(Integer.parseInt(favorableActives.get(0).value[4])) + "开始。");
			  // Returns the last reminder time in epoch seconds, or 0 when none exists; 0 always
			  // selects the fixed-time branches below.
			  int noticeTime = noticeDao.findNoticeTime(2);//获取上次设置的提醒时间
			  SimpleDateFormat simpleDateFormat = new  SimpleDateFormat("yyyy:MM月dd日 HH:mm"); 
			  String forSimpleTime = simpleDateFormat.format(Long.parseLong("1329958800") * 1000);
			  // Seconds from local midnight to the start, e.g. start 1000000 in UTC gives 1000000
			  // % 86400 = 49600.
			  int dayOffset = (active_begin_time + TimeZone.getDefault().getOffset(active_begin_time * 1000L) / 1000) % 86400;
			  String isOpenTime =  cfgDao.get("startRemind");
			  // Quiet-hours mode uses the stored beginTime and endTime in milliseconds and cuts
			  // the day at start % 86400. The last reminder plus five minutes is reused only if it
			  // fell between those times on the previous day. Otherwise the reminder goes at
			  // beginTime on the previous day, e.g. begin 36000000 and start 1000000 give 1000000
			  // - 86400 + 36000 - 49600 = 900000.
			  if("1".equals(isOpenTime)){//如果开启免打扰模式
				  String  setBeginTime = cfgDao.get("beginTime");
				  String  setEndTime = cfgDao.get("endTime");
				  if(noticeTime!=0 
						  && (active_begin_time-noticeTime-active_begin_time%86400<=86400-Integer.parseInt(setBeginTime)/1000) 
						  && active_begin_time-noticeTime-active_begin_time%86400 >= 86400-Integer.parseInt(setEndTime)/1000)
					  activeNotice.setNoticeTime(String.valueOf(noticeTime + 300));
				  else activeNotice.setNoticeTime(String.valueOf(active_begin_time-86400+Integer.parseInt(setBeginTime)/1000-active_begin_time%86400));
			  }else{
					// Same arithmetic with a fixed window. A gap of 10800–54000 seconds means the
					// last notice lay between 09:00 and 21:00 of the previous day. For example, in UTC,
					// start 1000000 gives day start 950400, previous day 864000, and a default
					// notice at 896400.
					if(noticeTime!=0 && active_begin_time-noticeTime-dayOffset<=54000 && active_begin_time-noticeTime-dayOffset>=10800){//默认的提醒模式
						// Adding 300 seconds stacks reminders for several activities five minutes
						// apart inside the window instead of firing them together.
						activeNotice.setNoticeTime(String.valueOf(noticeTime + 300));//上次提醒时间之后五分钟
					}else activeNotice.setNoticeTime(String.valueOf(active_begin_time-86400+32400-dayOffset));//活动开始前一天的早上九点
				}
			  // The start time is round-tripped through int, so a non-numeric value throws before
			  // anything is saved.
			  activeNotice.setMaxTime(String.valueOf(Integer.parseInt(favorableActives.get(0).value[4])));
			  activeNotice.setCreateTime(String.valueOf(StaticMethod.currentTimeSecs()));
			  noticeDao.add(activeNotice);
			  // Appends to the service's in-memory list only when it exists, so a running service
			  // sees the reminder without rereading the database.
			  if(ActivitiesService.noticeList!=null) ActivitiesService.noticeList.add(activeNotice);
			  String imagePath = Skin.getSkinImg("btn_remind_on.png");
		      bitImage = BitmapFactory.decodeFile(imagePath);
              if (null != bitImage){
            	  bd = new BitmapDrawable(bitImage);
            	  bd.setTargetDensity(IntoActivity.screenDensity);
            	  favorbale_clock.setBackgroundDrawable(bd);
              }            
		      // Shows the notice time just computed in whichever branch was taken.
		      Toast.makeText(FavorableDetailActivity4.this, "活动将在" + StaticMethod.formatTimeToolNotice((Long.parseLong(activeNotice.getNoticeTime()))) 
		    		  + "提醒您", 0).show();
		      isClock = true;
		  }
	    }
	  });
	  
	  /**
       * 访问网站  监听器
       */
	  mall_wetsite.setOnClickListener(new View.OnClickListener(){

	    public void onClick(View v) {
			if(favorableActives !=null && favorableActives.size()>0){
				// Entry field 10 is passed as "sid" to open the related store page.
				String sid = favorableActives.get(0).value[10];
				FrameActivity parent = (FrameActivity) getParent();
				int exitId = parent.viewMap.get("MoreActivity");
				ViewFlipper flipper = (ViewFlipper) parent.getWindow().findViewById(R.id.activity_flipper);
				flipper.removeView(flipper.getCurrentView());
				Intent intent= new Intent(FavorableDetailActivity4.this,StoreDetailActivity4.class);
				intent.putExtra("sid", sid);
		        intent.putExtra("act", "FavorableDetailActivity4");
		        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        // Starts the store page through the same parent, cast to ActivityGroup, and places
		        // it in the shared flipper slot.
		        Window window = ((ActivityGroup) getParent()).getLocalActivityManager().startActivity("StoreDetailActivity4", intent);
		        flipper.addView(window.getDecorView(), exitId);
		        flipper.setDisplayedChild(exitId);
			}
	      
	    }
	  });
	  
	  /**
       * 分享好友  监听器
       */ 
	  favorable_share.setOnClickListener(new View.OnClickListener(){

	    public void onClick(View v) {

	      if(favorableActives !=null && favorableActives.size()>0){
	        Intent intent = new Intent(Intent.ACTION_SEND); 
	        intent.setType("text/plain");
	        intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
	        // <br> must become a newline before tags are stripped, or line breaks are lost.
	        // Entities of 1–10 letters are dropped. For example, "A<br>&nbsp;<b>B</b>" becomes
	        // "A\nB".
	        intent.putExtra(Intent.EXTRA_TEXT, (favorableActives.get(0).value[1] + "\n" + 
	        		favorableActives.get(0).value[3].replace("<br>", "\n").replaceAll("\\&[a-zA-Z]{1,10};", "")).
	        		replaceAll("<[^>]*>", ""));
	        // NEW_TASK lets the chooser start from this child page; the chooser title is this
	        // activity's title.
	        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        intent = Intent.createChooser(intent, getTitle()); 
	        FavorableDetailActivity4.this.startActivity(intent);
	        
	      }
	    }
	  });
	  

	  
	}
	
	/**
	 * Creates the DAOs and the reusable notice that the listeners use, so onCreate calls it before
	 * any click can arrive. The same key string is encrypted into the URL and MD5-hashed as the
	 * cache id.
	 */
	public void init(){
		activeNotice = new ActiveNotice();
		ploadDao = new PreloadDAO(this);  
		noticeDao = new ActiveNoticeDAO(this);
		cfgDao = new ConfigDao(this);
		final String key = "apk:"+apk+",scrsize:" + IntoActivity.getPx()+",app:soft,act:active,met:sdetail,aid:"+aid;
		final String url = StaticMethod.createStr(new String[]{"http://appservers.shop.example/index.php?run=", new JiaMi().encryptor(key, "ENCRYPTION_KEY_PLACEHOLDER")});
		
		dialog = ComProgressDialog.show(this,url,new ComProgressDialog.OnHttpCallBack(){
			
			@Override
			public boolean checkSQL() {
				// Looks up the cache by the MD5 of the plain key; judgeUseTime decides whether the
				// entry's useTime still allows use.
				pload = ploadDao.getPreload(StaticMethod.md5(key));
				if(pload!=null && MallActiveUtils.judgeUseTime(pload.useTime)){
					handler.sendEmptyMessage(REFRESH_INIT_FAVORABLE_CONTENT_PIC);
					// Returns false once cached data has been posted to the handler, and true
					// otherwise after deleting any stale or missing entry.
					return false;
				}else ploadDao.delete(StaticMethod.md5(key));
				return true;
			}

			@Override
			public void back(String content) {
				
				// Passes the key along with the response, the same key whose MD5 checkSQL looks
				// up.
				favorableActives = UrlServer.parseXml_Pull_Detail(FavorableDetailActivity4.this,key,content);
				
				if(favorableActives != null && favorableActives.size()>0){

					favorable_scrollview.setVisibility(View.VISIBLE);
					
					favorable_Title.setText(favorableActives.get(0).value[1]);
					
					favorable_Time.setText(StaticMethod.formatTimeToolShort(Integer.parseInt(favorableActives.get(0).value[4])) + " - " + 
								StaticMethod.formatTimeToolShort(Integer.parseInt(favorableActives.get(0).value[5])));
					
					try{
						SimpleDateFormat simp = new SimpleDateFormat("yyyy:MM:dd");
						long yearTiem = simp.parse(simp.format(Long.parseLong(favorableActives.get(0).value[4]) * 1000)).getTime() - 24 * 60 * 60 * 1000;
						if(simp.parse(simp.format(System.currentTimeMillis())).getTime() < yearTiem){//活动开始前一天之前才可设置提醒
							favorbale_clock.setVisibility(View.VISIBLE);
							if(noticeDao.findNoticeById(Integer.parseInt(favorableActives.get(0).value[0]),2) == 1){//是否提醒本场活动
								isClock = true;
								String imagePath = Skin.getSkinImg("btn_remind_on.png");
								bitImage = BitmapFactory.decodeFile(imagePath);
				            	if (null != bitImage){
				            		bd = new BitmapDrawable(bitImage);
				            		bd.setTargetDensity(IntoActivity.screenDensity);
				            		favorbale_clock.setBackgroundDrawable(bd);
				            	}
							}else{
								isClock = false;
								String imagePath = Skin.getSkinImg("btn_remind_off.png");
								bitImage = BitmapFactory.decodeFile(imagePath);
				            	if (null != bitImage){
				            		bd = new BitmapDrawable(bitImage);
				            		bd.setTargetDensity(IntoActivity.screenDensity);
				            		favorbale_clock.setBackgroundDrawable(bd);
				            	}
							}
						}
					}catch (Exception e){}
					
					favorable_content_text.setText(Html.fromHtml(favorableActives.get(0).value[3]));
					

					if(!"".equals(favorableActives.get(0).value[2])){
						Bitmap bitImage = BitmapFactory.decodeFile(FileUtils.imgPath + ImageUtils.interceptStringLength(favorableActives.get(0).value[2]));
						if(bitImage !=null) favorable_content_pic.setImageBitmap(bitImage);
						else{
							// Downloads off the UI thread and saves the file under the same name
							// the local lookup uses; a message is sent only if both the download
							// and the save succeed.
							new Thread(){
								
								private Bitmap bitmage = null;
								
								@Override
								public void run() {
									Message msg = handler.obtainMessage();
									msg.what = REFRESH_FAVORABLE_CONTENT_PIC;
									bitmage = ImageUtils.returnBitmapFormNet("http://appimg.shop.example/" 
																			+ favorableActives.get(0).value[2]);
									try{
										if(bitmage !=null){
											String url = FileUtils.imgPath + ImageUtils.interceptStringLength(favorableActives.get(0).value[2]);
											boolean okImage = ImageUtils.saveBitmapToSD(ImageUtils.interceptStringLength(favorableActives.get(0).value[2]), bitmage);
											if(okImage){
												msg.obj = url;
												handler.sendMessage(msg);
											}
										}
									}catch (Exception e) {
										e.printStackTrace();
									}
								}
							}.start();
						}
					}
				}
				// Dismissed whether or not the list was empty, after the views are filled.
				dialog.dismiss();
				
				// A guide image is shown only for this version type, on first entry, and when the
				// activity starts more than a day away, the case in which the reminder button can
				// appear.
				if(IntoActivity.is_version && favorableActives != null && favorableActives.size()>0){//判断版本类型，才能使用向导
					if(App.is_first_into){//判断是否第一次进入，才显示向导
						if(Integer.parseInt(favorableActives.get(0).value[4]) - StaticMethod.currentTimeSecs() > 24*60*60){//判断活动是否为一天后开始的活动
							try {
								String help_image_name = "";
								//显示活动提醒向导图片
								if(IntoActivity.getPx().equals("320x480")){
									help_image_name = "help_active_480.png";
								}else if(IntoActivity.getPx().equals("480x800")){
									help_image_name = "help_active_800.png";
								}else if(IntoActivity.getPx().equals("640x960")){
									help_image_name = "help_active_960.png";
								}
								InputStream in = FavorableDetailActivity4.this.getAssets().open(help_image_name);
								Bitmap   b;
								try {
									b   =   BitmapFactory.decodeStream(in);
								} finally {
									in.close();
								}
								// The flag is cleared only after the image was read, so a read
								// failure leaves the guide pending for the next visit.
								App.is_first_into = false;
								MenuDialog dialog = new MenuDialog(FavorableDetailActivity4.this, b);
								dialog.show();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
				
			}

			@Override
			public void doFailed() {}
		});
		
		
	}
	
	  /**
	   * Mirrors the back button; BACK is consumed even when the top entry is null, so the host
	   * never handles it here.
	   */
	  public boolean onKeyDown(int keyCode, KeyEvent event) { 
		  if (keyCode == KeyEvent.KEYCODE_BACK) {
			  	String act = App.count_forwards4.get(App.count_forwards4.size()-1);
			  	if(act !=null){
					App.app.topActivityName =act;
					FrameActivity parent = (FrameActivity)getParent();
					int exitId = parent.viewMap.get("MoreActivity");
            
					/* 拿到子页面容器 */
					ViewFlipper flipper = (ViewFlipper) parent.getWindow().findViewById(R.id.activity_flipper);
					flipper.removeView(flipper.getCurrentView());
					App.count_forwards4.remove(App.count_forwards4.size()-1);
					
					Window window = parent.getLocalActivityManager().getActivity(act).getWindow();
           
					flipper.addView(window.getDecorView(), exitId);
					flipper.setDisplayedChild(exitId);
				}  
			return true;
		  }
		  return super.onKeyDown(keyCode, event); 
	  }
}
