/*
 * Shows a paged list of search results for the brand id passed in as "bid", inside a FrameActivity
 * parent that swaps windows in its ViewFlipper. init loads the first 20 rows through
 * ComProgressDialog. It first tries a cached Preload row keyed by the MD5 of a request string,
 * then builds MyAdater over that list. Scrolling to the footer row loads the next 20, either from
 * cache or on a worker thread, and the handler appends them on the main thread. Back, the search
 * button and row taps all replace the current flipper view at the "HomeActivity" index; back also
 * pops App.result_count_forwards0_0, a stack of caller names that onCreate pushes onto.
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

public class SearchResultActivity0_0 extends Activity
{

	/**
	 * Last page read, shared between the worker thread that assigns it and the handler that
	 * consumes it. After init it is the same list the adapter holds; after a later load it is only
	 * the newest page.
	 */
	private ArrayList<XmlEntity> xmlEntitys;

	public final int REFRESH_BRANDS = 1;

	/**
	 * Cache row from the latest lookup; INIT_METHOD reads its content, so checkSQL must set it
	 * before posting that message.
	 */
	private Preload pload;

	private String apk;

	private String eId;

	private ActiveNoticeDAO noticeDao;

	private PreloadDAO pload_Dao;

	/**
	 * Created only once a first page with at least one row arrives; the scroll and click listeners
	 * use it, so they assume that page has loaded.
	 */
	private MyAdater ma;

	private ListView lv_serch_brands;

	/**
	 * Progress-bar footer row, attached only while more pages are expected; its presence is what
	 * lets lastItem reach ma.getCount() + 1.
	 */
	private LinearLayout llyout;

	private String bId;

	private Button favorable_btn_search;

	public final int REFRESH_BRANDS_HEAD_PIC = 2;

	public final int INIT_METHOD = 3;

	/**
	 * True while a page load is pending, so repeated idle scroll events at the footer don't start
	 * duplicate loads; the handler clears it.
	 */
	private boolean notified;

	/**
	 * Paging offset and page size. Online loads take their offset from the adapter size instead,
	 * so begin feeds only the first request and offline loads.
	 */
	private int begin = 0;

	private int count = 20;

	/**
	 * One past the last visible position, refreshed on every scroll and compared with the adapter
	 * count plus one to tell when the footer is on screen.
	 */
	private int lastItem = 0;

	/**
	 * Set after an offline load found no cache and removed the footer; onScroll puts the footer
	 * back once the network returns.
	 */
	boolean is_connet_net = false;

	ComProgressDialog dialog;

	@Override
	public void onDestroy()
	{
		if (xmlEntitys != null)
		{
			xmlEntitys.clear();
		}
		super.onDestroy();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_result);
		App.app.topActivityName = "SearchResultActivity0_0";
		apk = App.app.apk;
		eId = App.app.eid;
		lv_serch_brands = (ListView) findViewById(R.id.lv_serch_brands);
		favorable_btn_search = (Button) findViewById(R.id.search_btn_search);
		llyout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.progressbar, null);
		Bundle bundle = getIntent().getExtras();
		// "act" names the screen that opened this one; pushing it lets back and onKeyDown return
		// there. Without extras nothing is pushed and bId stays null, so the request keys carry
		// "bid:null".
		if (bundle != null)
		{
			String act = bundle.getString("act");
			bId = bundle.getString("bid");
			App.result_count_forwards0_0.add(act);
		}
		init();

		Button btn_favorable_back = (Button) findViewById(R.id.searchresult_btn_back);
		btn_favorable_back.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Peeks at the caller on top of the stack. This relies on onCreate having pushed
				// an entry, which happens only when the intent had extras.
				String act = App.result_count_forwards0_0.get(App.result_count_forwards0_0.size() - 1);
				if (act != null)
				{
					App.app.topActivityName = act;

					FrameActivity frameActivity = ((FrameActivity) getParent());
					int viewIndex = frameActivity.viewMap.get("HomeActivity");
					ViewFlipper container = (ViewFlipper) frameActivity.getWindow().findViewById(
							R.id.activity_flipper);

					// This screen's window is removed before the caller's is inserted at the same
					// index, so that slot holds one view at a time.
					container.removeView(container.getCurrentView());

					App.result_count_forwards0_0.remove(App.result_count_forwards0_0.size() - 1);
					Window w = frameActivity.getLocalActivityManager().getActivity(act).getWindow();
					// Marks the caller's intent with "searched" so that screen can tell it is
					// being shown again from here.
					frameActivity.getLocalActivityManager().getActivity(act).getIntent().putExtra("searched", true);

					container.addView(w.getDecorView(), viewIndex);
					container.setDisplayedChild(viewIndex);
				}
			}
		});
		favorable_btn_search.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				FrameActivity frameActivity = ((FrameActivity) getParent());

				int viewIndex = frameActivity.viewMap.get("HomeActivity");
				ViewFlipper container = (ViewFlipper) frameActivity.getWindow().findViewById(R.id.activity_flipper);

				container.removeView(container.getCurrentView());

				Intent intent = new Intent(SearchResultActivity0_0.this, BrandSearchActivity.class);
				// "act" tells the search screen which screen to return to.
				intent.putExtra("act", "SearchResultActivity0_0");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window w = frameActivity.getLocalActivityManager().startActivity("BrandSearchActivity", intent);
				container.addView(w.getDecorView(), viewIndex);
				container.setDisplayedChild(viewIndex);
			}
		});
		lv_serch_brands.setOnScrollListener(new AbsListView.OnScrollListener()
		{

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				// 断网刷新
				if (UrlServer.checkNetworkInfo() && is_connet_net)
				{
					lv_serch_brands.addFooterView(llyout);
					is_connet_net = false;
					notified = false;
				}
				// Example: with 20 rows plus the footer, firstVisibleItem 14 and visibleItemCount
				// 7 give lastItem 21, which equals getCount() + 1, so the footer is visible.
				lastItem = firstVisibleItem + visibleItemCount;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				Message msg = handler.obtainMessage();
				msg.what = REFRESH_BRANDS;
				if (UrlServer.checkNetworkInfo())
				{
					// Loads only when scrolling has stopped, no load is pending, and the footer
					// (list index getCount()) is the last visible row. Without the footer,
					// lastItem can reach at most getCount(), so no further page is requested.
					if (!notified && lastItem == ma.getCount() + 1
							&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
					{
						notified = true;
						// begin advances by 20 here, but the key below takes its offset from
						// ma.activeList.size(). With 20 rows loaded, the key reads
						// "begin:20,count:20".
						begin += count;
						count = 20;
						pload_Dao = new PreloadDAO(SearchResultActivity0_0.this);
						String key1 = "apk:" + apk + ",scrsize:" + IntoActivity.getPx()
								+ ",app:soft,act:active,met:search,bid:" + bId + ",eid:" + eId + ",begin:"
								+ ma.activeList.size() + ",count:" + count;
						// Tries the cache first: the MD5 of the request string is the Preload key,
						// and a row counts only if judgeUseTime accepts its useTime.
						pload = pload_Dao.getPreload(StaticMethod.md5(key1));
						if (pload != null && MallActiveUtils.judgeUseTime(pload.useTime))
						{
							xmlEntitys = (ArrayList<XmlEntity>) UrlServer.readXmlEntities(pload.content);
							handler.sendEmptyMessage(REFRESH_BRANDS);

						}
						else
						{
							// Fetches on a worker thread. The handler then applies the page on the
							// main thread, where the adapter and list view must be changed.
							new Thread()
							{
								@Override
								public void run()
								{
									// Same string as key1, built again inside the thread from the
									// current adapter size.
									String key = "apk:" + apk + ",scrsize:" + IntoActivity.getPx()
											+ ",app:soft,act:active,met:search,bid:" + bId + ",eid:" + eId + ",begin:"
											+ ma.activeList.size() + ",count:" + count;
									xmlEntitys = getMallList(key);
									handler.sendEmptyMessage(REFRESH_BRANDS);
									super.run();
								}
							}.start();
						}
					}
				}
				else
				{
					// With no network, only a still-valid cached page can be shown. Here the
					// offset comes from begin, set to the number of rows already in the adapter.
					if (!notified && lastItem == ma.getCount() + 1
							&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
					{
						notified = true;
						begin = ma.activeList.size();
						count = 20;
						pload_Dao = new PreloadDAO(SearchResultActivity0_0.this);
						final String key = "apk:" + apk + ",scrsize:" + IntoActivity.getPx()
								+ ",app:soft,act:active,met:search,bid:" + bId + ",eid:" + eId + ",begin:" + begin
								+ ",count:" + count;
						pload = pload_Dao.getPreload(StaticMethod.md5(key));
						if (pload != null && MallActiveUtils.judgeUseTime(pload.useTime))
						{
							xmlEntitys = (ArrayList<XmlEntity>) UrlServer.readXmlEntities(pload.content);
							if (xmlEntitys != null)
							{
								handler.sendEmptyMessage(REFRESH_BRANDS);
							}
						}
						else
						{
							// notified stays true here, so no further load starts until onScroll
							// sees the network back, re-adds the footer and clears it.
							lv_serch_brands.removeFooterView(llyout);
							Toast.makeText(SearchResultActivity0_0.this, R.string.urlError, 1000).show();
							is_connet_net = true;
						}
					}
				}

			}

		});
		lv_serch_brands.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Position getCount() is the footer row, so only data rows open a detail screen.
				// value[0] is passed on as "aid", and value[6] picks the screen: "1" opens
				// MallDetailActivity0_0, "2" opens FavorableDetailActivity0_0, and any other value
				// does nothing.
				if (position != ma.getCount())
				{
					String aid = ma.activeList.get(position).value[0];

					if (ma.activeList.get(position).value[6].equals("1"))
					{
						FrameActivity frameActivity = ((FrameActivity) getParent());

						int viewIndex = frameActivity.viewMap.get("HomeActivity");
						ViewFlipper container = (ViewFlipper) frameActivity.getWindow().findViewById(
								R.id.activity_flipper);

						container.removeView(container.getCurrentView());

						Intent intent = new Intent(SearchResultActivity0_0.this, MallDetailActivity0_0.class);
						// "act" lets the detail screen send the user back to this list.
						intent.putExtra("aid", aid);
						intent.putExtra("act", "SearchResultActivity0_0");
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						Window w = frameActivity.getLocalActivityManager().startActivity("MallDetailActivity0_0",
								intent);
						container.addView(w.getDecorView(), viewIndex);
						container.setDisplayedChild(viewIndex);
					}
					if (ma.activeList.get(position).value[6].equals("2"))
					{
						FrameActivity frameActivity = ((FrameActivity) getParent());

						int viewIndex = frameActivity.viewMap.get("HomeActivity");
						ViewFlipper container = (ViewFlipper) frameActivity.getWindow().findViewById(
								R.id.activity_flipper);

						container.removeView(container.getCurrentView());

						Intent intent = new Intent(SearchResultActivity0_0.this, FavorableDetailActivity0_0.class);
						intent.putExtra("aid", aid);
						intent.putExtra("act", "SearchResultActivity0_0");
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						Window w = frameActivity.getLocalActivityManager().startActivity("FavorableDetailActivity0_0",
								intent);
						container.addView(w.getDecorView(), viewIndex);
						container.setDisplayedChild(viewIndex);
					}

				}
				else if (position < ma.activeList.size())
				{ // the footer row has no entry of its own
					String aid = ma.activeList.get(position).value[0];
					if (ma.activeList.get(position).value[6].equals("1"))
					{
						pload_Dao = new PreloadDAO(SearchResultActivity0_0.this);
						final String key = "apk:" + apk + ",scrsize:" + IntoActivity.getPx()
								+ ",app:soft,act:active,met:edetail,aid:" + aid;
						pload = pload_Dao.getPreload(StaticMethod.md5(key));
						if (pload != null && MallActiveUtils.judgeUseTime(pload.useTime))
						{

							FrameActivity frameActivity = ((FrameActivity) getParent());

							int viewIndex = frameActivity.viewMap.get("HomeActivity");
							ViewFlipper container = (ViewFlipper) frameActivity.getWindow().findViewById(
									R.id.activity_flipper);

							container.removeView(container.getCurrentView());

							Intent intent = new Intent(SearchResultActivity0_0.this, MallDetailActivity0_0.class);
							intent.putExtra("aid", aid);
							intent.putExtra("act", "SearchResultActivity0_0");
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							Window w = frameActivity.getLocalActivityManager().startActivity("MallDetailActivity0_0",
									intent);
							container.addView(w.getDecorView(), viewIndex);
							container.setDisplayedChild(viewIndex);
						}
					}
					if (ma.activeList.get(position).value[6].equals("2"))
					{
						pload_Dao = new PreloadDAO(SearchResultActivity0_0.this);
						final String key = "apk:" + apk + ",scrsize:" + IntoActivity.getPx()
								+ ",app:soft,act:active,met:sdetail,aid:" + aid;
						pload = pload_Dao.getPreload(StaticMethod.md5(key));
						if (pload != null && MallActiveUtils.judgeUseTime(pload.useTime))
						{
							FrameActivity frameActivity = ((FrameActivity) getParent());

							int viewIndex = frameActivity.viewMap.get("HomeActivity");
							ViewFlipper container = (ViewFlipper) frameActivity.getWindow().findViewById(
									R.id.activity_flipper);

							container.removeView(container.getCurrentView());

							Intent intent = new Intent(SearchResultActivity0_0.this, FavorableDetailActivity0_0.class);
							intent.putExtra("aid", aid);
							intent.putExtra("act", "SearchResultActivity0_0");
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							Window w = frameActivity.getLocalActivityManager().startActivity(
									"FavorableDetailActivity0_0", intent);
							container.addView(w.getDecorView(), viewIndex);
							container.setDisplayedChild(viewIndex);
						}
					}

				}
			}

		});

	}

	/**
	 * Created in a field initializer on the thread that runs onCreate, so messages posted from the
	 * worker thread are handled on the main thread.
	 */
	Handler handler = new Handler()
	{

		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case REFRESH_BRANDS:
				// A null page, as from a failed load, leaves the footer attached; a non-null empty
				// page is handled below.
				if (xmlEntitys != null && xmlEntitys.size() > 0)
				{
					ma.addMoreData(xmlEntitys);
					// A page shorter than 20 is taken as the last one, so the footer comes off and
					// further loads stop.
					if (xmlEntitys.size() < 20)
					{
						lv_serch_brands.removeFooterView(llyout);
					}
					ma.notifyDataSetChanged();
				}
				else if (xmlEntitys != null)
				{
					// An empty page: there is nothing more to load.
					lv_serch_brands.removeFooterView(llyout);
				}
				// Cleared on every REFRESH_BRANDS, even when the page failed, so another scroll
				// can try again.
				notified = false;

				break;
			// Posted by checkSQL on a cache hit: parses the cached first page and shows it. The
			// footer is added only for a full page of 20, since more may follow.
			case INIT_METHOD:
				xmlEntitys = (ArrayList<XmlEntity>) UrlServer.readXmlEntities(pload.content);
				if (xmlEntitys != null && xmlEntitys.size() > 0)
				{
					ma = new MyAdater(SearchResultActivity0_0.this, xmlEntitys);
					if (xmlEntitys.size() == 20)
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
	 * Builds the first-page request key with begin 0 and count 20. Its MD5 is the cache key, and
	 * its JiaMi-encrypted form is joined onto the request address given to ComProgressDialog.
	 */
	public void init()
	{
		pload_Dao = new PreloadDAO(this);
		noticeDao = new ActiveNoticeDAO(this);
		final String key = "apk:" + apk + ",scrsize:" + IntoActivity.getPx()
				+ ",app:soft,act:active,met:search,bid:" + bId + ",eid:" + eId + ",begin:" + begin + ",count:" + count;
		dialog = ComProgressDialog.show(this, StaticMethod.createStr(new String[]
		{ "http://service.example/index.php?run=", new JiaMi().encryptor(key, "YOUR_ENCRYPTION_KEY") }),
				new ComProgressDialog.OnHttpCallBack()
				{

					@Override
					public boolean checkSQL()
					{
						// On a valid cache row, posts INIT_METHOD and returns false. Otherwise it
						// deletes the row and returns true, so the return value tells
						// ComProgressDialog which case occurred.
						pload = pload_Dao.getPreload(StaticMethod.md5(key));
						if (pload != null && !"".equals(pload) && MallActiveUtils.judgeUseTime(pload.useTime))
						{
							handler.sendEmptyMessage(INIT_METHOD);
						}
						else
						{
							pload_Dao.delete(StaticMethod.md5(key));
							return true;
						}
						return false;
					}

					@Override
					public void back(String data)
					{
						// Parses the response through getMallList(key, data), which checks the
						// cache again first. A full page of 20 gets the footer so scrolling can
						// fetch more; an empty or null result shows a toast instead of a list. The
						// dialog is dismissed on both paths.
						xmlEntitys = getMallList(key, data);
						if (xmlEntitys != null && xmlEntitys.size() > 0)
						{
							if (xmlEntitys.size() == 20)
							{
								lv_serch_brands.addFooterView(llyout);
							}
							ma = new MyAdater(SearchResultActivity0_0.this, xmlEntitys);
							lv_serch_brands.setAdapter(ma);
							dialog.dismiss();
						}
						else
						{
							dialog.dismiss();
							Toast.makeText(SearchResultActivity0_0.this, "该品牌暂无活动信息", 2000)
									.show();
						}
					}

					@Override
					public void doFailed()
					{
					}
				});
	}

	/**
	 * Adapter over activeList, the list handed to the constructor, which addMoreData extends in
	 * place. The first page's list and the adapter's list are therefore one object.
	 */
	class MyAdater extends BaseAdapter
	{

		public Context context;

		public List<XmlEntity> activeList;

		ViewHolder holder;

		AsyncImageLoader loader;

		LayoutInflater inflater;

		private Bitmap bitImage;

		private BitmapDrawable bd;

		private String imagePath;

		/**
		 * Counts only data rows; the ListView puts the footer after them, which is why the scroll
		 * and click code compare against getCount() and getCount() + 1.
		 */
		@Override
		public int getCount()
		{
			return activeList.size();
		}

		public MyAdater(Context con, List list)
		{
			super();
			this.context = con;
			this.activeList = list;
			loader = new AsyncImageLoader();
			inflater = LayoutInflater.from(con);
		}

		/**
		 * Returns the position rather than the entry; callers read ma.activeList directly.
		 */
		@Override
		public Object getItem(int position)
		{
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		/**
		 * Appends in place; callers must follow with notifyDataSetChanged, as the handler does.
		 */
		public void addMoreData(List<XmlEntity> moreXmlEntitys)
		{
			activeList.addAll(moreXmlEntitys);
		}

		/**
		 * Reuses the holder stored in a recycled view's tag. Entry fields used: value[1] text,
		 * value[2] image address, value[3] status, value[4] and value[5] times, and value[0] with
		 * value[6] for the notice lookup.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.brand_searchs, null);
				holder = new ViewHolder();
				holder.loadImage = (ComLoadImage2) convertView.findViewById(R.id.brand_head);
				holder.active_content = (ComTextView2) convertView.findViewById(R.id.brand_content);
				holder.active_status = (TextView) convertView.findViewById(R.id.brand_status);
				holder.active_time = (ComTextView2) convertView.findViewById(R.id.brand_time);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			// The skin background is decoded from file on every call; when decodeFile yields null,
			// the current background is left unchanged.
			imagePath = Skin.getSkinImg("bg_listimg.png");
			bitImage = BitmapFactory.decodeFile(imagePath);
			if (bitImage != null)
			{
				bd = new BitmapDrawable(bitImage);
				bd.setTargetDensity(IntoActivity.screenDensity);
				holder.loadImage.setBackgroundDrawable(bd);
			}

			holder.active_content.setText(activeList.get(position).value[1]);
			// Image download goes through ComLoadImage2 with the address in value[2]; the skin
			// bitmap above serves as the background behind it.
			holder.loadImage.download(activeList.get(position).value[2]);
			// value[3] picks the status label and skin badge from -1, 0 or 1. A value that isn't
			// an integer makes parseInt throw NumberFormatException.
			switch (Integer.parseInt(activeList.get(position).value[3]))
			{
			case -1:
				holder.active_status.setText(" 已结束");
				imagePath = Skin.getSkinImg("bg_state_3.png");
				bitImage = BitmapFactory.decodeFile(imagePath);
				if (bitImage != null)
				{
					bd = new BitmapDrawable(bitImage);
					bd.setTargetDensity(IntoActivity.screenDensity);
					holder.active_status.setBackgroundDrawable(bd);
				}
				break;
			case 0:
				// For status 0, the notice table is checked with the entry's id and type. State 1
				// selects bg_state_02.png and any other state selects bg_state_2.png, with the
				// same label in both cases.
				int noticeState = noticeDao.findNoticeById(Integer.parseInt(ma.activeList.get(position).value[0]),
						Integer.parseInt(ma.activeList.get(position).value[6]));
				if (noticeState == 1)
				{
					holder.active_status.setText("即将开始");
					imagePath = Skin.getSkinImg("bg_state_02.png");
					bitImage = BitmapFactory.decodeFile(imagePath);
					if (bitImage != null)
					{
						bd = new BitmapDrawable(bitImage);
						bd.setTargetDensity(IntoActivity.screenDensity);
						holder.active_status.setBackgroundDrawable(bd);
					}
				}
				else
				{
					holder.active_status.setText("即将开始");
					imagePath = Skin.getSkinImg("bg_state_2.png");
					bitImage = BitmapFactory.decodeFile(imagePath);
					if (bitImage != null)
					{
						bd = new BitmapDrawable(bitImage);
						bd.setTargetDensity(IntoActivity.screenDensity);
						holder.active_status.setBackgroundDrawable(bd);
					}
				}

				break;
			case 1:
				holder.active_status.setText("正在进行");
				imagePath = Skin.getSkinImg("bg_state_1.png");
				bitImage = BitmapFactory.decodeFile(imagePath);
				if (bitImage != null)
				{
					bd = new BitmapDrawable(bitImage);
					bd.setTargetDensity(IntoActivity.screenDensity);
					holder.active_status.setBackgroundDrawable(bd);
				}
				break;
			}
			// value[4] and value[5] are parsed as ints, each formatted by
			// StaticMethod.formatTimeTool, and joined with " - ".
			holder.active_time.setText(
				StaticMethod.formatTimeTool(Integer.parseInt(activeList.get(position).value[4])) + " - " + StaticMethod.formatTimeTool(Integer.parseInt(activeList.get(position).value[5])));

			return convertView;
		}

	}

	class ViewHolder
	{
		ComLoadImage2 loadImage;
		ComTextView2 active_content;
		TextView active_status;
		ComTextView2 active_time;
	}

	/**
	 * Rechecks the cache for this key, and a valid row wins. Otherwise the stale row is deleted
	 * and the given response body is parsed with the key.
	 */
	public ArrayList<XmlEntity> getMallList(String key, String data)
	{
		String md5key = StaticMethod.md5(key);
		pload = pload_Dao.getPreload(md5key);
		ArrayList<XmlEntity> mallList = null;
		if (pload != null && MallActiveUtils.judgeUseTime(pload.useTime))
		{
			mallList = (ArrayList<XmlEntity>) UrlServer.readXmlEntities(pload.content);
		}
		else
		{
			pload_Dao.delete(md5key);
			mallList = UrlServer.parseXml_Pull_Search_Results(SearchResultActivity0_0.this, key, data);
		}
		return mallList;
	}

	/**
	 * Same cache check, but on a miss the list comes from UrlServer.parseXml_Pull_2 with the key
	 * alone. The scroll listener calls this from a worker thread.
	 */
	public ArrayList<XmlEntity> getMallList(String key)
	{
		String md5key = StaticMethod.md5(key);
		pload = pload_Dao.getPreload(md5key);
		ArrayList<XmlEntity> mallList = null;
		if (pload != null && MallActiveUtils.judgeUseTime(pload.useTime))
		{
			mallList = (ArrayList<XmlEntity>) UrlServer.readXmlEntities(pload.content);
		}
		else
		{
			pload_Dao.delete(md5key);
			mallList = UrlServer.parseXml_Pull_2(SearchResultActivity0_0.this, key);
		}
		return mallList;
	}

	/**
	 * The back key repeats the back button's pop-and-restore and consumes the event; other keys
	 * get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{

			String act = App.result_count_forwards0_0.get(App.result_count_forwards0_0.size() - 1);
			if (act != null)
			{
				App.app.topActivityName = act;

				FrameActivity frameActivity = ((FrameActivity) getParent());
				int viewIndex = frameActivity.viewMap.get("HomeActivity");
				ViewFlipper container = (ViewFlipper) frameActivity.getWindow().findViewById(R.id.activity_flipper);

				container.removeView(container.getCurrentView());

				App.result_count_forwards0_0.remove(App.result_count_forwards0_0.size() - 1);
				Window w = frameActivity.getLocalActivityManager().getActivity(act).getWindow();
				frameActivity.getLocalActivityManager().getActivity(act).getIntent().putExtra("searched", true);
				container.addView(w.getDecorView(), viewIndex);
				container.setDisplayedChild(viewIndex);

			}

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
