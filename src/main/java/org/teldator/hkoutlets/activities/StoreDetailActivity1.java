/*
 * Shows one store's detail page inside the parent FrameActivity's ViewFlipper, for the store named
 * by the "sid" extra. The store data comes from a cached Preload row or from a server response,
 * and it fills the name, rating, address, description, contact, website and phone buttons, plus a
 * Gallery of brand logos. init() builds the request key and hands it to ComProgressDialog:
 * checkSQL posts message 6 when the cache can be used, and back parses a fresh response. Both
 * paths fill the views from xmlTreeEntity, where entry 0 is the store and entries 1..n are its
 * brands. A logo cell with no local file starts a thread that downloads and saves the image, then
 * posts REFRESH_BRANDS so the handler can update that cell on the UI thread. Each move to another
 * page (brand search, search results, or back to the favorable detail) replaces the flipper's
 * current view at the "MallActivity" index.
 */
package org.teldator.hkoutlets.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.List;

import org.teldator.hkoutlets.R;
import org.teldator.hkoutlets.app.App;
import org.teldator.hkoutlets.component.ComProgressDialog;
import org.teldator.hkoutlets.custom.ComLoadImage3;
import org.teldator.hkoutlets.dao.PreloadDAO;
import org.teldator.hkoutlets.entity.Preload;
import org.teldator.hkoutlets.entity.XmlEntity;
import org.teldator.hkoutlets.entity.XmlTreeEntity;
import org.teldator.hkoutlets.skin.Skin;
import org.teldator.hkoutlets.urls.UrlServer;
import org.teldator.hkoutlets.utils.FileUtils;
import org.teldator.hkoutlets.utils.ImageUtils;
import org.teldator.hkoutlets.utils.JiaMi;
import org.teldator.hkoutlets.utils.MallActiveUtils;
import org.teldator.hkoutlets.utils.StaticMethod;

public class StoreDetailActivity1 extends Activity {
	/* 刷新店铺内容 */
	public static final int REFRESH_STORE_CONTENT = 1;
	/* 刷新店铺logo */
	public static final int REFRESH_STORE_LOGO = 2;
	/* 刷新品牌logo */
	public static final int REFRESH_STORE_BRANDS_LOGO = 3;
	/* 刷新评分 */
	public static final int REFRESH_STORE_RATING = 4;
	/* 跳转到品牌分类搜索页面 */
	public static final int FORWARD_TO_BRAND_SEARCH = 5;
	/* 刷新品牌列表 */
	public static final int REFRESH_BRANDS = 7;

	/* 店铺名 */
	private TextView store_name;
	/* 店铺描述 */
	private TextView store_discribe;
	/* 店铺联系 */
	private TextView store_contact;
	/* 店铺地址 */
	private TextView store_shop_address;
	/* 店铺logo */
	private ComLoadImage3 loadImage_storeLogo;
	/* 品牌文字描述 */
	private TextView store_brands;
	/* 品牌logo */
	private Gallery store_bands;
	/* 进入品牌网站按钮 */
	private Button store_btn_website;
	/* 商铺打电话给商铺按钮 */
	private Button store_btn_callphone;
	/* 品牌搜索按钮 */
	private Button store_btn_search;
	/* 评分 */
	private RatingBar store_ratingbar;
	/* 进行评分按钮 */
	private Button tating_show_btn;
	/* 店铺滚动 */
	private ScrollView store_scrollview;

	/**
	 * Shared scratch fields that MyAdapter.getView overwrites while building the loading
	 * placeholder for a brand cell.
	 */
	Bitmap bitmap;
	private ImageView btn_gallery_left;
	private ImageView btn_gallery_right;
	BitmapDrawable bd;

	/**
	 * Copied from App.app.apk in onCreate; it is part of both the detail request key and the
	 * rating request string.
	 */
	private String apk;
	String imagePath;
	ComProgressDialog dialog;
	/**
	 * One holder reference shared by the adapter and the handler; getView and the REFRESH_BRANDS
	 * branch each reassign it before use, so it only means the cell most recently handled.
	 */
	ViewHandler view_handler;
	private PreloadDAO ploadDao = null;
	private Preload pload = null;
	/**
	 * Store id taken from the launching intent's "sid" extra; it is sent with both the detail
	 * request and the rating request.
	 */
	private String sid = null;
	/**
	 * Parsed store record. Entry 0's value array holds name [1], logo path [2], score [3], address
	 * [4], description HTML [5], contact HTML [6], phone [7] and website host [8]. Entries from 1
	 * onward are brands, with id [0], name [1] and logo path [2].
	 */
	private XmlTreeEntity xmlTreeEntity = null;
	private MyAdapter store_ma = null;
	/**
	 * Brand logo paths copied from entries 1..n, so gallery position p corresponds to xmlEntities
	 * index p + 1.
	 */
	ArrayList<Object> store_logos1;
	/**
	 * Response to a rating submission: value[1] is the new score on the server's scale and
	 * value[2] is a message shown to the user.
	 */
	private ArrayList<XmlEntity> storeXmlEntitys;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.store_detail);
		App.app.topActivityName = "StoreDetailActivity1";
		// Expects the launching intent to carry extras with a "sid" string.
		this.sid = this.getIntent().getExtras().getString("sid");
		this.apk = App.app.apk;
		this.loadImage_storeLogo = (ComLoadImage3) this
				.findViewById(R.id.store_logo);

		// Skin image used as the frame behind the store logo; if the file cannot be decoded, the
		// default background is kept.
		String imagePath = Skin.getSkinImg("bian_shangpuimg.png");
		Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
		if (bitmap != null) {
			BitmapDrawable bd = new BitmapDrawable(bitmap);
			bd.setTargetDensity(IntoActivity.screenDensity);

			this.loadImage_storeLogo.setBackgroundDrawable(bd);
		}

		this.store_ratingbar = (RatingBar) this
				.findViewById(R.id.store_ratingbar);
		// The rating bar, submit button, brand label, content scroll view and gallery arrows start
		// hidden, and the data callbacks or gallery selection reveal them later.
		this.store_ratingbar.setVisibility(View.GONE);
		this.store_name = (TextView) this.findViewById(R.id.store_name);
		this.store_shop_address = (TextView) this
				.findViewById(R.id.store_shop_address);
		this.store_discribe = (TextView) this.findViewById(R.id.store_discribe);
		this.store_contact = (TextView) this.findViewById(R.id.store_contact);
		this.store_btn_website = (Button) this
				.findViewById(R.id.store_btn_website);
		this.store_btn_callphone = (Button) this
				.findViewById(R.id.store_btn_callphone);
		this.store_bands = (Gallery) this.findViewById(R.id.store_brands_logos);
		this.tating_show_btn = (Button) this.findViewById(R.id.tating_show_btn);
		this.tating_show_btn.setVisibility(View.GONE);
		this.store_brands = (TextView) this.findViewById(R.id.store_brands);
		this.store_brands.setVisibility(View.GONE);
		this.store_scrollview = (ScrollView) this
				.findViewById(R.id.store_scrollview);
		this.store_scrollview.setVisibility(View.GONE);
		this.btn_gallery_left = (ImageView) this
				.findViewById(R.id.btn_gallery_left);
		this.btn_gallery_left.setVisibility(View.GONE);
		this.btn_gallery_right = (ImageView) this
				.findViewById(R.id.btn_gallery_right);
		this.btn_gallery_right.setVisibility(View.GONE);
		this.store_btn_search = (Button) this.findViewById(R.id.store_btn_search);
		// init() runs only after every view is bound, because its callbacks and the handler write
		// straight into these fields.
		init();
		// 商铺返回上一活动优惠详情
		Button btn_favorable_back = (Button) this.findViewById(R.id.store_btn_back);
		btn_favorable_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Same steps as the BACK key in onKeyDown: the cached FavorableDetailActivity1
				// window is reused rather than a new activity started.
				App.app.topActivityName = "FavorableDetailActivity1";
				FrameActivity fa = (FrameActivity) StoreDetailActivity1.this
						.getParent();
				// viewMap gives the flipper slot for this tab, and the current view is removed
				// before the new decor view is inserted at that same index, so the slot holds one
				// page at a time.
				int viewIndex = fa.viewMap.get("MallActivity");
				ViewFlipper flipper = (ViewFlipper) fa.getWindow()
						.findViewById(R.id.activity_flipper);
				flipper.removeView(flipper.getCurrentView());

				Activity favorableDetailActivity = fa
						.getLocalActivityManager().getActivity(
								"FavorableDetailActivity1");

				Window w = favorableDetailActivity.getWindow();
				flipper.addView(w.getDecorView(), viewIndex);
				flipper.setDisplayedChild(viewIndex);
			}
		});
		
		/**
		 * 点击品牌搜索进入品牌分类搜索列表页面
		 */
		store_btn_search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FrameActivity fa = (FrameActivity) StoreDetailActivity1.this
						.getParent();
				int viewIndex = fa.viewMap.get("MallActivity");
				ViewFlipper flipper = (ViewFlipper) fa.getWindow()
						.findViewById(R.id.activity_flipper);
				flipper.removeView(flipper.getCurrentView());
				Intent brandSearchActivity = new Intent(
						StoreDetailActivity1.this, BrandSearchActivity1.class);
				brandSearchActivity.putExtra("act", "StoreDetailActivity1");
				// CLEAR_TOP is set together with the "act" extra, which names this page as the one
				// that opened the search.
				brandSearchActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				App.app.topActivityName = "BrandSearchActivity1";
				Window w = fa.getLocalActivityManager().startActivity(
						"BrandSearchActivity1", brandSearchActivity);
				flipper.addView(w.getDecorView(), viewIndex);
				flipper.setDisplayedChild(viewIndex);
				
				
			}
		});

		// 店铺滚动品牌
		this.store_bands
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// xmlEntities includes the store row, so its size is the brand count plus
						// one. For example, with size 6: position 0 hides the left arrow and shows
						// the right one (6 - 0 > 2); position 4 shows the left one and hides the
						// right one (6 - 4 < 3). Position 1 matches neither left-arrow test, so
						// the left arrow keeps its previous state.
						if (xmlTreeEntity.xmlEntities != null
								&& xmlTreeEntity.xmlEntities.size() > 0) {
							if (xmlTreeEntity.xmlEntities.size() > 3) {
								btn_gallery_right.setVisibility(View.VISIBLE);
							}
							if (position > 1) {
								btn_gallery_left.setVisibility(View.VISIBLE);
							}

							if (position < 1) {
								btn_gallery_left.setVisibility(View.GONE);
							}

							if (xmlTreeEntity.xmlEntities.size() - position < 3) {
								btn_gallery_right.setVisibility(View.GONE);
							}
							if (xmlTreeEntity.xmlEntities.size() - position > 2) {
								btn_gallery_right.setVisibility(View.VISIBLE);
							}
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});

		// 进入品牌网站
		this.store_btn_website.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (xmlTreeEntity.xmlEntities != null
						&& xmlTreeEntity.xmlEntities.size() > 0
						&& xmlTreeEntity.xmlEntities.get(0).value[8] != null
						&& !"".equals(xmlTreeEntity.xmlEntities.get(0).value[8])) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					Uri content_url = Uri
							.parse("http://"
									+ xmlTreeEntity.xmlEntities.get(0).value[8]);
					intent.setData(content_url);
					StoreDetailActivity1.this.startActivity(intent);
				}

			}
		});

		// 商铺打电话给商铺
		this.store_btn_callphone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				new AlertDialog.Builder(StoreDetailActivity1.this)
						.setTitle("拨打电话到商铺")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										// The number is read from entry 0 when the user confirms.
										// When it is empty the loaders have already disabled this
										// button, and ACTION_CALL dials straight away without
										// showing the dialer.
										String callphone_to_store_Number = xmlTreeEntity.xmlEntities
												.get(0).value[7];
										if (callphone_to_store_Number != null
												&& !"".equals(callphone_to_store_Number)) {
											Intent myIntentDial = new Intent(
													Intent.ACTION_CALL, Uri
															.parse("tel:"
																	+ xmlTreeEntity.xmlEntities
																			.get(0).value[7])); // 利用intent拨打电话
											StoreDetailActivity1.this
													.startActivity(myIntentDial);
										}

									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										arg0.dismiss();
									}
								}).show();

			}
		});

		// 评分到商铺
		this.store_ratingbar
				.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
					@Override
					public void onRatingChanged(RatingBar rating,
							float progress, boolean fromTouch) {
						// The submit button appears only for changes the user makes by touch;
						// ratings set in code, including the one applied after a successful
						// submission, hide it again.
						if (fromTouch) {
							tating_show_btn.setVisibility(View.VISIBLE);
							tating_show_btn
									.setBackgroundResource(R.drawable.btn_pingfen);
						} else {
							tating_show_btn.setVisibility(View.GONE);
						}
						// 评分按钮发送评分到url地址服务器
						tating_show_btn.setOnTouchListener(new View.OnTouchListener() {
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								if (event.getAction() == MotionEvent.ACTION_DOWN) {
									v.setBackgroundResource(R.drawable.btn_pingfen_hover);
								}
								if (event.getAction() == MotionEvent.ACTION_UP) {
									v.setBackgroundResource(R.drawable.btn_pingfen);
								}
								return false;
							}
						});
						tating_show_btn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								tating_show_btn.setVisibility(View.GONE);
								if (UrlServer.checkNetworkInfo()) {
									// Stars are doubled to the server's scale: 3.5 stars gives
									// 7.0, sent as "score:7.0". A zero rating is rejected locally.
									float rating_score = store_ratingbar.getRating() * 2;
									if (rating_score == 0) {
										Toast.makeText(
												StoreDetailActivity1.this,
												"评分不能为0",
												1000).show();
									} else {
										final String store_apk = "apk:"
												+ apk
												+ ",scrsize:"
												+ IntoActivity.getPx()
												+ ",app:soft,act:store,met:score,sid:"
												+ sid + ",score:" + rating_score;
										// The network parse runs off the UI thread, and its result
										// is applied through runOnUiThread.
										new Thread() {
											public void run() {
												storeXmlEntitys = UrlServer
														.parseXml_Pull_2(StoreDetailActivity1.this, store_apk);
												runOnUiThread(new Runnable() {
													public void run() {
														if(storeXmlEntitys != null && storeXmlEntitys.size() > 0) {
															// Halves the server score back to stars, so "9"
															// becomes 4.5. An empty or null response gives the
															// failure toast.
															store_ratingbar.setRating(Float.parseFloat(storeXmlEntitys.get(0).value[1])/2);
															Toast.makeText(StoreDetailActivity1.this, storeXmlEntitys.get(0).value[2], 1000).show();
															}else {
																Toast.makeText(StoreDetailActivity1.this, "评分失败", 1000).show();
														}
													}
												});
											}
										}.start();
									}
								} else {
									Toast.makeText(StoreDetailActivity1.this,
											R.string.urlError, 1000)
											.show();
								}
							}
						});
					}
				});
		/**
		 * 点击品牌结果进入品牌详情页面
		 */
		store_bands.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Message msg = handler.obtainMessage();
				msg.what = FORWARD_TO_BRAND_SEARCH;
				// position + 1 skips the store row at entry 0; a click on a brand with an empty id
				// does nothing.
				String store_brand_id = xmlTreeEntity.xmlEntities.get(position + 1).value[0];
				if(store_brand_id != null && !"".equals(store_brand_id)){
					msg.obj = store_brand_id;
					handler.sendMessage(msg);
				}
				
			}
		});
	}

	/**
	 * Created on the UI thread, so every branch runs there. It handles FORWARD_TO_BRAND_SEARCH,
	 * REFRESH_BRANDS from the logo threads, and 6 for a cache hit.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == FORWARD_TO_BRAND_SEARCH) {
				String store_brand_id = (String) msg.obj;

				FrameActivity fa = (FrameActivity) StoreDetailActivity1.this
						.getParent();
				int viewIndex = fa.viewMap.get("MallActivity");
				ViewFlipper flipper = (ViewFlipper) fa.getWindow()
						.findViewById(R.id.activity_flipper);
				flipper.removeView(flipper.getCurrentView());
				Intent searchResultActivity = new Intent(
						StoreDetailActivity1.this, SearchResultActivity1.class);
				// Opens the search results for the clicked brand, passing its id as "bid".
				searchResultActivity.putExtra("bid", store_brand_id);
				searchResultActivity.putExtra("act", "StoreDetailActivity1");
				searchResultActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
				Window w = fa.getLocalActivityManager().startActivity(
						"SearchResultActivity1", searchResultActivity);
				flipper.addView(w.getDecorView(), viewIndex);
				flipper.setDisplayedChild(viewIndex);
			}
			if (msg.what == REFRESH_BRANDS) {
				// args[0] is the gallery position as text and args[1] is that brand's logo path.
				String[] args = (String[]) msg.obj;
				// The cell at the position the thread sent, not the last one inflated.
				View cell = store_bands.getChildAt(Integer.parseInt(args[0]) - store_bands.getFirstVisiblePosition());
				// A cell that has scrolled off screen has no child view, so the update is dropped;
				// getView reads the saved file when the cell is shown again.
				if (cell == null) {
					return;
				}
				view_handler = (ViewHandler) cell.getTag();
				// Reads back the file the download thread saved. If the download failed there is
				// no file, so the cell falls back to the brand's name from entry position + 1.
				Bitmap bp = BitmapFactory.decodeFile(FileUtils.imgPath
						+ ImageUtils.interceptStringLength(args[1]));
				if (bp != null) {
					view_handler.store_image.setImageBitmap(bp);
					view_handler.store_image.invalidate();
					store_ma.notifyDataSetChanged();

				} else {
					view_handler.store_image.setVisibility(View.GONE);
					view_handler.store_brand_name.setVisibility(View.VISIBLE);
					view_handler.store_brand_name.setText(xmlTreeEntity.xmlEntities
							.get(Integer.parseInt(args[0])+1).value[1]);
					
				}
		
			} else if (msg.what == 6) {
				// 从缓存中读取店铺详情
				xmlTreeEntity = (XmlTreeEntity) UrlServer
						.readXmlEntities(pload.content);
				if (xmlTreeEntity != null && xmlTreeEntity.xmlEntities.size() > 0) {
					store_scrollview.setVisibility(View.VISIBLE);

					if (xmlTreeEntity.xmlEntities.get(0).value[2] != null
							&& !"".equals(xmlTreeEntity.xmlEntities.get(0).value[2])) {
						Bitmap store_logo_bitmap = BitmapFactory
								.decodeFile(FileUtils.imgPath
										+ ImageUtils.interceptStringLength(xmlTreeEntity.xmlEntities
												.get(0).value[2]));

						// The logo comes from the local image folder when decodable; otherwise the
						// ComLoadImage3 view is asked to fetch it from the stored path.
						if (!("".equals(store_logo_bitmap)) && store_logo_bitmap != null) {

							loadImage_storeLogo.setImageBitmap(store_logo_bitmap);
						} else {							
							loadImage_storeLogo.download(xmlTreeEntity.xmlEntities
									.get(0).value[2]);
						}
					}
					store_name.setText(xmlTreeEntity.xmlEntities.get(0).value[1]);
					store_ratingbar.setVisibility(View.VISIBLE);
					// The stored score is halved for the five-star bar, so "8" shows as 4 stars.
					// parseFloat throws if the value is not numeric.
					store_ratingbar.setRating(Float.parseFloat(xmlTreeEntity.xmlEntities
							.get(0).value[3]) / 2);
					store_shop_address.setText("店铺位置："
							+ xmlTreeEntity.xmlEntities.get(0).value[4]);
					store_discribe.setText(Html
							.fromHtml(xmlTreeEntity.xmlEntities.get(0).value[5]));
					store_contact.setText(Html
							.fromHtml(xmlTreeEntity.xmlEntities.get(0).value[6]));
					if (xmlTreeEntity.xmlEntities.get(0).value[8] != null
							&& !"".equals(xmlTreeEntity.xmlEntities.get(0).value[8])) {
						store_btn_website
								.setText(Html
										.fromHtml("<font size=\"25px\" color=\"#000\">进入品牌网站</font>   <font size=\"18px\" color=\"#BEBEBE\">"
												+ ImageUtils
														.interceptStringLength(xmlTreeEntity.xmlEntities
																.get(0).value[8])
												+ "</font>"));
					} else {
						// With no website, the button gets the grey skin background and
						// placeholder text but stays enabled; its click handler skips empty
						// values.
						Bitmap bitmap = BitmapFactory.decodeFile(Skin.getSkinImg("btn_public_001_hover.png"));
						BitmapDrawable bd = new BitmapDrawable(bitmap);
						bd.setTargetDensity(IntoActivity.screenDensity);

						store_btn_website.setBackgroundDrawable(bd);
						store_btn_website.setTextColor(getResources().getColor(R.color.text_gray_color));
						store_btn_website.setText(Html
								.fromHtml("<font size=\"18px\" color=\"#BEBEBE\">暂无商铺网站地址</font>"));
					}
					if (xmlTreeEntity.xmlEntities.get(0).value[7] != null
							&& !"".equals(xmlTreeEntity.xmlEntities.get(0).value[7])) {
						store_btn_callphone
								.setText(Html
										.fromHtml("<font size=\"25px\" color=\"#000\">打电话到商铺</font>   <font size=\"18px\" color=\"#BEBEBE\">"
												+ ImageUtils
														.interceptStringLength(xmlTreeEntity.xmlEntities
																.get(0).value[7])
												+ "</font>"));
					} else {
						Bitmap bitmap = BitmapFactory.decodeFile(Skin.getSkinImg("btn_public_004_hover.png"));
						BitmapDrawable bd = new BitmapDrawable(bitmap);
						bd.setTargetDensity(IntoActivity.screenDensity);
						store_btn_callphone.setBackgroundDrawable(bd);
						store_btn_callphone.setTextColor(getResources().getColor(R.color.text_gray_color));
						store_btn_callphone
								.setText(Html
										.fromHtml("<font size=\"18px\" color=\"#BEBEBE\">暂无商铺电话号码</font>"));
						// With no phone number, the button is also disabled, so the call dialog
						// cannot open.
						store_btn_callphone.setEnabled(false);

					}
					// Starts at 1 to skip the store row. The list is appended to and never
					// cleared.
					for (int i = 1; i < xmlTreeEntity.xmlEntities.size(); i++) {
						store_logos1.add(xmlTreeEntity.xmlEntities.get(i).value[2]);
					}

					// The list is created in init, so this depends only on whether any brand rows
					// were parsed; with no brands the gallery gets no adapter.
					if (store_logos1 != null && store_logos1.size() > 0) {
						store_brands.setVisibility(View.VISIBLE);
						store_ma = new MyAdapter(StoreDetailActivity1.this,
								store_logos1);
						store_bands.setAdapter(store_ma);

					}
				}
			}
		}
	};

	public void init() {
		this.store_logos1 = new ArrayList<Object>();
		this.ploadDao = new PreloadDAO(this);
		// The same key serves as the request parameter (after encryption) and, through its md5, as
		// the Preload cache id.
		final String key = "apk:" + apk + ",scrsize:" + IntoActivity.getPx()
				+ ",app:soft,act:store,met:detail,sid:" + sid;
		// Builds the request URL from a base address and the encrypted key, and passes callbacks
		// that decide between the cache and a fresh response.
		this.dialog = ComProgressDialog.show(this, StaticMethod
				.createStr(new String[] { "http://appservers.example/index.php?run=",
						new JiaMi().encryptor(key, "ENCRYPTION_KEY_PLACEHOLDER") }),
				new ComProgressDialog.OnHttpCallBack() {
					// 检查数据库是否有数据
					@Override
					public boolean checkSQL() {
						// When the cached row is still within its use time, message 6 is posted
						// and false is returned. Otherwise the stale row is deleted under the same
						// md5 id and true is returned.
						pload = ploadDao
								.getPreload(StaticMethod.md5(key));
						if (pload != null
								&& MallActiveUtils
										.judgeUseTime(pload.useTime)) {
							handler.sendEmptyMessage(6);
							return false;
						} else {
							ploadDao.delete(StaticMethod
									.md5(key));
						}
						return true;
					}

					// 有网络或者数据过期
					@Override
					public void back(String content) {
						// The key is passed along with the response text to parseXml_Pull; the
						// views below are filled exactly as in handler message 6.
						xmlTreeEntity = UrlServer.parseXml_Pull(
								StoreDetailActivity1.this, key, content);
						if(xmlTreeEntity != null &&xmlTreeEntity.xmlEntities.size() > 0) {
				
							store_scrollview.setVisibility(View.VISIBLE);
							store_name
									.setText(xmlTreeEntity.xmlEntities.get(0).value[1]);

							if (xmlTreeEntity.xmlEntities.get(0).value[2] != null
									&& !"".equals(xmlTreeEntity.xmlEntities.get(0).value[2])) {
								Bitmap store_logo_bitmap = BitmapFactory
										.decodeFile(FileUtils.imgPath
												+ ImageUtils.interceptStringLength(xmlTreeEntity.xmlEntities
														.get(0).value[2]));

								if (!("".equals(store_logo_bitmap))&& store_logo_bitmap != null) {
									loadImage_storeLogo
											.setImageBitmap(store_logo_bitmap);
								} else {
									loadImage_storeLogo.download(xmlTreeEntity.xmlEntities
											.get(0).value[2]);
								}
							}
							store_ratingbar.setVisibility(View.VISIBLE);
							store_ratingbar
									.setRating(Float.parseFloat(xmlTreeEntity.xmlEntities
											.get(0).value[3]) / 2);
							store_shop_address.setText("店铺位置："
									+ xmlTreeEntity.xmlEntities.get(0).value[4]);
							store_discribe.setText(Html
									.fromHtml(xmlTreeEntity.xmlEntities.get(0).value[5]));
							store_contact
									.setText(Html
											.fromHtml(xmlTreeEntity.xmlEntities.get(0).value[6]));
							if (xmlTreeEntity.xmlEntities.get(0).value[8] != null
									&& !""
											.equals(xmlTreeEntity.xmlEntities
													.get(0).value[8])) {
								store_btn_website
										.setText(Html.fromHtml("<font size=\"25px\" color=\"#000\">进入品牌网站</font>   <font size=\"18px\" color=\"#BEBEBE\">"
												+ ImageUtils
														.interceptStringLength(xmlTreeEntity.xmlEntities
																.get(0).value[8])
												+ "</font>"));
							} else {
								String imagePath = Skin
										.getSkinImg("btn_public_001_hover.png");
								Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
								BitmapDrawable bd = new BitmapDrawable(bitmap);
								bd.setTargetDensity(IntoActivity.screenDensity);
								store_btn_website.setBackgroundDrawable(bd);
								store_btn_website
										.setTextColor(getResources().getColor(R.color.text_gray_color));
								store_btn_website
										.setText(Html
												.fromHtml("<font size=\"18px\" color=\"#BEBEBE\">暂无商铺网站地址</font>"));
							}
							if (xmlTreeEntity.xmlEntities.get(0).value[7] != null
									&& !"".equals(xmlTreeEntity.xmlEntities
											.get(0).value[7])) {
								store_btn_callphone
										.setText(Html
												.fromHtml("<font size=\"25px\" color=\"#000\">打电话到商铺</font>   <font size=\"18px\" color=\"#BEBEBE\">"
														+ ImageUtils
																.interceptStringLength(xmlTreeEntity.xmlEntities
																		.get(0).value[7])
														+ "</font>"));
							} else {
								String imagePath = Skin
										.getSkinImg("btn_public_004_hover.png");
								Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
								BitmapDrawable bd = new BitmapDrawable(bitmap);
								bd.setTargetDensity(IntoActivity.screenDensity);
								store_btn_callphone.setBackgroundDrawable(bd);
								store_btn_callphone
										.setTextColor(getResources().getColor(R.color.text_gray_color));
								store_btn_callphone
										.setText(Html
												.fromHtml("<font size=\"18px\" color=\"#BEBEBE\">暂无商铺电话号码</font>"));
								store_btn_callphone.setEnabled(false);
							}
							for (int i = 1; i < xmlTreeEntity.xmlEntities.size(); i++) {
								store_logos1.add(xmlTreeEntity.xmlEntities.get(i).value[2]);
							}
		
							if (store_logos1 != null
									&& store_logos1.size() > 0) {
								store_brands.setVisibility(View.VISIBLE);
								store_ma = new MyAdapter(
										StoreDetailActivity1.this, store_logos1);
								store_bands.setAdapter(store_ma);
							}
				
						}
						// The progress dialog is dismissed here whether or not parsing produced
						// entries, and doFailed leaves everything unchanged.
						dialog.dismiss();
					}

					// 失败
					@Override
					public void doFailed() {
					}
				});
	}

	/**
	 * Supplies one gallery cell per brand logo path. getItem and getItemId are not used for
	 * lookups, so clicks index xmlTreeEntity directly.
	 */
	class MyAdapter extends BaseAdapter {
		public Context context;
		public List<Object> store_brand_logos;
		LayoutInflater inflater;
		Bitmap bmp;

		public MyAdapter(Context con, List list) {
			this.context = con;
			this.store_brand_logos = list;
			inflater = LayoutInflater.from(context);
			view_handler = new ViewHandler();
		}
		@Override
		public int getCount() {
			return store_brand_logos.size();
		}
		@Override
		public Object getItem(int arg0) {
			return null;
		}
		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {
			// A new cell gets a holder stored as its tag, with the name label hidden; a recycled
			// cell reuses the holder from its tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.store_image, null);
				view_handler = new ViewHandler();
				view_handler.store_image = (ImageView) convertView
						.findViewById(R.id.store_brand_logo);
				view_handler.store_brand_name = (TextView) convertView
						.findViewById(R.id.store_brand_name);
				view_handler.store_brand_name.setVisibility(View.GONE);
				convertView.setTag(view_handler);
			} else {
				view_handler = (ViewHandler) convertView.getTag();
			}
			// The brand logo is looked up in the local image folder under the shortened path
			// first, so a logo that was downloaded before shows without a network call.
			Bitmap brand_logo = BitmapFactory.decodeFile(FileUtils.imgPath
					+ ImageUtils.interceptStringLength(store_brand_logos
							.get(position).toString()));
			if (brand_logo != null) {
				view_handler.store_image.setImageBitmap(brand_logo);
			} else {
				// Until the download finishes, the cell shows the skin's loading image if it
				// decodes.
				imagePath = Skin.getSkinImg("img_pinpai_jiazai.png");
				bitmap = BitmapFactory.decodeFile(imagePath);
				if (bitmap != null) {
					bd = new BitmapDrawable(bitmap);
					bd.setTargetDensity(IntoActivity.screenDensity);
					view_handler.store_image.setImageDrawable(bd);
				}
				final int brandPosition = position;
				// Downloads the logo from the image host plus its path, saves it under the
				// shortened name, and always posts REFRESH_BRANDS, even on failure, so the handler
				// can switch the cell to the brand name.
				new Thread() {
					String url_1;
					Bitmap bitmage_1 = null;
					public void run() {
						Message msg = handler.obtainMessage();
						msg.what = REFRESH_BRANDS;
						bitmage_1 = ImageUtils.returnBitmapFormNet("http://appimg.example/"
							+ store_brand_logos.get(brandPosition));
						if (bitmage_1 != null) {
							url_1 = FileUtils.imgPath
									+ ImageUtils.interceptStringLength(store_brand_logos
											.get(brandPosition).toString());
							ImageUtils.saveBitmapToSD(ImageUtils
									.interceptStringLength(store_brand_logos
											.get(brandPosition).toString()),bitmage_1);
						}
						String[] args={brandPosition+"",store_brand_logos.get(brandPosition).toString()};
						msg.obj = args;
						handler.sendMessage(msg);
					}
				}.start();
			}
			return convertView;
		}
	}
	
	/**
	 * View holder kept as each gallery cell's tag so getView and the handler reach the image and
	 * name views without searching again.
	 */
	class ViewHandler {
		ImageView store_image;
		TextView store_brand_name;
	}
	
	/**
	 * BACK swaps the cached FavorableDetailActivity1 window into the flipper slot, the same way
	 * the back button does, and returns true so the parent does not handle the key as well. Any
	 * other key goes to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			App.app.topActivityName = "FavorableDetailActivity1";
			FrameActivity fa = (FrameActivity) this.getParent();
			int viewIndex = fa.viewMap.get("MallActivity");
			ViewFlipper flipper = (ViewFlipper) fa.getWindow().findViewById(
					R.id.activity_flipper);
			flipper.removeView(flipper.getCurrentView());

			Activity favorableDetailActivity = fa.getLocalActivityManager()
					.getActivity("FavorableDetailActivity1");

			Window w = favorableDetailActivity.getWindow();
			flipper.addView(w.getDecorView(), viewIndex);
			flipper.setDisplayedChild(viewIndex);

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
