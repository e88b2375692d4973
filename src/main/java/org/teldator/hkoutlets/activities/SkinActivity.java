/*
 * Lists the skins found as subfolders of a skin directory on storage, parsing each folder's
 * skininfo.xml into an XmlEntity and showing them in a ListView through SkinAdapter. When a row's
 * radio button is checked, changeSkin stores the chosen tag through ConfigDao and, if the row
 * changed, posts a dialog offering to end the process so the new skin can load on the next launch.
 * The back button and the back key both swap the parent FrameActivity's ViewFlipper back to the
 * SettingActivity window, so this activity must run as a child of a FrameActivity.
 */
package org.teldator.hkoutlets.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ViewFlipper;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.teldator.hkoutlets.R;
import org.teldator.hkoutlets.adapter.SkinAdapter;
import org.teldator.hkoutlets.app.App;
import org.teldator.hkoutlets.custom.listener.RadioButtonCheckedChange;
import org.teldator.hkoutlets.dao.ConfigDao;
import org.teldator.hkoutlets.entity.XmlEntity;
import org.teldator.hkoutlets.service.RadioService;
import org.teldator.hkoutlets.utils.FileUtils;
import org.teldator.hkoutlets.utils.StaticMethod;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class SkinActivity extends Activity {

	ConfigDao configDao;

	ListView listView;

	SkinAdapter skinAdapter;

	private static final String url = StaticMethod.createStr(new String[]{"apk:",App.app.apk,",app:soft,act:software,met:skin,seid:",App.app.seid,",pf:",App.app.pf,",skin:"});

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.skin);

		((Button)findViewById(R.id.skin_btn_back)).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {

				// getParent() is cast directly, so the activity must be hosted by a
				// FrameActivity's LocalActivityManager or this throws ClassCastException.
				FrameActivity parent = (FrameActivity) getParent();

				// The settings window goes back into the slot recorded under the "MoreActivity"
				// key, replacing this skin page at the same flipper position.
				int viewIndex = parent.viewMap.get("MoreActivity");

				ViewFlipper viewFlipper = (ViewFlipper)parent.getWindow().findViewById(R.id.activity_flipper);

				viewFlipper.removeView(viewFlipper.getCurrentView());

				App.app.topActivityName = "SettingActivity";

				Window window= parent.getLocalActivityManager().getActivity("SettingActivity").getWindow();

				viewFlipper.addView(window.getDecorView(),viewIndex);

				viewFlipper.setDisplayedChild(viewIndex);
			}

		});

		listView = (ListView) findViewById(R.id.skin_list);

		// initSkin runs synchronously here, so every skin folder is read and parsed on the UI
		// thread before the list is shown.
		skinAdapter = new SkinAdapter(this,initSkin());

		skinAdapter.setRadioButtonChecekedChange(new RadioButtonCheckedChange() {

			@Override
			public void onCheckedChange(CompoundButton sender) {

				// Each radio button's tag carries the skin name that changeSkin compares with the
				// stored "skin" value.
				changeSkin((String) sender.getTag());

			}
		});

		// Header and footer are added before setAdapter, which older ListView versions require,
		// and passing false makes them unselectable.
		listView.addHeaderView(getLayoutInflater().inflate(R.layout.skin_top, null),null,false);

		listView.addFooterView(getLayoutInflater().inflate(R.layout.skin_foot, null),null,false);

		listView.setAdapter(skinAdapter);

		// configDao is only created after the adapter is set, so it is ready before any later
		// checked-change callback can reach changeSkin.
		configDao = new ConfigDao(this);
	}

	public void exit() {

		Intent intent = new Intent(this, RadioService.class);

		sendBroadcast(intent);

		// The broadcast is sent before the process is killed, and System.exit only runs if
		// killProcess has not already ended the process.
		android.os.Process.killProcess(android.os.Process.myPid());

		System.exit(0);

	}

	/**
	 * Created during activity construction on the main thread, so posted runnables run on the UI
	 * looper.
	 */
	Handler handler = new Handler();

	private Runnable exit = new Runnable() {

		@Override
		public void run() {

			new AlertDialog.Builder(SkinActivity.this).setMessage("切换皮肤成功,请重新进入").setCancelable(true).setPositiveButton("确认", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int id) {

					// 结束程序
					exit();

				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int id) {

					dialog.cancel();

				}
			}).create().show();

		}
	};

	void changeSkin(String skin) {

		// Nothing happens when the same skin is picked again, so the dialog does not reappear for
		// the current skin.
		if(!configDao.get("skin").equals(skin))
		{
			if(configDao.update("skin", skin)>0)
			{
				// The dialog is posted, not shown inline, so it opens after the radio-button
				// callback has finished.
				handler.post(exit);
			}
		}

	}

	private List<XmlEntity> initSkin() {

		String skinFloder = StaticMethod.createStr(new String[]{FileUtils.sdPath,FileUtils.skinName,"/"});

		// Each name returned is treated as a subfolder; one without skininfo.xml is skipped
		// silently.
		List<String> files = FileUtils.getFloderFiles(skinFloder);

		List<XmlEntity> entities = new ArrayList<XmlEntity>();

		String xmlPath;   

		if(files!=null&&files.size()>0){

			for(int i=0;i<files.size();i++){

				xmlPath = StaticMethod.createStr(new String[]{skinFloder,files.get(i),"/skininfo.xml"});

				if((new File(xmlPath)).exists())
				{
					entities.add(parseSkinXml(xmlPath));
				}
			}

			// Both branches return the same list, which is empty when the folder lists nothing.
			return entities;

		}else{

			return entities;
		}
	}

	private XmlEntity parseSkinXml(String xml) {       

		FileReader reader = null;

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();

			XmlPullParser pullParser = factory.newPullParser();

			reader = new FileReader(new File(xml));

			pullParser.setInput(reader);

			int eventType = pullParser.getEventType();

			// Every non-blank text node is appended in document order, so the entity's values
			// follow the order of elements in skininfo.xml, whatever the tag names.
			XmlEntity entity = new XmlEntity(3);

			while(eventType != XmlPullParser.END_DOCUMENT)
			{   
				switch (eventType) {

				case XmlPullParser.START_TAG:

					break;

				case XmlPullParser.END_TAG:

					break;

				case XmlPullParser.TEXT:

					if(!pullParser.getText().trim().equals("")){

						entity.addEntity(pullParser.getText());
					}

					break;
				default:
					break;
				}

				eventType = pullParser.next();
			}       

			// The finally block still closes the reader after this return.
			return entity; 

		} catch (Exception e) {        

			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Reached only when creating the parser, opening the file or parsing throws.
		return null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			FrameActivity parent = (FrameActivity) getParent();

			int viewIndex = parent.viewMap.get("MoreActivity");

			ViewFlipper viewFlipper = (ViewFlipper)parent.getWindow().findViewById(R.id.activity_flipper);

			viewFlipper.removeView(viewFlipper.getCurrentView());

			App.app.topActivityName = "SettingActivity";

			Window window = parent.getLocalActivityManager().getActivity("SettingActivity").getWindow();

			viewFlipper.addView(window.getDecorView(),viewIndex);

			viewFlipper.setDisplayedChild(viewIndex);
			
			// Returning true consumes the back key so the host activity does not also handle it.
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
		
	}

}
