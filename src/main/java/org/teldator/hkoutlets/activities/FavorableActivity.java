/*
 * Shows a paged list of promotional activities inside the host FrameActivity's ViewFlipper. Each
 * page holds 20 entries and is read from a preload cache, looked up by the MD5 of a request key,
 * or fetched from the network when that cache row is missing or expired. init() loads the first
 * page through ComProgressDialog. After that, an idle scroll that reaches the footer row builds
 * the next page's key from the adapter size and posts REFRESH_FAVORABLE, so the handler appends
 * the page on the UI thread. The notified flag blocks further page requests until the handler
 * clears it. Item clicks swap the current flipper view for the detail activity.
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
import android.widget.ImageView;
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

public class FavorableActivity extends Activity {

	/**
	 * Message codes for handler. REFRESH_FAVORABLE appends the page held in xmlEntitys, and
	 * INIT_FAVORABLE_DATA builds the adapter from the cached first page in pload.
	 */
	public final int REFRESH_FAVORABLE = 1;
	public final int REFRESH_FAVORABLE_HEAD_PIC = 2;
	public final int INIT_FAVORABLE_DATA = 3;

	private String apk;
	private String eId;
	private LinearLayout llayout;
	private PreloadDAO pload_Dao = null;
	private Preload pload = null;
	/**
	 * Holds the page that was loaded last. A background thread or the scroll listener writes it,
	 * and the handler reads it after the matching message arrives.
	 */
	private ArrayList<XmlEntity> xmlEntitys = null;
	/**
	 * begin and count form the paging window inside the request key. begin starts at 0 for the
	 * first page and is later reset to the adapter size, and count stays 20, the same full-page
	 * size the footer checks compare against.
	 */
	private int begin = 0;
	private int count = 20;
	private MyAdater ma = null;
	private Button favorable_btn_back;
	private Button favorable_btn_search;
	private ListView favorableListView;
	/**
	 * Index one past the last visible row. With 20 entries plus the footer, a first visible row of
	 * 12 and 9 visible rows give 21, which equals getCount() + 1 and marks the footer as reached.
	 */
	private int lastItem = 0;
	ComProgressDialog dialog;
	/**
	 * Set while a next-page load is pending, so repeated idle scrolls at the bottom send only one
	 * request.
	 */
	boolean notified;
	private ActiveNoticeDAO noticeDao;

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
		setContentView(R.layout.favorable);
		
		App.app.topActivityName = "FavorableActivity";

		apk = App.app.apk;
		eId = App.app.eid;

		favorable_btn_back = (Button) this.findViewById(R.id.favorable_btn_back);
		favorable_btn_search = (Button) this.findViewById(R.id.favorable_btn_search);

		favorableListView = (ListView) this.findViewById(R.id.lv_favorables);
		// Inflated once and reused as the list footer. The code adds and removes it as paging
		// state changes.
		llayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.progressbar, null);

		// Must run after apk and eId are read and the views are found, because the first-page key
		// and the callbacks use them.
		init();

		// Each row fades in over 50 ms while sliding down from one row height above over 200 ms.
		// The 0.5 delay starts each row half the set's 200 ms length, 100 ms, after the one before
		// it.
		AnimationSet set = new AnimationSet(true);

		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(50);
		set.addAnimation(animation);

		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(200);
		set.addAnimation(animation);

		LayoutAnimationController controller = new LayoutAnimationController(set, 0.50f);

		favorableListView.setLayoutAnimation(controller);
		favorable_btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The cast requires this activity to be hosted by FrameActivity.
				FrameActivity fa = (FrameActivity) getParent();
				fa.initHome();
			}
		});

		favorable_btn_search.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FrameActivity fa = (FrameActivity) getParent();
				// Looks up the flipper slot registered for this activity and removes the current
				// view. It then starts BrandSearchActivity2 through the local activity manager and
				// puts its decor view into the same slot. The "act" extra names this activity as
				// the caller.
				int index = fa.viewMap.get("FavorableActivity");

				ViewFlipper vf = (ViewFlipper) fa.getWindow()
						.findViewById(R.id.activity_flipper);
				vf.removeView(vf.getCurrentView());

				Intent intent = new Intent(FavorableActivity.this,
						BrandSearchActivity2.class);
				intent.putExtra("act", "FavorableActivity");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window w = fa.getLocalActivityManager().startActivity(
						"BrandSearchActivity2", intent);
				vf.addView(w.getDecorView(), index);
				vf.setDisplayedChild(index);
			}
		});


		favorableListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// is_connet_net is set only after an offline load fails. Once the network is back,
				// the footer is re-added and notified is cleared so the next bottom scroll can
				// load again.
				if (UrlServer.checkNetworkInfo()) {
					if (is_connet_net) {
						favorableListView.addFooterView(llayout);
						is_connet_net = false;
						notified = false;
					}
				}

				lastItem = firstVisibleItem + visibleItemCount;
			}

			@Override
			public void onScrollStateChanged(final AbsListView view, final int scrollState) {
				final Message msg = handler.obtainMessage();
				msg.what = REFRESH_FAVORABLE;
				if (UrlServer.checkNetworkInfo()) {
					// Loads only when no request is pending, the footer row is the last visible
					// one and scrolling has stopped.
					if (!notified && lastItem == ma.getCount() + 1 &&  /** 滑动到底部 **/
							scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						notified = true;
						// The next page starts where the list ends. For example, after 40 entries
						// the key asks for begin 40, count 20.
						begin = ma.activeList.size();
						count = 20;
						if (pload_Dao == null) {
							pload_Dao = new PreloadDAO(FavorableActivity.this);
						}
						final String key = "apk:" + apk + ",scrsize:"
								+ IntoActivity.getPx()	+ ",app:soft,act:active,met:slist,eid:" + eId + ",begin:"
								+ 	ma.activeList.size() + ",count:" + count;

						pload = pload_Dao.getPreload(StaticMethod.md5(key));
						// A fresh cache entry is parsed right here on the UI thread. Otherwise
						// getMallList runs on a new thread, and the message carries its result
						// back to the handler's thread.
						if (pload != null && MallActiveUtils.judgeUseTime(pload.useTime)) {
							xmlEntitys = (ArrayList<XmlEntity>) UrlServer
									.readXmlEntities(pload.content);
							handler.sendEmptyMessage(REFRESH_FAVORABLE);
						} else {
							// 后台线程加载下一页
							new Thread() {
								@Override
								public void run() {
									xmlEntitys = getMallList(key);
									handler.sendEmptyMessage(REFRESH_FAVORABLE);
									super.run();
								}
							}.start();
						}
						
					}
				} else {
					// Offline, only a fresh cache entry can supply the next page.
					if (!notified && lastItem == ma.getCount() + 1 &&  /** 滑动到底部 **/
							scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

						notified = true;
						begin = ma.activeList.size();
						count = 20;
						if (pload_Dao == null) {
							pload_Dao = new PreloadDAO(FavorableActivity.this);
						}
						// Offline, the key uses the begin counter, which was just set to the
						// adapter size, so it is the same cache key as the online one.
						final String key = "apk:" + apk + ",scrsize:"
								+ IntoActivity.getPx()	+ ",app:soft,act:active,met:slist,eid:" + eId + ",begin:"
								+ begin + ",count:" + count;

						pload = pload_Dao.getPreload(StaticMethod.md5(key));
						// With no usable cache, is_connet_net is set so onScroll restores the
						// footer once the network returns. The footer is removed and an error
						// toast is shown, and notified stays true until then.
						if (pload == null || !MallActiveUtils.judgeUseTime(pload.useTime)){
							is_connet_net = true;
							favorableListView.removeFooterView(llayout);
							Toast.makeText(FavorableActivity.this,
									R.string.urlError, 1000).show();
						}else {
							xmlEntitys = (ArrayList<XmlEntity>) UrlServer
									.readXmlEntities(pload.content);

							if (xmlEntitys != null)
								handler.sendEmptyMessage(REFRESH_FAVORABLE);
						}
						
					}
				}
			}
		});

		favorableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				// The footer row has no entry of its own.
				final String aid = position != ma.getCount() ? ma.activeList.get(position).value[0] : null;
				// 点击更多列表的监听
				if (position == ma.getCount()) {
					pload_Dao = new PreloadDAO(FavorableActivity.this);
					final String key = StaticMethod
							.createStr(new String[] { "apk:", apk, ",scrsize:", IntoActivity.getPx(),
									",app:soft,act:active,met:sdetail,aid:", aid });

					pload = pload_Dao.getPreload(StaticMethod.md5(key));

					if (pload != null
							&& MallActiveUtils.judgeUseTime(pload.useTime)) {

						// 上下文 View切换方式
						FrameActivity fa = (FrameActivity) getParent();
						int index = fa.viewMap
								.get("FavorableActivity");

						ViewFlipper vf = (ViewFlipper) fa.getWindow()
								.findViewById(R.id.activity_flipper);
						vf.removeView(vf.getCurrentView());

						Intent intent = new Intent(
								FavorableActivity.this,
								FavorableDetailActivity.class);
						intent.putExtra("aid", aid);
						intent.putExtra("act", "FavorableActivity");
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						Window w = fa.getLocalActivityManager()
								.startActivity(
										"FavorableDetailActivity",
										intent);
						vf.addView(w.getDecorView(), index);
						vf.setDisplayedChild(index);

					}

				} else {

					// 上下文 View切换方式
					FrameActivity fa = (FrameActivity) getParent();
					int index = fa.viewMap.get("FavorableActivity");

					ViewFlipper vf = (ViewFlipper) fa.getWindow().findViewById(
							R.id.activity_flipper);
					vf.removeView(vf.getCurrentView());

					Intent intent = new Intent(FavorableActivity.this,
							FavorableDetailActivity.class);
					intent.putExtra("aid", aid);
					intent.putExtra("act", "FavorableActivity");
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					Window w = fa.getLocalActivityManager().startActivity(
							"FavorableDetailActivity", intent);
					vf.addView(w.getDecorView(), index);
					vf.setDisplayedChild(index);

				}

			}
		});

	}

	@SuppressWarnings("unchecked")
	public void init() {

		xmlEntitys = new ArrayList<XmlEntity>();

		pload_Dao = new PreloadDAO(this);
		noticeDao = new ActiveNoticeDAO(this);

		// Uses begin 0 and count 20, so this key matches the cache row for the first page.
		final String key = "apk:" + apk + ",scrsize:"
				+ IntoActivity.getPx()	+ ",app:soft,act:active,met:slist,eid:" + eId + ",begin:"
				+ begin + ",count:" + count;

		// The request URL is the server base followed by the key encrypted with JiaMi. The three
		// callbacks below supply the cache check, the response handling and the failure handling.
		dialog = ComProgressDialog
				.show(this, StaticMethod.createStr(new String[] {
						"http://api.example/index.php?run=",
						new JiaMi().encryptor(key, "ENCRYPTION_KEY_PLACEHOLDER") }),
						new ComProgressDialog.OnHttpCallBack() {

							// Parses the response for this key. The footer is added only when
							// exactly 20 entries arrive, meaning more may follow. A null or empty
							// result sets no adapter, and the dialog is dismissed in every case.
							public void back(String result) {
								xmlEntitys = UrlServer.parseXml_Pull_2(
										FavorableActivity.this, key, result);

								/** set the adapter **/
								if (xmlEntitys != null && xmlEntitys.size() > 0) {
									ma = new MyAdater(FavorableActivity.this,
											xmlEntitys);

									if (xmlEntitys.size() == 20) {
										favorableListView.addFooterView(llayout);
									}
									favorableListView.setAdapter(ma);
								}

								dialog.dismiss();
							}

							@Override
							public boolean checkSQL() {

								pload = pload_Dao
										.getPreload(StaticMethod.md5(key));

								boolean b = false;

								if (pload == null
										|| "".equals(pload)
										|| !MallActiveUtils
												.judgeUseTime(pload.useTime)) {
									pload_Dao.delete(StaticMethod.md5(key));
									b = true;
								} else {
									handler.sendEmptyMessage(INIT_FAVORABLE_DATA);
									b = false;
								}

								return b;
							}

							@Override
							public void doFailed() {
								// Records this activity on the host through invailedName, with
								// invailedViewIndex set to one below the host's current viewIndex.
								FrameActivity fa = (FrameActivity) getParent();
								fa.invailedName = "FavorableActivity";
								fa.invailedViewIndex = fa.viewIndex - 1;
							}

						});

	}

	/**
	 * Runs on a background thread during paging. It returns the cached page if it is still fresh;
	 * otherwise it deletes the stale row and fetches from the network. The result may be null,
	 * which the handler ignores.
	 */
	public ArrayList<XmlEntity> getMallList(String key) {
		ArrayList<XmlEntity> x = null;
		String md5key = StaticMethod.md5(key);
		pload = pload_Dao.getPreload(md5key);

		if (pload == null || !MallActiveUtils.judgeUseTime(pload.useTime)) {
			pload_Dao.delete(md5key);
			x = UrlServer.parseXml_Pull_2(this, key);
		} else {
			x = (ArrayList<XmlEntity>) UrlServer.readXmlEntities(pload.content);
		}

		return x;

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Set when an offline page load finds no usable cache, and cleared by onScroll once the
	 * network is available again.
	 */
	boolean is_connet_net = false;
	/**
	 * Created as the activity is constructed on the UI thread, so every message, including those
	 * sent from the paging thread, is handled there.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_FAVORABLE:
				/** 更新Adapter **/
				if (xmlEntitys != null && xmlEntitys.size() > 0) {
					ma.addMoreData(xmlEntitys);

					// A short page is the last one. For example, 13 entries means nothing follows,
					// so the footer is removed.
					if (xmlEntitys.size() < 20) {
						favorableListView.removeFooterView(llayout);
					}

					ma.notifyDataSetChanged();
				} else if (xmlEntitys != null) {
					// An empty page: there is nothing more to load.
					favorableListView.removeFooterView(llayout);
				}

				// Cleared for every REFRESH_FAVORABLE message so a later bottom scroll can request
				// the next page.
				notified = false;

				break;
			case INIT_FAVORABLE_DATA:
				// pload was set by checkSQL just before it posted this message.
				xmlEntitys = (ArrayList<XmlEntity>) UrlServer
						.readXmlEntities(pload.content);

				if (xmlEntitys != null && xmlEntitys.size() > 0) {
					ma = new MyAdater(FavorableActivity.this, xmlEntitys);

					if (xmlEntitys.size() == 20) {
						favorableListView.addFooterView(llayout);
					}

					favorableListView.setAdapter(ma);

				}

				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Keeps the list it is given by reference, so addMoreData grows that same list and getCount
	 * follows it.
	 */
	class MyAdater extends BaseAdapter {

		private class ViewHolder {
			// 优惠图片
			public ImageView img_favorable_head;
			// 优惠活动名
			public ComTextView2 txt_favorable_content;
			// 活动状态
			public TextView txt_favorable_status;
			// 活动时间
			public ComTextView2 txt_favorable_time;
		}

		ViewHolder holder;

		LayoutInflater inflater;
		// Load Image Thread
		AsyncImageLoader loader;

		private String imagePath;

		private BitmapDrawable bd;

		Bitmap bitImage;

		// 上下文
		public Context context;

		/**
		 * In each entry's value array, index 0 is the id, 1 the title, 2 the image URL, 3 the
		 * status, and 4 and 5 the start and end times, all parsed as ints where needed.
		 */
		public List<XmlEntity> activeList;

		public MyAdater(Context con, List list) {
			context = con;
			activeList = list;
			loader = new AsyncImageLoader();
			inflater = LayoutInflater.from(con);
		}

		public int getCount() {
			return activeList.size();
		}

		public Object getItem(int position) {
			return 0;
		}

		public long getItemId(int position) {
			return position;
		}

		// 加载更多数据
		public void addMoreData(List<XmlEntity> moreXmlEntitys) {
			activeList.addAll(moreXmlEntitys);

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Rows are recycled. A new row caches its child views in a ViewHolder tag, and a
			// reused row reads them back from it.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_favorables, null);
				holder = new ViewHolder();
				holder.img_favorable_head = (ComLoadImage2) convertView
						.findViewById(R.id.favorable_head);
				holder.txt_favorable_content = (ComTextView2) convertView
						.findViewById(R.id.favorable_content);
				holder.txt_favorable_status = (TextView) convertView
						.findViewById(R.id.favorable_status);
				holder.txt_favorable_time = (ComTextView2) convertView
						.findViewById(R.id.favorable_time);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			imagePath = Skin.getSkinImg("bg_listimg.png");
			// decodeFile returns null when the skin file is missing, and then the row keeps
			// whatever background it already had.
			bitImage = BitmapFactory.decodeFile(imagePath);

			if (bitImage != null) {
				bd = new BitmapDrawable(bitImage);
				bd.setTargetDensity(IntoActivity.screenDensity);
				holder.img_favorable_head.setBackgroundDrawable(bd);
			}

			// 活动主题
			holder.txt_favorable_content.setText(activeList.get(position).value[1]);
			// 活动是否开始
			switch (Integer.parseInt(activeList.get(position).value[3])) {
			// 进行中
			case 1:
				// Status value[3] maps 1 to in progress, -1 to ended and 0 to upcoming. Any other
				// number leaves the recycled status text unchanged, and non-numeric text throws
				// NumberFormatException.
				holder.txt_favorable_status.setText("正在进行");
				imagePath = Skin.getSkinImg("bg_state_1.png");
				bitImage = BitmapFactory.decodeFile(imagePath);
				if (bitImage != null) {
					bd = new BitmapDrawable(bitImage);
					bd.setTargetDensity(IntoActivity.screenDensity);
					holder.txt_favorable_status.setBackgroundDrawable(bd);
				}
				break;
			// 已结束
			case -1:
				holder.txt_favorable_status.setText("  已结束");
				imagePath = Skin.getSkinImg("bg_state_3.png");
				bitImage = BitmapFactory.decodeFile(imagePath);
				if (bitImage != null) {
					bd = new BitmapDrawable(bitImage);
					bd.setTargetDensity(IntoActivity.screenDensity);
					holder.txt_favorable_status.setBackgroundDrawable(bd);
				}
				break;
			// 即将开始
			case 0:
				
				// For an upcoming activity, a notice lookup of type 2 returning 1 selects the
				// bg_state_02 image. Any other result falls through to bg_state_2, with the same
				// text in both cases.
				int i = noticeDao.findNoticeById(Integer.parseInt(ma.activeList.get(position).value[0]), 2);
				System.out.println("Favorable列表是否提醒：i:" + i);
				if (i == 1) {
					
					holder.txt_favorable_status.setText("即将开始");
					imagePath = Skin.getSkinImg("bg_state_02.png");
					bitImage = BitmapFactory.decodeFile(imagePath);
					if (bitImage != null) {
						bd = new BitmapDrawable(bitImage);
						bd.setTargetDensity(IntoActivity.screenDensity);
						holder.txt_favorable_status.setBackgroundDrawable(bd);
					}
					break;
					
				}
				holder.txt_favorable_status.setText("即将开始");
				imagePath = Skin.getSkinImg("bg_state_2.png");
				bitImage = BitmapFactory.decodeFile(imagePath);
				if (bitImage != null) {
					bd = new BitmapDrawable(bitImage);
					bd.setTargetDensity(IntoActivity.screenDensity);
					holder.txt_favorable_status.setBackgroundDrawable(bd);
				}
				break;
			}
			// 活动时间
			holder.txt_favorable_time.setText(StaticMethod
					.formatTimeTool(Integer.parseInt(activeList.get(position).value[4]))
					+ " - "
					+ StaticMethod.formatTimeTool(Integer.parseInt(activeList
							.get(position).value[5])));

			((ComLoadImage2) holder.img_favorable_head).download(activeList
					.get(position).value[2]);
			return convertView;
		}

	}

}
