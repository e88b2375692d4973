/*
 * Shows the settings screen inside a FrameActivity's ViewFlipper. It reads the push and reminder
 * switches and a reminder time window from ConfigDao, and lets the user toggle both switches. The
 * window's begin and end times are edited through one shared TimePickerDialog listener. The flag
 * fields mirror the stored "startPush" and "startRemind" values, where "1" is on and "0" is off,
 * and flag2 also decides whether the time rows react to touches and clicks. The back button, the
 * hardware back key and the skin row each take the current view out of the flipper and put another
 * hosted activity's window in at MoreActivity's index.
 */
package org.teldator.hkoutlets.activities;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.teldator.hkoutlets.R;
import org.teldator.hkoutlets.app.App;
import org.teldator.hkoutlets.dao.ConfigDao;
import org.teldator.hkoutlets.service.ActivitiesService;
import org.teldator.hkoutlets.service.MyService;
import org.teldator.hkoutlets.skin.Skin;
import org.teldator.hkoutlets.utils.JiaMi;

public class SettingActivity extends Activity{
	/**
	 * Times are stored as the millisecond value simp parses from an "HH:mm" string and are shown
	 * by formatting that value with simp again, so only hour and minute carry meaning.
	 */
	SimpleDateFormat simp=new SimpleDateFormat("HH:mm");
	final Calendar c = Calendar.getInstance();
	private ConfigDao configDao;
	TextView text1,text2;
	/**
	 * Set to the time of day at creation and used as the picker's starting time when no stored
	 * time exists.
	 */
	private int mHour,mMinute;
	int beginHour,beginMinute;
	int endHour,endMinute;
	boolean flag1 = false;
	boolean flag2 = false;
	String beginTime;
	String endTime;
	/**
	 * Set to 0 when the begin row opens the picker and to 1 when the end row does;
	 * mTimeSetListener reads it to choose which time it validates and stores.
	 */
	int p;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);
		configDao = new ConfigDao(this);
		
		beginTime = configDao.get("beginTime");
		if(beginTime!=null&&!beginTime.equals("")){
			// Formatting with "HH&mm" and splitting on "&" yields hour and minute text. For
			// example, a stored value that formats to "09&30" gives beginHour 9 and beginMinute
			// 30, which later become the picker's starting time.
			String c = new SimpleDateFormat("HH&mm").format(Long.parseLong(beginTime));
			String str[] = c.split("&");
			beginHour = Integer.parseInt(str[0]);
			beginMinute = Integer.parseInt(str[1]);
		}
		
		endTime = configDao.get("endTime");
		if(endTime!=null&&!endTime.equals("")){
			String c = new SimpleDateFormat("HH&mm").format(Long.parseLong(endTime));
			String str[] = c.split("&");
			endHour = Integer.parseInt(str[0]);
			endMinute = Integer.parseInt(str[1]);
		}
		
		Button back = (Button)findViewById(R.id.setting_btn_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getParent() must be a FrameActivity. viewMap gives MoreActivity's index in the
				// flipper, and removing the current view first lets MoreActivity's existing window
				// be inserted at that index and shown.
				FrameActivity parentActivity = (FrameActivity)getParent();  
				int position = parentActivity.viewMap.get("MoreActivity");
				ViewFlipper flipper = (ViewFlipper)parentActivity.getWindow().findViewById(R.id.activity_flipper);  
				flipper.removeView(flipper.getCurrentView());  
				// Kept in step with the child the flipper now displays.
				App.app.topActivityName = "MoreActivity";
				Window w = parentActivity.getLocalActivityManager().getActivity("MoreActivity").getWindow();
				flipper.addView(w.getDecorView(),position);
				flipper.setDisplayedChild(position);
			}
		});
		
		final ImageView startPushView = (ImageView)findViewById(R.id.startService);
		final ImageView startRemindView = (ImageView)findViewById(R.id.startAct);
		text1 = (TextView)findViewById(R.id.t1);
		text2 = (TextView)findViewById(R.id.t2);
		final RelativeLayout r1 = (RelativeLayout)findViewById(R.id.start);
		final RelativeLayout r2 = (RelativeLayout)findViewById(R.id.stop);
		
		TextView view1 = (TextView)findViewById(R.id.skin);
		final RelativeLayout replaceSkin = (RelativeLayout)findViewById(R.id.replaceSkin);
		
		// Only a stored "1" sets flag1 and the on image; any other value keeps flag1 false and
		// leaves the layout's image unchanged.
		if(configDao.get("startPush").equals("1")){
			flag1 = true;
			final Bitmap bitmap = BitmapFactory.decodeFile(Skin.getSkinImg("btn_hook_on.png"));
			startPushView.setImageBitmap(bitmap);
		}
		startPushView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Turning push off points MyService.API at the "notice" request, turning it on at
				// the "actives" request, both with tseid as MyService builds them.
				if(flag1){
					// The stored flag, the hook image and flag1 change together, so the next tap
					// takes the opposite branch.
					configDao.update("startPush", "0");
					final Bitmap bitmap = BitmapFactory.decodeFile(Skin.getSkinImg("btn_hook_off.png"));
					startPushView.setImageBitmap(bitmap);
					MyService.API="http://push.shop.example/index.php?run="+new JiaMi().encryptor("apk:"+App.app.apk+",scrsize:"+IntoActivity.getPx()+",app:api,act:attention,met:notice,tseid:"+App.app.tseid,"YOUR_ENCRYPTION_KEY");
					flag1 = false;
				}else{
					configDao.update("startPush", "1");
					final Bitmap bitmap = BitmapFactory.decodeFile(Skin.getSkinImg("btn_hook_on.png"));
					startPushView.setImageBitmap(bitmap);
					MyService.API="http://push.shop.example/index.php?run="+new JiaMi().encryptor("apk:"+App.app.apk+",scrsize:"+IntoActivity.getPx()+",app:api,act:attention,met:actives,tseid:"+App.app.tseid,"YOUR_ENCRYPTION_KEY");
					flag1 = true;
				}
			}
		});
		
		// The time labels are black while reminders are on and grey ("#999999") while they are
		// off, which shows whether the time rows respond.
		if(configDao.get("startRemind").equals("1")){
			text1.setTextColor(Color.parseColor("#000000"));
			text2.setTextColor(Color.parseColor("#000000"));
			final Bitmap bitmap = BitmapFactory.decodeFile(Skin.getSkinImg("btn_hook_on.png"));
			startRemindView.setImageBitmap(bitmap);
			flag2 = true;
		}
		
		startRemindView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(flag2){
					// Turning reminders off stops ActivitiesService before "0" is saved; the other
					// branch starts the service and saves "1".
					stopService(new Intent(SettingActivity.this,ActivitiesService.class));
					configDao.update("startRemind", "0");
					flag2 =false;
					text1.setTextColor(Color.parseColor("#999999"));
					text2.setTextColor(Color.parseColor("#999999"));
					final Bitmap bitmap = BitmapFactory.decodeFile(Skin.getSkinImg("btn_hook_off.png"));
					startRemindView.setImageBitmap(bitmap);
				}else{
					startService(new Intent(SettingActivity.this,ActivitiesService.class));
					configDao.update("startRemind", "1");
					flag2=true;
					text1.setTextColor(Color.parseColor("#000000"));
					text2.setTextColor(Color.parseColor("#000000"));
					final Bitmap bitmap = BitmapFactory.decodeFile(Skin.getSkinImg("btn_hook_on.png"));
					startRemindView.setImageBitmap(bitmap);
				}
			}
		});
		
		//皮肤设置
		findViewById(R.id.replaceSkin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				FrameActivity parentActivity = (FrameActivity)getParent();  
				int position = parentActivity.viewMap.get("MoreActivity");
				ViewFlipper flipper = (ViewFlipper)parentActivity.getWindow().findViewById(R.id.activity_flipper);  
				flipper.removeView(flipper.getCurrentView());  
				// The skin screen is started through the parent's local activity manager and its
				// window takes the settings view's place at MoreActivity's index.
				Intent intent2 = new Intent(SettingActivity.this, SkinActivity.class);
				intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
				App.app.topActivityName = "SkinActivity";
				Window w = parentActivity.getLocalActivityManager().startActivity("SkinActivity", intent2);
				flipper.addView(w.getDecorView(),position);
				flipper.setDisplayedChild(position);
				
			}
		});
		
		
		findViewById(R.id.replaceSkin).setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					replaceSkin.setBackgroundColor(Color.parseColor("#e6e6e6"));
				}else if(event.getAction()==MotionEvent.ACTION_UP){
					replaceSkin.setBackgroundColor(Color.parseColor("#00000000"));
				}
				// Returning false leaves the event unconsumed, so the row's click listener still
				// runs; this listener only highlights the row.
				return false;
			}   
        });
		//开始时间选项
		final long t1 = Long.parseLong(configDao.get("beginTime"));
		text1.setText("开始时间:"+simp.format(t1));
		r1.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				// The row is highlighted only while reminders are on, matching the click handlers,
				// which ignore taps when flag2 is false.
				if(flag2){
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					r1.setBackgroundColor(Color.parseColor("#e6e6e6"));
				}else if(event.getAction()==MotionEvent.ACTION_UP){
					r1.setBackgroundColor(Color.parseColor("#00000000"));
				}
				}
				return false;
			}   
        });
		
		//结束时间选项
		final long t2 = Long.parseLong(configDao.get("endTime"));
		text2.setText("结束时间:"+simp.format(t2));
		r2.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(flag2){
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					r2.setBackgroundColor(Color.parseColor("#e6e6e6"));
				}else if(event.getAction()==MotionEvent.ACTION_UP){
					r2.setBackgroundColor(Color.parseColor("#00000000"));
				}
				}
				return false;
			}   
        });
		
		r1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(flag2){
				p = 0;
				beginTime = configDao.get("beginTime");
				// The picker opens in 24-hour mode at the stored hour and minute, or at the
				// creation-time clock when nothing is stored.
				if(beginTime!=null){
					new TimePickerDialog(SettingActivity.this, mTimeSetListener, beginHour, beginMinute, true).show();
				}else{
					new TimePickerDialog(SettingActivity.this, mTimeSetListener, mHour, mMinute, true).show();
				}
				}
			}
		});
		
		r2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(flag2){
				p = 1;
				endTime = configDao.get("endTime");
				if(endTime!=null){
					new TimePickerDialog(SettingActivity.this, mTimeSetListener, endHour, endMinute, true).show();
				}else{
					new TimePickerDialog(SettingActivity.this, mTimeSetListener, mHour, mMinute, true).show();
				}
				}
			}
		});
	}
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Performs the same view swap as the back button and returns true, so the key skips
		// default handling; every other key goes to super.
		if(keyCode==KeyEvent.KEYCODE_BACK){  
			FrameActivity parentActivity = (FrameActivity)getParent();  
			int position = parentActivity.viewMap.get("MoreActivity");
			ViewFlipper flipper = (ViewFlipper)parentActivity.getWindow().findViewById(R.id.activity_flipper);  
			flipper.removeView(flipper.getCurrentView());  
			App.app.topActivityName = "MoreActivity";
			Window w = parentActivity.getLocalActivityManager().getActivity("MoreActivity").getWindow();
			flipper.addView(w.getDecorView(),position);
			flipper.setDisplayedChild(position);
			return true;  
		}  
		
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Handles the picked time for whichever row p names. It checks the hour range and the
	 * three-hour gap against the other stored time. When the time passes, it saves the new value
	 * and pushes it to ActivitiesService if the service's value is nonzero, then updates the
	 * picker defaults and the label.
	 */
	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hour, int minute) {
			long e=0;
			if(p==0){
				String time = configDao.get("endTime");
				try {
					// Hours 9 through 22 pass. For example, 23:15 and 8:59 are both rejected with
					// a toast, and nothing is stored.
					if(hour>=23||hour<9){
						Toast.makeText(SettingActivity.this, "亲：为了让您有个良好的休息时间,只能设置9-23点之间哦", 0).show();
						return;
					}else if((simp.parse(hour+":"+minute).getTime()>(simp.parse(simp.format(Long.parseLong(time)))).getTime())||Math.abs(simp.parse(hour+":"+minute).getTime()-(simp.parse(simp.format(Long.parseLong(time)))).getTime())<3*60*60*1000){
						Toast.makeText(SettingActivity.this, "亲：开始时间和结束时间相差必须大于3小时哦", 0).show();
						return;
					}else{
						// e is the parsed time in milliseconds. The same value is stored, given to
						// the service and formatted into the label.
						e = simp.parse(String.valueOf(hour+":"+minute)).getTime();
						configDao.update("beginTime", String.valueOf(e));
					}
				} catch (Exception e1) {
				}
				
				
				// The service's begin time is replaced only when it is already nonzero.
				if(ActivitiesService.beginTime!=0){
					ActivitiesService.beginTime = e;
				}
				beginHour = hour;
				beginMinute = minute;
				Toast.makeText(SettingActivity.this, "修改开始时间成功", 0).show();
				text1.setText("开始时间:"+simp.format(e));
			}else if(p==1){
				String time = configDao.get("beginTime");
				try {
					if(hour>=23||hour<9){
						Toast.makeText(SettingActivity.this, "亲：为了让您有个良好的休息时间,只能设置9-23点之间哦", 0).show();
						return;
					}else if((simp.parse(hour+":"+minute).getTime()<=(simp.parse(simp.format(Long.parseLong(time)))).getTime())||Math.abs(simp.parse(hour+":"+minute).getTime()-(simp.parse(simp.format(Long.parseLong(time)))).getTime())<3*60*60*1000){
						Toast.makeText(SettingActivity.this, "亲：开始时间和结束时间相差必须大于3小时哦", 0).show();
						return;
					}else{
						e = simp.parse(String.valueOf(hour+":"+minute)).getTime();
						configDao.update("endTime", String.valueOf(e));

					}
				} catch (Exception e1) {
				}
				// As with the begin time, the service's end time changes only if it is already
				// nonzero.
				if(ActivitiesService.endTime!=0){
					ActivitiesService.endTime = e;
				}
				endHour = hour;
				endMinute = minute;
				Toast.makeText(SettingActivity.this, "修改结束时间成功", 0).show();
				text2.setText("结束时间:"+simp.format(e));
			}
			
			// Reached only when neither check returned early, so the remembered minute follows the
			// last accepted time.
			mMinute = minute;
		}
	};
}
