/*
 * Runs a brand search screen that is shown inside a FrameActivity's ViewFlipper at the slot
 * registered as "BrandSortActivity". A CursorAdapter filters the local Brand table by Tag as the
 * user types and lists matching Name values. A chosen suggestion, or the first match when the
 * magnifier button is pressed, yields a Brand value that doSearch passes to SearchResultActivity3,
 * which then replaces this screen in the flipper. Back pops the caller name recorded in
 * App.brandSearchActivity3_list by onCreate and restores that caller's window. The database and
 * cursor fields are written on the filter thread and closed on the UI thread, both under the
 * activity's monitor.
 */
package org.teldator.hkoutlets.activities;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import org.teldator.hkoutlets.R;
import org.teldator.hkoutlets.app.App;
import org.teldator.hkoutlets.component.ComMallLinearLayout;
import org.teldator.hkoutlets.dao.BrandDAO;
import org.teldator.hkoutlets.dao.db.DBHelper;

public class BrandSearchActivity3 extends Activity
	implements AdapterView.OnItemClickListener {
	Button brandsearch_btn_back;
	ComMallLinearLayout relative;
	AutoCompleteTextView autoCompleteTextView;
	MyCursorAdapter adapter;
	ImageButton btn_search;
	/**
	 * Most recent database and cursor opened by runQueryOnBackgroundThread; closeDB closes them.
	 */
	SQLiteDatabase sqlDB;
	Cursor cursor;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.brand_search);
		App.app.topActivityName = "BrandSearchActivity3";
		// Pushes the "act" extra, even when it is null, as the entry that back navigation pops;
		// the launching intent must carry extras.
		App.brandSearchActivity3_list.add( this.getIntent().getExtras().getString("act"));
		relative = (ComMallLinearLayout) findViewById(R.id.brand_search_relative);
		brandsearch_btn_back = (Button) findViewById(R.id.brandsearch_btn_back);
		     //返回按钮
		 brandsearch_btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//具体跳至哪个界面通过act 进行判定
				String act = App.brandSearchActivity3_list.get(App.brandSearchActivity3_list.size() - 1);
				App.brandSearchActivity3_list.remove(App.brandSearchActivity3_list.size() - 1);
				//关闭数据库
				closeDB();
				//找到分组的activity
				FrameActivity frameActivity = (FrameActivity) getParent();
				//找到跳转的界面在容器中的位置
				int viewIndex = frameActivity.viewMap.get("BrandSortActivity").intValue();
				InputMethodManager iMManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is hidden while the search box is still attached to the window.
				iMManager.hideSoftInputFromWindow(autoCompleteTextView.getWindowToken(), 0);
				ViewFlipper container = (ViewFlipper) frameActivity.getWindow().findViewById(R.id.activity_flipper);
				container.removeView(container.getCurrentView());
				App.app.topActivityName = act;
				// The caller must already be registered under its name in the parent's
				// LocalActivityManager.
				Window w = frameActivity.getLocalActivityManager().getActivity(act).getWindow();
				container.addView(w.getDecorView(), viewIndex);
				container.setDisplayedChild(viewIndex);
			}
		 });
		 autoCompleteTextView = (AutoCompleteTextView) findViewById(R.id.txt_search);
		 // The value 2 becomes columnIndex, selecting Name in the projection (_id, Brand, Name).
		 adapter = new MyCursorAdapter(this, null, 2);
		 autoCompleteTextView.setAdapter(adapter);
		 autoCompleteTextView.setOnItemClickListener(this);
		 //btn代表放大镜
		 Button btn = (Button)findViewById(R.id.btn_search_more);
		 
		 btn.setOnClickListener(new View.OnClickListener() {
	
			@Override
			public void onClick(View v) {
				// Child 0 of relative is always the current search box, because doSearch replaces
				// it in place and updates the field.
				AutoCompleteTextView txt = (AutoCompleteTextView) relative.getChildAt(0);
				if (txt == null || txt.getText() == null || txt.getText().toString().trim().equals("")) {
                    Toast.makeText(App.app, "请输入搜索文字", Toast.LENGTH_SHORT).show();
					return;
				}
				SQLiteDatabase myDB = DBHelper.getDBHelper(BrandSearchActivity3.this).getReadableDatabase();
				// The like(?,Tag) form is SQLite's function version of Tag LIKE ?, so the text is
				// wrapped as %text% to match anywhere within Tag.
				Cursor _cursor = myDB.query("Brand", new String[] {"_id", "Brand","Name" }, " like (?,Tag)", new String[]{ "%"+autoCompleteTextView.getText()+"%"}, null, null, null);
				if (_cursor != null && _cursor.moveToFirst()) {
					// Column 1 of the first row is Brand, sent as the search id. This handle and
					// cursor are local and are closed here on both paths.
					doSearch(_cursor.getInt(1));
					_cursor.close();
					myDB.close();
				} else {
					if (_cursor != null) {
						_cursor.close();
					}
					myDB.close();
					Toast.makeText(App.app, "未搜索到任何数据", Toast.LENGTH_SHORT).show();
				}
					
			}
			 
		 });
	}
	
	
	
	public void closeDB() {
		// Synchronizing on the activity matches the lock taken in runQueryOnBackgroundThread, so
		// closing never overlaps a query that is storing new handles.
		synchronized (this) {
			if(cursor!=null&&!cursor.isClosed()){
				cursor.close();
			}
			if(sqlDB!=null&&sqlDB.isOpen()){
				sqlDB.close();
			}
		}
	}
	/**
	 * Before switching screens, it closes the shared handles and swaps in a newly inflated search
	 * box with the same layout params, adapter, listener and a threshold of 1. The field is then
	 * pointed at the new box.
	 */
	public void doSearch(int bid) {
		InputMethodManager iMManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		iMManager.hideSoftInputFromWindow(autoCompleteTextView.getWindowToken(), 0);
		closeDB();
		ViewGroup.LayoutParams layoutParams = autoCompleteTextView.getLayoutParams();
		AutoCompleteTextView txt = (AutoCompleteTextView) getLayoutInflater().inflate(R.layout.auto_text_view, null);
		txt.setLayoutParams(layoutParams);
		txt.setAdapter(adapter);
		txt.setOnItemClickListener(this);
		relative.removeViewAt(0);
		relative.addView(txt, 0);
		txt.setThreshold(1);
		autoCompleteTextView = txt;
		
		ViewFlipper container = (ViewFlipper) ((ActivityGroup)getParent()).getWindow().findViewById(R.id.activity_flipper);
		container.removeView(container.getCurrentView());
		// bid is sent as a string, and act names this screen. The result activity is started under
		// the id "SearchResultActivity3" and shown at viewIndex.
		Intent intent = new Intent(this, SearchResultActivity3.class);
		intent.putExtra("bid", Integer.toString(bid));
		intent.putExtra("act", "BrandSearchActivity3");
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		FrameActivity frameActivity = (FrameActivity) getParent();
		int viewIndex = frameActivity.viewMap.get("BrandSortActivity").intValue();
		Window w = frameActivity.getLocalActivityManager().startActivity("SearchResultActivity3", intent);
		container.addView(w.getDecorView(), viewIndex);
		container.setDisplayedChild(viewIndex);
	}
	/**
	 * Index 0 is mobile and index 1 is Wi-Fi. The method returns true when either is connected or
	 * connecting.
	 */
	private boolean checkNetworkInfo() {
		ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State mobile = conMan.getNetworkInfo(0).getState();
		NetworkInfo.State wifi = conMan.getNetworkInfo(1).getState();
		if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING)
			return true;
		else if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING)
			return true;
		return false;
	}

	  /**
	   * For message 1 it calls BrandDAO.get with obj as a string when a network is available, or
	   * otherwise reposts as message 0, which shows a toast.
	   */
	  Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					if (checkNetworkInfo()) {
						BrandDAO dao = new BrandDAO(BrandSearchActivity3.this);
						dao.get(msg.obj + "");
						} 
					else
						handler.sendEmptyMessage(0);
					break;
				case 0:
					Toast.makeText(BrandSearchActivity3.this, "网络未连接", Toast.LENGTH_SHORT).show();
					break;
				
				}
			}
		};
		
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// The back key takes the same path as the back button and consumes the event.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				//退出该品牌搜索界面
				String act = App.brandSearchActivity3_list.get(App.brandSearchActivity3_list.size() - 1);
				App.brandSearchActivity3_list.remove(App.brandSearchActivity3_list.size() - 1);
				//关闭数据库
				closeDB();
				//找到分组的activity
				FrameActivity frameActivity = (FrameActivity) getParent();
				//找到跳转的界面在容器中的位置
				int viewIndex = frameActivity.viewMap.get("BrandSortActivity").intValue();
				InputMethodManager iMManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				iMManager.hideSoftInputFromWindow(autoCompleteTextView.getWindowToken(), 0);
				ViewFlipper container = (ViewFlipper) frameActivity.getWindow().findViewById(R.id.activity_flipper);
				container.removeView(container.getCurrentView());
				App.app.topActivityName = act;
				Window w = frameActivity.getLocalActivityManager().getActivity(act).getWindow();
				container.addView(w.getDecorView(), viewIndex);
				container.setDisplayedChild(viewIndex);
							return true;
				
			} else {
				return super.onKeyDown(keyCode, event);
			}
			
		}
		
		
		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position, long arg3) {
			// This is the cursor last returned by the filter, so position indexes the same rows
			// the dropdown shows.
			Cursor cursor = this.adapter.getCursor();
			if (cursor.moveToPosition(position)) {
				doSearch(cursor.getInt(1));
			}
			// Closes the shared handles after the click, whether or not a row was found.
			closeDB();
		}
		
		/**
		 * Shows and completes each suggestion from column columnIndex of the filter cursor.
		 */
		private class MyCursorAdapter extends CursorAdapter {
			private int columnIndex;
	
			public MyCursorAdapter(Context context, Cursor cursor, int autoRequery) {
				super(context, cursor);
				this.columnIndex = autoRequery;
			}
			
			@Override
			public View newView(Context context, Cursor cursor, ViewGroup parent) {
				LayoutInflater inflator = LayoutInflater.from(context);
				TextView text = (TextView)inflator.inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
				
				//设置自动提示框的字体颜色
				text.setTextColor(getResources().getColor(R.color.search_list_text_color));
				text.setText(cursor.getString(columnIndex));
				
				return text;
			}
	
			@Override
			public void bindView(View view, Context context, Cursor cursor) {
				TextView text = (TextView) view;
				text.setText(cursor.getString(columnIndex));
			}
			
			@Override
			public String convertToString(Cursor cursor) {
				return cursor.getString(columnIndex);
			}
				
			@Override
			public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
				Cursor cursor = null;
				if (constraint != null) {
					synchronized (BrandSearchActivity3.this) {
						sqlDB = DBHelper.getDBHelper(BrandSearchActivity3.this).getReadableDatabase();
						cursor = BrandSearchActivity3.this.cursor = sqlDB.query("Brand", new String[] {"_id", "Brand","Name" }, " like (?,Tag)", new String[]{ "%"+constraint.toString()+"%"}, null, null, null);
					}
				}
				return cursor;
			}
			
		
	}
}
