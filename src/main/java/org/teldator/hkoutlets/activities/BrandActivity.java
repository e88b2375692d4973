/*
 * Shows a paged list of brands, three to a row, either for one category (a non-zero "id" extra) or
 * for all brands, inside a parent ActivityGroup that swaps child windows in a ViewFlipper.
 * onCreate builds the request string in initTitle, then ComProgressDialog fills the first page
 * from a local cache or the server, arrayList splits the items into three-item rows and the
 * adapter draws them. Scrolling onto the footer starts MyThread, which fetches the next page off
 * the UI thread and hands it to addPage. Numbered Handler messages perform the view updates on the
 * main thread. Long-pressing a cell follows or unfollows that brand on the server and mirrors the
 * state in BrandDAO.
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
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.teldator.hkoutlets.R;
import org.teldator.hkoutlets.app.App;
import org.teldator.hkoutlets.component.ComProgressDialog;
import org.teldator.hkoutlets.component.MenuDialog;
import org.teldator.hkoutlets.dao.BrandDAO;
import org.teldator.hkoutlets.dao.PreloadDAO;
import org.teldator.hkoutlets.entity.Brand;
import org.teldator.hkoutlets.entity.Preload;
import org.teldator.hkoutlets.entity.XmlEntity;
import org.teldator.hkoutlets.urls.UrlServer;
import org.teldator.hkoutlets.utils.AsyncImageLoader;
import org.teldator.hkoutlets.utils.FileUtils;
import org.teldator.hkoutlets.utils.JiaMi;
import org.teldator.hkoutlets.utils.PostBack;
import org.teldator.hkoutlets.utils.StaticMethod;

public class BrandActivity extends Activity {
    /**
     * 分类id，不等于0时按分类请求品牌列表
     */
    int cId;
    /**
     * 适配器类
     */
    private class MyAdapterer extends BaseAdapter {
        List<XmlEntity> list;
        MyView view;

        /**
         * The inflater is stored in the activity's mInflater field, which getView uses for new
         * rows.
         */
        public MyAdapterer(Context c) {
            mInflater = LayoutInflater.from(c);
        }

        public int getCount() {
            return listAll != null ? listAll.size() : 0;
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows themselves are never selectable; taps and long presses are handled by the listeners
         * set on each of the three cells.
         */
        public boolean isEnabled(int position) {
            return false;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // list and view are adapter fields overwritten on every call, so listeners created
            // below must capture what they need in their own fields or final locals.
            list = listAll.get(position);
            if (convertView == null) {
                view = new MyView();
                convertView = mInflater.inflate(R.layout.brand_item, null);
                convertView.setTag(view);
            } else {
                // A recycled row may have shown three brands while this row has fewer, e.g. the
                // last row of 7 brands has one.
                view = (MyView) convertView.getTag();
                /**
                 * 复用convertView时先隐藏三个格子并清除原来的标记
                 */
                for (int i = 0; i < 3; i++) {
                    view.r = (RelativeLayout) convertView.findViewById(rId[i]);
                    view.guanzhu = (ImageView) convertView
                            .findViewById(guanzhuId[i]);
                    view.guanzhu.setVisibility(View.INVISIBLE);
                    view.r.setVisibility(View.INVISIBLE);
                    view.r.setTag(null);
                }
            }
            // Cells are filled in order r1, r2, r3; list.size() is at most 3 because arrayList
            // never makes larger groups.
            int i = 0;
            while (i < list.size()) {

                view.r = (RelativeLayout) convertView.findViewById(rId[i]);
                view.r.setVisibility(View.VISIBLE);
                // The tag records follow state for the long-click handler: "a" means not followed
                // and "b" means followed; the brandList loop below may switch it to "b".
                view.r.setTag("a");
                view.log = (ImageView) convertView.findViewById(logoId[i]);
                view.guanzhu = (ImageView) convertView.findViewById(guanzhuId[i]);
                // The brand id from value[0] is stored in click.id, so inside onClick the name id
                // refers to that field and not to any loop variable.
                view.r.setOnClickListener(new click(Integer.parseInt(list
                        .get(i).value[0])) {
                    public void onClick(View v) {
                        // The current child window is removed from the flipper and the
                        // search-result window is inserted at the slot recorded for
                        // "BrandSortActivity", so this section keeps a single visible window.
                        ViewFlipper container = (ViewFlipper) ((ActivityGroup) getParent())
                                .getWindow().findViewById(
                                        R.id.activity_flipper);
                        container.removeView(container.getCurrentView());
                        Intent i = new Intent(BrandActivity.this,
                                SearchResultActivity3.class);
                        i.putExtra("bid", String.valueOf(id));
                        i.putExtra("act", "BrandActivity");
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        FrameActivity fa = (FrameActivity) getParent();
                        int index = fa.viewMap.get("BrandSortActivity");
                        App.app.topActivityName = "SearchResultActivity3";
                        Window window = fa.getLocalActivityManager()
                                .startActivity("SearchResultActivity3", i);
                        container.addView(window.getDecorView(), index);
                        container.setDisplayedChild(index);
                    }
                });
                view.r.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        // Only a press starts the fade animation; returning false lets the click
                        // and long-click listeners still receive the event.
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            Animation a = AnimationUtils.loadAnimation(
                                    BrandActivity.this, R.anim.alpha_action);
                            v.setAnimation(a);
                            v.invalidate();
                        }
                        return false;
                    }
                });
                // The Brand is built from this cell's entity values and is final so the long-click
                // and network callbacks can use it after getView has moved on.
                final Brand bra = new Brand(Integer.parseInt(list.get(i).value[0]),
                        list.get(i).value[1], list.get(i).value[2],
                        list.get(i).value[3]);
                // The guanzhu image is passed into longClick.view; inside this listener the name
                // view resolves to that inherited field, so the callbacks animate the follow
                // badge, not the row holder.
                view.r.setOnLongClickListener(new longClick(view.guanzhu) {
                    // flag starts true and is set false when the brand already exists in the local
                    // brandList, deciding between updating and inserting the local row after a
                    // successful follow.
                    boolean flag=true;
                    public boolean onLongClick(View v) {
                        System.err.println(brandList.size());
                        // A tag of "a" means the brand is not followed, so this branch sends a
                        // follow request; otherwise the else branch sends an unfollow request.
                        if (v.getTag().equals("a")) {
                            JiaMi jm = new JiaMi();
                            // The plain parameter string is encrypted with JiaMi and appended to
                            // the endpoint as the run parameter; the server receives only the
                            // encrypted form.
                            StringBuffer api = new StringBuffer("apk:")
                                    .append(App.app.apk).append(
                                            ",app:api,act:brand,met:attention")
                                    .append(",seid:")
                                    .append(App.app.seid).append(",bid:")
                                    .append(bra.brand);
                            String url = jm.encryptor(api.toString(),
                                    "ENCRYPTION_KEY");
                            url = "http://api.shop.example/index.php?run=" + url;
                            System.err.println(bra.brand);
                            for (Brand b : brandList) {
                                // Brands are matched by their int id with ==, so the search stops
                                // at the first local row with the same id.
                                if (bra.brand == b.brand) {
                                    flag=false;
                                    break;
                                }
                            }
                            new PostBack().postData(url,
                                    new PostBack.Callback() {
                                        // The callback parses the server reply with
                                        // parseXml_Pull_Att; only a result of 1 counts as success
                                        // and changes local state.
                                        public void post(String api) {
                                            int result = UrlServer
                                                    .parseXml_Pull_Att(
                                                            BrandActivity.this,
                                                            api);
                                            System.err.println("result:"
                                                    + result);
                                            if (result == 1) {
                                                if(!flag){
                                                    bDao.updateAtt(bra.brand, 1);
                                                }else{
                                                    bra.attentioned=1;
                                                    bDao.add(bra);
                                                }
                                                Toast
                                                        .makeText(
                                                                BrandActivity.this,
                                                                "关注品牌："
                                                                        + bra.name
                                                                        + "成功!",
                                                                Toast.LENGTH_SHORT)
                                                        .show();
                                                Vibrator vibrator=(Vibrator)getSystemService(VIBRATOR_SERVICE);
                                                long []pattern=new long[]{100,60,20};
                                                vibrator.vibrate(pattern, -1);
                                                // brandList is reloaded after every change so later
                                                // getView calls and later long clicks see the new
                                                // follow state.
                                                brandList=bDao.getList();
                                                view.setVisibility(View.VISIBLE);
                                                Animation a = AnimationUtils.loadAnimation(BrandActivity.this, R.anim.my_scale_action);
                                                view.setAnimation(a);
                                                // Setting the tag to "b" makes the next long press
                                                // on this cell take the unfollow branch.
                                                v.setTag("b");
                                            } else {
                                                Toast
                                                        .makeText(
                                                                BrandActivity.this,
                                                                "关注品牌："
                                                                        + bra.name
                                                                        + "失败",
                                                                Toast.LENGTH_SHORT)
                                                        .show();
                                            }
                                        }

                                    });
                            return true;
                        } else {
                            		// The unfollow request differs from the follow request only in
                            		// its met value.
                            		JiaMi jm = new JiaMi();
            						StringBuffer api = new StringBuffer("apk:")
            								.append(App.app.apk).append(
            										",app:api,act:brand,met:notattention")
            								.append(",seid:")
            								.append(App.app.seid).append(",bid:")
            								.append(bra.brand);
            						String	url=jm.encryptor(api.toString(), "ENCRYPTION_KEY");
            						url="http://api.shop.example/index.php?run=" + url;
            						new PostBack().postData(url, new PostBack.Callback() {
						
						public void post(String api) {
							int result=UrlServer.parseXml_Pull_Att(BrandActivity.this, api);
							System.err.println("result:"+result);
							if(result==1){
								// The row stays in the catalogue and the search, no longer followed.
								bDao.updateAtt(bra.brand, 0);
								Toast.makeText(BrandActivity.this, "你取消了关注："+bra.name, Toast.LENGTH_SHORT).show();
								Animation a = AnimationUtils.loadAnimation(BrandActivity.this, R.anim.my_scale_out_action);
								view.setAnimation(a);
								view.setVisibility(View.INVISIBLE);
								// Resetting the tag to "a" lets the next long press follow the
								// brand again.
								v.setTag("a");
								Vibrator vibrator=(Vibrator)getSystemService(VIBRATOR_SERVICE);
								long []pattern=new long[]{100,60,20};
								vibrator.vibrate(pattern, -1);
								brandList=bDao.getList();
							}else{
								Toast.makeText(BrandActivity.this, "取消关注失败！", Toast.LENGTH_SHORT).show();
							}
						}
					});
            						
                            return true;
                        }

                    }

                });
                // Shows the badge and marks the cell as followed when the local database holds
                // this brand with attentioned equal to 1; a brand stored with 0 keeps tag "a".
                for (Brand brand : brandList) {
                    if (Integer.parseInt(list.get(i).value[0]) == brand.brand) {
                        if (brand.attentioned == 1) {
                            view.guanzhu.setVisibility(View.VISIBLE);
                            view.r.setTag("b");
                        }
                    }

                }

                // Takes the text after the last slash of the image path, e.g. "img/brand/x.png"
                // gives "x.png", which names the saved local copy.
                final String fileName=list.get(i).value[2].substring(list.get(i).value[2].lastIndexOf("/")+1,list.get(i).value[2].length());
                // If loadBitmap returns a bitmap it is set right away below; the callback sets the
                // image when it is delivered later and writes it to FileUtils.imgPath as a PNG at
                // quality 100.
                Bitmap b = imageLoader.loadBitmap("http://appimg.shop.example/"+list.get(i).value[2],
                        view.log, new AsyncImageLoader.ImageCallback() {//加载图片
                            public void imageLoaded(Bitmap imageDrawable, ImageView imageView) {
                                if (imageDrawable != null) {
                                    imageView.setImageBitmap(imageDrawable);
                                    try{
                                        		//将下载图片文件保存到本地
		            					FileOutputStream fos = new FileOutputStream(FileUtils.imgPath+fileName);
		            					// The inner finally closes the stream even when compress
		            					// or flush throws; the outer catch only logs, so a failed
		            					// save still leaves the image shown.
		            					try {
		            					imageDrawable.compress(Bitmap.CompressFormat.PNG, 100, fos);
		            					fos.flush();
		            					} finally {
		            					fos.close();
		            					}

                                    } catch(Exception e) {
                                        e.printStackTrace();
                                    }
                                    if(imageDrawable.isRecycled()){
                                        imageDrawable.recycle();
                                        System.gc();
                                    }
                                }
                            }
                        });
                if (b != null) {
                    view.log.setImageBitmap(b);
                    if(b.isRecycled()){
                        b.recycle();
                        System.gc();
                    }
                }
                i++;
            }
            // The row number shown is one-based, e.g. adapter position 0 displays "1".
            view.position = (TextView) convertView.findViewById(R.id.position);
            view.position.setText(position + 1 + "");
            return convertView;
        }

        public View getDropDownView(int position, View convertView,
                                    ViewGroup parent) {
            System.err.println("position:" + position);
            return super.getDropDownView(position, convertView, parent);
        }

    }

    /**
     * Holds the views of one row, attached as the convertView tag; r, log and guanzhu are rebound
     * per cell while filling, so after getView they point at the last cell handled.
     */
    public class MyView {
        public RelativeLayout r;
        public ImageView log;
        public ImageView guanzhu;
        public TextView position;
    }

    LayoutInflater mInflater;
    ListView listView;
    int[] textId = {R.id.text1, R.id.text2, R.id.text3};
    /**
     * The three parallel id arrays are indexed by cell number 0 to 2, so index i always names the
     * same cell's layout, logo and badge.
     */
    int[] rId = {R.id.r1, R.id.r2, R.id.r3};
    int[] logoId = {R.id.logo1, R.id.logo2, R.id.logo3};
    int[] guanzhuId = {R.id.guanzhu1, R.id.guanzhu2, R.id.guanzhu3};

    /**
     * Created on the main thread, so every case below runs on the UI thread even when the message
     * comes from MyThread.
     */
    Handler handler = new Handler(){

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Message 1 redraws rows after listAll changes.
                    adapter.notifyDataSetChanged();
                    break;
                case 2:
                    // Message 2 drops the loading footer once every brand is loaded.
                    listView.removeFooterView(proView);
                    break;
                case 3:
                    // Message 3 attaches the adapter; it is sent only after the first page has
                    // items, so the footer added in onCreate comes before setAdapter.
                    listView.setAdapter(adapter);
                    break;
                case 5:
                    // Message 5 shows the help image at most once, because MenuDialog.flag1 is
                    // cleared after showing it; the asset chosen depends on the screen size from
                    // IntoActivity.getPx().
                    if(MenuDialog.flag1){
                        String help_image_name="";
                        // For a size not listed, help_image_name stays empty and opening it fails
                        // into the catch, so the dialog gets a null bitmap.
                        if (IntoActivity.getPx().equals("320x480")) {
                            help_image_name = "brand3.png";
                        } else if (IntoActivity.getPx().equals("480x800")) {
                            help_image_name = "brand2.png";
                        } else if (IntoActivity.getPx().equals("640x960")) {
                            help_image_name = "brand1.png";
                        }
                        Bitmap b=null;

                        try {
                            InputStream in = getAssets().open(help_image_name);
                            try {
                                b = BitmapFactory.decodeStream(in);
                            } finally {
                                in.close();
                            }
                        } catch(IOException e) {
                            e.printStackTrace();
                        }
                        new MenuDialog(BrandActivity.this,b).show();
                        MenuDialog.flag1=false;
                    }
                    break;
                case 11:
                    // Message 11 reports that no more data could be fetched; listView is checked
                    // because close() sets it to null.
                    Toast.makeText(BrandActivity.this, R.string.urlError, Toast.LENGTH_SHORT).show();
                    if (listView != null)
                        listView.removeFooterView(proView);
                    break;
                case 30:
                    // Message 30 closes the progress dialog opened in onCreate.
                    pro.cancel();
                    break;
            }

        }

    };

    /**
     * Set to the number of three-brand rows for the total count, e.g. count 40 gives 14.
     */
    int page = 0;

    ProgressDialog pro = null;
    /**
     * Holds the current request string; MyThread replaces it for each page, and the cache lookups
     * key on its MD5.
     */
    StringBuffer api = null;

    List<XmlEntity> listXml = null;
    /**
     * 每三个品牌一组的数据
     */

    List<List<XmlEntity>> listAll;

    /**
     * 把一个集合分割成每三个一组的集合
     */
    public List<List<XmlEntity>> arrayList(List<XmlEntity> listArray) {
        listAll = new ArrayList<List<XmlEntity>>();
        boolean flag = false;
        int num;
        if (listArray.size() % 3 == 0) {
            num = listArray.size() / 3;
        } else {
            num = listArray.size() / 3 + 1;
            flag = true;
        }
        int start = 0;
        for (int i = 0; i < num; i++) {
            if (flag && i == num - 1) {
                // The sublists are views of listArray, so after listArray changes structurally
                // they must be rebuilt by calling arrayList again, which addPage does.
                listAll.add(listArray.subList(start, listArray.size()));
                break;
            } else {
                listAll.add(listArray.subList(start, start + 3));
                start += 3;
            }
        }
        return listAll;
    }


    /**
     * Total number of brands reported with the first page; begin is compared with it to stop
     * paging.
     */
    int count;
    public static void readBitMap(Context context, int resId) {
    }

    AsyncImageLoader imageLoader;
    MyAdapterer adapter = null;
    View proView = null;
    /**
     * Offset of the last requested page, moved forward by sum before each later page.
     */
    int begin = 0;
    int num;
    /**
     * Becomes true once listXml holds count items; after that the footer is removed and no more
     * loads start.
     */
    boolean flag = false;
    List<Brand> brandList;
    BrandDAO bDao;

    /**
     * Page size requested from the server, and the step applied to begin.
     */
    int sum = 15;

    /**
     * 初始化标题与请求分类品牌接口
     */
    public void initTitle() {
        Intent intent = BrandActivity.this.getIntent();
        // An id of 0, including a missing extra, selects the all-brands list (met:blist); any
        // other value requests that category (met:clist with cid).
        cId = intent.getIntExtra("id", 0);
        TextView t = (TextView) findViewById(R.id.brand_tbar_title);
        imageLoader = new AsyncImageLoader(Looper.myLooper());
        new File(FileUtils.imgPath).mkdirs();
        if (cId != 0) {
            t.setText(intent.getStringExtra("name"));
            api = new StringBuffer("apk:").append(App.app.apk).append(",scrsize:")
                    .append(IntoActivity.getPx()).append(",app:soft,act:brand,met:clist,eid:")
                    .append(App.app.eid).append(",cid:").append(cId)
                    .append(",begin:").append(begin).append(",count:")
                    .append(sum);

        } else {
            t.setText("全部品牌");
            api = new StringBuffer("apk:").append(App.app.apk).append(",scrsize:")
                    .append(IntoActivity.getPx()).append(",app:soft,act:brand,met:blist,eid:")
                    .append(App.app.eid).append(",begin:")
                    .append(begin).append(",count:").append(sum);

        }
        brandList = new ArrayList<Brand>();
        bDao = new BrandDAO(this);
        brandList = bDao.getList();
    }

    /**
     * 加密接口参数并拼接成请求地址
     */
    public String getUrl(String api) {
        JiaMi jm = new JiaMi();
        String url = jm.encryptor(api.toString(), "ENCRYPTION_KEY");

        url = "http://appservers.shop.example/index.php?run=" + url;
        return url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The app-wide top-activity name is set before setup so other parts of the app can tell
        // which child window is in front.
        App.app.topActivityName = "BrandActivity";
        super.onCreate(savedInstanceState);
        setContentView(R.layout.brand);
        // 初始化标题与请求分类品牌接口
        initTitle();
        // Opens the brand-name search in place of this window, using the same flipper slot as the
        // category screen.
        findViewById(R.id.brand_btn_search).setOnClickListener(new View.OnClickListener() {// 品牌名称搜索

            public void onClick(View v) {

                FrameActivity fa = (FrameActivity) getParent();
                int index = fa.viewMap.get("BrandSortActivity");
                ViewFlipper container = (ViewFlipper) fa.getWindow()
                        .findViewById(R.id.activity_flipper);
                container.removeView(container.getCurrentView());
                Intent i = new Intent(BrandActivity.this,
                        BrandSearchActivity3.class);
                i.putExtra("act", "BrandActivity");
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                App.app.topActivityName = "BrandSearchActivity3";
                Window window = fa.getLocalActivityManager()
                        .startActivity("BrandSearchActivity3", i);
                container.addView(window.getDecorView(), index);
                container.setDisplayedChild(index);
            }
        });
        // close() frees the list data first, then the category screen's existing window is put
        // back into the flipper slot instead of starting a new activity.
        findViewById(R.id.brand_btn_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                close();
                App.app.topActivityName = "BrandSortActivity";
                ViewFlipper container = (ViewFlipper) ((ActivityGroup) getParent())
                        .getWindow().findViewById(R.id.activity_flipper);
                container.removeView(container.getCurrentView());
                FrameActivity fa = (FrameActivity) getParent();
                int index = fa.viewMap.get("BrandSortActivity");
                Window window = fa.getLocalActivityManager().getActivity(
                        "BrandSortActivity").getWindow();
                container.addView(window.getDecorView(), index);
                container.setDisplayedChild(index);
            }
        });
        listView = (ListView) findViewById(R.id.listView);
        adapter = new MyAdapterer(this);
        // The loading footer starts hidden and is added before the adapter is set, which ListView
        // requires on older Android versions.
        proView = LayoutInflater.from(this).inflate(R.layout.bbb, null);
        proView.setVisibility(View.GONE);
        listView.addFooterView(proView);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            public void onScrollStateChanged(AbsListView view,
                                            int scrollState) {
                // item counts the footer, so it equals adapter.getCount() plus one only when the
                // footer is visible, e.g. 5 rows and the footer visible give item 6.
                if (item - 1 == adapter.getCount()
                        && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // A new loader starts only while not everything is loaded and no earlier
                    // loader thread is still alive, so at most one page fetch runs at a time.
                    if (!flag && (loader == null || !loader.isAlive())) {
                        proView.setVisibility(View.VISIBLE);// 加载
                        TextView t = (TextView) proView.findViewById(R.id.text);
                        t.setText(item + "");
                        loader = new Thread(new MyThread());
                        loader.start();
                    }
                }

            }

            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                item = firstVisibleItem + visibleItemCount;

                // With 40 brands, once three pages of 15 have filled listXml to 40 items, flag is
                // set and message 2 removes the footer.
                if (listXml != null && listXml.size() == count&& !flag) {
                    flag = true;
                    handler.sendEmptyMessage(2);
                }

            }

        });
        // The dialog is given the encrypted first-page URL and these callbacks; back parses the
        // reply, checkSQL tries the local cache, and doFailed records the failure.
        pro = ComProgressDialog.show(BrandActivity.this, getUrl(api
                .toString()), new ComProgressDialog.OnHttpCallBack() {
            @Override
            public void back(String httpURLConnection) {
                // obj[0] carries the total brand count and obj[1] the encoded entity bytes; on a
                // null result the lists stay as they were.
                Object[] obj = UrlServer.parseXml_Pull_fenlei2(BrandActivity.this,
                        api.toString());
                if (obj != null) {
                    listXml = (List<XmlEntity>) UrlServer.readXmlEntities((byte[]) obj[1]);
                    arrayList(listXml);
                    count = (Integer) obj[0];
                    if (count % 3 == 0) {
                        page = count / 3;
                    } else {
                        page = count / 3 + 1;
                    }
                }
                // The messages are queued in the order 1, 5, 3, 30, so the data is marked changed,
                // the help dialog is shown, the adapter is attached and then the progress dialog
                // is closed.
                handler.sendEmptyMessage(1);

                if (listXml != null && listXml.size() > 0) {
                    handler.sendEmptyMessage(5);
                    handler.sendEmptyMessage(3);
                }
                handler.sendEmptyMessage(30);
            }

            // A cache entry is keyed by the MD5 of the request string and is valid while its
            // useTime, in seconds, is not before the current time. On a hit it fills the lists and
            // sends the same messages as back, then returns false; otherwise it deletes the entry
            // and returns true.
            public boolean checkSQL() {
                PreloadDAO pDao = new PreloadDAO(BrandActivity.this);
                Preload p = pDao.get(StaticMethod.md5(api.toString()));
                if (p != null
                        && p.useTime >= (System.currentTimeMillis() / 1000)) {// 缓存未过期
                    p = pDao.get(StaticMethod.md5(api.toString()));
                    listXml = (ArrayList<XmlEntity>) UrlServer.readXmlEntities(p.content);
                    count = p.count;
                    arrayList(listXml);
                    if (count % 3 == 0) {
                        page = count / 3;
                    } else {
                        page = count / 3 + 1;
                    }
                    handler.sendEmptyMessage(1);
                    if (listXml != null && listXml.size() > 0) {
                        handler.sendEmptyMessage(5);
                        handler.sendEmptyMessage(3);
                    }
                    handler.sendEmptyMessage(30);
                    return false;
                }
                pDao.delete(StaticMethod.md5(api.toString()));
                return true;
            }

            @Override
            public void doFailed() {// 网络错误操作
                FrameActivity fa = (FrameActivity) getParent();
                fa.invailedName = "BrandActivity";
                fa.invailedViewIndex = fa.viewIndex - 1;
            }
        });

    }

    /**
     * Runs on a background thread: it advances begin, rebuilds api for that offset, reads the page
     * from cache or server and passes the items to addPage.
     */
    private class MyThread implements Runnable {
        public void run() {
            // begin moves forward before the check, e.g. with count 40 and sum 15 the offsets 15
            // and 30 are fetched, and 45 sends message 11 instead.
            begin = begin + sum;

            if (begin >= count) {
                handler.sendEmptyMessage(11);
                return;
            }
            if (cId != 0) {
                api = new StringBuffer("apk:").append(App.app.apk).append(",scrsize:")
                        .append(IntoActivity.getPx()).append(",app:soft,act:brand,met:clist,eid:")
                        .append(App.app.eid).append(",cid:").append(cId)
                        .append(",begin:").append(begin).append(",count:")
                        .append(sum);
            } else {
                api = new StringBuffer("apk:").append(App.app.apk).append(",scrsize:")
                        .append(IntoActivity.getPx()).append(",app:soft,act:brand,met:blist,eid:")
                        .append(App.app.eid).append(",begin:").append(begin)
                        .append(",count:").append(sum);
            }
            PreloadDAO pDao=new PreloadDAO(BrandActivity.this);
            Preload p=pDao.get(StaticMethod.md5(api.toString()));
            if(p!=null&&p.useTime >= (System.currentTimeMillis() / 1000)){
                p=pDao.get(StaticMethod.md5(api.toString()));
                addPage((ArrayList<XmlEntity>) UrlServer.readXmlEntities(p.content));
            }else{
                pDao.delete(StaticMethod.md5(api.toString()));
                // Without a network connection message 11 shows the error and removes the footer,
                // and nothing is fetched.
                if (!UrlServer.checkNetworkInfo()) {
                    handler.sendEmptyMessage(11);
                    return;
                }
                Object[] obj = UrlServer.parseXml_Pull_fenlei2(BrandActivity.this,api.toString());
                if (obj != null) {
                    addPage((List<XmlEntity>) UrlServer.readXmlEntities((byte[]) obj[1]));
                }
            }
            try {
                // The short pause comes before the final redraw message, after addPage has queued
                // the merge.
                Thread.sleep(500);
            } catch(InterruptedException e) {
                e.printStackTrace();
            }
            if (begin < count)
                handler.sendEmptyMessage(1);
        }
    }

    /**
     * The merge is posted to the main thread so listXml, listAll and the adapter change on the
     * same thread that draws them; arrayList is rerun because the old sublists no longer match the
     * grown list.
     */
    private void addPage(final List<XmlEntity> more) {
        handler.post(new Runnable() {
            public void run() {
                // If close() has already cleared listXml, the page is dropped.
                if (listXml != null) {
                    listXml.addAll(more);
                    arrayList(listXml);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Base listener that only stores a view for anonymous subclasses; by itself it does not
     * consume the long click.
     */
    class longClick implements View.OnLongClickListener {
        public View view;

        public longClick(View view2) {
            view = view2;
        }

        public boolean onLongClick(View v) {
            return false;
        }
    }

    /**
     * Base listener that only stores a brand id for anonymous subclasses; its own onClick does
     * nothing.
     */
    class click implements View.OnClickListener {
        public int id;

        public click(int id) {
            this.id = id;
        }

        public void onClick(View v) {
        }
    }

    /**
     * Frees list views, data and the image loader before leaving the screen; it acts only while
     * all three are non-null, so calling it a second time does nothing.
     */
    private void close() {
        if(listXml!=null&&listAll!=null&&imageLoader!=null){
            listView.destroyDrawingCache();
            listView.removeAllViewsInLayout();
            listView=null;
            listXml.clear();
            listXml=null;
            listAll.clear();
            listAll=null;
            imageLoader.close();
            imageLoader=null;
            System.gc();
            System.runFinalization();
        }

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        System.gc();
        System.runFinalization();
    }

    @Override
    protected void onPause() {
        super.onPause();
        System.gc();
        System.runFinalization();
    }

    @Override
    public void onStop() {
        super.onStop();
        System.gc();
        System.runFinalization();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean k = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 返回键
            close();
            App.app.topActivityName = "BrandSortActivity";
            ViewFlipper container = (ViewFlipper) ((ActivityGroup) getParent())
                    .getWindow().findViewById(R.id.activity_flipper);
            container.removeView(container.getCurrentView());

            FrameActivity fa = (FrameActivity) getParent();
            int index = fa.viewMap.get("BrandSortActivity");
            Window window = fa.getLocalActivityManager().getActivity(
                    "BrandSortActivity").getWindow();
            container.addView(window.getDecorView(), index);
            container.setDisplayedChild(index);
            k = true;
        } else {
            k = super.onKeyDown(keyCode, event);
        }
        return k;
    }

    // 列表中最后一个可见项的位置
    int item;
    /**
     * Background loader for the next page; isAlive is checked so a new one starts only after the
     * previous one has finished.
     */
    Thread loader;
}
