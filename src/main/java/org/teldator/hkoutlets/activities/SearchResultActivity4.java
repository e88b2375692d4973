/*
 * Shows one brand's search results as a paged list inside a FrameActivity's ViewFlipper, 20 rows
 * per page. init() loads the first page from the PreloadDAO cache or over HTTP. The scroll
 * listener asks for the next page when the footer row sits idle at the bottom, and the handler
 * appends it on the UI thread. Each page is cached under the MD5 of its key string. The back
 * button, the back key, the search button and row taps each swap a sibling activity's window into
 * the flipper slot registered as "MoreActivity".
 */
package org.teldator.hkoutlets.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.List;

import org.teldator.hkoutlets.R;
import org.teldator.hkoutlets.app.App;
import org.teldator.hkoutlets.component.ComProgressDialog;
import org.teldator.hkoutlets.component.ComTextView2;
import org.teldator.hkoutlets.custom.ComLoadImage2;
import org.teldator.hkoutlets.dao.ActiveNoticeDAO;
import org.teldator.hkoutlets.dao.PreloadDAO;
import org.teldator.hkoutlets.entity.Preload;
import org.teldator.hkoutlets.entity.XmlEntity;
import org.teldator.hkoutlets.skin.Skin;
import org.teldator.hkoutlets.urls.UrlServer;
import org.teldator.hkoutlets.utils.AsyncImageLoader;
import org.teldator.hkoutlets.utils.JiaMi;
import org.teldator.hkoutlets.utils.MallActiveUtils;
import org.teldator.hkoutlets.utils.StaticMethod;

public class SearchResultActivity4 extends Activity {
	/**
	 * Looks up the notice flag that picks the background of "starting soon" rows; getView reads
	 * it, so init() must create it before any adapter exists.
	 */
	private ActiveNoticeDAO noticeDao;
	/**
	 * Footer row inflated from the progressbar layout. It is shown only while another page may
	 * exist.
	 */
	private LinearLayout llyout;
	private MyAdater ma;
	private Button search_btn_search;
	private ListView lv_serch_brands;
	private PreloadDAO pload_Dao;
	/**
	 * Cache row most recently read. init(), the scroll listener, the row taps and both getMallList
	 * overloads overwrite it.
	 */
	private Preload pload;
	/**
	 * Message codes for handler: REFRESH_BRANDS appends a loaded page, and INIT_METHOD builds the
	 * list from the cached first page.
	 */
	public final int REFRESH_BRANDS = 1;
	public final int REFRESH_BRANDS_HEAD_PIC = 2;
	public final int INIT_METHOD = 3;
	/**
	 * The last page parsed. After the first load this is the same list object the adapter holds.
	 * Each load-more then points it at the new page only.
	 */
	private ArrayList<XmlEntity> xmlEntitys;
	private String apk, eId, bId;
	/**
	 * Guards against a second load-more request while one is pending. handler clears it once a
	 * page arrives.
	 */
	private boolean notified;
	/**
	 * Row offset put into the cache/request key. It is 0 for the first page, so init() builds
	 * "begin:0,count:20".
	 */
	private int begin = 0;
	private int count = 20;
	/**
	 * Index one past the last visible list row, footer included. onScroll sets it.
	 */
	private int lastItem = 0;
	/**
	 * Set when an offline load-more found no cache and removed the footer. onScroll adds the
	 * footer back once the network returns.
	 */
	boolean is_connet_net = false;
	ComProgressDialog dialog ;

	@Override
	public void onDestroy() {
		// Clears whatever list xmlEntitys last pointed to. Before any load-more, that is the
		// adapter's own list.
		if (xmlEntitys != null) {
			xmlEntitys.clear();
		}
		super.onDestroy();
	}

	/**
	 * Runs on the main thread, so page lists parsed on the worker thread reach the ListView only
	 * through this handler.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_BRANDS:
				if (xmlEntitys != null && xmlEntitys.size() > 0) {
					ma.addMoreData(xmlEntitys);
					// A page shorter than 20 is taken as the last one, so the footer goes away.
					// With 13 rows, for example, it is removed.
					if(xmlEntitys.size()<20){
						lv_serch_brands.removeFooterView(llyout);
					}
					ma.notifyDataSetChanged();
				} else if (xmlEntitys != null) {
					// An empty page: there is nothing more to load.
					lv_serch_brands.removeFooterView(llyout);
				}
				// Cleared even when the page failed, so the next idle scroll at the bottom may
				// request again.
				notified = false;
				break;
			case INIT_METHOD:
				// Posted by checkSQL on a cache hit, so the first page is parsed from cache here
				// instead of in the HTTP callback.
				xmlEntitys = (ArrayList<XmlEntity>) UrlServer
						.readXmlEntities(pload.content);
				if (xmlEntitys != null && xmlEntitys.size() > 0) {
					ma = new MyAdater(SearchResultActivity4.this,
							xmlEntitys); 
					// Only a full page of exactly 20 gets a footer. It is added before setAdapter,
					// the order ListView needs on older Android versions.
					if(xmlEntitys.size()==20){
						lv_serch_brands.addFooterView(llyout);
					}
					lv_serch_brands.setAdapter(ma);
				}
				break;

			default:
				break;
			}
			super.handleMessage(msg);

		}

	};

	/**
	 * Binds each XmlEntity to a brand_searchs row. value[0] is the id, [1] the text, [2] the image
	 * URL, [3] the status code, [4] and [5] the start and end times, and [6] the type.
	 */
	class MyAdater extends BaseAdapter {

		public Context context;
		public List<XmlEntity> activeList;
		ViewHolder holder;
		AsyncImageLoader loader;
		LayoutInflater inflater;
		
		private Bitmap bitImage;// 图片
		private BitmapDrawable bd;// Drawable
		private String imagePath;// skin path

		/**
		 * Keeps the given list by reference, so addMoreData and onDestroy act on the caller's list
		 * too.
		 */
		public MyAdater(Context con, List list) {
			context = con;
			activeList = list;
			loader = new AsyncImageLoader(); 
			inflater = LayoutInflater.from(con);
		}

		public int getCount() {
			return activeList.size();
		}

		/**
		 * Returns the position, not the entity. Callers read rows through activeList instead.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Appends in place. The caller must then call notifyDataSetChanged, as handler does.
		 */
		public void addMoreData(List<XmlEntity> moreXmlEntitys) {
			this.activeList.addAll(moreXmlEntitys);
		}

		/**
		 * Reuses the recycled row's ViewHolder through the view tag. It then resets the image
		 * background and sets the text, status badge and time range for this position.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater
						.inflate(R.layout.brand_searchs, null);
				holder = new ViewHolder();
				holder.loadImage = (ComLoadImage2) convertView
						.findViewById(R.id.brand_head);
				holder.active_content = (ComTextView2) convertView
						.findViewById(R.id.brand_content);
				holder.active_status = (TextView) convertView
						.findViewById(R.id.brand_status);
				holder.active_time = (ComTextView2) convertView
						.findViewById(R.id.brand_time);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The skin placeholder is decoded again for every bind. When the file cannot be
			// decoded, the background set on a recycled row stays.
			this.imagePath = Skin.getSkinImg("bg_listimg.png");
			bitImage = BitmapFactory.decodeFile(imagePath);

			if (bitImage != null) {
				bd = new BitmapDrawable(bitImage);
				bd.setTargetDensity(IntoActivity.screenDensity);
				holder.loadImage.setBackgroundDrawable(bd);
			}
			holder.active_content.setText(activeList.get(position).value[1]);
			holder.loadImage.download(activeList.get(position).value[2]);
			// value[3] must parse as an int: -1 means ended, 0 starting soon and 1 in progress.
			// Any other code leaves the label and background as they were.
			switch (Integer.parseInt(activeList.get(position).value[3])) {
			case -1:
				holder.active_status.setText(" 已结束");
				String imagePath = Skin.getSkinImg("bg_state_3.png");
				bitImage = BitmapFactory.decodeFile(imagePath);
				if (bitImage != null) {
					bd = new BitmapDrawable(bitImage);
					bd.setTargetDensity(IntoActivity.screenDensity);
					holder.active_status.setBackgroundDrawable(bd);
				}
				break;
			case 0:
				// Looks up the notice flag by row id and type. A result of 1 selects bg_state_02
				// instead of bg_state_2, and the label is the same either way.
				int i = noticeDao.findNoticeById(
						Integer.parseInt(ma.activeList.get(position).value[0]),
						Integer.parseInt(ma.activeList.get(position).value[6]));
				if (i == 1) {
					holder.active_status.setText("即将开始");
					String imagePath2 = Skin.getSkinImg("bg_state_02.png");
					bitImage = BitmapFactory.decodeFile(imagePath2);
					if (bitImage != null) {
						bd = new BitmapDrawable(bitImage);
						bd.setTargetDensity(IntoActivity.screenDensity);
						holder.active_status.setBackgroundDrawable(bd);
					}
				} else {
					holder.active_status.setText("即将开始");
					String imagePath2 = Skin.getSkinImg("bg_state_2.png");
					bitImage = BitmapFactory.decodeFile(imagePath2);
					if (bitImage != null) {
						bd = new BitmapDrawable(bitImage);
						bd.setTargetDensity(IntoActivity.screenDensity);
						holder.active_status.setBackgroundDrawable(bd);
					}

				}
				break;
			case 1:
				holder.active_status.setText("正在进行");
				String imagePath2 = Skin.getSkinImg("bg_state_1.png");
				bitImage = BitmapFactory.decodeFile(imagePath2);
				if (bitImage != null) {
					bd = new BitmapDrawable(bitImage);
					bd.setTargetDensity(IntoActivity.screenDensity);
					holder.active_status.setBackgroundDrawable(bd);
				}
				break;

			}
			// Both times go through StaticMethod.formatTimeTool and are joined as "start - end".
			// Each must be a decimal int string.
			holder.active_time
					.setText(StaticMethod.formatTimeTool(Integer
							.parseInt(activeList.get(position).value[4]))
							+ " - "
							+ StaticMethod.formatTimeTool(Integer
									.parseInt(activeList.get(position).value[5])));

			return convertView;
		}

	}

	/**
	 * Cached child views of one row, so getView skips findViewById on recycled rows.
	 */
	class ViewHolder {
		ComLoadImage2 loadImage;
		ComTextView2 active_content;
		TextView active_status;
		ComTextView2 active_time;
	}

	/**
	 * The order matters. The fields and footer come before init(), because the first load may add
	 * the footer and set the adapter. init() runs before the listeners that read ma.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_result);
		App.app.topActivityName = "SearchResultActivity4";
		apk = App.app.apk;
		eId = App.app.eid;
		
		lv_serch_brands = (ListView) findViewById(R.id.lv_serch_brands);
		search_btn_search = (Button) findViewById(R.id.search_btn_search);
		llyout = (LinearLayout) LayoutInflater.from(SearchResultActivity4.this)
				.inflate(R.layout.progressbar, null);
		// Without extras, no entry is pushed for the back navigation, and bId stays null in every
		// key.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			String act2 = bundle.getString("act");
			bId = bundle.getString("bid");
			App.result_count_forwards4.add(act2);
		}
		init();
		// Each row fades in over 50 ms while sliding down from one row height above over 200 ms.
		AnimationSet set = new AnimationSet(true);
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(50);
		set.addAnimation(animation);

		animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(200);
		set.addAnimation(animation);
		// A delay of 0.5 starts each row's animation half an animation length after the previous
		// row's.
		LayoutAnimationController controller = new LayoutAnimationController(
				set, 0.5f);
		lv_serch_brands.setLayoutAnimation(controller);

		Button btn_favorable_back = (Button) findViewById(R.id.searchresult_btn_back);
		// Pops the last entry of App.result_count_forwards4 before checking it. If it is non-null,
		// that activity's window replaces the current view in the MoreActivity slot.
		btn_favorable_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				String act = App.result_count_forwards4.get(App.result_count_forwards4.size() - 1);
				App.result_count_forwards4.remove(App.result_count_forwards4.size() - 1);
				if (act != null) {
					App.app.topActivityName = act;
					FrameActivity parent = (FrameActivity) getParent();
					int index = parent.viewMap.get("MoreActivity");
					ViewFlipper fl = (ViewFlipper) (parent.getWindow()
							.findViewById(R.id.activity_flipper));
					fl.removeView(fl.getCurrentView());
					Window newView = parent.getLocalActivityManager()
							.getActivity(act).getWindow();
					fl.addView(newView.getDecorView(), index);
					fl.setDisplayedChild(index);
				}
			}
		});

		// Opens BrandSearchActivity4 in the same flipper slot, passing this screen's name as "act"
		// so it can come back.
		search_btn_search.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				FrameActivity parent = (FrameActivity) getParent();
				int index = parent.viewMap.get("MoreActivity");
				ViewFlipper fl = (ViewFlipper) (parent.getWindow()
						.findViewById(R.id.activity_flipper));
				fl.removeView(fl.getCurrentView());
				Intent intend = new Intent(SearchResultActivity4.this,
						BrandSearchActivity4.class);
				intend.putExtra("act", "SearchResultActivity4");
				intend.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window newView = parent.getLocalActivityManager()
						.startActivity("BrandSearchActivity4", intend);
				fl.addView(newView.getDecorView(), index);
				fl.setDisplayedChild(index);
			}
		});
		// Load-more logic. onScroll only tracks lastItem and the footer, and onScrollStateChanged
		// decides whether to load.
		lv_serch_brands.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Once the network is back after a failed offline load, the footer returns and
				// notified is reset so the next idle scroll retries.
				if (UrlServer.checkNetworkInfo()) {
					if (is_connet_net) {
						lv_serch_brands.addFooterView(llyout);
						
						is_connet_net = false;
						notified = false;
					}
				}
				// With 20 rows plus the footer, a first visible row of 13 and 8 visible rows give
				// 21, which equals getCount()+1.
				lastItem = (firstVisibleItem + visibleItemCount);

			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				Message msg = handler.obtainMessage();
				msg.what = REFRESH_BRANDS;
				if (UrlServer.checkNetworkInfo()) {		
					// the footer row is the last visible item: load the next page
					if (!notified && lastItem == ma.getCount() + 1
							&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						notified = true;
						// The offset is set to the rows shown before the cache key is built, so the
						// first load-more looks up "begin:20,count:20". A second trigger is held
						// off by notified until REFRESH_BRANDS resets it.
						begin = ma.activeList.size();
						count = 20;
						pload_Dao = new PreloadDAO(SearchResultActivity4.this);
						final String key = "apk:" + apk + ",scrsize:"
								+ IntoActivity.getPx()
								+ ",app:soft,act:active,met:search,bid:" + bId
								+ ",eid:" + eId + ",begin:" + begin
								+ ",count:" + count;
						pload = pload_Dao.getPreload(StaticMethod.md5(key));
						if (pload != null
								&& MallActiveUtils
										.judgeUseTime(pload.useTime)) {
							// A fresh cache entry is parsed on the UI thread and handed to handler
							// at once.
							xmlEntitys = (ArrayList<XmlEntity>) UrlServer
									.readXmlEntities(pload.content);
							handler.sendEmptyMessage(REFRESH_BRANDS);
						} else {
							// On a cache miss the page loads off the main thread. xmlEntitys is
							// set there, and only handler touches the views.
							new Thread() {
								public void run() {
									// The offset is read again from the adapter size at run time.
									// It matches begin as long as no rows were added in between.
									String key2="apk:" + apk + ",scrsize:"
											+ IntoActivity.getPx()
											+ ",app:soft,act:active,met:search,bid:" + bId
											+ ",eid:" + eId + ",begin:" + ma.activeList.size()
											+ ",count:" + count;

									xmlEntitys = getMallList(key2);
									handler.sendEmptyMessage(REFRESH_BRANDS);
									super.run();
								}
							}.start();
						}
					}
				} else {

					// Offline path: only the cache can serve the next page.
					if (!notified && lastItem == ma.getCount() + 1
							&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						notified = true;
						// begin is advanced by count here, but the key below is built from the
						// adapter's row count.
						begin += count;
						count = 20;
						pload_Dao = new PreloadDAO(SearchResultActivity4.this);
						String key = "apk:" + apk + ",scrsize:"
								+ IntoActivity.getPx()
								+ ",app:soft,act:active,met:search,bid:" + bId
								+ ",eid:" + eId + ",begin:" + ma.activeList.size()
								+ ",count:" + count;
						pload = pload_Dao.getPreload(StaticMethod.md5(key));
						if (pload != null
								&& MallActiveUtils
										.judgeUseTime(pload.useTime)) {
							xmlEntitys = (ArrayList<XmlEntity>) UrlServer
									.readXmlEntities(pload.content);
							if (xmlEntitys != null)
								handler.sendEmptyMessage(REFRESH_BRANDS);
						} else {
							// 取消加载view
							is_connet_net = true;
							// With no cached page, the footer is dropped, and is_connet_net lets
							// onScroll add it back when the network returns.
							lv_serch_brands.removeFooterView(llyout);
							Toast.makeText(SearchResultActivity4.this,
									R.string.urlError, 1000).show();
						}
					}

				}

			}
		});
		// value[0] is passed as the "aid" extra, and value[6] picks the detail screen: "1" opens
		// MallDetailActivity4 and "2" opens FavorableDetailActivity4.
		lv_serch_brands.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Any row other than the one at index getCount() navigates directly.
				if (arg2 != ma.getCount()) {
					final String aid = ma.activeList.get(arg2).value[0];
					if (ma.activeList.get(arg2).value[6].equals("1")) {
						FrameActivity parent = (FrameActivity) getParent();
						int index = parent.viewMap.get("MoreActivity");
						ViewFlipper fl = (ViewFlipper) (parent.getWindow()
								.findViewById(R.id.activity_flipper));
						fl.removeView(fl.getCurrentView());
						Intent intend = new Intent(SearchResultActivity4.this,
								MallDetailActivity4.class);
						intend.putExtra("aid", aid);
						intend.putExtra("act", "SearchResultActivity4");
						intend.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						Window newView = parent.getLocalActivityManager()
								.startActivity("MallDetailActivity4", intend);
						fl.addView(newView.getDecorView(), index);
						fl.setDisplayedChild(index);
					}
					if (ma.activeList.get(arg2).value[6].equals("2")) {
						FrameActivity parent = (FrameActivity) getParent();
						int index = parent.viewMap.get("MoreActivity");
						ViewFlipper fl = (ViewFlipper) (parent.getWindow()
								.findViewById(R.id.activity_flipper));
						fl.removeView(fl.getCurrentView());
						Intent intend = new Intent(SearchResultActivity4.this,
								FavorableDetailActivity4.class);
						intend.putExtra("aid", aid);
						intend.putExtra("act", "SearchResultActivity4");
						intend.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						Window newView = parent.getLocalActivityManager()
								.startActivity("FavorableDetailActivity4",
										intend);
						fl.addView(newView.getDecorView(), index);
						fl.setDisplayedChild(index);
					}
				} else if (arg2 < ma.activeList.size()) { // the footer row has no entry of its own
					final String aid = ma.activeList.get(arg2).value[0];
					if (ma.activeList.get(arg2).value[6].equals("1")) {
						// This branch opens a detail screen only when a fresh cached "edetail" or
						// "sdetail" entry exists for the id.
						pload_Dao = new PreloadDAO(SearchResultActivity4.this);
						final String key = "apk:" + apk + ",scrsize:"
								+ IntoActivity.getPx()
								+ ",app:soft,act:active,met:edetail,aid:" + aid;
						pload = pload_Dao.getPreload(StaticMethod.md5(key));
						if (pload != null
								&& MallActiveUtils
										.judgeUseTime(pload.useTime)) {
							FrameActivity parent = (FrameActivity) getParent();
							int index = parent.viewMap.get("MoreActivity");
							ViewFlipper fl = (ViewFlipper) (parent.getWindow()
									.findViewById(R.id.activity_flipper));
							fl.removeView(fl.getCurrentView());
							Intent intend = new Intent(
									SearchResultActivity4.this,
									MallDetailActivity4.class);
							intend.putExtra("aid", aid);
							intend.putExtra("act", "SearchResultActivity4");
							intend.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							Window newView = parent.getLocalActivityManager()
									.startActivity("MallDetailActivity4",
											intend);
							fl.addView(newView.getDecorView(), index);
							fl.setDisplayedChild(index);
						}
					}

					if (ma.activeList.get(arg2).value[6].equals("2")) {
						pload_Dao = new PreloadDAO(SearchResultActivity4.this);
						final String key = "apk:" + apk + ",scrsize:"
								+ IntoActivity.getPx()
								+ ",app:soft,act:active,met:sdetail,aid:" + aid;
						pload = pload_Dao.getPreload(StaticMethod.md5(key));
						if (pload != null
								&& MallActiveUtils
										.judgeUseTime(pload.useTime)) {
							FrameActivity parent = (FrameActivity) getParent();
							int index = parent.viewMap.get("MoreActivity");
							ViewFlipper fl = (ViewFlipper) (parent.getWindow()
									.findViewById(R.id.activity_flipper));
							fl.removeView(fl.getCurrentView());
							Intent intend = new Intent(
									SearchResultActivity4.this,
									FavorableDetailActivity4.class);
							intend.putExtra("aid", aid);
							intend.putExtra("act", "SearchResultActivity4");
							intend.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							Window newView = parent.getLocalActivityManager()
									.startActivity("FavorableDetailActivity4",
											intend);
							fl.addView(newView.getDecorView(), index);
							fl.setDisplayedChild(index);
						}
					}

				}
			}

		});
	}

	/**
	 * Builds the first-page key with begin 0 and count 20. That key serves both as the cache id,
	 * after MD5, and as the request parameter.
	 */
	public void init() {
		pload_Dao = new PreloadDAO(SearchResultActivity4.this);
		noticeDao = new ActiveNoticeDAO(SearchResultActivity4.this);
		
		final String key="apk:" + apk + ",scrsize:"
				+ IntoActivity.getPx()
				+ ",app:soft,act:active,met:search,bid:" + bId
				+ ",eid:" + eId + ",begin:" + begin
				+ ",count:" + count;
		// The request URL is the base address followed by the key, encrypted through JiaMi.
		String url = StaticMethod.createStr(new String[] {
				"http://appservers.shop.example/index.php?run=",
				new JiaMi().encryptor(key,"ENCRYPTION_KEY_PLACEHOLDER") });
		// The callbacks share the key: checkSQL consults the cache, and back parses the HTTP
		// response.
		dialog = ComProgressDialog
		.show(SearchResultActivity4.this,
				url,
				new ComProgressDialog.OnHttpCallBack() {
					

					@Override
					public void back(String res) {
						// getMallList checks the cache once more before it parses res.
						xmlEntitys = getMallList(key, res);
						if((xmlEntitys != null && xmlEntitys.size() > 0))
						{
							// An empty or null result only dismisses the dialog and shows a "no
							// activities for this brand" toast. No adapter is set in that case.
							if(xmlEntitys.size()==20)
							lv_serch_brands.addFooterView(llyout);
							ma= new MyAdater(SearchResultActivity4.this,
									xmlEntitys);
							lv_serch_brands.setAdapter(ma);
							dialog.dismiss();
						}else {
							dialog.dismiss();
							Toast.makeText(SearchResultActivity4.this, "该品牌暂无活动信息", 2000).show();
						}
						}      

					@Override
					public void doFailed() {
						
					}

					// Returns false after posting INIT_METHOD for a fresh cache entry. Returns
					// true after deleting a missing or stale one.
					@Override
					public boolean checkSQL() {
						boolean flag = true;
				
						pload = pload_Dao
								.getPreload(StaticMethod.md5(key));
						if ((pload != null)&&(!"".equals(pload))
								&& MallActiveUtils.judgeUseTime(pload.useTime)) {
							handler.sendEmptyMessage(INIT_METHOD);
							flag = false;
						} else {
							pload_Dao.delete(StaticMethod.md5(key));
							flag = true;
						}
						return flag;
					}
				});
	}

	/**
	 * Uses the cached page when it is fresh. Otherwise it deletes the entry and parses res through
	 * UrlServer.parseXml_Pull_Search_Results with the same key.
	 */
	public ArrayList<XmlEntity> getMallList(final String key, String res) {
		String md5Id = StaticMethod.md5(key);
		pload = pload_Dao.getPreload(md5Id);
		ArrayList<XmlEntity> entities = null;
		if (((pload != null))) {
			boolean flat = MallActiveUtils.judgeUseTime(pload.useTime);
			if (flat) {
				entities = (ArrayList<XmlEntity>) UrlServer
						.readXmlEntities(pload.content);
			} else {
				pload_Dao.delete(md5Id);
				entities = UrlServer.parseXml_Pull_Search_Results(SearchResultActivity4.this,
						key, res);
			}
		} else {
			pload_Dao.delete(md5Id);
			entities = UrlServer.parseXml_Pull_Search_Results(SearchResultActivity4.this,
					key, res);
		}
		
		return entities;
	}

	/**
	 * Same cache check as the two-argument overload, but on a miss the key alone goes to
	 * UrlServer.parseXml_Pull_2. The load-more worker thread calls this.
	 */
	public ArrayList<XmlEntity> getMallList(final String key) {
		String md5Id = StaticMethod.md5(key);
		pload = pload_Dao.getPreload(md5Id);
		ArrayList<XmlEntity> entities = null;
		if (((pload != null))) {
			if (MallActiveUtils.judgeUseTime(pload.useTime)) {
				entities = (ArrayList<XmlEntity>) UrlServer
						.readXmlEntities(pload.content);
			} else {
				pload_Dao.delete(md5Id);
				entities = UrlServer.parseXml_Pull_2(SearchResultActivity4.this, key);
			}
		} else {
			pload_Dao.delete(md5Id);
			entities = UrlServer.parseXml_Pull_2(SearchResultActivity4.this, key);
		}
		return entities;
	}
	
	/**
	 * Consumes the back key. It needs at least one entry in App.result_count_forwards4, which
	 * onCreate pushes when the intent has extras.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			String act = App.result_count_forwards4.get(App.result_count_forwards4
					.size() - 1);
			if (act != null) {
				// 记录当前跳转到的Activity的名字
				App.app.topActivityName = act;
				FrameActivity parent = (FrameActivity) getParent();
				int index = parent.viewMap.get("MoreActivity");
				ViewFlipper fl = (ViewFlipper) (parent.getWindow()
						.findViewById(R.id.activity_flipper));
				fl.removeView(fl.getCurrentView());
				// Unlike the on-screen back button, the entry is popped only when it is non-null.
				App.result_count_forwards4.remove(App.result_count_forwards4
						.size() - 1);
				Window newView = parent.getLocalActivityManager().getActivity(
						act).getWindow();
				fl.addView(newView.getDecorView(), index);
				fl.setDisplayedChild(index);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
