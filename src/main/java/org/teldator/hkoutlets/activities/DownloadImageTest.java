/*
 * Fetches a list of entries from the server and appends them one at a time to a ListView through
 * DownloadImageAdapter. onCreate looks up the request's md5 in the preload cache, and only when no
 * unexpired record exists does parseXml download and parse on a background thread. Each finished
 * entity is sent to handler, which adds it to the adapter on the UI thread; any failure sends
 * message 2, which shows a toast.
 */
package org.teldator.hkoutlets.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;
import android.widget.Toast;

import java.io.StringReader;
import java.util.ArrayList;

import org.teldator.hkoutlets.R;
import org.teldator.hkoutlets.app.App;
import org.teldator.hkoutlets.dao.PreloadDAO;
import org.teldator.hkoutlets.entity.Preload;
import org.teldator.hkoutlets.entity.XmlEntity;
import org.teldator.hkoutlets.urls.UrlServer;
import org.teldator.hkoutlets.utils.JiaMi;
import org.teldator.hkoutlets.utils.StaticMethod;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class DownloadImageTest extends Activity {
	DownloadImageAdapter adapter;

	Preload preload;
	PreloadDAO preloadDAO;

	/**
	 * Runs on the UI thread: what 1 appends the entity in obj and refreshes the list, and what 2
	 * shows the URL error toast.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				adapter.entities.add((XmlEntity) msg.obj);
				adapter.notifyDataSetChanged();
				break;
			case 2:
				Toast.makeText(DownloadImageTest.this, R.string.urlError,
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Uses a fixed screen size and the paging window, e.g. begin 0 and count 400 add
	 * ",begin:0,count:400".
	 */
	public static final String urlrun(int begin, int count) {
		return StaticMethod.createStr(new String[] {"apk:", App.app.apk, ",scrsize:", "640x960",
				",app:soft,act:active,met:elist,eid:", App.app.eid, ",begin:",
				Integer.toString(begin), ",count:", Integer.toString(count)});
	}

	public static final String urlmd5(int begin, int count) {
		return StaticMethod.md5(urlrun(begin, count));
	}

	public static final String url(int begin, int count) {
		return StaticMethod.createStr(new String[] {"http://appservers.example/index.php?run=",
				(new JiaMi()).encryptor(urlrun(begin, count), "ENCRYPTION_KEY_PLACEHOLDER")});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.downloadimgtest);

		listView = (ListView) findViewById(R.id.loadlist);
		adapter = new DownloadImageAdapter(this);
		listView.setAdapter(adapter);

		preloadDAO = new PreloadDAO(this);
		begin = 0;
		count = 400;
		String urlMD5 = urlmd5(begin, count);
		preload = preloadDAO.get(urlMD5);
		// The test reduces to a cached record whose useTime is not yet past the current time in
		// seconds; in that case this branch only prints to the console.
		if (preload != null
				&& !(preload == null || preload.useTime < StaticMethod
						.currentTimeSecs())) {
			System.out.println("bbbb");
		} else {
			// An expired record is deleted before the data is fetched again.
			if (preload != null) {
				preloadDAO.delete(urlMD5);
			}
			parseXml();
		}
	}

	ListView listView;

	private int begin, count;

	private void parseXml() {
		new Thread() {
			public void run() {
				try {
					// 由XmlPullParserFactory创建一个XmlPullParser实例
					XmlPullParserFactory factory = XmlPullParserFactory
							.newInstance();
					XmlPullParser parser = factory.newPullParser();
					int eventType = parser.getEventType();
					String data = UrlServer.doGet(url(begin, count));
					// A response of six characters or fewer goes straight to the error toast. An
					// exception during the fetch or parse, such as a null response, reaches the
					// catch below, which shows the same toast.
					if (data.length() > 6) {
						parser.setInput(new StringReader(data));

						Preload preload = null;
						ArrayList<XmlEntity> entities = new ArrayList<XmlEntity>();
						XmlEntity entity = null;
						// Element mapping: the Active usetime attribute sets the cache lifetime,
						// each i starts a new XmlEntity(1), each n adds its text to that entity, a
						// closing i emits it, and a closing root serialises all entities into
						// preload.content.
						while (eventType != XmlPullParser.END_DOCUMENT) {
							switch (eventType) {
							case XmlPullParser.START_DOCUMENT:
								preload = new Preload();
								preload.key = urlrun(begin, count);
								break;
							// 判断当前事件是否是标签元素开始事件
							case XmlPullParser.START_TAG:
								if (parser.getName().equals("n")) {
									entity.addEntity(parser.nextText());
								} else if (parser.getName().equals("Active")) {
									preload.useTime = Integer.parseInt(parser
											.getAttributeValue(null, "usetime"));
								} else if (parser.getName().equals("i")) {
									entity = new XmlEntity(1);
								}
								break;
							// 判断当前事件是否是标签元素结束事件
							case XmlPullParser.END_TAG:
								if (parser.getName().equals("root")) {
									preload.content = UrlServer
											.writeXmlEntityByte(entities);
								} else if (parser.getName().equals("i")) {
									entities.add(entity);
									// run() is called directly rather than start(), so it executes
									// on this parsing thread and only posts a message.
									new AddXmlEntity(entity).run();
								}
								break;
							}
							eventType = parser.next();
						}
					} else {
						handler.sendEmptyMessage(2);
					}

				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(2);
				}
			}
		}.start();
	}

	/**
	 * Wraps one entity into a what 1 message for handler.
	 */
	class AddXmlEntity extends Thread {
		private XmlEntity entity;

		public AddXmlEntity(XmlEntity entity) {
			this.entity = entity;
		}

		public void run() {
			super.run();
			Message cfmMsg = handler.obtainMessage();
			cfmMsg.what = 1;
			cfmMsg.obj = entity;
			handler.sendMessage(cfmMsg);
		}
	}
}
