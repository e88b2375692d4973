/*
 * Shows a paged list of mall activities inside a parent FrameActivity's ViewFlipper, pulling each
 * page of 20 entries from a local preload cache when a fresh entry exists and from the server
 * otherwise. init loads the first page through a progress dialog, and the scroll listener loads
 * later pages when the list comes to rest on its footer row. Both paths hand results to the
 * handler, which appends them to the adapter on the UI thread. The begin, notified and
 * is_connet_net fields are shared between the listener, the worker thread and the handler, and
 * keep one page request in flight at a time. Row taps and the search button swap this view in the
 * flipper for another child activity's window.
 */
package org.teldator.hkoutlets.activities;

import android.app.Activity;
import android.app.ActivityGroup;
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
 * 
 * 商城活动
 * 
 * 
 */
public class MallActivity extends Activity {
	public ListView		mallListView;
	private ViewHolder	holder;
	/**
	 * Message codes for handler: a later page is ready, an unused head-picture refresh, and a
	 * first page read from the cache.
	 */
	public final int	REFRESH_ACTIVES				= 1;
	public final int	REFRESH_ACTIVES_HEAD_PIC	= 2;
	public final int	INIT_ACTIVES_DATA			= 3;
	private Button		btn_mall_back;
	private Button		btn_mall_search;
	

	private PreloadDAO	pload_Dao					= null;
	private Preload		pload						= null;

	/**
	 * Paging window: begin is the offset of the last requested page and count is the page size, so
	 * the second page asks for begin 20, count 20.
	 */
	private int			begin						= 0;
	private int			count						= 20;
	private LinearLayout llayout;
	/**
	 * One past the last visible position, counting the footer row, as worked out in onScroll.
	 */
	private int			lastItem					= 0;
	private String		apk;
	private String		eId;
	private MyAdater	ma;
	private ArrayList<XmlEntity>	xmlEntitys;
	/**
	 * Set after a page failed with no network and no cache; the next scroll with a network re-adds
	 * the footer and clears notified so paging can resume.
	 */
	boolean	is_connet_net=false;

	/**
	 * True while a page request is pending, so repeated idle scroll events do not start a second
	 * load.
	 */
	boolean				notified;
	private ActiveNoticeDAO	noticeDao;
	ComProgressDialog		dialog;

	
	@Override
	public void onDestroy() {
		if (xmlEntitys != null) xmlEntitys.clear();
		super.onDestroy();
	}

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mall);
		
		App.app.topActivityName="MallActivity";
		
		apk =App.app.apk;
		eId =App.app.eid;
	
		mallListView = (ListView)findViewById(R.id.lv_mall_actives);
		btn_mall_back = (Button)findViewById(R.id.mall_btn_back);
		btn_mall_search = (Button)findViewById(R.id.mall_btn_search);
		
		// Footer row holding a progress bar; it is added to the list only while another full page
		// may follow.
		llayout = (LinearLayout) LayoutInflater.from(MallActivity.this).inflate(R.layout.progressbar, null);
		
		ma = new MyAdater(this);
		mallListView.setAdapter(ma);
		
		
		init();

		// Rows fade in over 50 ms while sliding down from one row-height above, each row starting
		// half an animation later than the one before.
		AnimationSet set=new AnimationSet(true);
		Animation animation=new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(50);
		set.addAnimation(animation);
		
		animation=new TranslateAnimation(
				Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f,
				Animation.RELATIVE_TO_SELF,-1.0f,Animation.RELATIVE_TO_SELF,0.0f
		);
		animation.setDuration(200);
		set.addAnimation(animation);
		LayoutAnimationController controller = new LayoutAnimationController(set, 0.5f);
		mallListView.setLayoutAnimation(controller);
		
		
		//首页返回
		btn_mall_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Assumes the parent activity is always a FrameActivity; any other parent makes
				// this cast throw.
				FrameActivity act = ((FrameActivity)MallActivity.this.getParent());
				act.initHome();	
			}	
		});
		//品牌索引
		btn_mall_search.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				FrameActivity act = (FrameActivity)MallActivity.this.getParent();
				//获取當前activity索引
				int viewIndex = act.viewMap.get("MallActivity");
				ViewFlipper vf = (ViewFlipper)(act.getWindow().findViewById(R.id.activity_flipper));
				//删除当前视图
				vf.removeView(vf.getCurrentView());
				Intent intent = new Intent(MallActivity.this, BrandSearchActivity1.class);
				intent.putExtra("act", "MallActivity");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);			
				Window w = act.getLocalActivityManager().startActivity("BrandSearchActivity1", intent);
				
				vf.addView(w.getDecorView(), viewIndex);
				vf.setDisplayedChild(viewIndex);
				
			}	
		});
		
		

		mallListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Checking is_connet_net means the footer is re-added only once after an offline
				// failure, not on every scroll event.
				if(UrlServer.checkNetworkInfo() && is_connet_net){
					mallListView.addFooterView(llayout);
					is_connet_net=false;
					notified=false;
				}
				// For example, with rows 15 to 20 visible plus the footer, firstVisibleItem 15
				// plus visibleItemCount 7 gives 22, which equals 21 rows plus one.
				lastItem = firstVisibleItem + visibleItemCount;
				
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				Message msg = handler.obtainMessage();
				msg.what = REFRESH_ACTIVES;

				if(UrlServer.checkNetworkInfo()){
					// Loads only when the list is idle and the footer (position getCount()) is the
					// last visible row, which is why one is added to the row count.
					if (!notified && lastItem == ma.getCount() + 1 && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						notified = true;
						// Advanced before the request; the handler and the offline branch take it
						// back by count if the page comes back empty or fails.
						begin += count;

						if (pload_Dao == null) {
							pload_Dao = new PreloadDAO(MallActivity.this);
						}
						
						String key = "apk:" + apk + ",scrsize:" + IntoActivity.getPx() + ",app:soft,act:active,met:elist,eid:" + eId + ",begin:" + (ma.activeList.size()) + ",count:" + count;
						pload = pload_Dao.getPreload(StaticMethod.md5(key));

						// A cached page that judgeUseTime still accepts is parsed here on the UI
						// thread and posted straight to the handler.
						if (pload != null && MallActiveUtils.judgeUseTime(pload.useTime)) {
							xmlEntitys = (ArrayList<XmlEntity>) UrlServer.readXmlEntities(pload.content);
							handler.sendEmptyMessage(REFRESH_ACTIVES);
						} else {
							// The network request runs off the UI thread; only the handler touches
							// the adapter, so the result is passed through the shared xmlEntitys
							// field.
							new Thread() {
								@Override
								public void run() {
									String key = "apk:" + apk + ",scrsize:" + IntoActivity.getPx() + ",app:soft,act:active,met:elist,eid:" + eId + ",begin:" + begin + ",count:" + count;
									xmlEntitys = getMallList(key);

									handler.sendEmptyMessage(REFRESH_ACTIVES);
									super.run();
								}

							}.start();
						}

					}
				}else{
					 // Without a network only the cache can serve the page; this check mirrors the
					 // online branch.
					 if (!notified && lastItem == ma.getCount() + 1 && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
							notified = true;
							begin += count;

							if (pload_Dao == null) {
								pload_Dao = new PreloadDAO(MallActivity.this);
							}
							
							String key = "apk:" + apk + ",scrsize:" + IntoActivity.getPx() + ",app:soft,act:active,met:elist,eid:" + eId + ",begin:" + (ma.activeList.size()) + ",count:" + count;
							pload = pload_Dao.getPreload(StaticMethod.md5(key));

							if (pload != null && MallActiveUtils.judgeUseTime(pload.useTime)) {
								xmlEntitys = (ArrayList<XmlEntity>) UrlServer.readXmlEntities(pload.content);
								handler.sendEmptyMessage(REFRESH_ACTIVES);
							} else {
								// No cached page offline: hide the footer, show the error and undo
								// the offset. notified is left true, so scrolling cannot retry
								// until onScroll sees the network again.
								mallListView.removeFooterView(llayout);
								Toast.makeText(MallActivity.this,R.string.urlError, 1000).show();
								is_connet_net=true;
								begin -= count;
							}
					 }
				}

			}
		});

		mallListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The footer row has no entry of its own.
				String aid = position != ma.getCount() ? ma.activeList.get(position).value[0] : null;
				
				//如果不是最后一项
				if (position != ma.getCount()) {
					FrameActivity act = (FrameActivity)MallActivity.this.getParent();
					//获取當前activity索引
					int viewIndex = act.viewMap.get("MallActivity");
					// Looks up the flipper in the parent's window, because this activity's own
					// views are only a child of it.
					ViewFlipper vf = (ViewFlipper)(act.getWindow().findViewById(R.id.activity_flipper));
					//删除当前视图
					vf.removeView(vf.getCurrentView());

					Intent intent = new Intent(MallActivity.this, MallDetailActivity.class);
					intent.putExtra("aid", aid);
					intent.putExtra("act", "MallActivity");
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					Window w = act.getLocalActivityManager().startActivity("MallDetailActivity", intent);
					
					vf.addView(w.getDecorView(), viewIndex);
					vf.setDisplayedChild(viewIndex);
										
				} else {
					pload_Dao = new PreloadDAO(MallActivity.this);
					String key = StaticMethod.createStr(new String[] { "apk:", apk, ",scrsize:", IntoActivity.getPx(), ",app:soft,act:active,met:edetail,aid:", aid });
					pload = pload_Dao.getPreload(StaticMethod.md5(key));
					
					if (pload != null && MallActiveUtils.judgeUseTime(pload.useTime)) {

						FrameActivity act = ((FrameActivity)MallActivity.this.getParent());
						//获取當前activity索引
						int viewIndex = act.viewMap.get("MallActivity");
						ViewFlipper vf = (ViewFlipper)(((ActivityGroup)MallActivity.this.getParent()).getWindow().findViewById(R.id.activity_flipper));
						//删除当前视图
						vf.removeView(vf.getCurrentView());

						Intent intent = new Intent(MallActivity.this, MallDetailActivity.class);
						intent.putExtra("aid", aid);
						intent.putExtra("act", "MallActivity");
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						Window w = act.getLocalActivityManager().startActivity("MallDetailActivity", intent);
						
						vf.addView(w.getDecorView(), viewIndex);
						vf.setDisplayedChild(viewIndex);
					}

				}

			}
		});
	}

	public void init() {
		// Starts from an empty list so the handler's null check only fails after a parse that
		// returned null.
		xmlEntitys = new ArrayList<XmlEntity>();
		pload_Dao = new PreloadDAO(this);
		
		noticeDao=new ActiveNoticeDAO(this);
		// Key for the first page; begin is 0 here because init runs once from onCreate.
		String key = "apk:" + apk + ",scrsize:" + IntoActivity.getPx() + ",app:soft,act:active,met:elist,eid:" + eId + ",begin:" + begin + ",count:" + count;

		dialog = ComProgressDialog.show(MallActivity.this, StaticMethod.createStr(new String[] { "http://appservers.example/index.php?run=", new JiaMi().encryptor(key, "YOUR_ENCRYPTION_KEY") }), new ComProgressDialog.OnHttpCallBack() {

			@Override
			public boolean checkSQL() {
				// Returns false when a fresh cached page exists, after posting INIT_ACTIVES_DATA
				// so the handler reads pload.content, which this method has just set. Otherwise
				// the stale row is deleted and true is returned.
				boolean flag = true;
				pload = pload_Dao.getPreload(StaticMethod.md5(key));

				if (pload != null && MallActiveUtils.judgeUseTime(pload.useTime)) {
					handler.sendEmptyMessage(INIT_ACTIVES_DATA);
					flag = false;
				} else {
					pload_Dao.delete(StaticMethod.md5(key));
					flag = true;
				}

				return flag;
			}

			@Override
			public void back(String msg) {
								
				// Parses the server response for this key; a null or empty result adds nothing,
				// but the dialog is still dismissed.
				xmlEntitys = UrlServer.parseXml_Pull_2(MallActivity.this, key, msg);
				
				if (xmlEntitys!=null && xmlEntitys.size() > 0) {					
					ma.addMoreData(xmlEntitys);
					
					//如果长度小于count，说明数据已经加载完毕，不需要加载listview底部
					if (xmlEntitys.size() == count)mallListView.addFooterView(llayout);
					ma.notifyDataSetChanged();
					
				} 
				dialog.dismiss();
			}

			@Override
			public void doFailed() {
				// Records on the parent that this tab failed to load, along with the flipper index
				// one below the parent's current viewIndex.
				FrameActivity act = (FrameActivity)MallActivity.this.getParent();
				act.invailedName = "MallActivity";
				act.invailedViewIndex = act.viewIndex-1;
			}
		});
	}

	/**
	 * Runs on the worker thread from the scroll listener. It returns the cached page when
	 * judgeUseTime accepts it, else deletes the stale row and fetches by key; the result may be
	 * null. It also overwrites the shared pload field.
	 */
	public ArrayList<XmlEntity> getMallList(String key) {
		ArrayList<XmlEntity> mallXmlEntitys;
		String key_md5 = StaticMethod.md5(key);
		pload = pload_Dao.getPreload(key_md5);
		if (pload != null && MallActiveUtils.judgeUseTime(pload.useTime)) {
			mallXmlEntitys = (ArrayList<XmlEntity>) UrlServer.readXmlEntities(pload.content);
		} else {
			pload_Dao.delete(key_md5);
			mallXmlEntitys = UrlServer.parseXml_Pull_2(MallActivity.this, key);
		}
		return mallXmlEntitys;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is reported as unhandled and super is not called, so this child activity does not
		// finish itself on Back.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	Handler	handler	= new Handler() {
						@Override
						public void handleMessage(Message msg) {
							switch (msg.what) {
							// A non-empty page is appended, and the footer is removed once a page
							// shorter than count shows the list has ended.
							case REFRESH_ACTIVES:
								if (xmlEntitys != null && xmlEntitys.size() > 0) {
									ma.addMoreData(xmlEntitys);
									
									if(xmlEntitys.size()<count)mallListView.removeFooterView(llayout);
									
									ma.notifyDataSetChanged();
								} else {
									// An empty or failed page undoes the offset added before the
									// request, so the same page is asked for again.
									begin -= count;
									// An empty page: there is nothing more to load.
									if (xmlEntitys != null) mallListView.removeFooterView(llayout);
								}
								// Cleared even when the page failed, so scrolling to the end can
								// retry.
								notified = false;
								break;
							case INIT_ACTIVES_DATA:
								// Depends on pload having been set by checkSQL just before this
								// message was sent.
								xmlEntitys = (ArrayList<XmlEntity>) UrlServer.readXmlEntities(pload.content);
								if (xmlEntitys != null && xmlEntitys.size() > 0) {
									ma.addMoreData(xmlEntitys);
									if (xmlEntitys.size() == count) mallListView.addFooterView(llayout);
									ma.notifyDataSetChanged();
								}
								// The dialog may already be closed, so it is dismissed only while
								// showing.
								if (dialog != null && dialog.isShowing()) dialog.dismiss();
								break;
							default:
								break;
							}
							super.handleMessage(msg);
						}
					};

	class MyAdater extends BaseAdapter {
		public Context			context;
		/**
		 * All loaded rows in arrival order; each page is appended to the end and nothing is
		 * removed while the activity lives.
		 */
		public List<XmlEntity>	activeList;
		AsyncImageLoader 		loader;
		LayoutInflater	        inflater;

		public MyAdater(Context con) {
			context = con;
			activeList = new ArrayList<XmlEntity>();
			loader = new AsyncImageLoader();
			inflater=LayoutInflater.from(con);
		}

		public int getCount() {
			return activeList.size();
		}

		public Object getItem(int item) {
			return 0;
		}

		public long getItemId(int id) {
			return id;
		}

		public void addMoreData(List<XmlEntity> moreXmlEntitys){
			activeList.addAll(moreXmlEntitys);
		}
		
		/**
		 * Each entry's value array is read by index: 0 the activity id, 1 the text, 2 the image
		 * address, 3 the status code, 4 and 5 the start and end times as integers. A non-numeric
		 * status, id or time throws NumberFormatException.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String imagePath_01="";
			Bitmap bitImage;
			BitmapDrawable bd;
			
			if (convertView == null) {
				   
				   convertView = inflater.inflate(R.layout.list_mallactives, null);
				   // holder is a field of the activity rather than a local, and is set again on
				   // every call before use.
				   holder = new ViewHolder();
				   holder.loadImage =(ComLoadImage2) convertView.findViewById(R.id.active_head);
				   holder.active_content = (ComTextView2) convertView.findViewById(R.id.active_content);
                   holder.active_status = (TextView) convertView.findViewById(R.id.active_status);
                   holder.active_time = (ComTextView2) convertView.findViewById(R.id.active_time);
                   convertView.setTag(holder);
			   }else{
				   holder = (ViewHolder)convertView.getTag();
			   }
			
			holder.active_content.setText(activeList.get(position).value[1]);
			
			//图片垫图(背影)
			imagePath_01=Skin.getSkinImg("bg_listimg.png");
			bitImage=BitmapFactory.decodeFile(imagePath_01);
			if(bitImage!=null){
				bd=new BitmapDrawable(bitImage);
				bd.setTargetDensity(IntoActivity.screenDensity);
				holder.loadImage.setBackgroundDrawable(bd);
			}
			
			holder.loadImage.download(activeList.get(position).value[2]);
			 // Only -1, 0 and 1 are handled; any other status leaves the recycled row's previous
			 // text and background in place.
			 switch (Integer.parseInt(activeList.get(position).value[3])) {
             case -1:
                 // 已经结束
            	 holder.active_status.setText("已结束");
            	 //更换背景图
            	 String imagePath_05=Skin.getSkinImg("bg_state_3.png");
            	 bitImage=BitmapFactory.decodeFile(imagePath_05);
            	 if(bitImage!=null){
            		 bd=new BitmapDrawable(bitImage);
            		 bd.setTargetDensity(IntoActivity.screenDensity);
            		 holder.active_status.setBackgroundDrawable(bd);
            	 }   	 
                 break;
             case 0:
                 // 查询DB是否提醒
                 int isnotice = noticeDao.findNoticeById(Integer.parseInt(ma.activeList.get(position).value[0]),1);
                 if (isnotice == 1) {
                     /* 图标上面显示已提醒或提醒图标 */
                	 holder.active_status.setText("即将开始");
                	 //更换背景图
                	 String imagePath_03=Skin.getSkinImg("bg_state_02.png");
                	 bitImage=BitmapFactory.decodeFile(imagePath_03);
                	 if(bitImage!=null){
                		 bd=new BitmapDrawable(bitImage);
                		 bd.setTargetDensity(IntoActivity.screenDensity);
                		 holder.active_status.setBackgroundDrawable(bd);
                	 }            	 
                 } else {
                	 holder.active_status.setText("即将开始");
                	 //更换背景图
                	 String imagePath_02=Skin.getSkinImg("bg_state_2.png");
                	 bitImage=BitmapFactory.decodeFile(imagePath_02);
                	 if(bitImage!=null){
                		 bd=new BitmapDrawable(bitImage);
                		 bd.setTargetDensity(IntoActivity.screenDensity);
                		 holder.active_status.setBackgroundDrawable(bd);
                	 }               	 
                 }
                 break;
             case 1:
                 // 活动进行中
                 holder.active_status.setText("正在进行");
                 //更换背景图
            	 String imagePath_01_02=Skin.getSkinImg("bg_state_1.png");
            	 bitImage=BitmapFactory.decodeFile(imagePath_01_02);
            	 if(bitImage!=null){
            		 bd=new BitmapDrawable(bitImage);
            		 bd.setTargetDensity(IntoActivity.screenDensity);
            		 holder.active_status.setBackgroundDrawable(bd);
            	 }             	 
                 break;
			 }
			 holder.active_time.setText(StaticMethod.formatTimeTool(Integer.parseInt(activeList.get(position).value[4])) + " - " + StaticMethod.formatTimeTool(Integer.parseInt(activeList.get(position).value[5])));
		    
	     return convertView;
        }
	}

	/**
	 * Caches a row's child views in the row's tag, so recycled rows skip findViewById.
	 */
	class ViewHolder {
        ComLoadImage2     loadImage;         //获取图片路径
        ComTextView2 active_content; 		//活动内容
        TextView active_status; 			//活动状态
        ComTextView2 active_time;    		//时间                 
	}
}
