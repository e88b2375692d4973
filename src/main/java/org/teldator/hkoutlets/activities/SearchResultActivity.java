/*
 * A search-results screen inside a tabbed frame that lists activities (events) for one brand id,
 * fills the first page from a cached preload or a network reply, and adds 20-row pages as the user
 * scrolls to a footer row. Cached pages are looked up by the MD5 of a request key string, and
 * later pages are loaded either on the UI thread from cache or on a worker thread that hands the
 * result to the handler. Tapping a row, the search button or back swaps the current view inside
 * the parent FrameActivity's ViewFlipper. The index used for every swap is the one registered
 * under "FavorableActivity".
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
 * 搜索界面
 */
public class SearchResultActivity extends Activity{

	/**
	 * Brand id read from the "bid" intent extra; it becomes the bid part of every search key.
	 */
	private String bId;

	/**
	 * Footer row inflated from the progressbar layout; it is shown only while more pages may
	 * exist.
	 */
	private LinearLayout llyout;
	private PreloadDAO pload_Dao;
	private Preload pload;
	private ActiveNoticeDAO noticeDao;
	/**
	 * Message codes for the handler below; REFRESH_BRANDS appends a page, INIT_METHOD fills the
	 * first page from cache, and REFRESH_BRANDS_HEAD_PIC does nothing.
	 */
	public final int REFRESH_BRANDS=1;
	public final int REFRESH_BRANDS_HEAD_PIC=2;
	public final int INIT_METHOD=3;
	/**
	 * Paging window; count stays 20, which is also the full-page size that decides whether the
	 * footer is shown.
	 */
	private int begin=0;
	private int count=20;
	/**
	 * Position just past the last visible row, counting the footer, as set by onScroll.
	 */
	private int lastItem=0;
	private Button search_btn_search;
	/**
	 * Set while a next page is being requested, so further idle scroll events do not ask again.
	 */
	private boolean notified;
	private String apk;
	private String eId;
	ComProgressDialog dialog;
	/**
	 * The most recently loaded page, written by init, the scroll listener or the worker thread,
	 * and read by the handler.
	 */
	private ArrayList<XmlEntity> xmlEntitys;
	/**
	 * Set after an offline load finds no cached page, so that onScroll re-adds the footer once the
	 * network is back.
	 */
	boolean is_connet_net=false;
	private ListView lv_serch_brands;
	private MyAdater ma;

	/**
	 * The adapter holds the first page's list itself, not a copy, so clearing xmlEntitys also
	 * empties the adapter when only one page was loaded.
	 */
	public void onDestroy() { 
		if (xmlEntitys != null)
		 xmlEntitys.clear();
		super.onDestroy();
	}   
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.search_result);
		
		App.app.topActivityName="SearchResultActivity";	

        apk = App.app.apk;
        eId = App.app.eid;
		lv_serch_brands=(ListView) findViewById(R.id.lv_serch_brands);	
    	search_btn_search=(Button) findViewById(R.id.search_btn_search);        
		LayoutInflater inflater = LayoutInflater.from(SearchResultActivity.this);
		llyout = (LinearLayout) inflater.inflate(R.layout.progressbar,null);      
        
        // Pushes the caller's name onto a shared stack; the back button and back key pop it to
        // know which view to restore.
        App.result_count_forwards.add(getIntent().getStringExtra("act"));
        bId=getIntent().getStringExtra("bid");

		// init needs bId, apk and eId, so it must run after they are read above.
		init();
        // Each row fades in over 50 ms while sliding down from one row-height above its place over
        // 200 ms; the 0.5 delay starts each row half an animation length after the one before.
        AnimationSet animationSet = new AnimationSet(true);
        Animation animation = new AlphaAnimation(0, 1);
        animation.setDuration(50);
        animationSet.addAnimation(animation);
        
    	animation= new TranslateAnimation(Animation.RELATIVE_TO_SELF, 
        		0.0f,Animation.RELATIVE_TO_SELF, 0.0f,
        		Animation.RELATIVE_TO_SELF, -1.0f,Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(200);
        animationSet.addAnimation(animation);
        LayoutAnimationController controller = new LayoutAnimationController(animationSet, 0.5f); 
        lv_serch_brands.setLayoutAnimation(controller);	
		
    	search_btn_search.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    				// Replaces the current flipper child at the FavorableActivity slot with the
    				// search screen, started through the parent's LocalActivityManager so it lives
    				// inside the same frame.
    				FrameActivity f = (FrameActivity)getParent();
    		        int index = f.viewMap.get("FavorableActivity");
    		        ViewFlipper flipper = (ViewFlipper) f.getWindow().findViewById(R.id.activity_flipper);
    		        flipper.removeView(flipper.getCurrentView());

    		        Intent i = new Intent(SearchResultActivity.this, BrandSearchActivity2.class); 
    		        i.putExtra("act", "SearchResultActivity"); 
    		        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		        Window w = f.getLocalActivityManager().startActivity("BrandSearchActivity2", i);
    		        flipper.addView(w.getDecorView(), index);
    		        flipper.setDisplayedChild(index);
    		}
    	});
        
        
		lv_serch_brands.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (UrlServer.checkNetworkInfo()&&is_connet_net) {//当网络重连时
					lv_serch_brands.addFooterView(llyout);
					is_connet_net=false;
					notified = false;
				}
				// Example: 20 rows plus the footer make 21 rows; with first visible row 14 and 7
				// visible, lastItem is 21, which equals getCount() + 1 and marks the footer as on
				// screen.
				lastItem = firstVisibleItem + visibleItemCount;
			}

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Online path: the page start in the key is the number of rows already in the
				// adapter, so after a first page of 20 the key asks for begin 20, count 20.
				final Message msg = handler.obtainMessage();
				msg.what = REFRESH_BRANDS;
				if (UrlServer.checkNetworkInfo()) {					
					if (!notified
							&& lastItem == (ma.getCount() + 1)
							&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						notified = true;
						begin=begin+count;
						count=20;
						pload_Dao=new PreloadDAO(SearchResultActivity.this);
						
						String key="apk:"+apk+
			            ",scrsize:"+IntoActivity.getPx()+			
					    ",app:soft"+
			            ",act:active"+
			            ",met:search"+
			            ",bid:"+bId+
			            ",eid:"+eId+
			            ",begin:"+ma.activeList.size()+		         
			            ",count:"+count;
						// A cached page that is still within its use time is shown at once on the
						// UI thread; otherwise a worker thread loads it.
						pload=pload_Dao.getPreload(StaticMethod.md5(key));
						if (pload!=null&&MallActiveUtils.judgeUseTime(pload.useTime)) {
							xmlEntitys = (ArrayList<XmlEntity>) UrlServer.readXmlEntities(pload.content);
							handler.sendEmptyMessage(REFRESH_BRANDS);
						}else{
							new Thread(){
								public void run() {
									String key="apk:"+apk+
						            ",scrsize:"+IntoActivity.getPx()+			
								    ",app:soft"+
						            ",act:active"+
						            ",met:search"+
						            ",bid:"+bId+
						            ",eid:"+eId+
						            ",begin:"+ma.activeList.size()+			         
						            ",count:"+count;
									// Runs off the UI thread; the result goes through the handler
									// because only the UI thread may touch the list view.
									xmlEntitys = getMallList(key);
									handler.sendEmptyMessage(REFRESH_BRANDS);
									
									super.run();
								}
							}.start();
						}
					}
				}else{
					if (!notified
							&& lastItem == (ma.getCount() + 1)
							&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						notified = true;		
						begin=ma.activeList.size();
						count=20;
						pload_Dao=new PreloadDAO(SearchResultActivity.this);
						// Offline, begin is taken from the number of rows already shown, so a
						// missed page is asked for again. Only a page that is already cached can be shown.
						String key="apk:"+apk+
			            ",scrsize:"+IntoActivity.getPx()+			
					    ",app:soft"+
			            ",act:active"+
			            ",met:search"+
			            ",bid:"+bId+
			            ",eid:"+eId+
			            ",begin:"+begin+		         
			            ",count:"+count;
						pload=pload_Dao.getPreload(StaticMethod.md5(key));
						if (pload!=null&&MallActiveUtils.judgeUseTime(pload.useTime)) {
							xmlEntitys = (ArrayList<XmlEntity>) UrlServer.readXmlEntities(pload.content);
							if (xmlEntitys != null) {
								handler.sendEmptyMessage(REFRESH_BRANDS);
							}
						}else{
							// No cached page offline: the footer is taken away and the user is
							// told, and onScroll restores the footer when the network returns.
							lv_serch_brands.removeFooterView(llyout);
							Toast.makeText(SearchResultActivity.this, R.string.urlError, 1000).show();
							is_connet_net=true;
						}
					}
					
				}
			}
			
		});
		
		lv_serch_brands.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Rows before the adapter count are entries; value[6] picks the detail screen, "1"
				// for MallDetailActivity2 and "2" for FavorableDetailActivity, and value[0] is
				// passed as "aid".
				if (position != ma.getCount()) {	
					String aid = ma.activeList.get(position).value[0];
					if(ma.activeList.get(position).value[6].equals("1")) {
					        FrameActivity f = (FrameActivity)getParent();
					        int index = f.viewMap.get("FavorableActivity");
					        ViewFlipper flipper = (ViewFlipper) f.getWindow().findViewById(R.id.activity_flipper);
					        flipper.removeView(flipper.getCurrentView());
		
					        Intent i = new Intent(SearchResultActivity.this, MallDetailActivity2.class); 
					        i.putExtra("aid", aid);
					        i.putExtra("act", "SearchResultActivity"); 
					        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					        Window w = f.getLocalActivityManager().startActivity("MallDetailActivity2", i);
					        flipper.addView(w.getDecorView(), index);
					        flipper.setDisplayedChild(index);
					}
					if(ma.activeList.get(position).value[6].equals("2")) {			
						FrameActivity f = (FrameActivity)getParent();
				        int index = f.viewMap.get("FavorableActivity");
				        ViewFlipper flipper = (ViewFlipper) f.getWindow().findViewById(R.id.activity_flipper);
				        flipper.removeView(flipper.getCurrentView());
	
				        Intent i = new Intent(SearchResultActivity.this, FavorableDetailActivity.class); 
				        i.putExtra("aid", aid);
				        i.putExtra("act", "SearchResultActivity"); 
				        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				        Window w = f.getLocalActivityManager().startActivity("FavorableDetailActivity", i);
				        flipper.addView(w.getDecorView(), index);
				        flipper.setDisplayedChild(index);
					}
				}else if (position < ma.activeList.size()){ // the footer row has no entry of its own
					String aid = ma.activeList.get(position).value[0] ;				
					// Here a detail screen opens only when its detail page (met:edetail for type
					// "1", met:sdetail for type "2") is cached and still within its use time.
					if(ma.activeList.get(position).value[6].equals("1")) {
						pload_Dao = new PreloadDAO(SearchResultActivity.this);
						String key="apk:"+apk+
						",scrsize:"+IntoActivity.getPx()+
						",app:soft"+
						",act:active"+
						",met:edetail"+
						",aid:"+aid;
						pload = pload_Dao.getPreload(StaticMethod.md5(key));
						if(pload!=null&&MallActiveUtils.judgeUseTime(pload.useTime)) {
							 
					        FrameActivity f = (FrameActivity)getParent();
					        int index = f.viewMap.get("FavorableActivity");
					        ViewFlipper flipper = (ViewFlipper) f.getWindow().findViewById(R.id.activity_flipper);
					        flipper.removeView(flipper.getCurrentView());
	
					        Intent i = new Intent(SearchResultActivity.this, MallDetailActivity2.class); 
					        i.putExtra("aid", aid);
					        i.putExtra("act", "SearchResultActivity"); 
					        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					        Window w = f.getLocalActivityManager().startActivity("MallDetailActivity2", i);
					        flipper.addView(w.getDecorView(), index);
					        flipper.setDisplayedChild(index);
						}
					}
					if(ma.activeList.get(position).value[6].equals("2")) {						
						pload_Dao=new PreloadDAO(SearchResultActivity.this);
						String key="apk:"+apk+
						",scrsize:"+IntoActivity.getPx()+
						",app:soft"+
						",act:active"+
						",met:sdetail"+
						",aid:"+aid;
						pload=pload_Dao.getPreload(StaticMethod.md5(key));
						if(pload!=null&&MallActiveUtils.judgeUseTime(pload.useTime)){	
						        FrameActivity f = (FrameActivity)getParent();
						        int index = f.viewMap.get("FavorableActivity");
						        ViewFlipper flipper = (ViewFlipper) f.getWindow().findViewById(R.id.activity_flipper);
						        flipper.removeView(flipper.getCurrentView());
	
						        Intent i = new Intent(SearchResultActivity.this, FavorableDetailActivity.class); 
						        i.putExtra("aid", aid);
						        i.putExtra("act", "SearchResultActivity"); 
						        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						        Window w = f.getLocalActivityManager().startActivity("FavorableDetailActivity", i);
						        flipper.addView(w.getDecorView(), index);
						        flipper.setDisplayedChild(index);

						}
					}
				}
				
			}
		});
		
		
		//返回按钮
		Button btn_favorable_back=(Button) findViewById(R.id.searchresult_btn_back);
		btn_favorable_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Pops the name pushed in onCreate and shows that activity's existing window in
				// the same flipper slot; the name is removed from the stack only after the current
				// view is taken out.
				String act= App.result_count_forwards.get(App.result_count_forwards.size()-1);
				if (act!= null) {
					App.app.topActivityName=act;
					
					FrameActivity f = (FrameActivity)getParent();
			        int index = f.viewMap.get("FavorableActivity");
			        ViewFlipper flipper = (ViewFlipper) f.getWindow().findViewById(R.id.activity_flipper);
			        flipper.removeView(flipper.getCurrentView());
			        App.result_count_forwards.remove(App.result_count_forwards.size()-1);
					
					Window w = f.getLocalActivityManager().getActivity(act).getWindow();
			        flipper.addView(w.getDecorView(), index);
			        flipper.setDisplayedChild(index);
			        
				}
			}
		});
		

	}
	
	/**
	 * 初始化方法
	 */
	public void init() {
		// Both DAOs are created here because checkSQL, getMallList and the adapter's getView use
		// them.
		pload_Dao = new PreloadDAO(this);		
		noticeDao=new ActiveNoticeDAO(this);
			// The same key string is hashed to find the cache row and encrypted with JiaMi to form
			// the request parameter appended to the request URL.
			String key="apk:"+apk+
			",scrsize:"+IntoActivity.getPx()+
			",app:soft"+
			",act:active"+
			",met:search"+
			",bid:"+bId+
			",eid:"+eId+
			",begin:"+begin+
			",count:"+count;
			dialog=ComProgressDialog.show(this, 
				StaticMethod.createStr(new String[]{"http://api.example/index.php?run=",new JiaMi().encryptor(key, "ENCRYPTION_KEY_PLACEHOLDER")}), new ComProgressDialog.OnHttpCallBack() {					
					@Override
					public void doFailed() {}					
					@Override
					public void back(String textContent) {
						// getMallList checks the cache again before parsing the reply, so a page
						// stored meanwhile is used in preference.
						xmlEntitys=getMallList(key,textContent);
						if(xmlEntitys!=null&&xmlEntitys.size()>0){
							// A full page of 20 suggests more may follow, so only then is the
							// footer added, and it must be added before setAdapter.
							if (xmlEntitys.size() == 20) {
								lv_serch_brands.addFooterView(llyout);
							}
							ma= new MyAdater(SearchResultActivity.this,xmlEntitys);
							lv_serch_brands.setAdapter(ma);
							dialog.dismiss();
						}else{
							dialog.dismiss();
							Toast.makeText(SearchResultActivity.this, "该品牌暂无活动信息", 2000).show();
						}
					}
					
					@Override
					public boolean checkSQL() {
						// A valid cache row queues INIT_METHOD to build the list from it and
						// returns false; a missing or expired row is deleted and true is returned.
						pload=pload_Dao.getPreload(StaticMethod.md5(key));
						if (pload!=null&&!"".equals(pload)&&MallActiveUtils.judgeUseTime(pload.useTime)) {
							handler.sendEmptyMessage(INIT_METHOD);	
							return false;
						}else{
							pload_Dao.delete(StaticMethod.md5(key));
							return true;
						}
					}
				});
		
	}
	/**
	 * 从缓存或网络返回内容中获取数据
	 * @param key
	 * @param textContent
	 * @return
	 */
	public ArrayList<XmlEntity> getMallList(String key,String textContent){
		// Uses a valid cached page if there is one; otherwise it deletes the stale row and parses
		// the given response text with the search-results parser.
		ArrayList<XmlEntity> mallXmlEntitys=null;
		String md5key=StaticMethod.md5(key);
		pload=pload_Dao.getPreload(md5key);
		if(pload!=null && MallActiveUtils.judgeUseTime(pload.useTime)){
			mallXmlEntitys = (ArrayList<XmlEntity>) UrlServer.readXmlEntities(pload.content);
		}else{
			pload_Dao.delete(md5key);
			mallXmlEntitys=UrlServer.parseXml_Pull_Search_Results(SearchResultActivity.this, key, textContent);  
		}
		
		return mallXmlEntitys;
	}
	
	/**
	 * Like the method above but with no response text; only the key goes to
	 * UrlServer.parseXml_Pull_2, which makes it the variant used from the worker thread.
	 */
	public ArrayList<XmlEntity> getMallList(String key){
		ArrayList<XmlEntity> mallXmlEntitys=null;    			
		String md5key=StaticMethod.md5(key);
		pload=pload_Dao.getPreload(md5key);
		if(pload!=null && MallActiveUtils.judgeUseTime(pload.useTime)){
			mallXmlEntitys = (ArrayList<XmlEntity>) UrlServer.readXmlEntities(pload.content);
		}else{
			pload_Dao.delete(md5key);
			mallXmlEntitys=UrlServer.parseXml_Pull_2(SearchResultActivity.this, key);   
		}
		return  mallXmlEntitys;
	}
	
	/**
	 * 填充界面内容
	 */
	Handler handler =new Handler(){
		
		public void handleMessage(Message msg) {
			switch(msg.what){
			case REFRESH_BRANDS:

				// A page shorter than 20 rows is the last one, so the footer goes; example: 20
				// then 7 rows leaves 27 rows and no footer.
				if (xmlEntitys != null && xmlEntitys.size() > 0) {
					ma.addMoreData(xmlEntitys);
					if (xmlEntitys.size() < 20) {
						lv_serch_brands.removeFooterView(llyout);
					}					
					ma.notifyDataSetChanged();
				} else if (xmlEntitys != null) {
					// An empty page: there is nothing more to load.
					lv_serch_brands.removeFooterView(llyout);
				}
				// Cleared even when the page failed, so the user can scroll to try again.
				notified = false;
				
				break;
			case REFRESH_BRANDS_HEAD_PIC:
				break;
			case INIT_METHOD:
				// Reads the pload that checkSQL just stored in the field; the adapter and footer
				// are set up here as in the network callback.
				xmlEntitys = (ArrayList<XmlEntity>) UrlServer.readXmlEntities(pload.content);
				
				if (xmlEntitys != null && xmlEntitys.size() > 0) {
					ma = new MyAdater(SearchResultActivity.this,
							xmlEntitys);
					if (xmlEntitys.size() == 20) {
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
	 * Adapter over the XmlEntity rows; each entity's value array holds id, text, image URL,
	 * status, start and end times and type at indexes 0 to 6.
	 */
	class MyAdater extends BaseAdapter {
		public Context context;
		public List<XmlEntity> activeList;
		LayoutInflater inflater;
		AsyncImageLoader loader;
		ViewHolder holder;
		private String imagePath;	
		private Bitmap bitImage;
		private BitmapDrawable bd;
		
		public MyAdater(Context con,List list) {
			this.context = con;
			this.activeList = list;
			this.loader = new AsyncImageLoader();
			inflater = LayoutInflater.from(con);
		}

		public int getCount() { // 总数量
			return activeList.size();
		}

		/**
		 * Returns the position itself; callers use activeList directly to reach the entity.
		 */
		public Object getItem(int position) { // 获取Item
			return position;
		}

		public long getItemId(int position) { // 获取ID
			return position;
		}

		/**
		 * Appends to the list held since construction, so the first page's list grows with every
		 * later page.
		 */
		public void addMoreData(List<XmlEntity> moreXmlEntitys) {
			activeList.addAll(moreXmlEntitys);
		}

		/**
		 * Reuses row views through the ViewHolder stored in the tag; the skin background images
		 * are decoded again on every call.
		 */
		public View getView(final int position, View convertView, final ViewGroup parent) {
			if (convertView == null) {				
				convertView = inflater.inflate(R.layout.brand_searchs, null);
				
				holder = new ViewHolder();
				holder.loadImage = (ComLoadImage2) convertView.findViewById(R.id.brand_head);
				holder.active_content = (ComTextView2) convertView.findViewById(R.id.brand_content);	
				holder.active_status=(TextView) convertView.findViewById(R.id.brand_status);
				holder.active_time=(ComTextView2) convertView.findViewById(R.id.brand_time);	
				
				convertView.setTag(holder);
				
			}else{	
				holder=(ViewHolder) convertView.getTag();
			}
			
			    imagePath=Skin.getSkinImg("bg_listimg.png");
				bitImage = BitmapFactory.decodeFile(imagePath);
				if (bitImage != null) {
					bd = new BitmapDrawable(bitImage);
					bd.setTargetDensity(IntoActivity.screenDensity);
					holder.loadImage.setBackgroundDrawable(bd);				
				}
			
			// value[1] is the row text and value[2] the image address passed to the image view's
			// download.
			holder.active_content.setText(activeList.get(position).value[1]);	

			holder.loadImage.download(activeList.get(position).value[2]);


			/**按活动状态设置状态标签*/	
			switch (Integer.parseInt(activeList.get(position).value[3])) {
			case -1:
				holder.active_status.setText(" 已结束");
				
					imagePath=Skin.getSkinImg("bg_state_3.png");
					bitImage = BitmapFactory.decodeFile(imagePath);
					if (bitImage != null) {
						bd = new BitmapDrawable(bitImage);
						bd.setTargetDensity(IntoActivity.screenDensity);
						holder.active_status.setBackgroundDrawable(bd);
						
					}
				break;
			case 0:
				// For an upcoming activity, a notice record found for this id and type (result 1)
				// picks a different background; the text stays the same.
				int yn = noticeDao.findNoticeById(Integer.parseInt(ma.activeList.get(position).value[0]),Integer.parseInt(ma.activeList.get(position).value[6]));
				if (yn == 1) {
					holder.active_status.setText("即将开始");
					
					imagePath=Skin.getSkinImg("bg_state_02.png");
					bitImage = BitmapFactory.decodeFile(imagePath);
					if (bitImage != null) {
						bd = new BitmapDrawable(bitImage);
						bd.setTargetDensity(IntoActivity.screenDensity);
						holder.active_status.setBackgroundDrawable(bd);
					}
					
				} else {
					holder.active_status.setText("即将开始");					
					
					imagePath=Skin.getSkinImg("bg_state_2.png");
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
				
				imagePath=Skin.getSkinImg("bg_state_1.png");
				bitImage = BitmapFactory.decodeFile(imagePath);
				if (bitImage != null) {
					bd = new BitmapDrawable(bitImage);
					bd.setTargetDensity(IntoActivity.screenDensity);
					holder.active_status.setBackgroundDrawable(bd);
					
				}
				break;
			}
					
			// value[4] and value[5] are parsed as ints and formatted as the start and end of the
			// activity's time range.
			holder.active_time.setText(StaticMethod.formatTimeTool(Integer.parseInt(activeList.get(position).value[4]))
					+ " - "
					+ StaticMethod.formatTimeTool(Integer.parseInt(activeList.get(position).value[5])));// 获取时间
			
		
			return convertView;
		}
	}		

	/**
	 * Caches the row's child views so getView avoids repeated findViewById on reused rows.
	 */
	class ViewHolder {
		ComLoadImage2 loadImage;
		ComTextView2 active_content;
		TextView active_status;
		ComTextView2 active_time;
	}
	
	/**
	 * Back behaves like the on-screen back button; returning true consumes the key even when
	 * nothing is popped, so the activity is not finished by the system.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
			String act= App.result_count_forwards.get(App.result_count_forwards.size()-1);
			if (act!= null) {
				App.app.topActivityName=act;
				
				FrameActivity f = (FrameActivity)getParent();
		        int index = f.viewMap.get("FavorableActivity");
		        ViewFlipper flipper = (ViewFlipper) f.getWindow().findViewById(R.id.activity_flipper);
		        flipper.removeView(flipper.getCurrentView());
		        App.result_count_forwards.remove(App.result_count_forwards.size()-1);
				
				Window w = f.getLocalActivityManager().getActivity(act).getWindow();
		        flipper.addView(w.getDecorView(), index);
		        flipper.setDisplayedChild(index);
		        
			}
		    return true; 
		} 
		return super.onKeyDown(keyCode, event); 
	} 
}
