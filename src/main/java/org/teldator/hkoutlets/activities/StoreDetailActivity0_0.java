/*
 * Shows one store's details inside a ViewFlipper owned by the parent FrameActivity: name, logo,
 * rating, address, description, contact, website and phone buttons, and a Gallery of brand logos.
 * onCreate binds the views, then init() builds a request key from apk, screen size and the store
 * id "sid". It hands that key to ComProgressDialog, whose callbacks either post message 6 to load
 * a cached Preload or parse fresh content in back(). Both paths fill the same views from
 * xmlTreeEntity, where entity 0 is the store and later entities are brands. Brand logos missing on
 * disk are downloaded on worker threads, which report back through the Handler; navigation swaps
 * decor views of sibling activities in the flipper.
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

public class StoreDetailActivity0_0 extends Activity {

	/**
	 * Progress dialog created in init() that carries the detail request; back() dismisses it once
	 * parsing is done.
	 */
	ComProgressDialog dialog;
	/**
	 * DAO for the local response cache; pload is the row found by checkSQL() and is later read by
	 * the message-6 branch of the handler.
	 */
	private PreloadDAO ploadDao = null;
	private Preload pload = null;
	/**
	 * Store id taken from the launching intent; it is part of both the detail key and the score
	 * key.
	 */
	private String sid = null;
	/**
	 * Parsed response shared by every listener: entity 0 holds the store fields, and entity i (i ≥
	 * 1) is the brand shown at gallery position i - 1.
	 */
	private XmlTreeEntity xmlTreeEntity = null;
	/**
	 * imagePath, bitmap and bd are scratch fields that MyAdapter.getView overwrites while it
	 * builds the placeholder image.
	 */
	String imagePath;
	Bitmap bitmap;
	private String apk;
	BitmapDrawable bd;

	/**
	 * The handler acts only on FORWARD_TO_BRAND_SEARCH, on REFRESH_BRANDS, and on the literal 6
	 * posted for cached content.
	 */
	public static final int REFRESH_STORE_CONTENT = 1;
	public static final int REFRESH_STORE_LOGO = 2;
	public static final int REFRESH_STORE_BRANDS_LOGO = 3;
	public static final int REFRESH_STORE_RATING = 4;
	public static final int FORWARD_TO_BRAND_SEARCH = 5;
	public static final int REFRESH_BRANDS = 9;

	/**
	 * Custom image view that can fetch its picture itself through download() when no local file
	 * decodes.
	 */
	private ComLoadImage3 loadImage_storeLogo;
	private RatingBar store_ratingbar;
	private TextView store_name;
	private TextView store_shop_address;
	private TextView store_discribe;
	private TextView store_contact;
	private Gallery store_bands;
	private TextView store_brands;
	private ScrollView store_scrollview;
	private Button store_btn_website;
	private Button store_btn_callphone;
	private Button favorable_btn_search;
	private Button tating_show_btn;
	private ImageView btn_gallery_left;
	private ImageView btn_gallery_right;

	// 品牌logo列表
	ArrayList<Object> store_logos1;
	/**
	 * Adapter built only after brand data arrives; the REFRESH_BRANDS handler calls
	 * notifyDataSetChanged on it.
	 */
	private MyAdapter store_ma = null;

	// 评分
	private ArrayList<XmlEntity> storeXmlEntitys;

	/**
	 * Single holder field overwritten by the adapter's constructor, by getView and by the handler;
	 * read it only straight after assigning it.
	 */
	ViewHandler view_handler;

	/**
	 * Binds the views, hides the data-dependent ones and starts loading before it registers the
	 * listeners; the click listeners read xmlTreeEntity, so they rely on the load having finished.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_detail);
		// Records this page as the top one; the back paths reset it to the previous page.
		App.app.topActivityName = "StoreDetailActivity0_0";
		// Requires the launching intent to carry extras with a "sid" string.
		sid = this.getIntent().getExtras().getString("sid");
		apk = App.app.apk;
		// 商铺logo
		loadImage_storeLogo = (ComLoadImage3) super.findViewById(R.id.store_logo);
		// The skin placeholder is applied only if the file decodes; setTargetDensity scales it to
		// the screen density recorded by IntoActivity.
		String imagePath = Skin.getSkinImg("bian_shangpuimg.png");
		Bitmap bitImage = BitmapFactory.decodeFile(imagePath);
		if (bitImage != null) {

			BitmapDrawable bd = new BitmapDrawable(bitImage);
			bd.setTargetDensity(IntoActivity.screenDensity);
			loadImage_storeLogo.setBackgroundDrawable(bd);
		}
		// 商铺评分
		store_ratingbar = (RatingBar) super.findViewById(R.id.store_ratingbar);
		// The rating bar, rating button, brand label, scroll view and gallery arrows stay hidden
		// until back() or the cached branch reveals the parts that have data.
		store_ratingbar.setVisibility(View.GONE);
		// 商铺名称
		store_name = (TextView) super.findViewById(R.id.store_name);
		// 商铺地址
		store_shop_address = (TextView) super.findViewById(R.id.store_shop_address);
		// 商铺简介
		store_discribe = (TextView) super.findViewById(R.id.store_discribe);
		// 商铺联系方式
		store_contact = (TextView) super.findViewById(R.id.store_contact);
		// 商铺品牌网站
		store_btn_website = (Button) super.findViewById(R.id.store_btn_website);
		// 拨打商铺电话
		store_btn_callphone = (Button) super.findViewById(R.id.store_btn_callphone);
		store_bands = (Gallery) super.findViewById(R.id.store_brands_logos);
		// 评分
		tating_show_btn = (Button) super.findViewById(R.id.tating_show_btn);
		tating_show_btn.setVisibility(View.GONE);

		// 品牌
		store_brands = (TextView) super.findViewById(R.id.store_brands);
		store_brands.setVisibility(View.GONE);
		// 商铺详情
		store_scrollview = (ScrollView) super.findViewById(R.id.store_scrollview);
		store_scrollview.setVisibility(View.GONE);
		// 左右
		btn_gallery_left = (ImageView) super.findViewById(R.id.btn_gallery_left);
		btn_gallery_left.setVisibility(View.GONE);
		btn_gallery_right = (ImageView) super.findViewById(R.id.btn_gallery_right);
		btn_gallery_right.setVisibility(View.GONE);

		// 搜索
		favorable_btn_search = (Button) super.findViewById(R.id.store_btn_search);

		// Runs after the views are bound, because both load paths write straight into these
		// fields.
		init();

		// listener
		// 返回按钮
		Button btn_favorable_back = (Button) super.findViewById(R.id.store_btn_back);
		// Returns to the page from before by swapping the flipper's current child for the window
		// of the already running FavorableDetailActivity0_0, at the index recorded for
		// "HomeActivity".
		btn_favorable_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				App.app.topActivityName = "FavorableDetailActivity0_0";// 重新设置上一个页面
				FrameActivity frameActivity = ((FrameActivity) getParent());
				int index = frameActivity.viewMap.get("HomeActivity").intValue();
				ViewFlipper flipper = (ViewFlipper) frameActivity.getWindow().findViewById(R.id.activity_flipper);
				flipper.removeView(flipper.getCurrentView());
				Window newWindow = frameActivity.getLocalActivityManager().getActivity("FavorableDetailActivity0_0").getWindow();
				flipper.addView(newWindow.getDecorView(), index);
				flipper.setDisplayedChild(index);
			}

		});
		// 品牌搜索按钮
		favorable_btn_search.setOnClickListener(new View.OnClickListener() {

			// Starts BrandSearchActivity through the parent's LocalActivityManager; the "act"
			// extra names this page as the origin, and its window replaces this one in the
			// flipper.
			public void onClick(View v) {
				FrameActivity frameActivity = ((FrameActivity) getParent());
				int index = frameActivity.viewMap.get("HomeActivity").intValue();
				ViewFlipper flipper = (ViewFlipper) frameActivity.getWindow().findViewById(R.id.activity_flipper);
				flipper.removeView(flipper.getCurrentView());
				Intent intent = new Intent(StoreDetailActivity0_0.this, BrandSearchActivity.class);
				intent.putExtra("act", "StoreDetailActivity0_0");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window newWindow = frameActivity.getLocalActivityManager().startActivity("BrandSearchActivity", intent);
				flipper.addView(newWindow.getDecorView(), index);
				flipper.setDisplayedChild(index);
			}
		});

		// gallery 品牌
		store_bands.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			// Gallery positions count brands only, while size() also counts the store entity; with
			// 5 brands (size 6) position 0 hides the left arrow and shows the right one, position
			// 3 shows both, and position 4 (6 - 4 = 2 < 3) hides the right one.
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				if (xmlTreeEntity.xmlEntities != null && xmlTreeEntity.xmlEntities.size() > 0) {
					if (xmlTreeEntity.xmlEntities.size() > 4) {
						btn_gallery_right.setVisibility(View.VISIBLE);
					}
					// At position 1 neither check on the left arrow fires, so it keeps the state
					// set by the previous selection.
					if (position > 1) {
						btn_gallery_left.setVisibility(View.VISIBLE);
					}
					if (position < 1) {
						btn_gallery_left.setVisibility(View.GONE);
					}
					// A difference of exactly 3 matches neither check, so the right arrow keeps
					// whatever the size > 4 test left it at.
					if ((xmlTreeEntity.xmlEntities.size() - position) < 3) {
						btn_gallery_right.setVisibility(View.GONE);
					}
					if ((xmlTreeEntity.xmlEntities.size() - position) > 3) {
						btn_gallery_right.setVisibility(View.VISIBLE);
					}
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// 进入品牌网站
		store_btn_website.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (xmlTreeEntity.xmlEntities != null && xmlTreeEntity.xmlEntities.size() > 0) {
					if (xmlTreeEntity.xmlEntities.get(0).value[8] != null && !"".equals(xmlTreeEntity.xmlEntities.get(0).value[8])) {
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						Uri content_url = Uri.parse("http://" + xmlTreeEntity.xmlEntities.get(0).value[8]);
						intent.setData(content_url);
						startActivity(intent);
					}
				}
			}
		});

		// 拨打商铺电话
		store_btn_callphone.setOnClickListener(new View.OnClickListener() {
			// Asks for confirmation first, because ACTION_CALL places the call directly instead of
			// opening the dialer; when field 7 is empty the load code has already disabled this
			// button.
			public void onClick(View v) {

				new AlertDialog.Builder(StoreDetailActivity0_0.this).setTitle("拨打电话到商铺").setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								String callphone_to_store_Number = xmlTreeEntity.xmlEntities.get(0).value[7];
								if (callphone_to_store_Number != null && !"".equals(callphone_to_store_Number)) {
									Intent myIntentDial = new Intent("android.intent.action.CALL", Uri.parse("tel:"
											+ xmlTreeEntity.xmlEntities.get(0).value[7]));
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

		// 评分
		store_ratingbar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			// User changes show the submit button; programmatic setRating calls, from loading or
			// from the score reply, hide it. Each change registers the touch and click listeners
			// again, replacing the earlier ones.
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				if (fromUser) {
					tating_show_btn.setVisibility(View.VISIBLE);
					tating_show_btn.setBackgroundResource(R.drawable.btn_pingfen);
				} else {
					tating_show_btn.setVisibility(View.GONE);
				}
				tating_show_btn.setOnTouchListener(new View.OnTouchListener() {
					// Swaps the pressed and normal backgrounds and returns false, so the click
					// listener still receives the tap.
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
					public void onClick(View v) {
						tating_show_btn.setVisibility(View.GONE);
						if (UrlServer.checkNetworkInfo()) {
							// The bar shows half the server's scale: 3.5 stars is sent as 7, and a
							// reply value of "8" is shown as 4.0.
							final float rating_score = store_ratingbar.getRating() * 2;
							if (rating_score == 0) {
								Toast.makeText(StoreDetailActivity0_0.this, "评分不能为0", 1000).show();
							} else {
								// Same key layout as the detail request, but with met:score and
								// the score appended.
								final String store_apk = "apk:" + apk + ",scrsize:" + IntoActivity.getPx()
										+ ",app:soft,act:store,met:score,sid:" + sid + ",score:" + rating_score;
								// The request runs off the UI thread; the result is applied
								// through runOnUiThread because views may only be touched on the
								// main thread.
								new Thread() {
									public void run() {
										storeXmlEntitys = UrlServer.parseXml_Pull_2(StoreDetailActivity0_0.this, store_apk);
										runOnUiThread(new Runnable() {
											public void run() {
												if (storeXmlEntitys != null && storeXmlEntitys.size() > 0) {
													// Reply entity 0 carries the new score in value[1]
													// and a message to show in value[2].
													store_ratingbar.setRating(Float.parseFloat(storeXmlEntitys.get(0).value[1]) / 2);
													Toast.makeText(StoreDetailActivity0_0.this, storeXmlEntitys.get(0).value[2], 1000)
															.show();
												} else {
													Toast.makeText(StoreDetailActivity0_0.this, "评分失败", 1000).show();
												}
											}
										});
									}
								}.start();
							}
						} else {
							Toast.makeText(StoreDetailActivity0_0.this, R.string.urlError, 1000).show();
						}
					}
				});
			}
		});

		store_bands.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Offset by one because entity 0 is the store, so gallery position 0 maps to
				// entity 1; value[0] is the brand id passed on as "bid".
				final String store_brand_id = xmlTreeEntity.xmlEntities.get(position + 1).value[0];
				Message msg = handler.obtainMessage();
				msg.what = FORWARD_TO_BRAND_SEARCH;
				msg.obj = store_brand_id;
				handler.sendMessage(msg);
			}
		});

	}

	/**
	 * Resets the logo list, then opens the progress dialog with the request URL: the base address
	 * followed by the key encrypted through JiaMi. The callbacks decide between the cache and the
	 * network.
	 */
	public void init() {
		store_logos1 = new ArrayList<Object>();
		ploadDao = new PreloadDAO(this);
		// 提交到服务器的加密字符串
		final String key = "apk:" + apk + ",scrsize:" + IntoActivity.getPx()
				+ ",app:soft,act:store,met:detail,sid:" + sid;
		dialog = ComProgressDialog.show(StoreDetailActivity0_0.this, StaticMethod.createStr(new String[] { "http://appservers.mall.example/index.php?run=",
				(new JiaMi()).encryptor(key, "ENCRYPTION_KEY_PLACEHOLDER") }), new ComProgressDialog.OnHttpCallBack() {

			// Posts message 6 and returns false when a cached row exists and judgeUseTime accepts
			// its useTime. Otherwise it deletes any row under that hash and returns true, so a
			// later network result can be stored fresh.
			public boolean checkSQL() {
				boolean res = true;
				pload = ploadDao.getPreload(StaticMethod.md5(key));
				if (pload != null && MallActiveUtils.judgeUseTime(pload.useTime)) {
					// 使用缓存内容
					handler.sendEmptyMessage(6);
					res = false;
				} else {
					ploadDao.delete(StaticMethod.md5(key));
				}
				return res;
			}

			public void doFailed() {

			}

			@Override
			public void back(String content) {
				// Store fields in entity 0: [1] name, [2] logo path, [3] rating on twice the bar's
				// scale, [4] address, [5] description HTML, [6] contact HTML, [7] phone, [8]
				// website.
				xmlTreeEntity = UrlServer.parseXml_Pull(StoreDetailActivity0_0.this, key, content);
				if (xmlTreeEntity != null && xmlTreeEntity.xmlEntities.size() > 0) {
					store_scrollview.setVisibility(View.VISIBLE);
					store_name.setText(xmlTreeEntity.xmlEntities.get(0).value[1]);
					if (!"".equals(xmlTreeEntity.xmlEntities.get(0).value[2])
							&& xmlTreeEntity.xmlEntities.get(0).value[2] != null) {
						String logo_path = FileUtils.imgPath
								+ ImageUtils.interceptStringLength(xmlTreeEntity.xmlEntities.get(0).value[2]);
						// The logo is looked up on disk under FileUtils.imgPath, named by the
						// shortened path, and the view downloads it itself when decoding returns
						// null.
						Bitmap store_logo_bitmap = BitmapFactory.decodeFile(logo_path);
						if ("".equals(store_logo_bitmap) || store_logo_bitmap == null) {
							loadImage_storeLogo.download(xmlTreeEntity.xmlEntities.get(0).value[2]);
						} else {
							loadImage_storeLogo.setImageBitmap(store_logo_bitmap);
						}
					}
					store_ratingbar.setVisibility(View.VISIBLE);
					// A server rating of "7" is shown as 3.5 stars.
					store_ratingbar.setRating((Float.parseFloat(xmlTreeEntity.xmlEntities.get(0).value[3])) / 2);
					store_shop_address.setText("店铺位置：" + xmlTreeEntity.xmlEntities.get(0).value[4]);
					store_discribe.setText(Html.fromHtml(xmlTreeEntity.xmlEntities.get(0).value[5]));
					store_contact.setText(Html.fromHtml(xmlTreeEntity.xmlEntities.get(0).value[6]));
					// With a website the button shows a two-part label; without one it gets the
					// grey skin background, grey text and a "no website" notice, but stays
					// enabled.
					if (!"".equals(xmlTreeEntity.xmlEntities.get(0).value[8])
							&& xmlTreeEntity.xmlEntities.get(0).value[8] != null) {
						store_btn_website.setText(Html
								.fromHtml("<font size=\"25px\" color=\"#000\">进入品牌网站</font>" + "   " + "<font size=\"18px\" color=\"#BEBEBE\">"
										+ ImageUtils.interceptStringLength(xmlTreeEntity.xmlEntities.get(0).value[8])
										+ "</font>"));
					} else {
						String imgPath = Skin.getSkinImg("btn_public_001_hover.png");
						Bitmap bitImage = BitmapFactory.decodeFile(imgPath);
						BitmapDrawable bd = new BitmapDrawable(bitImage);
						bd.setTargetDensity(IntoActivity.screenDensity);
						store_btn_website.setBackgroundDrawable(bd);
						store_btn_website.setTextColor(getResources().getColor(R.color.text_gray_color));
						store_btn_website.setText(Html.fromHtml("<font size=\"18px\" color=\"#BEBEBE\">暂无商铺网站地址</font>"));
					}
					// A missing phone number also disables the button, so the call dialog cannot
					// open.
					if (!"".equals(xmlTreeEntity.xmlEntities.get(0).value[7])
							&& xmlTreeEntity.xmlEntities.get(0).value[7] != null) {
						store_btn_callphone.setText(Html
								.fromHtml("<font size=\"25px\" color=\"#000\">打电话到商铺</font>" + "   " + "<font size=\"18px\" color=\"#BEBEBE\">"
										+ ImageUtils.interceptStringLength(xmlTreeEntity.xmlEntities.get(0).value[7])
										+ "</font>"));
					} else {
						String imgPath = Skin.getSkinImg("btn_public_004_hover.png");
						Bitmap bitImage = BitmapFactory.decodeFile(imgPath);
						BitmapDrawable bd = new BitmapDrawable(bitImage);
						bd.setTargetDensity(IntoActivity.screenDensity);
						store_btn_callphone.setBackgroundDrawable(bd);
						store_btn_callphone.setTextColor(getResources().getColor(R.color.text_gray_color));
					
						store_btn_callphone.setText(Html.fromHtml("<font size=\"18px\" color=\"#BEBEBE\">暂无商铺电话号码</font>"));
						store_btn_callphone.setEnabled(false);
					}
					// 品牌logo
					for (int i = 1; i < xmlTreeEntity.xmlEntities.size(); i++) {
						String scrUrl = (String) xmlTreeEntity.xmlEntities.get(i).value[2];
						store_logos1.add(scrUrl);
					}
					// The brand label and adapter are set up only when at least one brand entity
					// follows the store entity.
					if (store_logos1 != null && store_logos1.size() > 0) {
						store_brands.setVisibility(View.VISIBLE);
						store_ma = new MyAdapter(StoreDetailActivity0_0.this, store_logos1);
						store_bands.setAdapter(store_ma);
					}
				}
				// Dismissed whether or not parsing produced any entities.
				dialog.dismiss();
			}
		});

	}

	/**
	 * The Back key mirrors the back button and consumes the event by returning true; other keys
	 * fall through to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			App.app.topActivityName = "FavorableDetailActivity0_0";// 重新设置上一个页面
			FrameActivity frameActivity = ((FrameActivity) getParent());
			int index = frameActivity.viewMap.get("HomeActivity").intValue();
			ViewFlipper flipper = (ViewFlipper) frameActivity.getWindow().findViewById(R.id.activity_flipper);
			flipper.removeView(flipper.getCurrentView());
			Window newWindow = frameActivity.getLocalActivityManager().getActivity("FavorableDetailActivity0_0").getWindow();
			flipper.addView(newWindow.getDecorView(), index);
			flipper.setDisplayedChild(index);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Gallery adapter over the brand logo paths; getItem returns null and getItemId 0, so the
	 * click handler works from the position instead.
	 */
	class MyAdapter extends BaseAdapter {

		public List<Object> store_brand_logos;
		public Context context;
		LayoutInflater inflater;
		Bitmap bmp;

		public MyAdapter(Context con, List lst) {
			context = con;
			store_brand_logos = lst;
			inflater = LayoutInflater.from(con);
			// Gives the shared holder field an initial instance before any cell is built.
			view_handler = new ViewHandler();
		}

		public int getCount() {
			return store_brand_logos.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Reuses recycled cells through the holder stored as their tag; the brand name stays
		 * hidden unless the logo download later fails.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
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
			// Tries the logo file already saved on disk first, using the same shortened name the
			// download saves under.
			String path = FileUtils.imgPath + ImageUtils.interceptStringLength(store_brand_logos.get(position).toString());
			Bitmap store_bitmaps = BitmapFactory.decodeFile(path);

			if (store_bitmaps != null) {
				view_handler.store_image.setImageBitmap(store_bitmaps);

			} else {
				// While the logo is missing, the cell shows the skin's placeholder image, if that
				// decodes.
				imagePath = Skin.getSkinImg("img_pinpai_jiazai.png");
				bitmap = BitmapFactory.decodeFile(imagePath);
				if (bitmap != null) {
					bd = new BitmapDrawable(bitmap);
					bd.setTargetDensity(IntoActivity.screenDensity);
					view_handler.store_image.setImageDrawable(bd);

				}

				// 后台下载品牌logo并保存到本地
				new Thread() {
					Bitmap netBitmap = null;
					String url;

					public void run() {
						// The message is taken before the download; it is sent even when netBitmap
						// is null, so the handler can fall back to the brand name.
						Message msg = handler.obtainMessage();
						msg.what = REFRESH_BRANDS;
						netBitmap = ImageUtils.returnBitmapFormNet("http://appimg.mall.example/"
								+ store_brand_logos.get(position));
						if (netBitmap != null) {
							url = FileUtils.imgPath + ImageUtils.interceptStringLength(store_brand_logos.get(position).toString());
							ImageUtils.saveBitmapToSD(ImageUtils.interceptStringLength(store_brand_logos.get(position).toString()),
									netBitmap);
						}

						// The payload is [0] the position as text and [1] the logo path, which is
						// enough for the handler to find the cell and the saved file.
						String[] obs = new String[2];
						obs[0] = "" + position;
						obs[1] = store_brand_logos.get(position).toString();
						msg.obj = obs;
						handler.sendMessage(msg);
					}
				}.start();
			}
			return convertView;
		}
	}

	/**
	 * Per-cell holder stored as the cell's tag, so a recycled cell finds its image and name views
	 * without searching again.
	 */
	class ViewHandler {
		ImageView store_image;
		TextView store_brand_name;
	}

	/**
	 * Created with the activity, so it runs on the main thread, where worker threads and the cache
	 * check send their results for view updates.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			if (msg.what == FORWARD_TO_BRAND_SEARCH) {

				// The brand id comes from the gallery click; SearchResultActivity0_0 replaces this
				// page in the flipper at the "HomeActivity" index.
				String store_brand_id = (String) msg.obj;

				FrameActivity frameActivity = ((FrameActivity) getParent());
				int index = frameActivity.viewMap.get("HomeActivity").intValue();
				ViewFlipper flipper = (ViewFlipper) frameActivity.getWindow().findViewById(R.id.activity_flipper);
				flipper.removeView(flipper.getCurrentView());
				Intent intent = new Intent(StoreDetailActivity0_0.this, SearchResultActivity0_0.class);
				intent.putExtra("bid", store_brand_id);
				intent.putExtra("act", "StoreDetailActivity0_0");
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window newWindow = frameActivity.getLocalActivityManager().startActivity("SearchResultActivity0_0", intent);
				flipper.addView(newWindow.getDecorView(), index);
				flipper.setDisplayedChild(index);
			}
			if (msg.what == REFRESH_BRANDS) {

				String obs[] = (String[]) msg.obj;
				// The cell at the position the thread sent, not the last one inflated.
				View cell = store_bands.getChildAt(Integer.parseInt(obs[0]) - store_bands.getFirstVisiblePosition());
				if (cell == null) {
					// A cell scrolled off screen returns null, and the update is dropped.
					return;
				}
				view_handler = (ViewHandler) cell.getTag();
				String path = FileUtils.imgPath + ImageUtils.interceptStringLength(obs[1]);
				Bitmap store_btimaps = BitmapFactory.decodeFile(path);
				if (store_btimaps != null) {

					view_handler.store_image.setImageBitmap(store_btimaps);
					view_handler.store_image.invalidate();
					// Refreshing the adapter runs getView again, and it now finds the saved file
					// on disk.
					store_ma.notifyDataSetChanged();
				} else {
					// When the saved file does not decode, the cell shows the brand name from
					// entity position + 1 in place of the image.
					view_handler.store_image.setVisibility(View.GONE);
					view_handler.store_brand_name.setVisibility(View.VISIBLE);
					view_handler.store_brand_name.setText(xmlTreeEntity.xmlEntities.get(Integer.parseInt(obs[0]) + 1).value[1]);
				}

			} else if (msg.what == 6) {
				// 从缓存读取商铺内容
				xmlTreeEntity = (XmlTreeEntity) UrlServer.readXmlEntities(pload.content);
				if (xmlTreeEntity != null && xmlTreeEntity.xmlEntities.size() > 0) {
					store_scrollview.setVisibility(View.VISIBLE);
					if (!"".equals(xmlTreeEntity.xmlEntities.get(0).value[2])
							&& xmlTreeEntity.xmlEntities.get(0).value[2] != null) {
						String logo_path = FileUtils.imgPath
								+ ImageUtils.interceptStringLength(xmlTreeEntity.xmlEntities.get(0).value[2]);
						Bitmap store_logo_bitmap = BitmapFactory.decodeFile(logo_path);
						if ("".equals(store_logo_bitmap) || store_logo_bitmap == null) {
							loadImage_storeLogo.download(xmlTreeEntity.xmlEntities.get(0).value[2]);
						} else {
							loadImage_storeLogo.setImageBitmap(store_logo_bitmap);
						}
					}
					store_name.setText(xmlTreeEntity.xmlEntities.get(0).value[1]);
					store_ratingbar.setVisibility(View.VISIBLE);
					// Same halving as back(): a cached "9" shows as 4.5 stars.
					store_ratingbar.setRating((Float.parseFloat(xmlTreeEntity.xmlEntities.get(0).value[3])) / 2);
					store_shop_address.setText("店铺位置：" + xmlTreeEntity.xmlEntities.get(0).value[4]);
					store_discribe.setText(Html.fromHtml(xmlTreeEntity.xmlEntities.get(0).value[5]));
					store_contact.setText(Html.fromHtml(xmlTreeEntity.xmlEntities.get(0).value[6]));
					if (!"".equals(xmlTreeEntity.xmlEntities.get(0).value[8])
							&& xmlTreeEntity.xmlEntities.get(0).value[8] != null) {
						store_btn_website.setText(Html
								.fromHtml("<font size=\"25px\" color=\"#000\">进入品牌网站</font>" + "   " + "<font size=\"18px\" color=\"#BEBEBE\">"
										+ ImageUtils.interceptStringLength(xmlTreeEntity.xmlEntities.get(0).value[8])
										+ "</font>"));
					} else {
						String imgPath = Skin.getSkinImg("btn_public_001_hover.png");
						Bitmap bitImage = BitmapFactory.decodeFile(imgPath);
						BitmapDrawable bd = new BitmapDrawable(bitImage);
						bd.setTargetDensity(IntoActivity.screenDensity);
						store_btn_website.setBackgroundDrawable(bd);
						store_btn_website.setTextColor(getResources().getColor(R.color.text_gray_color));
						store_btn_website.setText(Html.fromHtml("<font size=\"18px\" color=\"#BEBEBE\">暂无商铺网站地址</font>"));
					}
					if (!"".equals(xmlTreeEntity.xmlEntities.get(0).value[7])
							&& xmlTreeEntity.xmlEntities.get(0).value[7] != null) {
						store_btn_callphone.setText(Html
								.fromHtml("<font size=\"25px\" color=\"#000\">打电话到商铺</font>" + "   " + "<font size=\"18px\" color=\"#BEBEBE\">"
										+ ImageUtils.interceptStringLength(xmlTreeEntity.xmlEntities.get(0).value[7])
										+ "</font>"));
					} else {
						String imgPath = Skin.getSkinImg("btn_public_004_hover.png");
						Bitmap bitImage = BitmapFactory.decodeFile(imgPath);
						BitmapDrawable bd = new BitmapDrawable(bitImage);
						bd.setTargetDensity(IntoActivity.screenDensity);
						store_btn_callphone.setBackgroundDrawable(bd);
						store_btn_callphone.setTextColor(getResources().getColor(R.color.text_gray_color));
						store_btn_callphone.setText(Html.fromHtml("<font size=\"18px\" color=\"#BEBEBE\">暂无商铺电话号码</font>"));
						store_btn_callphone.setEnabled(false);
					}

					// 品牌logo
					for (int i = 1; i < xmlTreeEntity.xmlEntities.size(); i++) {
						String scrUrl = (String) xmlTreeEntity.xmlEntities.get(i).value[2];
						store_logos1.add(scrUrl);
					}
					if (store_logos1 != null && store_logos1.size() > 0) {
						store_brands.setVisibility(View.VISIBLE);
						store_ma = new MyAdapter(StoreDetailActivity0_0.this, store_logos1);
						store_bands.setAdapter(store_ma);
					}
				}
			}
		}
	};
}
