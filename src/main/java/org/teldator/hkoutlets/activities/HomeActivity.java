/*
 * Home screen shown inside a parent FrameActivity's ViewFlipper. It loads a carousel list from the
 * server, or from a cached Preload row looked up by urlmd5(), and fills the ComGallery with images
 * that each load on their own thread. It also fetches a cart count and shows it as a badge. Worker
 * threads reach the views only through `handler`, by message codes or posted runnables, while
 * bitmaps, pic_txt and xmlEntities are shared with them. Taps on the gallery, the cart corner and
 * the search button replace the flipper's current child with another activity's decor view,
 * started through the parent's LocalActivityManager at a slot index taken from the parent's
 * viewMap.
 */
package org.teldator.hkoutlets.activities;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.teldator.hkoutlets.R;
import org.teldator.hkoutlets.activities.into.SpecilEmporiumListActivity;
import org.teldator.hkoutlets.app.App;
import org.teldator.hkoutlets.component.ComGallery;
import org.teldator.hkoutlets.component.ComHomeRelativeLayout;
import org.teldator.hkoutlets.component.ComProgressDialog1;
import org.teldator.hkoutlets.dao.PreloadDAO;
import org.teldator.hkoutlets.entity.Preload;
import org.teldator.hkoutlets.entity.XmlEntity;
import org.teldator.hkoutlets.skin.Skin;
import org.teldator.hkoutlets.urls.UrlServer;
import org.teldator.hkoutlets.utils.FileUtils;
import org.teldator.hkoutlets.utils.JiaMi;
import org.teldator.hkoutlets.utils.StaticMethod;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class HomeActivity extends Activity implements
		org.teldator.hkoutlets.component.ComGallery.dtxt {
	/**
	 * Set by sdtxt when the gallery reports its current item; message 4 uses it to pick which
	 * entry in xmlEntities to open.
	 */
	private int g_index;// 广告轮询控件的当前索引值
	Button img_xuanze;
	Button btn_search;
	/**
	 * Start tag whose usetime attribute parseXml stores as the cache row's expiry time.
	 */
	private static final String nodeName = "Active";
	ArrayList<Bitmap> bitmaps;
	// 轮询控件
	ComGallery gallery;
	List<String> pic_txt;
	TextView textTitle;
	TextView txtP;
	TextView txtCar;
	TextView txtCarT;
	ComProgressDialog1 dialog;
	ComHomeRelativeLayout vCar;
	RelativeLayout home_re_car;
	/**
	 * These three fields are built once, when the activity object is constructed, and describe a
	 * met:carseat request; the same-named methods below rebuild an act:index, met:actives request
	 * on each call.
	 */
	private String urlrun = StaticMethod.createStr(new String[] { "apk:",
			App.app.apk, ",scrsize:", IntoActivity.getPx(),
			",app:soft,act:emporium,met:carseat,eid:", App.app.eid });
	private String urlmd5 = StaticMethod.md5(urlrun);

	private String url = StaticMethod.createStr(new String[] {
			"http://appservers.outlets.example/index.php?run=",
			new JiaMi().encryptor(urlrun, "YOUR_ENCRYPTION_KEY") });

	/**
	 * Plain request string. parseXml stores it as the Preload key, and url() encrypts it into the
	 * query.
	 */
	private final String urlrun() {
		return StaticMethod.createStr(new String[] { "apk:", App.app.apk,
				",scrsize:", IntoActivity.getPx(),
				",app:soft,act:index,met:actives,eid:", App.app.eid });
	}

	/**
	 * Hash of the current request string; checkSQL looks up the cached row by this value.
	 */
	private final String urlmd5() {
		return StaticMethod.md5(urlrun());
	}
	/**
	 * Server address whose run= parameter carries urlrun() encrypted with JiaMi.
	 */
	private final String url() {
		return StaticMethod.createStr(new String[] {
				"http://appservers.outlets.example/index.php?run=",
				new JiaMi().encryptor(urlrun(), "YOUR_ENCRYPTION_KEY") });
	}

	/**
	 * Empties the gallery's list; message 4 calls it after it has navigated away from this screen.
	 */
	public void clear() {
		if (gallery != null) {
			gallery.removeList();
		}
	}

	/**
	 * Cart-corner backgrounds, decoded from the skin on first use and then reused; each stays null
	 * if the skin has no such image.
	 */
	BitmapDrawable juanjiao;
	BitmapDrawable juanjiao_hover;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, or the window feature request is rejected.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		home_re_car = (RelativeLayout) findViewById(R.id.home_re_car);
		// Hit-tests each touch against vCar in the container's coordinates. A press or drag inside
		// shows the hover image, outside it shows the normal image, and a release inside opens
		// ContactUsActivity. Returning true consumes every event.
		home_re_car.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN
						|| event.getAction() == MotionEvent.ACTION_MOVE) {
					// Vertical band runs from height minus top up to height; for example a vCar 80
					// high at top 20 accepts Y from 60 to 80.
					if (event.getX() >= vCar.getLeft()
							&& event.getX() < vCar.getRight()
							&& event.getY() >= vCar.getHeight() - vCar.getTop()
							&& event.getY() <= vCar.getHeight()) {
						if (juanjiao_hover == null) {
							String downPath = null;
							downPath = Skin.getSkinImg("bg_index_juanjiao_hover.png");
							if (downPath != null) {
								Bitmap downBitmap = BitmapFactory.decodeFile(downPath);
								juanjiao_hover = new BitmapDrawable(downBitmap);
								juanjiao_hover.setTargetDensity(IntoActivity.screenDensity);
							}
						}
						vCar.setBackgroundDrawable(juanjiao_hover);
					} else {
						if (juanjiao == null) {
							String downPath = null;
							downPath = Skin.getSkinImg("bg_index_juanjiao.png");
							if (downPath != null) {
								Bitmap downBitmap = BitmapFactory.decodeFile(downPath);
								juanjiao = new BitmapDrawable(downBitmap);
								juanjiao.setTargetDensity(IntoActivity.screenDensity);
								vCar.setBackgroundDrawable(juanjiao);
							}
						}
						vCar.setBackgroundDrawable(juanjiao);
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					if (event.getX() >= vCar.getLeft()
							&& event.getX() < vCar.getRight()
							&& event.getY() >= vCar.getHeight() - vCar.getTop()
							&& event.getY() <= vCar.getHeight()) {
						// 点击购物车
						FrameActivity frame = (FrameActivity) getParent();
						// initMore prepares the More tab; its slot index from viewMap is where the
						// new window is inserted after the current child is removed.
						frame.initMore();
						int index = (int) frame.viewMap.get("MoreActivity");
						ViewFlipper viewFlipper = (ViewFlipper) frame
								.getWindow().findViewById(
										R.id.activity_flipper);
						View view = viewFlipper.getCurrentView();
						viewFlipper.removeView(view);
						Intent intent = new Intent(HomeActivity.this,
								ContactUsActivity.class);
						intent.putExtra("act", "MoreActivity");
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						App.app.topActivityName = "ContactUsActivity";
						ContactUsActivity ca1 = (ContactUsActivity) frame
								.getLocalActivityManager().getActivity(
										"ContactUsActivity");
						// A ContactUsActivity that is already running is stopped before the
						// manager starts it again with CLEAR_TOP.
						if (ca1 != null) {
							ca1.stop();
						}
						Window window = frame.getLocalActivityManager()
								.startActivity("ContactUsActivity", intent);
						viewFlipper.addView(window.getDecorView(), index);
						viewFlipper.setDisplayedChild(index);
					}
					if (juanjiao == null) {
						String downPath = null;
						downPath = Skin.getSkinImg("bg_index_juanjiao.png");
						if (downPath != null) {
							Bitmap downBitmap = BitmapFactory.decodeFile(downPath);
							juanjiao = new BitmapDrawable(downBitmap);
							juanjiao.setTargetDensity(IntoActivity.screenDensity);
						}
					}
					vCar.setBackgroundDrawable(juanjiao);
				}
				return true;
			}
		});

		gallery = (ComGallery) findViewById(R.id.home_gallery);
		gallery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The navigation itself runs in handler case 4, which reads g_index.
				handler.sendEmptyMessage(4);
			}
		});
		vCar = (ComHomeRelativeLayout) findViewById(R.id.home_car);
		txtP = (TextView) findViewById(R.id.home_text_ptxt);
		txtCar = (TextView) findViewById(R.id.home_txt_car);
		txtCarT = (TextView) findViewById(R.id.home_txt_t);

		App.app.topActivityName = "HomeActivity";

		textTitle = (TextView) findViewById(R.id.home_text_title);
		Bundle b = this.getIntent().getExtras();
		if (b != null) {
			textTitle.setText(b.getString("title"));
		}
		// When first is 1 and second is 0 or 1, a non-empty App.app.homeTitle replaces the title
		// passed in the intent.
		if (IntoActivity.first == 1&&(IntoActivity.second == 1||IntoActivity.second==0)) {
			if (App.app.homeTitle != null&&!App.app.homeTitle.equals("")) {
				textTitle.setText(App.app.homeTitle);
			}
		}
		preloadDAO = new PreloadDAO(this);
		// The switch button is hidden when specil is set and second is at most 1.
		if (App.app.specil&&IntoActivity.second<=1) {
			findViewById(R.id.home_img_qiehuan).setVisibility(View.GONE);
		}
		Log.e("HomeActivity", url());
		// ComProgressDialog1 requests url(). checkSQL consults the cache, and back or doFailed
		// receive the outcome; each of the three calls init().
		if (dialog == null) {
			dialog = ComProgressDialog1.show(HomeActivity.this, url(),
					new org.teldator.hkoutlets.component.ComProgressDialog1.OnHttpCallBack() {
						@Override
						public boolean checkSQL() {
							Preload p = preloadDAO.get(urlmd5());
							// Reduces to p != null and p.useTime >= now. For example, with useTime
							// 1000 a row is used at time 999 and deleted at 1001. A valid row
							// builds the carousel from cache and returns false; otherwise true is
							// returned.
							if (p != null
									&& !(p != null && p.useTime < StaticMethod
											.currentTimeSecs())) {
								init();

								xmlEntities = (ArrayList<XmlEntity>) UrlServer
										.readXmlEntities(p.content);
								addHomePic();
								return false;
							}
							if (p != null) {
								preloadDAO.delete(p.key);
							}
							return true;
						}

						@Override
						public void back(final String content) {
							init();
							// Parsing runs on a new thread because parseXml also writes the cache
							// row; addHomePic then reaches the views through handler.
							new Thread() {
								@Override
								public void run() {
									super.run();
									xmlEntities = (ArrayList<XmlEntity>) parseXml(content);
									addHomePic();
								}
							}.start();
						}

						@Override
						public void doFailed() {
							init();
							FrameActivity frame = (FrameActivity) getParent();
							// Marks this screen in the parent frame as failed, at the view index
							// just before the frame's current one.
							frame.invailedName = "HomeActivity";
							frame.invailedViewIndex = frame.viewIndex - 1;
						}
					});
		}
		// Reads the cart count from the third value of ContactUsActivity's response. A value other
		// than "0" sends message 3 and then message 2, which the handler processes in that order.
		new Thread() {
			public void run() {
				String url = ContactUsActivity.url();
				String content = UrlServer.doGet(url);
				if (content != null) {
					XmlEntity xmlEntity = UrlServer.parseXmlByN(content);
					if (xmlEntity.value.length > 2
							&& (xmlEntity.value[2] != null)
							&& (!xmlEntity.value[2].equals("0"))) {
						handler.sendMessage(handler.obtainMessage(3));
						handler.sendMessage(handler.obtainMessage(2,
								xmlEntity.value[2]));
					}
				}
			}
		}.start();
		// Fetches the emporium detail and hands it to UrlServer.parseXml together with its request
		// string.
		new Thread() {
			@Override
			public void run() {
				super.run();
				String content = UrlServer.doGet(shopurl());
				if (content != null) {
					UrlServer.parseXml(content, shopurlrun());
				}
			}
		}.start();
	}

	public String shopurl() {
		return StaticMethod.createStr(new String[] {
				"http://appservers.outlets.example/index.php?run=",
				new JiaMi().encryptor(shopurlrun(), "YOUR_ENCRYPTION_KEY") });
	}

	public String shopurlrun() {
		return StaticMethod.createStr(new String[] {
				"apk:",
				App.app.apk,
				",scrsize:",
				IntoActivity.getPx(),
				",app:soft,act:emporium,met:detail,eid:",
				App.app.eid });
	}

	/**
	 * Expects each entity's values in this order: value[0] id, value[1] caption, value[2] image
	 * path, value[3] type. It replaces bitmaps with an empty list, shows the first caption through
	 * message 1, and starts one loader per entity.
	 */
	public void addHomePic() {

		bitmaps = new ArrayList<Bitmap>();
		if (xmlEntities.size() > 0) {
			String[] urls = xmlEntities.get(0).value;
			handler.sendMessage(handler.obtainMessage(1, urls[1]));
			int size = xmlEntities.size();
			// Created empty; each caption is added before its loader is constructed, so the
			// loader's size check passes (at i = 0 the size is already 1).
			pic_txt = new ArrayList<String>(size);
			for (int i = 0; i < size; i++) {
				XmlEntity c = xmlEntities.get(i);
				pic_txt.add(c.value[1]);
				String imgUrl = c.value[2];
				// Each slot is reserved on construction, and its image loads on its own thread.
				new loadGallery(i,
						c.value[1],
						StaticMethod.createStr(new String[] {
								"http://appimg.outlets.example/", imgUrl }))
						.start();
			}
		}
	}

	/**
	 * Thread that reserves a gallery slot when constructed and fills it with the loaded image in
	 * run().
	 */
	private class loadGallery extends Thread {
		private final int location;
		private final String text;
		private final String url;
		/**
		 * Stays 1 only if all four checks in the constructor pass; any failing check clears it to
		 * 0, and then nothing is posted or loaded.
		 */
		private int n = 1;

		// The slot is reserved in the constructor; the image is loaded (from SD card or network) in run()
		public loadGallery(final int location, final String text, final String url) {
			this.location = location;
			this.text = text;
			this.url = url;
			n = 1;
			if (bitmaps != null)
				n &= 1;
			else {
				n &= 0;
			}
			if (gallery != null)
				n &= 1;
			else {
				n &= 0;
			}
			if (pic_txt != null)
				n &= 1;
			else {
				n &= 0;
			}
			if (pic_txt.size() > location)
				n &= 1;
			else {
				n &= 0;
			}

			if (n == 1) {
				// Posted reservations run on the UI thread in the order the constructors ran.
				// Three entities therefore give add(0), add(1), add(2) and the list [null, null,
				// null].
				handler.post(new Runnable() {
					@Override
					public void run() {
						bitmaps.add(location, null);
						gallery.setList(bitmaps);
						gallery.invalidate();

					}
				});
			}
		}

		@Override
		public void run() {
			if (n == 1) {
				Log.e("imgurl", url);
				// Cache file name is the last path segment. An image found on the SD card skips
				// the download; a downloaded image is saved under that name.
				String imgName = url.substring(url.lastIndexOf("/") + 1);
				Bitmap bitmap = FileUtils.getImageSd(imgName);
				if (bitmap == null) {
					bitmap = UrlServer.returnBitMap(url);
					FileUtils.saveMyBitmap(imgName, bitmap);
				}
				if (bitmap != null)
					bitmap.setDensity(IntoActivity.screenDensity);
				final Bitmap loaded = bitmap;
				handler.post(new Runnable() {
					@Override
					public void run() {
						pic_txt.set(location, text);
						// The size check skips the store if this slot's reservation has not yet
						// run; otherwise the null placeholder is replaced.
						if (bitmaps.size() > location) {
							bitmaps.set(location, loaded);
						}
						gallery.setList(bitmaps);
						gallery.invalidate();
					}
				});
			}
		}

	}

	ArrayList<XmlEntity> xmlEntities = new ArrayList<XmlEntity>();

	/**
	 * Collects every text node of the doUpdate response, in order, into a two-slot XmlEntity. A
	 * null response returns it empty, and a parse error returns whatever was read so far.
	 */
	private XmlEntity checkVersion(String url) {
		String xml = UrlServer.doUpdate(url);
		XmlEntity xmlEntity;
		xmlEntity = new XmlEntity(2);
		try {
			if (xml != null) {
				StringReader reader;
				XmlPullParserFactory factory = null;
				factory = XmlPullParserFactory.newInstance();
				XmlPullParser parser = factory.newPullParser();
				int type;
				type = parser.getEventType();
				reader = new StringReader(xml);
				parser.setInput(reader);
				while (type != XmlPullParser.END_DOCUMENT) {
					switch (type) {
					case XmlPullParser.TEXT:
						xmlEntity.addEntity(parser.getText());
						break;
					}
					type = parser.next();
				}
				return xmlEntity;
			} else {
				return xmlEntity;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return xmlEntity;
		}

	}

	/**
	 * Codes: 0 refreshes the gallery, 1 sets the caption, 2 shows the cart badge, 3 sets the error
	 * background on vCar, and 4 opens the selected carousel entry.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				gallery.setList(bitmaps);
				break;
			case 1:
				txtP.setText(msg.obj.toString());
				break;
			case 2:
				// Badge is capped at 99, so "150" shows 99 and "7" shows 7. A non-numeric count
				// throws NumberFormatException.
				int t=Integer.parseInt(msg.obj.toString());
				txtCarT.setText(Integer.toString(t>99?99:t));
				home_re_car.setVisibility(View.VISIBLE);
				break;
			case 3:
				vCar.setErrorBg();
				break;
			case 4:
				// Ignores the tap until entries are loaded and g_index falls within them.
				if (xmlEntities.size() <= 0
						|| xmlEntities.size() <= g_index) {
					break;
				}
				FrameActivity frame = (FrameActivity) getParent();
				ViewFlipper viewFlipper = (ViewFlipper) ((ActivityGroup) getParent())
						.getWindow().findViewById(
								R.id.activity_flipper);
				viewFlipper.removeView(viewFlipper.getCurrentView());
				Window window = null;
				// Type "2" opens FavorableDetailActivity0; any other type opens
				// MallDetailActivity0. Both receive the entry id as aid.
				if (xmlEntities.get(g_index).value[3].equals("2")) {
					Intent intent = new Intent(HomeActivity.this,
							FavorableDetailActivity0.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("aid",
							xmlEntities.get(g_index).value[0]);
					intent.putExtra("act", "HomeActivity");
					App.app.topActivityName = "FavorableDetailActivity0";
					window = frame
							.getLocalActivityManager().startActivity(
									"FavorableDetailActivity0", intent);
				} else {
					Intent intent = new Intent(HomeActivity.this,
							MallDetailActivity0.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("aid",
							xmlEntities.get(g_index).value[0]);
					intent.putExtra("act", "HomeActivity");
					App.app.topActivityName = "MallDetailActivity0";
					window = frame
							.getLocalActivityManager().startActivity(
									"MallDetailActivity0", intent);
				}
				// New window goes into HomeActivity's slot and is shown; clear() then empties this
				// screen's gallery.
				int	index = (int) frame.viewMap
						.get("HomeActivity");
				viewFlipper.addView(window.getDecorView(),
						index);
				viewFlipper.setDisplayedChild(index);
				clear();
				break;
			}
			super.handleMessage(msg);
		};
	};
	boolean clicked = false;

	@Override
	public void sdtxt(int n) {
		if (pic_txt != null && pic_txt.size() > n) {
			g_index = n;
		} else {
			return;
		}
		txtP.setText(pic_txt.get(n));
	}

	/**
	 * Registers this activity as the gallery's caption listener and wires the switch and search
	 * buttons.
	 */
	public void init() {
		gallery.setDtxt(this);

		img_xuanze = (Button) findViewById(R.id.home_img_qiehuan);
		btn_search = (Button) findViewById(R.id.home_btn_search);
		img_xuanze.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Latch against repeated taps; it is never reset, because the activity finishes
				// right after.
				if (!clicked) {
					clicked = true;
					// Opens SpecilEmporiumListActivity when first is 1 and second is above 1, or
					// when first is not 1 and either first exceeds 1 or specil is off; the
					// activity finishes in every case.
					if (IntoActivity.first==1) {
						if(IntoActivity.second>1){
							startActivity(new Intent(HomeActivity.this,
									SpecilEmporiumListActivity.class));
						}
					} else{if(IntoActivity.first>1
							|| !App.app.specil)
						{
						startActivity(new Intent(HomeActivity.this,
								SpecilEmporiumListActivity.class));
					 }}
					Log.i("HomeActivity", "init.onClick");
					finish();
				}

			}

		});
		btn_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Replaces the flipper's current child with BrandSearchActivity at HomeActivity's
				// slot.
				FrameActivity frame = (FrameActivity) getParent();
				int index = (int) frame.viewMap.get("HomeActivity");
				ViewFlipper viewFlipper = (ViewFlipper) frame.getWindow()
						.findViewById(R.id.activity_flipper);
				View view = viewFlipper.getCurrentView();
				viewFlipper.removeView(view);
				Intent intent = new Intent(HomeActivity.this,
						BrandSearchActivity.class);
				intent.putExtra("act", "HomeActivity");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				App.app.topActivityName = "BrandSearchActivity";
				Window window = frame.getLocalActivityManager().startActivity(
						"BrandSearchActivity", intent);
				viewFlipper.addView(window.getDecorView(), index);
				viewFlipper.setDisplayedChild(index);
			}
		});
	}

	/**
	 * Looks the gallery up again and rebuilds the images from the current xmlEntities.
	 */
	public void loadWindow() {
		gallery = (ComGallery) findViewById(R.id.home_gallery);
		addHomePic();
	}

	/**
	 * Each <i> element becomes a one-slot XmlEntity that collects its text nodes in order. The
	 * closing root tag stores the encoded list as a cache row. On an exception the entities
	 * collected so far are returned and no row is added if root was not reached.
	 */
	public List<XmlEntity> parseXml(String xml) {
		ArrayList<XmlEntity> en = new ArrayList<XmlEntity>();
		try {

			XmlPullParserFactory factory = null;
			factory = XmlPullParserFactory.newInstance();

			XmlPullParser parser = factory.newPullParser();
			Preload preload = null;

			int type;
			type = parser.getEventType();
			StringReader reader;

			reader = new StringReader(xml);

			parser.setInput(reader);

			XmlEntity xmlEntity = null;
			while (type != XmlPullParser.END_DOCUMENT) {
				String name;
				switch (type) {
				case XmlPullParser.START_DOCUMENT:
					preload = new Preload();
					preload.key = urlrun();
					break;

				case XmlPullParser.START_TAG:
					name = parser.getName();
					if (name.equals(nodeName)) {
						// A missing or non-numeric usetime throws, which ends parsing through the
						// catch below.
						preload.useTime = Integer.parseInt(parser
								.getAttributeValue(null, "usetime"));
					}
					if (name.equals("i")) {
						xmlEntity = new XmlEntity(1);
					}
					break;
				case XmlPullParser.END_TAG:
					name = parser.getName();
					if (name.equals("root")) {
						preload.content = UrlServer.writeXmlEntityByte(en);
						preloadDAO.add(preload);
					} else if (name.equals("i")) {
						en.add(xmlEntity);
					}
					break;
				case XmlPullParser.TEXT:
					xmlEntity.addEntity(parser.getText());
					break;
				}
				type = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return en;
	}

	/**
	 * Created in onCreate before the dialog's callbacks use it.
	 */
	PreloadDAO preloadDAO;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is reported as unhandled without calling super, so this activity's default back
		// handling never runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
