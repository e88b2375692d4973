/*
 * Shows a paged grid of shop entries loaded from the server in batches of twelve, plus a city
 * picker, a rotating ad strip whose drawer opens the ad's page in a WebView, and a location lookup
 * that can set the city. onCreate calls init to wire the pager and ad drawer, then reload fetches
 * the first batch through ComProgressDialog, serving it from the PreloadDAO cache when an
 * unexpired entry exists. Every batch reaches the UI thread as handler message 0, which turns it
 * into one GridView page; message 2 builds the page dots first. The shared offset begin, the last
 * parsed preload entry and the add runnable drive further batches as the user pages forward. The
 * location flow shares time, iniTextDisplay, tid, cityName and mess between two worker threads and
 * the dialogs built in onCreateDialog.
 */
package org.teldator.hkoutlets.activities.into;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.baidu.mapapi.LocationListener;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.teldator.hkoutlets.R;
import org.teldator.hkoutlets.activities.IntoActivity;
import org.teldator.hkoutlets.adapter.GridViewAdapter;
import org.teldator.hkoutlets.adapter.PositionAdapter;
import org.teldator.hkoutlets.adapter.SpecilEmporiumAdapter;
import org.teldator.hkoutlets.app.App;
import org.teldator.hkoutlets.component.ComLinearCircle;
import org.teldator.hkoutlets.component.ComProgressDialog;
import org.teldator.hkoutlets.custom.ComAdFrame;
import org.teldator.hkoutlets.dao.PreloadDAO;
import org.teldator.hkoutlets.entity.Preload;
import org.teldator.hkoutlets.entity.XmlEntity;
import org.teldator.hkoutlets.service.MyService;
import org.teldator.hkoutlets.service.RadioService;
import org.teldator.hkoutlets.urls.UrlServer;
import org.teldator.hkoutlets.utils.JiaMi;
import org.teldator.hkoutlets.utils.StaticMethod;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class SpecilEmporiumActivity extends Activity {

	/**
	 * Entries per request and per page; begin moves by this amount, and page counts round up, so a
	 * total of 30 gives 30 / 12 + 1 = 3 pages.
	 */
	private static final int count = 12;
	SpecilEmporiumAdapter adapter;
	ViewPager viewFrame;
	/**
	 * Offset of the next batch to request; clearScreen resets it to 0 and it grows by count after
	 * each batch is handed to the handler.
	 */
	int begin;
	WebView webAdView;
	ProgressBar proDetail;
	TextView re;
	ComLinearCircle linearCircle;
	SlidingDrawer slidingDrawer;
	ComAdFrame adFrame;
	private List<XmlEntity> adXmlEntities;
	ComProgressDialog dialog;
	GridView gridView;
	PositionAdapter positionAdapter;
	ViewGroup sp_rep;
	TextView sep;
	View se_re;
	AlertDialog alertDialog1;
	Preload preload;
	/**
	 * These request strings are filled once, when the class is initialized, so later changes to
	 * the App.app fields they read do not reach them.
	 */
	private static final String cityUrlmd5;
	private static final String cityUrl;
	private static final String cityUrlrun;
	private static final String adUrlrun;
	private static final String adUrlmd5;
	private static final String adUrl;
	static {
		adUrlrun = StaticMethod.createStr(new String[]{
				"apk:",
				App.app.apk,
				",scrsize:",
				IntoActivity.getPx(),
				",app:soft,act:ad,met:selists,tseid:",
				App.app.tseid,
				",cate:",
				App.app.cate});
		adUrlmd5 = StaticMethod.md5(adUrlrun);
		adUrl = StaticMethod.createStr(new String[]{
				"http://api.example/index.php?run=",
				new JiaMi().encryptor(adUrlrun, "YOUR_ENCRYPTION_KEY")});
		cityUrlrun = StaticMethod.createStr(new String[]{
				"apk:",
				App.app.apk,
				",scrsize:",
				IntoActivity.getPx(),
				",app:soft,act:software,met:city"});
		cityUrlmd5 = StaticMethod.md5(cityUrlrun);
		cityUrl = StaticMethod.createStr(new String[]{
				"http://api.example/index.php?run=",
				new JiaMi().encryptor(cityUrlrun, "YOUR_ENCRYPTION_KEY")});
		
	}
	PreloadDAO preloadDAO;
	boolean alertDialog = true;
	/**
	 * Runs on the thread started at the end of init; it stops at the first ad entry with fewer
	 * than six fields or non-numeric fields 3 and 4, so entries after a bad one are never added.
	 */
	public Runnable loadAd = new Runnable() {
		public void run() {
			String content = UrlServer.doGet(adUrl);
			if (content != null) {
				adXmlEntities = parseAdXml(content);
				int size = adXmlEntities.size();
				if (adXmlEntities != null && size > 0) {
					for (int i = 0; i < size; i++) {
						if (adXmlEntities.get(i).value == null) {
							break;
						}
						String[] values = adXmlEntities.get(i).value;
						if (values.length < 6) {
							break;
						}
						int adValue3;
						int adValue4;
						try {
							adValue3 = Integer.parseInt(values[3]);
							adValue4 = Integer.parseInt(values[4]);
						} catch (NumberFormatException e) {
							break;
						}
						// Looks the frame up again if the field is null, since this runs off the
						// UI thread and clear can null the field.
						if (adFrame == null) {
							adFrame = (ComAdFrame) findViewById(R.id.specil_emporium_img_ad);
						}
						// Fields 2 to 5 go to the ad frame; field 5 is also the address the drawer
						// later opens for the visible ad.
						adFrame.addAd(values[2],
								adValue3, adValue4, values[5]);
					}
				}
			}
		}
	};
	@SuppressWarnings("unchecked")
	public Runnable add = new Runnable() {
		public synchronized void run() {
			List<XmlEntity> xmlEntities = getPreloadContent(preloadDAO
					.get(urlmd5(begin)));
			// A cached batch counts only with more than one entry, while a fetched batch counts
			// with one or more; begin advances only when a batch was sent.
			if (xmlEntities != null && xmlEntities.size() > 1) {
				handler.sendMessage(handler.obtainMessage(0, xmlEntities));
				begin += count;
			} else {
				String content = UrlServer.doGet(url(begin));
				if (content != null) {
					// parseXml also writes the batch into the cache and sets the preload field;
					// element 1 is the entity list.
					Object[] objects = parseXml(content);
					xmlEntities = (List<XmlEntity>) objects[1];
					if (xmlEntities != null && xmlEntities.size() > 0) {
						handler.sendMessage(handler.obtainMessage(0,
								xmlEntities));
						begin += count;
					}
				}
			}
		}
	};
	/**
	 * Set on the first accepted tap so a second tap before finish cannot start the list activity
	 * twice.
	 */
	boolean clicked = false;
	AdapterView.OnItemClickListener gridClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			GridViewAdapter.Emporium emporium = (GridViewAdapter.Emporium) view
					.getTag();
			if (emporium != null && !clicked) {
				clicked = true;
				// The chosen id is handed over through App.app.seid; the ad thread is stopped and
				// views released before this activity finishes.
				App.app.seid = emporium.id;
				adFrame.stopThread();
				clear();
				startActivity(new Intent(SpecilEmporiumActivity.this,
						SpecilEmporiumListActivity.class));
				finish();
			}
		}
	};
	/**
	 * Created on the main thread, so every message below is handled on the UI thread: 0 adds a
	 * grid page, 2 builds page dots, 5 loads an ad address in the drawer's WebView.
	 */
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 5:
				// History is cleared again once the new page finishes loading so the back key in the
				// drawer does not return to a page of the previous ad.
				webAdView.clearHistory();
				// Consumed by onPageFinished, which clears history once more after the new page
				// finishes.
				clearAdHistory = true;
				webAdView.loadUrl((String) msg.obj);
				webAdView.goForward();
				break;
			case 2:
				initCircle((Integer) msg.obj);
				break;
			case 0:
				// After clear the adapter is null, so batches that arrive later are dropped.
				if (adapter != null) {
					inflateGridView((List<XmlEntity>) msg.obj);
					adapter.notifyDataSetChanged();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	String cityName;
	boolean clearAdHistory;

	/**
	 * App.app.specil chooses between the list keyed by tseid and the one keyed by ctid; begin and
	 * count are part of the string, so each offset gets its own cache key, for example begin 24
	 * adds ",begin:24,count:12".
	 */
	public static final String urlrun(int begin) {
		return App.app.specil ? StaticMethod.createStr(new String[] { "apk:",
				App.app.apk, ",scrsize:", IntoActivity.getPx(),
				",app:soft,act:home,met:selists,tseid:", App.app.tseid,
				",begin:", Integer.toString(begin), ",count:",
				Integer.toString(count) }) : StaticMethod.createStr(new String[] {
					"apk:",
					App.app.apk,
					",scrsize:",
					IntoActivity.getPx(),
					",app:soft,act:home,met:selists2,ctid:",
					App.app.ctid,
					",begin:",
					Integer.toString(begin),
					",count:",
					Integer.toString(count)});
	}

	public static final String urlmd5(int begin) {
		return StaticMethod.md5(urlrun(begin));
	}

	public static final String url(int begin) {
		return StaticMethod.createStr(new String[]{
				"http://api.example/index.php?run=",
				new JiaMi().encryptor(urlrun(begin), "YOUR_ENCRYPTION_KEY")});
	}

	/**
	 * mView is emptied on every call, but the other views, adapters and the DAO are released only
	 * when ad entries are still held.
	 */
	public void clear() {
		adapter.mView.clear();
		if (adXmlEntities != null) {
			adXmlEntities.clear();
			adXmlEntities = null;
			viewFrame.removeAllViews();
			webAdView.destroy();
			slidingDrawer.removeAllViews();
			adFrame.removeAllViews();
			viewFrame = null;
			webAdView = null;
			slidingDrawer = null;
			adapter.mView = null;
			adapter = null;
			adFrame = null;
			preloadDAO = null;
			positionAdapter.xmlEntities.clear();
			positionAdapter.xmlEntities = null;
			positionAdapter = null;
			gridView = null;
			sp_rep.removeAllViews();
			sp_rep = null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView, which the next two lines
		// keep.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		setContentView(R.layout.specil_emporium1);
		// Confirming exit cancels the notification keyed by R.string.app_update, sends a broadcast
		// addressed to RadioService and then kills the process.
		alertDialog1 = new AlertDialog.Builder(this).setMessage("确认退出?")
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
						notificationManager.cancel(R.string.app_update);
						sendBroadcast(new Intent(SpecilEmporiumActivity.this,
								RadioService.class));
						android.os.Process.killProcess(android.os.Process.myPid());
						System.exit(0);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				}).setCancelable(true).create();
		sep = (TextView) findViewById(R.id.sep);
		sep
				.setText(StaticMethod.createStr(new String[]{
						"当前位置：",
						App.app.cityName.equals("") ? "未知" : App.app.cityName}));
		se_re = findViewById(R.id.se_re);
		se_re.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				getLocation();
			}
		});
		preloadDAO = new PreloadDAO(this);
		gridView = (GridView) findViewById(R.id.position);
		gridView.setAdapter(positionAdapter = new PositionAdapter(this));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each city cell's tag holds its entity: field 0 becomes ctid and field 1 the city
				// name, after which the list reloads for that city and the picker hides.
				XmlEntity xmlEntity = (XmlEntity) view.getTag();
				App.app.ctid = xmlEntity.value[0];
				App.app.cityName = xmlEntity.value[1];
				re.setText(App.app.cityName.equals("") ? "未知" : App.app.cityName);
				sep.setText(StaticMethod.createStr(new String[]{
						"当前位置：",
						App.app.cityName.equals("") ? "未知" : App.app.cityName}));
				reload();
				sp_rep.setVisibility(View.GONE);

			}

		});
		// init must run before reload, because clearScreen uses the pager, adapter and dots it
		// sets up; sp_rep must be found before re() shows it.
		init();
		sp_rep = (ViewGroup) findViewById(R.id.sp_rep);
		// With no city name stored, the picker opens straight away.
		if (App.app.cityName.trim().equals("")) {

			re();
		}
		webAdView = (WebView) findViewById(R.id.specil_emporium_web_ad);
		webAdView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		loadWebView();
		re = (TextView) findViewById(R.id.specil_emporium_back);
		re.setText(App.app.cityName.equals("") ? "未知" : App.app.cityName);
		findViewById(R.id.specil_emporium_s).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View v) {
						re();
					}
				});
		// Does nothing while ctid is "-1".
		reload();
		// The listener only keeps the newest fix; getLocation's worker thread polls this field,
		// and onResume registers the listener after onCreate has set it.
		mLocationListener = new LocationListener() {

			@Override
			public void onLocationChanged(Location location) {
				SpecilEmporiumActivity.this.location = location;

			}

		};

	}

	/**
	 * Shows the city picker and fills it; checkSQL returns true when there is no unexpired cache
	 * entry, deleting an expired one first, and otherwise serves the cached list on a worker
	 * thread and returns false.
	 */
	protected void re() {
		sp_rep.setVisibility(View.VISIBLE);
		dialog = ComProgressDialog
				.show(this, cityUrl,
						new ComProgressDialog.OnHttpCallBack() {

							public boolean checkSQL() {
								preload = preloadDAO.get(cityUrlmd5);
								if (preload == null
										|| preload == null
										|| preload.useTime < StaticMethod
												.currentTimeSecs()) {
									if (preload != null) {
										preloadDAO.delete(preload.key);
									}
									return true;
								} else {
									// Decoding runs off the UI thread; only notifyDataSetChanged
									// is posted back through the handler.
									new Thread(new Runnable() {

										@SuppressWarnings("unchecked")
										public void run() {
											if (positionAdapter != null) {
												positionAdapter.xmlEntities = (List<XmlEntity>) UrlServer
														.readXmlEntities(preload.content);
												handler.post(new Runnable() {

													public void run() {
														positionAdapter
																.notifyDataSetChanged();
													}
												});
											}

										}
									}).start();

									dialog.cancel();
									return false;
								}

							}

							public void back(final String content) {
								new Thread(new Runnable() {

									public void run() {
										// back parses the content it is given with cityUrlrun and
										// the City tag, then refreshes the grid on the UI thread.
										positionAdapter.xmlEntities = UrlServer
												.parseXml(content, cityUrlrun,
														"City");
										handler.post(new Runnable() {

											public void run() {
												positionAdapter
														.notifyDataSetChanged();
											}
										});
									}
								}).start();
								dialog.cancel();
							}

							// On failure the picker stays visible with whatever list it already
							// held.
							public void doFailed() {

							}
						});
	}

	/**
	 * Resets paging to the first batch and removes all pages and dots; the adapter is notified
	 * through a posted runnable.
	 */
	public void clearScreen() {
		begin = 0;
		linearCircle.removeAllViews();
		viewFrame.removeAllViews();
		adapter.mView.clear();
		handler.post(new Runnable() {

			public void run() {
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Fetches the first batch for the current city, from the cache when an entry for urlmd5(0) has
	 * a useTime not yet past.
	 */
	public void reload() {
		if (!App.app.ctid.equals("-1")) {
			clearScreen();
			dialog = ComProgressDialog.show(this, url(begin),
					new ComProgressDialog.OnHttpCallBack() {

						public boolean checkSQL() {
							preload = preloadDAO.get(urlmd5(begin));
							if (preload == null
									|| preload == null
									|| preload.useTime < StaticMethod
											.currentTimeSecs()) {
								if (preload != null) {
									preloadDAO.delete(preload.key);
								}
								return true;
							} else {
								int pageSize;
								// Rounds the total up to whole pages: 25 entries give 25 / 12 + 1
								// = 3 pages, 24 give 2.
								if (preload.count % count == 0) {
									pageSize = preload.count / count;
								} else {
									pageSize = preload.count / count + 1;
								}
								// Message 2 is queued before message 0, so the dots exist before
								// the first page is added.
								handler.sendMessage(handler.obtainMessage(2,
										pageSize));
								handler.sendMessage(handler.obtainMessage(0,
										UrlServer
												.readXmlEntities(preload.content)));
								// Advanced here so the second page's cache lookup below uses
								// urlmd5(12).
								begin += count;

								// With more than one page, the second batch is loaded at once,
								// from the cache when present or else by the add thread.
								if (pageSize > 1) {

									List<XmlEntity> xmlEntities = getPreloadContent(preloadDAO
											.get(urlmd5(begin)));
									if (xmlEntities != null
											&& xmlEntities.size() > 0) {
										begin += count;
										handler
												.sendMessage(handler
														.obtainMessage(
																0,
																xmlEntities));
									} else {
										new Thread(add).start();
									}
								}
								alertDialog = false;
								dialog.cancel();
								return false;
							}

						}

						@SuppressWarnings("unchecked")
						public void back(final String content) {
							// Parsing runs before begin changes, because parseXml keys the new
							// cache entry with urlrun(begin); element 0 holds the total.
							Object[] objects = parseXml(content);
							int count2 = (Integer) objects[0];
							int pageSize;
							if (count2 % count == 0) {
								pageSize = count2 / count;
							} else {
								pageSize = count2 / count + 1;
							}
							handler.sendMessage(handler.obtainMessage(2,
									pageSize));
							// Advanced before the add thread starts, which reads the next offset.
							begin += count;
							handler
									.sendMessage(handler
											.obtainMessage(0,
													(List<XmlEntity>) objects[1]));
							// A single page needs no further batch.
							if (pageSize > 1) {
								new Thread(add).start();
							}
							viewFrame.setCurrentItem(0);
							alertDialog = false;
							dialog.cancel();
						}

						// Both buttons clear MyService.soft and finish; the first also opens the
						// wireless settings screen.
						public void doFailed() {
							new AlertDialog.Builder(SpecilEmporiumActivity.this)
									.setTitle("网络错误").setMessage("未连接网络,请联网")
									.setCancelable(false).setPositiveButton(
											"确认", new DialogInterface.OnClickListener() {

												public void onClick(
														DialogInterface dialog,
														int whichButton) {
													startActivity(new Intent(
															Settings.ACTION_WIRELESS_SETTINGS));
													dialog.cancel();
													MyService.soft = false;
													finish();
												}
											}).setNegativeButton("退出",
											new DialogInterface.OnClickListener() {

												public void onClick(
														DialogInterface dialog,
														int whichButton) {
													MyService.soft = false;
													finish();

												}
											}).create().show();

						}
					});
		}

	}

	@SuppressWarnings("deprecation")
	public void init() {
		viewFrame = (ViewPager) findViewById(R.id.specil_emporium_view_frame);
		// The adapter's mView list holds one GridView per loaded batch, filled by inflateGridView.
		viewFrame.setAdapter(adapter = new SpecilEmporiumAdapter());
		viewFrame.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageScrollStateChanged(int state) {
			}

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			// Worked case with begin 24 and a total of 40: position 1 gives 24 >= 24 and 40 - 12 =
			// 28 > 12, so a third batch is requested; position 0 gives 12 < 24 and nothing is
			// loaded.
			public void onPageSelected(int position) {
				// load the next page when nearing the end of what is already loaded
				if ((position + 1) * count >= begin && preload != null
						&& preload.count - position * count > count) {
					new Thread(add).start();
				}
				linearCircle.updateCircle(position);
			}

		});
		linearCircle = (ComLinearCircle) findViewById(R.id.specil_emporium_linear_circle);
		slidingDrawer = (SlidingDrawer) findViewById(R.id.specil_emporium_sliding);
		adFrame = (ComAdFrame) findViewById(R.id.specil_emporium_img_ad);
		slidingDrawer
				.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {

					public void onDrawerOpened() {
						Log.i("ACT", "onDrawerOpened");
						// The index of the ad the frame shows picks the entry whose field 5 is
						// opened; out-of-range or short entries leave the drawer empty.
						int index = adFrame.VISIBLE_INDEX;
						if (adXmlEntities == null || index < 0
								|| index >= adXmlEntities.size()) {
							return;
						}
						final XmlEntity xmlEntity = adXmlEntities.get(index);
						if (xmlEntity == null || xmlEntity.value == null
								|| xmlEntity.value.length < 6) {
							return;
						}
						final String url = xmlEntity.value[5];

						new Thread() {
							@Override
							public void run() {
								// isNetworkUrl accepts only http and https addresses; the load
								// itself goes through message 5 so it runs on the UI thread.
								if (URLUtil.isNetworkUrl(url)) {
									handler.sendMessage(handler.obtainMessage(5,
											url));
								}
							}
						}.start();

					}
				});
		slidingDrawer
				.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {

					// Closing restarts ad rotation and clears the WebView history so the next
					// opening starts fresh.
					public void onDrawerClosed() {
						Log.i("ACT", "onDrawerClosed");
						adFrame.beginAd();
						handler.post(new Runnable() {
							@Override
							public void run() {
								webAdView.clearHistory();
							}
						});
					}
				});

		slidingDrawer
				.setOnDrawerScrollListener(new SlidingDrawer.OnDrawerScrollListener() {

					public void onScrollEnded() {
						Log.i("ACT", "onScrollEnded");
					}

					public void onScrollStarted() {
						Log.i("ACT", "onScrollStarted");
						// Rotation stops as soon as the drawer begins to move.
						adFrame.stopAd();
					}
				});

		// Started after adFrame is assigned above, so the ad thread normally finds the frame
		// already set.
		new Thread(loadAd).start();
	}

	@SuppressWarnings("unchecked")
	public List<XmlEntity> getPreloadContent(Preload preload) {
		List<XmlEntity> xmlEntities = null;
		if (preload != null) {
			xmlEntities = (List<XmlEntity>) UrlServer
					.readXmlEntities(preload.content);
			if (xmlEntities == null || xmlEntities.size() <= 0) {
				xmlEntities = null;
			}
		}
		return xmlEntities;
	}

	/**
	 * Turns one batch into one page: a GridView inflated from its layout, with the zoom layout
	 * animation and gridClick, appended to mView; the caller notifies the pager adapter.
	 */
	public void inflateGridView(List<XmlEntity> xmlEntities) {
		GridView gridView = (GridView) getLayoutInflater().inflate(
				R.layout.gridtest, null);
		LayoutAnimationController controller = new LayoutAnimationController(
				AnimationUtils.loadAnimation(this, R.anim.zoom_exit));
		gridView.setLayoutAnimation(controller);
		gridView.setOnItemClickListener(gridClick);
		gridView.setAdapter(new GridViewAdapter(xmlEntities,
				getApplicationContext()));
		adapter.mView.add(gridView);
	}

	/**
	 * Adds one dot per page, tagged with its index so a tap scrolls to that page; padding is 3 dp
	 * rounded, so density 2.0 gives (int)(6 + 0.5) = 6 px.
	 */
	private void initCircle(int pageSize) {
		for (int i = 0; i < pageSize; i++) {
			ImageView imageView = new ImageView(this);
			int pading = (int) (getResources().getDisplayMetrics().density * 3 + 0.5f);
			imageView.setPadding(pading, imageView.getPaddingTop(), pading,
					imageView.getPaddingBottom());
			imageView
					.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							viewFrame.setCurrentItem((Integer) v.getTag(),
									true);
						}
					});
			imageView.setTag(i);
			linearCircle.addView(imageView);
		}
	}

	public void loadWebView() {
		webAdView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loading the link here keeps every navigation inside this
				// WebView instead of an external browser.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Set just before a new ad address is loaded, so history is cleared once that page
				// finishes.
				if (clearAdHistory) {
					clearAdHistory = false;
					view.clearHistory();
				}
				super.onPageFinished(view, url);
			}
		});
		proDetail = (ProgressBar) findViewById(R.id.specil_emporium_progress);
		webAdView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				proDetail.setProgress(newProgress);
				// The bar stays visible during loading and hides when progress reaches 100.
				if (newProgress == 100) {
					proDetail.setVisibility(View.GONE);
				} else {
					proDetail.setVisibility(View.VISIBLE);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
	}

	/**
	 * Pull-parses one batch reply: the SpecilEmporium tag gives the expiry and total, each i
	 * element becomes an entity whose n children supply its values, and closing root stores the
	 * serialized list in the cache and in the preload field.
	 */
	public Object[] parseXml(String content) {
		Object[] objects = new Object[2];
		List<XmlEntity> xmlEntities = new ArrayList<XmlEntity>();
		String name;
		XmlEntity xmlEntity = null;
		Preload preload = null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			int type = parser.getEventType();
			parser.setInput(new StringReader(content));
			while (type != XmlPullParser.END_DOCUMENT) {
				switch (type) {
				case XmlPullParser.START_DOCUMENT:
					preload = new Preload();
					// The key is built from the current begin, so begin must still hold this
					// batch's offset while parsing.
					preload.key = urlrun(begin);
					break;
				case XmlPullParser.END_DOCUMENT:

					break;
				case XmlPullParser.START_TAG:
					name = parser.getName();
					if (name.equals("SpecilEmporium")) {
						// usetime is compared with StaticMethod.currentTimeSecs by the cache
						// checks, which treat an entry as stale once it is lower.
						preload.useTime = Integer.parseInt(parser
								.getAttributeValue(null,
										"usetime"));
						preload.count = Integer.parseInt(parser
								.getAttributeValue(null,
										"total"));
					} else if (name.equals("i")) {
						xmlEntity = new XmlEntity(1);
					} else if (name.equals("n")) {
						xmlEntity.addEntity(parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					name = parser.getName();
					if (name.equals("root")) {
						preload.content = UrlServer
								.writeXmlEntityByte(xmlEntities);
						preloadDAO.add(preload);
						SpecilEmporiumActivity.this.preload = preload;
					} else if (name.equals("i")) {
						xmlEntities.add(xmlEntity);
					}
					break;
				}
				type = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		objects[0] = preload.count;
		objects[1] = xmlEntities;
		return objects;
	}

	/**
	 * Same element layout as parseXml, but under an AD tag and with no total; the list is returned
	 * and the cache is not written here.
	 */
	public List<XmlEntity> parseAdXml(String content) {
		List<XmlEntity> xmlEntities = new ArrayList<XmlEntity>();
		String name;
		XmlEntity xmlEntity = null;
		Preload preload = null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			int type = parser.getEventType();
			parser.setInput(new StringReader(content));
			while (type != XmlPullParser.END_DOCUMENT) {
				switch (type) {
				case XmlPullParser.START_DOCUMENT:
					preload = new Preload();
					preload.key = adUrlrun;
					break;
				case XmlPullParser.END_DOCUMENT:

					break;
				case XmlPullParser.START_TAG:
					name = parser.getName();
					if (name.equals("AD")) {
						preload.useTime = Integer.parseInt(parser
								.getAttributeValue(null,
										"usetime"));
					} else if (name.equals("i")) {
						xmlEntity = new XmlEntity(1);
					} else if (name.equals("n")) {
						xmlEntity.addEntity(parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					name = parser.getName();
					if (name.equals("root")) {
						preload.content = UrlServer
								.writeXmlEntityByte(xmlEntities);
					} else if (name.equals("i")) {
						xmlEntities.add(xmlEntity);
					}
					break;
				}
				type = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return xmlEntities;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key code 4 is the back key: it first closes the city picker and reloads, then steps back
		// in the drawer's WebView or closes the drawer, and otherwise toggles the exit dialog.
		if (keyCode == 4) {
			if (sp_rep.getVisibility() == View.VISIBLE) {
				reload();
				sp_rep.setVisibility(View.GONE);
			} else if (slidingDrawer != null && slidingDrawer.isOpened()) {
				if (webAdView != null && webAdView.canGoBack()) {
					webAdView.goBack();
				} else {

					slidingDrawer.close();
				}
			} else if (alertDialog1.isShowing()) {
				alertDialog1.dismiss();
			} else {
				alertDialog1.show();
			}
		}
		return false;
	};

	LocationListener mLocationListener;

	@Override
	protected void onResume() {

		App app = (App) getApplication();
		// Location updates are registered on resume and removed in onPause, so fixes arrive only
		// while the activity is in front.
		app.mBMapMan.start();
		app.mBMapMan.getLocationManager().requestLocationUpdates(
				mLocationListener);
		super.onResume();

	}

	@Override
	protected void onPause() {

		App app = (App) getApplication();
		app.mBMapMan.getLocationManager().removeUpdates(mLocationListener);
		/**
		 * 退出时，需将LocationListener移除
		 */
		app.mBMapMan.stop();
		super.onPause();

	}

	/**
	 * Half-second ticks counted by getLocation's timer thread; the poll thread gives up at 16
	 * ticks, about eight seconds.
	 */
	private int time;
	/**
	 * Stop flag for both location threads; any dialog button or a successful reply sets it, and
	 * posted dialog steps check it so a finished lookup shows nothing more.
	 */
	boolean iniTextDisplay;

	/**
	 * Id 1 is the waiting dialog, 2 the failure dialog with mess, 3 the success dialog naming
	 * cityName; the Activity keeps a created dialog, so onPrepareDialog refreshes the messages on
	 * later showings.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		AlertDialog alertDialog9 = null;
		switch (id) {
		case 1:
			alertDialog9 = new AlertDialog.Builder(this).setTitle("正在定位中，请稍后...")
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									iniTextDisplay = true;
									dialog.cancel();

									sp_rep.setVisibility(View.VISIBLE);
								}
							}).create();
			break;
		case 2:
			alertDialog9 = new AlertDialog.Builder(this).setTitle("定位失败")
					.setCancelable(false).setMessage(mess).setPositiveButton(
							"手动选择", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									iniTextDisplay = true;
									dialog.cancel();
									sp_rep.setVisibility(View.VISIBLE);
									reload();
								}
							}).create();
			break;
		case 3:
			alertDialog9 = new AlertDialog.Builder(this).setTitle("定位成功")
					.setCancelable(false)
					.setMessage(
							StaticMethod.createStr(new String[] { "当前位置",
									cityName })).setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									iniTextDisplay = true;
									dialog.cancel();
									sp_rep.setVisibility(View.VISIBLE);

								}
							}).setPositiveButton("确认",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									iniTextDisplay = true;
									dialog.cancel();
									// Confirming applies the found tid and city, updates both
									// labels and reloads the list.
									App.app.ctid = tid;
									App.app.cityName = cityName;
									re
											.setText(App.app.cityName
													.equals("") ? "未知"
													: App.app.cityName);
									sep
											.setText(StaticMethod
													.createStr(new String[] {
															"当前位置：",
															App.app.cityName
																	.equals("") ? "未知"
																	: App.app.cityName }));
									reload();
								}
							}).create();
			break;
		default:
			break;
		}
		return alertDialog9;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			((AlertDialog) dialog).setMessage(mess);
		} else if (id == 3) {
			((AlertDialog) dialog).setMessage(StaticMethod.createStr(new String[] {
					"当前位置", cityName }));
		}
	}

	private String mess;
	Location location;
	String tid;

	/**
	 * Clears the pages, hides the picker and shows the waiting dialog, then starts a timer thread
	 * and a poll thread that stops at the timeout or after the first fix has been sent to the
	 * server.
	 */
	public void getLocation() {
		clearScreen();
		handler.post(new Runnable() {

			public void run() {
				sp_rep.setVisibility(View.GONE);
			}
		});
		showDialog(1);
		time = 0;
		iniTextDisplay = false;
		// 定位开始
		time = 0;
		new Thread() {
			public void run() {
				while (!iniTextDisplay) {
					try {
						Thread.sleep(500);
						time++;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			};
		}.start();
		new Thread(new Runnable() {
			public void run() {
				while (!iniTextDisplay) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Timeout wins over a late fix: once 16 ticks have passed the failure dialog
					// is shown and the loop ends.
					if (time >= 16) {
						mess = "定位超时，请手动选择";
						handler.post(new Runnable() {

							public void run() {
								if (!iniTextDisplay) {
									dismissDialog(1);
									showDialog(2);
								}

							}
						});
						break;
					}
					// Until the listener stores a fix, the thread keeps waiting in half-second
					// steps.
					if (location == null) {
						continue;
					}
					Log.e("IntoActivity", location.toString());
					// The fix is sent as latitude, a vertical bar and longitude, for example 22.3
					// and 114.1 give "22.3|114.1", wrapped by IntoActivity.url.
					String url = StaticMethod.createStr(new String[] { IntoActivity.url(StaticMethod
							.createStr(new String[] {
									Double.toString(location.getLatitude()),
									"|",
									Double.toString(location.getLongitude()) })) });
					String data = UrlServer.doGet(url);
					if (data != null) {
						
						Log.e("data", (data == null ? "null" : data));
						XmlEntity entity = IntoActivity.parseXml(data);
						String[] values = entity == null ? null : entity.value;
						// A reply whose first field is "1" carries tid in field 1 and the city
						// name in field 2; any other reply leads to the failure dialog.
						if (values != null && values.length > 2
								&& "1".equals(values[0])) {
							tid = values[1];
							cityName = values[2];
							// Dialog changes are posted to the handler so they run on the main
							// thread.
							handler.post(new Runnable() {

								public void run() {
									if (!iniTextDisplay) {
										iniTextDisplay = true;
										dismissDialog(1);
										showDialog(3);
									}

								}
							});

						} else {
							mess = "定位失败，请手动选择";
							handler.post(new Runnable() {

								public void run() {
									if (!iniTextDisplay) {
										dismissDialog(1);
										showDialog(2);

									}

								}
							});

						}
					} else {
						mess = "定位失败，请手动选择";
						handler.post(new Runnable() {

							public void run() {
								if (!iniTextDisplay) {
									dismissDialog(1);
									showDialog(2);
								}

							}
						});

					}
					// Any reply, good or failed, ends polling after this first attempt.
					break;
				}

			}
		}).start();
	}

	/**
	 * A restored instance is not rebuilt here; IntoActivity starts again and this activity
	 * finishes.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		startActivity(new Intent(SpecilEmporiumActivity.this,
				IntoActivity.class));
		finish();
		super.onRestoreInstanceState(savedInstanceState);
	}
}
