/*
 * Shows the brands the user follows, read from BrandDAO.getAttList, as a ListView with three
 * brands per row, each row a group built by arrayList and drawn by Myadapter. A tap on a brand
 * cell opens SearchResultActivity4 for that brand. A long press sends an encrypted follow or
 * unfollow request through PostBack, then updates the local BrandDAO row, the badge image and the
 * cell's "a"/"b" tag. All page changes swap decor views inside the parent FrameActivity's
 * ViewFlipper at the index stored under "MoreActivity" in viewMap, and record the new page in
 * App.app.topActivityName. The back button and the back key both call close() to drop lists and
 * the image loader before MoreActivity's window is put back.
 */
package org.teldator.hkoutlets.activities;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.teldator.hkoutlets.R;
import org.teldator.hkoutlets.app.App;
import org.teldator.hkoutlets.component.MenuDialog;
import org.teldator.hkoutlets.dao.BrandDAO;
import org.teldator.hkoutlets.entity.Brand;
import org.teldator.hkoutlets.urls.UrlServer;
import org.teldator.hkoutlets.utils.AsyncImageLoader;
import org.teldator.hkoutlets.utils.FileUtils;
import org.teldator.hkoutlets.utils.JiaMi;
import org.teldator.hkoutlets.utils.PostBack;

public class AttentionBrandActivity extends  Activity{
	/**
	 * Parallel view-id tables indexed by cell position 0 to 2 in a row, so cell i of a row uses
	 * the i-th id of each table.
	 */
	int textId[] = {R.id.text1,R.id.text2,R.id.text3};
	int rId[] = {R.id.r1,R.id.r2,R.id.r3};
	int logoId[] = {R.id.logo1,R.id.logo2,R.id.logo3};
	int guanzhuId[] = {R.id.guanzhu1,R.id.guanzhu2,R.id.guanzhu3};
	int cId;
	BrandDAO bDao;
	int item,count,num;
	List<Brand> brandList;
	/**
	 * Rows for the adapter, each a subList of the brand list holding one to three brands; set by
	 * arrayList and read by Myadapter.
	 */
	List<List<Brand>> listAll;
	AsyncImageLoader imageLoader;
	ListView listView;
	LayoutInflater mInflater;
	// 每行显示三个品牌，将列表按三个一组拆分
	public List<List<Brand>> arrayList(List<Brand> listArray){
		// The result is stored in the field as well as returned, which is how init's call fills
		// the adapter's data. Example: 7 brands gives num = 3 with flag set, so the rows are
		// [0,3), [3,6) and [6,7); an empty list gives no rows.
		listAll = new ArrayList<List<Brand>>();
		boolean flag = false;
		int num;
		if(listArray.size()%3==0){
			num =  listArray.size()/3;
		}else{
			num = listArray.size()/3+1;
			flag = true;
		}
		int start=0;
		for(int i=0;i<num;i++ ){
 			if(flag&&i==num-1){
 				// Only the last row may be short, so it takes whatever is left instead of three.
 				listAll.add(listArray.subList(start, listArray.size()));
 				break;
 			}
 			// subList gives views backed by listArray, not copies, so rows follow changes to that
 			// list.
 			listAll.add(listArray.subList(start, start+3));
 			start +=3;
		}
		return listAll;
	}
	public void init(){
		TextView title = (TextView) findViewById(R.id.brand_tbar_title);
		title.setText("已关注品牌");
		brandList = new ArrayList<Brand>();
		bDao = new BrandDAO(this);
		// The empty list made above is replaced at once by the followed brands from the DAO.
		brandList = bDao.getAttList();
		System.err.println(brandList.size());
		// The return value is not needed because arrayList also sets listAll.
		arrayList(brandList);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		App.app.topActivityName = "AttentionBrandActivity";
		super.onCreate(savedInstanceState);
		setContentView(R.layout.brand);
		init();
		// The loader is built on the looper of the thread running onCreate, the UI thread.
		imageLoader = new AsyncImageLoader(Looper.myLooper());
		
		findViewById(R.id.brand_btn_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The search page takes the same flipper slot as MoreActivity; viewMap must hold
				// that key, since the Integer is unboxed to int.
				FrameActivity parent = (FrameActivity)getParent();
				final int id = parent.viewMap.get("MoreActivity");
				ViewFlipper flipper = (ViewFlipper) parent.getWindow().findViewById(R.id.activity_flipper);
				// Removing the current view first frees that slot before the search page's window
				// is added at index id.
				flipper.removeView(flipper.getCurrentView());
					
				Intent intent = new Intent(AttentionBrandActivity.this, BrandSearchActivity4.class);
				intent.putExtra("act", "AttentionBrandActivity");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);	
				// 开启BrandSearchActivity4
				App.app.topActivityName = "BrandSearchActivity4";
				Window subActivity = parent.getLocalActivityManager().startActivity("BrandSearchActivity4", intent);
				// 将BrandSearchActivity4加入到布局中，使之成为活动界面
				flipper.addView(subActivity.getDecorView(), id);
				flipper.setDisplayedChild(id);		
			}
		});
		
		findViewById(R.id.brand_btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// close() releases this page's data before leaving, but only when brandList,
				// listAll and imageLoader are all still set.
				close();
				App.app.topActivityName = "MoreActivity";
				ViewFlipper flipper = (ViewFlipper) ((ActivityGroup)getParent()).getWindow().findViewById(
						R.id.activity_flipper);
				flipper.removeView(flipper.getCurrentView());

				FrameActivity parent = (FrameActivity)getParent();
				int id = parent.viewMap.get("MoreActivity");
				// MoreActivity is fetched with getActivity rather than started again, so its
				// existing window and state are reused.
				Window subActivity = parent.getLocalActivityManager().getActivity("MoreActivity").getWindow();

				flipper.addView(subActivity.getDecorView(), id);
				flipper.setDisplayedChild(id);			
			}
		});

		listView = (ListView) findViewById(R.id.listView);
		// Adapter and help dialog are set up only when at least one followed brand exists.
		if(brandList!=null && brandList.size()>0){
		
			adapter = new Myadapter(this);
			listView.setAdapter(adapter);
			
			// MenuDialog.flag2 is a static switch, cleared right after the dialog is shown so the
			// help image appears only once while it stays false.
			if(MenuDialog.flag2){
				String help_image_name = "";
		        // The help image is picked by the screen size string from IntoActivity.getPx();
		        // sizes not listed set no name here.
		        if (IntoActivity.getPx().equals("320x480")) {
		        	help_image_name = "brand3.png";
		        } else if (IntoActivity.getPx().equals("480x800")){
		        	help_image_name = "brand2.png";
		        }else if(IntoActivity.getPx().equals("640x960")){
		        	help_image_name = "brand1.png";
		        }
		        Bitmap b = null;
		        InputStream in = null;
				try {
					
					in = getAssets().open(help_image_name);
					b = BitmapFactory.decodeStream(in);
					
					
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// The asset stream is closed in finally whether decoding worked or threw.
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				new MenuDialog(this, b).show();
				MenuDialog.flag2 = false;
			}
		}

	
	}
	
	/**
	 * Message what 1 redraws the list from the adapter, and what 11 shows the URL error toast;
	 * other codes are ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				adapter.notifyDataSetChanged();
				break;
			case 11:
				Toast.makeText(AttentionBrandActivity.this, R.string.urlError, Toast.LENGTH_SHORT).show();
				break;
	
			default:
				break;
			}
		}
	};
	
	
	ProgressDialog pro = null;
	StringBuffer api = null;
	/**
	 * View holder; its fields are reassigned for each cell in getView, so after a call they point
	 * at the last cell handled.
	 */
	public class MyView {
		public ImageView log;
		public ImageView guanzhu;
		public TextView position;
		public RelativeLayout r;
	}
	class Myadapter extends BaseAdapter {
	    List<Brand> list;
		public Myadapter(Context context) {
			// The inflater goes into the activity's mInflater field; the adapter keeps no context
			// of its own.
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			
			// One list item per group of three, not per brand.
			return listAll!=null?listAll.size():0;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			
			 // Overwritten on every getView call, so listeners copy what they need at creation
			 // time.
			 list = listAll.get(position);
			MyView view = null;
			if (convertView == null) {
				view = new MyView();

				convertView = mInflater.inflate(R.layout.brand_item, null);
				convertView.setTag(view);
			} else {
				// A recycled row is reset in all three cells (hidden, no logo, no badge, null
				// tag), so a short row never shows brands left from the row it replaced; e.g.
				// reusing a full row for a one-brand last row hides cells two and three.
				view = (MyView) convertView.getTag();
				for (int i = 0; i < 3; i++) {
					view.r = (RelativeLayout) convertView.findViewById(rId[i]);
					view.log = (ImageView) convertView.findViewById(logoId[i]);
					view.log.setImageBitmap(null);
					view.guanzhu = (ImageView) convertView.findViewById(guanzhuId[i]);
					view.guanzhu.setVisibility(View.INVISIBLE);
					view.r.setVisibility(View.INVISIBLE);
					
					view.r.setTag(null);
				}
			}
			
			// list holds at most three brands, so i stays inside the id tables.
			for(int i=0;i<list.size();i++){
				view.r = (RelativeLayout) convertView.findViewById(rId[i]);
				view.r.setVisibility(View.VISIBLE);
				// Tag "a" is the default; the brandList check further down raises it to "b" for
				// followed brands.
				view.r.setTag("a");
		
				view.log = (ImageView) convertView.findViewById(logoId[i]);
				view.guanzhu = (ImageView) convertView
						.findViewById(guanzhuId[i]);
				
				// The brand id is passed to click's constructor, and inside this subclass id reads
				// that inherited field.
				view.r.setOnClickListener(new click(list.get(i).brand) {
					
					@Override
					public void onClick(View v) {

						ViewFlipper flipper = (ViewFlipper) ((ActivityGroup)getParent()).getWindow().findViewById(
								R.id.activity_flipper);
						flipper.removeView(flipper.getCurrentView());
						
						
						Intent intent = new Intent(AttentionBrandActivity.this, SearchResultActivity4.class);
						intent.putExtra("bid", String.valueOf(id));
						intent.putExtra("act", "AttentionBrandActivity");
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						FrameActivity parent = (FrameActivity)getParent();
						int viewID = parent.viewMap.get("MoreActivity");
						
						App.app.topActivityName = "SearchResultActivity4";
						Window subActivity = parent.getLocalActivityManager().startActivity("SearchResultActivity4", intent);
						flipper.addView(subActivity.getDecorView(), viewID);
						flipper.setDisplayedChild(viewID);
						
					}
				});

				// Press only starts a fade animation; returning false lets the click and
				// long-click listeners still fire.
				view.r.setOnTouchListener(new View.OnTouchListener(){
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if(event.getAction()==MotionEvent.ACTION_DOWN){
							Animation alpha = AnimationUtils.loadAnimation(AttentionBrandActivity.this,
									R.anim.alpha_action);
							v.setAnimation(alpha);
							v.invalidate();
							
						}
						return false;
					}
					
				});
				// A copy of this cell's brand, fixed now, because the list field will point at
				// another row on later getView calls.
				final Brand bra = new Brand(list.get(i).brand,list.get(i).name, list.get(i).logo, list.get(i).tag);
				
				
				// 长按切换关注状态："a" 表示未关注，"b" 表示已关注
				view.r.setOnLongClickListener(new longClick(view.guanzhu) {
					// true means the brand has no local row yet, so success inserts it; the loop
					// below sets false to update instead.
					boolean flag = true;
					@Override
					public boolean onLongClick(final View v) {
						System.err.println(brandList.size());
						if (v.getTag().equals("a")) {
							JiaMi jiami = new JiaMi();
							// The request text carries the app key, session id and brand id; it is
							// encrypted with JiaMi and sent as the run parameter.
							String str = "apk:"
									+ App.app.apk
									+ ",app:api,act:brand,met:attention,seid:"
									+ App.app.seid + ",bid:" +bra.brand;
							String temp = jiami.encryptor(str, "YOUR_ENCRYPTION_KEY");
							String api = "http://api.brandshop.example/index.php?run=" + temp;
							System.err.println(bra.brand);
							// Brands are matched by id to choose between updating an existing
							// local row and adding a new one.
							for(Brand b:brandList){
								if(bra.brand==b.brand){
									flag = false;
									break;
								}
							}
							new PostBack().postData(api,
									new PostBack.Callback() {
										@Override
										public void post(String api) {
											// The callback's string is parsed by
											// UrlServer.parseXml_Pull_Att, and only result 1
											// counts as success.
											int result = UrlServer
													.parseXml_Pull_Att(
															AttentionBrandActivity.this,
															api);
											System.err.println("result:"+result);
											if (result == 1) {
												if(!flag){
													bDao.updateAtt(bra.brand, 1);
												}else{
													bra.attentioned = 1;
													bDao.add(bra);
												}
														
												Toast.makeText(AttentionBrandActivity.this, "关注品牌："+bra.name+"成功!",Toast.LENGTH_SHORT).show();
												// Reloaded with every brand, not only followed ones,
												// so later follow checks see the new state.
												brandList = bDao.getList();
												Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
												// Vibrator pattern: wait 100 ms, vibrate 60 ms,
												// pause 20 ms; -1 plays it once without repeating.
												long []pattern = {100,60,20};
												vibrator.vibrate(pattern,-1);
												view.setVisibility(View.VISIBLE);
												Animation animation2 = AnimationUtils.loadAnimation(
														AttentionBrandActivity.this, R.anim.my_scale_action);
												view.setAnimation(animation2);
												// Flipping the tag makes the next long press take
												// the unfollow branch.
												v.setTag("b");
													
											} else {
												Toast.makeText(AttentionBrandActivity.this, "关注品牌："+bra.name+"失败",Toast.LENGTH_SHORT).show();
											}
										}
									});
							// Returning true consumes the long press, so a click does not also
							// open the brand.
							return true;
						} else{
							JiaMi jiami = new JiaMi();
							String str = "apk:"
									+ App.app.apk
									+ ",app:api,act:brand,met:notattention,seid:"
									+ App.app.seid + ",bid:" +bra.brand;
							String temp = jiami.encryptor(str, "YOUR_ENCRYPTION_KEY");
							String api = "http://api.brandshop.example/index.php?run=" + temp;
							new PostBack().postData(api,new PostBack.Callback() {
										@Override
										public void post(String api) {
											int result = UrlServer
													.parseXml_Pull_Att(
															AttentionBrandActivity.this,
															api);
											System.err.println("result:"+result);
											if (result == 1) {
												Animation animation2 = AnimationUtils.loadAnimation(
														AttentionBrandActivity.this, R.anim.my_scale_out_action);
												view.setAnimation(animation2);
												// The row stays in the catalogue and the search, no longer followed.
												bDao.updateAtt(bra.brand, 0);
												Toast.makeText(AttentionBrandActivity.this, "你取消了关注："+bra.name,Toast.LENGTH_SHORT).show();
												// Hiding the badge and restoring tag "a" make the
												// next long press follow the brand again.
												view.setVisibility(View.INVISIBLE);
												v.setTag("a");
												brandList = bDao.getList();
												Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
												long []pattern = {100,60,20};
												vibrator.vibrate(pattern,-1);
												
											} else {
												Toast.makeText(AttentionBrandActivity.this, "取消关注失败！",Toast.LENGTH_SHORT).show();
												
											}
										}
									});
						}

						return true;
					}

				});
				// A brand gets its badge and tag "b" only if a matching id in brandList has
				// attentioned equal to 1.
				for (Brand b : brandList) {
					if (list.get(i).brand == b.brand) {
						if (b.attentioned == 1) {
							view.guanzhu.setVisibility(View.VISIBLE);
							view.r.setTag("b");
						}
					}
				}
				// File name after the last '/', e.g. "x/y/abc.png" becomes "abc.png"; with no '/',
				// the index is -1 + 1 = 0 and the whole string is kept.
				final String imgPath = list.get(i).logo.substring(list
						.get(i).logo.lastIndexOf("/") + 1, list.get(i).logo.length());

				// When the image arrives, the callback shows it and saves it as PNG under
				// FileUtils.imgPath with that file name; a non-null direct return is shown at once
				// below.
				Bitmap bitmap = imageLoader.loadBitmap("http://img.brandshop.example/"
						+ list.get(i).logo, view.log, new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Bitmap imageDrawable,
							ImageView imageView) {
						if(imageDrawable !=null){
							imageView.setImageBitmap(imageDrawable);
							try {
								FileOutputStream fos = new FileOutputStream(FileUtils.imgPath+imgPath);
								try {
								imageDrawable.compress(Bitmap.CompressFormat.PNG, 100, fos);
								fos.flush();
								} finally {
								// The stream is closed in finally even if compress or flush
								// throws.
								fos.close();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
				if (bitmap != null) {
					view.log.setImageBitmap(bitmap);
				}
				view.guanzhu = (ImageView) convertView.findViewById(guanzhuId[i]);

			}
			view.position = (TextView) convertView.findViewById(R.id.position);
			// Rows are numbered from 1 for display.
			view.position.setText((position + 1) + "");
	
			return convertView;
		}

	}

	int page = 0;
	Myadapter adapter = null;
	int begin = 0;
	/**
	 * Listener base that only carries a brand id; its own onClick does nothing, so callers
	 * override it.
	 */
	class click implements View.OnClickListener {
		public int id;
		public click(int id){
			this.id = id;
		}
		
		@Override
		public void onClick(View v) {
		}

	}

	/**
	 * Carries the badge view for long-click subclasses; the base returns false and consumes
	 * nothing.
	 */
	class longClick implements View.OnLongClickListener {
		public View view;
		public longClick(View view){
			this.view = view;
		}
		@Override
		public boolean onLongClick(View v) {
			return false;
		}
	}

	boolean flag = false;
	/**
	 * Clears and drops the list view, both lists and the image loader, then asks for garbage
	 * collection and finalization.
	 */
	private void close(){
		if(brandList!=null && listAll!=null && imageLoader!=null){
		
			listView.destroyDrawingCache();
			listView.removeAllViewsInLayout();
			listView = null;
			
			brandList.clear();
			brandList = null;
		
			listAll.clear();
			listAll = null;
			
			imageLoader.close();
			imageLoader = null;
			
			System.gc();
			System.runFinalization();
		}

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = false;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// Same steps as the back button, and returning true keeps the system from finishing
			// this activity itself.
			close();
			App.app.topActivityName = "MoreActivity";
			ViewFlipper flipper = (ViewFlipper) ((ActivityGroup)getParent()).getWindow().findViewById(
					R.id.activity_flipper);
			flipper.removeView(flipper.getCurrentView());

			FrameActivity parent = (FrameActivity)getParent();
			int id = parent.viewMap.get("MoreActivity");
			Window subActivity = parent.getLocalActivityManager().getActivity("MoreActivity").getWindow();

			flipper.addView(subActivity.getDecorView(), id);
			flipper.setDisplayedChild(id);			

			
			bRet = true;
		} else {
			// 将其余键的响应交给系统框架
			bRet = super.onKeyDown(keyCode, event);
		}
		return bRet;
	}
}
