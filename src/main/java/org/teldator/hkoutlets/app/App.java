/*
 * Holds process-wide state in one Application: a static handle to itself, request parameters and
 * the current selection as public mutable fields, and static string lists named after screens.
 * onCreate builds a main-looper Handler that shows a no-network toast for message 1, then starts
 * the Baidu map manager with mStrKey. Other code reads and writes these fields directly, with no
 * synchronization.
 */
package org.teldator.hkoutlets.app;

import java.util.ArrayList;
import java.util.List;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;

/**
 * 应用程序: 构建设置、当前商场与各页面的返回栈
 */
public class App extends Application {

	/**
	 * Assigned in the constructor as well as in onCreate, so it is non-null from the moment the
	 * framework creates the Application, before onCreate runs.
	 */
	public static App app;

	// 构建设置
	public String apk = "hkoutlets";
	public String apv = "1.0.0";
	public String pf = "android";
	public String pfv = "1.0.0";
	public String dv = "1.0.0";
	public String cate = "1";
	public String tseid = "1";
	public String seid = "1";
	public String eid = "1";
	public boolean specil = false;
	public String ctid = "-1";
	public String cityName = "";
	public String homeTitle;
	/**
	 * Holds the id of the child screen currently shown; it is looked up as a LocalActivityManager
	 * activity id.
	 */
	public String topActivityName;
	/**
	 * Read only in onCreate by BMapManager.init, so a change made after startup has no effect on
	 * the map manager.
	 */
	public String mStrKey = "BAIDU_MAP_KEY";
	public BMapManager mBMapMan;

	public Handler handler;

	/**
	 * Static, so it lasts as long as the process rather than one Application object.
	 */
	public static boolean is_first_into = true;

	/**
	 * These lists are only created here; nothing in this class adds to or clears them.
	 */
	public static List<String> count_forwards = new ArrayList<String>();
	public static List<String> count_forwards0 = new ArrayList<String>();
	public static List<String> count_forwards0_0 = new ArrayList<String>();
	public static List<String> count_forwards3 = new ArrayList<String>();
	public static List<String> count_forwards4 = new ArrayList<String>();
	public static List<String> result_count_forwards = new ArrayList<String>();
	public static List<String> result_count_forwards0 = new ArrayList<String>();
	public static List<String> result_count_forwards0_0 = new ArrayList<String>();
	public static List<String> result_count_forwards3 = new ArrayList<String>();
	public static List<String> result_count_forwards4 = new ArrayList<String>();
	public static List<String> searchResultActivity1_list = new ArrayList<String>();
	public static List<String> mallDetailActivity_list = new ArrayList<String>();
	public static List<String> brandSearchActivity_list = new ArrayList<String>();
	public static List<String> brandSearchActivity1_list = new ArrayList<String>();
	public static List<String> brandSearchActivity2_list = new ArrayList<String>();
	public static List<String> brandSearchActivity3_list = new ArrayList<String>();
	public static List<String> brandSearchActivity4_list = new ArrayList<String>();

	public App() {
		app = this;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		app = this;
		// Bound to the main looper, so any thread may post to it; only what == 1 does anything,
		// showing a short toast, and other codes are ignored.
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					Toast.makeText(App.this, "网络未连接,请检查", Toast.LENGTH_SHORT).show();
				}
			}
		};
		// The listener only logs the network and permission error codes it receives; it does not
		// change any state.
		mBMapMan = new BMapManager(this);
		mBMapMan.init(mStrKey, new MyGeneralListener());
	}

	/** 百度地图的网络与授权回调 */
	public static class MyGeneralListener implements MKGeneralListener {
		@Override
		public void onGetNetworkState(int iError) {
			android.util.Log.d("App", "map network state " + iError);
		}

		@Override
		public void onGetPermissionState(int iError) {
			android.util.Log.d("App", "map permission state " + iError);
		}
	}
}
