/*
 * Shows a store's contact screen: address, phone and website buttons filled from a cached detail
 * record, a map showing the user's position with a driving route to the store, and a free parking
 * count fetched from a server. onCreate reads the cached record into locaValue, wires the buttons,
 * starts the shared map manager, creates the location listener, and starts a thread whose result
 * reaches the UI through handler. mSearch is only created in onResume, which is also where the
 * listener that uses it is registered. The first location fix re-centres the map and requests a
 * route. The route result then triggers a reverse geocode, whose address label is added to the
 * map.
 */
package org.teldator.hkoutlets.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPlanNode;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;
import com.baidu.mapapi.Overlay;
import com.baidu.mapapi.RouteOverlay;

import java.util.List;

import org.teldator.hkoutlets.R;
import org.teldator.hkoutlets.app.App;
import org.teldator.hkoutlets.component.ComButton;
import org.teldator.hkoutlets.dao.PreloadDAO;
import org.teldator.hkoutlets.entity.Preload;
import org.teldator.hkoutlets.entity.XmlEntity;
import org.teldator.hkoutlets.urls.UrlServer;
import org.teldator.hkoutlets.utils.JiaMi;
import org.teldator.hkoutlets.utils.StaticMethod;

public class ContactUsActivity extends MapActivity {
	/**
	 * Builds the plain request string for the met:carseat query as comma-separated key:value pairs
	 * of app key, screen size and eid.
	 */
	public static String urlrun() {
		return StaticMethod.createStr(new String[] {"apk:", App.app.apk, ",scrsize:",
				IntoActivity.getPx(),
				",app:soft,act:emporium,met:carseat,eid:", App.app.eid});
	}

	/**
	 * Evaluated once when the class initialises, so it reflects the App.app values of that moment.
	 */
	public static String urlmd5 = StaticMethod.md5(urlrun());

	/**
	 * Encrypts a freshly built urlrun string with JiaMi and appends the result as the run query
	 * parameter.
	 */
	public static String url() {
		return StaticMethod.createStr(new String[] {"http://appservers.example/index.php?run=",
				(new JiaMi()).encryptor(urlrun(), "ENCRYPTION_KEY_PLACEHOLDER")});
	}

	/**
	 * Same layout as urlrun but with met:detail, which is the request whose cached response holds
	 * the store details.
	 */
	public String shopurlrun() {
		return StaticMethod.createStr(new String[] {"apk:", App.app.apk, ",scrsize:",
				IntoActivity.getPx(),
				",app:soft,act:emporium,met:detail,eid:", App.app.eid});
	}

	/**
	 * The md5 of the detail request is the key under which PreloadDAO holds its cached response.
	 */
	public String shopurlmd5() {
		return StaticMethod.md5(shopurlrun());
	}

	MapView mMapView = null;
	MKSearch mSearch = null;
	MyLocationOverlay mLocationOverlay = null;// 定位图层
	LocationListener mLocationListener = null;// onResume时注册此Listener，stop时需要Remove

	Button carButton;
	ComButton callBtn, comButton;
	ImageButton btn_traffic, btn_myloc;
	/**
	 * go_myloc records that the first location fix has been handled, so the re-centre and the
	 * route search run once per activity instance.
	 */
	boolean btn_traffic_on, go_myloc;
	TextView txt_shoploc;

	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contactus);

		carButton = (Button) findViewById(R.id.contactus_btn_car);
		comButton = (ComButton) findViewById(R.id.contactus_btn_gosite);

		PreloadDAO preloadDAO = new PreloadDAO(this);
		// If nothing is cached, locaValue stays null and each button below falls back to its error
		// state.
		Preload preload = preloadDAO.getPreload(shopurlmd5());
		if (preload != null) {
			List<XmlEntity> entites = (List<XmlEntity>) UrlServer
					.readXmlEntities(preload.content);
			// Only the first entity is used; its indices are read below as 3 phone, 5 website, 6
			// address and 8 "lat,lng" coordinates.
			locaValue = entites.get(0).value;
		}
		txt_shoploc = (TextView) findViewById(R.id.contactus_txt_shopaddr);
		if (locaValue != null && locaValue[6] != null) {
			txt_shoploc.setText(StaticMethod.createStr(new String[] {"地址:", locaValue[6]}));
		}

		Button backBtn = (Button) findViewById(R.id.contactus_btn_back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				back();
			}
		});

		callBtn = (ComButton) findViewById(R.id.contactus_btn_call);
		// A phone value that is empty or only whitespace counts as missing.
		if (locaValue == null || locaValue[3] == null
				|| locaValue[3].trim().equals("")) {
			callBtn.setErrorBg();
		} else {
			// The number is HTML-escaped before it goes inside the font tag, so characters such as
			// < in the data stay text and don't become markup.
			callBtn.setText(Html.fromHtml("拨打客服电话　"
					+ StaticMethod.createStr(new String[] {
							"<font size=\"20px\" color=\"#BEBEBE\">",
							TextUtils.htmlEncode(locaValue[3]), "</font>"})));
			callBtn.setMovementMethod(LinkMovementMethod.getInstance());
			callBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					// Checked again at click time; the dialog asks for confirmation because
					// ACTION_CALL dials straight away instead of opening the dialer.
					if (locaValue != null && locaValue[3] != null) {
						new AlertDialog.Builder(ContactUsActivity.this)
								.setTitle("拨打电话到商场")
								.setPositiveButton(
										"确定",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												Intent myIntentDial = new Intent(
														"android.intent.action.CALL",
														Uri.parse(StaticMethod.createStr(new String[] {
																"tel:",
																locaValue[3]})));
												startActivity(myIntentDial);
											}
										})
								.setNegativeButton(
										"取消",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
											}
										}).create().show();
					}
				}
			});
		}

		if (locaValue == null || locaValue[5] == null
				|| locaValue[5].trim().equals("")) {
			comButton.setText("暂无商场网络地址");
			comButton.setErrorBg();
		} else {
			comButton.setText(Html.fromHtml("进入商场网站　"
					+ StaticMethod.createStr(new String[] {
							"<font size=\"20px\" color=\"#0577ad\">",
							TextUtils.htmlEncode(locaValue[5].startsWith("http://") ? locaValue[5].substring(7) : locaValue[5]),
							"</font>"})));
			comButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					if (locaValue != null && locaValue[5] != null
							&& !locaValue[5].trim().equals("")) {
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						Uri content_url = Uri
								.parse(locaValue[5].startsWith("http://") || locaValue[5].startsWith("https://") ? locaValue[5]
										: StaticMethod.createStr(new String[] {"http://", locaValue[5]}));
						intent.setData(content_url);
						startActivity(intent);
					}
				}
			});
		}

		App app = (App) this.getApplication();
		// The map manager lives on App and is created only once; later visits reuse it, but start
		// is called every time.
		if (app.mBMapMan == null) {
			app.mBMapMan = new BMapManager(this.getApplication());
			app.mBMapMan.init(app.mStrKey, new App.MyGeneralListener());
		}
		app.mBMapMan.start();

		// 如果使用地图SDK，请初始化地图Activity
		super.initMapActivity(app.mBMapMan);

		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapView.setDrawOverlayWhenZooming(true);

		// 定位图层初始化
		mLocationOverlay = new MyLocationOverlay(this, mMapView);

		// 添加定位图层
		mMapView.getOverlays().add(mLocationOverlay);
		// Redraws the map so the newly added location overlay appears.
		mMapView.invalidate();

		// 注册定位事件
		mLocationListener = new LocationListener() {
			public void onLocationChanged(Location location) {
				if (location != null) {
					// Converts degrees to the SDK's integer microdegrees, e.g. 22.3 becomes
					// 22300000.
					gp = new GeoPoint((int) (location.getLatitude() * 1e6),
							(int) (location.getLongitude() * 1e6));

					// Only the first non-null fix re-centres the map and starts a route search;
					// later fixes just update gp.
					if (!go_myloc) {
						go_myloc = true;
						mMapView.getController().animateTo(gp);

						if (locaValue != null && locaValue[8] != null) {
							MKPlanNode stNode = new MKPlanNode(); // 起点
							stNode.pt = gp;
							MKPlanNode enNode = new MKPlanNode(); // 终点
							// locaValue[8] is split on a comma as latitude then longitude, e.g.
							// "22.30,114.17" gives (22300000, 114170000). A bad number or a
							// missing comma abandons the route silently, and since go_myloc is
							// already set it is not retried.
							try {
								enNode.pt = new GeoPoint(
										(int) (Double.parseDouble(locaValue[8]
												.split(",")[0]) * 1e6),
										(int) (Double.parseDouble(locaValue[8]
												.split(",")[1]) * 1e6));
							} catch (NumberFormatException e) {
								return;
							} catch (ArrayIndexOutOfBoundsException e) {
								return;
							}
							// The result arrives asynchronously in onGetDrivingRouteResult.
							mSearch.drivingSearch("重庆", stNode, "重庆", enNode);
						}
					}
				}
			}
		};

		// The network call runs off the UI thread, and views are touched only through handler. A
		// null response leaves the car button as the layout defines it.
		new Thread() {
			public void run() {
				String rt = UrlServer.doGet(url());
				if (rt != null) {
					XmlEntity entity = UrlServer.parseXmlByN(rt);
					// value[2] is the free space count; a missing value or "0" hides the car
					// button instead of showing a count.
					if (entity.value.length > 2
							&& entity.value[2] != null
							&& !entity.value[2].equals("0")) {
						handler.sendMessage(handler.obtainMessage(1,
								entity.value[2]));
									} else {
							handler.post(new Runnable() {
								public void run() {
									carButton.setVisibility(View.GONE);
								}
							});
					}
				}
			}
		}.start();
	}

	String[] locaValue = null;
	GeoPoint gp;
	/**
	 * Reverse-geocodes the last fix gp; the answer is handled in onGetAddrResult.
	 */
	private Runnable updateMyLocation = new Runnable() {
		public void run() {
			// 经纬度所对应的位置
			mSearch.reverseGeocode(gp);
		}
	};
	/**
	 * Created during activity construction, so messages are handled on the UI thread. what 1
	 * carries the free space count as obj.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Object carValue = msg.obj;
				if (carValue != null) {
					carButton.setText(Html.fromHtml("当前空余停车位 "
							+ StaticMethod.createStr(new String[] {
									"<font size=\"20px\" color=\"#0577ad\">",
									TextUtils.htmlEncode(carValue.toString()), "</font> 个"})));
				}
				break;
			}
		}
	};

	/**
	 * Runs on every onResume and replaces mSearch each time; its listener handles both the address
	 * and the driving route results.
	 */
	private void initSearch(BMapManager app) {
		mSearch = new MKSearch();
		mSearch.init(app, new MKSearchListener() {
			public void onGetAddrResult(MKAddrInfo res, int error) {
				// A non-zero error only shows its code in a toast; no label is added.
				if (error != 0) {
					String str = String.format("错误号：%d", error);
					Toast.makeText(ContactUsActivity.this, str,
							Toast.LENGTH_SHORT).show();
					return;
				}

				String text = StaticMethod.createStr(new String[] {"当期位置：", res.strAddr});
				// 用来承载文字的表格
				View layoutView = getLayoutInflater().inflate(
						R.layout.curraddr, null);
				TextView textView = (TextView) layoutView
						.findViewById(R.id.curradd_text);
				textView.setText(text);
				textView.setTextColor(Color.parseColor("#000000"));
				layoutView.setBackgroundColor(Color.argb(150, 255, 255, 255));

				// Anchors the label at half the map width and the full map height with bottom and
				// centre gravity, e.g. on a 480x800 map at point (240, 800), so it sits at the
				// bottom centre.
				MapView.LayoutParams lp = new MapView.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT,
						mMapView.getWidth() / 2, mMapView.getHeight(),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
				// Each successful result adds another label view to the map.
				mMapView.addView(layoutView, lp);
			}

			public void onGetDrivingRouteResult(MKDrivingRouteResult res,
					int error) {
				// 错误号可参考MKEvent中的定义
				if (error != 0 || res == null) {
					Toast.makeText(ContactUsActivity.this, "抱歉，未找到结果",
							Toast.LENGTH_SHORT).show();
					return;
				}
				RouteOverlay routeOverlay = new RouteOverlay(
						ContactUsActivity.this, mMapView);
				// 此处仅展示一个方案作为示例
				routeOverlay.setData(res.getPlan(0).getRoute(0));
				// 清除旧的路线图层
				List<Overlay> overlayList = mMapView.getOverlays();
				// Removes the first route overlay it finds and then stops; the break matters
				// because removing shifts the indices, so oSize no longer matches the list.
				int oSize = overlayList.size();
				for (int i = 0; i < oSize; i++) {
					Overlay ol = overlayList.get(i);
					if (ol instanceof RouteOverlay) {
						overlayList.remove(i);
						break;
					}
				}
				// 添加路线图层
				mMapView.getOverlays().add(routeOverlay);
				routeOverlay.getItem(routeOverlay.size() - 1);
				// 执行刷新使生效
				mMapView.invalidate();
				// Centres on the route's end point, which is the store.
				mMapView.getController().animateTo(res.getEnd().pt);

				// Once the route is shown, the user's own position is reverse-geocoded.
				handler.post(updateMyLocation);
			}

			public void onGetPoiResult(MKPoiResult res, int type, int error) {
			}

			public void onGetTransitRouteResult(MKTransitRouteResult res,
					int error) {
			}

			public void onGetWalkingRouteResult(MKWalkingRouteResult res,
					int error) {
			}
		});
	}

	/**
	 * Starts the manager before requesting updates. The search object is built afterwards, so it
	 * exists before any fix can reach the listener.
	 */
	protected void onResume() {
		App app = (App) this.getApplication();
		app.mBMapMan.start();
		// 注册定位事件
		app.mBMapMan.getLocationManager()
				.requestLocationUpdates(mLocationListener);
		// 开启显示我的位置
		mLocationOverlay.enableMyLocation();
		initSearch(app.mBMapMan);
		super.onResume();
	}

	/**
	 * Stops location tracking and the manager while the screen is hidden.
	 */
	protected void onPause() {
		stop();
		super.onPause();
	}

	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * Back is consumed and routed to back() instead of the default finish.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rt = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			rt = true;
		} else {
			rt = super.onKeyDown(keyCode, event);
		}
		return rt;
	}

	/**
	 * Undoes what onResume set up: it unregisters the listener, stops the shared manager and hides
	 * the location overlay.
	 */
	public void stop() {
		App app = (App) this.getApplication();

		// 取消注册定位事件
		app.mBMapMan.getLocationManager().removeUpdates(mLocationListener);
		app.mBMapMan.stop();
		// 取消显示我的位置
		mLocationOverlay.disableMyLocation();
	}

	/**
	 * Needs a FrameActivity parent whose viewMap has a "MoreActivity" index and whose local
	 * activity manager holds that activity.
	 */
	public void back() {
		stop();
		FrameActivity p = (FrameActivity) getParent();
		// MoreActivity在父Activity中的view的index值
		int viewIndex = p.viewMap.get("MoreActivity");
		ViewFlipper vf = (ViewFlipper) p.getWindow().findViewById(
				R.id.activity_flipper);
		// Takes this screen's view out of the flipper, then puts MoreActivity's window view back
		// at its recorded index and shows it.
		vf.removeView(vf.getCurrentView());

		App.app.topActivityName = "MoreActivity";
		Activity subActivity = p.getLocalActivityManager()
				.getActivity("MoreActivity");
		Window subActivityWindow = subActivity.getWindow();
		vf.addView(subActivityWindow.getDecorView(), viewIndex);
		vf.setDisplayedChild(viewIndex);
	}
}
