/*
 * Shows one store's detail page, with its name, logo, rating, address, description, services,
 * website, phone and a scrolling gallery of brand logos, inside the ViewFlipper of a parent
 * FrameActivity. init() builds a request key from the apk number, screen size and store id. It
 * either renders a cached Preload through handler message 6 or fetches and parses a fresh response
 * in ComProgressDialog's back(). Both paths fill the shared xmlTreeEntity: entry 0 is the store
 * and entries 1 onward are its brands. The gallery adapter, background download threads and click
 * listeners all index into it. Navigation swaps this page's slot in the parent's flipper for
 * another child activity's window.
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
 * Must run as a child of FrameActivity, because the back, search and brand-jump code casts
 * getParent() to it and swaps views in its activity_flipper.
 */
public class StoreDetailActivity extends Activity {

	
	/** 定义商铺信息区域控件-----------开始------------------------------ */
	private ScrollView store_scrollview;//商铺的滚动视图
	/**
	 * Fed either from a bitmap already cached on disk or through its own download() call when the
	 * file is absent.
	 */
	private ComLoadImage3 loadImage_storeLogo;// 商铺LOGO
	private  RatingBar  store_ratingbar;//商铺评分
	private TextView store_name;//商铺名称
	private TextView  store_shop_address;//店铺位置
	private TextView  store_discribe;//商铺描叙 
	private TextView store_contact;//商铺推荐服务
	private Button store_btn_website;//进入商铺网站
	private Button store_btn_callphone;//拨打商铺电话
	/**
	 * Rating submit button; it appears only after the user drags the rating bar and hides again
	 * once tapped.
	 */
	private Button tating_show_btn;
	/** 定义商铺信息区域控件-----------结束------------------------------ */
	
	/** 定义商铺品牌信息区域控件-----------开始------------------------------ */
	
	ArrayList<Object> store_logos1;//品牌LOGO
	/**
	 * Gallery position p shows the brand at xmlTreeEntity.xmlEntities index p + 1, since index 0
	 * holds the store itself.
	 */
	private Gallery store_bands;//品牌LOGO集合
	private ImageView btn_gallery_right;//向右滑动的图标
	private ImageView btn_gallery_left;//向左滑动的图标
	private TextView store_brands;
	
	//--------商铺与品牌关联处理跳转 开始---------------------
	public static final int FORWARD_TO_BRAND_SEARCH = 5;//跳转至商品界面
	//--------商铺与品牌关联处理跳转 结束---------------------
	
	public static final int REFRESH_BRANDS = 7;
	public static final int REFRESH_STORE_BRANDS_LOGO = 3;
	public static final int REFRESH_STORE_CONTENT = 1;
	public static final int REFRESH_STORE_LOGO = 2;
	public static final int REFRESH_STORE_RATING = 4;
	
	/** 定义商铺品牌信息区域控件-----------结束------------------------------ */
	
	private Button store_btn_search;//搜索按钮
	
	
	/**
	 * Looks up cached responses by the md5 of the request key.
	 */
	private PreloadDAO ploadDao = null;
	/**
	 * Cached response found by checkSQL(); message 6 later reads its content, so it must be set
	 * before that message is handled.
	 */
	private Preload pload = null;
	
	private String apk;//apk号
	private String sid = null;//商铺ID
	/**
	 * Null until the network response or the cache is parsed; the gallery, website, phone and
	 * rating callbacks read it without a null check.
	 */
	private XmlTreeEntity xmlTreeEntity = null;//集合实体类
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_detail);
		// Records which page is on top; the back paths reset it to FavorableDetailActivity.
		App.app.topActivityName = "StoreDetailActivity";
		/** 从FavorableDetailActivity传递过来的页面 ************FavorableDetailActivity****/
		sid = getIntent().getExtras().getString("sid");
		
		apk = App.app.apk;//获取apk号
		
		loadImage_storeLogo = (ComLoadImage3) findViewById(R.id.store_logo);//商铺LOGO
		
		// Skin placeholder shown behind the logo; if the skin file does not decode, the logo view
		// keeps its layout background.
		String imagePath = Skin.getSkinImg("bian_shangpuimg.png");//默认的图片
		Bitmap bitImage=BitmapFactory.decodeFile(imagePath);
		if(bitImage != null){//如果bian_shangpuimg.png图片不为空的话 给loadImage_storeLogo默认背景图赋一个默认值
			BitmapDrawable bd = new BitmapDrawable(bitImage);
			bd.setTargetDensity(IntoActivity.screenDensity);
			loadImage_storeLogo.setBackgroundDrawable(bd);
		}
		
		store_ratingbar = (RatingBar) findViewById(R.id.store_ratingbar);//商铺评分
		// The rating bar, submit button, brand title, scroll view and both gallery arrows start
		// hidden, and the load paths reveal them only once data has arrived.
		store_ratingbar.setVisibility(View.GONE);
		
		store_name = (TextView) findViewById(R.id.store_name);//商铺名称
		
		store_shop_address = (TextView) findViewById(R.id.store_shop_address);
		
		store_discribe = (TextView) findViewById(R.id.store_discribe);//商铺描叙
		
		store_contact = (TextView) findViewById(R.id.store_contact);//推荐服务
		
		store_btn_website = (Button) findViewById(R.id.store_btn_website);//进入网站
		
		store_btn_callphone = (Button) findViewById(R.id.store_btn_callphone);//拨打电话
		
		store_bands = (Gallery) findViewById(R.id.store_brands_logos);//品牌的集合
		
		tating_show_btn = (Button) findViewById(R.id.tating_show_btn);
		tating_show_btn.setVisibility(View.GONE);
		
		store_brands = (TextView) findViewById(R.id.store_brands);
		store_brands.setVisibility(View.GONE);
		
		store_scrollview = (ScrollView) findViewById(R.id.store_scrollview);
		store_scrollview.setVisibility(View.GONE);
		
		btn_gallery_left = (ImageView) findViewById(R.id.btn_gallery_left);
		btn_gallery_left.setVisibility(View.GONE);
		
		btn_gallery_right = (ImageView) findViewById(R.id.btn_gallery_right);
		btn_gallery_right.setVisibility(View.GONE);
		
		store_btn_search = (Button) findViewById(R.id.store_btn_search);//搜索
		
		// Runs after every view is bound, because its callbacks write into these fields.
		init();
		
		//返回按钮的功能
		Button btn_favorable_back = (Button)findViewById(R.id.store_btn_back);
		btn_favorable_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				App.app.topActivityName = "FavorableDetailActivity";
				FrameActivity frameActivity = (FrameActivity) getParent();
				// viewMap gives the flipper slot registered for FavorableActivity, which this page
				// shares with the detail and search pages.
				int viewIndex = frameActivity.viewMap.get(FavorableActivity.class.getSimpleName()).intValue();
				ViewFlipper container = (ViewFlipper) frameActivity.getWindow().findViewById(R.id.activity_flipper);
				// Removing the current view and adding the other window at the same index keeps
				// the slot count unchanged; without the removal, each swap would add one more
				// child.
				container.removeView(container.getCurrentView());
				Window w = frameActivity.getLocalActivityManager().getActivity(FavorableDetailActivity.class.getSimpleName()).getWindow();
				container.addView(w.getDecorView(), viewIndex);
				container.setDisplayedChild(viewIndex);
			}
		});
		
		store_btn_search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FrameActivity frameActivity = (FrameActivity) getParent();
				int viewIndex = frameActivity.viewMap.get(FavorableActivity.class.getSimpleName()).intValue();
				ViewFlipper container = (ViewFlipper) frameActivity.getWindow().findViewById(R.id.activity_flipper);
				container.removeView(container.getCurrentView());
				// CLEAR_TOP and the "act" extra let BrandSearchActivity2 know it was opened from
				// this page.
				Intent intent=new Intent(StoreDetailActivity.this,BrandSearchActivity2.class);
				intent.putExtra("act", "StoreDetailActivity");
	    		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    		Window w = frameActivity.getLocalActivityManager().startActivity(BrandSearchActivity2.class.getSimpleName(), intent);
	    		container.addView(w.getDecorView(), viewIndex);
				container.setDisplayedChild(viewIndex);
			}
		});
		
		/**----品牌集合添加左右图标---开始---------*/
		store_bands.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The size counts the store entry too. For example, with 6 entries (5 brands),
				// position 0 shows the right arrow and hides the left, and position 4 shows the
				// left and hides the right, because 6 - 4 = 2.
				if(xmlTreeEntity.xmlEntities != null && xmlTreeEntity.xmlEntities.size() > 0 ){
					if(xmlTreeEntity.xmlEntities.size() > 3){
						btn_gallery_right.setVisibility(View.VISIBLE);
					}
					
					
					// Position 1 matches neither test, so the left arrow keeps whatever state the
					// previous selection left.
					if(position > 1){
						btn_gallery_left.setVisibility(View.VISIBLE);
					}
					if(position < 1){
						btn_gallery_left.setVisibility(View.GONE);
					}
					
					// These two tests split on size - position: below 3 hides the right arrow,
					// above 2 shows it, so exactly one of them fires.
					if((xmlTreeEntity.xmlEntities.size()) - position < 3 ){
						btn_gallery_right.setVisibility(View.GONE);
					}
					
					if(((xmlTreeEntity.xmlEntities.size()) - position) > 2 ){
						btn_gallery_right.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
			
		});
		/**----品牌集合添加左右图标---结束---------*/
		
		/**----进入商铺网站-----开始---------*/
		store_btn_website.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Does nothing when no website is stored; load rendering has already greyed the
				// button in that case.
				if( xmlTreeEntity.xmlEntities != null && xmlTreeEntity.xmlEntities.size() > 0 ) {
						if(xmlTreeEntity.xmlEntities.get(0).value[8] != null && !"".equals(xmlTreeEntity.xmlEntities.get(0).value[8])){
							android.content.Intent intent = new android.content.Intent();
							intent.setAction("android.intent.action.VIEW");
							Uri content_url = Uri.parse("http://" + xmlTreeEntity.xmlEntities.get(0).value[8]);
							intent.setData(content_url);
							StoreDetailActivity.this.startActivity(intent);
						}
				}
			}
		});
		/**----进入商铺网站-----结束---------*/
		
		/**----拨打商铺电话-----开始---------*/
		store_btn_callphone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(StoreDetailActivity.this);  
		        builder.setTitle("拨打电话到商铺")
		       .setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The number is read when the user confirms, not when the dialog
							// opens. When it is empty, load rendering has already disabled this
							// button.
							String callphone_to_store_Number = xmlTreeEntity.xmlEntities.get(0).value[7];
							if(callphone_to_store_Number != null && !"".equals(callphone_to_store_Number)){
								
								/*拨打解析出的商铺电话号码*/
								Intent myIntentDial = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+xmlTreeEntity.xmlEntities.get(0).value[7]));
								StoreDetailActivity.this.startActivity(myIntentDial);
							}
						}
		       		})
		       	.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
		        	.show();
			}
		});
		
		/**----拨打商铺电话-----结束---------*/
		
		store_ratingbar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				// The button shows only when the user moves the bar. Programmatic setRating calls
				// from loading or from the server reply hide it.
				if(fromUser){
					tating_show_btn.setVisibility(View.VISIBLE);
					tating_show_btn.setBackgroundResource(R.drawable.btn_pingfen);
				}else{
					tating_show_btn.setVisibility(View.GONE);
				}
				
				// Both listeners are attached again on every rating change; the touch listener
				// only swaps the pressed and normal backgrounds and returns false, so the click
				// still fires.
				tating_show_btn.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if(event.getAction() == MotionEvent.ACTION_DOWN){
							v.setBackgroundResource(R.drawable.btn_pingfen_hover);
						}
						if(event.getAction() == MotionEvent.ACTION_UP){
							v.setBackgroundResource(R.drawable.btn_pingfen);
						}
						return false;
					}
				});
				tating_show_btn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						tating_show_btn.setVisibility(View.GONE);
						if(UrlServer.checkNetworkInfo()){
							// The bar holds half the server's scale. For example, 3.5 stars is
							// sent as score 7.0, and an untouched 0 is refused locally.
							float rating_score = store_ratingbar.getRating() * 2;
							if(rating_score == 0){
								Toast.makeText(StoreDetailActivity.this, "评分不能为0", 1000).show();
							}else{
								// Same key format as the detail request, but with met:score and
								// the score appended; it is parsed on a worker thread because it
								// goes to the network.
								final String store_apk = "apk:"+apk+",scrsize:"+IntoActivity.getPx()+",app:soft,act:store,met:score,sid:"+sid+",score:"+rating_score; 
								new Thread() {
									public void run() {
										// Written off the UI thread and read inside runOnUiThread,
										// which is why the result is kept in a field.
										storeXmlEntitys = UrlServer.parseXml_Pull_2(StoreDetailActivity.this, store_apk);
										runOnUiThread(new Runnable() {
											public void run() {
												if(storeXmlEntitys != null  && storeXmlEntitys.size() > 0){
													// The reply's value[1] is on the server's scale and
													// is halved back, so "8" becomes 4.0 stars; value[2]
													// is the message shown to the user.
													store_ratingbar.setRating(Float.parseFloat(storeXmlEntitys.get(0).value[1]) / 2);
													Toast.makeText(StoreDetailActivity.this, storeXmlEntitys.get(0).value[2], 1000).show();
												}else{
													Toast.makeText(StoreDetailActivity.this, "评分失败", 1000).show();
												}
											}
										});
									}
								}.start();
							}
						}else{
							Toast.makeText(StoreDetailActivity.this, R.string.urlError, 1000).show();
						}
					}
				});
			}
		});
		/**-----点击商铺关联的品牌进入商品的界面-----开始--------*/
		store_bands.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Message msg = handler.obtainMessage();
				msg.what = FORWARD_TO_BRAND_SEARCH;
				// Gallery position 0 is brand entry 1, so the +1 skips the store entry. An empty
				// id sends no message.
				String store_brand_id =  xmlTreeEntity.xmlEntities.get( position + 1 ).value[0];
				if(store_brand_id != null && !"".equals(store_brand_id)){
					msg.obj = store_brand_id;
					handler.sendMessage(msg);
				}
			}
		});
		/**-----点击商铺关联的品牌进入商品的界面-----结束--------*/
	}
	
	public void init(){
		store_logos1 = new ArrayList<Object>();
		
		ploadDao = new PreloadDAO(this);
		
		// This key serves three uses: it is encrypted into the request, it is passed to the
		// parser, and its md5 is the cache id.
		final String key = "apk:" + apk + ",scrsize:"+IntoActivity.getPx() + ",app:soft,act:store,met:detail,sid:" + sid;
		
		// The progress dialog runs the request and calls back; checkSQL() is consulted for a cache
		// hit, back() receives the raw response, and doFailed() leaves the page hidden.
		dialog = ComProgressDialog.show(this, StaticMethod.createStr(new String[]{"http://appservers.example/index.php?run=" , new JiaMi().encryptor(key , "YOUR_ENCRYPTION_KEY")}), new ComProgressDialog.OnHttpCallBack() {
			
			@Override
			public void doFailed() {
				
			}

			@Override
			public void back(String result) {
				
				// Parsed with the same key, which the parser may also use to store the response.
				xmlTreeEntity = UrlServer.parseXml_Pull(StoreDetailActivity.this ,  key ,  result);
				
				// An empty or null result leaves the scroll view hidden, but the dialog is still
				// dismissed below.
				if(xmlTreeEntity != null && xmlTreeEntity.xmlEntities.size() > 0) {
					
					store_scrollview.setVisibility(View.VISIBLE);
					
					store_name.setText(xmlTreeEntity.xmlEntities.get(0).value[1]);//商铺的名称
					
					//增加商铺的LOGO
					if(!"".equals(xmlTreeEntity.xmlEntities.get(0).value[2]) && xmlTreeEntity.xmlEntities.get(0).value[2] != null){
						// Uses the logo file already on disk under imgPath; only when it does not
						// decode is the asynchronous download started.
						Bitmap store_logo_bitmap = BitmapFactory.decodeFile(FileUtils.imgPath + ImageUtils.interceptStringLength(xmlTreeEntity.xmlEntities.get(0).value[2]));
						if("".equals(store_logo_bitmap) || store_logo_bitmap == null){
							loadImage_storeLogo.download(xmlTreeEntity.xmlEntities.get(0).value[2]);//从服务端取到该图片并且异步下载到本地
						}else{
							loadImage_storeLogo.setImageBitmap(store_logo_bitmap);//直接设置该图片到商铺上
						}
					}
					
					store_ratingbar.setVisibility(View.VISIBLE);
					
					// The rating is stored on a scale twice the bar's, so "7" shows as 3.5 stars.
					// Setting it here fires the change listener with fromUser false, which keeps
					// the submit button hidden.
					store_ratingbar.setRating(Float.parseFloat(xmlTreeEntity.xmlEntities.get(0).value[3]) / 2);//商铺的评分
					
					store_shop_address.setText("店铺位置：" + xmlTreeEntity.xmlEntities.get(0).value[4]); //店铺位置
					
					store_discribe.setText(Html.fromHtml(xmlTreeEntity.xmlEntities.get(0).value[5]));//商铺的简述
					
					store_contact.setText(Html.fromHtml(xmlTreeEntity.xmlEntities.get(0).value[6]));//商铺推荐服务
					
					if(xmlTreeEntity.xmlEntities.get(0).value[8] != null && ! "".equals(xmlTreeEntity.xmlEntities.get(0).value[8])){
						// The display text uses ImageUtils.interceptStringLength of the address,
						// while the click handler opens the full stored value.
						store_btn_website.setText(Html.fromHtml("<font size=\"25px\" color=\"#000\">进入品牌网站</font>   <font size=\"18px\" color=\"#BEBEBE\">"+ ImageUtils.interceptStringLength(xmlTreeEntity.xmlEntities.get(0).value[8])+"</font>"));
					}else{//如果商铺网站为空则显示其他的布局
						String imagePath = Skin.getSkinImg("btn_public_001_hover.png");
						Bitmap bitImage=BitmapFactory.decodeFile(imagePath);
						BitmapDrawable bd = new BitmapDrawable(bitImage);
						bd.setTargetDensity(IntoActivity.screenDensity);
						store_btn_website.setBackgroundDrawable(bd);
						store_btn_website.setTextColor(getResources().getColor(R.color.text_gray_color));
						store_btn_website.setText(Html.fromHtml("<font size=\"18px\" color=\"#BEBEBE\">暂无商铺网站地址</font>"));
					}
					
					if(xmlTreeEntity.xmlEntities.get(0).value[7] != null && ! "".equals(xmlTreeEntity.xmlEntities.get(0).value[7])){
						store_btn_callphone.setText(Html.fromHtml("<font size=\"25px\" color=\"#000\">打电话到商铺</font>   <font size=\"18px\" color=\"#BEBEBE\">"+ ImageUtils.interceptStringLength(xmlTreeEntity.xmlEntities.get(0).value[7])+"</font>"));
					}else{//如果商铺电话为空则显示其他的布局
						String imagePath = Skin.getSkinImg("btn_public_004_hover.png");
						Bitmap bitImage=BitmapFactory.decodeFile(imagePath);
						BitmapDrawable bd = new BitmapDrawable(bitImage);
						bd.setTargetDensity(IntoActivity.screenDensity);
						store_btn_callphone.setBackgroundDrawable(bd);
						store_btn_callphone.setTextColor(getResources().getColor(R.color.text_gray_color));
						store_btn_callphone.setText(Html.fromHtml("<font size=\"18px\" color=\"#BEBEBE\">暂无商铺电话号码</font>"));
						// Only the phone button is disabled when empty; the website button stays
						// enabled and its click handler does nothing.
						store_btn_callphone.setEnabled(false);
					}
					
					// Starts at 1 to skip the store entry, so store_logos1 index i holds the logo
					// of entry i + 1. The list is created once in init(), so each render appends
					// to it.
					for (int i = 1; i < xmlTreeEntity.xmlEntities.size(); i++) {//把该商铺下面的品牌显示出来
						store_logos1.add(xmlTreeEntity.xmlEntities.get(i).value[2]);
					}
					
					if(store_logos1 != null && store_logos1.size() > 0){
						
						store_brands.setVisibility(View.VISIBLE);
						
						store_ma = new MyAdapter(StoreDetailActivity.this, store_logos1);
						store_bands.setAdapter(store_ma);
					}
				}
				// Dismissed whether or not parsing produced data.
				dialog.dismiss();
			}

			@Override
			public boolean checkSQL() {
				
				// Looks up the cache by the md5 of the request key; pload keeps the hit for
				// message 6.
				pload = ploadDao.getPreload(StaticMethod.md5(key));
				boolean flag = true;
				
				// A cached entry is used only while MallActiveUtils.judgeUseTime accepts its
				// useTime. Rendering is queued as message 6 and false is returned; otherwise the
				// stale entry is deleted and true is returned.
				if(pload != null && MallActiveUtils.judgeUseTime(pload.useTime)){
					handler.sendEmptyMessage(6);
					flag = false;
				}else {
					ploadDao.delete(StaticMethod.md5(key));
				}
				
				return flag;
			}
		});
		
	}
	
	//声明Handler对象
	Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == FORWARD_TO_BRAND_SEARCH){
				String store_brand_id = (String) msg.obj;
				
				FrameActivity frameActivity = (FrameActivity) getParent();
				int viewIndex = frameActivity.viewMap.get(FavorableActivity.class.getSimpleName()).intValue();
				ViewFlipper container = (ViewFlipper) frameActivity.getWindow().findViewById(R.id.activity_flipper);
				container.removeView(container.getCurrentView());
				Intent intent=new Intent(StoreDetailActivity.this,SearchResultActivity.class);
				intent.putExtra("bid", store_brand_id);
				intent.putExtra("act", "StoreDetailActivity");
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window w = frameActivity.getLocalActivityManager().startActivity(SearchResultActivity.class.getSimpleName(), intent);
				container.addView(w.getDecorView(), viewIndex);
				container.setDisplayedChild(viewIndex);
			}
			// obj is {adapter index, logo path} from a download thread, sent whether the download
			// succeeded or not.
			if(msg.what == REFRESH_BRANDS){
				String s[] = (String[]) msg.obj;
				// The cell at the position the thread sent, not the last one inflated.
				View cell = store_bands.getChildAt(Integer.parseInt(s[0]) - store_bands.getFirstVisiblePosition());
				if (cell == null) {
					return;
				}
				// Takes the holder from that cell's tag, then writes into it.
				view_handler = (ViewHandler) cell.getTag();
				
				// A successful download was saved under this same name, so a failed decode means
				// the download failed.
				Bitmap myBitmap = BitmapFactory.decodeFile(FileUtils.imgPath + ImageUtils.interceptStringLength(s[1]));
				if(myBitmap != null){
					view_handler.store_image.setImageBitmap(myBitmap);
					view_handler.store_image.invalidate();
					store_ma.notifyDataSetChanged();
				}else{
					view_handler.store_image.setVisibility(View.GONE);
					view_handler.store_brand_name.setVisibility(View.VISIBLE);
					// With no logo, the brand name from entry index + 1 is shown instead, matching
					// the gallery's offset.
					view_handler.store_brand_name.setText(xmlTreeEntity.xmlEntities.get(Integer.parseInt(s[0]) + 1).value[1]);
				}
			}
			else
			if(msg.what == 6) {//加载缓存的值
				// Depends on pload having been set by checkSQL() before this message arrives.
				xmlTreeEntity = (XmlTreeEntity) UrlServer.readXmlEntities(pload.content);
				
				if(xmlTreeEntity != null && xmlTreeEntity.xmlEntities.size() > 0) {
					store_scrollview.setVisibility(View.VISIBLE);
					//增加商铺的LOGO
					if(!"".equals(xmlTreeEntity.xmlEntities.get(0).value[2]) && xmlTreeEntity.xmlEntities.get(0).value[2] != null){
						Bitmap store_logo_bitmap = BitmapFactory.decodeFile(FileUtils.imgPath + ImageUtils.interceptStringLength(xmlTreeEntity.xmlEntities.get(0).value[2]));
						if("".equals(store_logo_bitmap) || store_logo_bitmap == null){
							loadImage_storeLogo.download(xmlTreeEntity.xmlEntities.get(0).value[2]);//从服务端取到该图片并且异步下载到本地
						}else{
							loadImage_storeLogo.setImageBitmap(store_logo_bitmap);//直接设置该图片到商铺上
						}
					}
					
					store_name.setText(xmlTreeEntity.xmlEntities.get(0).value[1]);//商铺的名称
					store_ratingbar.setVisibility(View.VISIBLE);
					
					store_ratingbar.setRating(Float.parseFloat(xmlTreeEntity.xmlEntities.get(0).value[3]) / 2);//商铺的评分
					
					store_shop_address.setText("店铺位置：" + xmlTreeEntity.xmlEntities.get(0).value[4]);//店铺位置
					
					store_discribe.setText(Html.fromHtml(xmlTreeEntity.xmlEntities.get(0).value[5]));//商铺的简述
					
					store_contact.setText(Html.fromHtml(xmlTreeEntity.xmlEntities.get(0).value[6]));//商铺推荐服务
					
					if(xmlTreeEntity.xmlEntities.get(0).value[8] != null && ! "".equals(xmlTreeEntity.xmlEntities.get(0).value[8])){
						store_btn_website.setText(Html.fromHtml("<font size=\"25px\" color=\"#000\">进入品牌网站</font>   <font size=\"18px\" color=\"#BEBEBE\">"+ ImageUtils.interceptStringLength(xmlTreeEntity.xmlEntities.get(0).value[8])+"</font>"));
					}else{
						String imagePath = Skin.getSkinImg("btn_public_001_hover.png");
						Bitmap bitImage=BitmapFactory.decodeFile(imagePath);
						BitmapDrawable bd = new BitmapDrawable(bitImage);
						bd.setTargetDensity(IntoActivity.screenDensity);
						store_btn_website.setBackgroundDrawable(bd);
						store_btn_website.setTextColor(getResources().getColor(R.color.text_gray_color));
						store_btn_website.setText(Html.fromHtml("<font size=\"18px\" color=\"#BEBEBE\">暂无商铺网站地址</font>"));
					}
					if(xmlTreeEntity.xmlEntities.get(0).value[7] != null && ! "".equals(xmlTreeEntity.xmlEntities.get(0).value[7])){
						store_btn_callphone.setText(Html.fromHtml("<font size=\"25px\" color=\"#000\">打电话到商铺</font>   <font size=\"18px\" color=\"#BEBEBE\">"+ ImageUtils.interceptStringLength(xmlTreeEntity.xmlEntities.get(0).value[7])+"</font>"));
					}else{
						String imagePath = Skin.getSkinImg("btn_public_004_hover.png");
						Bitmap bitImage=BitmapFactory.decodeFile(imagePath);
						BitmapDrawable bd = new BitmapDrawable(bitImage);
						bd.setTargetDensity(IntoActivity.screenDensity);
						store_btn_callphone.setBackgroundDrawable(bd);
						store_btn_callphone.setTextColor(getResources().getColor(R.color.text_gray_color));
						store_btn_callphone.setText(Html.fromHtml("<font size=\"18px\" color=\"#BEBEBE\">暂无商铺电话号码</font>"));
						store_btn_callphone.setEnabled(false);
					}
					
					// Appends to the list created in init(), offset by one from the entries as in
					// the network path.
					for (int i = 1; i < xmlTreeEntity.xmlEntities.size(); i++) {//把该商铺下面的品牌显示出来
						store_logos1.add(xmlTreeEntity.xmlEntities.get(i).value[2]);
					}
					
					if(store_logos1 != null && store_logos1.size() > 0){
						
						store_brands.setVisibility(View.VISIBLE);
						
						store_ma = new MyAdapter(StoreDetailActivity.this, store_logos1);
						store_bands.setAdapter(store_ma);
					}
				}
			}
		}
	};
	
	private MyAdapter store_ma = null;
		
	/**
	 * 自动的管理集合中的内容
	 * **/
	class MyAdapter extends BaseAdapter {
		
		public Context context;
		public List<Object> store_brand_logos;
		Bitmap bmp;
		
		LayoutInflater inflater;
		
		/**
		 * Keeps the caller's list itself, so later appends to store_logos1 are what getCount()
		 * sees.
		 */
		public MyAdapter(Context con, List li) {
			context = con;
			store_brand_logos = li;
			this.inflater = LayoutInflater.from(con);
			// getView gives each cell it inflates a ViewHandler of its own, stored as its tag.
			view_handler = new ViewHandler();
		}

		
		@Override
		public int getCount() {
			// One cell per brand logo; the store entry is not in this list.
			return store_brand_logos.size();
		}
		@Override
		public Object getItem(final int position) {
			// The click and selection listeners here work from position alone, so no item object
			// is returned.
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A fresh cell gets its own ViewHandler as its tag, and a recycled cell reuses the one
			// in its tag, so REFRESH_BRANDS can find a cell's views from the view alone.
			if(convertView==null){
				convertView=this.inflater.inflate(R.layout.store_image, null);
				view_handler = new ViewHandler();
				
				view_handler.store_image = (ImageView)convertView.findViewById(R.id.store_brand_logo);
				view_handler.store_brand_name = (TextView) convertView.findViewById(R.id.store_brand_name);
				view_handler.store_brand_name.setVisibility(View.GONE);
				convertView.setTag(view_handler);
			}else{
				view_handler = (ViewHandler) convertView.getTag();
			}
					
			// The on-disk file name comes from ImageUtils.interceptStringLength of the logo path,
			// the same rule the download thread saves under.
			Bitmap store_bitmaps = BitmapFactory.decodeFile(FileUtils.imgPath + ImageUtils.interceptStringLength(store_brand_logos.get(position).toString()));
			if(store_bitmaps != null){
				view_handler.store_image.setImageBitmap(store_bitmaps);
			}else{
				// The skin placeholder is shown while the download runs; if the placeholder does
				// not decode, the cell keeps its previous image.
				imagePath = Skin.getSkinImg("img_pinpai_jiazai.png");
				bitmap=BitmapFactory.decodeFile(imagePath);
				if(bitmap != null){
					bd = new BitmapDrawable(bitmap);
					bd.setTargetDensity(IntoActivity.screenDensity);
					view_handler.store_image.setImageDrawable(bd);
				}
				
				// 后台下载品牌LOGO并保存到本地，完成后通知刷新
				new Thread() {
					
					String url_1;
					Bitmap bitmage_1 = null;
					// Copies the position into the thread, because the message must name the cell
					// this download belongs to.
					final int index = position;

					@Override
					public void run() {
						
						Message msg = handler.obtainMessage();
						msg.what=REFRESH_BRANDS;
						// Fetched from the image host by the stored relative path; a null result
						// skips saving.
						bitmage_1 = ImageUtils.returnBitmapFormNet("http://appimg.example/" + store_brand_logos.get(index));
						if (bitmage_1 != null) {
							url_1 =  FileUtils.imgPath + ImageUtils.interceptStringLength(store_brand_logos.get(index).toString());
							ImageUtils.saveBitmapToSD(ImageUtils.interceptStringLength(store_brand_logos.get(index).toString()), bitmage_1);
						}
						// Sent even when the download failed, so the handler can fall back to the
						// brand name.
						msg.obj = new String[]{index + "", store_brand_logos.get(index).toString()};
						handler.sendMessage(msg);
					}
				}.start();
			}
			
			return convertView;
		}
		
	}
	
	/**
	 * Shared scratch holder that getView and REFRESH_BRANDS both overwrite; it is only valid right
	 * after it is assigned.
	 */
	ViewHandler view_handler;
	String imagePath;
	Bitmap bitmap;
	BitmapDrawable bd;
	/**
	 * Held so back() can dismiss it once rendering finishes.
	 */
	ComProgressDialog dialog;
	
	/**
	 * Holds a gallery cell's logo image and its fallback name text. The name stays hidden unless
	 * the logo cannot be loaded.
	 */
	class ViewHandler {
		ImageView store_image;
		TextView store_brand_name;
	}
	
	/**
	 * Reply to the rating submission, handed from the worker thread to the UI thread.
	 */
	private ArrayList<XmlEntity> storeXmlEntitys;
	
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Mirrors the back button: puts FavorableDetailActivity's window back into the shared
		// flipper slot.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			
			App.app.topActivityName = "FavorableDetailActivity";
			FrameActivity frameActivity = (FrameActivity) getParent();
			int viewIndex = frameActivity.viewMap.get(FavorableActivity.class.getSimpleName()).intValue();
			ViewFlipper container = (ViewFlipper) frameActivity.getWindow().findViewById(R.id.activity_flipper);
			container.removeView(container.getCurrentView());
			Window w = frameActivity.getLocalActivityManager().getActivity(FavorableDetailActivity.class.getSimpleName()).getWindow();
			container.addView(w.getDecorView(), viewIndex);
			container.setDisplayedChild(viewIndex);
			
			// Returning true consumes the key, so the framework's default back handling does not
			// also run.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
