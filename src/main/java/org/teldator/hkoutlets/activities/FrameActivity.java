/*
 * An activity group that embeds child activities as views inside a ViewFlipper and switches among
 * them from five bottom buttons. A button click restyles the buttons, sets flag and calls jump,
 * which starts the child the first time through the LocalActivityManager, records its flipper
 * position in viewMap, slides the selector and stores the shown child's simple class name in
 * App.app.topActivityName. The back key is routed by that stored name. A child marked through
 * invailedName and invailedViewIndex is removed at the next jump, and the later positions are
 * shifted down.
 */
package org.teldator.hkoutlets.activities;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import org.teldator.hkoutlets.R;
import org.teldator.hkoutlets.activities.into.SpecilEmporiumListActivity;
import org.teldator.hkoutlets.app.App;
import org.teldator.hkoutlets.component.ComBottomLinearLayout;
import org.teldator.hkoutlets.service.RadioService;
import org.teldator.hkoutlets.utils.StaticMethod;

public class FrameActivity extends ActivityGroup implements View.OnClickListener{

	
	/**
	 * Holds the decor view of each started child, at the position stored for its name in viewMap.
	 */
	private  ViewFlipper activityFlipper;
	private ImageView _tab_selector=null;	//下标线
	/**
	 * Index 0 to 4 of the selected button, and with it the selector's target slot.
	 */
	private int flag=0;//当前选中的底部按钮序号
	
	/**
	 * Slot the selector last moved to; animationShow compares it with flag and then catches it up.
	 */
	private int temp_flag=0;
	private LocalActivityManager activityManager;
	private DisplayMetrics _dm=null;	//像素管理
	
	ComBottomLinearLayout linear_home;
	ComBottomLinearLayout linear_activity;
	ComBottomLinearLayout linear_favor;
	ComBottomLinearLayout linear_sort;
	ComBottomLinearLayout linear_more;
	
	ImageView imgHome,imgActivity,imgFavor,imgSort,imgMore;
	TextView txtHome,txtActivity,txtFavor,txtSort,txtMore;
	
	AlertDialog alertDialog1; 
	
	boolean lastClick;
	Timer task;
	
	/**
	 * When this is non-empty and invailedViewIndex is not negative, the next jump removes this
	 * child's view before it shows the target.
	 */
	public String invailedName;//失效Activity名字
	public int invailedViewIndex;//失效Activity应该处于的位置
	/**
	 * Number of views in the flipper, which is also the insert position of the next one; jump adds
	 * no view once it reaches 5.
	 */
	public int viewIndex;//视图数量
	
	/**
	 * Maps a child's simple class name to its flipper position.
	 */
	public HashMap<String, Integer> viewMap = new HashMap<String, Integer>();//视图容器
	
	/**
	 * Created empty here and filled by suitScreen.
	 */
	public FrameActivity(){
		_dm=new DisplayMetrics();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must be called before setContentView, or the window feature can no longer be requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.getWindow().setFormat(PixelFormat.RGBA_8888);
		setContentView(R.layout.frame);
		
		 // Exit dialog, shown and hidden by onKeyDown.
		 alertDialog1 = new AlertDialog.Builder(this)  
         .setMessage("确认退出?")  
         .setPositiveButton("确认", new DialogInterface.OnClickListener() {  
             public void onClick(DialogInterface dialog, int id) {  
                 NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                 // Removes the notification whose id is R.string.app_update before the process
                 // ends.
                 nm.cancel(R.string.app_update);  
                 //关闭程序
                 int pid = android.os.Process.myPid();
		    	 // Sends an explicit broadcast to the RadioService component before the process is
		    	 // killed.
		    	 sendBroadcast(new Intent(FrameActivity.this, RadioService.class));
                 //杀死进程
		    	 android.os.Process.killProcess(pid);
		    	 //正常退出程序
		    	 System.exit(0);
             }  
         })  
         .setNegativeButton("取消", new DialogInterface.OnClickListener() {  
             public void onClick(DialogInterface dialog, int id) {  
                 dialog.cancel();  
             }  
         })  
         .setCancelable(true)
         .create();  
		
		// Order matters: initHome reads the button fields set by initlinear, and jump needs
		// activityFlipper and activityManager assigned first.
		suitScreen();
		activityFlipper = (ViewFlipper) findViewById(R.id.activity_flipper);
		activityManager = getLocalActivityManager();
		initlinear();
		initHome();
		
	}

	private void suitScreen()
	{
		getWindowManager().getDefaultDisplay().getMetrics(_dm);
		
		_tab_selector=  (ImageView)findViewById(R.id.tab_selector);	//选中下的箭头
		ViewGroup.LayoutParams para;
		para = _tab_selector.getLayoutParams();
		// -2 is ViewGroup.LayoutParams.WRAP_CONTENT in both directions.
		para.height=-2;
		para.width=-2;
		_tab_selector.setLayoutParams(para);
	}

	/**
	 * 手动实现底部按钮的移动效果，FLAG为点击了第几个按钮
	 */
	public void animationShow(){
		if(temp_flag!=flag) {//当点击的按钮与上次不同时
			AnimationSet as =new AnimationSet(true);
			TranslateAnimation ta;
			// The X offset is a fraction of the parent's width, one fifth per button; e.g.
			// temp_flag 0 and flag 3 slide the selector from 0 to 0.6 of the width.
			ta=new TranslateAnimation(Animation.RELATIVE_TO_PARENT,(float) temp_flag/5,Animation.RELATIVE_TO_PARENT,(float)flag/5, Animation.RELATIVE_TO_SELF , 0,Animation.RELATIVE_TO_SELF, 0 );
			ta.setDuration(250);	//设置下标线移动时间
			// Keeps the selector at its end position, so the next slide, which starts from
			// temp_flag, joins up with it.
			as.setFillAfter(true);
			as.addAnimation(ta);
			_tab_selector.startAnimation(as);
			temp_flag = flag;
			
		}
	}
	/**
	 * 根据具体的AcitivyName来进行切换跳转
	 * @param face   Activity的类名，如"HomeActivity"
	 */
	public void jump(String face) {
		// Checks the stored top name against the target: Home is cleared when neither is
		// HomeActivity, and reloaded when the target is Home and the top is not.
		if(App.app.topActivityName!=null && !App.app.topActivityName.equals("HomeActivity") && !face.equals("HomeActivity")){
			HomeActivity activity = ((HomeActivity)activityManager.getActivity("HomeActivity"));
			activity.clear();
		}
		if(App.app.topActivityName!=null && !App.app.topActivityName.equals("HomeActivity") && face.equals("HomeActivity")){
			
			HomeActivity homeActivity = (HomeActivity)activityManager.getActivity("HomeActivity");
			if(homeActivity != null){
				homeActivity.loadWindow();
			}
		}

		// ShopMapActivity gets the same treatment; its window is reloaded when the target is
		// MoreActivity.
		if(App.app.topActivityName!=null && !App.app.topActivityName.equals("ShopMapActivity") && !face.equals("ShopMapActivity")){
			ShopMapActivity shopMapActivity = (ShopMapActivity)activityManager.getActivity("ShopMapActivity");
			if(shopMapActivity != null){
				shopMapActivity.clear();
			}
		}
		if(App.app.topActivityName!=null && !App.app.topActivityName.equals("ShopMapActivity") && face.equals("MoreActivity")){
			
			ShopMapActivity shopMapActivity = (ShopMapActivity)activityManager.getActivity("ShopMapActivity");
			if(shopMapActivity != null){
				shopMapActivity.loadWindow();
			}
		}
		animationShow();//滑块移动
		// Removal runs before any view is added, so viewIndex matches the real child count when it
		// is used as the insert position.
		if(null!=invailedName && !invailedName.equals("") && invailedViewIndex>=0){
			this.removeInvailedView();
		}
		//如果视图数量少于5个且输入的ActivityName未映射，则新建一个视图并加入容器
        if(viewIndex<5 && !viewMap.containsKey(face)){
        	try {
				// The class name is the package prefix plus face, and the frame's own intent
				// extras are passed to the child.
				activityFlipper.addView(activityManager.startActivity(face, new Intent(this, Class.forName(
								StaticMethod.createStr(new String[]{"org.teldator.hkoutlets.activities.",
										face}))).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
										.putExtras(getIntent())).getDecorView(),viewIndex);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} 
        	// E.g. a first jump to Home stores 0, and a following jump to Mall stores 1.
        	viewMap.put(face, viewIndex);//保存键值对的映射以及入栈后的指针值
        	viewIndex++;
        }

        //跳转视图
        activityFlipper.setDisplayedChild(viewMap.get(face));//弹出某视图

        // Takes the simple class name of the child now shown, e.g.
        // "org.teldator.hkoutlets.activities.HomeActivity" gives "HomeActivity". The content view
        // holds the activity as its context; newer platforms give the decor view a context of its own.
        String className = ((activityFlipper.getCurrentView().findViewById(android.R.id.content).getContext().getClass().getName()));
        // Replaces any name preset by a tab handler with the name of the child actually shown.
        App.app.topActivityName = className.substring(className.lastIndexOf(".")+1);
		
	}
	
	/**
	 * E.g. with {Home:0, Mall:1, Favor:2} and Mall marked at 1, Mall's view goes, Favor becomes 1
	 * and viewIndex drops from 3 to 2; the reset at the end makes this run only once per marking.
	 */
	public void removeInvailedView(){
		activityFlipper.removeViewAt(invailedViewIndex);
		viewIndex--;
		viewMap.remove(invailedName);
		for(Map.Entry<String, Integer> entry : viewMap.entrySet()){
			if(entry.getValue() > invailedViewIndex){
				entry.setValue(entry.getValue() - 1);
			}
		}
		invailedName = null;
		invailedViewIndex = -1;
	}
	
	/**
	 * Each bottom layout is expected to hold its icon as child 0 and its label as child 1.
	 */
	private void initlinear() {
		linear_home = (ComBottomLinearLayout) findViewById(R.id.frame_linear_home);
		linear_home.setOnClickListener(this);
		
		linear_activity = (ComBottomLinearLayout) findViewById(R.id.frame_linear_activity);
		linear_activity.setOnClickListener(this);
		
		linear_favor = (ComBottomLinearLayout) findViewById(R.id.frame_linear_favor);
		linear_favor.setOnClickListener(this);
		
		linear_sort = (ComBottomLinearLayout) findViewById(R.id.frame_linear_sort);
		linear_sort.setOnClickListener(this);
		
		linear_more = (ComBottomLinearLayout) findViewById(R.id.frame_linear_more);
		linear_more.setOnClickListener(this);
		
		imgHome = (ImageView) linear_home.getChildAt(0);
		imgActivity = (ImageView) linear_activity.getChildAt(0);
		imgFavor = (ImageView) linear_favor.getChildAt(0);
		imgSort = (ImageView) linear_sort.getChildAt(0);
		imgMore = (ImageView) linear_more.getChildAt(0);
	
		txtHome = (TextView) linear_home.getChildAt(1);
		txtActivity = (TextView) linear_activity.getChildAt(1);
		txtFavor = (TextView) linear_favor.getChildAt(1);
		txtSort = (TextView) linear_sort.getChildAt(1);
		txtMore = (TextView) linear_more.getChildAt(1);
		
	}
	
	public void initHome(){
		// In each layout, index 1 of bgDrawables and colors is the selected look and index 0 the
		// unselected one.
		imgHome.setBackgroundDrawable(linear_home.bgDrawables[1]);
		txtHome.setTextColor(linear_home.colors[1]);
		imgActivity.setBackgroundDrawable(linear_activity.bgDrawables[0]);
		txtActivity.setTextColor(linear_activity.colors[0]);
		imgFavor.setBackgroundDrawable(linear_favor.bgDrawables[0]);
		txtFavor.setTextColor(linear_favor.colors[0]);
		imgSort.setBackgroundDrawable(linear_sort.bgDrawables[0]);
		txtSort.setTextColor(linear_sort.colors[0]);
		imgMore.setBackgroundDrawable(linear_more.bgDrawables[0]);
		txtMore.setTextColor(linear_more.colors[0]);
		
		// Set before jump so that animationShow slides back to the first slot; the top name is not
		// preset here, so jump's checks see the previous screen.
		flag = 0;
     	jump("HomeActivity");
	}
	
	public void initActive(){
		imgHome.setBackgroundDrawable(linear_home.bgDrawables[0]);
		txtHome.setTextColor(linear_home.colors[0]);
		imgActivity.setBackgroundDrawable(linear_activity.bgDrawables[1]);
		txtActivity.setTextColor(linear_activity.colors[1]);
		imgFavor.setBackgroundDrawable(linear_favor.bgDrawables[0]);
		txtFavor.setTextColor(linear_favor.colors[0]);
		imgSort.setBackgroundDrawable(linear_sort.bgDrawables[0]);
		txtSort.setTextColor(linear_sort.colors[0]);
		imgMore.setBackgroundDrawable(linear_more.bgDrawables[0]);
		txtMore.setTextColor(linear_more.colors[0]);
				
		flag = 1;
		// Presetting the name before jump makes jump's checks see MallActivity as the top, so Home
		// and ShopMapActivity are cleared.
		App.app.topActivityName = "MallActivity";
		jump("MallActivity");
	}
	
	public void initMore(){
		imgHome.setBackgroundDrawable(linear_home.bgDrawables[0]);
		txtHome.setTextColor(linear_home.colors[0]);
		imgActivity.setBackgroundDrawable(linear_activity.bgDrawables[0]);
		txtActivity.setTextColor(linear_activity.colors[0]);
		imgFavor.setBackgroundDrawable(linear_favor.bgDrawables[0]);
		txtFavor.setTextColor(linear_favor.colors[0]);
		imgSort.setBackgroundDrawable(linear_sort.bgDrawables[0]);
		txtSort.setTextColor(linear_sort.colors[0]);
		imgMore.setBackgroundDrawable(linear_more.bgDrawables[1]);
		txtMore.setTextColor(linear_more.colors[1]);
		
		// With MoreActivity preset, jump both clears and then reloads the ShopMapActivity window.
		App.app.topActivityName = "MoreActivity";
		flag = 4;
		jump("MoreActivity");
	}
	
	@Override
	public void onClick(View v) {
		// Buttons are told apart by identity; the favor and sort branches repeat the same
		// restyling inline, with flags 2 and 3.
		if(v == linear_home){
			initHome();
		}else if(v == linear_activity){
			initActive();
		}else if(v == linear_favor){
			imgHome.setBackgroundDrawable(linear_home.bgDrawables[0]);
			txtHome.setTextColor(linear_home.colors[0]);
			imgActivity.setBackgroundDrawable(linear_activity.bgDrawables[0]);
			txtActivity.setTextColor(linear_activity.colors[0]);
			imgFavor.setBackgroundDrawable(linear_favor.bgDrawables[1]);
			txtFavor.setTextColor(linear_favor.colors[1]);
			imgSort.setBackgroundDrawable(linear_sort.bgDrawables[0]);
			txtSort.setTextColor(linear_sort.colors[0]);
			imgMore.setBackgroundDrawable(linear_more.bgDrawables[0]);
			txtMore.setTextColor(linear_more.colors[0]);
			
			flag = 2;
			App.app.topActivityName = "FavorableActivity";
			jump("FavorableActivity");
		}else if(v == linear_sort){
			imgHome.setBackgroundDrawable(linear_home.bgDrawables[0]);
			txtHome.setTextColor(linear_home.colors[0]);
			imgActivity.setBackgroundDrawable(linear_activity.bgDrawables[0]);
			txtActivity.setTextColor(linear_activity.colors[0]);
			imgFavor.setBackgroundDrawable(linear_favor.bgDrawables[0]);
			txtFavor.setTextColor(linear_favor.colors[0]);
			imgSort.setBackgroundDrawable(linear_sort.bgDrawables[1]);
			txtSort.setTextColor(linear_sort.colors[1]);
			imgMore.setBackgroundDrawable(linear_more.bgDrawables[0]);
			txtMore.setTextColor(linear_more.colors[0]);
			App.app.topActivityName = "BrandSortActivity";
			flag = 3;
			jump("BrandSortActivity");
		}else if(v == linear_more){
			initMore();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(App.app.topActivityName.equals("HomeActivity")){
				// When IntoActivity.first and second are both 1, back toggles the exit dialog;
				// otherwise the frame may start SpecilEmporiumListActivity, then drops every child
				// and finishes.
				if(IntoActivity.first==1 && IntoActivity.second == 1){
					if(alertDialog1.isShowing()){
						alertDialog1.dismiss();
					}
					else alertDialog1.show();
				}else{
					if(IntoActivity.first==1){
						if(IntoActivity.second > 1){//返回SpecilEmporiumListActivity
							startActivity(new Intent(this, SpecilEmporiumListActivity.class));
						}
					}else if(IntoActivity.first > 1 || !App.app.specil){
						startActivity(new Intent(this, SpecilEmporiumListActivity.class));
					}
					activityFlipper.removeAllViews();
					activityManager.removeAllActivities();
					finish();
				}
			}else{
				// The four tab roots other than Home return to Home; any other stored name gets
				// the key passed on to that child activity.
				Activity activity = activityManager.getActivity(App.app.topActivityName);
				String name = App.app.topActivityName;
				if(name.equals("MallActivity") || name.equals("FavorableActivity") || 
						name.equals("BrandSortActivity") || name.equals("MoreActivity")){
					initHome();
				}else {
					activity.onKeyDown(keyCode, event);
				}
			}
		}
		// False is returned for every key, so the key is reported as unhandled.
		return false;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// On restore, the frame starts IntoActivity and finishes itself instead of rebuilding its
		// embedded children.
		startActivity(new Intent(this, IntoActivity.class));
		finish();
		super.onRestoreInstanceState(savedInstanceState);
	}  
	
}
