/*
 * Brand search screen shown as a page of FrameActivity's view flipper, filling its place under
 * MallActivity. Typing runs MyCursorAdapter's Tag query on the Brand table and lists Name values.
 * A picked suggestion or the search button sends the row's Brand column to doSearch, which swaps
 * this page for SearchResultActivity1. Back, by button or key, pops the caller's name from
 * App.brandSearchActivity1_list and reattaches that activity's window at MallActivity's index. The
 * sqlDB and cursor fields are shared by the background query and closeDB, which use the same
 * monitor.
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

/**
 * <p>Description: 品牌搜索页</p>
 * 
 */
public class BrandSearchActivity1 extends Activity implements AdapterView.OnItemClickListener{

	/**
	 * Current search field; doSearch swaps in a new view, so after a search it is the view at
	 * child 0 of relative.
	 */
	AutoCompleteTextView autoCompleteTextView;
	/**
	 * Has no cursor at first; filter queries supply it, and each replacement search field reuses
	 * this adapter.
	 */
	MyCursorAdapter adapter;
	
	/**
	 * Database and cursor of the latest dropdown query; written in runQueryOnBackgroundThread and
	 * released by closeDB under this activity's lock.
	 */
	SQLiteDatabase sqlDB;
	Cursor cursor;
	
	
	Button brandsearch_btn_back;
	ComMallLinearLayout relative;
	ImageButton btn_search;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.brand_search);
		
		App.app.topActivityName="BrandSearchActivity1";
		// getExtras() must be non-null; a non-null "act" names the opening screen and is pushed so
		// back navigation can return to it.
		String act=this.getIntent().getExtras().getString("act");
		if(act!=null){
			App.brandSearchActivity1_list.add(act);
		}
		
		relative=(ComMallLinearLayout) findViewById(R.id.brand_search_relative);
		
		brandsearch_btn_back=(Button) findViewById(R.id.brandsearch_btn_back);
		brandsearch_btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The caller is popped before any other step, so it is removed even when viewMap
				// is null and no view changes.
				String act=App.brandSearchActivity1_list.get(App.brandSearchActivity1_list.size()-1);
				App.brandSearchActivity1_list.remove(App.brandSearchActivity1_list.size()-1);
				closeDB();
				FrameActivity frameActivity=(FrameActivity) BrandSearchActivity1.this.getParent();
				
				if(frameActivity.viewMap!=null){
					// Flipper index of the MallActivity page, where the caller's window is put
					// back.
					int viewIndex=frameActivity.viewMap.get("MallActivity").intValue();
					((InputMethodManager) BrandSearchActivity1.this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(autoCompleteTextView.getWindowToken(),0);
					ViewFlipper container=(ViewFlipper) frameActivity.getWindow().findViewById(R.id.activity_flipper);
					container.removeView(container.getCurrentView());
					App.app.topActivityName=act;
					// The caller was started through the same LocalActivityManager, so its window
					// is found by name.
					Window subActivity=frameActivity.getLocalActivityManager().getActivity(act).getWindow();
					container.addView(subActivity.getDecorView(),viewIndex);
					container.setDisplayedChild(viewIndex);
				}

			}
		});
		
		autoCompleteTextView = (AutoCompleteTextView) findViewById(R.id.txt_search);
		// Column 2 is Name in the _id, Brand, Name projection, so names fill the dropdown.
		adapter=new MyCursorAdapter(this, null, 2);
		autoCompleteTextView.setAdapter(adapter);
		autoCompleteTextView.setOnItemClickListener(this);
		
		Button btn_search_more=(Button) findViewById(R.id.btn_search_more);
		btn_search_more.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Child 0 of relative is the field doSearch last installed, which is also
				// autoCompleteTextView, so the checked text is the text queried below.
				AutoCompleteTextView autoView=(AutoCompleteTextView) relative.getChildAt(0);
				if(autoView == null || autoView.getText() == null || autoView.getText().toString().trim().equals("")){
					Toast.makeText(App.app, "请输入搜索文字", Toast.LENGTH_SHORT).show();
					return;
				}
				SQLiteDatabase sqlDB = DBHelper.getDBHelper(BrandSearchActivity1.this).getReadableDatabase();
				// like(?, Tag) is SQLite's function form of Tag LIKE ?, so typing abc matches tags
				// containing abc through %abc%. Only the first row is used.
				Cursor cursor = sqlDB.query("Brand", new String[] { "_id","Brand","Name" }, " like (?,Tag)",
						new String[] { "%" + autoCompleteTextView.getText() + "%" }, null, null, null);
				if(cursor == null || !cursor.moveToFirst()){
					if(cursor != null){
						cursor.close();
					}
					// Local database and cursor, separate from the fields closeDB handles, so both
					// are closed here on every path.
					sqlDB.close();
					Toast.makeText(App.app, "未搜索到任何数据", Toast.LENGTH_SHORT).show();
					return;
				}
				
				// Column 1 is Brand; its integer value becomes the bid.
				BrandSearchActivity1.this.doSearch(cursor.getInt(1));
				
				cursor.close();
				sqlDB.close();
			}
		});
	}
	
	/**
	 * A synchronized method locks this activity, the same monitor runQueryOnBackgroundThread
	 * takes, so fields are not replaced mid-close; the state checks make repeated calls harmless.
	 */
	public synchronized void closeDB(){
		if ( cursor != null) {
			if(!cursor.isClosed()){
				cursor.close();
			}
		}
		if(sqlDB != null){
			if(sqlDB.isOpen()){
				sqlDB.close();
			}
		}
	}
	
	/**
	 * Hides the keyboard, releases the query, installs a fresh search field and shows
	 * SearchResultActivity1 for brand id bid in place of this page.
	 */
	public void doSearch(int bid) {
		((InputMethodManager) BrandSearchActivity1.this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(autoCompleteTextView.getWindowToken(),0);
		this.closeDB();

		// replace the search field with a fresh one so the old dropdown state is dropped
		ViewGroup.LayoutParams params=autoCompleteTextView.getLayoutParams();
		AutoCompleteTextView autoView=(AutoCompleteTextView) BrandSearchActivity1.this.getLayoutInflater().inflate(R.layout.auto_text_view, null);
		autoView.setLayoutParams(params);
		autoView.setAdapter(adapter);
		autoView.setOnItemClickListener(this);
		relative.removeViewAt(0);
		relative.addView(autoView,0);
		// A threshold of 1 filters from the first character.
		autoView.setThreshold(1);
		autoCompleteTextView=autoView;
		
		ViewFlipper container=(ViewFlipper) ((ActivityGroup) getParent()).getWindow().findViewById(R.id.activity_flipper);
		// The current page is removed first so the result window can take its slot.
		container.removeView(container.getCurrentView());
		
		Intent intent=new Intent(BrandSearchActivity1.this, SearchResultActivity1.class);
		// The id goes as a string; "act" names this screen, the same key onCreate reads.
		intent.putExtra("bid", Integer.toString(bid));
		intent.putExtra("act", "BrandSearchActivity1");
		
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		FrameActivity frameActivity=(FrameActivity) BrandSearchActivity1.this.getParent();
		// Uses the MallActivity slot, the same index the back path restores into.
		int viewIndex=frameActivity.viewMap.get("MallActivity").intValue();
		Window subActivity=frameActivity.getLocalActivityManager().startActivity("SearchResultActivity1",intent);
		container.addView(subActivity.getDecorView(),viewIndex);
		container.setDisplayedChild(viewIndex);
	}
	
	/**
	 * 检查网络状态.
	 * 
	 * @return 在线则返回true
	 */
	private boolean checkNetworkInfo() {
		ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		// wi-fi
		NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();

		// mobile
		NetworkInfo.State mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();

		// Mobile is tested before Wi-Fi; CONNECTING counts as online for both.
		if ((mobile == NetworkInfo.State.CONNECTED) || (mobile == NetworkInfo.State.CONNECTING)) {
			return true;

		} else if ((wifi == NetworkInfo.State.CONNECTED) || (wifi == NetworkInfo.State.CONNECTING)) {
			return true;
		}

		return false;

	}
	
	/**
	 * Message 1 passes String.valueOf(obj) to BrandDAO.get when online; otherwise it posts message
	 * 0, whose only effect is the offline toast.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			case 1:
				if(BrandSearchActivity1.this.checkNetworkInfo()){
					final BrandDAO dao = new BrandDAO(BrandSearchActivity1.this);
					dao.get(String.valueOf(msg.obj));
				}else{
					handler.sendEmptyMessage(0);
				}
				break;
			case 0:
				Toast.makeText(BrandSearchActivity1.this, "网络未连接", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			// Pops the caller first, then follows the back button's path; unlike the button, there
			// is no viewMap null check before indexing.
			String act=App.brandSearchActivity1_list.get(App.brandSearchActivity1_list.size()-1);
			App.brandSearchActivity1_list.remove(App.brandSearchActivity1_list.size()-1);
			this.closeDB();
			
			FrameActivity frameActivity=(FrameActivity) BrandSearchActivity1.this.getParent();
			int viewIndex=frameActivity.viewMap.get("MallActivity").intValue();
			((InputMethodManager) BrandSearchActivity1.this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(autoCompleteTextView.getWindowToken(),0);
			ViewFlipper container=(ViewFlipper) frameActivity.getWindow().findViewById(R.id.activity_flipper);
			container.removeView(container.getCurrentView());
			
			App.app.topActivityName=act;
			Window subActivity=frameActivity.getLocalActivityManager().getActivity(act).getWindow();
			container.addView(subActivity.getDecorView(),viewIndex);
			container.setDisplayedChild(viewIndex);
			
			// Returning true consumes the key so the default back handling does not finish this
			// activity.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter's cursor comes from the latest filter query, which is what position indexes.
		Cursor cursor=adapter.getCursor();
        if(cursor.moveToPosition(position)){
        	doSearch(cursor.getInt(1));
        }
        // doSearch already closes the query; this call also covers a position the cursor cannot
        // reach.
        closeDB();
	}
	
	/**
	 * Dropdown adapter that displays one cursor column and runs the filter query itself.
	 */
	private class MyCursorAdapter extends CursorAdapter{
		/**
		 * Column shown in each row and returned by convertToString.
		 */
		private int columnIndex;
		public MyCursorAdapter(Context context, Cursor c, int col) {
			super(context, c);
			this.columnIndex = col;
		}

		@Override
		public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
			final LayoutInflater inflater = LayoutInflater.from(context);
			TextView view= (TextView) inflater.inflate(
					android.R.layout.simple_dropdown_item_1line, parent, false);
			view.setTextColor(context.getResources().getColor(R.color.search_list_text_color));
			view.setText(cursor.getString(columnIndex));
			return view;
		}

		@Override
		public void bindView(final View view, final Context context, final Cursor cursor) {
			((TextView) view).setText(cursor.getString(columnIndex));
		}
		
		/**
		 * The returned Name text is what the field shows after a suggestion is picked.
		 */
		@Override
		public String convertToString(Cursor cursor) {
			return cursor.getString(columnIndex);
		}
		
		@Override
		public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
			Cursor cursor=null;
			if(constraint!=null){
				synchronized (BrandSearchActivity1.this) {
					sqlDB = DBHelper.getDBHelper(BrandSearchActivity1.this).getReadableDatabase();
					BrandSearchActivity1.this.cursor = sqlDB.query("Brand", new String[] { "_id","Brand","Name" }, " like (?,Tag)",
							new String[] { "%" + constraint.toString() + "%" }, null, null, null);
					cursor=BrandSearchActivity1.this.cursor;
				}
			}
			return cursor;
		}
	}

}
