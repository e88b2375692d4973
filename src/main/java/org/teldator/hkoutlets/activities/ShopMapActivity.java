/*
 * Shows a store's map images as pages of a ViewPager with one indicator dot per page, plus a
 * full-screen zoomable copy of a tapped image. The list comes either from a stored Preload that
 * has not expired (checkSQL) or from the server response parsed by parseXml, which also stores the
 * result. Both paths post a what=0 message carrying a List<XmlEntity> to handler, which builds one
 * page per entity, or a placeholder page when the list is empty. The back key first closes the
 * zoomed image; a second press clears the pager and returns to MoreActivity after asking it to
 * reload its window.
 */
package org.teldator.hkoutlets.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.teldator.hkoutlets.R;
import org.teldator.hkoutlets.adapter.SpecilEmporiumAdapter;
import org.teldator.hkoutlets.app.App;
import org.teldator.hkoutlets.component.ComLinearCircle;
import org.teldator.hkoutlets.component.ComProgressDialog;
import org.teldator.hkoutlets.custom.ComLoadImage1;
import org.teldator.hkoutlets.custom.ImageViewTouch;
import org.teldator.hkoutlets.dao.PreloadDAO;
import org.teldator.hkoutlets.entity.Preload;
import org.teldator.hkoutlets.entity.XmlEntity;
import org.teldator.hkoutlets.skin.Skin;
import org.teldator.hkoutlets.urls.UrlServer;
import org.teldator.hkoutlets.utils.JiaMi;
import org.teldator.hkoutlets.utils.StaticMethod;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 门店电子地图
 */
public class ShopMapActivity extends Activity {
	SpecilEmporiumAdapter adapter;
	PreloadDAO preloadDAO;
	ComLinearCircle circle;
	ImageViewTouch img;
	TextView textView;
	View close;
	ViewGroup zoom;
	ComProgressDialog dialog;
	ViewPager pager;
	View bgView;
	/**
	 * Start tag whose "usetime" attribute gives the expiry time for the stored copy.
	 */
	private final String nodeName = "EmporiumView";
	/**
	 * Same format as the shop detail request but with met:viewmap, so its cache key differs from
	 * the detail page's key.
	 */
	private String urlrun() {
		return StaticMethod.createStr(new String[] { 
				"apk:", 
				App.app.apk, 
				",scrsize:", 
				IntoActivity.getPx(), 
				",app:soft,act:emporium,met:viewmap,eid:",
				App.app.eid
		});
	}
	private String urlmd5(){
		return StaticMethod.md5(urlrun());
	}
	/**
	 * The request string is encrypted with JiaMi and sent as the run query parameter.
	 */
	private String url() {
		String url = StaticMethod.createStr(new String[] {
				"http://appservers.shopapp.example/index.php?run=",
				new JiaMi().encryptor(urlrun(), "ENCRYPTION_KEY_PLACEHOLDER") });
		return url;
	}
	/**
	 * Only acts while pager is set, so a second call does nothing; afterwards circle, pager and
	 * adapter.mView are null until loadWindow assigns a new pager, adapter and circle.
	 */
	public void clear(){
		if( pager!=null ){
			pager.removeAllViews();
			adapter.mView.clear();
			zoom.removeAllViews();
			circle.removeAllViews();
			pager=null;
			adapter.mView=null;
			circle=null;
		}
	}
	/**
	 * Repeats onCreate's pager setup and request, for reuse after clear(); the other views found
	 * in onCreate are kept.
	 */
	public void loadWindow(){
		circle = (ComLinearCircle) findViewById(R.id.shopmap_circle);	
		pager = (ViewPager) findViewById(R.id.shopmap_pager);
		pager.setAdapter(adapter = new SpecilEmporiumAdapter());
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// The page index is used directly as an index into xmlEntities, and value[2] of that
			// entity is the caption.
			public void onPageSelected(int arg0) {
				final XmlEntity entity = xmlEntities.get(arg0);
				textView.setText(entity.value[2]);
				circle.updateCircle(arg0);
			}
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		dialog = ComProgressDialog.show(this, url(),new ComProgressDialog.OnHttpCallBack() {
			// Failure leaves the dialog as it is.
			public void doFailed() {
			}
			public void back(String data) {
				handler.sendMessage(handler.obtainMessage(0,parseXml(data)) );
				dialog.dismiss();
			}
			// Returns false after posting the stored list and dismissing the dialog; returns true
			// after deleting a stale record, or when none exists.
			public boolean checkSQL() {
				preloadDAO = new PreloadDAO(ShopMapActivity.this);
				Preload preload = preloadDAO.get(urlmd5());
				// A record is fresh while useTime >= now in seconds, e.g. useTime 1000 is used at
				// 999 or 1000 but deleted at 1001.
				if (preload != null
						&& (preload == null || preload.useTime >= StaticMethod
								.currentTimeSecs())) {
					handler.sendMessage(handler.obtainMessage(0,
							UrlServer.readXmlEntities(preload.content)));
					dialog.dismiss();
					return false;
				} else {
					if (preload != null)
						preloadDAO.delete(preload.key);
					return true;
				}
			}
		});
	}
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_map);
		close = findViewById(R.id.shopmap_close);
		close.setOnClickListener(new View.OnClickListener() {
			// Hides the zoomed image and its backdrop together, as the back key does.
			public void onClick(View v) {
				img.setVisibility(View.GONE);
				bgView.setVisibility(View.GONE);
			}
		});
		circle = (ComLinearCircle) findViewById(R.id.shopmap_circle);
		bgView = findViewById(R.id.shopmap_bg);
		textView = (TextView) findViewById(R.id.shopmap_txt);
		img = (ImageViewTouch) findViewById(R.id.shopmap_img);
		// The app icon is shown until a map page is tapped and replaces it.
		img.setImageBitmapReset(BitmapFactory.decodeResource(getResources(),
				R.drawable.icon), true);
		zoom = (ViewGroup) findViewById(R.id.shopmap_zoomlayout);
		pager = (ViewPager) findViewById(R.id.shopmap_pager);
		pager.setAdapter(adapter = new SpecilEmporiumAdapter());
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int arg0) {
				final XmlEntity entity = xmlEntities.get(arg0);
				textView.setText(entity.value[2]);
				circle.updateCircle(arg0);
			}
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		dialog = ComProgressDialog.show(this, url(),new ComProgressDialog.OnHttpCallBack() {
			public void doFailed() {
			}
			public void back(String data) {
				handler.sendMessage(handler.obtainMessage(0,parseXml(data)) );
				dialog.dismiss();
			}
			public boolean checkSQL() {
				preloadDAO = new PreloadDAO(ShopMapActivity.this);
				Preload preload = preloadDAO.get(urlmd5());
				if (preload != null
						&& (preload == null || preload.useTime >= StaticMethod
								.currentTimeSecs())) {
					handler.sendMessage(handler.obtainMessage(0,
							UrlServer.readXmlEntities(preload.content)));
					dialog.dismiss();
					return false;
				} else {
					if (preload != null)
						preloadDAO.delete(preload.key);
					return true;
				}
			}
		});
		Button shopmap_btn_back = (Button) findViewById(R.id.shopmap_btn_back);
		shopmap_btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FrameActivity activity=((FrameActivity) ShopMapActivity.this.getParent());
				int id= activity.viewMap.get("MoreActivity");
				ViewFlipper flipper = (ViewFlipper) activity.getWindow().findViewById(R.id.activity_flipper);
				flipper.removeView(flipper.getCurrentView());
				App.app.topActivityName = "MoreActivity";
				Activity str_Activity=activity.getLocalActivityManager()
				.getActivity("MoreActivity");
				Window subActivity = str_Activity.getWindow();
				View view =  subActivity.getDecorView();
				flipper.addView(view, id);
				flipper.setDisplayedChild(id);
			}
		});
	}
	/**
	 * Adds one pager page for the image URL and one indicator dot, keeping page count and dot
	 * count equal.
	 */
	public void inflateView(String imgUrl) {
		ComLoadImage1 shop_map_img=(ComLoadImage1)getLayoutInflater().inflate(R.layout.shop_map_img, null);
		// The tag keeps the URL on the view.
		shop_map_img.setTag(imgUrl);
		shop_map_img.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String tag = (String) v.getTag();
				Animation animation = AnimationUtils.loadAnimation(
						ShopMapActivity.this, R.anim.zoom_exit);
				LayoutAnimationController controller = new LayoutAnimationController(
						animation);
				zoom.setLayoutAnimation(controller);
				img.setVisibility(View.VISIBLE);
				bgView.setVisibility(View.VISIBLE);
				zoom.startLayoutAnimation();
				// Reuses the page's current drawable as the zoomed bitmap, so the page must hold a
				// BitmapDrawable when tapped.
				img.setImageBitmapReset(
						((BitmapDrawable) ((ComLoadImage1) v).getDrawable())
								.getBitmap(), true);
			}
		});
		shop_map_img.download(imgUrl);
		adapter.mView.add(shop_map_img);
		adapter.notifyDataSetChanged();
		ImageView view = new ImageView(this);
		// 3 dp converted to pixels with rounding, e.g. density 1.5 gives 4.5 + 0.5 = 5 and density
		// 2.0 gives 6.5, truncated to 6.
		int p = (int) (3 * getResources().getDisplayMetrics().density + 0.5f);
		view.setPadding(p, view.getPaddingTop(), p, view.getPaddingBottom());
		circle.addView(view);
	}
	/**
	 * Replaced as a whole by each what=0 message; the page listener reads it by index.
	 */
	List<XmlEntity> xmlEntities=new ArrayList<XmlEntity>();
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				boolean isEmpty = false;
				xmlEntities =  (List<XmlEntity>) msg.obj;
				// An empty result shows the skin's loading image as a single page with one dot; if
				// that file cannot be decoded, nothing is added.
				if (xmlEntities.size() == 0) {
					isEmpty = true;
					if (isEmpty) {
						Bitmap bitmap = BitmapFactory.decodeFile(Skin
								.getSkinImg("img_index_jiazai.png"));
						if (bitmap != null) {
							// Marks the bitmap with the screen density so the drawable is not
							// rescaled.
							bitmap.setDensity(IntoActivity.screenDensity);
							ImageView imageView = new ImageView(
									ShopMapActivity.this);
							BitmapDrawable drawable = new BitmapDrawable(bitmap);
							imageView.setImageDrawable(drawable);
							adapter.mView.add(imageView);
							adapter.notifyDataSetChanged();
							ImageView view = new ImageView(ShopMapActivity.this);
							int p = (int) (3 * getResources()
									.getDisplayMetrics().density + 0.5f);
							view.setPadding(p, view.getPaddingTop(), p,
									view.getPaddingBottom());
							circle.addView(view);
						}
					}
				}
				// Caption starts from the first entity; pages are added in list order, using
				// value[1] as the image URL.
				if (xmlEntities != null && xmlEntities.size() > 0) {
					textView.setText(xmlEntities.get(0).value[2]);
					int len=xmlEntities.size();
					for(int x=0;x<len;x++){
						inflateView( xmlEntities.get(x).value[1] );
					}
				}
				break;
			}

			super.handleMessage(msg);
		}
	};
	/**
	 * Walks the pull events: each <i> element opens a new XmlEntity, text events append to it in
	 * order (giving value[0], value[1], ...), and </i> adds it to the list. On </root> the
	 * serialised list is stored with key urlrun() and the usetime read from the EmporiumView tag.
	 */
	public ArrayList<XmlEntity> parseXml(String xmlStr) {
		ArrayList<XmlEntity> xmlEntities = new ArrayList<XmlEntity>();
        Preload preload = null;
        XmlPullParserFactory factory;
        try {
            factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            int eventType = parser.getEventType();
            parser.setInput(new StringReader(xmlStr));
            XmlEntity xmlEntity = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                	preload = new Preload();
                    preload.key = urlrun();
                    
                    break;

                case XmlPullParser.START_TAG:
                    String name = parser.getName();
                    if (name.equals(nodeName)) {
                    	// A non-numeric usetime throws NumberFormatException, which the catch
                    	// below turns into returning the entities collected so far.
                    	preload.useTime = Integer.parseInt(parser.getAttributeValue(null, "usetime"));
                    }
                    
                    if (name.equals("i")) {
                        xmlEntity = new XmlEntity(1);
                    }
                    break;

                case XmlPullParser.END_TAG:
                    name = parser.getName();
                    if (name.equals("root")) {
                    	preload.content= UrlServer.writeXmlEntityByte(xmlEntities);
                    	preloadDAO.add(preload);
                    } else if (name.equals("i")) {
                        xmlEntities.add(xmlEntity);
                    }
                    break;

                case XmlPullParser.TEXT:
                    xmlEntity.addEntity(parser.getText());
                    break;
                }
                eventType = parser.next();
            }
            return xmlEntities;
        } catch (Exception e) {
            e.printStackTrace();
        }		
        return xmlEntities;
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean back = false;
		switch (keyCode) {// 表示按返回键时的操作
		case KeyEvent.KEYCODE_BACK:
			// While the zoomed image is open, back only closes it and returns false without
			// calling super.
			if( img.getVisibility()==View.VISIBLE){
				img.setVisibility(View.GONE);
				bgView.setVisibility(View.GONE);
				return false;
			}else{
	        	// Pager views are released before leaving; MoreActivity.loadWindow is then called
	        	// so its content reloads before its decor view is shown again.
	        	clear();
				FrameActivity activity=((FrameActivity) this.getParent());
				int id= activity.viewMap.get("MoreActivity");
				ViewFlipper flipper = (ViewFlipper) activity.getWindow().findViewById(R.id.activity_flipper);
				flipper.removeView(flipper.getCurrentView());
				App.app.topActivityName = "MoreActivity";
				MoreActivity act=(MoreActivity)activity.getLocalActivityManager().getActivity("MoreActivity");
				act.loadWindow();
				Window subActivity = act.getWindow();
				View view =  subActivity.getDecorView();
				flipper.addView(view, id);
				flipper.setDisplayedChild(id);
				back = true;
			}
			break;
		}
		return back ? back : super.onKeyDown(keyCode, event);
	}
}
