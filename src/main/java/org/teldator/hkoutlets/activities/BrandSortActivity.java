/*
 * Shows a paged list of product categories inside a parent FrameActivity's ViewFlipper. show()
 * loads the category XML through ComProgressDialog, using either a still-valid Preload row keyed
 * by the MD5 of the api string or the downloaded content. It stores the parsed entries in list and
 * posts message 5 to build the list. The handler then raises page in steps of size as the user
 * scrolls to the footer, and myAdapter reports at most page rows. Picking a row or the "all"
 * button replaces the current flipper page with BrandActivity.
 */
package org.teldator.hkoutlets.activities;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.teldator.hkoutlets.R;
import org.teldator.hkoutlets.app.App;
import org.teldator.hkoutlets.component.ComProgressDialog;
import org.teldator.hkoutlets.dao.PreloadDAO;
import org.teldator.hkoutlets.entity.Preload;
import org.teldator.hkoutlets.entity.XmlEntity;
import org.teldator.hkoutlets.skin.Skin;
import org.teldator.hkoutlets.urls.UrlServer;
import org.teldator.hkoutlets.utils.AsyncImageLoader;
import org.teldator.hkoutlets.utils.FileUtils;
import org.teldator.hkoutlets.utils.JiaMi;
import org.teldator.hkoutlets.utils.StaticMethod;

/***
 * 
 * @ClassName: BrandSortActivity
 * @Description: 分类产品列表页面
 * 
 */
public class BrandSortActivity extends Activity {
	AsyncImageLoader imageLoader;
	View footerView;
	/**
	 * Entries are read by index: value[0] is an integer id, value[1] the title, value[2] the image
	 * path and value[3] the description.
	 */
	private List<XmlEntity> list;
	myAdapter adapter;
	ListView listView;
	Button sortAllButton;
	/** 输入预期版本声明 */
	String apk = App.app.apk;
	/** 输入预期渠道号 */
	int eid = new Integer(App.app.eid);
	/**
	 * Rows added per load; page is the number of rows currently shown and starts at ten.
	 */
	int size = 10;
	/** 初始页 */
	private int page = 10;
	// 刷新重载的数
	int item = 0;
	/**
	 * Built once at construction. It is both encrypted into the request URL and hashed as the
	 * cache key, so both uses see the same string.
	 */
	String api = ("apk:" + apk + "," + "scrsize:" + IntoActivity.getPx() + "," + "app:" + "soft," + "act:" + "brand,met:category,eid:" + eid);
	/**
	 * Ensures that the footer-removal message 2 is posted at most once.
	 */
	boolean flag = false;
	private LayoutInflater mInflater;
	ProgressDialog pro;
	LayoutInflater mInflater1;
	/**
	 * Looper of the thread constructing the activity, handed to AsyncImageLoader.
	 */
	Looper loop = Looper.myLooper();

	/** 初始化 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		App.app.topActivityName = "BrandSortActivity";
		super.onCreate(savedInstanceState);
		setContentView(R.layout.brand_sort);
		show();
	}

	/**
	 * 
	 * @Description: 显示
	 */
	private void show() {
		// 返回
		View homeBtn = findViewById(R.id.brand_btn_back);
		homeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FrameActivity frameActivity = (FrameActivity) getParent();
				frameActivity.initHome();

			}
		});

		listView = (ListView) findViewById(R.id.sort_list);

		imageLoader = new AsyncImageLoader(loop);
		sortAllButton = (Button) findViewById(R.id.sort_btn_all);
		sortAllButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				ActivityGroup parent = (ActivityGroup) getParent();
				Window window = parent.getWindow();
				ViewFlipper flipper = (ViewFlipper) window.findViewById(R.id.activity_flipper);

				flipper.removeView(flipper.getCurrentView());
				Intent intent = new Intent(BrandSortActivity.this, BrandActivity.class);
				intent.putExtra("id", 0);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				FrameActivity frameActivity = (FrameActivity) getParent();
				// BrandActivity is started under its own name and shown at the slot the parent
				// maps to "BrandSortActivity".
				Integer nextViewIndex = frameActivity.viewMap.get("BrandSortActivity");
				String nextActName = "BrandActivity";
				App.app.topActivityName = nextActName;
				Window w = frameActivity.getLocalActivityManager().startActivity(nextActName, intent);
				flipper.addView(w.getDecorView(), nextViewIndex);
				flipper.setDisplayedChild(nextViewIndex);

			}
		});

		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);

		mInflater1 = LayoutInflater.from(this);
		footerView = mInflater1.inflate(R.layout.dialog, null);
		footerView.setVisibility(View.GONE);

		pro = ComProgressDialog.show(this, getUrl(api), new ComProgressDialog.OnHttpCallBack() {
			public void back(String content) {
				// The parsed entries replace list before message 5 builds the rows.
				list = UrlServer.parseXml_Pull_fenlei(BrandSortActivity.this, api, content);
				handler.sendEmptyMessage(5);
				pro.dismiss();
			}

			public boolean checkSQL() {
				PreloadDAO pDao = new PreloadDAO(BrandSortActivity.this);
				Preload p = pDao.get(StaticMethod.md5(api));// 获取页面附件数据库MD5是否失效
				// useTime is in epoch seconds, hence the division. With useTime 1000 and 999500 ms
				// the value is 999, so the cached content is parsed and false returned. From
				// 1001000 ms the row is deleted and true is returned.
				if (p != null && p.useTime >= System.currentTimeMillis() / 1000) {
					list = (ArrayList<XmlEntity>) UrlServer.readXmlEntities(p.content);
					handler.sendEmptyMessage(5);
					pro.dismiss();
					return false;
				} else {
					pDao.delete(StaticMethod.md5(api));
					return true;
				}
			}

			// On failure, the "all" button is hidden and the parent records this page's name and
			// the index one before its current view index.
			public void doFailed() {
				sortAllButton.setVisibility(View.GONE);
				FrameActivity frameActivity = (FrameActivity) BrandSortActivity.this.getParent();
				frameActivity.invailedName = "BrandSortActivity";
				frameActivity.invailedViewIndex = frameActivity.viewIndex - 1;
			}
		});
	}

	private String getUrl(String api) {
		// The api string is encrypted with JiaMi and appended as the run parameter.
		return "http://api.mall.example/index.php?run=" + new JiaMi().encryptor(api, "ENCRYPTION_KEY");
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 1 adds size rows and then clamps to the list size: with 25 entries, page
			// goes from 10 to 20 to 25, and getCount follows.
			if (msg.what == 1) {
				if (page < list.size() + size) {
					page += size;
				}
				if (page > list.size()) {
					page = list.size();
				}
				adapter.notifyDataSetChanged();

			} else if (msg.what == 2) {
				// Message 2 drops the footer once all entries are shown; 5 builds the list; 3 and
				// 4 show URL and storage error toasts.
				listView.removeFooterView(footerView);
				adapter.notifyDataSetChanged();
			} else if (msg.what == 5) {
				showCategories();

			} else if (msg.what == 3) {
				Toast.makeText(BrandSortActivity.this, R.string.urlError,
						Toast.LENGTH_SHORT).show();
			} else if (msg.what == 4) {
				Toast.makeText(BrandSortActivity.this, R.string.sdError,
						Toast.LENGTH_SHORT).show();
			}
			super.handleMessage(msg);

		}
	};

	private void showCategories() {
		adapter = new myAdapter(this);
		// The footer and adapter are attached only when entries exist; the footer is added before
		// setAdapter.
		if (list != null && list.size() > 0) {
			listView.addFooterView(footerView);
			listView.setAdapter(adapter);
		}
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The next step loads only when external storage is mounted, scrolling has stopped
				// on the footer and entries remain. item - 1 equals the count because the footer
				// takes the extra position: with 10 rows shown and the footer visible, item is 11.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && item - 1 == adapter.getCount() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && page < list.size() && list.size() > 0) {
					footerView.setVisibility(View.VISIBLE);
					handler.sendEmptyMessage(1);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Once every entry is shown, message 2 is posted once from a new thread. With 8
				// entries this happens on the first scroll callback, because getCount is already
				// 8.
				item = firstVisibleItem + visibleItemCount;

				if (adapter.getCount() == list.size() && !flag) {
					flag = true;
					new Thread() {
						public void run() {
							handler.sendEmptyMessage(2);
						}
					}.start();
				}
			}

		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				ActivityGroup parent = (ActivityGroup) getParent();
				Window window = parent.getWindow();
				ViewFlipper flipper = (ViewFlipper) window.findViewById(R.id.activity_flipper);
				flipper.removeView(flipper.getCurrentView());
				Intent intent = new Intent(BrandSortActivity.this, BrandActivity.class);
				// getView set the row's id from value[0], so BrandActivity gets that as "id" and
				// value[1] as "name"; the "all" button passes id 0 instead.
				intent.putExtra("id", view.getId());
				intent.putExtra("name", list.get(position).value[1]);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				FrameActivity frameActivity = (FrameActivity) BrandSortActivity.this.getParent();
				String nextActName = "BrandActivity";
				App.app.topActivityName = nextActName;
				Integer nextViewIndex = frameActivity.viewMap.get("BrandSortActivity");
				Window w = frameActivity.getLocalActivityManager().startActivity(nextActName, intent);
				flipper.addView(w.getDecorView(), nextViewIndex);
				flipper.setDisplayedChild(nextViewIndex);

			}
		});

	}

	/***
	 * 
	 * @ClassName: myAdapter
	 * @Description: 自定义适配器
	 * 
	 */
	private class myAdapter extends BaseAdapter {
		public myAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// The row count is the smaller of page and the list size.
			return list.size() > page ? page : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.sort_item, null);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// 图片
			holder.img = (ImageView) convertView.findViewById(R.id.sort_img1);
			// 标题
			holder.title = (TextView) convertView.findViewById(R.id.t1);
			// 内容
			holder.content = (TextView) convertView.findViewById(R.id.t2);

			// The file name is the part of value[2] after its last slash: "a/b/c.png" gives index
			// 4 and "c.png", which is appended to FileUtils.imgPath.
			final int index = list.get(position).value[2].lastIndexOf("/") + 1;
			final String imgPath = FileUtils.imgPath + list.get(position).value[2].substring(index, list.get(position).value[2].length());
			// 异步請求
			Bitmap cachedImage = imageLoader.loadBitmap("http://img.mall.example/" + list.get(position).value[2], holder.img, new AsyncImageLoader.ImageCallback() {

				@Override
				public void imageLoaded(Bitmap imageDrawable, ImageView imageView) {

					if (imageDrawable != null) {
						imageView.setImageBitmap(imageDrawable);
						try {
							FileOutputStream fos = new FileOutputStream(imgPath);
							try {
							imageDrawable.compress(Bitmap.CompressFormat.PNG, 100, fos);
							fos.flush();
							} finally {
							fos.close();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						System.err.println(imageView);
					} else {
						String path = Skin.getSkinImg("img_fenlei_moren.png");
						imageView.setImageBitmap(BitmapFactory.decodeFile(path));
					}
				}
			});
			if (cachedImage != null) {
				holder.img.setImageBitmap(cachedImage);
			}

			// Descriptions longer than 17 characters get a line break after the 17th: a
			// 20-character text becomes 17 characters, a newline, then 3.
			String str = list.get(position).value[3];
			String newStr = null;
			// 分类说明的换行
			if (str.length() > 17) {
				newStr = str.substring(0, 17) + "\n" + str.substring(17, str.length());
				holder.content.setText(newStr);
			} else {
				holder.content.setText(str);
			}
			holder.title.setText(list.get(position).value[1]);
			// value[0] must parse as an integer; it becomes the view id that the item click
			// listener reads.
			convertView.setId(new Integer(list.get(position).value[0]));
			convertView.setPadding(10, 10, 10, 10);
			return convertView;
		}

		public final class ViewHolder {
			public ImageView img;
			public TextView title;
			public TextView content;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {// 监听返回按钮
		// Back returns false without calling super, so this page ignores the key and leaves it
		// unconsumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
