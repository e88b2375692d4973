/*
 * Shows one outlet store's details from a server record, either fetched through a progress dialog
 * or read from a local cache entry, and fills the name, logo, rating, address, description,
 * contact, website and phone buttons plus a gallery of brand logos. Entry 0 of the parsed record
 * list is the store and entries 1 onward are its brands, so gallery position p maps to entry p+1.
 * Brand logos missing on disk are downloaded on worker threads that report back to the Handler,
 * which repaints the matching cell. Page switches replace the current view inside the parent
 * FrameActivity's ViewFlipper at the slot mapped to "MoreActivity".
 */
package org.teldator.hkoutlets.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.List;

import org.teldator.hkoutlets.R;
import org.teldator.hkoutlets.app.App;
import org.teldator.hkoutlets.component.ComProgressDialog;
import org.teldator.hkoutlets.component.ComProgressDialog.OnHttpCallBack;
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

/**
 * 商铺详情
 */
public class StoreDetailActivity4 extends Activity {
	/**
	 * Cache access: checkSQL looks up pload by the MD5 of the request key, and message 6 later
	 * parses pload.content, so pload must be set before that message is handled.
	 */
	private PreloadDAO ploadDao = null;
	private Preload pload = null;

	/**
	 * Store id taken from the launching intent's "sid" extra; it goes into both the detail and the
	 * score request strings.
	 */
	private String sid = null;
	/**
	 * Parsed store record shared by every listener; listeners that read it assume it was filled by
	 * back() or message 6 before the user can tap.
	 */
	private XmlTreeEntity xmlTreeEntity = null;
	/**
	 * Gallery adapter, created only once at least one brand logo path has been collected.
	 */
	private MyAdapter store_ma = null;

	/**
	 * 设置商铺的LogoImg
	 */
	private ComLoadImage3 loadImage_storeLogo;

	/**
	 * 设置品牌的logos
	 */
	ArrayList<Object> store_logos1;
	private RatingBar store_ratingbar;
	private Button tating_show_btn;
	/**
	 * Placeholder bitmap and drawable reused by MyAdapter.getView for each cell whose logo file is
	 * missing.
	 */
	Bitmap bitmap;
	BitmapDrawable bd;
	private Gallery store_bands;
	/**
	 * 商铺名称
	 */
	private TextView store_name;
	/**
	 * 商铺位置
	 */
	private TextView store_shop_address;
	/**
	 * 商铺介绍
	 */
	private TextView store_discribe;
	/**
	 * 联系方式
	 */
	private TextView store_contact;
	/**
	 * 进入品牌网站
	 */
	private Button store_btn_website;
	/**
	 * 打电话到商铺
	 */
	private Button store_btn_callphone;

	/**
	 * 搜索
	 */
	private Button search_btn_search;
	/**
	 * 品牌
	 */
	private TextView store_brands;
	private ScrollView store_scrollview;

	private ImageView btn_gallery_left;
	private ImageView btn_gallery_right;

	/**
	 * Client identifier copied from App.app and placed first in every request string.
	 */
	private String apk;
	/**
	 * Holder of the cell last touched, overwritten by getView and by the REFRESH_BRANDS branch.
	 */
	ViewHandler view_handler;
	/**
	 * Score reply, written by the rating thread and read back on the UI thread through
	 * runOnUiThread.
	 */
	private ArrayList<XmlEntity> storeXmlEntitys;
	/**
	 * Of these codes, the Handler acts on FORWARD_TO_BRAND_SEARCH and REFRESH_BRANDS, plus the
	 * literal 6 for cached content.
	 */
	public static final int REFRESH_STORE_CONTENT = 1;
	/**
	 * 刷新商铺Logo
	 */
	public static final int REFRESH_STORE_LOGO = 2;
	/**
	 * 刷新品牌商铺Logo
	 */
	public static final int REFRESH_STORE_BRANDS_LOGO = 3;
	/**
	 * 刷新评分
	 */
	public static final int REFRESH_STORE_RATING = 4;
	/**
	 * 转向品牌搜索
	 */
	public static final int FORWARD_TO_BRAND_SEARCH = 5;
	/**
	 * 刷新商铺品牌图片
	 */
	public static final int REFRESH_BRANDS = 9;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_detail);

		App.app.topActivityName = "StoreDetailActivity4";// 当前activity名称标记

		// getExtras() must be non-null here, so the launcher has to supply the "sid" extra.
		sid = this.getIntent().getExtras().getString("sid");
		apk = App.app.apk;

		loadImage_storeLogo = (ComLoadImage3) this.findViewById(R.id.store_logo);
		String imagePath = Skin.getSkinImg("bian_shangpuimg.png");
		Bitmap bitImage = BitmapFactory.decodeFile(imagePath);

		// The skin image may be absent, in which case decodeFile gives null and the logo view
		// keeps its layout background.
		if (bitImage != null) {// 设置商铺Logo的初始背景
			BitmapDrawable bd = new BitmapDrawable(bitImage);
			bd.setTargetDensity(IntoActivity.screenDensity);
			loadImage_storeLogo.setBackgroundDrawable(bd);
		}

		store_ratingbar = (RatingBar) this.findViewById(R.id.store_ratingbar);
		// The rating bar, rating button, brand label, scroll area and both arrows start hidden and
		// are shown only once a record with at least one entry has been applied.
		store_ratingbar.setVisibility(View.GONE);
		store_name = (TextView) this.findViewById(R.id.store_name);
		store_shop_address = (TextView) this.findViewById(R.id.store_shop_address);
		store_discribe = (TextView) this.findViewById(R.id.store_discribe);
		store_contact = (TextView) this.findViewById(R.id.store_contact);
		store_btn_website = (Button) this.findViewById(R.id.store_btn_website);
		store_btn_callphone = (Button) this.findViewById(R.id.store_btn_callphone);
		store_bands = (Gallery) this.findViewById(R.id.store_brands_logos);
		tating_show_btn = (Button) this.findViewById(R.id.tating_show_btn);
		tating_show_btn.setVisibility(View.GONE);
		store_brands = (TextView) this.findViewById(R.id.store_brands);
		store_brands.setVisibility(View.GONE);
		store_scrollview = (ScrollView) findViewById(R.id.store_scrollview);
		store_scrollview.setVisibility(View.GONE);

		btn_gallery_left = (ImageView) this.findViewById(R.id.btn_gallery_left);
		btn_gallery_left.setVisibility(View.GONE);
		btn_gallery_right = (ImageView) this.findViewById(R.id.btn_gallery_right);
		btn_gallery_right.setVisibility(View.GONE);
		search_btn_search = (Button) this.findViewById(R.id.store_btn_search);

		// init() starts the load; the listeners below are attached afterwards and read
		// xmlTreeEntity only when the user acts.
		init();

		// 返回
		Button btn_favorable_back = (Button) this.findViewById(R.id.store_btn_back);
		btn_favorable_back.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// The flag is set before the swap so App.app reports the page being returned to.
				App.app.topActivityName = "FavorableDetailActivity4";// 修改当前activity名称标记
				// 通过 FrameActivity 中的LocalActivityManage 管理显示当前 activity
				FrameActivity f = (FrameActivity) getParent();
				// viewMap gives the flipper index that hosts this page; the current view is
				// removed first so the returning view can be added at that same index and shown.
				int viewIndex = f.viewMap.get("MoreActivity");

				// ActivityGroup 内的主界面容器
				ViewFlipper vf = (ViewFlipper) f.getWindow().findViewById(R.id.activity_flipper);
				vf.removeView(vf.getCurrentView());

				String activityName = "FavorableDetailActivity4";
				LocalActivityManager manager = f.getLocalActivityManager();
				Activity activity = manager.getActivity(activityName);
				Window w = activity.getWindow();
				View localView = w.getDecorView();

				// FrameActivity 的ActivityGroup 界面中增加一个当前Activity 的界面
				vf.addView(localView, viewIndex);
				vf.setDisplayedChild(viewIndex);

			}
		});

		// 搜索
		search_btn_search.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// 通过 FrameActivity 中的LocalActivityManage 管理显示当前 activity
				FrameActivity f = (FrameActivity) getParent();
				int viewIndex = f.viewMap.get("MoreActivity");

				// ActivityGroup 内的主界面容器
				ViewFlipper vf = (ViewFlipper) f.getWindow().findViewById(R.id.activity_flipper);
				vf.removeView(vf.getCurrentView());

				// CLEAR_TOP with a fixed id "BrandSearchActivity4" lets the LocalActivityManager
				// reuse or restart that embedded activity; "act" tells it which page opened it.
				Intent first = new Intent(StoreDetailActivity4.this, BrandSearchActivity4.class);
				first.putExtra("act", "StoreDetailActivity4");
				first.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				LocalActivityManager manager = f.getLocalActivityManager();
				Window w = manager.startActivity("BrandSearchActivity4", first);
				View localView = w.getDecorView();

				// FrameActivity 的ActivityGroup 界面中增加一个当前Activity 的界面
				vf.addView(localView, viewIndex);
				vf.setDisplayedChild(viewIndex);

			}
		});
		/**
		 * 点击‘进入品牌网站’按钮
		 */

		store_btn_website.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Only entry 0 is read; an empty or null website field leaves the tap without
				// effect.
				if (null != xmlTreeEntity.xmlEntities && xmlTreeEntity.xmlEntities.size() > 0) {
					if (null != xmlTreeEntity.xmlEntities.get(0).value[8] && !"".equals(xmlTreeEntity.xmlEntities.get(0).value[8])) {
						Intent intent = new Intent(); // 用浏览器打开品牌网站
						intent.setAction("android.intent.action.VIEW");
						Uri content_url = Uri.parse("http://" + xmlTreeEntity.xmlEntities.get(0).value[8]);
						intent.setData(content_url);
						startActivity(intent);
					}

				}
			}
		});

		/**
		 * 根据选中的品牌，更新左右箭头的显示
		 */
		store_bands.setOnItemSelectedListener(new OnItemSelectedListener() {
			// Arrow visibility depends on the entry count n, which includes the store entry, and
			// the selected position p. Example with n=6: p=0 hides left and shows right (6-0>3);
			// p=4 shows left and hides right (6-4=2<3). At p=1 the left arrow and at n-p=3 the
			// right arrow keep their previous state.
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (null != xmlTreeEntity.xmlEntities && xmlTreeEntity.xmlEntities.size() > 0) {
					if (xmlTreeEntity.xmlEntities.size() > 4) {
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
					if (xmlTreeEntity.xmlEntities.size() - position > 3) {
						btn_gallery_right.setVisibility(View.VISIBLE);
					}
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		/**
		 * 打电话到商铺
		 */
		store_btn_callphone.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				new AlertDialog.Builder(StoreDetailActivity4.this).setTitle("拨打电话到商铺").setPositiveButton("确定", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						// The number is read when the user confirms, not when the dialog opens;
						// ACTION_CALL dials at once rather than opening the dialer, which needs
						// the CALL_PHONE permission.
						String callphone_to_store_Number = xmlTreeEntity.xmlEntities.get(0).value[7];
						if (null != callphone_to_store_Number && !"".equals(callphone_to_store_Number)) {
							Intent myIntentDial = new Intent("android.intent.action.CALL", Uri.parse("tel:" + xmlTreeEntity.xmlEntities.get(0).value[7]));
							startActivity(myIntentDial);

						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
			}
		});

		/**
		 * 转向品牌产品搜索
		 */
		store_bands.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position + 1 skips entry 0, the store itself; a brand with an empty id sends no
				// message.
				String store_brand_id = xmlTreeEntity.xmlEntities.get(position + 1).value[0];
				Message msg = handler.obtainMessage();
				msg.what = FORWARD_TO_BRAND_SEARCH;
				if (null != store_brand_id && !"".equals(store_brand_id)) {
					msg.obj = store_brand_id;
					handler.sendMessage(msg);
				}
			}
		});

		store_ratingbar.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {

			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				// Only a user-made change shows the submit button; a rating set by code, such as a
				// loaded or returned score, hides it.
				if (fromUser) {
					tating_show_btn.setVisibility(View.VISIBLE);
					tating_show_btn.setBackgroundResource(R.drawable.btn_pingfen);
				} else {
					tating_show_btn.setVisibility(View.GONE);
				}

				// The touch and click listeners are set again on every rating change, each time
				// replacing the previous ones.
				tating_show_btn.setOnTouchListener(new OnTouchListener() {

					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							v.setBackgroundResource(R.drawable.btn_pingfen_hover);

						}
						if (event.getAction() == MotionEvent.ACTION_UP) {
							v.setBackgroundResource(R.drawable.btn_pingfen);

						}
						// Returning false lets the touch continue, so the click listener still
						// fires after the pressed image swap.
						return false;
					}
				});
				tating_show_btn.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						tating_show_btn.setVisibility(View.GONE);
						if (UrlServer.checkNetworkInfo()) {
							// The bar shows half the server score, so stars are doubled before
							// sending; 3.5 stars gives 7.0.
							float rating_score = store_ratingbar.getRating() * 2;
							if (rating_score == 0.0) {
								Toast.makeText(StoreDetailActivity4.this, "评分不能为0", 1000).show();
							} else {
								// Same key format as the detail request, but with met:score and
								// the doubled score appended.
								final String store_apk = "apk:" + apk + ",scrsize:" + IntoActivity.getPx() + ",app:soft,act:store,met:score,sid:" + sid
										+ ",score:" + rating_score;
								new Thread() {
									public void run() {
										// The network call runs off the UI thread, and the views
										// are updated only inside runOnUiThread.
										storeXmlEntitys = UrlServer.parseXml_Pull_2(StoreDetailActivity4.this, store_apk);
										runOnUiThread(new Runnable() {
											public void run() {
												if (null != storeXmlEntitys && storeXmlEntitys.size() > 0) {
													// value[1] of the reply is the new score on the
													// server's doubled scale, halved for the bar (8
													// shows 4 stars); value[2] is the message shown to
													// the user.
													store_ratingbar.setRating(Float.parseFloat(storeXmlEntitys.get(0).value[1]) / 2);
													Toast.makeText(StoreDetailActivity4.this, storeXmlEntitys.get(0).value[2], 1000).show();
												} else {
													Toast.makeText(StoreDetailActivity4.this, "评分失败", 1000).show();
												}
											}
										});
									}
								}.start();
							}
						} else {
							Toast.makeText(StoreDetailActivity4.this, R.string.urlError, 1000).show();
						}
					}
				});
			}

		});
	}

	public void init() {
		store_logos1 = new ArrayList<Object>();
		ploadDao = new PreloadDAO(this);

		// The plain key both forms the encrypted request URL and, through its MD5, the cache row
		// id, so changing its format invalidates every cached entry.
		String key = "apk:" + apk + ",scrsize:" + IntoActivity.getPx() + ",app:soft,act:store,met:detail,sid:" + sid;
		dialog = ComProgressDialog.show(this, StaticMethod.createStr(new String[] { "http://appservers.example/index.php?run=", new JiaMi().encryptor(key, "YOUR_ENCRYPTION_KEY") }),
				new OnHttpCallBack() {

					@Override
					public boolean checkSQL() {
						boolean b;
						// A cache row that passes judgeUseTime queues message 6 and returns false;
						// otherwise the row is deleted and true is returned.
						pload = ploadDao.getPreload(StaticMethod.md5(key));
						if (pload != null && MallActiveUtils.judgeUseTime(pload.useTime)) {
							// 缓存数据未过期，直接使用缓存
							handler.sendEmptyMessage(6);
							b = false;
						} else {
							ploadDao.delete(StaticMethod.md5(key));// 删除过期数据
							b = true;
						}
						return b;
					}

					@Override
					public void back(String content) {
						// The key is passed with the content, presumably so the parser can tie the
						// result to that cache row.
						xmlTreeEntity = UrlServer.parseXml_Pull(StoreDetailActivity4.this, key, content);

						if (null != xmlTreeEntity && xmlTreeEntity.xmlEntities.size() > 0) {
							store_scrollview.setVisibility(View.VISIBLE);// 显示滚动区域
							store_name.setText(xmlTreeEntity.xmlEntities.get(0).value[1]);
							if (null != xmlTreeEntity.xmlEntities.get(0).value[2] && !"".equals(xmlTreeEntity.xmlEntities.get(0).value[2])) {
								// The logo is first looked for under FileUtils.imgPath with the
								// shortened file name; if no file decodes, ComLoadImage3 downloads
								// it from the stored path.
								Bitmap store_logo_bitmap = BitmapFactory.decodeFile(FileUtils.imgPath + ImageUtils.interceptStringLength(xmlTreeEntity.xmlEntities.get(0).value[2]));
								if (!"".equals(store_logo_bitmap) && null != store_logo_bitmap) {
									loadImage_storeLogo.setImageBitmap(store_logo_bitmap);
								} else {

									loadImage_storeLogo.download(xmlTreeEntity.xmlEntities.get(0).value[2]);
								}
							}

							store_ratingbar.setVisibility(View.VISIBLE);// 显示评分
							// value[3] is on a doubled scale, so a stored "7" shows 3.5 stars; a
							// non-numeric value makes parseFloat throw.
							store_ratingbar.setRating(Float.parseFloat(xmlTreeEntity.xmlEntities.get(0).value[3]) / 2);
							store_shop_address.setText("店铺位置：" + xmlTreeEntity.xmlEntities.get(0).value[4]);
							store_discribe.setText(Html.fromHtml(xmlTreeEntity.xmlEntities.get(0).value[5]));
							store_contact.setText(Html.fromHtml(xmlTreeEntity.xmlEntities.get(0).value[6]));
							// With a website the button shows a label plus the shortened address;
							// without one it gets the greyed skin background and a "no address"
							// text, while staying enabled.
							if (null != xmlTreeEntity.xmlEntities.get(0).value[8] && !"".equals(xmlTreeEntity.xmlEntities.get(0).value[8])) {
								store_btn_website.setText(Html.fromHtml("<font size=\"25px\" color=\"#000\">进入品牌网站</font>   <font size=\"18px\" color=\"#BEBEBE\">"
										+ ImageUtils.interceptStringLength(xmlTreeEntity.xmlEntities.get(0).value[8]) + "</font>"));
							} else {
								String imagePath = Skin.getSkinImg("btn_public_001_hover.png");
								Bitmap bitImage = BitmapFactory.decodeFile(imagePath);
								BitmapDrawable bd = new BitmapDrawable(bitImage);
								bd.setTargetDensity(IntoActivity.screenDensity);
								store_btn_website.setBackgroundDrawable(bd);
								store_btn_website.setTextColor(getResources().getColor(R.color.text_gray_color));
								store_btn_website.setText(Html.fromHtml("<font size=\"18px\" color=\"#BEBEBE\">暂无商铺网站地址</font>"));
							}
							if (null != xmlTreeEntity.xmlEntities.get(0).value[7] && !"".equals(xmlTreeEntity.xmlEntities.get(0).value[7])) {
								store_btn_callphone.setText(Html.fromHtml("<font size=\"25px\" color=\"#000\">打电话到商铺</font>   <font size=\"18px\" color=\"#BEBEBE\">"
										+ ImageUtils.interceptStringLength(xmlTreeEntity.xmlEntities.get(0).value[7]) + "</font>"));

							} else {
								String imagePath = Skin.getSkinImg("btn_public_004_hover.png");
								Bitmap bitImage = BitmapFactory.decodeFile(imagePath);
								BitmapDrawable bd = new BitmapDrawable(bitImage);
								bd.setTargetDensity(IntoActivity.screenDensity);
								store_btn_callphone.setBackgroundDrawable(bd);
								store_btn_callphone.setTextColor(getResources().getColor(R.color.text_gray_color));
								store_btn_callphone.setText(Html.fromHtml("<font size=\"18px\" color=\"#BEBEBE\">暂无商铺电话号码</font>"));
								// Unlike the website button, the phone button is disabled when
								// there is no number, so the call dialog cannot open.
								store_btn_callphone.setEnabled(false);
							}
							// Starts at 1 because entry 0 is the store; value[2] of each brand
							// entry is its logo path.
							for (int i = 1; i < xmlTreeEntity.xmlEntities.size(); i++) {
								store_logos1.add(xmlTreeEntity.xmlEntities.get(i).value[2]);
							}
							// The gallery and its label appear only when the store has at least
							// one brand.
							if (null != store_logos1 && store_logos1.size() > 0) {
								store_brands.setVisibility(View.VISIBLE);
								store_ma = new MyAdapter(StoreDetailActivity4.this, store_logos1);// 适配器
								store_bands.setAdapter(store_ma);
							}
						}
						// The progress dialog is dismissed after the page is filled, whether or
						// not the record had any entries.
						dialog.dismiss();
					}

					@Override
					public void doFailed() {
					}
				});
	}

	/**
	 * @content:商铺详情页面消息机制
	 */
	ComProgressDialog dialog;
	/**
	 * Runs on the main thread, so worker threads post here instead of touching views themselves.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Opens SearchResultActivity4 for the tapped brand id in the same flipper slot, using
			// the same remove, add and display sequence as the other page switches.
			if (msg.what == FORWARD_TO_BRAND_SEARCH) {
				String store_brand_id = (String) msg.obj;
				FrameActivity f = (FrameActivity) getParent();
				int viewIndex = f.viewMap.get("MoreActivity");

				// ActivityGroup 内的主界面容器
				ViewFlipper vf = (ViewFlipper) f.getWindow().findViewById(R.id.activity_flipper);
				vf.removeView(vf.getCurrentView());

				Intent first = new Intent(StoreDetailActivity4.this, SearchResultActivity4.class);
				first.putExtra("bid", store_brand_id);
				first.putExtra("act", "StoreDetailActivity4");
				first.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				LocalActivityManager manager = f.getLocalActivityManager();
				Window w = manager.startActivity("SearchResultActivity4", first);
				View localView = w.getDecorView();

				// FrameActivity 的ActivityGroup 界面中增加一个当前Activity 的界面
				vf.addView(localView, viewIndex);
				vf.setDisplayedChild(viewIndex);
			}

			// imgStr holds the gallery position as text and the brand logo path, as built in
			// getView's download thread.
			if (msg.what == REFRESH_BRANDS) {
				String[] imgStr = (String[]) msg.obj;
				// The cell at the position the thread sent, not the last one inflated.
				View cell = store_bands.getChildAt(Integer.parseInt(imgStr[0]) - store_bands.getFirstVisiblePosition());
				// A cell scrolled out of view has no child at that index, so the late result is
				// dropped.
				if (cell == null) {
					return;
				}
				view_handler = (ViewHandler) cell.getTag();

				// Success is judged by whether the saved file now decodes; the thread sends this
				// message even when the download failed.
				Bitmap myBitmap = BitmapFactory.decodeFile(FileUtils.imgPath + ImageUtils.interceptStringLength(imgStr[1]));
				if (myBitmap != null) {
					view_handler.store_image.setImageBitmap(myBitmap);
					view_handler.store_image.invalidate();
					// Redrawing the adapter makes getView find the file on disk, so no further
					// download starts for that cell.
					store_ma.notifyDataSetChanged();
				} else {
					view_handler.store_image.setVisibility(View.GONE);
					view_handler.store_brand_name.setVisibility(View.VISIBLE);
					// With no image, the cell falls back to the brand name, taken from entry
					// position + 1.
					view_handler.store_brand_name.setText(xmlTreeEntity.xmlEntities.get(Integer.parseInt(imgStr[0]) + 1).value[1]);// 品牌名称
				}
			} else if (msg.what == 6) {// 按缓存数据设置页面内容
				// Same filling steps as back(), but from the cached content held in pload.
				xmlTreeEntity = (XmlTreeEntity) UrlServer.readXmlEntities(pload.content);

				if (null != xmlTreeEntity && xmlTreeEntity.xmlEntities.size() > 0) {
					store_scrollview.setVisibility(View.VISIBLE);
					if (null != xmlTreeEntity.xmlEntities.get(0).value[2] && !"".equals(xmlTreeEntity.xmlEntities.get(0).value[2])) {
						Bitmap store_logo_bitmap = BitmapFactory.decodeFile(FileUtils.imgPath + ImageUtils.interceptStringLength(xmlTreeEntity.xmlEntities.get(0).value[2]));
						if (!"".equals(store_logo_bitmap) && null != store_logo_bitmap) {
							loadImage_storeLogo.setImageBitmap(store_logo_bitmap);
						} else {

							loadImage_storeLogo.download(xmlTreeEntity.xmlEntities.get(0).value[2]);
						}
					}

					store_name.setText(xmlTreeEntity.xmlEntities.get(0).value[1]);
					store_ratingbar.setVisibility(View.VISIBLE);
					store_ratingbar.setRating(Float.parseFloat(xmlTreeEntity.xmlEntities.get(0).value[3]) / 2);
					store_shop_address.setText("店铺位置：" + xmlTreeEntity.xmlEntities.get(0).value[4]);
					store_discribe.setText(Html.fromHtml(xmlTreeEntity.xmlEntities.get(0).value[5]));
					store_contact.setText(Html.fromHtml(xmlTreeEntity.xmlEntities.get(0).value[6]));
					if (null != xmlTreeEntity.xmlEntities.get(0).value[8] && !"".equals(xmlTreeEntity.xmlEntities.get(0).value[8])) {
						store_btn_website.setText(Html.fromHtml("<font size=\"25px\" color=\"#000\">进入品牌网站</font>   <font size=\"18px\" color=\"#BEBEBE\">"
								+ ImageUtils.interceptStringLength(xmlTreeEntity.xmlEntities.get(0).value[8]) + "</font>"));
					} else {
						String imagePath = Skin.getSkinImg("btn_public_001_hover.png");
						Bitmap bitImage = BitmapFactory.decodeFile(imagePath);
						BitmapDrawable bd = new BitmapDrawable(bitImage);
						bd.setTargetDensity(IntoActivity.screenDensity);
						store_btn_website.setBackgroundDrawable(bd);
						store_btn_website.setTextColor(getResources().getColor(R.color.text_gray_color));
						store_btn_website.setText(Html.fromHtml("<font size=\"18px\" color=\"#BEBEBE\">暂无商铺网站地址</font>"));
					}
					if (null != xmlTreeEntity.xmlEntities.get(0).value[7] && !"".equals(xmlTreeEntity.xmlEntities.get(0).value[7])) {
						store_btn_callphone.setText(Html.fromHtml("<font size=\"25px\" color=\"#000\">打电话到商铺</font>   <font size=\"18px\" color=\"#BEBEBE\">"
								+ ImageUtils.interceptStringLength(xmlTreeEntity.xmlEntities.get(0).value[7]) + "</font>"));

					} else {
						String imagePath = Skin.getSkinImg("btn_public_004_hover.png");
						Bitmap bitImage = BitmapFactory.decodeFile(imagePath);
						BitmapDrawable bd = new BitmapDrawable(bitImage);
						bd.setTargetDensity(IntoActivity.screenDensity);
						store_btn_callphone.setBackgroundDrawable(bd);
						store_btn_callphone.setTextColor(getResources().getColor(R.color.text_gray_color));
						store_btn_callphone.setText(Html.fromHtml("<font size=\"18px\" color=\"#BEBEBE\">暂无商铺电话号码</font>"));
						store_btn_callphone.setEnabled(false);
					}
					for (int i = 1; i < xmlTreeEntity.xmlEntities.size(); i++) {
						store_logos1.add(xmlTreeEntity.xmlEntities.get(i).value[2]);
					}
					if (null != store_logos1 && store_logos1.size() > 0) {
						store_brands.setVisibility(View.VISIBLE);

						store_ma = new MyAdapter(StoreDetailActivity4.this, store_logos1);// 适配器
						store_bands.setAdapter(store_ma);
					}
				}

			}

		}
	};

	/**
	 * Shared skin path used for the placeholder logo in getView.
	 */
	String imagePath;

	/**
	 * Gallery adapter over brand logo paths; each cell shows the logo from disk, or the
	 * placeholder while a download runs.
	 */
	class MyAdapter extends BaseAdapter {
		public List<Object> store_brand_logos;
		Bitmap bmp;
		public Context context;
		LayoutInflater inflater;

		/**
		 * The list is the store_logos1 field itself, so later additions to that list change the
		 * count.
		 */
		public MyAdapter(Context con, List list) {
			context = con;
			store_brand_logos = list;
			inflater = LayoutInflater.from(con);
			view_handler = new ViewHandler();
		}

		/**
		 * The count equals the number of brand entries, that is the record size minus one.
		 */
		public int getCount() {
			return store_brand_logos.size();
		}

		/**
		 * getItem and getItemId are not used by the click listener, which reads xmlTreeEntity by
		 * position instead.
		 */
		public Object getItem(int position) {

			return null;
		}

		public long getItemId(int position) {

			return 0;
		}

		/**
		 * Each call with a missing logo file starts a new download thread, so redraws before the
		 * file is saved can start more than one.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {

			// New cells get a ViewHandler stored as their tag; recycled cells reuse theirs, and
			// the brand name starts hidden.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.store_image, null);
				view_handler = new ViewHandler();
				view_handler.store_image = (ImageView) convertView.findViewById(R.id.store_brand_logo);
				view_handler.store_brand_name = (TextView) convertView.findViewById(R.id.store_brand_name);
				view_handler.store_brand_name.setVisibility(View.GONE);
				convertView.setTag(view_handler);
			} else {
				view_handler = (ViewHandler) convertView.getTag();
			}

			// Logos are stored under FileUtils.imgPath by their shortened name, the same name
			// saveBitmapToSD uses, so a saved download is found here next time.
			Bitmap store_bitmaps = BitmapFactory.decodeFile(FileUtils.imgPath + ImageUtils.interceptStringLength(store_brand_logos.get(position).toString()));
			if (null != store_bitmaps) {
				view_handler.store_image.setImageBitmap(store_bitmaps);
			} else {
				 // If the skin placeholder is missing too, the recycled cell keeps whatever image
				 // it last showed.
				 imagePath = Skin.getSkinImg("img_pinpai_jiazai.png");
				 bitmap = BitmapFactory.decodeFile(imagePath);
				if (bitmap != null) {
					 bd = new BitmapDrawable(bitmap);
					bd.setTargetDensity(IntoActivity.screenDensity);
					view_handler.store_image.setImageDrawable(bd);
				}
				// The position is captured so the thread reports the cell it was started for, not
				// the one later bound.
				final int index = position;
				// 后台下载品牌图片，保存后通知刷新
				new Thread() {
					Bitmap bitmage_1 = null;
					String url_1;

					public void run() {
						
						// The message is built before the download so one is sent whether or not
						// the fetch succeeds.
						Message msg = handler.obtainMessage();
						msg.what = REFRESH_BRANDS;
						// The stored logo path is appended to the image host; a null result skips
						// the save.
						bitmage_1 = ImageUtils.returnBitmapFormNet("http://appimg.example/" + store_brand_logos.get(index));
						if (null != bitmage_1) {
							url_1 = FileUtils.imgPath + ImageUtils.interceptStringLength(store_brand_logos.get(index).toString());
							ImageUtils.saveBitmapToSD(ImageUtils.interceptStringLength(store_brand_logos.get(index).toString()), bitmage_1);
						}
						// Position and path travel as strings, and the handler parses the position
						// back with Integer.parseInt.
						String[] imgStr = { index + "", store_brand_logos.get(index).toString() };
						msg.obj = imgStr;
						// The handler takes the result back to the main thread, where the cell is
						// updated.
						handler.sendMessage(msg);
					}

				}.start();

			}

			return convertView;
		}

	}

	/**
	 * @content:品牌图片条目的视图持有者
	 */
	class ViewHandler {
		/**
		 * View holder stored as each gallery cell's tag: the logo image and the brand name shown
		 * in its place when no logo loads.
		 */
		ImageView store_image;
		TextView store_brand_name;

	}

	/**
	 * 按返回按键后返回优惠详情页面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here, so the default finish never runs for this embedded activity.
		boolean isDown = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Same return path as the back button: the existing FavorableDetailActivity4 window is
			// put back into the flipper slot instead of a new instance being started.
			App.app.topActivityName = "FavorableDetailActivity4";// 修改当前activity名称标记
			// 通过 FrameActivity 中的LocalActivityManage 管理显示当前 activity
			FrameActivity f = (FrameActivity) getParent();
			int viewIndex = f.viewMap.get("MoreActivity");

			// ActivityGroup 内的主界面容器
			ViewFlipper vf = (ViewFlipper) f.getWindow().findViewById(R.id.activity_flipper);
			vf.removeView(vf.getCurrentView());

			String activityName = "FavorableDetailActivity4";
			LocalActivityManager manager = f.getLocalActivityManager();
			Activity activity = manager.getActivity(activityName);
			Window w = activity.getWindow();
			View localView = w.getDecorView();

			// FrameActivity 的ActivityGroup 界面中增加一个当前Activity 的界面
			vf.addView(localView, viewIndex);
			vf.setDisplayedChild(viewIndex);

			// Returning true marks the key as handled; other keys go to the default handling.
			isDown = true;
		} else {
			isDown = super.onKeyDown(keyCode, event);

		}
		return isDown;
	}
}
