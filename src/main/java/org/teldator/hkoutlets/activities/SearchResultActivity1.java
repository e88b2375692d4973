/*
 * Shows a brand's activity search results as a paged list, loading 20 rows at a time from a cached
 * Preload entry when it is still fresh, or from the server otherwise. init() makes the first
 * request through a progress dialog. Scrolling to the footer row and stopping builds the key for
 * the next page. Both paths leave their results in the shared xmlEntitys field and signal the
 * handler, which appends them to MyAdater and adds or removes the progress footer. Row taps, the
 * search button and the back button swap views in the parent FrameActivity's ViewFlipper, and
 * App.searchResultActivity1_list serves as a stack of activity names to return to.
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

/**
 * 搜索结果的页面
 * 
 */
public class SearchResultActivity1 extends Activity {

	/**
	 * DAO for cached responses keyed by the MD5 of the request key; it is recreated before most
	 * lookups.
	 */
	private PreloadDAO pload_Dao;
	/**
	 * Used by getView to choose the icon for rows whose status is 0.
	 */
	private ActiveNoticeDAO noticeDao;

	private ListView lv_serch_brands; // 显示进行清单的列表
	private Button search_btn_search; //发现，跳到搜索界面
	/**
	 * Holds the most recent page. It is written on the UI thread or a worker thread and read by
	 * the handler, so it must be set before REFRESH_BRANDS or INIT_METHOD is sent.
	 */
	private ArrayList<XmlEntity> xmlEntitys;//解析后存放了XmlEntity类的ArrayList集合
	/**
	 * Message codes for the handler: REFRESH_BRANDS appends a page, INIT_METHOD builds the first
	 * adapter from pload, and REFRESH_BRANDS_HEAD_PIC does nothing.
	 */
	public final int REFRESH_BRANDS = 1; // 用于更新Brands的数据
	public final int REFRESH_BRANDS_HEAD_PIC = 2; // 更新Brands头像图片
	public final int INIT_METHOD = 3;
 
	/**
	 * begin grows by count on each page request, but the key's begin value comes from
	 * ma.activeList.size(). count stays 20, the page size the handler compares against.
	 */
	private int begin = 0;
	private int count = 20;
	/**
	 * One past the last visible row position, footer included, recorded by onScroll for
	 * onScrollStateChanged.
	 */
	private int lastItem = 0;
	/**
	 * True while a page load is in flight. It is set before the load starts and cleared in the
	 * REFRESH_BRANDS handler, so repeated idle events at the bottom start one load.
	 */
	private boolean notified;
	/**
	 * Set after an offline scroll finds no fresh cache and removes the footer; onScroll uses it to
	 * put the footer back once the network returns.
	 */
	boolean is_connet_net = false;
	/**
	 * Progress footer row, added to the list when a full page of 20 suggests there is more to
	 * load.
	 */
	private LinearLayout llyout;
	ComProgressDialog dialog;
	private String apk;
	private String eId;
	private String bId;
	/**
	 * Last cache entry looked up. INIT_METHOD reads its content, so checkSQL assigns it before
	 * posting that message.
	 */
	private Preload pload;
	/**
	 * Adapter created on the first successful page; the scroll and click listeners read it.
	 */
	private MyAdater ma;

	@Override
	public void onDestroy() {
		//回收内存
		if (xmlEntitys != null) {
			// The adapter may hold this same list after the first page, since MyAdater keeps the
			// list reference it is given.
			xmlEntitys.clear();
		}
		super.onDestroy();
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_result);
		// App.app.topActivityName records which embedded activity is showing; the navigation
		// handlers update it when they switch.
		App.app.topActivityName = "SearchResultActivity1";
		apk = App.app.apk;
		eId = App.app.eid;
		//获得Intent的数据   getStringExtra("bid") 取出品牌ID
		bId = this.getIntent().getStringExtra("bid");
		lv_serch_brands = (ListView) findViewById(R.id.lv_serch_brands);
		search_btn_search = (Button) findViewById(R.id.search_btn_search);
		llyout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.progressbar, null);
		
		// Pushes the caller's name from the "act" extra; the back button and the back key pop it
		// to know which window to show again.
		App.searchResultActivity1_list.add(getIntent().getStringExtra("act"));

		// init() needs apk, eId, bId and llyout, so it runs after they are set.
		init();
		
		AnimationSet set = new AnimationSet(true);//创建动画集
		Animation animation = new AlphaAnimation(0.0f,1.0f);//创建透明度动画
		animation.setDuration(50);//设置动画时间
		set.addAnimation(animation);//将动画放入动画集中
		
		// Each row slides down from one row height above its final place while fading in.
		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.0f,Animation.RELATIVE_TO_SELF,0.0f
				,Animation.RELATIVE_TO_SELF,-1.0f,Animation.RELATIVE_TO_SELF,0.0f);//从上往下移动
		animation.setDuration(200);
		set.addAnimation(animation);
		
		// The delay of 0.5 is a fraction of the set's 200 ms duration, so each row starts 100 ms
		// after the one before it.
		LayoutAnimationController controller = new LayoutAnimationController(set, 0.5f);//动画控制器 
		lv_serch_brands.setLayoutAnimation(controller);//设置列表动画
		
		//发现按钮的监听事件
		search_btn_search.setOnClickListener(new View.OnClickListener() {//监听发现按钮
					@Override
					public void onClick(View v) {//跳转至搜索界面
						// The same swap as the other navigation: take the MallActivity slot index,
						// drop the current view, start the target in the parent's
						// LocalActivityManager, then put its decor view in that slot and show it.
						FrameActivity parent = (FrameActivity) SearchResultActivity1.this.getParent();
						int index = parent.viewMap.get("MallActivity");//根据Tab类型获取对应Activity
				    	ViewFlipper flipper = (ViewFlipper) parent.getWindow().findViewById(R.id.activity_flipper);
				    	flipper.removeView(flipper.getCurrentView());	
						Intent intent = new Intent(SearchResultActivity1.this,BrandSearchActivity1.class);//跳转到搜索界面
						// "act" tells the search page where to come back to, as this page's own
						// extra does.
						intent.putExtra("act", "SearchResultActivity1");
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						App.app.topActivityName = "BrandSearchActivity1";
						Window window = parent.getLocalActivityManager().startActivity("BrandSearchActivity1", intent);
						flipper.addView(window.getDecorView(), index);				
						flipper.setDisplayedChild(index);
				}
				
		});

		// 监听ListView滚动事件：如果网络通畅则加载下一页，如果不通畅则只读取数据库缓存，并在网络恢复后重新显示进度条
		lv_serch_brands.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// When the network is available again after an offline failure set is_connet_net,
				// the footer comes back and notified is cleared so the next bottom scroll can
				// load.
				if (UrlServer.checkNetworkInfo()) {
					if (is_connet_net) {
						lv_serch_brands.addFooterView(llyout);// 显示进度条
						is_connet_net = false;
						notified = false;
					}
				}
				// Example: with the first visible row at 12 and 9 rows visible, lastItem is 21,
				// which matches 20 rows plus the footer.
				lastItem = firstVisibleItem + visibleItemCount;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				final Message msg = handler.obtainMessage();
				msg.what = REFRESH_BRANDS;
				if (UrlServer.checkNetworkInfo()) {
					// Loads only when scrolling has stopped (state 0), the footer row is visible
					// (lastItem equals the row count plus one) and no load is pending.
					if (!notified && (lastItem == ma.getCount() + 1)
							&& scrollState == 0) {
						notified = true;
						begin = begin + count;
						count = 20;
						pload_Dao = new PreloadDAO(SearchResultActivity1.this);
						// 刷新Brand的数据
						final String key = "apk:" + apk + ",scrsize:"
								+ IntoActivity.getPx()
								+ ",app:soft,act:active,met:search,bid:"
								+ bId
								+ ",eid:"
								+ eId
								+ ",begin:"
								+ ma.activeList.size() + ",count:" + count;

						// The key's MD5 is the cache id; the key format mirrors init(). Example:
						// after the first page the key carries begin:20, because the list holds 20
						// rows.
						pload = pload_Dao.getPreload(StaticMethod.md5(key));
						if (pload != null
								&& MallActiveUtils.judgeUseTime(pload.useTime)) {
							// A fresh cached page is parsed on the UI thread and posted at once.
							xmlEntitys = (ArrayList<XmlEntity>) UrlServer
									.readXmlEntities(pload.content);
							handler.sendEmptyMessage(REFRESH_BRANDS);

						} else {
							// On a cache miss, the fetch runs off the UI thread and its result
							// reaches the list through the handler, which makes the view changes.
							new Thread() {
								@Override
								public void run() {

									// Rebuilt inside the worker, which reads ma.activeList.size()
									// and count when it runs.
									final String key = "apk:" + apk
											+ ",scrsize:"
											+ IntoActivity.getPx()
											+ ",app:soft,act:active,met:search,bid:"
											+ bId + ",eid:" + eId + ",begin:"
											+ ma.activeList.size() + ",count:"
											+ count;
									// This overload fetches with parseXml_Pull_2 rather than using
									// response text from the dialog.
									xmlEntitys = getMallList(key);
									handler.sendEmptyMessage(REFRESH_BRANDS);
									super.run();
								}

							}.start();

						}
					}

				} else {
					// The offline path uses the same trigger but can succeed only from a fresh
					// cache entry.
					if (!notified && (lastItem == ma.getCount() + 1)
							&& scrollState == 0) {
						notified = true;
						begin = begin + count;
						count = 20;
						pload_Dao = new PreloadDAO(SearchResultActivity1.this);
						// 刷新Brand的数据
						final String key = "apk:" + apk + ",scrsize:"
								+ IntoActivity.getPx()
								+ ",app:soft,act:active,met:search,bid:"
								+ bId + ",eid:" + eId + ",begin:" + ma.activeList.size()
								+ ",count:" + count;
						pload = pload_Dao.getPreload(StaticMethod.md5(key));
						if (pload != null
								&& MallActiveUtils.judgeUseTime(pload.useTime)) {

							xmlEntitys = (ArrayList<XmlEntity>) UrlServer
									.readXmlEntities(pload.content);
							if (xmlEntitys != null) {
								handler.sendEmptyMessage(REFRESH_BRANDS);
							}
						} else {
							// With no fresh cache and no network, the footer is removed and
							// is_connet_net marks that it should return when the network does.
							lv_serch_brands.removeFooterView(llyout);
							Toast.makeText(
									SearchResultActivity1.this,
									R.string.urlError,
									1000).show();
							is_connet_net = true;
						}
					}
				}

			}
		});

		/*listview监听事件：如果点击的不是最后一项，则直接进入详细界面，并传入点击item所对应的活动ID值；
		  如果点击的是最后一项，则只有在数据库缓存未过期时才进入详细界面。
		  活动ID对应内容的类型：1--->商场活动，2--->商家优惠
		*/
		lv_serch_brands.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The footer sits at position ma.getCount(), so any other position is a real row.
				if (position != ma.getCount()) {
					// value[6] picks the detail page: 1 opens MallDetailActivity and 2 opens
					// FavorableDetailActivity1, both given the id as "aid".
					String aid = ma.activeList.get(position).value[0];// 取得该条目的ID值

					// 判断进入具体的马上发现还是商家优惠的详情
					if (ma.activeList.get(position).value[6].equals("1")) {

						FrameActivity parent1 = (FrameActivity) SearchResultActivity1.this
								.getParent();
						int index = parent1.viewMap.get("MallActivity");// 根据Tab类型获取对应Activity
						ViewFlipper flipper = (ViewFlipper) parent1
								.getWindow().findViewById(
										R.id.activity_flipper);
						flipper.removeView(flipper.getCurrentView());
						Intent intent = new Intent(SearchResultActivity1.this,
								MallDetailActivity.class);
						intent.putExtra("aid", aid);
						intent.putExtra("act", "SearchResultActivity1");
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						Window window = parent1.getLocalActivityManager()
								.startActivity("MallDetailActivity", intent);
						flipper.addView(window.getDecorView(), index);
						flipper.setDisplayedChild(index);

					}
					if (ma.activeList.get(position).value[6].equals("2")) {

						FrameActivity parent2 = (FrameActivity) SearchResultActivity1.this
								.getParent();
						int index = parent2.viewMap.get("MallActivity");// 根据Tab类型获取对应Activity
						ViewFlipper flipper = (ViewFlipper) parent2
								.getWindow().findViewById(
										R.id.activity_flipper);
						flipper.removeView(flipper.getCurrentView());
						Intent intent = new Intent(SearchResultActivity1.this,
								FavorableDetailActivity1.class);
						intent.putExtra("aid", aid);
						intent.putExtra("act", "SearchResultActivity1");
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						Window window = parent2.getLocalActivityManager()
								.startActivity("FavorableDetailActivity1",
										intent);
						flipper.addView(window.getDecorView(), index);
						flipper.setDisplayedChild(index);

					}
				} else if (position < ma.activeList.size()) { // the footer row has no entry of its own
					String aid = ma.activeList.get(position).value[0];// 取得该条目的ID值
					// 判断进入具体的马上发现还是商家优惠的详情
					if (ma.activeList.get(position).value[6].equals("1")) {
						// Cache key for a mall detail (met:edetail); the page opens only when that
						// entry is still fresh.
						pload_Dao = new PreloadDAO(SearchResultActivity1.this);
						final String key = "apk:"
								+ apk
								+ ",scrsize:"
								+ IntoActivity.getPx()
								+ ",app:soft,act:active,met:edetail,aid:"
								+ aid;
						pload = pload_Dao.getPreload(StaticMethod.md5(key));
						if (pload != null
								&& MallActiveUtils.judgeUseTime(pload.useTime)) {

							FrameActivity parent1 = (FrameActivity) SearchResultActivity1.this
									.getParent();
							int index = parent1.viewMap.get("MallActivity");// 根据Tab类型获取对应Activity
							ViewFlipper flipper = (ViewFlipper) parent1
									.getWindow().findViewById(
											R.id.activity_flipper);
							flipper.removeView(flipper.getCurrentView());
							Intent intent = new Intent(
									SearchResultActivity1.this,
									MallDetailActivity.class);
							intent.putExtra("aid", aid);
							intent.putExtra("act", "SearchResultActivity1");
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							Window window = parent1.getLocalActivityManager()
									.startActivity("MallDetailActivity", intent);
							flipper.addView(window.getDecorView(), index);
							flipper.setDisplayedChild(index);

						}
					}
					if (ma.activeList.get(position).value[6].equals("2")) {
						pload_Dao = new PreloadDAO(SearchResultActivity1.this);
						// The same check for a favorable detail, using met:sdetail.
						final String key = "apk:" + apk + ",scrsize:"
								+ IntoActivity.getPx()
								+ ",app:soft,act:active,met:sdetail,aid:"+ aid;

						pload = pload_Dao.getPreload(StaticMethod.md5(key));
						if (pload != null
								&& MallActiveUtils.judgeUseTime(pload.useTime)) {

							FrameActivity parent2 = (FrameActivity) SearchResultActivity1.this
									.getParent();
							int index = parent2.viewMap.get("MallActivity");// 根据Tab类型获取对应Activity
							ViewFlipper flipper = (ViewFlipper) parent2
									.getWindow().findViewById(
											R.id.activity_flipper);
							flipper.removeView(flipper.getCurrentView());
							Intent intent = new Intent(
									SearchResultActivity1.this,
									FavorableDetailActivity1.class);
							intent.putExtra("aid", aid);
							intent.putExtra("act", "SearchResultActivity1");
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							Window window = parent2.getLocalActivityManager()
									.startActivity("FavorableDetailActivity1",
											intent);
							flipper.addView(window.getDecorView(), index);
							flipper.setDisplayedChild(index);

						}
					}

				}

			}
		});

		Button btn_favorable_back = (Button) this
				.findViewById(R.id.searchresult_btn_back);
		
		btn_favorable_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pops the top name from the shared stack; the back key handler does the same.
				String act = App.searchResultActivity1_list.get(App.searchResultActivity1_list.size() - 1);//点击返回，获取上一个Activity名称
				App.searchResultActivity1_list.remove(App.searchResultActivity1_list.size() - 1);
				if (act != null) {
					App.app.topActivityName = act;
					FrameActivity parent = (FrameActivity) SearchResultActivity1.this.getParent();
					int index = parent.viewMap.get("MallActivity");
					ViewFlipper flipper = (ViewFlipper) parent.getWindow().findViewById(
							R.id.activity_flipper);
			    	flipper.removeView(flipper.getCurrentView());
					// Reuses the existing activity window by name instead of starting a new one.
					Window window = parent.getLocalActivityManager().getActivity(act).getWindow();
					flipper.addView(window.getDecorView(), index);
					flipper.setDisplayedChild(index);
				}
			}
		});

	}

	/**
	 * Adapter over entities whose value array holds, at indices 0 to 6, the id, text, image URL,
	 * status, start time, end time and type.
	 */
	class MyAdater extends BaseAdapter {
		public Context context;
		/**
		 * Kept by reference, so addMoreData also grows the list that was passed in.
		 */
		public List<XmlEntity> activeList;
		AsyncImageLoader loader;
		LayoutInflater inflater;
		/**
		 * One holder field is shared by every getView call and is reassigned on each call before
		 * use.
		 */
		ViewHolder holder;
	    private String imagePath;
	    private Bitmap bitImage;
	    private BitmapDrawable bd;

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

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the entity; callers index activeList directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		//上拉加载更多数据
		public void addMoreData(List<XmlEntity> moreXmlEntitys) {
			// Callers must call notifyDataSetChanged afterwards, as the handler does.
			this.activeList.addAll(moreXmlEntitys);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String activeIcon;
			
			// Inflates and binds a holder only for new rows; recycled rows reuse the holder stored
			// in their tag.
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

			// The skin background is decoded from file on every call; if decoding returns null,
			// the previous background stays.
			imagePath = Skin.getSkinImg("bg_listimg.png");
			bitImage = BitmapFactory.decodeFile(imagePath);
			if (bitImage != null) {
				bd = new BitmapDrawable(bitImage);
			    bd.setTargetDensity(IntoActivity.screenDensity);
				holder.loadImage.setBackgroundDrawable(bd);
			}
			// value[1] is the row text, and value[2] is the image URL passed to
			// ComLoadImage2.download.
			holder.active_content.setText(activeList.get(position).value[1]);

			// 下载活动图片
			holder.loadImage.download(activeList.get(position).value[2]);

			// 解析XML中的状态值，然后传入到setText()方法中
			switch (Integer.parseInt(activeList.get(position).value[3])) {

			// Status from value[3]: -1 is ended, 0 is about to start and 1 is in progress. Other
			// values leave the text and background as the recycled row had them.
			case -1:
				holder.active_status.setText(

						" 已结束");
				activeIcon = "bg_state_3.png";
				imagePath = Skin.getSkinImg(activeIcon);
				bitImage = BitmapFactory.decodeFile(imagePath);
				if (bitImage != null) {
					bd = new BitmapDrawable(bitImage);
					bd.setTargetDensity(IntoActivity.screenDensity);
					holder.active_status.setBackgroundDrawable(bd);
				}
				break;
			case 0:
				// For status 0 the notice DAO is queried with the id and type. A result of 1
				// selects bg_state_02.png and anything else selects bg_state_2.png, with the same
				// text.
				int n = noticeDao.findNoticeById(Integer
						.parseInt(ma.activeList.get(position).value[0]), Integer
						.parseInt(ma.activeList.get(position).value[6]));
				if (n == 1) {
					holder.active_status.setText("即将开始");
					activeIcon = "bg_state_02.png";
					imagePath = Skin.getSkinImg(activeIcon);
					bitImage = BitmapFactory.decodeFile(imagePath);
					if (bitImage != null) {
						bd = new BitmapDrawable(bitImage);
						bd.setTargetDensity(IntoActivity.screenDensity);
						holder.active_status.setBackgroundDrawable(bd);
					}
				} else {
					holder.active_status.setText("即将开始");
					activeIcon = "bg_state_2.png";
					imagePath = Skin.getSkinImg(activeIcon);
					bitImage = BitmapFactory.decodeFile(imagePath);
					if (bitImage != null) {
						bd = new BitmapDrawable(bitImage);
						bd.setTargetDensity(IntoActivity.screenDensity);
						holder.active_status.setBackgroundDrawable(bd);
					}
				}
				break;
			case 1:
				holder.active_status.setText("正在进行");
				activeIcon = "bg_state_1.png";
				imagePath = Skin.getSkinImg(activeIcon);
				bitImage = BitmapFactory.decodeFile(imagePath);
				if (bitImage != null) {
					bd = new BitmapDrawable(bitImage);
					bd.setTargetDensity(IntoActivity.screenDensity);
					holder.active_status.setBackgroundDrawable(bd);
				}
				break;
			default:
				break;
			}
			// Start and end come from value[4] and value[5] as integers, formatted by
			// StaticMethod.formatTimeTool and joined as "start - end".
			holder.active_time
					.setText(new StringBuilder()
							.append(StaticMethod.formatTimeTool(Integer
									.parseInt(activeList.get(position).value[4])))
							.append(" - ").append(
									StaticMethod.formatTimeTool(Integer
											.parseInt(activeList.get(position).value[5]))).toString());
			return convertView;
		}
	}

	class ViewHolder {
		ComLoadImage2 loadImage;// 显示活动标签的ImageView
		ComTextView2 active_content;// 显示活动内容的TextView
		TextView active_status;// 显示活动状态的TextView
		ComTextView2 active_time;// 显示活动时间的TextView

	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case REFRESH_BRANDS:// 直接刷新BRANDS
				/*
				 * 子线程读取到的数据存放在 xmlEntitys 中，再用 ma.addMoreData(xmlEntitys);
				 * 把新的数据添加到 activeList 中，然后执行notifyDataSetChanged()方法进行更新。
				 */
				if (xmlEntitys != null && xmlEntitys.size() > 0) {

					ma.addMoreData(xmlEntitys);
					// A short page means there is nothing more to fetch, so the footer is removed;
					// exactly 20 rows keeps it for the next load.
					if (xmlEntitys.size() < 20) {
						// 除去脚布局
						lv_serch_brands.removeFooterView(llyout);
					}
					ma.notifyDataSetChanged();

				} else if (xmlEntitys != null) {
					// An empty page: there is nothing more to load.
					lv_serch_brands.removeFooterView(llyout);
				}
				// This is reset even when the page failed, so the next idle scroll at the bottom
				// can try again.
				notified = false;

				break;

			case REFRESH_BRANDS_HEAD_PIC:// 刷新Brands头像图片
				break;
			case INIT_METHOD:
				// Reads from pload, which checkSQL set just before posting; this first-page list
				// becomes the adapter's list.
				xmlEntitys = (ArrayList<XmlEntity>) UrlServer
						.readXmlEntities(pload.content);
				if (xmlEntitys != null && xmlEntitys.size() > 0) {
					ma = new MyAdater(SearchResultActivity1.this, xmlEntitys);
					// A full page of 20 adds the footer before setAdapter, since ListView on older
					// Android accepts footers only before an adapter is set.
					if (xmlEntitys.size() == 20) {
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
	 * 初始化列表数据
	 */
	public void init() {
		// Creates both DAOs before the first request; getView later depends on noticeDao.
		pload_Dao = new PreloadDAO(this);
		noticeDao = new ActiveNoticeDAO(this);
		// First page key, with begin 0 and count 20.
		final String key = "apk:" + apk + ",scrsize:" + IntoActivity.getPx()
				+ ",app:soft,act:active,met:search,bid:" + bId + ",eid:" + eId
				+ ",begin:" + begin + ",count:" + count;

			// The key is encrypted and appended to the server URL that the dialog requests.
			JiaMi mi = new JiaMi();
			final String url = StaticMethod.createStr(new String[] { "http://appserver.example/index.php?run=",
					mi.encryptor(key, "YOUR_ENCRYPTION_KEY") });

			dialog = ComProgressDialog.show(SearchResultActivity1.this, url,
					new ComProgressDialog.OnHttpCallBack() {

						@Override
						public boolean checkSQL() {
							// On a fresh cache hit, posts INIT_METHOD and returns false; otherwise
							// it removes the entry and returns true.
							pload = pload_Dao.getPreload(StaticMethod.md5(key));
							if (pload != null && !"".equals(pload)) {
								if (MallActiveUtils.judgeUseTime(pload.useTime)) {
									handler.sendEmptyMessage(INIT_METHOD);
									return false;
								}
							}
							pload_Dao.delete(StaticMethod.md5(key));
							return true;
						}

						@Override
						public void back(String textContent) {
							// getMallList checks the cache again and otherwise parses textContent,
							// the response text.
							xmlEntitys = getMallList(key, textContent);
							if (xmlEntitys != null && xmlEntitys.size() > 0) {
								// The footer rule matches INIT_METHOD: it is added only for
								// exactly 20 rows.
								if (xmlEntitys.size() == 20) {
									lv_serch_brands.addFooterView(llyout);
								}
								ma = new MyAdater(SearchResultActivity1.this,
										xmlEntitys);
								lv_serch_brands.setAdapter(ma);
								dialog.dismiss();
							} else {
								// With no rows, the dialog is dismissed and the user is told the
								// brand has no activity information.
								dialog.dismiss();
								Toast.makeText(SearchResultActivity1.this,
										"该品牌暂无活动信息", 2000).show();
							}
						}

						@Override
						public void doFailed() {
						}

					});
	}

	/**
	 * 获取大列表页面的数据
	 */
	public ArrayList<XmlEntity> getMallList(String key, String textContent) {
		ArrayList<XmlEntity> mallXmlEntitys;
		// Both overloads share this flow: a fresh cache hit is parsed, otherwise the stale entry
		// is deleted and the data comes from a server parser.
		final String key1md5 = StaticMethod.md5(key);
		pload = pload_Dao.getPreload(key1md5);
		if (pload != null && MallActiveUtils.judgeUseTime(pload.useTime)) {// 从数据库里取出没有过期的
			mallXmlEntitys = (ArrayList<XmlEntity>) UrlServer
					.readXmlEntities(pload.content);
		} else {
			pload_Dao.delete(key1md5);
			// The two-argument form parses response text that was already fetched;
			// parseXml_Pull_Search_Results receives the key alongside it.
			mallXmlEntitys = UrlServer.parseXml_Pull_Search_Results(
					SearchResultActivity1.this, key, textContent);
		}
		return mallXmlEntitys;
	}

	/**
	 * 获取大列表页面的数据
	 */
	public ArrayList<XmlEntity> getMallList(String key) {
		ArrayList<XmlEntity> mallXmlEntitys;
		final String key1md5 = StaticMethod.md5(key);
		pload = pload_Dao.getPreload(key1md5);
		if (pload != null && MallActiveUtils.judgeUseTime(pload.useTime)) {// 从数据库里取出没有过期的
			mallXmlEntitys = (ArrayList<XmlEntity>) UrlServer.readXmlEntities(pload.content);
		} else {
			pload_Dao.delete(key1md5);
			// The one-argument form passes only the key to parseXml_Pull_2; here it is called from
			// the scroll worker thread.
			mallXmlEntitys = UrlServer.parseXml_Pull_2(SearchResultActivity1.this, key);
		}
		return mallXmlEntitys;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key does the same stack pop and view swap as the back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			String act = App.searchResultActivity1_list.get(App.searchResultActivity1_list.size() - 1);//点击返回，获取上一个Activity名称
			App.searchResultActivity1_list.remove(App.searchResultActivity1_list.size() - 1);
			if (act != null) {
				App.app.topActivityName = act;
				FrameActivity parent = (FrameActivity) SearchResultActivity1.this.getParent();
				int index = parent.viewMap.get("MallActivity");
				ViewFlipper flipper = (ViewFlipper) parent.getWindow().findViewById(
						R.id.activity_flipper);
		    	flipper.removeView(flipper.getCurrentView());
				Window window = parent.getLocalActivityManager().getActivity(act).getWindow();
				flipper.addView(window.getDecorView(), index);
				flipper.setDisplayedChild(index);
			}
			// Returning true consumes the event, so the default back handling does not run.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
