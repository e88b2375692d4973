/*
 * Shows one mall promotion, chosen by the "aid" extra, as a page inside a FrameActivity's
 * ViewFlipper. init() starts the load through ComProgressDialog: checkSQL either renders a
 * still-valid cached Preload through the handler, or back() parses the server reply and renders
 * it. Both paths fill detailActives, and every button listener reads entry 0 of it. The reminder
 * button adds or deletes a row in ActiveNoticeDAO, and isClock tracks which state it is in. Back
 * and brand search swap decor views in the parent flipper, at the slot stored under
 * "FavorableActivity".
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

public class MallDetailActivity2 extends Activity {
	
	private ConfigDao cfgDao;
	
	private Button mall_wetsite;
	
	private Button active_share;
	
	private TextView active_Title;
	
	private TextView active_Time;
	
	private ImageView active_content_pic;
	
	private TextView active_content_text;
	 
	private String aid;
	
	/**
	 * Cached server reply for this request key. checkSQL sets it, and the handler's first message
	 * reads it.
	 */
	private Preload pload = null;
	
	//用户添加活动通知项数据
	private ActiveNotice activeNotice;
	
	private Button active_clock;
	
	private Button active_btn_search;
	
	/**
	 * True while a category "1" reminder exists for this promotion. It decides whether a click on
	 * the reminder button deletes the reminder or adds one.
	 */
	private boolean isClock;
	
	private BitmapDrawable bd;
	
	/**
	 * Every reskin of the reminder button reuses this field and bd, so each decode replaces the
	 * previous reference.
	 */
	private Bitmap bitImage = null;
	
    private PreloadDAO ploadDao;
    
    private ScrollView mall_active;

	
    /**
	 * Called when the activity is first created.
	 */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.active_detail);
        App.app.topActivityName = "MallDetailActivity2";
        // The promotion id goes into the request key, so each id gets its own cache entry.
        aid = getIntent().getStringExtra("aid");
        // apk must be set before init() runs, because init() puts it into the request key.
        apk = App.app.apk;
        active_Title = (TextView) findViewById(R.id.activeTitle);
        active_Time = (TextView) findViewById(R.id.activeTime);
        active_content_pic = (ImageView) findViewById(R.id.active_content_pic);
        active_content_text = (TextView) findViewById(R.id.active_content_text);
        mall_wetsite = (Button)findViewById(R.id.btn_into_net);
        active_share = (Button)findViewById(R.id.btn_active_share);
        active_share.setText(Html.fromHtml("分享给好友   <font size=\"20px\" color=\"#BEBEBE\">微博，短信，Email...</font>"));
        mall_active = (ScrollView)findViewById(R.id.mall_active);//活动详细
        // The detail view stays hidden until a non-empty result is rendered, so an empty or failed
        // load shows none of these views.
        mall_active.setVisibility(View.GONE);
        //设置闹钟按钮
        active_clock = (Button)findViewById(R.id.btn_active_clock);
        // The reminder button is shown later only when the start date is at least two calendar
        // days ahead.
        active_clock.setVisibility(View.GONE);
        //按品牌搜索按钮
        active_btn_search = (Button)findViewById(R.id.active_btn_search);
        // init() creates the DAOs and activeNotice that the reminder listener uses, and it starts
        // the load that fills detailActives.
        init();
        //返回按钮
        Button btn_active_back = (Button)findViewById(R.id.btn_active_back);
        btn_active_back.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {
            	// Without an "act" extra there is no caller to restore, and the click does
            	// nothing.
            	String act = getIntent().getStringExtra("act");
            	if(act != null){
	            	// The caller is shown again, and Back now goes to it.
	            	App.app.topActivityName = act;
	            	FrameActivity frameActivity = (FrameActivity) getParent();
	            	// The restored caller always goes into the slot registered as
	            	// "FavorableActivity", whatever act names. viewMap.get is unboxed to int, so
	            	// that key must be present.
	            	int viewIndex = frameActivity.viewMap.get("FavorableActivity");// 得到要显示的activity
	            	ViewFlipper container = (ViewFlipper) frameActivity.getWindow().findViewById(R.id.activity_flipper);// 得到装载的容器
	            	container.removeView(container.getCurrentView());// 移除
	            	Window subActivity = frameActivity.getLocalActivityManager().getActivity(act).getWindow();// 重新获得
	            	container.addView(subActivity.getDecorView(), viewIndex);
	            	container.setDisplayedChild(viewIndex);
            	}
            	
            }
        });
        
        //按品牌搜索
        active_btn_search.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {
            	FrameActivity frameActivity = (FrameActivity) getParent();
            	int viewIndex = frameActivity.viewMap.get("FavorableActivity");// 得到要显示的activity
            	ViewFlipper container = (ViewFlipper) frameActivity.getWindow().findViewById(R.id.activity_flipper);// 得到装载的容器
            	container.removeView(container.getCurrentView());// 移除
            	Intent intent = new Intent(MallDetailActivity2.this,BrandSearchActivity2.class);
            	// Passes this activity's id as "act", the same extra this screen reads when going
            	// back.
            	intent.putExtra("act", "MallDetailActivity2");
            	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            	Window  subActivity = frameActivity.getLocalActivityManager().startActivity("BrandSearchActivity2", intent);
            	container.addView(subActivity.getDecorView(), viewIndex);
            	container.setDisplayedChild(viewIndex);
            	
            }
        });
        
        //点击添加提醒按钮
        active_clock.setOnClickListener(new View.OnClickListener() {
        	
        	
        	
			public void onClick(View v) {
				// value[4] is the start time in epoch seconds. It is read before either branch.
				// The button only becomes visible after a non-empty load, so entry 0 exists here.
				int active_begin_time = Integer.parseInt(detailActives.get(0).value[4]);
				//点击已经提醒按钮，该活动取消提醒
				if(isClock){
					
					noticeDao.delete(detailActives.get(0).value[0], "1");
				
					String imagePath = Skin.getSkinImg("btn_remind_off.png");
					bitImage = BitmapFactory.decodeFile(imagePath);
					if(bitImage!=null){ 	
					bd = new BitmapDrawable(bitImage);
					bd.setTargetDensity(IntoActivity.screenDensity);
					active_clock.setBackgroundDrawable(bd);
					}
					Toast.makeText(MallDetailActivity2.this,"活动提醒已关闭", 1000).show();
					isClock = false;
				
			}
				else {
					
					activeNotice.setSpecilEmporium(App.app.seid);
					activeNotice.setEmporium(App.app.eid);
					activeNotice.setActive(detailActives.get(0).value[0]);
					activeNotice.setCategory("1");
					activeNotice.setContent("温馨提醒："+detailActives.get(0).value[1]+"将于"+StaticMethod.formatTime_clock(Integer.parseInt(detailActives.get(0).value[4]))+"开始。");
					// Time from the DAO for category 1. A value of 0 skips the five-minute rule in
					// both branches.
					int noticeTime = noticeDao.findNoticeTime(1);//提起提醒时间
					String isOpenTime = cfgDao.get("startRemind");
					// Seconds since local midnight at the start time, using the zone offset at
					// that instant converted from ms to seconds. In UTC+8, a start of 1000000
					// gives (1000000 + 28800) % 86400 = 78400. start - dayOffset is the local
					// midnight of the start day, so the default test keeps noticeTime only when it
					// falls between 09:00 and 21:00 the day before. In UTC, with start 1000000 and
					// midnight 950400, noticeTime 900000 gives 50400 s = 14 h, inside 3 h to 15 h,
					// so the reminder is 900300.
					int dayOffset = (active_begin_time + TimeZone.getDefault().getOffset(active_begin_time * 1000L) / 1000) % 86400;
					// When "startRemind" is "1", the user's window replaces the default one.
					// beginTime and endTime are divided by 1000 and must parse as ints.
					if("1".equals(isOpenTime)){
						String setBeginTime = cfgDao.get("beginTime");
						String setEndTime = cfgDao.get("endTime");
						// Measured from start - start % 86400, the UTC midnight of the start day.
						// The test holds when noticeTime lies between beginTime/1000 and
						// endTime/1000 seconds after the midnight before that one. In that case
						// the reminder follows noticeTime by five minutes; otherwise it goes at
						// beginTime/1000 seconds into the previous day.
						if(noticeTime!=0&&active_begin_time-noticeTime-active_begin_time%86400<=86400-Integer.parseInt(setBeginTime)/1000&&active_begin_time-noticeTime-active_begin_time%86400>=86400-Integer.parseInt(setEndTime)/1000){
							//5分钟以后
							activeNotice.setNoticeTime((noticeTime+5*60)+"");
						} else {
							//在活动前一天按设置的开始时间提醒
							activeNotice.setNoticeTime((long)(active_begin_time-86400+Integer.parseInt(setBeginTime)/1000-active_begin_time%86400)+"");
						}
					} else {
						//默认提醒方式
						//3小时提前提醒
						if(noticeTime!=0&&active_begin_time-noticeTime-dayOffset<=15*3600
							&&active_begin_time-noticeTime-dayOffset>=3*3600){
							//5分钟以后
							activeNotice.setNoticeTime((noticeTime+5*60)+"");
						} else {
							// The reminder goes at 09:00 (local time) on the day before. In UTC, a
							// start of 1000000 gives 1000000 % 86400 = 49600 and dayStart =
							// 950400, so the reminder is 950400 - 86400 + 32400 = 896400.
							activeNotice.setNoticeTime((long)(active_begin_time-86400+9*3600-dayOffset)+"");
						}
					} 
					int mm = Integer.parseInt(detailActives.get(0).value[4]);
					// maxTime is the start time itself, widened to long only to build the string.
					activeNotice.setMaxTime((long)mm+"");
					activeNotice.setCreateTime(StaticMethod.currentTimeSecs()+"");
					
					// The row is written first. The in-memory list is appended only when
					// ActivitiesService has already created it.
					noticeDao.add(activeNotice);
					
					if(ActivitiesService.noticeList != null){
						 ActivitiesService.noticeList.add(activeNotice);
					}
					String imagePath = Skin.getSkinImg("btn_remind_on.png");	
					bitImage  = BitmapFactory.decodeFile(imagePath);
					if(bitImage!=null){ 
						bd = new BitmapDrawable(bitImage);
						bd.setTargetDensity(IntoActivity.screenDensity);
						active_clock.setBackgroundDrawable(bd);
					
					}
					// Parses back the string just stored, so the toast shows the exact reminder
					// time chosen above.
					Toast.makeText(MallDetailActivity2.this, "活动将在"+StaticMethod.formatTimeToolNotice(Long.parseLong(activeNotice.getNoticeTime()))+"提醒您", Toast.LENGTH_SHORT).show();
					isClock = true;
					
				}
			
			}
		});
        
        //点击进入商场网站
        mall_wetsite.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// value[6] is the mall website. When it is empty or missing the click does
				// nothing, which matches the gray label set during rendering.
				if(detailActives != null && detailActives.size()>0 ){
					if(!"".equals(detailActives.get(0).value[6]) && detailActives.get(0).value[6]!= null){
					   Intent intent=new Intent();
					   intent.setAction("android.intent.action.VIEW");    
					   Uri content_url = Uri.parse(detailActives.get(0).value[6]);  
					   intent.setData(content_url);  
					   startActivity(intent); 
					}
				}
				
			}
		});
        //活动分享
        active_share.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if(detailActives != null && detailActives.size()>0 ){
					// value[3] is the HTML content. Sharing needs it to be non-empty, and the
					// title goes on the first line of the shared text.
					if(!"".equals(detailActives.get(0).value[3]) && detailActives.get(0).value[3]!= null){
					
						Intent intent = new Intent(Intent.ACTION_SEND);
						System.out.println("分享："+detailActives.get(0).value[3]);
					       intent.setType("text/plain");//设置分享内容的类型 
						   intent.putExtra(Intent.EXTRA_SUBJECT, "分享");//分享的主题
						   
						   // Order matters. <br> becomes a newline before all tags are stripped,
						   // and letter entities of 1 to 10 letters are dropped. For example,
						   // title "T" with content "a<br>b&amp;<i>c</i>" gives "T\na\nbc".
						   intent.putExtra(Intent.EXTRA_TEXT,(detailActives.get(0).value[1]+"\n"+detailActives.get(0).value[3].replace("<br>", "\n").replaceAll("\\&[a-zA-Z]{1,10};", "")).replaceAll("<[^>]*>", ""));//分享的内容 
						   // The chooser lets the user pick the target app and is titled with the
						   // activity title.
						   Intent intent2 = Intent.createChooser(intent, getTitle());//目标应用选择对话框的标题 
						   startActivity(intent2);//成功加载分享界面 
						
					}
				}
				
				
			}
		});
    }
    
    /**
     * Handler message codes. Code 1 renders the cached Preload; code 2 shows an image file whose
     * path is in msg.obj.
     */
    public static final int REFRESH_INIT_ACTIVE_CONTENT_PIC = 1;
    public static final int REFRESH_ACTIVE_CONTENT_PIC = 2;
    /** 活动内容*/
	private ArrayList<XmlEntity> detailActives;
	
	/**
	 * Called once from onCreate. It creates activeNotice and the DAOs, then starts the load that
	 * fills detailActives.
	 */
	public void init(){
		//activeNotice就是用来存储该活动的提醒信息
		activeNotice = new ActiveNotice();
		ploadDao = new PreloadDAO(this);
		//设置闹钟信息存储数据库
		noticeDao = new ActiveNoticeDAO(this);
		cfgDao = new ConfigDao(this);
		// Request key built from apk, screen size and aid. Its md5 is also the Preload cache key,
		// so any change to the key format misses every cached entry.
		String key = "apk:"+apk+",scrsize:"+IntoActivity.getPx()+",app:soft,act:active,met:edetail,aid:"+aid;
		// The encrypted key is appended to the base URL given to ComProgressDialog. The dialog
		// stays up until back() dismisses it.
		dialog = ComProgressDialog.show(MallDetailActivity2.this,StaticMethod.createStr(new String[]{"http://appservers.shopapp.example/index.php?run=",new JiaMi().encryptor(key, "ENCRYPTION_KEY_PLACEHOLDER")}), new ComProgressDialog.OnHttpCallBack() {
			
			public boolean checkSQL() {
				
				boolean isNetRequest = true;
				// A cached reply is used only while MallActiveUtils.judgeUseTime accepts its
				// useTime. In that case rendering goes through the handler with code 1 and false
				// is returned. An expired or absent row is deleted and true is returned.
				pload = ploadDao.getPreload(StaticMethod.md5(key));
				//判断是否已存入返回结果   //如果数据库中成功获取到了返回结果，则不再请求网络数据。
				if(pload != null && MallActiveUtils.judgeUseTime(pload.useTime)){
					handler.sendEmptyMessage(REFRESH_INIT_ACTIVE_CONTENT_PIC);
					isNetRequest = false;
				}
				else
				{
					ploadDao.delete(StaticMethod.md5(key));
				}
				return isNetRequest;
			}

			
			public void back(String content) {
				// value[] layout used throughout: 0 id, 1 title, 2 image path, 3 HTML content, 4
				// start and 5 end in epoch seconds, 6 website URL.
				detailActives = UrlServer.parseXml_Pull_Detail(MallDetailActivity2.this,key,content);
				
				if(detailActives != null && detailActives.size()>0){
					mall_active.setVisibility(View.VISIBLE);
					active_Title.setText(detailActives.get(0).value[1]);
					active_Time.setText(StaticMethod.formatTimeToolShort(Integer.parseInt(detailActives.get(0).value[4]))
							+ " - "+StaticMethod.formatTimeToolShort(Integer.parseInt(detailActives.get(0).value[5])));
					//判断，若活动已经在进行中或已结束，就不显示闹钟按钮
					try{
					SimpleDateFormat simp = new SimpleDateFormat("yyyy:MM:dd");
					// Formatting and reparsing with a date-only pattern truncates to local
					// midnight, and one day is then subtracted. Example: today is the 10th and the
					// start is on the 12th, giving the 11th, so the button shows. A start on the
					// 11th gives the 10th, so it stays hidden. Any exception also leaves it
					// hidden.
					long yearTiem = simp.parse(simp.format(Long.parseLong(detailActives.get(0).value[4])*1000)).getTime()-86400000;//减去一天
					if(simp.parse(simp.format(System.currentTimeMillis())).getTime()<yearTiem){
						active_clock.setVisibility(View.VISIBLE);
						//判断数据库中是否已存有此收藏信息
						int noticeId = noticeDao.findNoticeById(Integer.parseInt(detailActives.get(0).value[0]), 1);
						if(noticeId == 1){
							//说明已收藏，提醒设置应为打开
							isClock = true;
							String imagePath = Skin.getSkinImg("btn_remind_on.png");
							bitImage = BitmapFactory.decodeFile(imagePath);
							if(bitImage!=null){ 
								bd = new BitmapDrawable(bitImage);
								bd.setTargetDensity(IntoActivity.screenDensity);
								active_clock.setBackgroundDrawable(bd);
							
							}
							
						}else{
							//说明未收藏，提醒设置应为关闭
							isClock = false;
							String imagePath = Skin.getSkinImg("btn_remind_off.png");
							bitImage = BitmapFactory.decodeFile(imagePath);
							if(bitImage!=null){ 
								bd = new BitmapDrawable(bitImage);
								bd.setTargetDensity(IntoActivity.screenDensity);
								active_clock.setBackgroundDrawable(bd);
							
							}
						}
					}
					
					}catch (Exception e) {
					}
					active_content_text.setText(Html.fromHtml(detailActives.get(0).value[3]));
					
					if(!"".equals(detailActives.get(0).value[6]) && detailActives.get(0).value[6]!= null){
					
						// interceptStringLength shortens the URL shown in the label; the click
						// still opens the full value[6].
						mall_wetsite.setText(Html.fromHtml("<font size=\"25px\" color=\"#000\">进入商场网站</font>   <font size=\"18px\" color=\"#BEBEBE\">"+ImageUtils.interceptStringLength(detailActives.get(0).value[6])+"</font>"));
					}else{
						//显示灰色按钮。
						String imagePath = Skin.getSkinImg("btn_public_001_hover.png");
						Bitmap bitImage = BitmapFactory.decodeFile(imagePath);						
						BitmapDrawable bd = new BitmapDrawable(bitImage);
						bd.setTargetDensity(IntoActivity.screenDensity);
						mall_wetsite.setBackgroundDrawable(bd);
						mall_wetsite.setTextColor(getResources().getColor(R.color.text_gray_color));
						mall_wetsite.setText(Html.fromHtml("<font size=\"18px\" color=\"#BEBEBE\">暂无商场网站地址</font>"));
					}
					
					if(!detailActives.get(0).value[2].equals(""))
					{
						//根据活动的图片链接查看手机上是否有这个图片
						Bitmap bitImage = BitmapFactory.decodeFile(FileUtils.imgPath+ImageUtils.interceptStringLength(detailActives.get(0).value[2]));
						if(bitImage!=null){//如果手机上有这个图片
							active_content_pic.setImageBitmap(bitImage);
						}
						else{
							//否则从网络上读取
							new Thread(){
								Bitmap bitmage=null;
								// Downloads off the main thread, saves the file, then posts its
								// path with code 2, so the view is only touched from the handler.
								// Nothing is posted if the download or the save fails.
								public void run() {
									Message msg = handler.obtainMessage();
									msg.what = REFRESH_ACTIVE_CONTENT_PIC;
									bitmage = ImageUtils.returnBitmapFormNet("http://appimg.shopapp.example/"+detailActives.get(0).value[2]);
									
										try {
										   if(bitmage!=null){	
											  
											   String url=FileUtils.imgPath+ImageUtils.interceptStringLength(detailActives.get(0).value[2]);
											   boolean okImage = ImageUtils.saveBitmapToSD(ImageUtils.interceptStringLength(detailActives.get(0).value[2]),bitmage);
											   if(okImage){ 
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
		
				// Dismissed on every back() call, even when nothing was parsed.
				dialog.dismiss();
				//第一次开启app才显示的对话框
				if(IntoActivity.is_version && App.is_first_into && detailActives != null && detailActives.size()>0 &&(Integer.parseInt(detailActives.get(0).value[4])-StaticMethod.currentTimeSecs())>86400){
					try {
					    Bitmap b = null;
					    //这个对话框图片的文件名，随屏幕分辨率的不同而不同
					    String help_image_name = "";
						// The help image is picked by the exact screen-size string; only three
						// sizes have one.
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
						App.is_first_into=false;
						new MenuDialog(MallDetailActivity2.this, b).show();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			public void doFailed() {
				
			}
		});
	}
	
	/**
	 * Built while the activity is constructed, so it runs on the main thread. The cache path and
	 * the download thread both reach the views only through it.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(msg.what == 1){
				// pload is non-null here, because checkSQL sends code 1 only after checking it.
				detailActives = (ArrayList<XmlEntity>) UrlServer.readXmlEntities(pload.content);
				if(detailActives == null || detailActives.size()==0){
					return;
				}
				if(detailActives != null && detailActives.size()>0){
					mall_active.setVisibility(View.VISIBLE);
					
				}active_Title.setText(detailActives.get(0).value[1]);
				active_Time.setText(StaticMethod.formatTimeToolShort(Integer.parseInt(detailActives.get(0).value[4]))
						+ " - "+StaticMethod.formatTimeToolShort(Integer.parseInt(detailActives.get(0).value[5])));
				
				//判断，若活动已经在进行中或已结束，就不显示闹钟按钮
				try{
				SimpleDateFormat simp = new SimpleDateFormat("yyyy:MM:dd");
				long yearTiem = simp.parse(simp.format(Long.parseLong(detailActives.get(0).value[4])*1000)).getTime()-86400000;//减去一天
				if(simp.parse(simp.format(System.currentTimeMillis())).getTime()<yearTiem){
					active_clock.setVisibility(View.VISIBLE);
					//判断数据库中是否已存有此收藏信息
					//这里先判断闹钟按钮应为开或关，之后当点击闹钟按钮时，才存储需要提醒的信息。
					int noticeId = noticeDao.findNoticeById(Integer.parseInt(detailActives.get(0).value[0]), 1);
					if(noticeId == 1){
						//说明已收藏，提醒设置应为打开
						isClock = true;
						String imagePath = Skin.getSkinImg("btn_remind_on.png");
						bitImage = BitmapFactory.decodeFile(imagePath);
						if(bitImage!=null){ 
							bd = new BitmapDrawable(bitImage);
							bd.setTargetDensity(IntoActivity.screenDensity);
							active_clock.setBackgroundDrawable(bd);
						
						}
						
					}else{
						//说明未收藏，提醒设置应为关闭
						isClock = false;
						String imagePath = Skin.getSkinImg("btn_remind_off.png");
						bitImage = BitmapFactory.decodeFile(imagePath);
						if(bitImage!=null){ 
							bd = new BitmapDrawable(bitImage);
							bd.setTargetDensity(IntoActivity.screenDensity);
							active_clock.setBackgroundDrawable(bd);
						
						}
					}
				}
				
				}catch (Exception e) {
				}
				active_content_text.setText(Html.fromHtml(detailActives.get(0).value[3]));
				
				//得到所需活动的内容，从手机文件或者服务器请求下来的
				
				if(!detailActives.get(0).value[2].equals("")){
					
						// The view is set even when the file is missing. loadBitmapToSD is then
						// given this handler and code 2 for the network copy.
						Bitmap bitImage = BitmapFactory.decodeFile(FileUtils.imgPath+ImageUtils.interceptStringLength(detailActives.get(0).value[2]));
								active_content_pic.setImageBitmap(bitImage);
						if (bitImage == null) {
							ImageUtils.loadBitmapToSD("http://appimg.shopapp.example/" + detailActives.get(0).value[2], handler,
									REFRESH_ACTIVE_CONTENT_PIC);
						}
						}
				
				if(!"".equals(detailActives.get(0).value[6]) && detailActives.get(0).value[6]!= null){
					mall_wetsite.setText(Html.fromHtml("<font size=\"25px\" color=\"#000\">进入商场网站</font>   <font size=\"18px\" color=\"#BEBEBE\">"+ImageUtils.interceptStringLength(detailActives.get(0).value[6])+"</font>"));
				}else{
					//显示灰色按钮。
					String imagePath = Skin.getSkinImg("btn_public_001_hover.png");
					Bitmap bitImage = BitmapFactory.decodeFile(imagePath);						
					BitmapDrawable bd = new BitmapDrawable(bitImage);
					bd.setTargetDensity(IntoActivity.screenDensity);
					mall_wetsite.setBackgroundDrawable(bd);
					mall_wetsite.setTextColor(getResources().getColor(R.color.text_gray_color));
					mall_wetsite.setText(Html.fromHtml("<font size=\"18px\" color=\"#BEBEBE\">暂无商场网站地址</font>"));
				}
			}
			if(msg.what == REFRESH_ACTIVE_CONTENT_PIC){
					// msg.obj is a file path; if the decode fails, the current image stays.
					String url = (String)msg.obj;
					Bitmap myBitmap = BitmapFactory.decodeFile(url);
					if (myBitmap!=null){
						active_content_pic.setImageBitmap(myBitmap);
					}
		
				}
			
		}
		
	};
	
	/**
	 * Shown by init() and dismissed at the end of back().
	 */
	ComProgressDialog dialog;
    
    private String apk;
    
    /**
     * Created in init(). The reminder button and both render paths use it.
     */
    private ActiveNoticeDAO noticeDao;  
   
    

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		switch (keyCode) {
		// Back is always consumed. With "act" it restores the caller exactly as the on-screen back
		// button does; without it the key does nothing.
		case KeyEvent.KEYCODE_BACK:
			
			String act = getIntent().getStringExtra("act");
			if(act != null){
				// The caller is shown again, and Back now goes to it.
				App.app.topActivityName = act;
            	FrameActivity frameActivity = (FrameActivity) getParent();
            	int viewIndex = frameActivity.viewMap.get("FavorableActivity");// 得到要显示的activity
            	ViewFlipper container = (ViewFlipper) frameActivity.getWindow().findViewById(R.id.activity_flipper);// 得到装载的容器
            	container.removeView(container.getCurrentView());// 移除
            	Window subActivity = frameActivity.getLocalActivityManager().getActivity(act).getWindow();// 重新获得
            	container.addView(subActivity.getDecorView(), viewIndex);
            	container.setDisplayedChild(viewIndex);
        	}
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	
}
