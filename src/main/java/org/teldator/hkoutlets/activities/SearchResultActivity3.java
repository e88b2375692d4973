/*
 * Shows a paged list of activities found for one brand, inside a tab whose screens are swapped in
 * and out of the parent FrameActivity's ViewFlipper. init() loads the first page through
 * ComProgressDialog, using a fresh PreloadDAO cache row if there is one. Scrolling to the footer
 * requests the next page of 20, either from the cache or on a background thread. Loaded pages
 * reach the UI thread through handler, which builds or extends MyAdater. Item clicks open a mall
 * or favorable detail screen, and the back button and back key return to the screen named on top
 * of App.result_count_forwards3.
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

public class SearchResultActivity3 extends Activity{
	
	private ListView lv_serch_brands;
	private Button search_btn_search;
	private ActiveNoticeDAO noticeDao;
	/**
	 * Brand id from the "bid" extra; every search key includes it, so it selects which brand's
	 * activities are listed.
	 */
	private String bId;
	/**
	 * apk and eId are copied from App.app in onCreate and appear in every cache key and request
	 * key this class builds.
	 */
	private String apk;
	private String eId;
	private PreloadDAO pload_Dao;
	/**
	 * Most recent cache row read by any lookup here; INIT_METHOD in handler parses the row that
	 * checkSQL stored in this field.
	 */
	private Preload pload;
	/**
	 * 定义一个用来保存品牌活动的集合
	 */
	private ArrayList<XmlEntity> xmlEntitys;
	/**
	 * Progress footer row. While it is attached, the list counts one extra row, and the scroll
	 * listener treats reaching that row as the signal to load more.
	 */
	private LinearLayout llyout;

	/**
	 * Created only after a non-empty first page arrives, so the scroll and click listeners assume
	 * it is already set when they run.
	 */
	private MyAdater ma;
	
	@Override
	public void onDestroy() {
		// The adapter keeps the first page's list object itself, so while xmlEntitys still refers
		// to that list, clearing it also empties the adapter's rows.
		if (xmlEntitys != null) {
			xmlEntitys.clear();
		}
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_result);
		
		// Records this screen as the one on top, by the same name the back handlers later write
		// into this field.
		App.app.topActivityName = "SearchResultActivity3";
		
		apk = App.app.apk;
		eId = App.app.eid;
		
		lv_serch_brands = (ListView)findViewById(R.id.lv_serch_brands);
		search_btn_search = (Button)findViewById(R.id.search_btn_search);
		
		// Inflated once and reused: the same footer view is added and removed as paging state
		// changes.
		llyout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.progressbar, null);
			
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			String act = bundle.getString("act");
			
			bId = bundle.getString("bid");
			// The caller's name is pushed onto a shared stack; the back button and onKeyDown pop
			// it to know which screen to restore.
			App.result_count_forwards3.add(act);
		}
		
		// Starts the first-page load before the listeners are attached.
		init();
		
		//动画设置
		AnimationSet set = new AnimationSet(true);

		// Each row fades in over 50 ms while sliding down from one row height above over 200 ms;
		// the 0.5 delay staggers the rows by half an animation length.
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(50);
		set.addAnimation(animation);

		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(200);
		set.addAnimation(animation);

		LayoutAnimationController controller = new LayoutAnimationController(
				set, 0.5f);
		lv_serch_brands.setLayoutAnimation(controller);
		//动画设置结束
		
		search_btn_search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Replaces this screen with the search screen in the same flipper slot, so the
				// search page shows in place of the results.
				FrameActivity frameActivity = (FrameActivity) getParent();

				// All screens of this tab share the flipper index registered under
				// "BrandSortActivity".
				int viewIndex = frameActivity.viewMap.get("BrandSortActivity");// 获取title的索引
				ViewFlipper vf = (ViewFlipper) frameActivity.getWindow().findViewById(
						R.id.activity_flipper);// 获取ViewFlipper容器
				// The current view is removed before the new one is added at the same index, so
				// the slot holds one view at a time.
				vf.removeView(vf.getCurrentView());// 让当前VIEW从ViewFlipper中移除
				
				Intent i = new Intent(SearchResultActivity3.this, BrandSearchActivity3.class);
				i.putExtra("act", "SearchResultActivity3");
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window w = frameActivity.getLocalActivityManager().startActivity("BrandSearchActivity3", i);
				vf.addView(w.getDecorView(), viewIndex);// 把新的VIEW放到相应的索引位置.
				vf.setDisplayedChild(viewIndex);
			}
		});
		
		lv_serch_brands.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
				// When the network has come back after an offline load failed, the footer is
				// attached again once and the loading flag is cleared, so paging can resume.
				if (UrlServer.checkNetworkInfo()) {
					if (is_connet_net) {
						lv_serch_brands.addFooterView(llyout);
						
						is_connet_net = false;
						notified = false;
					}
				}
				
				// One past the last visible row; for example, first visible 14 and 7 visible gives
				// 21.
				lastItem = firstVisibleItem + visibleItemCount;
				
			}
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
				Message msg = handler.obtainMessage();
				msg.what = REFRESH_BRANDS;
				
				if (UrlServer.checkNetworkInfo()) {
					// With 20 rows plus the footer, lastItem 21 equals getCount() + 1, so the
					// footer is on screen; the load starts only once scrolling stops and no other
					// load is pending.
					if (!notified && lastItem == ma.getCount() + 1 && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						notified = true;
						// begin and count are advanced here, but the key below takes its offset
						// from the adapter's row count: 20 rows loaded gives "begin:20".
						begin += count;
						count = 20;
						
						pload_Dao = new PreloadDAO(SearchResultActivity3.this);
						// Both paths take the offset from the rows already in the adapter. The md5
						// of this key string is the cache key, so the field order must match init()
						// exactly.
						String key = "apk:" + apk + ",scrsize:" + IntoActivity.getPx() + ",app:soft,act:active,met:search,bid:" + bId + ",eid:" + eId + ",begin:" + ma.activeList.size() + ",count:" + count;
						// A cached page that is still within its use time is applied at once on
						// the UI thread, with no network call.
						pload = pload_Dao.getPreload(StaticMethod.md5(key));
						if (pload != null && MallActiveUtils.judgeUseTime(pload.useTime)) {
							xmlEntitys = (ArrayList<XmlEntity>) UrlServer.readXmlEntities(pload.content);
							
							handler.sendEmptyMessage(REFRESH_BRANDS);
						}else {
							// On a cache miss, getMallList(key) runs off the UI thread, and its
							// result reaches the list only through the REFRESH_BRANDS message.
							new Thread() {
								public void run() {
									String key = "apk:" + apk + ",scrsize:" + IntoActivity.getPx() + ",app:soft,act:active,met:search,bid:" + bId + ",eid:" + eId + ",begin:" + ma.activeList.size() + ",count:" + count;
									xmlEntitys = getMallList(key);
									
									handler.sendEmptyMessage(REFRESH_BRANDS);
									super.run();
								}
								
							}.start();
						}
					}
				}else {
					// Offline, only a fresh cached page can be shown; with no such page the footer
					// is removed and is_connet_net is set, so onScroll restores the footer later.
					if (!notified && lastItem == ma.getCount() + 1 && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						notified = true;
						begin += count;
						count = 20;
						
						pload_Dao = new PreloadDAO(SearchResultActivity3.this);
						String key = "apk:" + apk + ",scrsize:" + IntoActivity.getPx() + ",app:soft,act:active,met:search,bid:" + bId + ",eid:" + eId + ",begin:" + ma.activeList.size() + ",count:" + count;
						pload = pload_Dao.getPreload(StaticMethod.md5(key));
						
						if (pload != null && MallActiveUtils.judgeUseTime(pload.useTime)) {
							xmlEntitys = (ArrayList<XmlEntity>) UrlServer.readXmlEntities(pload.content);
							if (xmlEntitys != null) {
								
								handler.sendEmptyMessage(REFRESH_BRANDS);
							}
						}else {
							is_connet_net = true;
							lv_serch_brands.removeFooterView(llyout);
							Toast.makeText(SearchResultActivity3.this, R.string.urlError, 1000).show();
						}
						
					}
				}
				
			}
		});
		
		lv_serch_brands.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Online, every data row opens a detail screen; the position equal to getCount()
				// is the footer, which has no entry.
				if (UrlServer.checkNetworkInfo() && position != ma.getCount()) {
					
					String aid = ma.activeList.get(position).value[0];
					
					// value[0] holds the activity id passed as "aid", and value[6] picks the
					// detail screen: "1" opens the mall detail, "2" the favorable detail.
					if (ma.activeList.get(position).value[6].equals("1")) {
						FrameActivity frameActivity = (FrameActivity) getParent();

						int viewIndex = frameActivity.viewMap.get("BrandSortActivity");// 获取title的索引
						ViewFlipper vf = (ViewFlipper) frameActivity.getWindow().findViewById(
								R.id.activity_flipper);// 获取ViewFlipper容器
						vf.removeView(vf.getCurrentView());// 让当前VIEW从ViewFlipper中移除
						
						Intent intent = new Intent(SearchResultActivity3.this, MallDetailActivity3.class);
						intent.putExtra("aid", aid);
						intent.putExtra("act","SearchResultActivity3");
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						Window subActivity = frameActivity.getLocalActivityManager().startActivity("MallDetailActivity3", intent);
						vf.addView(subActivity.getDecorView(), viewIndex);// 把新的VIEW放到相应的索引位置.
						vf.setDisplayedChild(viewIndex);
					}
					if (ma.activeList.get(position).value[6].equals("2")) {
						FrameActivity frameActivity = (FrameActivity) getParent();

						int viewIndex = frameActivity.viewMap.get("BrandSortActivity");// 获取title的索引
						ViewFlipper vf = (ViewFlipper) frameActivity.getWindow().findViewById(
								R.id.activity_flipper);// 获取ViewFlipper容器
						vf.removeView(vf.getCurrentView());// 让当前VIEW从ViewFlipper中移除
						
						Intent intent = new Intent(SearchResultActivity3.this, FavorableDetailActivity3.class);
						intent.putExtra("aid", aid);
						intent.putExtra("act","SearchResultActivity3");
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						Window subActivity = frameActivity.getLocalActivityManager().startActivity("FavorableDetailActivity3", intent);
						vf.addView(subActivity.getDecorView(), viewIndex);// 把新的VIEW放到相应的索引位置.
						vf.setDisplayedChild(viewIndex);
					}
					
				} else if (position < ma.activeList.size()) { // the footer row has no entry of its own
					
					// Offline, a detail screen opens only when a fresh cached detail exists; keys
					// use "met:edetail" for type "1" and "met:sdetail" for type "2".
					String aid = ma.activeList.get(position).value[0];
					
					if (ma.activeList.get(position).value[6].equals("1")) {
						
						pload_Dao = new PreloadDAO(SearchResultActivity3.this);
						String key = "apk:" + apk + ",scrsize:" + IntoActivity.getPx() + ",app:soft,act:active,met:edetail,aid:" + aid;
						pload = pload_Dao.getPreload(StaticMethod.md5(key));
						if (pload != null && MallActiveUtils.judgeUseTime(pload.useTime)) {
							
							FrameActivity frameActivity = (FrameActivity) getParent();

							int viewIndex = frameActivity.viewMap.get("BrandSortActivity");// 获取title的索引
							ViewFlipper vf = (ViewFlipper) frameActivity.getWindow().findViewById(
									R.id.activity_flipper);// 获取ViewFlipper容器
							vf.removeView(vf.getCurrentView());// 让当前VIEW从ViewFlipper中移除
							
							Intent intent = new Intent(SearchResultActivity3.this, MallDetailActivity3.class);
							intent.putExtra("aid", aid);
							intent.putExtra("act","SearchResultActivity3");
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							Window subActivity = frameActivity.getLocalActivityManager().startActivity("MallDetailActivity3", intent);
							vf.addView(subActivity.getDecorView(), viewIndex);// 把新的VIEW放到相应的索引位置.
							vf.setDisplayedChild(viewIndex);
						}
					}
					if (ma.activeList.get(position).value[6].equals("2")) {
						
						pload_Dao = new PreloadDAO(SearchResultActivity3.this);
						String key = "apk:" + apk + ",scrsize:" + IntoActivity.getPx() + ",app:soft,act:active,met:sdetail,aid:" + aid;
						pload = pload_Dao.getPreload(StaticMethod.md5(key));
						if (pload != null && MallActiveUtils.judgeUseTime(pload.useTime)) {
							
							FrameActivity frameActivity = (FrameActivity) getParent();

							int viewIndex = frameActivity.viewMap.get("BrandSortActivity");// 获取title的索引
							ViewFlipper vf = (ViewFlipper) frameActivity.getWindow().findViewById(
									R.id.activity_flipper);// 获取ViewFlipper容器
							vf.removeView(vf.getCurrentView());// 让当前VIEW从ViewFlipper中移除
							
							Intent intent = new Intent(SearchResultActivity3.this, FavorableDetailActivity3.class);
							intent.putExtra("aid", aid);
							intent.putExtra("act","SearchResultActivity3");
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							Window subActivity = frameActivity.getLocalActivityManager().startActivity("FavorableDetailActivity3", intent);
							vf.addView(subActivity.getDecorView(), viewIndex);// 把新的VIEW放到相应的索引位置.
							vf.setDisplayedChild(viewIndex);
						}
					} 
				}
			}
		});
		
		Button btn_favorable_back = (Button)findViewById(R.id.searchresult_btn_back);
		btn_favorable_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Restores the screen that opened this one by taking the name on top of the shared
				// stack.
				String act = App.result_count_forwards3.get(App.result_count_forwards3.size() - 1);
				
				if (act != null) {
					App.app.topActivityName = act;
					
					FrameActivity frameActivity = (FrameActivity) getParent();

					int viewIndex = frameActivity.viewMap.get("BrandSortActivity");//获取title的索引
					ViewFlipper vf = (ViewFlipper) frameActivity.getWindow().findViewById(R.id.activity_flipper);//获取ViewFlipper容器 
					vf.removeView(vf.getCurrentView());//让当前VIEW从ViewFlipper中移除
					// The entry is popped before that screen's existing window is fetched, so the
					// next back action from that screen reads the screen below it.
					App.result_count_forwards3.remove(App.result_count_forwards3.size() - 1);
					Window w = frameActivity.getLocalActivityManager().getActivity(act).getWindow();
					vf.addView(w.getDecorView(), viewIndex);//把新的VIEW放到相应的索引位置.
					vf.setDisplayedChild(viewIndex);
				}
			}
		});
	}
	
	/**
	 * 刷新品牌
	 */
	public final int REFRESH_BRANDS = 1;
	/*
	 * 刷新品牌头像一次
	 */
	public final int REFRESH_BRANDS_HEAD_PIC = 2;
	/**
	 * 使用handler从线程里获取值--初始化
	 */
	public final int INIT_METHOD = 3;
	/**
	 * 是否正在加载更多
	 */
	private boolean notified;
	/**
	 * 起始
	 */
	private int begin = 0;
	/**
	 * 显示条数
	 */
	private int count = 20;
	/**
	 * Updated on every onScroll and compared with the adapter count to tell when the footer row is
	 * visible.
	 */
	private int lastItem = 0;
	/**
	 * 处理列表的初始化和加载更多
	 */
	Handler handler = new Handler() {
		// Runs on the UI thread, so adapter and footer changes from cache hits and from the
		// background loader are all applied here.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_BRANDS:
				// A non-empty page is appended to the adapter's own list, so the new rows follow
				// the rows already shown.
				if(xmlEntitys!=null&&xmlEntitys.size()>0){
					ma.addMoreData(xmlEntitys);
					
					// A page shorter than 20 is taken as the last one and the footer is removed; a
					// full page of 20 keeps it for another load.
					if (xmlEntitys.size() < 20) {
						lv_serch_brands.removeFooterView(llyout);
					}

					ma.notifyDataSetChanged();
				} else if (xmlEntitys != null) {
					// An empty page: there is nothing more to load.
					lv_serch_brands.removeFooterView(llyout);
				}
				// This is reset even when the page failed, so a later scroll can try
				// again.
				notified = false;
				
				break;
				
			case INIT_METHOD:
				// pload holds the fresh row that checkSQL found, so the cached first page is
				// parsed here and no server reply is used.
				xmlEntitys = (ArrayList<XmlEntity>) UrlServer.readXmlEntities(pload.content);
				if(xmlEntitys!=null&&xmlEntitys.size()>0){
					ma = new MyAdater(SearchResultActivity3.this, xmlEntitys);
					
					// Only a full first page of 20 suggests more rows, so only then is the footer
					// added, before the adapter is set.
					if (xmlEntitys.size() == 20) {
						lv_serch_brands.addFooterView(llyout);
					}
	
					lv_serch_brands.setAdapter(ma);
				}
				break;
			}
			super.handleMessage(msg);
		}
		
	};
	
	/**
	 * 设置适配器
	 */
	class MyAdater extends BaseAdapter{
		
		private Bitmap bitImage;
		private String imagePath;
		private BitmapDrawable bd;
		public Context context;
		public List<XmlEntity> activeList;
		AsyncImageLoader loader;
		ViewHolder holder;
		LayoutInflater inflater;

		/**
		 * Keeps the given list itself rather than a copy, so addMoreData and any outside change to
		 * that list both alter the rows shown.
		 */
		public MyAdater(Context con, List list) {
			context = con;
			activeList = list;
			loader = new AsyncImageLoader();
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Counts data rows only; the ListView counts the footer on top of this, which is why
			// the listeners compare against getCount() + 1.
			return activeList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the entity; rows are looked up by index in activeList
			// instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * 添加更多活动
		 */
		public void addMoreData(List<XmlEntity> moreXmlEntitys) {
			// Appends in arrival order; nothing removes duplicate entries if the same page arrives
			// twice.
			activeList.addAll(moreXmlEntitys);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Views are inflated once and then recycled through the ViewHolder tag, so every field
			// below is set again on each call.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.brand_searchs, null);
				holder = new ViewHolder();
				holder.loadImage = (ComLoadImage2) convertView.findViewById(R.id.brand_head);
				holder.active_content = (ComTextView2) convertView.findViewById(R.id.brand_content);
				holder.active_status = (TextView) convertView.findViewById(R.id.brand_status);
				holder.active_time = (ComTextView2) convertView.findViewById(R.id.brand_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// The list-image background is decoded from the skin file on each call and applied
			// only when decoding succeeds.
			this.imagePath = Skin.getSkinImg("bg_listimg.png");
			// 将图片转换成bitmap格式
			bitImage = BitmapFactory.decodeFile(imagePath);
			// 将bitmap格式的图片转换成画布格式的！
			if(bitImage!=null){
				bd = new BitmapDrawable(bitImage);
				// 将图片的密度，设置成屏幕的密度。
				bd.setTargetDensity(IntoActivity.screenDensity);
				//将文本顶部的背景设置成皮肤的图片背景
				holder.loadImage.setBackgroundDrawable(bd);
			}

			
			holder.active_content.setText(activeList.get(position).value[1]);
			//从网络获取图片
			holder.loadImage.download(activeList.get(position).value[2]);
			
			// value[3] selects the status: -1 ended, 0 not yet started, 1 in progress; each case
			// sets its own skin background.
			switch (Integer.parseInt(activeList.get(position).value[3])) {
			case -1:
				holder.active_status.setText(" 已结束");
				
				imagePath = Skin.getSkinImg("bg_state_3.png");
				// 将图片转换成bitmap格式
				bitImage = BitmapFactory.decodeFile(imagePath);
				// 将bitmap格式的图片转换成画布格式的！
				if(bitImage!=null){
					bd = new BitmapDrawable(bitImage);
					// 将图片的密度，设置成屏幕的密度。
					bd.setTargetDensity(IntoActivity.screenDensity);
					//将文本顶部的背景设置成皮肤的图片背景
					holder.active_status.setBackgroundDrawable(bd);
				}

				break;
			case 0:
				// For a not-yet-started activity, the notice table is queried with the id from
				// value[0] and the type from value[6]; a result of 1 picks the "bg_state_02"
				// background instead of "bg_state_2".
				int i = noticeDao.findNoticeById(Integer.parseInt(ma.activeList.get(position).value[0]), Integer.parseInt(ma.activeList.get(position).value[6]));
				if (i == 1) {
					holder.active_status.setText("即将开始");
					
					imagePath = Skin.getSkinImg("bg_state_02.png");
					// 将图片转换成bitmap格式
					bitImage = BitmapFactory.decodeFile(imagePath);
					// 将bitmap格式的图片转换成画布格式的！
					if(bitImage!=null){
						bd = new BitmapDrawable(bitImage);
						// 将图片的密度，设置成屏幕的密度。
						bd.setTargetDensity(IntoActivity.screenDensity);
						//将文本顶部的背景设置成皮肤的图片背景
						holder.active_status.setBackgroundDrawable(bd);
					}

					
				} else {
					holder.active_status.setText("即将开始");
					
					// 获取指定图片的路径
					imagePath = Skin.getSkinImg("bg_state_2.png");
					// 将图片转换成bitmap格式
					bitImage = BitmapFactory.decodeFile(imagePath);
					// 将bitmap格式的图片转换成画布格式的！
					if(bitImage!=null){
						bd = new BitmapDrawable(bitImage);
						// 将图片的密度，设置成屏幕的密度。
						bd.setTargetDensity(IntoActivity.screenDensity);
						//将文本顶部的背景设置成皮肤的图片背景
						holder.active_status.setBackgroundDrawable(bd);
					}

				}
				break;
			case 1:
				holder.active_status.setText("正在进行");
				
				imagePath = Skin.getSkinImg("bg_state_1.png");
				// 将图片转换成bitmap格式
				bitImage = BitmapFactory.decodeFile(imagePath);
				// 将bitmap格式的图片转换成画布格式的！
				if(bitImage!=null){
					bd = new BitmapDrawable(bitImage);
					// 将图片的密度，设置成屏幕的密度。
					bd.setTargetDensity(IntoActivity.screenDensity);
					//将文本顶部的背景设置成皮肤的图片背景
					holder.active_status.setBackgroundDrawable(bd);
				}
				break;
			}
			// value[4] and value[5] are parsed as integers, formatted by
			// StaticMethod.formatTimeTool and joined with " - " into the time text.
			holder.active_time.setText(StaticMethod.formatTimeTool(Integer.parseInt(activeList.get(position).value[4]))
					+ " - " + StaticMethod.formatTimeTool(Integer.parseInt(activeList.get(position).value[5])));
			return convertView;
		}

	}

	/**
	 * Caches one row's child views so getView skips findViewById on recycled rows.
	 */
	class ViewHolder {
		ComTextView2 active_content;
		TextView active_status;
		ComTextView2 active_time;
		ComLoadImage2 loadImage;
	}
	
	/**
	 * 初始化搜索结果列表
	 */
	public void init() {
		// Both DAOs are created here and then used by checkSQL, getMallList and the adapter's
		// status lookup.
		pload_Dao = new PreloadDAO(SearchResultActivity3.this);
		noticeDao = new ActiveNoticeDAO(SearchResultActivity3.this);
		
		// Built while begin is 0 and count is 20, so it names the first page; the md5 of this same
		// string is its cache key.
		final String key = "apk:" + apk + ",scrsize:" + IntoActivity.getPx() + ",app:soft,act:active,met:search,bid:" + bId + ",eid:" + eId + ",begin:" + begin + ",count:" + count;
		// The request URL carries the key encrypted with JiaMi, appended to a fixed prefix.
		String url = StaticMethod.createStr(new String[]{"http://appservers.example/index.php?run=", new JiaMi().encryptor(key, "YOUR_ENCRYPTION_KEY")});
		dialog = ComProgressDialog.show(this, url, new ComProgressDialog.OnHttpCallBack() {
			
			@Override
			public void doFailed() {
				
			}
			
			@Override
			public boolean checkSQL() {
				// A fresh cached first page is handed to INIT_METHOD and false is returned;
				// otherwise the stale row is deleted and true is returned.
				pload = pload_Dao.getPreload(StaticMethod.md5(key));
				if (pload != null && !"".equals(pload) && MallActiveUtils.judgeUseTime(pload.useTime)) {
					
					handler.sendEmptyMessage(INIT_METHOD);
					
					return false;
				}else {
					pload_Dao.delete(StaticMethod.md5(key));
					return true;
				}
			}
			
			@Override
			public void back(String content) {
				// The reply text is parsed via getMallList; a full page of 20 gets the footer
				// before the adapter is set, and the dialog is dismissed on both outcomes.
				xmlEntitys = getMallList(key, content);
				if(xmlEntitys!=null&&xmlEntitys.size()>0){
					if (xmlEntitys.size() == 20) {
						lv_serch_brands.addFooterView(llyout);
					}
					
					ma = new MyAdater(SearchResultActivity3.this, xmlEntitys);
					lv_serch_brands.setAdapter(ma);
					dialog.dismiss();
				}else{
					dialog.dismiss();
					// An empty or unparsed first page leaves the list with no adapter, so later
					// scroll and click handlers depend on ma being set first.
					Toast.makeText(SearchResultActivity3.this, "该品牌暂无活动信息", 2000).show();
				}
				
			}
		});
	}
	
	/**
	 * 获取品牌列表信息
	 */
	public ArrayList<XmlEntity> getMallList(String key, String textContent) {
		ArrayList<XmlEntity> mallXmlEntitys;
		// Checks the cache row under md5(key) first; a stale row is deleted before the given reply
		// text is parsed.
		String md5key = StaticMethod.md5(key);
		pload = pload_Dao.getPreload(md5key);
		
		if (pload != null && MallActiveUtils.judgeUseTime(pload.useTime)) {
			mallXmlEntitys = (ArrayList<XmlEntity>) UrlServer.readXmlEntities(pload.content);
		}else {
			pload_Dao.delete(md5key);
			mallXmlEntitys = UrlServer.parseXml_Pull_Search_Results(this, key, textContent);
		}
		return mallXmlEntitys;
	}
	
	/**
	 * 获取品牌列表信息
	 */
	public ArrayList<XmlEntity> getMallList(String key) {
		// Variant for the load-more thread: on a cache miss it passes only the key to
		// UrlServer.parseXml_Pull_2, with no reply text in hand.
		ArrayList<XmlEntity> mallXmlEntitys;
		String md5key = StaticMethod.md5(key);
		pload = pload_Dao.getPreload(md5key);
		
		if (pload != null && MallActiveUtils.judgeUseTime(pload.useTime)) {
			mallXmlEntitys = (ArrayList<XmlEntity>) UrlServer.readXmlEntities(pload.content);
		}else {
			pload_Dao.delete(md5key);
			mallXmlEntitys = UrlServer.parseXml_Pull_2(this, key);
		}
		return mallXmlEntitys;
	}
	
	ComProgressDialog dialog;
	
	/**
	 * Set only when an offline load-more finds no cached page, and cleared in onScroll when the
	 * network is seen again.
	 */
	boolean is_connet_net = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Same restore as the back button: pop the caller name and put its existing window
			// back in this tab's flipper slot.
			String act = App.result_count_forwards3.get(App.result_count_forwards3.size() - 1);
			
			if (act != null) {
				App.app.topActivityName = act;
				
				FrameActivity frameActivity = (FrameActivity) getParent();

				int viewIndex = frameActivity.viewMap.get("BrandSortActivity");//获取title的索引
				ViewFlipper vf = (ViewFlipper) frameActivity.getWindow().findViewById(R.id.activity_flipper);//获取ViewFlipper容器 
				vf.removeView(vf.getCurrentView());//让当前VIEW从ViewFlipper中移除
				App.result_count_forwards3.remove(App.result_count_forwards3.size() - 1);
				Window w = frameActivity.getLocalActivityManager().getActivity(act).getWindow();
				vf.addView(w.getDecorView(), viewIndex);//把新的VIEW放到相应的索引位置.
				vf.setDisplayedChild(viewIndex);
			}
			
			// The back key is always consumed here, so the enclosing activity never sees it from
			// this screen.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
