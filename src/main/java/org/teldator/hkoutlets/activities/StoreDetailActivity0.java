/*
 * Shows one store's detail page as a page inside the parent FrameActivity's ViewFlipper. The store
 * is loaded by sid, either from a cached PreloadDAO record or from the server through
 * ComProgressDialog. Entity 0 of the parsed XmlTreeEntity is the store and entities 1..n are its
 * brands, so gallery position p maps to entity p+1. Rendering, brand-logo refreshes and the jump
 * to brand search all run through one Handler on the UI thread. The back, search and brand-click
 * paths each swap the flipper's current view for another child activity's window at the
 * HomeActivity index, and a user rating is posted on a worker thread and shown through
 * runOnUiThread.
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

/**
 * Runs as a child of FrameActivity; getParent() is cast to it wherever the flipper is changed, so
 * starting it under any other parent fails with a ClassCastException.
 */
public class StoreDetailActivity0 extends Activity {

	/**
	 * Built in init(); looks up and deletes cached responses by the MD5 of the request key.
	 */
	private PreloadDAO ploadDao = null;
	/**
	 * Cached record found by checkSQL; its content is parsed only when REFRESH_STORE_CONTENT is
	 * handled, so it must be set before that message is sent.
	 */
	private Preload pload = null;

	/**
	 * Store id from the launching intent's extras; it is part of both the detail key and the score
	 * request.
	 */
	private String sid = null;
	/**
	 * Set by back() or by the REFRESH_STORE_CONTENT branch, and read later by every click,
	 * selection and brand-refresh path.
	 */
	private XmlTreeEntity xmlTreeEntity = null;

	private Button favorable_btn_search;
	private ComLoadImage3 loadImage_storeLogo;
	private RatingBar store_ratingbar;
	private TextView store_brands;
	private TextView store_name;
	private TextView store_shop_address;
	private TextView store_discribe;
	private TextView store_contact;
	private Gallery store_bands;
	private Button store_btn_website;
	private Button store_btn_callphone;
	private Button tating_show_btn1;
	private ScrollView store_scrollview;
	/**
	 * Copied from App.app.apk in onCreate before init() builds the request key that embeds it.
	 */
	private String apk;
	/**
	 * Written on the rating worker thread and read only inside the runOnUiThread block that
	 * follows it.
	 */
	private ArrayList<XmlEntity> storeXmlEntitys;

	private ImageView btn_gallery_left;
	private ImageView btn_gallery_right;

	ComProgressDialog dialog;
	/**
	 * Logo paths of the brands (value[2] of entities 1..n); the gallery adapter is backed by this
	 * list, so index i here is entity i+1.
	 */
	ArrayList<Object> store_logos1;
	private MyAdapter store_ma = null;

	/**
	 * Scratch fields that getView reuses for the placeholder logo; they hold only the last
	 * placeholder built.
	 */
	String imagePath;
	Bitmap bitmap;
	BitmapDrawable bd;

	/**
	 * Message codes for handler; the brand-logo code carries a String[] of {position, logo path},
	 * and the forward code carries a brand id.
	 */
	public static final int REFRESH_STORE_CONTENT = 1;
	public static final int REFRESH_BRANDS = 9;

	public static final int FORWARD_TO_BRAND_SEARCH = 5;
	/**
	 * Shared holder reference; getView and the REFRESH_BRANDS branch both reassign it before use,
	 * so it only holds the holder of the cell just handled.
	 */
	ViewHandler view_handler;

	/**
	 * Created in a field initializer, so it binds to the main looper and every branch may touch
	 * views; worker threads reach the UI only by sending to it.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Replaces the current flipper page with SearchResultActivity0 for the chosen brand,
			// passing this activity's name as "act".
			if (msg.what == FORWARD_TO_BRAND_SEARCH) {
				String store_brand_id = (String) msg.obj;
				FrameActivity parentActivity = (FrameActivity) StoreDetailActivity0.this
						.getParent();
				// viewMap maps page names to flipper indexes; a missing "HomeActivity" entry
				// unboxes null and throws.
				int homeViewIndex = ((Integer) parentActivity.viewMap
						.get("HomeActivity")).intValue();
				ViewFlipper flipper = (ViewFlipper) parentActivity.getWindow()
						.findViewById(R.id.activity_flipper);
				// The current page is removed before the new window is inserted at the same index,
				// so the flipper keeps one page in that slot.
				flipper.removeView(flipper.getCurrentView());
				Intent  intent2 = new Intent(StoreDetailActivity0.this,
						SearchResultActivity0.class);
				intent2.putExtra("bid", store_brand_id);
				intent2.putExtra("act", "StoreDetailActivity0");
				intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				android.view.Window child = parentActivity
						.getLocalActivityManager().startActivity(
								"SearchResultActivity0", intent2);

				flipper.addView(child.getDecorView(), homeViewIndex);

				flipper.setDisplayedChild(homeViewIndex);
			}
			// A worker thread from getView has tried to fetch one brand logo; brand_strings[0] is
			// the gallery position and brand_strings[1] the logo path.
			if (msg.what == REFRESH_BRANDS) {
				String[] brand_strings = (String[]) msg.obj;
				// The cell at the position the thread sent, not the last one inflated.
				View cell = store_bands.getChildAt(Integer.parseInt(brand_strings[0]) - store_bands.getFirstVisiblePosition());
				// getChildAt counts only visible cells, so a position scrolled out of view yields
				// null; that cell is rebuilt by getView later, which reads the saved file from
				// disk.
				if (cell == null) {
					return;
				}
				view_handler = (ViewHandler) cell.getTag();

				if (brand_strings != null && !"".equals(brand_strings)) {
					// Uses the same imgPath plus shortened-name rule that saveBitmapToSD was
					// given, so a successful download is found here.
					Bitmap brand_bitmap = BitmapFactory.decodeFile(FileUtils.imgPath
							+ ImageUtils
									.interceptStringLength(brand_strings[1]));
					if (brand_bitmap != null) {
						view_handler.store_image
								.setImageBitmap(brand_bitmap);
						view_handler.store_image.invalidate();
						
						// Makes the gallery call getView again, which now finds the saved file
						// instead of the placeholder.
						store_ma.notifyDataSetChanged();
						
					}

					else {
						// The download or save failed, so the logo is hidden and the brand name is
						// shown; position 0 reads entity 1's value[1].
						view_handler.store_image
								.setVisibility(android.view.View.GONE);
						view_handler.store_brand_name
								.setVisibility(android.view.View.VISIBLE);
						view_handler.store_brand_name
								.setText(xmlTreeEntity.xmlEntities.get(
										Integer.parseInt(brand_strings[0]) + 1).value[1]);
					}
				}

			} else if (msg.what == REFRESH_STORE_CONTENT) {

				// Cache path: the stored XML is parsed here instead of in back(); the rendering
				// below mirrors back(), so changes to one need the same change in the other.
				xmlTreeEntity = (XmlTreeEntity) UrlServer
						.readXmlEntities(pload.content);
				if (xmlTreeEntity != null && xmlTreeEntity.xmlEntities.size() > 0) {
					store_scrollview
							.setVisibility(android.view.View.VISIBLE);

					// A logo already saved under imgPath is shown directly; otherwise
					// ComLoadImage3 downloads it from the path in value[2].
					if (!"".equals(xmlTreeEntity.xmlEntities.get(0).value[2])
							&& xmlTreeEntity.xmlEntities.get(0).value[2] != null) {
						Bitmap store_logo_bitmap = BitmapFactory.decodeFile(FileUtils.imgPath
								+ ImageUtils
										.interceptStringLength(xmlTreeEntity.xmlEntities
												.get(0).value[2]));
						if (!"".equals(store_logo_bitmap)
								&& store_logo_bitmap != null) {
							loadImage_storeLogo
									.setImageBitmap(store_logo_bitmap);
						}

						else {
							loadImage_storeLogo
									.download(xmlTreeEntity.xmlEntities.get(0).value[2]);
						}
					}
					store_name.setText(xmlTreeEntity.xmlEntities.get(0).value[1]);
					store_ratingbar.setVisibility(android.view.View.VISIBLE);
					// value[3] is a score out of 10 and the bar shows half, so "7" gives 3.5
					// stars; a null or non-numeric value makes parseFloat throw.
					store_ratingbar.setRating(Float.parseFloat(xmlTreeEntity.xmlEntities
							.get(0).value[3]) / 2);
					store_shop_address.setText("店铺位置："
							+ xmlTreeEntity.xmlEntities.get(0).value[4]);
					store_discribe
							.setText(Html
									.fromHtml(xmlTreeEntity.xmlEntities.get(0).value[5]));
					store_contact
							.setText(Html
									.fromHtml(xmlTreeEntity.xmlEntities.get(0).value[6]));

					// With no website the button gets a grey skin background, grey text and a
					// placeholder label, but stays enabled; its click handler checks value[8]
					// again.
					if ("".equals(xmlTreeEntity.xmlEntities.get(0).value[8])
							|| xmlTreeEntity.xmlEntities.get(0).value[8] == null) {
						Bitmap bitImage = BitmapFactory.decodeFile(Skin
								.getSkinImg("btn_public_001_hover.png"));
						BitmapDrawable bd = new BitmapDrawable(bitImage);
						bd.setTargetDensity(IntoActivity.screenDensity);
						store_btn_website.setBackgroundDrawable(bd);
						store_btn_website.setTextColor(getResources().getColor(R.color.text_gray_color));
						store_btn_website
								.setText(Html
										.fromHtml("<font size=\"18px\" color=\"#BEBEBE\">暂无商铺网站地址</font>"));

					} else {
						store_btn_website
								.setText(Html
										.fromHtml("<font size=\"25px\" color=\"#000\">进入品牌网站</font>   <font size=\"18px\" color=\"#BEBEBE\">"
												+ ImageUtils
														.interceptStringLength(xmlTreeEntity.xmlEntities
																.get(0).value[8])
												+ "</font>"));
					}
					// With no phone number the button is also greyed and, unlike the website
					// button, disabled.
					if ("".equals(xmlTreeEntity.xmlEntities.get(0).value[7])
							|| xmlTreeEntity.xmlEntities.get(0).value[7] == null) {
						Bitmap bitImage = BitmapFactory.decodeFile(Skin
								.getSkinImg("btn_public_004_hover.png"));
						BitmapDrawable bd = new BitmapDrawable(bitImage);
						bd.setTargetDensity(IntoActivity.screenDensity);
						store_btn_callphone.setBackgroundDrawable(bd);
						store_btn_callphone.setTextColor(getResources().getColor(R.color.text_gray_color));
						store_btn_callphone.setText(Html
								.fromHtml("<font size=\"18px\" color=\"#BEBEBE\">暂无商铺电话号码</font>"));
						store_btn_callphone.setEnabled(false);
					} else {
						store_btn_callphone
								.setText(Html
										.fromHtml("<font size=\"25px\" color=\"#000\">打电话到商铺</font>   <font size=\"18px\" color=\"#BEBEBE\">"
												+ ImageUtils
														.interceptStringLength(xmlTreeEntity.xmlEntities
																.get(0).value[7])
												+ "</font>"));
					}
					// Starts at 1 because entity 0 is the store itself; only brand logo paths go
					// into the gallery list.
					for (int i = 1; i < xmlTreeEntity.xmlEntities.size(); i++) {
						store_logos1
								.add(xmlTreeEntity.xmlEntities.get(i).value[2]);
					}
					// The brands heading and gallery adapter appear only when the store has at
					// least one brand.
					if (store_logos1 != null && store_logos1.size() > 0) {

						store_brands.setVisibility(android.view.View.VISIBLE);
						store_ma = new MyAdapter(StoreDetailActivity0.this,
								store_logos1);

						store_bands.setAdapter(store_ma);

					}

				}
			}

		}
	};

	/**
	 * All views are bound and hidden before init() runs, because the cache path may already post
	 * REFRESH_STORE_CONTENT, which writes to them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.store_detail);
		// Records this page as the top one; the back paths reset it to FavorableDetailActivity0 as
		// they leave.
		App.app.topActivityName = "StoreDetailActivity0";

		Bundle bundle = getIntent().getExtras();
		// The intent must carry extras; getExtras() returns null otherwise and getString then
		// throws.
		sid = bundle.getString("sid");
		apk = App.app.apk;

		loadImage_storeLogo = (ComLoadImage3) findViewById(R.id.store_logo);
		// The logo frame background comes from the skin and is applied only if the file decodes.
		String imagePath = Skin.getSkinImg("bian_shangpuimg.png");
		Bitmap bitImage = BitmapFactory.decodeFile(imagePath);
		if (bitImage != null) {
			BitmapDrawable bd = new BitmapDrawable(bitImage);
			bd.setTargetDensity(IntoActivity.screenDensity);
			loadImage_storeLogo.setBackgroundDrawable(bd);
		}

		store_ratingbar = (RatingBar) this.findViewById(R.id.store_ratingbar);
		// Hidden until a render path sets the rating and makes it visible.
		store_ratingbar.setVisibility(android.view.View.GONE);

		store_name = (TextView) this.findViewById(R.id.store_name);
		store_shop_address = (TextView) this
				.findViewById(R.id.store_shop_address);
		store_discribe = (TextView) this.findViewById(R.id.store_discribe);
		store_contact = (TextView) this.findViewById(R.id.store_contact);

		store_btn_website = (Button) this.findViewById(R.id.store_btn_website);
		store_btn_callphone = (Button) this
				.findViewById(R.id.store_btn_callphone);
		store_bands = (Gallery) this.findViewById(R.id.store_brands_logos);

		tating_show_btn1 = (Button) this.findViewById(R.id.tating_show_btn);
		// The submit button appears only after the user moves the rating bar.
		tating_show_btn1.setVisibility(android.view.View.GONE);
		store_brands = (TextView) this.findViewById(R.id.store_brands);
		store_brands.setVisibility(android.view.View.GONE);
		
		 store_scrollview=(ScrollView) this.findViewById(R.id.store_scrollview);
		 // The whole detail body stays hidden until parsed content with at least one entity
		 // arrives.
		 store_scrollview.setVisibility(android.view.View.GONE);

		 btn_gallery_left = (ImageView) this
				.findViewById(R.id.btn_gallery_left);
		 // Gallery arrows start hidden; onItemSelected shows them once there are enough brands.
		 btn_gallery_left.setVisibility(android.view.View.GONE);
		 btn_gallery_right = (ImageView) this
				.findViewById(R.id.btn_gallery_right);
		 btn_gallery_right.setVisibility(android.view.View.GONE);

		favorable_btn_search = (Button) findViewById(R.id.store_btn_search);

		init();

		Button btn_favorable_back = (Button) this
				.findViewById(R.id.store_btn_back);
		btn_favorable_back
				.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Returns to the already-started FavorableDetailActivity0 window;
						// getActivity returns null if that id was never started, which would throw
						// here.
						App.app.topActivityName = "FavorableDetailActivity0";
						FrameActivity parentActivity = (FrameActivity) StoreDetailActivity0.this
								.getParent();
						int homeViewIndex = ((Integer) parentActivity.viewMap
								.get("HomeActivity")).intValue();
						ViewFlipper flipper = (ViewFlipper) parentActivity
								.getWindow().findViewById(
										R.id.activity_flipper);
						flipper.removeView(flipper.getCurrentView());

						android.view.Window child = parentActivity
								.getLocalActivityManager().getActivity(
										"FavorableDetailActivity0")
								.getWindow();
						flipper.addView(child.getDecorView(), homeViewIndex);
						flipper.setDisplayedChild(homeViewIndex);

					}
				});

		// Opens BrandSearchActivity in place of this page, using the same remove-then-insert swap
		// at the HomeActivity index.
		favorable_btn_search
				.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						FrameActivity parentActivity = (FrameActivity) StoreDetailActivity0.this
								.getParent();
						int homeViewIndex = ((Integer) parentActivity.viewMap
								.get("HomeActivity")).intValue();
						ViewFlipper flipper = (ViewFlipper) parentActivity
								.getWindow().findViewById(
										R.id.activity_flipper);
						flipper.removeView(flipper.getCurrentView());
						Intent intent2 = new Intent(
								StoreDetailActivity0.this,
								BrandSearchActivity.class);
						intent2.putExtra("act", "StoreDetailActivity0");
						intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						android.view.Window child = parentActivity
								.getLocalActivityManager().startActivity(
										"BrandSearchActivity", intent2);

						flipper.addView(child.getDecorView(), homeViewIndex);

						flipper.setDisplayedChild(homeViewIndex);

					}
				});

		store_btn_website.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (xmlTreeEntity.xmlEntities != null
								&& xmlTreeEntity.xmlEntities.size() > 0
								&& xmlTreeEntity.xmlEntities.get(0).value[8] != null
								&& !"".equals(xmlTreeEntity.xmlEntities.get(0).value[8])) {
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_VIEW);
							Uri content_url = Uri.parse("http://"
									+ xmlTreeEntity.xmlEntities.get(0).value[8]);
							intent.setData(content_url);
							startActivity(intent);
						}
					}
				});

		// Asks for confirmation before dialing; ACTION_CALL places the call directly and needs the
		// CALL_PHONE permission.
		store_btn_callphone.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						new AlertDialog.Builder(StoreDetailActivity0.this)
								.setTitle("拨打电话到商铺")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												String callphone_to_store_Number = xmlTreeEntity.xmlEntities
														.get(0).value[7];
												if (callphone_to_store_Number != null
														&& !"".equals(callphone_to_store_Number)) {
													Intent myIntentDial = new Intent(
															"android.intent.action.CALL",
															Uri.parse("tel:"
																	+ xmlTreeEntity.xmlEntities
																			.get(0).value[7]));
													startActivity(myIntentDial);
												}
											}
										})
								.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										}).show();

					}
				});
		// Shows or hides the scroll arrows by position; size counts the store entity too, so
		// brands are size minus 1.
		store_bands
				.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						if (xmlTreeEntity.xmlEntities != null
								&& xmlTreeEntity.xmlEntities.size() > 0) {

							// More than three brands (size above 4) makes the right arrow visible.
							if (xmlTreeEntity.xmlEntities.size() > 4)
								btn_gallery_right
										.setVisibility(android.view.View.VISIBLE);

							// Positions above 1 show the left arrow, position 0 hides it, and
							// position 1 leaves it as it was.
							if (position > 1)
								btn_gallery_left
										.setVisibility(android.view.View.VISIBLE);

							if (position < 1)
								btn_gallery_left
										.setVisibility(android.view.View.GONE);

							// Near the end the right arrow hides: with size 6, position 4 gives 2
							// (hidden), position 2 gives 4 (shown), and position 3 gives exactly
							// 3, leaving it unchanged.
							if (xmlTreeEntity.xmlEntities.size() - position < 3)
								btn_gallery_right
										.setVisibility(android.view.View.GONE);
							if (xmlTreeEntity.xmlEntities.size() - position > 3)
								btn_gallery_right
										.setVisibility(android.view.View.VISIBLE);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

		// A change made by the user shows the submit button; changes made by setRating in code
		// come with fromUser false and hide it, including the one after a successful submit.
		store_ratingbar
				.setOnRatingBarChangeListener(new android.widget.RatingBar.OnRatingBarChangeListener() {

					@Override
					public void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {
						if (fromUser) {
							tating_show_btn1
									.setVisibility(android.view.View.VISIBLE);
							tating_show_btn1
									.setBackgroundResource(R.drawable.btn_pingfen);
						} else {
							tating_show_btn1
									.setVisibility(android.view.View.GONE);
						}

						// Touch and click listeners are reattached on every rating change,
						// replacing the previous ones.
						tating_show_btn1
								.setOnTouchListener(new android.view.View.OnTouchListener() {

									@Override
									public boolean onTouch(View v,
											MotionEvent event) {
										// Action 0 is ACTION_DOWN and 1 is ACTION_UP; returning
										// false lets the click listener still fire.
										if (event.getAction() == 0) {
											v.setBackgroundResource(R.drawable.btn_pingfen_hover);
										}
										if (event.getAction() == 1) {
											v.setBackgroundResource(R.drawable.btn_pingfen);
										}

										return false;
									}
								});

						tating_show_btn1
								.setOnClickListener(new android.view.View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// Hidden at once so a single tap sends at most one score
										// request.
										tating_show_btn1
												.setVisibility(android.view.View.GONE);

										if (UrlServer.checkNetworkInfo()) {
											// the server scores out of 10, the bar shows half of it
											float rating_score = store_ratingbar
													.getRating() * 2;
											// A zero score is refused locally and nothing is sent.
											if (rating_score == 0) {

												Toast.makeText(
														StoreDetailActivity0.this,
														"评分不能为0", 1000).show();
											} else {
												// Same key format as init() but with met:score and
												// the score appended; a bar value of 3.5 is sent as
												// "7.0".
												final String store_apk = "apk:"
														+ apk
														+ ",scrsize:"
														+ IntoActivity.getPx()
														+ ",app:soft,act:store,met:score,sid:"
														+ sid + ",score:"
														+ rating_score;

												// The network call runs off the UI thread and writes
												// only the field; views are touched in
												// runOnUiThread.
												new Thread() {
													public void run() {
														storeXmlEntitys = UrlServer
																.parseXml_Pull_2(
																		StoreDetailActivity0.this,
																		store_apk);
														runOnUiThread(new Runnable() {
															public void run() {
																if (storeXmlEntitys != null
																		&& storeXmlEntitys
																				.size() > 0) {
																	// The reply's value[1] is the new score out of 10,
																	// halved for the bar; value[2] is the server's
																	// message, shown as a toast.
																	store_ratingbar
																			.setRating(Float
																					.parseFloat(storeXmlEntitys
																							.get(0).value[1]) / 2);
																	Toast.makeText(
																			StoreDetailActivity0.this,
																			storeXmlEntitys
																					.get(0).value[2],
																			1000).show();
																} else
																	Toast.makeText(
																			StoreDetailActivity0.this,
																			"评分失败", 1000)
																			.show();
															}
														});
													}
												}.start();
											}

										} else
											Toast.makeText(
													StoreDetailActivity0.this,
													R.string.urlError, 1000)
													.show();

									}

								});

					}

				});

		store_bands
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Gallery position p maps to entity p+1, whose value[0] is the brand id;
						// an empty id ends the click without sending anything.
						Message msg = handler.obtainMessage();
						msg.what = FORWARD_TO_BRAND_SEARCH;

						String store_brand_id = xmlTreeEntity.xmlEntities
								.get(position + 1).value[0];
						if (store_brand_id == null
								|| "".equals(store_brand_id))
							return;
						msg.obj = store_brand_id;
						// The handler is already on the UI thread; sending defers the page swap
						// until after this click callback returns.
						handler.sendMessage(msg);

					}
				});

	}

	/**
	 * Builds the detail request key, encrypts it into the request URL, and lets ComProgressDialog
	 * drive loading through checkSQL, back and doFailed.
	 */
	public void init() {
		store_logos1 = new ArrayList<Object>();
		ploadDao = new PreloadDAO(this);
		final String key = "apk:" + apk + ",scrsize:" + IntoActivity.getPx()
				+ ",app:soft,act:store,met:detail,sid:" + sid;
		// apk and sid must be set before this point, because they are concatenated into the key.
		dialog = ComProgressDialog.show(this, StaticMethod
				.createStr(new String[] {
						"http://appservers.example/index.php?run=",
						new JiaMi().encryptor(key, "ENCRYPTION_KEY_PLACEHOLDER") }),
				new ComProgressDialog.OnHttpCallBack() {

					@Override
					public boolean checkSQL() {
						// Returns false when a cached record passes judgeUseTime and rendering has
						// been queued through the handler; otherwise deletes any entry under
						// md5(key) and returns true.
						boolean is_true = true;
						pload = ploadDao.getPreload(StaticMethod.md5(key));
						if (pload != null
								&& MallActiveUtils.judgeUseTime(pload.useTime)) {

							handler.sendEmptyMessage(REFRESH_STORE_CONTENT);

							is_true = false;
						} else {
							ploadDao.delete(StaticMethod.md5(key));
						}
						return is_true;
					}

					@Override
					public void back(String content) {
						xmlTreeEntity = UrlServer.parseXml_Pull(
								StoreDetailActivity0.this, key, content);
						if (xmlTreeEntity != null
								&& xmlTreeEntity.xmlEntities.size() > 0) {
							store_scrollview
									.setVisibility(android.view.View.VISIBLE);
							store_name.setText(xmlTreeEntity.xmlEntities.get(0).value[1]);
							
							if (!"".equals(xmlTreeEntity.xmlEntities.get(0).value[2]) &&xmlTreeEntity.xmlEntities.get(0).value[2] != null) {
								
								Bitmap store_logo_bitmap = BitmapFactory.decodeFile(FileUtils.imgPath
										+ ImageUtils
												.interceptStringLength(xmlTreeEntity.xmlEntities
														.get(0).value[2]));

								if (!"".equals(store_logo_bitmap) && store_logo_bitmap != null) {
									loadImage_storeLogo
											.setImageBitmap(store_logo_bitmap);
								}
								
								else{
									loadImage_storeLogo
											.download(xmlTreeEntity.xmlEntities
													.get(0).value[2]);
								}
							}
							store_ratingbar
									.setVisibility(android.view.View.VISIBLE);
							store_ratingbar
									.setRating(Float
											.parseFloat(xmlTreeEntity.xmlEntities
													.get(0).value[3]) / 2);
							store_shop_address.setText("店铺位置："
									+ xmlTreeEntity.xmlEntities.get(0).value[4]);
							store_discribe
									.setText(Html
											.fromHtml(xmlTreeEntity.xmlEntities
													.get(0).value[5]));
							store_contact
									.setText(Html
											.fromHtml(xmlTreeEntity.xmlEntities
													.get(0).value[6]));

							if ("".equals(xmlTreeEntity.xmlEntities.get(0).value[8])
									|| xmlTreeEntity.xmlEntities.get(0).value[8] == null) {
								String imagePath = Skin
										.getSkinImg("btn_public_001_hover.png");
								Bitmap bitImage = BitmapFactory
										.decodeFile(imagePath);
								BitmapDrawable bd = new BitmapDrawable(bitImage);
								bd.setTargetDensity(IntoActivity.screenDensity);
								store_btn_website.setBackgroundDrawable(bd);
								store_btn_website
										.setTextColor(getResources().getColor(R.color.text_gray_color));
								store_btn_website
										.setText(Html
												.fromHtml("<font size=\"18px\" color=\"#BEBEBE\">暂无商铺网站地址</font>"));
							} else {
								store_btn_website
										.setText(Html
												.fromHtml("<font size=\"25px\" color=\"#000\">进入品牌网站</font>   <font size=\"18px\" color=\"#BEBEBE\">"
														+ ImageUtils
																.interceptStringLength(xmlTreeEntity.xmlEntities
																		.get(0).value[8])
														+ "</font>"));
							}
							if ("".equals(xmlTreeEntity.xmlEntities.get(0).value[7])
									|| xmlTreeEntity.xmlEntities.get(0).value[7] == null) {
								String imagePath = Skin
										.getSkinImg("btn_public_004_hover.png");
								Bitmap bitImage = BitmapFactory
										.decodeFile(imagePath);
								BitmapDrawable bd = new BitmapDrawable(bitImage);
								bd.setTargetDensity(IntoActivity.screenDensity);
								store_btn_callphone.setBackgroundDrawable(bd);
								store_btn_callphone
										.setTextColor(getResources().getColor(R.color.text_gray_color));
								store_btn_callphone
										.setText(Html
												.fromHtml("<font size=\"18px\" color=\"#BEBEBE\">暂无商铺电话号码</font>"));
								store_btn_callphone.setEnabled(false);
							} else {
								store_btn_callphone
										.setText(Html
												.fromHtml("<font size=\"25px\" color=\"#000\">打电话到商铺</font>   <font size=\"18px\" color=\"#BEBEBE\">"
														+ ImageUtils
																.interceptStringLength(xmlTreeEntity.xmlEntities
																		.get(0).value[7])
														+ "</font>"));
							}
							for (int i = 1; i < xmlTreeEntity.xmlEntities
									.size(); i++) {
								store_logos1.add(xmlTreeEntity.xmlEntities
										.get(i).value[2]);
							}
							if (store_logos1 != null && store_logos1.size() > 0) {

								store_brands
										.setVisibility(android.view.View.VISIBLE);
								store_ma = new MyAdapter(
										StoreDetailActivity0.this, store_logos1);

								store_bands.setAdapter(store_ma);

							}

						}
						// The dialog is dismissed whether or not parsing produced any entities.
						dialog.dismiss();
					}

					// Nothing is done on failure; the views stay hidden and the dialog is not
					// dismissed here.
					@Override
					public void doFailed() {

					}

				});
	}

	/**
	 * The back key does the same swap as the back button and returns true so the key is consumed;
	 * other keys get the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			App.app.topActivityName = "FavorableDetailActivity0";
			FrameActivity parentActivity = (FrameActivity) this.getParent();
			int homeViewIndex = ((Integer) parentActivity.viewMap
					.get("HomeActivity")).intValue();
			ViewFlipper flipper = (ViewFlipper) parentActivity.getWindow()
					.findViewById(R.id.activity_flipper);
			flipper.removeView(flipper.getCurrentView());

			android.view.Window child = parentActivity
					.getLocalActivityManager()
					.getActivity("FavorableDetailActivity0").getWindow();
			flipper.addView(child.getDecorView(), homeViewIndex);
			flipper.setDisplayedChild(homeViewIndex);

			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;
	}

	/**
	 * Gallery adapter over brand logo paths; getItem and getItemId return fixed values, so callers
	 * work only with positions.
	 */
	class MyAdapter extends BaseAdapter {
		public Context context;
		public List<Object> store_brand_logos;
		LayoutInflater inflater;
		Bitmap bmp;


		public MyAdapter(Context con, List list) {
			context = con;
			store_brand_logos = list;
			inflater = LayoutInflater.from(context);
			// view_handler is the activity's field; getView gives each inflated cell its own.
			view_handler = new ViewHandler();
			
			
		}
		@Override
		public int getCount() {
			// One cell per brand, which is the number of entities minus the store.
			return store_brand_logos.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Holder pattern: a new cell is inflated and tagged with its ViewHandler, and a recycled
		 * cell gets its holder back from the tag.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.store_image, null);
				view_handler = new ViewHandler();
				view_handler.store_image = (ImageView) convertView
						.findViewById(R.id.store_brand_logo);
				view_handler.store_brand_name = (TextView) convertView
						.findViewById(R.id.store_brand_name);
				// The name text starts hidden; the handler shows it only when a logo cannot be
				// fetched.
				view_handler.store_brand_name.setVisibility(View.GONE);
				convertView.setTag(view_handler);
			} else {
				view_handler = (ViewHandler) convertView.getTag();
			}

			final int itemIndex = position;
			// A logo already saved on disk is shown at once; otherwise a placeholder is shown and
			// a fetch thread started.
			Bitmap store_bitmaps = BitmapFactory.decodeFile(FileUtils.imgPath
					+ ImageUtils.interceptStringLength(store_brand_logos.get(
							position).toString()));

			if (store_bitmaps != null)
				view_handler.store_image.setImageBitmap(store_bitmaps);
			else {
				imagePath = Skin.getSkinImg("img_pinpai_jiazai.png");
				bitmap = BitmapFactory.decodeFile(imagePath);
				if (bitmap != null) {
					bd = new BitmapDrawable(bitmap);
					bd.setTargetDensity(IntoActivity.screenDensity);
					view_handler.store_image.setImageDrawable(bd);
				}
				// Each getView call that misses the disk starts its own thread; it downloads the
				// logo, saves it under its shortened name, and posts REFRESH_BRANDS.
				new Thread() {
					Bitmap bitmage_1 = null;
					String url_1;

					public void run() {
						Message msg = handler.obtainMessage();
						msg.what = REFRESH_BRANDS;

						bitmage_1 = ImageUtils
								.returnBitmapFormNet("http://appimg.example/"
										+ store_brand_logos.get(itemIndex));
						if (bitmage_1 != null) {
							url_1 = FileUtils.imgPath
									+ ImageUtils
											.interceptStringLength(store_brand_logos
													.get(itemIndex).toString());

							ImageUtils
									.saveBitmapToSD(
											ImageUtils
													.interceptStringLength(store_brand_logos
															.get(itemIndex).toString()),
											bitmage_1);

						}

						// The message is sent even when the download failed, so the handler can
						// fall back to showing the brand name.
						String[] brand_strings = new String[2];
						brand_strings[0] = itemIndex + "";
						brand_strings[1] = store_brand_logos.get(itemIndex)
								.toString();// url
						// 路径
						msg.obj = brand_strings;
						handler.sendMessage(msg);
					};

				}.start();
			}

			return convertView;
		}

	}
	/**
	 * Holds one cell's logo and name views; it is stored as the cell's tag and read back by
	 * getView and the REFRESH_BRANDS branch.
	 */
	class ViewHandler{
		ImageView store_image;
		TextView store_brand_name;
	}
}
