/*
 * Shows a paged list of one brand's activity entries inside a parent FrameActivity's ViewFlipper.
 * init builds a request key from apk, screen size, brand id, eid, begin and count. It then either
 * fetches the first page through ComProgressDialog's HTTP callbacks, or, when checkSQL finds a
 * still-valid Preload under the key's MD5, posts INIT_METHOD so the handler builds MyAdater from
 * the cache. Stopping the scroll on the footer row loads the next page, from the cache or on a
 * worker thread, and the handler appends it to the adapter. Navigation replaces the flipper's
 * current view at the HomeActivity index with another activity's decor view, and both back paths
 * pop the caller name that onCreate pushed onto App.result_count_forwards0.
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

public class SearchResultActivity0 extends Activity {
	

	/**
	 * Last page fetched, shared by the scroll listener, the worker thread and the handler, which
	 * reads it on the main thread after REFRESH_BRANDS or INIT_METHOD. At first it is the very
	 * list handed to MyAdater, so clearing it in onDestroy also empties the adapter's rows until a
	 * later page replaces this field.
	 */
	private ArrayList<XmlEntity> xmlEntitys;
	/**
	 * Footer row holding the progress bar. It is added only after a page of exactly 20 entries and
	 * removed when a page is short or empty, or when an offline load misses the cache; its
	 * presence is what lets lastItem reach ma.getCount() + 1.
	 */
	private LinearLayout llyout;
	private ListView lv_serch_brands ;
	private MyAdater ma;

	private Button favorable_btn_search;
	private Preload pload;
	private String apk;
	private String eId;
	private PreloadDAO pload_Dao;
	/**
	 * Set when a page load starts; cleared by the handler after REFRESH_BRANDS, and by onScroll
	 * once the network returns after an offline miss.
	 */
	private boolean notified;
	/**
	 * what codes for handler: REFRESH_BRANDS appends a page, INIT_METHOD builds the adapter from
	 * the cached first page.
	 */
	public final int REFRESH_BRANDS = 1;
	public final int REFRESH_BRANDS_HEAD_PIC = 2;
	public final int INIT_METHOD = 3;
	private String bId;
	/**
	 * Offset used only by init's first-page key; later page keys take their offset from
	 * ma.activeList.size() instead.
	 */
	private int begin = 0;
	private int count = 20;
	private ActiveNoticeDAO noticeDao;
	/**
	 * One past the last visible row, footer included, as computed in onScroll.
	 */
	private int lastItem = 0;
	/**
	 * Set when an offline bottom hit found no valid cache and the footer was removed; onScroll
	 * then re-adds the footer once the network is back.
	 */
	boolean is_connet_net= false;
	@Override
	public void onDestroy() {
		if (xmlEntitys != null) {
			xmlEntitys.clear();
		}
		
		super.onDestroy();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_result);
		// Records this screen as the top one; the back paths overwrite it with the popped caller
		// name.
		App.app.topActivityName = "SearchResultActivity0";
		apk = App.app.apk;
		eId = App.app.eid;
		
		lv_serch_brands =(ListView) findViewById(R.id.lv_serch_brands);
		favorable_btn_search = (Button) findViewById(R.id.search_btn_search);
		
		// Inflated without a parent so it can be attached later as a ListView footer.
		llyout = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.progressbar, null);

		// act names the activity that opened this one and is pushed for back navigation; with no
		// extras nothing is pushed and bId stays null, so the key carries "bid:null".
		Bundle bundle = this.getIntent().getExtras(); 
		if(bundle!=null)
		{
			String act = bundle.getString("act");
			bId = bundle.getString("bid");
			App.result_count_forwards0.add(act);
		}
		// Must follow the reads of apk, eId and bId, because init embeds them in the request key.
		init();

		favorable_btn_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The parent must be a FrameActivity whose viewMap holds "HomeActivity"; otherwise
				// the cast or intValue throws.
				FrameActivity fatherActivity = (FrameActivity) SearchResultActivity0.this
						.getParent();

				int homeIndex = fatherActivity.viewMap.get("HomeActivity")
						.intValue();

				ViewFlipper flipper = (ViewFlipper) fatherActivity.getWindow()
						.findViewById(R.id.activity_flipper);
				// The current view is removed before the new window is added at the same index, so
				// that slot keeps one child.
				flipper.removeView(flipper.getCurrentView());
				
				Intent brandIntent = new Intent(SearchResultActivity0.this,
						BrandSearchActivity.class);
				brandIntent.putExtra("act", "SearchResultActivity0");
				brandIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window brandWindow = fatherActivity.getLocalActivityManager()
						.startActivity("BrandSearchActivity", brandIntent);

				flipper.addView(brandWindow.getDecorView(), homeIndex);
				flipper.setDisplayedChild(homeIndex);
			}
		});
		
		lv_serch_brands.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
				// Reconnection after an offline miss: the footer comes back once and notified is
				// re-armed, so the next stop at the bottom can load again.
				if((UrlServer.checkNetworkInfo()==true) && is_connet_net==true)
				{
					lv_serch_brands.addFooterView(llyout);
					
					is_connet_net =false;
					notified = false;
					
				}
				// With 20 rows plus the footer scrolled to the end, e.g. first visible 12 and 9
				// visible, lastItem is 21, which equals ma.getCount() + 1.
				lastItem = firstVisibleItem + visibleItemCount;
				
				
			}
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				Message msg = handler.obtainMessage();
				msg.what = REFRESH_BRANDS;
				/**
				 * 判断网络是否可用
				 */
				boolean is_web = UrlServer.checkNetworkInfo();
				
				if (is_web) {
					
					/**
					 * 利用标识 防止侦听器多次回调
					 */
					if (!notified && lastItem == ma.getCount() + 1
							&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						notified = true;
						// begin is advanced here, but the key below takes its offset from the
						// adapter's current row count.
						begin = begin + count;
						count = 20;
						/**
						 * 执行异步线程 从服务器把数据加入列表
						 */
					
						pload_Dao = new PreloadDAO(SearchResultActivity0.this);
						String key = "apk:" + apk + ",scrsize:" + IntoActivity.getPx() + 
						          ",app:soft,act:active,met:search,bid:" + bId +
								  ",eid:" + eId +
								  ",begin:" + ma.activeList.size() + 
								  ",count:" + count;
					
						// Cache lookup by MD5 of the key; an entry counts only while judgeUseTime
						// accepts its useTime.
						pload = pload_Dao.getPreload(StaticMethod.md5(key));

						if (pload != null
								&& MallActiveUtils.judgeUseTime(pload.useTime)) {
							// A valid cached page is parsed on the main thread and appended
							// through the handler.
							xmlEntitys = (ArrayList<XmlEntity>) UrlServer.readXmlEntities(pload.content);
							handler.sendEmptyMessage(REFRESH_BRANDS);
							
						} else {
							// Network fetch off the main thread; getMallList(key) rechecks the
							// cache and otherwise loads through parseXml_Pull_2, and the result
							// reaches the list only via the handler message.
							new Thread() {

								@Override
								public void run() {
									String key = "apk:" + apk + ",scrsize:" + IntoActivity.getPx() + 
									   ",app:soft,act:active,met:search,bid:" + bId + 
									   ",eid:" + eId +",begin:" + ma.activeList.size() + 
									   ",count:" + count;
									xmlEntitys = getMallList(key);
									handler.sendEmptyMessage(REFRESH_BRANDS);
									super.run();
								}

							}.start();
						}
					
					}
				} else {
					/**
					 * 利用标识 防止侦听器多次回调
					 */
					if (!notified && lastItem == ma.getCount() + 1
							&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						
						// Offline path: only a valid cached page can be shown here.
						notified = true;
						begin = begin + count;
						count = 20;
						
						pload_Dao = new PreloadDAO(SearchResultActivity0.this);
						String key = "apk:" + apk + ",scrsize:" + IntoActivity.getPx() + 
						            ",app:soft,act:active,met:search,bid:" + bId +
									",eid:" + eId +
									",begin:" + ma.activeList.size() + 
									",count:" + count;
					
						pload = pload_Dao.getPreload(StaticMethod.md5(key));

						if (pload != null
								&& MallActiveUtils.judgeUseTime(pload.useTime)) {
							xmlEntitys = (ArrayList<XmlEntity>) UrlServer.readXmlEntities(pload.content);
							
							if (xmlEntitys != null) {
								handler.sendEmptyMessage(REFRESH_BRANDS);
							}
	
						} else {
							// notified stays true after this miss, so no further offline attempts
							// run until onScroll sees the network again and clears it.
							is_connet_net = true;
							lv_serch_brands.removeFooterView(llyout);
							Toast.makeText(SearchResultActivity0.this, R.string.urlError, 1000).show();

						}
					}
					
				}
			}
		});
		
		lv_serch_brands.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				String aid;
				
				// value[0] is the entry id passed on as aid; value[6] picks the detail screen, "1"
				// for mall detail and "2" for favorable detail, and any other value opens nothing.
				if ( position != ma.getCount()) {
					aid =  ma.activeList.get(position).value[0];
					if (ma.activeList.get(position).value[6].equals("1")) {

						FrameActivity fatherActivity = (FrameActivity) SearchResultActivity0.this
								.getParent();

						int homeIndex = fatherActivity.viewMap.get(
								"HomeActivity").intValue();

						ViewFlipper flipper = (ViewFlipper) fatherActivity
								.getWindow().findViewById(R.id.activity_flipper);
						flipper.removeView(flipper.getCurrentView());

						Intent intent = new Intent(SearchResultActivity0.this,
								MallDetailActivity0.class);
						intent.putExtra("aid", aid);
						intent.putExtra("act", "SearchResultActivity0");
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						Window w = fatherActivity.getLocalActivityManager()
								.startActivity("MallDetailActivity0", intent);

						flipper.addView(w.getDecorView(), homeIndex);
						flipper.setDisplayedChild(homeIndex);

					}
					
					if (ma.activeList.get(position).value[6].equals("2")) {

						FrameActivity fatherActivity = (FrameActivity) SearchResultActivity0.this
								.getParent();

						int homeIndex = fatherActivity.viewMap.get(
								"HomeActivity").intValue();

						ViewFlipper flipper = (ViewFlipper) fatherActivity
								.getWindow().findViewById(R.id.activity_flipper);
						flipper.removeView(flipper.getCurrentView());

						Intent intent = new Intent(SearchResultActivity0.this,
								FavorableDetailActivity0.class);
						intent.putExtra("aid", aid);
						intent.putExtra("act", "SearchResultActivity0");
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						Window w = fatherActivity.getLocalActivityManager()
								.startActivity("FavorableDetailActivity0", intent);

						flipper.addView(w.getDecorView(), homeIndex);
						flipper.setDisplayedChild(homeIndex);

					}
				}else if (position < ma.activeList.size()) { // the footer row has no entry of its own
					
					aid =  ma.activeList.get(position).value[0];

					// In this branch a detail screen opens only if a still-valid cached entry
					// exists for the detail key (edetail for "1", sdetail for "2").
					if (ma.activeList.get(position).value[6].equals("1")) {
						pload_Dao = new PreloadDAO(SearchResultActivity0.this);
						String key = "apk:" + apk + ",scrsize:" + IntoActivity.getPx() + 
						        ",app:soft,act:active,met:edetail,aid:" + aid;
					    pload = pload_Dao.getPreload(StaticMethod.md5(key));
					    if (pload != null && MallActiveUtils.judgeUseTime(pload.useTime)) {

						FrameActivity fatherActivity = (FrameActivity) SearchResultActivity0.this
								.getParent();

						int homeIndex = fatherActivity.viewMap.get(
								"HomeActivity").intValue();

						ViewFlipper flipper = (ViewFlipper) fatherActivity
								.getWindow().findViewById(R.id.activity_flipper);
						flipper.removeView(flipper.getCurrentView());

						Intent intent = new Intent(SearchResultActivity0.this,
								MallDetailActivity0.class);
						intent.putExtra("aid", aid);
						intent.putExtra("act", "SearchResultActivity0");
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						Window w = fatherActivity.getLocalActivityManager()
								.startActivity("MallDetailActivity0", intent);

						flipper.addView(w.getDecorView(), homeIndex);
						flipper.setDisplayedChild(homeIndex);
					    }
					}
					if (ma.activeList.get(position).value[6].equals("2")) {
						pload_Dao = new PreloadDAO(SearchResultActivity0.this);
						String key = "apk:" + apk + ",scrsize:" + IntoActivity.getPx() + 
						                ",app:soft,act:active,met:sdetail,aid:" + aid;
					    pload = pload_Dao.getPreload(StaticMethod.md5(key));
					    if (pload != null && MallActiveUtils.judgeUseTime(pload.useTime)) {

						FrameActivity fatherActivity = (FrameActivity) SearchResultActivity0.this
								.getParent();

						int homeIndex = fatherActivity.viewMap.get(
								"HomeActivity").intValue();

						ViewFlipper flipper = (ViewFlipper) fatherActivity
								.getWindow().findViewById(R.id.activity_flipper);
						flipper.removeView(flipper.getCurrentView());

						Intent intent = new Intent(SearchResultActivity0.this,
								FavorableDetailActivity0.class);
						intent.putExtra("aid", aid);
						intent.putExtra("act", "SearchResultActivity0");
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						Window w = fatherActivity.getLocalActivityManager()
								.startActivity("FavorableDetailActivity0", intent);

						flipper.addView(w.getDecorView(), homeIndex);
						flipper.setDisplayedChild(homeIndex);
					    }
					}
					
					
				}
			}
			
		});

		Button btn_favorable_back = (Button) findViewById(R.id.searchresult_btn_back);

		btn_favorable_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Peeks the last pushed caller name; an empty stack throws here, since the list is
				// read at size() - 1.
				String act_count = App.result_count_forwards0
						.get(App.result_count_forwards0.size() - 1);
				if (act_count != null) {
					App.app.topActivityName = act_count;
					FrameActivity fatherActivity = (FrameActivity) SearchResultActivity0.this
							.getParent();

					int homeIndex = fatherActivity.viewMap.get("HomeActivity")
							.intValue();

					ViewFlipper flipper = (ViewFlipper) fatherActivity
							.getWindow().findViewById(R.id.activity_flipper);
					flipper.removeView(flipper.getCurrentView());
					// The name is popped only after the current view is removed; the caller's
					// existing window is reattached rather than started anew.
					App.result_count_forwards0.remove(App.result_count_forwards0.size() - 1);
					Window w = fatherActivity.getLocalActivityManager()
							.getActivity(act_count).getWindow();

					flipper.addView(w.getDecorView(), homeIndex);
					flipper.setDisplayedChild(homeIndex);
				}
			}
		});
		
		

	}

	

	public void init() {
		// Both DAOs are created here; getView queries noticeDao for upcoming rows, so init has to
		// run before any adapter is shown.
		pload_Dao = new PreloadDAO(this); // 初始化预加载数据库
		noticeDao = new ActiveNoticeDAO(this); // 初始化提醒数据库
		String key = "apk:" + apk + ",scrsize:" + IntoActivity.getPx() + 
		             ",app:soft,act:active,met:search,bid:" + bId +
					 ",eid:" + eId+
					 ",begin:" + begin + 
					 ",count:" + count;
	
		// The request URL is a base address plus the encrypted key. checkSQL runs first: it
		// returns false when a valid cache exists, leaving INIT_METHOD to build the list, and true
		// after deleting a stale entry. back then receives the response text.
		dialog = ComProgressDialog.show(this, StaticMethod.createStr(new String[]{"http://appservers.example/index.php?run=",
				new JiaMi().encryptor(key, "ENCRYPTION_KEY_PLACEHOLDER")}),
				new ComProgressDialog.OnHttpCallBack() {

					@Override
					public void back(String textContent) {

						// getMallList rechecks the cache and otherwise parses the response text as
						// search results.
						xmlEntitys = getMallList(key, textContent);
						if (xmlEntitys == null || xmlEntitys.size() <= 0) {
                            dialog.dismiss();
							
							Toast.makeText(SearchResultActivity0.this,
									"该品牌暂无活动信息", 2000).show();
						}
						else{
							// Exactly 20 entries is taken as a full page that may have more behind
							// it; the footer is added before setAdapter, which older ListView
							// versions require.
							if(xmlEntitys.size() ==20)
							{
								
								lv_serch_brands.addFooterView(llyout);
							}
						
						ma = new MyAdater(SearchResultActivity0.this, xmlEntitys);
						lv_serch_brands.setAdapter(ma);
						dialog.dismiss();
						}
					}
					
					@Override
					public void doFailed() {
					}

					@Override
					public boolean checkSQL() {
						// A hit posts INIT_METHOD, and the handler reads this same pload field to
						// build the list.
						pload = pload_Dao.getPreload(StaticMethod.md5(key));
						if (pload != null
								&& !"".equals(pload)
								&& MallActiveUtils.judgeUseTime(pload.useTime)) {
							handler.sendEmptyMessage(INIT_METHOD);
							return false;
						} else {
							pload_Dao.delete(StaticMethod.md5(key));
							return true;
						}

					}
				});
	}

	/**
	 * 网络访问时调用
	 * 
	 * @param key
	 * @param textContent
	 */
	public ArrayList<XmlEntity> getMallList(String key, String textContent) {
		// The local list shadows the field; callers assign the returned list themselves.
		ArrayList<XmlEntity> xmlEntitys = null;
		String md5key = StaticMethod.md5(key);
		pload = pload_Dao.getPreload(md5key);
		if (pload != null && MallActiveUtils.judgeUseTime(pload.useTime)) {
			xmlEntitys = (ArrayList<XmlEntity>) UrlServer.readXmlEntities(pload.content);
		} else {
			// A stale or missing entry is deleted before the fresh text is parsed.
			pload_Dao.delete(md5key);
			// 解析Xml
			xmlEntitys = UrlServer.parseXml_Pull_Search_Results(SearchResultActivity0.this, key, textContent);
		}
		return xmlEntitys;
	}

	/**
	 * 返回本地数据 需要先判断需缓存数据是否过期判断是否有缓存直接解析
	 * 
	 * @param key
	 */
	public ArrayList<XmlEntity> getMallList(String key) {
		// Cache-or-network variant called from the worker thread; unlike the overload above, it
		// fetches the content itself from the key.
		ArrayList<XmlEntity> xmlEntitys = null;
		String md5key = StaticMethod.md5(key);
		pload = pload_Dao.getPreload(md5key);

		if (pload != null && MallActiveUtils.judgeUseTime(pload.useTime)) {

			xmlEntitys = (ArrayList<XmlEntity>) UrlServer.readXmlEntities(pload.content);

		} else {
			pload_Dao.delete(md5key);
			// 解析Xml
			xmlEntitys = UrlServer.parseXml_Pull_2(SearchResultActivity0.this, key);

		}
		return xmlEntitys;

	}
	
	ComProgressDialog dialog;
	
	/**
	 * Created on the main thread as a field initializer, so its messages run on the UI thread and
	 * can touch the ListView.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_BRANDS:
				// Rows are appended to the adapter's list; a page with fewer than 20 entries
				// removes the footer, which ends paging because lastItem can no longer reach
				// getCount() + 1.
				if (xmlEntitys != null && xmlEntitys.size() > 0) {
					ma.addMoreData(xmlEntitys);
					if(xmlEntitys.size() < 20)
					{
						lv_serch_brands.removeFooterView(llyout);
					}
					ma.notifyDataSetChanged();
				} else if (xmlEntitys != null) {
					// An empty page: there is nothing more to load.
					lv_serch_brands.removeFooterView(llyout);
				}
				// This is cleared even when the page failed, which re-arms loading on the next
				// scroll to the bottom.
				notified = false;
				break;
			case INIT_METHOD:
				/**
				 * 用于启动时直接取本地缓存数据生成MyAdeter
				 */
				xmlEntitys = (ArrayList<XmlEntity>) UrlServer.readXmlEntities(pload.content);
				if (xmlEntitys != null && xmlEntitys.size() > 0) {
					ma = new MyAdater(SearchResultActivity0.this, xmlEntitys);
					// Same full-page rule as in init: the footer is added only for exactly 20
					// rows, and before setAdapter.
					if(xmlEntitys.size() == 20)
					{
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
	 * Adapter over the caller's list itself, which the constructor stores without copying, so
	 * addMoreData and onDestroy's clear act on the rows shown.
	 */
	class MyAdater extends BaseAdapter {
		public Context context;
		public List<XmlEntity> activeList;
		ViewHolder holder;
		AsyncImageLoader loader;
		LayoutInflater inflater;

		public MyAdater(Context con, List list) {
			this.context = con;
			this.activeList = list;
			loader = new AsyncImageLoader();
			inflater = LayoutInflater.from(con);
		}

		@Override
		public int getCount() {
			return activeList.size();
		}

		/**
		 * Returns the position rather than the entity; the click handler indexes activeList
		 * directly.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		public void addMoreData(List<XmlEntity> moreXmlEntitys) {
			
				activeList.addAll(moreXmlEntitys);
			
			
		}
		
		/**
		 * Scratch fields reused by every getView call.
		 */
		private String imagePath;
		private Bitmap bitImage;
		private BitmapDrawable bd;
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// Recycled rows reuse their ViewHolder through the view tag, skipping repeated
			// findViewById calls.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.brand_searchs, null);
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
			
			// The skin background is decoded from a file on each bind; if decoding yields null,
			// the row keeps whatever background it had.
			imagePath = Skin.getSkinImg( "bg_listimg.png");
			bitImage = BitmapFactory.decodeFile(imagePath);
			if(bitImage != null)
			{
				bd=new BitmapDrawable(bitImage); 
		        bd.setTargetDensity(IntoActivity.screenDensity);
		        holder.loadImage.setBackgroundDrawable(bd); 
			}
			// value[1] is the content text, value[2] the image address given to download, and
			// value[3] the status code switched on below.
			holder.active_content.setText(activeList.get(position).value[1]);
			
			holder.loadImage.download(activeList.get(position).value[2]);
			
			// -1 shows ended, 1 ongoing and 0 upcoming; any other code keeps the status text and
			// background of the recycled row. A non-numeric value throws NumberFormatException.
			switch (Integer.parseInt(activeList.get(position).value[3])) {
			case -1:
				holder.active_status.setText(" 已结束");
				imagePath = Skin.getSkinImg( "bg_state_3.png");
				bitImage = BitmapFactory.decodeFile(imagePath);
				if(bitImage != null)
				{
					bd=new BitmapDrawable(bitImage); 
			        bd.setTargetDensity(IntoActivity.screenDensity);
					holder.active_status.setBackgroundDrawable(bd); 
				}
				break;
			case 1:
				holder.active_status.setText("正在进行");
				imagePath = Skin.getSkinImg( "bg_state_1.png");
				bitImage = BitmapFactory.decodeFile(imagePath);
				if(bitImage != null)
				{
					bd=new BitmapDrawable(bitImage); 
			        bd.setTargetDensity(IntoActivity.screenDensity);
					holder.active_status.setBackgroundDrawable(bd); 
				}
				break;
			case 0:
					// Upcoming rows look up a notice by entry id and type (value[6]); status 1
					// picks a different badge image, while the text is the same either way. This
					// goes through ma, which is this adapter once setAdapter has run.
					int status = noticeDao.findNoticeById(
							Integer.parseInt(ma.activeList.get(position).value[0]),
							Integer.parseInt(ma.activeList.get(position).value[6]));
					if (status == 1) {
						holder.active_status.setText("即将开始");
						imagePath = Skin.getSkinImg( "bg_state_02.png");
						bitImage = BitmapFactory.decodeFile(imagePath);
						if(bitImage != null)
						{
							bd=new BitmapDrawable(bitImage); 
					        bd.setTargetDensity(IntoActivity.screenDensity);
							holder.active_status.setBackgroundDrawable(bd); 
						}

					} else {
						holder.active_status.setText("即将开始");
						imagePath = Skin.getSkinImg( "bg_state_2.png");
						bitImage = BitmapFactory.decodeFile(imagePath);
						if(bitImage != null)
						{
							bd=new BitmapDrawable(bitImage); 
					        bd.setTargetDensity(IntoActivity.screenDensity);
							holder.active_status.setBackgroundDrawable(bd); 
						}
					}
				
				break;
			}
			// value[4] and value[5] are start and end times, parsed as ints and joined with " - ".
			holder.active_time.setText(StaticMethod.formatTimeTool(Integer
					.parseInt(activeList.get(position).value[4]))
					+ " - "
					+ StaticMethod.formatTimeTool(Integer
							.parseInt(activeList.get(position).value[5])));
			return convertView;
		}
	}

	/**
	 * Caches one row's child views so binding skips the view lookups.
	 */
	class ViewHolder {
		ComLoadImage2 loadImage; // 商城列表图片
		ComTextView2 active_content; // 商城活动内容
		TextView active_status; // 活动状态
		ComTextView2 active_time; // 活动时间
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnValue;
		// Back is always consumed, even when no caller name is restored; it pops the stack just as
		// the back button does.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			String act_count = App.result_count_forwards0
					.get(App.result_count_forwards0.size() - 1);
			if (act_count != null) {
				App.app.topActivityName = act_count;
				FrameActivity fatherActivity = (FrameActivity) this
						.getParent();

				int homeIndex = fatherActivity.viewMap.get("HomeActivity")
						.intValue();

				ViewFlipper flipper = (ViewFlipper) fatherActivity
						.getWindow().findViewById(R.id.activity_flipper);
				flipper.removeView(flipper.getCurrentView());
				App.result_count_forwards0.remove(App.result_count_forwards0.size() - 1);
				Window w = fatherActivity.getLocalActivityManager()
						.getActivity(act_count).getWindow();

				flipper.addView(w.getDecorView(), homeIndex);
				flipper.setDisplayedChild(homeIndex);
			}
			returnValue = true;
		} else {
			returnValue = super.onKeyDown(keyCode, event);
		}
		return returnValue;
	}
}
