/*
 * Startup screen that prepares local data and then picks which screen to open next. onCreate
 * records the screen size, seeds default settings in the config store, applies the skin and starts
 * the services. It then starts two threads: one animates the loading dots, and one runs initData.
 * initData registers the install, unpacks the bundled asset zip once, records the version and
 * resolves the home counts first and second. It then either polls for a location or goes straight
 * to message 1. The main-thread handler turns these results into status text, a dialog, a toast or
 * the navigation, and iniTextDisplay stops the dot thread once a result is reached.
 */
package org.teldator.hkoutlets.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.PixelFormat;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.LocationListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.teldator.hkoutlets.R;
import org.teldator.hkoutlets.activities.into.SpecilEmporiumActivity;
import org.teldator.hkoutlets.activities.into.SpecilEmporiumListActivity;
import org.teldator.hkoutlets.app.App;
import org.teldator.hkoutlets.component.MenuDialog;
import org.teldator.hkoutlets.dao.ActiveNoticeDAO;
import org.teldator.hkoutlets.dao.ConfigDao;
import org.teldator.hkoutlets.dao.PreloadDAO;
import org.teldator.hkoutlets.entity.Config;
import org.teldator.hkoutlets.entity.Preload;
import org.teldator.hkoutlets.entity.XmlEntity;
import org.teldator.hkoutlets.service.ActivitiesService;
import org.teldator.hkoutlets.service.MyService;
import org.teldator.hkoutlets.skin.Skin;
import org.teldator.hkoutlets.urls.UrlServer;
import org.teldator.hkoutlets.utils.JiaMi;
import org.teldator.hkoutlets.utils.StaticMethod;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class IntoActivity extends Activity {

	/**
	 * first holds the home emporium total and second the list total, both filled by checkInto and
	 * read by handler message 1. Being static, they keep their last values across instances, and
	 * they start at 0 in a fresh process. screenHeight and screenWidth are set in onCreate and can
	 * be rewritten by getPx.
	 */
	public static int second, first, screenHeight;
	public static int screenWidth;
	public static int screenDensity;
	/**
	 * Only ever set to true here, by checkVersion when the stored version differs from
	 * App.app.pfv.
	 */
	public static boolean is_version;
	// 皮肤包


	private static final String myPackage = "hkoutlets_1.0.0.zip";// 初始化包名
	/**
	 * Skin name read from the "skin" config row, or DEFAULT_SKINNAME[0] when that row is missing.
	 */
	public static String skinPath;

	/**
	 * Built once when the class is initialized, so it captures App.app and getPx() as they are at
	 * that moment, before onCreate measures the screen.
	 */
	private static final String upUrlrun = StaticMethod.createStr(new String[] {
			"apk:", App.app.apk, ",scrsize:", getPx(),
			",app:soft,act:software,met:update,seid:", App.app.seid, ",apv:",
			App.app.apv, ",pf:", App.app.pf });
	/**
	 * The run string is encrypted with JiaMi and appended as the run query parameter, the same
	 * pattern url() and shopurl() use.
	 */
	public static final String upUrl = StaticMethod.createStr(new String[] {
			"http://appservers.shop.example/index.php?run=",
			new JiaMi().encryptor(upUrlrun, "YOUR_ENCRYPTION_KEY") });// 版本更新
	private static final String insertUrlrun = StaticMethod.createStr(new String[] {
			"apk:", App.app.apk,
			",app:api,act:appkey,met:insert,seid:", App.app.seid, ",apv:",
			App.app.apv, ",pf:", App.app.pf, ",pfv:", App.app.pfv });
	/**
	 * Registration request sent by checkConfig when no "apk" row exists yet.
	 */
	private static final String insertUrl = StaticMethod.createStr(new String[] {
			"http://api.shop.example/index.php?run=",
			new JiaMi().encryptor(insertUrlrun, "YOUR_ENCRYPTION_KEY") });// 注冊apk

	// 屏幕大小
	public static final String[] HVGA = { "480", "320" };
	/**
	 * Each pair is {height, width}; getPx uses them to map near sizes onto these two standard
	 * sizes.
	 */
	public static final String[] WVGA800 = { "800", "480" };
	// 默认皮肤名
	public static final String[] DEFAULT_SKINNAME = { "sapphire" };

	// 配置数据库
	ConfigDao configDao;
	/**
	 * Cache of parsed server responses; each entry carries a count and a useTime expiry in
	 * seconds.
	 */
	PreloadDAO preloadDAO;
	View btnLoc;
	/**
	 * Latest fix written by mLocationListener and polled by the getLocation thread.
	 */
	Location location;
	private TextView iniText, txtInto;
	private String iniTxt;
	// 显示模块是否显示
	private boolean iniTextDisplay;

	/**
	 * Runs off the main thread, so UI changes go through handler. checkConfig must come first
	 * because it seeds initPackage as "false" on first launch. With that row, the asset scan runs
	 * once, and initPackage() or the fallback update flips it to "true" so later launches skip the
	 * unzip.
	 */
	private Runnable initData = new Runnable() {
		@Override
		public void run() {
			// 初始化配置
			checkConfig();
			// 判断是不是有初始化包
			String initPackage = configDao.get("initPackage");
			if (initPackage == null || !initPackage.equals("true")) {
				try {
					boolean bn = false;
					// Lists the asset root; the zip is unpacked only if it is found there.
					String[] listFilePath = getResources().getAssets().list("");
					for (String file : listFilePath)
						if (file.equals(myPackage)) {
							initPackage();
							bn = true;
						}
					if (!bn) {
						configDao.update("initPackage", "true");
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// 初始化检查版本
			checkVersion();
			// checkInto must finish before message 1 is sent, because the handler routes on the
			// first and second values it sets.
			checkInto();
			// Without specil, navigation waits for the location lookup, which sends message 1
			// itself on success.
			if (!App.app.specil) {
				getLocation();
			} else {
				handler.sendEmptyMessage(1);
			}
		}
	};
	/**
	 * Posted through handler so the manual location button is shown on the main thread.
	 */
	Runnable visible = new Runnable() {

		@Override
		public void run() {
			btnLoc.setVisibility(View.VISIBLE);
		}
	};
	/**
	 * Counts 500 ms dot ticks from onCreate; getLocation gives up when it reaches 16, roughly
	 * eight seconds in.
	 */
	private int time;

	/**
	 * Normalizes the static size, then returns it as "widthxheight". For a 480x854 screen, height
	 * 854 becomes 800 and width 480, giving "480x800". Height 320 becomes 480 with width 320,
	 * giving "320x480". The static fields are overwritten in place.
	 */
	public static String getPx() {
		// 判断分辨率
		if (screenHeight == 854) {
			screenHeight = Integer.parseInt(WVGA800[0]);
			screenWidth = Integer.parseInt(WVGA800[1]);
		}
		// 判断分辨率
		if (screenHeight == 320) {
			screenHeight = Integer.parseInt(HVGA[0]);
			screenWidth = Integer.parseInt(HVGA[1]);
		}

		return StaticMethod.createStr(new String[] { Integer.toString(screenWidth), "x",
				Integer.toString(screenHeight) });
	}

	/**
	 * position is "latitude|longitude" as built in getLocation.
	 */
	private static final String urlrun(String position) {
		return StaticMethod.createStr(new String[] { "apk:", App.app.apk, ",scrsize:",
				getPx(), ",app:soft,act:positionor,met:city,position:", position });
	}

	public static final String url(String position) {
		return StaticMethod.createStr(new String[] { "http://appservers.shop.example/index.php?run=",
				new JiaMi().encryptor(urlrun(position), "YOUR_ENCRYPTION_KEY") });
	}

	/**
	 * Cycles 0, 1, 2 so the dot text shows one to three dots.
	 */
	int initTxtIndex = 0;

	/**
	 * Created in a field initializer on the main thread, so each case runs on the UI thread.
	 * Codes: 0 sets status text, 1 navigates, 2 updates the dots, 3 shows the network dialog, 4
	 * shows a toast and 5 opens the emporium screen.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				txtInto.setText((String) msg.obj);
				break;
			case 1:
				List<XmlEntity> xmlEntities = null;
				Preload preload = null;
				Intent into = null;
				// The key is the md5 of the same run string that shopurlrun() builds, so this
				// looks up the cached shop detail.
				preload = preloadDAO.getPreload(StaticMethod.md5(StaticMethod.createStr(new String[] {
						"apk:", App.app.apk, ",scrsize:", getPx(),
						",app:soft,act:emporium,met:detail,eid:", App.app.eid })));
				Log.i("aaaa", StaticMethod.md5(StaticMethod.createStr(new String[] {
						"apk:", App.app.apk, ",scrsize:", getPx(),
						",app:soft,act:emporium,met:detail,eid:", App.app.eid })));
				// Routing: with first == 1, a second of 0 or 1 opens FrameActivity and more than 1
				// opens the list. With specil and first == 0, FrameActivity opens with the title.
				// Anything else, such as first = 3, opens SpecilEmporiumActivity. A negative
				// second leaves into null, so nothing opens.
				if (preload != null) {
					xmlEntities = (List<XmlEntity>) UrlServer.readXmlEntities(preload.content);
					if (xmlEntities != null && xmlEntities.size() > 0) {
						XmlEntity entity = xmlEntities.get(0);
						if (entity != null) {
							String[] value = entity.value;
							// value[1] is taken as the title, so the first entry needs at least
							// two values.
							String title = value[1];
							if (first == 1) {
								if (second == 1) {
									into = new Intent(IntoActivity.this, FrameActivity.class);
								} else if (second == 0) {
									into = new Intent(IntoActivity.this, FrameActivity.class);
								} else if (second > 1) {
									into = new Intent(IntoActivity.this,
											SpecilEmporiumListActivity.class);
								}
							} else if (first <= 1 && App.app.specil) {
								if (first == 0 && App.app.specil) {
									into = new Intent(IntoActivity.this, FrameActivity.class)
											.putExtra("title", title);
								}
							} else {
								into = new Intent(IntoActivity.this,
										SpecilEmporiumActivity.class);
							}

							// Setting iniTextDisplay ends the dot thread, and the location
							// listener is dropped before leaving.
							if (into != null) {
								iniTextDisplay = true;
								if (!App.app.specil) {
									App mApp = (App) getApplication();
									mApp.mBMapMan.getLocationManager().removeUpdates(
											mLocationListener);
								}
								startActivity(into);
								finish();
							}
						}
					}
				} else {
					// With no cached detail and specil set, no navigation happens here.
					if (!App.app.specil) {
						Intent into2 = null;
						if (first == 1) {
							if (second == 1) {
								into2 = new Intent(IntoActivity.this, FrameActivity.class);
							} else if (second == 0) {
								into2 = new Intent(IntoActivity.this, FrameActivity.class);
							} else if (second > 1) {
								into2 = new Intent(IntoActivity.this,
										SpecilEmporiumListActivity.class);
							}
						} else if (first <= 1 && App.app.specil) {
							if (first == 0 && App.app.specil) {
								into2 = new Intent(IntoActivity.this, FrameActivity.class);
							}
						} else {
							into2 = new Intent(IntoActivity.this, SpecilEmporiumActivity.class);
						}

						if (into2 != null) {
							iniTextDisplay = true;
							if (!App.app.specil) {
								App mApp = (App) getApplication();
								mApp.mBMapMan.getLocationManager().removeUpdates(mLocationListener);
							}
							startActivity(into2);
							finish();
						}
					}
				}
				break;
			case 2:
				StringBuilder builder = new StringBuilder();
				// i runs from 0 to initTxtIndex inclusive; an index of 2 gives "...".
				for (int i = 0; i <= initTxtIndex; i++) {
					builder.append('.');
				}
				iniText.setText(builder.toString());
				break;
			case 3:
				// Confirming clears MyService.soft and closes the screen.
				new AlertDialog.Builder(IntoActivity.this).setMessage("网络未连接,请连接后重新进入")
						.setCancelable(true)
						.setPositiveButton("确认", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								MyService.soft = false;
								IntoActivity.this.finish();
							}
						}).create().show();
				break;
			case 4:
				// Sent by initPackage after the whole zip has been processed.
				Toast.makeText(IntoActivity.this, "数据准备完毕", Toast.LENGTH_SHORT).show();
				break;
			case 5:
				Intent intent = new Intent(IntoActivity.this, SpecilEmporiumActivity.class);
				startActivity(intent);
				finish();
				break;

			default:
				break;
			}
		}
	};

	LocationListener mLocationListener = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before content is set, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		super.onCreate(savedInstanceState);
		// Marks this screen active for MyService; the no-network dialog clears it.
		MyService.soft = true;
		// 判断分辨率
		DisplayMetrics metric = new DisplayMetrics();
		// Real metrics replace the static size before getPx is called at run time.
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenWidth = metric.widthPixels; // 屏幕宽度（像素）
		screenHeight = metric.heightPixels; // 屏幕高度（像素）
		screenDensity = metric.densityDpi; // 屏幕密度（DPI）
		// 初始化皮肤包
		// 初始化配置数据库
		String skinName = "skin";
		configDao = new ConfigDao(this);
		skinPath = configDao.get(skinName);
		if (skinPath == null) {
			skinPath = DEFAULT_SKINNAME[0];
			configDao.add(new Config(skinName, skinPath));
		}
		// 皮肤初始化图片
		Skin.initSkin();
		Skin.updateSkin();
		// 设置皮肤背景图
		setContentView(R.layout.into);
		((TextView) findViewById(R.id.into_email)).setText(StaticMethod.createStr(new String[] {
				"E-mail: contact@shop.example" }));
		btnLoc = findViewById(R.id.into_btn_location);
		// Manual choice opens the emporium screen; getLocation reveals this button on timeout or
		// failure.
		btnLoc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(IntoActivity.this, SpecilEmporiumActivity.class);
				startActivity(intent);
				finish();
			}
		});
		show();
		// 设置版本号
		((TextView) findViewById(R.id.into_versionname)).setText(StaticMethod
				.createStr(new String[] { "版本：", App.app.apv }));
		txtInto = (TextView) findViewById(R.id.into_initText);
		preloadDAO = new PreloadDAO(this);

		// 设置 初始化界面模块
		iniText = (TextView) findViewById(R.id.into_p);
		iniTxt = iniText.getText().toString();
		// setting数据
		String isPush = configDao.get("startPush");
		try {
			ActiveNoticeDAO notiOut = new ActiveNoticeDAO(this);
			notiOut.deleteOut();
			// Parsing "9:00" with HH:mm gives that time of day on the epoch date in the default
			// time zone. In UTC that is 32400000 ms, stored as a string. Any exception here is
			// swallowed, so these rows may stay missing.
			SimpleDateFormat formatShow = new SimpleDateFormat("HH:mm");
			String longStr = configDao.get("beginTime");
			if (longStr == null) {
				String beginTime = String.valueOf(formatShow.parse("9:00").getTime());
				configDao.add(new Config("beginTime", beginTime));
			}
			String longStr2 = configDao.get("endTime");
			if (longStr2 == null) {
				String endTime = String.valueOf(formatShow.parse("23:00").getTime());
				configDao.add(new Config("endTime", endTime));
			}
		} catch (Exception e) {
		}
		if (configDao.get("startRemind") == null) {
			Config config = new Config("startRemind", "1");
			configDao.add(config);
		}
		if (isPush == null) {
			Config config2 = new Config("startPush", "1");
			configDao.add(config2);
		}
		startService(new Intent(this, MyService.class));
		// Safe to dereference only because the default row was added just above when it was
		// missing.
		if (configDao.get("startRemind").equals("1")) {
			startService(new Intent(this, ActivitiesService.class));
		}
		// 线程启动 初始化界面数据
		new Thread() {
			@Override
			public void run() {
				while (!iniTextDisplay) {
					try {
						Thread.sleep(500);
						initTxtIndex = (initTxtIndex + 1) % 3;
						time++;
						handler.sendEmptyMessage(2);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
		// 线程启动 初始化数据
		new Thread(initData).start();
		// The listener is created at the end of onCreate; onResume, which runs after onCreate,
		// registers it with the map manager.
		if (!App.app.specil) {
			mLocationListener = new LocationListener() {

				@Override
				public void onLocationChanged(Location location) {
					IntoActivity.this.location = location;
				}
			};
		}
	}

	/**
	 * Polls every 500 ms on its own thread. The cached "location" row is used while
	 * "location_time", an expiry in seconds, is still ahead. Otherwise it waits for a fix, asks
	 * the server for the city and caches the answer.
	 */
	public void getLocation() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String config;
				String config2;
				String locationData = null;
				while (true) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					config = configDao.get("location");
					config2 = configDao.get("location_time");
					int currentTimeSecs = StaticMethod.currentTimeSecs();
					// Timeout: the dot counter reached 16, so the button is shown and the user is
					// asked to pick manually.
					if (time >= 16) {
						iniTextDisplay = true;
						handler.post(visible);
						handler.sendMessage(handler.obtainMessage(0, "定位超时，请手动选择"));
						return;
					}

					// Enters when a fix exists, a cached location exists, or the cached expiry has
					// passed; otherwise it keeps polling.
					if (location != null || config != null
							|| (config2 != null && Integer.parseInt(config2) < currentTimeSecs)) {
						// 缓存的定位未过期则直接使用，否则根据经纬度向服务器请求城市定位，结果缓存5天
						if (config != null && Integer.parseInt(config2) >= currentTimeSecs) {
							locationData = config;
							break;
						} else {
							// 获取经纬度之后自定义String连接http以及下标
							// 传值加密，这是要远程服务器返回定位数据

							if (location == null) {
								// No fix yet, so it polls again; the timeout check above still
								// ends the wait.
								continue;
							}
							handler.sendMessage(handler.obtainMessage(0, "获得坐标"));

							// The position argument is "lat|lng", for example "22.3|114.1",
							// encrypted into the run parameter by url().
							String url = StaticMethod.createStr(new String[] { url(StaticMethod
									.createStr(new String[] { Double.toString(location
											.getLatitude()), "|",
											Double.toString(location.getLongitude()) })) });
							Log.e("url", url);
							locationData = UrlServer.doGet(url);
							// Update or add depending on whether the row already existed, so there
							// is a single row per key.
							if (config != null) {
								configDao.update("location", locationData);
							} else {
								configDao.add(new Config("location", locationData));
							}
							if (config2 != null) {
								// The expiry is now plus 432000 seconds, which is five days.
								configDao.update("location_time", Integer
										.toString(currentTimeSecs + 60 * 60 * 24 * 5));
							} else {
								configDao.add(new Config("location_time", Integer
										.toString(currentTimeSecs + 60 * 60 * 24 * 5)));
							}
							break;
						}
					}
				}
				if (locationData != null) {
					Log.e("data", locationData == null ? "null" : locationData);
					XmlEntity entity = parseXml(locationData);
					String[] value = entity.value;
					// value[0] is the status flag: "1" means a city was found, with its id in
					// value[1] and its name in value[2], and "0" means none was found.
					if (value[0].equals("1")) {
						iniTextDisplay = true;
						// 获取value
						// 服务器应该返回一个参数 boolean 是否获得定位分站
						App.app.ctid = value[1];
						App.app.cityName = value[2];
						// message 1 then reads the city fields set just above.
						handler.post(new Runnable() {
							@Override
							public void run() {
								handler.sendEmptyMessage(1);
							}
						});
					} else if (value[0].equals("0")) {
						iniTextDisplay = true;
						handler.post(visible);
						handler.sendMessage(handler.obtainMessage(0, "定位失败，请手动选择"));
						// 没获得定位分站
					}
				} else {
					iniTextDisplay = true;
					handler.post(visible);
					handler.sendMessage(handler.obtainMessage(0, "定位失败，请手动选择"));
				}
			}
		}).start();
	}

	/**
	 * Shop detail request for App.app.eid, used by checkInto when there is only a single list
	 * entry.
	 */
	public String shopurl() {
		String shopurl = StaticMethod.createStr(new String[] {
				"http://appservers.shop.example/index.php?run=",
				new JiaMi().encryptor(shopurlrun(), "YOUR_ENCRYPTION_KEY") });
		return shopurl;
	}

	public String shopurlrun() {
		return StaticMethod.createStr(new String[] { "apk:", App.app.apk, ",scrsize:", getPx(),
				",app:soft,act:emporium,met:detail,eid:", App.app.eid });
	}

	/**
	 * Works only when specil is set. It resolves first from a cached preload while its useTime is
	 * still ahead, otherwise from the network through parseIntoXml, which also caches. It does the
	 * same for second when first == 1. App.app.homeTitle is set from value[1] of the chosen entry.
	 */
	public void checkInto() {
		if (App.app.specil) {
			String content = null;
			XmlEntity entity = null;
			List<XmlEntity> xmlEntities = null;
			Preload preload = null;
			preload = preloadDAO.get(SpecilEmporiumActivity.urlmd5(0));
			if (preload != null) {
				// useTime is an expiry in seconds compared with the current time.
				if (preload.useTime > StaticMethod.currentTimeSecs()) {
					first = preload.count;
					xmlEntities = (List<XmlEntity>) UrlServer.readXmlEntities(preload.content);
					entity = xmlEntities.get(0);
					String[] value = entity.value;
					App.app.homeTitle = value[1];
				} else {
					content = UrlServer.doGet(SpecilEmporiumActivity.url(0));
					if (content != null) {
						Object[] objs = parseIntoXml(content, SpecilEmporiumActivity
								.urlrun(0));
						if (objs != null) {
							first = (Integer) objs[0];
							entity = ((List<XmlEntity>) objs[1]).get(0);
							App.app.homeTitle = entity.value[1];
						}
					}
				}
			} else {
				content = UrlServer.doGet(SpecilEmporiumActivity.url(0));
				if (content != null) {
					Object[] objs = parseIntoXml(content, SpecilEmporiumActivity
							.urlrun(0));
					if (objs != null) {
						first = (Integer) objs[0];
						entity = ((List<XmlEntity>) objs[1]).get(0);
						App.app.homeTitle = entity.value[1];
					}
				}
			}
			// A zero count triggers one more network fetch; parseIntoXml returns null for a total
			// of 0, which leaves first at 0.
			if (first == 0) {
				content = UrlServer.doGet(SpecilEmporiumActivity.url(0));
				if (content != null) {
					Object[] objs = parseIntoXml(content, SpecilEmporiumActivity
							.urlrun(0));
					if (objs != null) {
						first = (Integer) objs[0];
						entity = ((List<XmlEntity>) objs[1]).get(0);
						App.app.homeTitle = entity.value[1];
					}
				}
			}
			if (first == 1) {
				preload = preloadDAO.get(SpecilEmporiumListActivity.urlmd5(0));
				if (preload != null) {
					if (preload.useTime > StaticMethod.currentTimeSecs()) {
						second = preload.count;
						entity = ((List<XmlEntity>) UrlServer.readXmlEntities(preload.content))
								.get(0);
						String value[] = entity.value;
						// From the cache, a second above 1 takes the list title. A second of
						// exactly 1 takes that entry's eid and fetches its shop detail for the
						// title, and 0 changes nothing.
						if (second > 1) {
							App.app.homeTitle = value[1];
						} else if (second == 1) {
							App.app.eid = value[0];
							content = UrlServer.doGet(shopurl());
							if (content != null) {
								xmlEntities = UrlServer.parseXml(content, shopurlrun());
								entity = xmlEntities.get(0);
								App.app.homeTitle = entity.value[1];
							}
						}
					} else {
						content = UrlServer.doGet(SpecilEmporiumListActivity.url(0));
						if (content != null) {
							Object[] objs = parseIntoXml(content, SpecilEmporiumListActivity
									.urlrun(0));
							if (objs != null) {
								second = (Integer) objs[0];
								entity = ((List<XmlEntity>) objs[1]).get(0);
								App.app.homeTitle = entity.value[1];
							}
						}
					}
				} else {
					content = UrlServer.doGet(SpecilEmporiumListActivity.url(0));
					if (content != null) {
						Object[] objs = parseIntoXml(content, SpecilEmporiumListActivity
								.urlrun(0));
						if (objs != null) {
							second = (Integer) objs[0];
							// With one list entry, its first value becomes App.app.eid and the
							// shop detail gives the title.
							if (second == 1) {
								App.app.eid = ((List<XmlEntity>) objs[1]).get(0).value[0];
								content = UrlServer.doGet(shopurl());
								if (content != null) {
									xmlEntities = UrlServer.parseXml(content, shopurlrun());
									entity = xmlEntities.get(0);
									App.app.homeTitle = entity.value[1];
								}
							} else {
								entity = ((List<XmlEntity>) objs[1]).get(0);
								App.app.homeTitle = entity.value[1];
							}
						}
					}
				}
			}
		}
	}

	/**
	 * On first run, with no "apk" row, it sets both MenuDialog flags, and with a network it
	 * registers through insertUrl. It then stores the apk row, deleting any old row first so only
	 * one remains. The parsed response is not used.
	 */
	public void checkConfig() {
		String apk = configDao.get("apk");
		if (apk == null) {
			MenuDialog.flag1 = true;
			MenuDialog.flag2 = true;
			if (UrlServer.checkNetworkInfo()) {
				String url = insertUrl;
				String content = UrlServer.doGet(url);
				parseXml(content);
				if (content != null) {
					configDao.delete("apk");
					Config apk1 = new Config("apk", App.app.apk);
					configDao.add(apk1);
				}
			}
		}
		String initPackage = configDao.get("initPackage");
		// Seeds "false" so initData sees a row on first launch and runs the asset scan.
		if (initPackage == null) {
			Config config = new Config("initPackage", "false");
			configDao.add(config);
		}
		if (!App.app.specil) {
			handler.sendMessage(handler.obtainMessage(0, "正在定位中"));
		}
	}

	/**
	 * Collects every text node, in document order, into one XmlEntity, so value[0] is the first
	 * text in the response. An entity is returned even for null input or a parse error, and in
	 * that case it may be empty or partial.
	 */
	public static XmlEntity parseXml(String xmlData) {
		XmlEntity xmlEntity = new XmlEntity(1);
		if (xmlData != null && xmlData != null) {
			try {
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				XmlPullParser xmlPullParser = factory.newPullParser();
				int type = xmlPullParser.getEventType();
				xmlPullParser.setInput(new StringReader(xmlData));
				while (type != XmlPullParser.END_DOCUMENT) {
					if (type == XmlPullParser.TEXT) {
						xmlEntity.addEntity(xmlPullParser.getText());
					}
					type = xmlPullParser.next();
				}
				return xmlEntity;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return xmlEntity;
	}

	/**
	 * Asks the launcher, by broadcast, to add an icon that opens this activity; "duplicate" false
	 * asks it not to add a second copy.
	 */
	public static void createShortCut(Context context) {
		// 创建快捷方式的Intent
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		// 快捷方式的图标
		Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(context,
				R.drawable.icon);

		shortcut.putExtra("duplicate", false);
		Intent myIntent = new Intent(context, IntoActivity.class);

		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
		shortcut.putExtra("android.intent.extra.shortcut.INTENT", myIntent);

		// 发送广播
		context.sendBroadcast(shortcut);
	}

	/**
	 * Reads each zip entry fully into memory and routes it by name: brand.xml goes to
	 * parseBrandXml, version.xml stores package_version, and any other file goes to parseZipXml.
	 * initPackage is marked "true" and message 4 is sent only if the whole loop finishes without
	 * an exception.
	 */
	public void initPackage() {
		AssetManager assetManager = App.app.getResources().getAssets();
		try {
			InputStream dictStream = assetManager.open(myPackage);
			ZipInputStream zin = new ZipInputStream(dictStream);
			try {
				ZipEntry zipEntry = null;
				ByteArrayOutputStream buffer = null;
				boolean endOfEntry = false;
				while ((zipEntry = zin.getNextEntry()) != null) {
					endOfEntry = false;
					// Directory entries leave endOfEntry false, so they are skipped below.
					if (!zipEntry.isDirectory()) {
						buffer = new ByteArrayOutputStream();
						byte[] bts = new byte[1024];
						while (true) {
							int len = zin.read(bts);
							if (len == -1) {
								endOfEntry = true;
								break;
							} else {
								buffer.write(bts, 0, len);
							}
						}
					}
					if (endOfEntry) {
						String name = zipEntry.getName();
						// Decoded with the platform default charset.
						String xml = buffer.toString();
						// 解压zip里面的xml文件
						if (name.lastIndexOf("brand.xml") > -1) {
							UrlServer.parseBrandXml(xml, "Brand");
						} else if (name.lastIndexOf("version.xml") > -1) {
							XmlEntity entity = parseXml(xml);
							Config config = new Config("package_version", entity.value[0]);
							configDao.add(config);
						} else if (name.lastIndexOf("brand.xml") < 0) {
							UrlServer.parseZipXml(xml);
						}
					}
				}
				configDao.update("initPackage", "true");
				zin.close();
				handler.sendEmptyMessage(4);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * When the stored version is missing or differs from App.app.pfv, it stores the new value and
	 * sets is_version; the row is added rather than updated.
	 */
	public boolean checkVersion() {
		String version = configDao.get("version");
		if (version == null || !version.equals(App.app.pfv)) {
			is_version = true;
			Config config = new Config("version", App.app.pfv);
			configDao.add(config);
		}
		return is_version;
	}

	@Override
	protected void onResume() {
		// Location updates run only while the screen is in front; onPause removes them and stops
		// the manager.
		if (!App.app.specil) {
			App mApp = (App) getApplication();
			mApp.mBMapMan.start();
			mApp.mBMapMan.getLocationManager().requestLocationUpdates(mLocationListener);
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (!App.app.specil) {
			App mApp = (App) getApplication();
			mApp.mBMapMan.getLocationManager().removeUpdates(mLocationListener);
			mApp.mBMapMan.stop();
		}
		super.onPause();
	}

	/**
	 * Expects a root element, an Emporium or SpecilEmporium element carrying usetime and total,
	 * and "i" items whose "n" children give the values. On the closing root tag, the list is
	 * written to the preload cache under the raw urlrun key. Returns {count, list}, or null when
	 * total is 0.
	 */
	public Object[] parseIntoXml(String xml, String urlrun) {
		Object[] obj = new Object[2];
		XmlEntity xmlEntity = null;
		List<XmlEntity> xmlEntities = new ArrayList<XmlEntity>();
		Preload preload = null;
		try {
			XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
			XmlPullParser xmlPullParser = pullParserFactory.newPullParser();
			int type = xmlPullParser.getEventType();
			xmlPullParser.setInput(new StringReader(xml));
			while (type != XmlPullParser.END_DOCUMENT) {
				switch (type) {
				case XmlPullParser.START_DOCUMENT:
					preload = new Preload();
					preload.key = urlrun;
					break;
				case XmlPullParser.START_TAG:
					String name1 = xmlPullParser.getName();
					if (name1.equals("Emporium") || name1.equals("SpecilEmporium")) {
						preload.useTime = Integer.parseInt(xmlPullParser.getAttributeValue(null,
								"usetime"));
						preload.count = Integer.parseInt(xmlPullParser.getAttributeValue(null,
								"total"));
						// Returning here skips the cache write, so an empty result is fetched
						// again next time.
						if (preload.count == 0) {
							return null;
						}
					} else if (name1.equals("i")) {
						xmlEntity = new XmlEntity(1);
					} else if (name1.equals("n")) {
						// nextText reads the text of this "n" element into the current item.
						xmlEntity.addEntity(xmlPullParser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					String name = xmlPullParser.getName();
					if (name.equals("root")) {
						preload.content = UrlServer.writeXmlEntityByte(xmlEntities);
						preloadDAO.add(preload);
					} else if (name.equals("i")) {
						xmlEntities.add(xmlEntity);
					}
					break;
				}
				type = xmlPullParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		obj[0] = preload.count;
		obj[1] = xmlEntities;
		return obj;
	}

	/**
	 * 页面布局
	 */
	private void show() {
		// Places the show layout with fixed pixel margins for four exact sizes, for example
		// 480x800 gets a top margin of 305. Any other size keeps zero margins.
		RelativeLayout r = (RelativeLayout) findViewById(R.id.show);
		RelativeLayout.LayoutParams layoutPrar = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		String px = String.valueOf(width) + "x" + String.valueOf(height);
		if (px.equals("640x960")) {
			layoutPrar.setMargins(40, 358, 0, 0);
		} else if (px.equals("480x800")) {
			layoutPrar.setMargins(40, 305, 0, 0);
		} else if (px.equals("480x854")) {
			layoutPrar.setMargins(40, 327, 0, 0);
		} else if (px.equals("320x480")) {
			layoutPrar.setMargins(40, 175, 0, 0); // 设置布局
		}
		r.setLayoutParams(layoutPrar);

	}
}
