/*
 * Shows a shop's introduction text and logo from a locally stored preload record, and returns to
 * the "MoreActivity" page of the parent frame on back. onCreate looks up the record by the MD5 of
 * shopurlrun(), takes the first XML entity, and renders value[7] as HTML. A background thread
 * loads the logo named by value[2], first from storage and otherwise over HTTP through
 * returnBitMap, then saves a downloaded copy. The image reaches the ImageView only through a
 * what=0 message to handler, so all view updates stay on the UI thread. The back button and the
 * back key both swap the flipper's current view for MoreActivity's decor view.
 */
package org.teldator.hkoutlets.activities;

import android.app.Activity;
import android.app.ActivityGroup;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.teldator.hkoutlets.R;
import org.teldator.hkoutlets.app.App;
import org.teldator.hkoutlets.dao.PreloadDAO;
import org.teldator.hkoutlets.entity.Preload;
import org.teldator.hkoutlets.entity.XmlEntity;
import org.teldator.hkoutlets.urls.UrlServer;
import org.teldator.hkoutlets.utils.FileUtils;
import org.teldator.hkoutlets.utils.StaticMethod;

public class ShopIntroActivity extends Activity {
	ImageView imageView;
	/**
	 * The fields are joined in this fixed order, e.g.
	 * "apk:<apk>,scrsize:<px>,app:soft,act:emporium,met:detail,eid:<eid>"; the cache key is hashed
	 * from this exact text.
	 */
	public String shopurlrun(){
		String str=StaticMethod.createStr(new String[] { 
				"apk:", 
				App.app.apk, 
				",scrsize:", 
				IntoActivity.getPx(), 
				",app:soft,act:emporium,met:detail,eid:",
				App.app.eid
		});
		return str;
	}
	/**
	 * Key passed to PreloadDAO.getPreload; changing any part of shopurlrun() makes earlier stored
	 * records unreachable.
	 */
	public String shopurlmd5(){return StaticMethod.md5(shopurlrun());};
	PreloadDAO preloadDAO;
	/**
	 * Written by the loader thread and read by the nested save thread after the download.
	 */
	Bitmap bitmap;
	String fileName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_intro);
		Button intro_btn_back = (Button) findViewById(R.id.intro_btn_back);
		intro_btn_back.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// The flipper lives in the parent ActivityGroup's window, so this activity only
				// works when hosted as a child of FrameActivity.
				ViewFlipper flipper = (ViewFlipper) ((ActivityGroup) ShopIntroActivity.this
						.getParent()).getWindow().findViewById(
						R.id.activity_flipper);
				flipper.removeView(flipper.getCurrentView());

				FrameActivity activity=((FrameActivity) ShopIntroActivity.this.getParent());
				// Precondition: "MoreActivity" must already be registered in viewMap, because the
				// Integer is unboxed to int here.
				int id= activity.viewMap.get("MoreActivity");
				App.app.topActivityName = "MoreActivity";
				Activity str_Activity=activity.getLocalActivityManager()
				.getActivity("MoreActivity");
				Window subActivity = str_Activity.getWindow();
				ViewGroup view2 = (ViewGroup) subActivity.getDecorView()
						.getParent();
				View view =  subActivity.getDecorView();
				// A view that still has a parent cannot be added elsewhere, so the decor view is
				// detached from its old container first.
				if (view2 != null) {
					view2.removeView(view);
				}
				flipper.addView(view, id);
				flipper.setDisplayedChild(id);
			}
		});
		Preload preload = new PreloadDAO(this).getPreload(shopurlmd5());
		imageView = (ImageView) findViewById(R.id.shopintro_logo);
		// With no stored record the page keeps its layout defaults and no thread is started.
		if (preload != null) {
			final String value[] = ((List<XmlEntity>) UrlServer.readXmlEntities(preload.content))
					.get(0).value;
			// Index 7 holds the intro HTML, so at least eight values are required.
			if (value != null && value.length > 7 && value[7] != null) {
				TextView intro_context = (TextView) findViewById(R.id.intro_context);
				intro_context.setText(Html.fromHtml(value[7]));
				new Thread() {
					@Override
					public void run() {
						if (value[2] != null) {
							// Keeps the last path segment, e.g. "img/shop/logo.png" gives
							// "logo.png"; with no slash lastIndexOf is -1 and the whole string is
							// used.
							fileName = value[2].substring(value[2]
									.lastIndexOf("/") + 1);
							bitmap = FileUtils.getImageSd(fileName);
							if (bitmap == null) {
								handler.sendEmptyMessage(1);
								// Download address is the fixed image host followed by the
								// relative path in value[2].
								bitmap = returnBitMap(StaticMethod.createStr(new String[] {
										"http://appimg.shopapp.example/", value[2] }));
								if (bitmap != null) {
									Message msg = handler.obtainMessage();
									msg.what = 0;
									msg.obj = bitmap;
									handler.sendMessage(msg);
									// save to file
									new Thread() {
										@Override
										public void run() {
											FileUtils.saveMyBitmap(fileName,
													bitmap);
										}
									}.start();
								} else
								{	
									handler.sendEmptyMessage(2);

								}
							} else {
								Message msg = handler.obtainMessage();
								msg.what = 0;
								msg.obj = bitmap;
								handler.sendMessage(msg);
							}
						}

					}
				}.start();
			}

		}
	}

	/**
	 * Created during field initialisation on the UI thread, so handleMessage runs there; only
	 * what=0 carries a Bitmap in obj.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				imageView.setImageBitmap((Bitmap) msg.obj);
				break;
			}
		}
	};

	/**
	 * Returns null when url is null, when the connection or read throws IOException, or when
	 * decodeStream cannot decode the data; the stream is closed in finally.
	 */
	public static Bitmap returnBitMap(String url) {
		URL myFileUrl = null;
		Bitmap bitmap = null;
		InputStream is = null;
		if (url != null) {
			try {
				myFileUrl = new URL(url);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			try {
				HttpURLConnection conn = (HttpURLConnection) myFileUrl
						.openConnection();
				if (conn != null) {
					conn.setDoInput(true);
					conn.connect();
					is = conn.getInputStream();
					bitmap = BitmapFactory.decodeStream(is);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return bitmap;
	}

	/**
	 * Mirrors the back button but re-adds the decor view without detaching it; returning true
	 * consumes the key, other keys go to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean back = false;
		switch (keyCode) {// 表示按返回键时的操作
		case KeyEvent.KEYCODE_BACK:
			ViewFlipper flipper = (ViewFlipper) ((ActivityGroup) this
					.getParent()).getWindow().findViewById(
					R.id.activity_flipper);
			flipper.removeView(flipper.getCurrentView());
			FrameActivity activity= ((FrameActivity) ShopIntroActivity.this
					.getParent());
			int id = activity.viewMap.get("MoreActivity");
			App.app.topActivityName = "MoreActivity";
			Activity str_Activity=activity
			.getLocalActivityManager().getActivity("MoreActivity");
			Window subActivity = str_Activity
					.getWindow();
			View view =  subActivity.getDecorView();
			flipper.addView(view, id);
			flipper.setDisplayedChild(id);
			back = true;
			break;
		}
		return back ? back : super.onKeyDown(keyCode, event);
	}
}
