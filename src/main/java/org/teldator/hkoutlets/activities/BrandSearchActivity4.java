/*
 * Provides a brand search screen hosted inside a parent FrameActivity's ViewFlipper. As the user
 * types, MyCursorAdapter queries the Brand table on a background thread and offers brand names as
 * suggestions. Picking a suggestion or pressing the search button resolves a brand id, and
 * doSearch replaces the flipper's current page with SearchResultActivity4. The caller's activity
 * name is pushed onto App.brandSearchActivity4_list in onCreate and popped by the back button or
 * back key, which restores that caller's window. The suggestion query's database and cursor are
 * kept in fields so closeDB can release them before each page switch.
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
 * @ClassName: BrandSearchActivity4
 * @Description: 搜索布局4
 * 
 */
public class BrandSearchActivity4 extends Activity implements
		AdapterView.OnItemClickListener {
	/** 自动提示 */
	AutoCompleteTextView autoCompleteTextView;
	/**
	 * Container whose child at index 0 is the search box; doSearch swaps that child, so the search
	 * button reads the current box from here.
	 */
	ComMallLinearLayout relative;
	/** 搜索按钮 */
	ImageButton btn_search;
	/**
	 * Database and cursor opened by the most recent suggestion query; closeDB closes them, and a
	 * later query overwrites both references.
	 */
	SQLiteDatabase sqlDB;
	Cursor cursor;
	MyCursorAdapter adapter;

	Button brandsearch_btn_back;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.brand_search);

		App.app.topActivityName = "BrandSearchActivity4";

		// Each creation pushes the caller's name (the "act" extra, which must be present) onto a
		// shared stack; each back handler pops one entry, so pushes and pops must stay paired.
		App.brandSearchActivity4_list.add(getIntent().getExtras()
				.getString("act"));

		relative = (ComMallLinearLayout) findViewById(R.id.brand_search_relative);

		brandsearch_btn_back = (Button) findViewById(R.id.brandsearch_btn_back);
		brandsearch_btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Pop the caller's name by reading the last entry and then removing it; an empty
				// stack here would throw.
				String act = App.brandSearchActivity4_list
						.get(App.brandSearchActivity4_list.size() - 1);
				App.brandSearchActivity4_list.remove(App.brandSearchActivity4_list.size() - 1);

				closeDB();

				// The caller's window goes back into the flipper slot that the parent maps to
				// "MoreActivity", after this page's view is removed.
				FrameActivity frameActivity = (FrameActivity) getParent();
				Integer nextViewIndex = frameActivity.viewMap
						.get("MoreActivity");
				/** 隐藏软键盘 */
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(
						autoCompleteTextView.getWindowToken(), 0);
				ViewFlipper flipper = (ViewFlipper) frameActivity.getWindow()
						.findViewById(R.id.activity_flipper);
				flipper.removeView(flipper.getCurrentView());

				App.app.topActivityName = act;
				// getActivity reuses the child activity already registered under the popped name
				// instead of starting a new one.
				Window w1 = frameActivity.getLocalActivityManager()
						.getActivity(act).getWindow();
				flipper.addView(w1.getDecorView(), nextViewIndex);
				flipper.setDisplayedChild(nextViewIndex);

			}
		});

		autoCompleteTextView = (AutoCompleteTextView) findViewById(R.id.txt_search);

		// 下拉提示显示查询结果的第 3 列
		adapter = new MyCursorAdapter(BrandSearchActivity4.this, null, 2);

		// The adapter starts with no cursor; each text change runs runQueryOnBackgroundThread,
		// whose projection _id, Brand, Name makes index 2 the Name column.
		autoCompleteTextView.setAdapter(adapter);
		autoCompleteTextView.setOnItemClickListener(this);

		Button btn_search_more = (Button) this
				.findViewById(R.id.btn_search_more);
		btn_search_more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A null box, null text or blank text shows a prompt instead of querying.
				AutoCompleteTextView autoCompleteTextView_ = (AutoCompleteTextView) relative
						.getChildAt(0);
				if (autoCompleteTextView_ == null
						|| autoCompleteTextView_.getText() == null
						|| autoCompleteTextView_.getText().toString().trim()
								.equals("")) {
					Toast.makeText(App.app, "请输入搜索文字", Toast.LENGTH_SHORT)
							.show();
				} else {
					// A separate database handle from the suggestion one, closed in both branches
					// below, so the sqlDB field that closeDB manages is left alone.
					SQLiteDatabase sqlDB = DBHelper.getDBHelper(BrandSearchActivity4.this)
							.getReadableDatabase();

					// SQLite's two-argument like(X, Y) means Tag LIKE X, so this matches rows
					// whose Tag contains the typed text anywhere; typing "ck" builds the pattern
					// "%ck%".
					Cursor keywordCursor = sqlDB.query("Brand",
							new String[] { "_id", "Brand", "Name" },
							" like (?,Tag)", new String[] { "%"
									+ autoCompleteTextView.getText() + "%" },
							null, null, null);
					if (keywordCursor != null && keywordCursor.moveToFirst()) {
						// Only the first matching row is used; column 1 of the projection is
						// Brand, which is passed on as the brand id.
						int bid = keywordCursor.getInt(1);
						doSearch(bid);

						keywordCursor.close();
						sqlDB.close();
					} else {
						if (keywordCursor != null)
							keywordCursor.close();
						sqlDB.close();
						Toast.makeText(App.app, "未搜索到任何数据",
								Toast.LENGTH_SHORT).show();
					}

				}

			}
		});
	}

	/***
	 * 
	 * @Description: 关闭数据库
	 */
	public void closeDB() {
		// Both checks make repeated calls harmless, which matters because onItemClick calls this
		// after doSearch has already done so.
		if (cursor != null && !cursor.isClosed())
			cursor.close();

		if (sqlDB != null && sqlDB.isOpen())
			sqlDB.close();
	}

	/**
	 * Runs in a fixed order: hide the keyboard, release the suggestion query, rebuild the search
	 * box, then swap the flipper page for the results activity.
	 */
	public void doSearch(int bid) {
		/** 隐藏软键盘 */
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(autoCompleteTextView.getWindowToken(), 0);

		closeDB();

		// The new box gets the same layout params, adapter and listener, and a threshold of 1 so
		// suggestions start after one character; the field is then repointed so later keyboard
		// hiding and searches use it.
		ViewGroup.LayoutParams params = autoCompleteTextView.getLayoutParams();
		LayoutInflater inflater = getLayoutInflater();
		AutoCompleteTextView autoCompleteTextView1 = (AutoCompleteTextView) inflater
				.inflate(R.layout.auto_text_view, null);
		autoCompleteTextView1.setLayoutParams(params);
		autoCompleteTextView1.setAdapter(adapter);
		autoCompleteTextView1.setOnItemClickListener(this);
		relative.removeViewAt(0);
		relative.addView(autoCompleteTextView1, 0);
		autoCompleteTextView1.setThreshold(1);
		autoCompleteTextView = autoCompleteTextView1;

		ActivityGroup parent = (ActivityGroup) getParent();
		Window window = parent.getWindow();
		ViewFlipper flipper = (ViewFlipper) window
				.findViewById(R.id.activity_flipper);

		flipper.removeView(flipper.getCurrentView());
		// The results page receives the id as a string and "BrandSearchActivity4" as its caller
		// name; it is started under the id "SearchResultActivity4" and shown at the "MoreActivity"
		// slot.
		Intent intent = new Intent(this, SearchResultActivity4.class);
		intent.putExtra("bid", Integer.toString(bid));
		intent.putExtra("act", "BrandSearchActivity4");
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		FrameActivity frameActivity = (FrameActivity) getParent();
		Integer nextViewIndex = frameActivity.viewMap.get("MoreActivity");
		Window w = frameActivity.getLocalActivityManager().startActivity(
				"SearchResultActivity4", intent);
		flipper.addView(w.getDecorView(), nextViewIndex);
		flipper.setDisplayedChild(nextViewIndex);

	}

	/**
	 * The device counts as online when either the mobile or the Wi-Fi network is connected or
	 * connecting.
	 */
	private boolean checkNetworkInfo() {
		ConnectivityManager conMan = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		// mobile 3G Data Network
		NetworkInfo.State mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
				.getState();
		// wifi
		NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
				.getState();

		// 3G网络或wifi网络已连接或正在连接时视为可用
		return mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING
				|| wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING;
	}

	/**
	 * Message 1 carries a URL in obj and fetches it through BrandDAO when a network is available;
	 * otherwise it posts message 0, which shows a short toast (duration 0 is LENGTH_SHORT).
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Toast.makeText(BrandSearchActivity4.this, "网络未连接", 0).show();
				break;

			case 1:
				if (checkNetworkInfo()) {
					BrandDAO brandDAO = new BrandDAO(BrandSearchActivity4.this);
					String url = String.valueOf(msg.obj);
					brandDAO.get(url);
				} else {
					handler.sendEmptyMessage(0);
				}
				break;

			default:
				break;
			}
		}
	};

	/***
	 * 
	 * @ClassName: MyCursorAdapter
	 * @Description: 支持模糊查询的适配器
	 * 
	 */
	private class MyCursorAdapter extends CursorAdapter {

		/**
		 * Cursor column used by newView and bindView for the row text, and by convertToString for
		 * the text placed in the box when a row is picked.
		 */
		private int columnIndex;

		public MyCursorAdapter(Context context, Cursor c, int columnIndex) {
			super(context, c);
			this.columnIndex = columnIndex;
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			final LayoutInflater inflater = LayoutInflater.from(context);
			final TextView view = (TextView) inflater.inflate(
					android.R.layout.simple_dropdown_item_1line, parent, false);
			view.setTextColor(getResources().getColor(R.color.search_list_text_color));
			String text = cursor.getString(columnIndex);
			view.setText(text);
			return view;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			((TextView) view).setText(cursor.getString(columnIndex));
		}

		@Override
		public String convertToString(Cursor cursor) {
			return cursor.getString(columnIndex);
		}

		/**
		 * Runs off the UI thread for each filter change and stores the opened database and cursor
		 * in the outer fields so closeDB can close them; a null constraint returns null, which
		 * leaves no suggestions.
		 */
		@Override
		public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
			if (constraint != null) {
				sqlDB = DBHelper.getDBHelper(BrandSearchActivity4.this).getReadableDatabase();
				cursor = sqlDB.query("Brand", new String[] {
						"_id", "Brand", "Name" },
						" like (?,Tag)",
						new String[] { "%" + constraint.toString() + "%" },
						null, null, null);
				return cursor;
			} else {
				return null;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes the adapter's current cursor; its column 1 (Brand) becomes the search
		// id, and closeDB then releases that cursor.
		Cursor c = adapter.getCursor();
		if (c.moveToPosition(position)) {
			doSearch(c.getInt(1));
		}
		closeDB();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Follows the same return path as the back button; returning true consumes the key so the
		// default finish does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			String act = App.brandSearchActivity4_list
					.get(App.brandSearchActivity4_list.size() - 1);
			App.brandSearchActivity4_list.remove(App.brandSearchActivity4_list.size() - 1);
			closeDB();

			FrameActivity frameActivity = (FrameActivity) getParent();
			Integer nextViewIndex = frameActivity.viewMap.get("MoreActivity");
			/** 隐藏软键盘 */
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(
					autoCompleteTextView.getWindowToken(), 0);
			ViewFlipper flipper = (ViewFlipper) frameActivity.getWindow()
					.findViewById(R.id.activity_flipper);
			flipper.removeView(flipper.getCurrentView());

			App.app.topActivityName = act;
			Window w1 = frameActivity.getLocalActivityManager()
					.getActivity(act).getWindow();
			flipper.addView(w1.getDecorView(), nextViewIndex);
			flipper.setDisplayedChild(nextViewIndex);

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
