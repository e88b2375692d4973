/*
 * Shows one store's detail screen as a child page inside a parent FrameActivity's ViewFlipper,
 * with the store id taken from the launching intent. onCreate binds the views, hides the content,
 * attaches listeners, and calls init. init opens a ComProgressDialog whose callbacks either replay
 * a still-valid Preload cache entry through handler message 6 or parse a fresh response in back();
 * both paths fill the same fields from xmlTreeEntity. Entity 0 of that tree is the store and every
 * later entity is a brand, whose logos MyAdapter shows in a Gallery, downloading missing ones on
 * worker threads that report back through REFRESH_BRANDS. Navigation swaps the flipper's current
 * child for another local activity's decor view at the index registered under "BrandSortActivity".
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

/**
 * Relies on getParent() being a FrameActivity: every navigation path casts it and reads its
 * viewMap and activity_flipper view.
 */
public class StoreDetailActivity3 extends Activity{
	private ScrollView store_scrollview;  
	private Button store_btn_website;
	private Button store_btn_callphone;
	private ComLoadImage3 loadImage_storeLogo;
	private TextView  store_name;
	private TextView  store_shop_address;
	private TextView  store_discribe;
	private TextView  store_contact;
	private Button search_btn_search;
	private RatingBar store_ratingbar;
	private Button tating_show_btn;
	private TextView store_brands;
	private Gallery store_bands ;
	
	private ImageView btn_gallery_left;
	private ImageView btn_gallery_right;
	
	/**
	 * Copied from App.app in onCreate and embedded in both the detail request key and the score
	 * request key.
	 */
	private String apk;
	/**
	 * Store id read from the intent's "sid" extra, so the launching intent must carry extras; it
	 * is sent in the detail and score keys.
	 */
	private String sid = null;
	/**
	 * Written by the score worker thread and read back inside the runOnUiThread block that it
	 * posts.
	 */
	private ArrayList<XmlEntity> storeXmlEntitys;
	private PreloadDAO ploadDao = null;
	/**
	 * Cache row looked up in checkSQL; its content is parsed later by handler case 6, so it must
	 * be set before that message runs.
	 */
	private Preload pload = null;
	/**
	 * Parsed store data: entity 0 holds the store fields, entities 1..n the brands, so gallery
	 * position p corresponds to entity p+1.
	 */
	private XmlTreeEntity xmlTreeEntity = null;
	/**
	 * Handler message codes; the cache path uses the literal 6, which is distinct from all of
	 * these.
	 */
	public static final int REFRESH_STORE_CONTENT = 1;
	public static final int REFRESH_STORE_LOGO = 2;
	public static final int REFRESH_STORE_BRANDS_LOGO = 3;
	public static final int REFRESH_STORE_RATING = 4;
	public static final int FORWARD_TO_BRAND_SEARCH = 5;
	public static final int REFRESH_BRANDS = 9;
	/**
	 * Logo paths of the brand entities in entity order; the adapter keeps this same list
	 * reference.
	 */
	ArrayList<Object> store_logos1 ;
	private MyAdapter  store_ma = null;
	/**
	 * Scratch fields reused by MyAdapter.getView when it builds the placeholder drawable.
	 */
	Bitmap bitmap;
	BitmapDrawable bd;
	String imagePath;
	ComProgressDialog dialog;
	/**
	 * Shared holder slot reassigned by the adapter constructor, getView and the REFRESH_BRANDS
	 * case, so it is only meaningful right after one of them sets it.
	 */
	ViewHandler view_handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_detail);
		// Records this page as the top one in the app-wide state.
		App.app.topActivityName = "StoreDetailActivity3";
		sid  = getIntent().getExtras().getString("sid");
		apk = App.app.apk;
		
		loadImage_storeLogo = (ComLoadImage3) findViewById(R.id.store_logo);
		// Local variable shadowing the imagePath field; decodeFile returns null when the skin file
		// is missing, in which case the logo keeps its default background.
		String imagePath = Skin.getSkinImg("bian_shangpuimg.png");
		Bitmap bitImage = BitmapFactory.decodeFile(imagePath);
		if (bitImage != null){
			BitmapDrawable bd = new BitmapDrawable(bitImage);
			// Scales the skin bitmap to the screen density instead of the bitmap's default
			// density.
			bd.setTargetDensity(IntoActivity.screenDensity);
			loadImage_storeLogo.setBackgroundDrawable(bd);
		}
		
		store_ratingbar  = (RatingBar) findViewById(R.id.store_ratingbar);
		store_ratingbar.setVisibility(View.GONE);
		
		store_name = (TextView) findViewById(R.id.store_name);
		store_shop_address = (TextView) findViewById(R.id.store_shop_address);
		store_discribe = (TextView) findViewById(R.id.store_discribe);
		store_contact = (TextView) findViewById(R.id.store_contact);
		store_btn_website = (Button) findViewById(R.id.store_btn_website);
		store_btn_callphone = (Button) findViewById(R.id.store_btn_callphone);
		store_bands = (Gallery) findViewById(R.id.store_brands_logos);
		tating_show_btn = (Button) findViewById(R.id.tating_show_btn);
		tating_show_btn.setVisibility(View.GONE);
		store_brands = (TextView) findViewById(R.id.store_brands);
		store_brands.setVisibility(View.GONE);
		store_scrollview = (ScrollView) findViewById(R.id.store_scrollview);
		// Content stays hidden until back() or message 6 makes it visible, so only the progress
		// dialog shows while loading.
		store_scrollview.setVisibility(View.GONE);
		
		btn_gallery_left = (ImageView) findViewById(R.id.btn_gallery_left);
		// The gallery arrows stay hidden until onItemSelected decides them from the selected
		// position.
		btn_gallery_left.setVisibility(View.GONE);
		btn_gallery_right = (ImageView) findViewById(R.id.btn_gallery_right);
		btn_gallery_right.setVisibility(View.GONE);
		
		search_btn_search = (Button) findViewById(R.id.store_btn_search);
		
		// init runs after every view is bound because its callbacks write to those views.
		init();
		
		Button btn_favorable_back = (Button) findViewById(R.id.store_btn_back);
		// Returns to the page running under the id "FavorableDetailActivity3", putting its decor
		// view at the flipper index registered for "BrandSortActivity".
		btn_favorable_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				App.app.topActivityName = "FavorableDetailActivity3";
				FrameActivity father = (FrameActivity) getParent();
				// The Integer from viewMap is auto-unboxed, so the key must be present.
				int viewIndex = father.viewMap.get("BrandSortActivity");
				ViewFlipper vFlipper = (ViewFlipper) father.getWindow().findViewById(R.id.activity_flipper);
				// Removing the current child before adding at the same index keeps the flipper's
				// child count unchanged.
				vFlipper.removeView(vFlipper.getCurrentView());
				
				Activity  subActivity = father.getLocalActivityManager().getActivity("FavorableDetailActivity3");
				Window w = subActivity.getWindow();
				vFlipper.addView(w.getDecorView(), viewIndex);
				vFlipper.setDisplayedChild(viewIndex);
			}
			
		});
		
		// Opens BrandSearchActivity3 in the same flipper slot; the "act" extra names this page as
		// the source.
		search_btn_search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FrameActivity father = (FrameActivity) getParent();
				int viewIndex = father.viewMap.get("BrandSortActivity");
				ViewFlipper vFlipper = (ViewFlipper) father.getWindow().findViewById(R.id.activity_flipper);
				vFlipper.removeView(vFlipper.getCurrentView());
				
				Intent intent = new Intent(StoreDetailActivity3.this, BrandSearchActivity3.class);
				intent.putExtra("act", "StoreDetailActivity3");
				// With LocalActivityManager, CLEAR_TOP makes an activity already running under
				// that id get finished and started again with this intent.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window subActivity = father.getLocalActivityManager().startActivity("BrandSearchActivity3", intent);
				vFlipper.addView(subActivity.getDecorView(), viewIndex);
				vFlipper.setDisplayedChild(viewIndex);
			}
		});
		
		// Decides arrow visibility from N entities and the selected position. For N=6: position 0
		// hides left, and 6-0=6>3 shows right; position 3 shows left, while 6-3=3 leaves right as
		// it was; position 4 gives 2<3 and hides right.
		store_bands.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			 
			@Override 
			public void onItemSelected(AdapterView<?> parent, View view, int position, 
					long id) { 
				if (xmlTreeEntity.xmlEntities != null && xmlTreeEntity.xmlEntities.size() > 0) {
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
		 
			@Override 
			public void onNothingSelected(AdapterView<?> parent) { 
				// Selection loss leaves the arrows as they are.
				return; 
			} 
		 
		}); 
		
		store_btn_website.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// value[8] is the website; it is used only when present and non-empty.
				if (xmlTreeEntity.xmlEntities != null && xmlTreeEntity.xmlEntities.size() > 0 && xmlTreeEntity.xmlEntities.get(0).value[8] != null && !"".equals(xmlTreeEntity.xmlEntities.get(0).value[8])) {
					Intent intent=new Intent(); 
					intent.setAction("android.intent.action.VIEW"); 
					Uri content_url = Uri.parse("http://"+xmlTreeEntity.xmlEntities.get(0).value[8]);
					intent.setData(content_url); 
					startActivity(intent); 
				}
			}
		});
		
		store_btn_callphone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Asks for confirmation before dialing; the button is disabled in back() and case
				// 6 when there is no phone number.
				new AlertDialog.Builder(StoreDetailActivity3.this).setTitle("拨打电话到商铺")
				.setPositiveButton("确定",  new DialogInterface.OnClickListener() {
					 
		            public void onClick(DialogInterface dialog, int whichButton) {
		            	String callphone_to_store_Number = xmlTreeEntity.xmlEntities.get(0).value[7];
						if (callphone_to_store_Number != null && !"".equals(callphone_to_store_Number)) {
							// The CALL action dials straight away rather than opening the dialer,
							// which requires the CALL_PHONE permission.
							Intent myIntentDial = new Intent("android.intent.action.CALL", Uri.parse("tel:" + xmlTreeEntity.xmlEntities.get(0).value[7]));
							startActivity(myIntentDial);
						}
		            }
				}).setNegativeButton("取消",  new DialogInterface.OnClickListener() {
					 
		            public void onClick(DialogInterface dialog, int whichButton) {
		            	dialog.dismiss();
		            }
			   	}).show();
			}
		});
		
		// A user change shows the submit button; a programmatic setRating passes fromUser false
		// and hides it, so loading or echoing a score offers no submit.
		store_ratingbar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener(){
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				if(fromUser){
					tating_show_btn.setVisibility(View.VISIBLE);
					tating_show_btn.setBackgroundResource(R.drawable.btn_pingfen);
				}else{
					tating_show_btn.setVisibility(View.GONE);
				}
				
	 		    // These listeners are set again on each rating change; each replaces the previous
	 		    // one because a view holds one listener of each kind.
	 		    tating_show_btn.setOnTouchListener(new View.OnTouchListener() {
	 		    	@Override
					public boolean onTouch(View v, MotionEvent me) {
	 	            	// Swaps the background for a pressed look; returning false lets the click
	 	            	// still be delivered.
	 	            	if (me.getAction() == MotionEvent.ACTION_DOWN) {
	 	            		v.setBackgroundResource(R.drawable.btn_pingfen_hover);
	 	            	}
	 	            	if (me.getAction() == MotionEvent.ACTION_UP) {
	 	            		v.setBackgroundResource(R.drawable.btn_pingfen);
	 	                }
	 	            	return false;
	 				}

	 			});
	 		    tating_show_btn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Hides the button first so it can't be tapped again while the request
						// runs.
						tating_show_btn.setVisibility(View.GONE);
						if (UrlServer.checkNetworkInfo()) {
							// The bar shows 0–5 stars but the server uses 0–10: 3.5 stars sends
							// 7.0. A zero score is refused with a toast.
							float rating_score = store_ratingbar.getRating()*2;
							if (rating_score == 0) {
								Toast.makeText(StoreDetailActivity3.this, "评分不能为0", 1000).show();
							}else {
								// Same comma-separated key:value format as the detail key, with
								// met:score and the score added, for example "score:7.0" from
								// float concatenation.
								final String store_apk = "apk:"+apk+",scrsize:"+IntoActivity.getPx()+",app:soft,act:store,met:score,sid:"+sid+",score:"+rating_score+"";
								new Thread() {
									public void run() {
										// The network call runs off the UI thread; the result goes
										// through the field and is read on the UI thread.
										storeXmlEntitys = UrlServer.parseXml_Pull_2(StoreDetailActivity3.this, store_apk);
										runOnUiThread(new Runnable() {
											public void run() {
												if (storeXmlEntitys != null && storeXmlEntitys.size() > 0) {
													// value[1] of the reply is the new 0–10 score,
													// halved back to stars; value[2] is the message
													// shown in the toast.
													store_ratingbar.setRating(Float.parseFloat(storeXmlEntitys.get(0).value[1])/2);
													Toast.makeText(StoreDetailActivity3.this, storeXmlEntitys.get(0).value[2], 1000).show();
												}else {
													Toast.makeText(StoreDetailActivity3.this, "评分失败", 1000).show();
												}
											}
										});
									}
								}.start();
							}
						}else {
							Toast.makeText(StoreDetailActivity3.this, R.string.urlError, 1000).show();
						}
						
					}
				});
			}
			
		});
		
		store_bands.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Offset by one because entity 0 is the store; value[0] is the brand id. An empty
				// id sends nothing.
				String store_brand_id = xmlTreeEntity.xmlEntities.get(position+1).value[0];
				// Navigation goes through the handler, which runs it on the main thread.
				Message msg = handler.obtainMessage();
				msg.what = FORWARD_TO_BRAND_SEARCH;
				if (store_brand_id != null && !"".equals(store_brand_id)) {
					msg.obj = store_brand_id;
					handler.sendMessage(msg);
				}
			}

		});
		
	}
	
	public void init(){
		// A fresh list on each init, so the brand logos are added only once per load.
		store_logos1 = new ArrayList<Object>();
		ploadDao = new PreloadDAO(this);
		// The request descriptor is encrypted into the request address, and its MD5 keys the
		// Preload cache, so each cache entry belongs to one apk, screen size and sid.
		final String key = "apk:"+apk+",scrsize:"+IntoActivity.getPx()+",app:soft,act:store,met:detail,sid:"+sid+"";
		dialog = ComProgressDialog.show(this, StaticMethod.createStr(new String[]{"http://appservers.shop-portal.example/index.php?run=",new JiaMi().encryptor(key, "ENCRYPTION_KEY_PLACEHOLDER")}), new ComProgressDialog.OnHttpCallBack() {
			@Override
			public void doFailed() {
			}
			@Override
			public boolean checkSQL() {
				// Queues message 6 and returns false when a cache row exists and judgeUseTime
				// accepts its useTime.
				pload = ploadDao.getPreload(StaticMethod.md5(key));
				if(pload != null && MallActiveUtils.judgeUseTime(pload.useTime)){
					// cached content is still valid, show it instead of loading
					handler.sendEmptyMessage(6);
					return false;
				}else{
					// An absent or expired entry is deleted before returning true.
					ploadDao.delete(StaticMethod.md5(key));
					return true;
				}
			}
			@Override
			public void back(String content) {
				xmlTreeEntity =  UrlServer.parseXml_Pull(StoreDetailActivity3.this, key, content);
				// Fields are filled only when the parse gives at least one entity; the dialog is
				// dismissed either way.
				if (xmlTreeEntity != null && xmlTreeEntity.xmlEntities.size() > 0) {
					store_scrollview.setVisibility(View.VISIBLE);
					store_name.setText(xmlTreeEntity.xmlEntities.get(0).value[1]);
					if (!"".equals(xmlTreeEntity.xmlEntities.get(0).value[2]) && xmlTreeEntity.xmlEntities.get(0).value[2] != null) {
						// The store logo is first read from a local file named by
						// interceptStringLength of its path; if that decode fails,
						// ComLoadImage3.download fetches it.
						Bitmap store_logo_bitmap = BitmapFactory.decodeFile(FileUtils.imgPath+ImageUtils.interceptStringLength(xmlTreeEntity.xmlEntities.get(0).value[2]));
						if (!"".equals(store_logo_bitmap) && store_logo_bitmap != null) {
							loadImage_storeLogo.setImageBitmap(store_logo_bitmap);
						}else {
							loadImage_storeLogo.download(xmlTreeEntity.xmlEntities.get(0).value[2]);
						}
					}
					store_ratingbar.setVisibility(View.VISIBLE);
					// The rating arrives on a 0–10 scale: "8" shows as 4 stars. parseFloat throws
					// on text that is not a number.
					store_ratingbar.setRating(Float.parseFloat(xmlTreeEntity.xmlEntities.get(0).value[3])/2);
					store_shop_address.setText("店铺位置："+xmlTreeEntity.xmlEntities.get(0).value[4]);
					// Description and contact are HTML and are rendered through Html.fromHtml.
					store_discribe.setText(Html.fromHtml(xmlTreeEntity.xmlEntities.get(0).value[5]));
					store_contact.setText(Html.fromHtml(xmlTreeEntity.xmlEntities.get(0).value[6]));
					// With a website, the button shows a label and the shortened address; without
					// one, it gets a grey skin and placeholder text but stays enabled, since its
					// click handler checks value[8] again.
					if (!"".equals(xmlTreeEntity.xmlEntities.get(0).value[8]) && xmlTreeEntity.xmlEntities.get(0).value[8] != null) {
						store_btn_website.setText(Html.fromHtml("<font size=\"25px\" color=\"#000\">"+"进入品牌网站"+"</font>"+"   "+"<font size=\"18px\" color=\"#BEBEBE\">"+ImageUtils.interceptStringLength(xmlTreeEntity.xmlEntities.get(0).value[8])+"</font>"));
					}else {
						String imagePath = Skin.getSkinImg("btn_public_001_hover.png");
						Bitmap bitImage = BitmapFactory.decodeFile(imagePath);
						BitmapDrawable bd = new BitmapDrawable(bitImage);
						bd.setTargetDensity(IntoActivity.screenDensity);
						store_btn_website.setBackgroundDrawable(bd);
						store_btn_website.setTextColor(getResources().getColor(R.color.text_gray_color));
						store_btn_website.setText(Html.fromHtml("<font size=\"18px\" color=\"#BEBEBE\">"+"暂无商铺网站地址"+"</font>"));
					}
					// Without a phone number the button is greyed out and disabled, so the call
					// dialog can't open.
					if (!"".equals(xmlTreeEntity.xmlEntities.get(0).value[7]) && xmlTreeEntity.xmlEntities.get(0).value[7] != null) {
						store_btn_callphone.setText(Html.fromHtml("<font size=\"25px\" color=\"#000\">"+"打电话到商铺"+"</font>"+"   "+"<font size=\"18px\" color=\"#BEBEBE\">"+ImageUtils.interceptStringLength(xmlTreeEntity.xmlEntities.get(0).value[7])+"</font>"));
					}else {
						String imagePath = Skin.getSkinImg("btn_public_004_hover.png");
						Bitmap bitImage = BitmapFactory.decodeFile(imagePath);
						BitmapDrawable bd = new BitmapDrawable(bitImage);
						bd.setTargetDensity(IntoActivity.screenDensity);
						store_btn_callphone.setBackgroundDrawable(bd);
						store_btn_callphone.setTextColor(getResources().getColor(R.color.text_gray_color));
						store_btn_callphone.setText(Html.fromHtml("<font size=\"18px\" color=\"#BEBEBE\">"+"暂无商铺电话号码"+"</font>"));
						store_btn_callphone.setEnabled(false);
					}
					// Starts at 1 to skip the store entity, so logo index i matches entity i+1.
					for (int i = 1; i < xmlTreeEntity.xmlEntities.size(); i++) {
						store_logos1.add(xmlTreeEntity.xmlEntities.get(i).value[2]);
					}
					// The list is created in init, so the size test alone decides whether the
					// brand heading and gallery appear.
					if (store_logos1 != null && store_logos1.size() > 0) {
						store_brands.setVisibility(View.VISIBLE);
						store_ma = new MyAdapter(StoreDetailActivity3.this,store_logos1);
						store_bands.setAdapter(store_ma);
					}
				}
    			// Dismissed whether or not the parse gave content.
    			dialog.dismiss();
			}
		});
	}

	/**
	 * Gallery adapter over brand logo paths; getItem returns null and getItemId returns 0, so the
	 * click handler uses the position only.
	 */
	class MyAdapter extends BaseAdapter{
		public Context context;
		public List<Object> store_brand_logos;
		LayoutInflater inflater;
		public MyAdapter(Context con,List list){
			this.context = con;
			this.store_brand_logos = list;
			this.inflater = LayoutInflater.from(con);
			// Resets the shared holder slot when a new adapter is built.
			view_handler = new ViewHandler();
		}
		public int getCount() {
			// One cell per brand entity.
			return store_brand_logos.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

        Bitmap bmp;
		public View getView(final int index,View view,ViewGroup parent){
			// Inflates and tags a holder for a new cell; a recycled cell gets its holder back from
			// the tag.
			if (view == null) {
				view  = inflater.inflate(R.layout.store_image, null);
				view_handler = new ViewHandler();
				view_handler.store_image = (ImageView) view.findViewById(R.id.store_brand_logo);
				view_handler.store_brand_name = (TextView) view.findViewById(R.id.store_brand_name);
				// The name stays hidden unless REFRESH_BRANDS finds no logo file.
				view_handler.store_brand_name.setVisibility(View.GONE);
				view.setTag(view_handler);
			}else {
				view_handler = (ViewHandler) view.getTag();
			}
			// Tries the locally saved logo file first; only a miss shows the placeholder and
			// starts a download.
			Bitmap store_bitmaps = BitmapFactory.decodeFile(FileUtils.imgPath+ImageUtils.interceptStringLength(store_brand_logos.get(index).toString()));
			if (store_bitmaps != null) {
				view_handler.store_image.setImageBitmap(store_bitmaps);
			}else {
				imagePath = Skin.getSkinImg("img_pinpai_jiazai.png");
				bitmap=  BitmapFactory.decodeFile(imagePath);
				if (bitmap != null){
					bd = new BitmapDrawable(bitmap);
					bd.setTargetDensity(IntoActivity.screenDensity);
					view_handler.store_image.setImageDrawable(bd);
				}
				// Downloads the logo, saves it under the same file name getView reads, and posts
				// REFRESH_BRANDS whether or not the download worked, so the handler can fall back
				// to the name.
				new Thread(){
					String url_1;
					Bitmap bitmage_1 = null;
					public void run() {
						Message msg = handler.obtainMessage();
						msg.what = REFRESH_BRANDS;
						bitmage_1= ImageUtils.returnBitmapFormNet("http://appimg.shop-portal.example/"+store_brand_logos.get(index));
						if (bitmage_1 != null) {
							url_1 = FileUtils.imgPath+ImageUtils.interceptStringLength(store_brand_logos.get(index).toString());
							ImageUtils.saveBitmapToSD(ImageUtils.interceptStringLength(store_brand_logos.get(index).toString()), bitmage_1);
						}
						// Passes the index and path as strings; the handler parses the index back.
						String[] prams = new String[]{index+"",store_brand_logos.get(index).toString()};
						msg.obj = prams;
						handler.sendMessage(msg);
					}
				}.start();
			}
			return view;
		}
	}
	
	/**
	 * Created in a field initializer on the main thread, so it is bound to the main looper and its
	 * messages may touch views.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			// Opens SearchResultActivity3 for the brand id in the same flipper slot, with
			// CLEAR_TOP added to the intent flags.
			if(msg.what == FORWARD_TO_BRAND_SEARCH){
				String store_brand_id = (String) msg.obj;
				FrameActivity  father = (FrameActivity) StoreDetailActivity3.this.getParent();
				int viewIndex = father.viewMap.get("BrandSortActivity");
				ViewFlipper vFlipper = (ViewFlipper) father.getWindow().findViewById(R.id.activity_flipper);
				vFlipper.removeView(vFlipper.getCurrentView());
			
				Intent intent = new Intent(StoreDetailActivity3.this, SearchResultActivity3.class);
				intent.putExtra("bid", store_brand_id);
				intent.putExtra("act", "StoreDetailActivity3");
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window subActivity = father.getLocalActivityManager().startActivity("SearchResultActivity3", intent);
				vFlipper.addView(subActivity.getDecorView(), viewIndex);
				vFlipper.setDisplayedChild(viewIndex);
			}
			// Finds the on-screen cell for the index: index 5 with first visible 3 gives child 2.
			// A cell scrolled out of view gives null and is skipped.
			if(msg.what == REFRESH_BRANDS){
				String[] prams = (String[]) msg.obj;
				// The cell at the position the thread sent, not the last one inflated.
				View cell = store_bands.getChildAt(Integer.parseInt(prams[0]) - store_bands.getFirstVisiblePosition());
				if (cell == null) {
					return;
				}
				view_handler = (ViewHandler) cell.getTag();
				String url = FileUtils.imgPath + ImageUtils.interceptStringLength(prams[1]);
				// Re-reads the file the worker saved; a missing file hides the image and shows the
				// brand name from entity index+1.
				Bitmap  xBitmage = BitmapFactory.decodeFile(url);
				if(xBitmage != null){
					view_handler.store_image.setImageBitmap(xBitmage);
					view_handler.store_image.invalidate();
					// Called only on success: a rebuilt getView now finds the file and starts no
					// thread, while calling it on failure would start another download.
					store_ma.notifyDataSetChanged();
				}else{
					view_handler.store_image.setVisibility(View.GONE);
					view_handler.store_brand_name.setVisibility(View.VISIBLE);
					view_handler.store_brand_name.setText(xmlTreeEntity.xmlEntities.get(Integer.parseInt(prams[0])+1).value[1]);
				}
			}else if(msg.what == 6){
				// show the store detail from the cached content
				xmlTreeEntity = (XmlTreeEntity) UrlServer.readXmlEntities(pload.content);
				if (xmlTreeEntity != null && xmlTreeEntity.xmlEntities.size() > 0) {
					store_scrollview.setVisibility(View.VISIBLE);
					if (!"".equals(xmlTreeEntity.xmlEntities.get(0).value[2]) && xmlTreeEntity.xmlEntities.get(0).value[2] != null) {
						Bitmap store_logo_bitmap = BitmapFactory.decodeFile(FileUtils.imgPath+ImageUtils.interceptStringLength(xmlTreeEntity.xmlEntities.get(0).value[2]));
						if (!"".equals(store_logo_bitmap) && store_logo_bitmap != null) {
							loadImage_storeLogo.setImageBitmap(store_logo_bitmap);
						}else {
							loadImage_storeLogo.download(xmlTreeEntity.xmlEntities.get(0).value[2]);
						}
					}
					store_name.setText(xmlTreeEntity.xmlEntities.get(0).value[1]);
					
					store_ratingbar.setVisibility(View.VISIBLE);
					store_ratingbar.setRating(Float.parseFloat(xmlTreeEntity.xmlEntities.get(0).value[3])/2);
					store_shop_address.setText("店铺位置："+xmlTreeEntity.xmlEntities.get(0).value[4]);
					store_discribe.setText(Html.fromHtml(xmlTreeEntity.xmlEntities.get(0).value[5]));
					store_contact.setText(Html.fromHtml(xmlTreeEntity.xmlEntities.get(0).value[6]));
					if (!"".equals(xmlTreeEntity.xmlEntities.get(0).value[8]) && xmlTreeEntity.xmlEntities.get(0).value[8] != null) {
						store_btn_website.setText(Html.fromHtml("<font size=\"25px\" color=\"#000\">"+"进入品牌网站"+"</font>"+"   "+"<font size=\"18px\" color=\"#BEBEBE\">"+ImageUtils.interceptStringLength(xmlTreeEntity.xmlEntities.get(0).value[8])+"</font>"));
					}else {
						String imagePath = Skin.getSkinImg("btn_public_001_hover.png");
						Bitmap bitImage = BitmapFactory.decodeFile(imagePath);
						BitmapDrawable bd = new BitmapDrawable(bitImage);
						bd.setTargetDensity(IntoActivity.screenDensity);
						store_btn_website.setBackgroundDrawable(bd);
						store_btn_website.setTextColor(getResources().getColor(R.color.text_gray_color));
						store_btn_website.setText(Html.fromHtml("<font size=\"18px\" color=\"#BEBEBE\">"+"暂无商铺网站地址"+"</font>"));
					}
					if (!"".equals(xmlTreeEntity.xmlEntities.get(0).value[7]) && xmlTreeEntity.xmlEntities.get(0).value[7] != null) {
						store_btn_callphone.setText(Html.fromHtml("<font size=\"25px\" color=\"#000\">"+"打电话到商铺"+"</font>"+"   "+"<font size=\"18px\" color=\"#BEBEBE\">"+ImageUtils.interceptStringLength(xmlTreeEntity.xmlEntities.get(0).value[7])+"</font>"));
					}else {
						String imagePath = Skin.getSkinImg("btn_public_004_hover.png");
						Bitmap bitImage = BitmapFactory.decodeFile(imagePath);
						BitmapDrawable bd = new BitmapDrawable(bitImage);
						bd.setTargetDensity(IntoActivity.screenDensity);
						store_btn_callphone.setBackgroundDrawable(bd);
						store_btn_callphone.setTextColor(getResources().getColor(R.color.text_gray_color));
						store_btn_callphone.setText(Html.fromHtml("<font size=\"18px\" color=\"#BEBEBE\">"+"暂无商铺电话号码"+"</font>"));
						store_btn_callphone.setEnabled(false);
					}
					// Appends to the list created by init, so a single load adds each brand once.
					for (int i = 1; i < xmlTreeEntity.xmlEntities.size(); i++) {
						store_logos1.add(xmlTreeEntity.xmlEntities.get(i).value[2]);
					}
					if (store_logos1 != null && store_logos1.size() > 0) {
						store_brands.setVisibility(View.VISIBLE);
						store_ma = new MyAdapter(StoreDetailActivity3.this,store_logos1);
						store_bands.setAdapter(store_ma);
					}
				}
			}
		}
	};
	
	/**
	 * Per-cell view holder kept in the cell's tag.
	 */
	class ViewHandler{
		ImageView store_image;
		TextView store_brand_name;
	}
	
	/**
	 * Back key does the same page swap as the back button and returns true to consume the key;
	 * other keys go to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			App.app.topActivityName = "FavorableDetailActivity3";
			FrameActivity father = (FrameActivity) getParent();
			int viewIndex = father.viewMap.get("BrandSortActivity");
			ViewFlipper vFlipper = (ViewFlipper) father.getWindow().findViewById(R.id.activity_flipper);
			vFlipper.removeView(vFlipper.getCurrentView());
			Activity  subActivity = father.getLocalActivityManager().getActivity("FavorableDetailActivity3");
			Window w = subActivity.getWindow();
			vFlipper.addView(w.getDecorView(), viewIndex);
			vFlipper.setDisplayedChild(viewIndex);
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
}
