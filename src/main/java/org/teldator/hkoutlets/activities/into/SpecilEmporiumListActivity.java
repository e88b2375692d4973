/*
 * Shows a paged list of entries fetched from a server: each page of `count` entries becomes a
 * GridView page in a ViewPager, with one indicator circle per page. The first page is requested
 * through ComProgressDialog: its checkSQL callback renders pages from PreloadDAO records when a
 * fresh one exists, back() parses a downloaded XML reply and doFailed() offers network settings or
 * exit. The shared field `begin` holds the offset of the next page not yet queued, and the `add`
 * runnable fetches that page from cache or network on a background thread. Every view change goes
 * through `handler` messages 0, 2, 5 and 6. Ads are loaded into ComAdFrame by `loadAd`, and
 * opening the sliding drawer shows the current ad's link in a WebView.
 */
package org.teldator.hkoutlets.activities.into;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SlidingDrawer;
import android.widget.SlidingDrawer.OnDrawerCloseListener;
import android.widget.SlidingDrawer.OnDrawerOpenListener;
import android.widget.SlidingDrawer.OnDrawerScrollListener;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.teldator.hkoutlets.R;
import org.teldator.hkoutlets.activities.FrameActivity;
import org.teldator.hkoutlets.activities.IntoActivity;
import org.teldator.hkoutlets.adapter.GridViewAdapter;
import org.teldator.hkoutlets.adapter.GridViewAdapter.Emporium;
import org.teldator.hkoutlets.adapter.SpecilEmporiumAdapter;
import org.teldator.hkoutlets.app.App;
import org.teldator.hkoutlets.component.ComLinearCircle;
import org.teldator.hkoutlets.component.ComProgressDialog;
import org.teldator.hkoutlets.component.ComProgressDialog.OnHttpCallBack;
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

public class SpecilEmporiumListActivity extends Activity {

	/**
	 * Builds the comma-separated key:value request string for the page starting at `begin`, e.g.
	 * begin 24 ends in ",begin:24,count:12". It is both the plaintext of `url(begin)` and the
	 * source of the cache key from `urlmd5(begin)`.
	 */
	public static final String urlrun(int begin) {
		return StaticMethod.createStr(new String[] { "apk:", App.app.apk, ",scrsize:", IntoActivity.getPx(),
				",app:soft,act:home,met:elists,seid:", App.app.seid, ",begin:", Integer.toString(begin),
				",count:", Integer.toString(count) });
	}

	/**
	 * Cache lookup key for the page at this offset; checkSQL and `add` look up PreloadDAO records
	 * with it.
	 */
	public static final String urlmd5(int begin) {
		return StaticMethod.md5(urlrun(begin));
	}

	/**
	 * The request string is passed through JiaMi's encryptor and appended as the `run` query
	 * parameter.
	 */
	public static final String url(int begin) {
		return StaticMethod.createStr(new String[] { "http://api.example/index.php?run=",
				new JiaMi().encryptor(urlrun(begin), "ENCRYPTION_KEY_PLACEHOLDER") });
	}

	/**
	 * Static and final, so it is built once when the class is initialised and keeps the App.app
	 * values of that moment; later changes to tseid or cate do not reach the ad request.
	 */
	private static final String adUrlrun = StaticMethod
			.createStr(new String[] { "apk:", App.app.apk, ",scrsize:", IntoActivity.getPx(),
					",app:soft,act:ad,met:elists,tseid:", App.app.tseid, ",cate:", App.app.cate });

	private static final String adUrlmd5 = StaticMethod.md5(adUrlrun);

	private static final String adUrl = StaticMethod.createStr(new String[] { "http://api.example/index.php?run=",
			new JiaMi().encryptor(adUrlrun, "ENCRYPTION_KEY_PLACEHOLDER") });

	/**
	 * Entries per grid page; also the step by which `begin` grows after each queued page.
	 */
	private static final int count = 12;
	AlertDialog alertDialog1;
	private List<XmlEntity> adXmlEntities;
	/**
	 * Tag for the next indicator circle; addCircle increments it, so circles are tagged 0, 1, 2 in
	 * the order they are added.
	 */
	private int pageIndex;
	int begin, pageSize, total;
	SlidingDrawer slidingDrawer;
	ComProgressDialog dialog;
	SpecilEmporiumAdapter adapter;
	ViewPager viewFrame;
	ProgressBar proDetail;
	WebView webAdView;
	PreloadDAO preloadDAO;
	/**
	 * Latest record read from or written to the cache; onPageSelected reads its `count` to decide
	 * whether more pages remain.
	 */
	Preload preload;
	ComAdFrame adFrame;
	ComLinearCircle linearCircle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android throws when the title feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		setContentView(R.layout.specil_emporium);
		webAdView = (WebView) findViewById(R.id.specil_emporium_web_ad);
		// Needs webAdView found first, since it installs the clients on that view.
		loadWebView();
		preloadDAO = new PreloadDAO(this);
		// Positive button cancels the notification with id R.string.app_update, broadcasts to
		// RadioService and kills the process; onKeyDown shows or dismisses this dialog when
		// App.app.specil is set.
		alertDialog1 = new AlertDialog.Builder(this).setMessage("确认退出?").setPositiveButton("确认",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
								.cancel(R.string.app_update);
						sendBroadcast(new Intent(SpecilEmporiumListActivity.this, RadioService.class));
						android.os.Process.killProcess(android.os.Process.myPid());
						System.exit(0);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		}).setCancelable(true).create();
		// `begin` is still 0 here, so the dialog requests the first page.
		dialog = ComProgressDialog.show(SpecilEmporiumListActivity.this, url(begin),
				new OnHttpCallBack() {

			@Override
			public void back(String returnValue) {
				// init must run before the messages below, because handler cases 0 and 2 use the
				// adapter and indicator it creates.
				init();
				Object[] obj = parseXml(returnValue);
				int total = (Integer) obj[0];
				// Page count by ceiling division: total 30 gives 30/12 = 2 remainder 6, so 3
				// pages; total 24 gives exactly 2.
				int c = total % count == 0 ? (total / count) : total / count + 1;
				// The handler works through messages in order, so this circle is added before the
				// grid page queued below.
				handler.sendMessage(handler.obtainMessage(2, 1));
				// Advanced before the add thread starts, which reads the next offset.
				begin += count;
				// Only when a second page exists is it prefetched in the background.
				if (c > 1) {
					new Thread(add).start();
				}
				handler.sendMessage(handler.obtainMessage(0, (List<XmlEntity>) obj[1]));
				viewFrame.setCurrentItem(0);
				dialog.dismiss();
			}

			@Override
			public void doFailed() {
				// Views are still set up so the layout is usable behind the error dialog; both
				// buttons clear MyService.soft and finish.
				init();
				new AlertDialog.Builder(SpecilEmporiumListActivity.this).setTitle("网络错误").setMessage("未连接网络,请联网").setCancelable(false).setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {// 确定按钮的响应事件
						startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
						dialog.cancel();
						MyService.soft=false;
						SpecilEmporiumListActivity.this.finish();
					}
				}).setNegativeButton("退出", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						MyService.soft=false;
						SpecilEmporiumListActivity.this.finish();
					}
				}).create().show();
			}

			@Override
			public boolean checkSQL() {
				// Returns true when the network request is needed: no cached record, or one whose
				// useTime is below the current time in seconds (e.g. useTime 1000 at 1200 is
				// expired and deleted first). Otherwise the cached pages are rendered here and
				// false is returned.
				boolean b = false;
				preload = preloadDAO.get(urlmd5(begin));
				if (preload == null || (preload != null && preload.useTime < StaticMethod.currentTimeSecs())) {
					if (preload != null) {
						preloadDAO.delete(preload.key);
					}
					b = true;
				} else {
					init();
					// Same ceiling division as in back(), using the total stored in the cached
					// record.
					int c = preload.count % count == 0 ? (preload.count / count) : preload.count / count + 1;
					handler.sendMessage(handler.obtainMessage(2, 1));
					handler.sendMessage(handler.obtainMessage(0,
							(List<XmlEntity>) UrlServer.readXmlEntities(preload.content)));
					begin += count;
					// With more pages, the second page is taken from cache synchronously when
					// present (begin then reaches 24); otherwise `add` fetches it.
					if (c > 1) {
						List<XmlEntity> xmlEntityObjs = getPreloadContent(preloadDAO
								.get(SpecilEmporiumListActivity.urlmd5(begin)));
						if (xmlEntityObjs != null && xmlEntityObjs.size() > 0) {
							handler.sendMessage(handler.obtainMessage(0, xmlEntityObjs));
							begin += count;
							handler.sendMessage(handler.obtainMessage(2, 1));
						} else {
							new Thread(add).start();
						}
					}
					// Posted so the dialog is cancelled on the handler's thread, after the page
					// messages queued above.
					handler.post(new Runnable() {
						@Override
						public void run() {
							dialog.cancel();
						}
					});
				}
				return b;
			}
		});

	}
	
	/**
	 * When Android recreates this activity from saved state, it restarts at IntoActivity and
	 * finishes instead of restoring.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		Intent intent = new Intent(SpecilEmporiumListActivity.this,IntoActivity.class);
		startActivity(intent);
		SpecilEmporiumListActivity.this.finish();
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Wires the pager, drawer and ad views and starts the ad download; runs on each path of the
	 * first-page request, and each call installs a new pager adapter.
	 */
	protected void init() {
		// The back button is hidden through message 6 when IntoActivity.first is 1 or
		// App.app.specil is set.
		if(IntoActivity.first==1||App.app.specil){
			handler.sendEmptyMessage(6);
		}
		findViewById(R.id.specil_emporium_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SpecilEmporiumListActivity.this,SpecilEmporiumActivity.class));
				SpecilEmporiumListActivity.this.finish();
			}
		});
		viewFrame = (ViewPager) this.findViewById(R.id.specil_emporium_view_frame);
		adapter = new SpecilEmporiumAdapter();
		viewFrame.setAdapter(adapter);
		viewFrame.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Reached when the selected page is the last one loaded: with begin 24, page 1
				// gives 24 >= 24. With preload.count 30, 30 - 12 = 18 > 12, so a third page is
				// fetched.
				if ((position + 1) * count >= begin) {
					if (preload != null && preload.count - position * count > count) {
						new Thread(add).start();
					}
				}
				linearCircle.updateCircle(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

		});
		webAdView = (WebView) findViewById(R.id.specil_emporium_web_ad);
		linearCircle = (ComLinearCircle) this.findViewById(R.id.specil_emporium_linear_circle);
		slidingDrawer = (SlidingDrawer) this.findViewById(R.id.specil_emporium_sliding);
		adFrame = (ComAdFrame) findViewById(R.id.specil_emporium_img_ad);
		slidingDrawer.setOnDrawerOpenListener(new OnDrawerOpenListener() {
			@Override
			public void onDrawerOpened() {
				Log.i("ACT", "onDrawerOpened");
				// Uses the ad currently shown by the frame; the bounds check skips the drawer
				// action while ads are missing or the index is outside the list.
				int index = adFrame.VISIBLE_INDEX;
				List<XmlEntity> ads = adXmlEntities;
				if (ads == null || index < 0 || index >= ads.size()) {
					return;
				}
				XmlEntity xmlentity = ads.get(index);
				// Field 5 of an ad entry is the link, the same value loadAd passes last to addAd;
				// only network URLs are sent to the WebView as message 5.
				final String url = xmlentity.value[5];
				new Thread() {
					@Override
					public void run() {
						if (URLUtil.isNetworkUrl(url)) {
							handler.sendMessage(handler.obtainMessage(5, url));
						}
					};
				}.start();
			}
		});
		slidingDrawer.setOnDrawerCloseListener(new OnDrawerCloseListener() {
			@Override
			public void onDrawerClosed() {
				Log.i("ACT", "onDrawerClosed");
				// Ad rotation resumes, and the WebView history is cleared so the next back press
				// with the drawer open closes it rather than returning through old pages.
				adFrame.beginAd();
				handler.post(new Runnable() {
					public void run() {
						if (webAdView != null) {
							webAdView.clearHistory();
						}
					}
				});

			};
		});
		slidingDrawer.setOnDrawerScrollListener(new OnDrawerScrollListener() {
			@Override
			public void onScrollStarted() {
				Log.i("ACT", "onScrollStarted");
				// Rotation stops as soon as the drawer starts moving.
				adFrame.stopAd();
			};

			@Override
			public void onScrollEnded() {
				Log.i("ACT", "onScrollEnded");
			}

		});
		// Ads are downloaded off the main thread each time init runs.
		new Thread(loadAd).start();
	}

	/**
	 * Returns null when no record exists, otherwise the entries decoded from the record's stored
	 * content.
	 */
	public List<XmlEntity> getPreloadContent(Preload preload) {
		List<XmlEntity> xmles = null;
		if (preload != null) {
			xmles = (List<XmlEntity>) UrlServer.readXmlEntities(preload.content);
		}
		return xmles;
	}

	/** 加载广告数据 */
	public Runnable loadAd = new Runnable() {
		@Override
		public void run() {
			String url = adUrl;
			String adStr = UrlServer.doGet(url);
			if (adStr != null) {
				adXmlEntities = parseAdXml(adStr);
				int l = adXmlEntities.size();
				if (adXmlEntities != null && l > 0) {
					for (int i = 0; i < l; i++) {
						XmlEntity webxmlentity = null;
						if ((webxmlentity = adXmlEntities.get(i)).value != null) {
							String[] datas = webxmlentity.value;
							if (adFrame == null) {
								adFrame = (ComAdFrame) findViewById(R.id.specil_emporium_img_ad);
							}
							adFrame.addAd(datas[2], Integer.parseInt(datas[3]), Integer.parseInt(datas[4]),
									datas[5]);
						} else {
							break;
						}
					}
				}
			}
		}
	};

	/** 缓存下一页数据 */
	public Runnable add = new Runnable() {
		@Override
		public synchronized void run() {
			List<XmlEntity> xmlEntityObjs = getPreloadContent(preloadDAO
					.get(SpecilEmporiumListActivity.urlmd5(SpecilEmporiumListActivity.this.begin)));
			if (xmlEntityObjs != null) {
				handler.sendMessage(handler.obtainMessage(0, xmlEntityObjs));
				begin += count;
				handler.sendMessage(handler.obtainMessage(2, 1));
			} else {
				// When the download returns null, nothing is queued and `begin` stays put, so a
				// later page selection tries the same offset again.
				String url = url(begin);
				String adStr = UrlServer.doGet(url);
				if (adStr != null) {
					Object[] obj = parseXml(adStr);
					xmlEntityObjs = (List<XmlEntity>) obj[1];
					handler.sendMessage(handler.obtainMessage(0, xmlEntityObjs));
					begin += count;
					handler.sendMessage(handler.obtainMessage(2, 1));
				}
			}
		}
	};

	/** 充实数据 */
	public void inflateGridView(List<XmlEntity> xmlEntityObjs) {
		// Must run on the main thread; it is reached through handler case 0. Each call appends one
		// new page to the adapter's view list.
		GridView gridView = (GridView) getLayoutInflater().inflate(R.layout.gridtest, null);
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.zoom_exit);
		LayoutAnimationController controller = new LayoutAnimationController(anim);
		gridView.setLayoutAnimation(controller);
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				Emporium eu = (Emporium) view.getTag();
				// `clicked` blocks a second launch from a quick repeat tap before this activity
				// finishes.
				if (eu != null && !clicked) {
					clicked = true;
					App.app.eid = eu.id;
					adFrame.stopThread();
					Log.e("Specil", eu.name);
					startActivity(new Intent(SpecilEmporiumListActivity.this, FrameActivity.class).putExtra("title", eu.name));
					SpecilEmporiumListActivity.this.finish();
				}
			}
		});
		gridView.setAdapter(new GridViewAdapter(xmlEntityObjs, getApplicationContext()));
		adapter.mView.add(gridView);
	}

	/**
	 * 增加指示圈
	 */
	private void addCircle(int pizeIndex) {
		ImageView addView = new ImageView(SpecilEmporiumListActivity.this);
		float rate = this.getResources().getDisplayMetrics().density;
		// Converts 3 dp to pixels with rounding: at density 2.0, 3 * 2 + 0.5 = 6.5 becomes 6.
		int padding = (int) (3 * rate + 0.5f);
		addView.setPadding(padding, addView.getPaddingTop(), padding, addView.getPaddingBottom());
		addView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag set below is the page index, so tapping a circle jumps to its page.
				int nextPage = (Integer) v.getTag();
				viewFrame.setCurrentItem(nextPage, true);
			}
		});
		addView.setTag(pageIndex++);
		linearCircle.addView(addView);
	}

	boolean clicked=false;
	public void loadWebView() {
		// 设置WebView的应用程序处理所有的网页视图
		webAdView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loads every link inside this WebView instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}
		});
		proDetail = (ProgressBar) findViewById(R.id.specil_emporium_progress);
		webAdView.setWebChromeClient(new WebChromeClient() {
			/**
			 * 获取网页加载进度
			 */
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				proDetail.setProgress(newProgress);
				// The bar is hidden once loading reaches 100 and shown again for any lower value.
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
	 * Returns {total as Integer, list of entries}. The "Emporium" tag supplies usetime and total,
	 * each "i" element becomes one XmlEntity holding its "n" texts in order, and the closing
	 * "root" tag serialises the list into a Preload record, stores it and sets `preload`.
	 */
	public Object[] parseXml(String xml) {
		Object[] obj = new Object[2];
		List<XmlEntity> xmlEntityObjs = new ArrayList<XmlEntity>();
		int event;
		Preload p = null;
		try {
			XmlPullParserFactory f = XmlPullParserFactory.newInstance();
			XmlPullParser parser = f.newPullParser();
			event = parser.getEventType();
			parser.setInput(new StringReader(xml));
			XmlEntity xe = null;
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					p = new Preload();
					// Uses the current `begin`, which is still this page's offset because callers
					// advance it only after parsing.
					p.key = urlrun(begin);
					break;
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					if (name.equals("Emporium")) {
						p.useTime = Integer.parseInt(parser.getAttributeValue(null, "usetime"));
						p.count = Integer.parseInt(parser.getAttributeValue(null, "total"));
					} else if (name.equals("i")) {
						xe = new XmlEntity(1);
					} else if (name.equals("n")) {
						String content = parser.nextText();
						xe.addEntity(content);
					}
					break;
				case XmlPullParser.END_TAG:
					String endTagName = parser.getName();
					if (endTagName.equals("root")) {
						p.content = UrlServer.writeXmlEntityByte(xmlEntityObjs);
						preloadDAO.add(p);
						preload = p;
					} else if (endTagName.equals("i")) {
						xmlEntityObjs.add(xe);
					}
					break;
				}
				event = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		obj[0] = p.count;
		obj[1] = xmlEntityObjs;
		return obj;
	}

	/**
	 * Same structure as parseXml for the ad reply, with usetime taken from the "AD" tag; only the
	 * entry list is returned.
	 */
	public List<XmlEntity> parseAdXml(String xml) {
		List<XmlEntity> xmlEntityObjs = new ArrayList<XmlEntity>();
		int event;
		Preload p = null;
		try {
			XmlPullParserFactory f = XmlPullParserFactory.newInstance();
			XmlPullParser parser = f.newPullParser();
			event = parser.getEventType();
			parser.setInput(new StringReader(xml));
			XmlEntity xe = null;
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					p = new Preload();
					p.key = adUrlrun;
					break;
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					if (name.equals("AD")) {
						p.useTime = Integer.parseInt(parser.getAttributeValue(null, "usetime"));
					} else if (name.equals("i")) {
						xe = new XmlEntity(1);
					} else if (name.equals("n")) {
						String content = parser.nextText();
						xe.addEntity(content);
					}
					break;
				case XmlPullParser.END_TAG:
					String endTagName = parser.getName();
					if (endTagName.equals("root")) {
						p.content = UrlServer.writeXmlEntityByte(xmlEntityObjs);
					} else if (endTagName.equals("i")) {
						xmlEntityObjs.add(xe);
					}
					break;
				}
				event = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return xmlEntityObjs;
	}

	/**
	 * Destroys the WebView, empties the pager, drawer, ad frame and indicator, then drops the
	 * references; the handler cases read these fields, so this belongs after no more page messages
	 * can arrive.
	 */
	public void clear() {
		linearCircle.removeAllViews();
		linearCircle = null;
		adXmlEntities.clear();
		adXmlEntities = null;
		viewFrame.removeAllViews();
		webAdView.destroy();
		slidingDrawer.removeAllViews();
		adapter.mView.clear();
		adFrame.removeAllViews();
		viewFrame = null;
		webAdView = null;
		slidingDrawer = null;
		adapter.mView = null;
		adapter = null;
		adFrame = null;
		preloadDAO = null;
	}

	/**
	 * Created while the activity is constructed on the main thread, so every case runs there. 0
	 * adds a grid page, 2 adds a circle, 5 loads a URL in the drawer's WebView, 6 hides the back
	 * button.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				inflateGridView((List<XmlEntity>) msg.obj);
				adapter.notifyDataSetChanged();
				break;
			case 2:
				addCircle((Integer) msg.obj);
				break;
			case 5:
				webAdView.clearHistory();
				webAdView.loadUrl((String) msg.obj);
				webAdView.goForward();
				break;
			case 6:
				findViewById(R.id.specil_emporium_back).setVisibility(View.GONE);
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// With the drawer open, back steps through the WebView history and then closes the
			// drawer; returning without calling super keeps the activity from handling back
			// itself.
			if (slidingDrawer != null && slidingDrawer.isOpened()) {
				if (webAdView != null && webAdView.canGoBack()) {
					webAdView.goBack();
				} else {
					slidingDrawer.close();
				}
				return false;
			} else {
				if(adFrame!=null){
					adFrame.stopThread();
				}
				// With App.app.specil set, back toggles the exit dialog; otherwise it returns to
				// SpecilEmporiumActivity and finishes.
				if (App.app.specil) {
					if (alertDialog1.isShowing()) {
						alertDialog1.dismiss();
					} else {
						alertDialog1.show();
					}
					return false;
				} else {
					startActivity(new Intent(this, SpecilEmporiumActivity.class));
					finish();
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
