/*
 * Shows a "more" menu inside a parent FrameActivity and handles what its rows do. Rows 0 to 3 and
 * the settings button replace this activity's slot in the parent's ViewFlipper with another
 * activity, and row 4 checks the server for a data package. The check runs checkData on a worker
 * thread, which reports to handler with code 0 (nothing to update) or 1 (zipUrl found). Confirming
 * the download starts a DownloadProcessor that reports through mHandler, whose finish step unpacks
 * the zip on another thread and posts code 3 back to handler. mProgress, mThread, task, lastClick
 * and zipUrl are shared between these threads and callbacks.
 */
package org.teldator.hkoutlets.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.teldator.hkoutlets.R;
import org.teldator.hkoutlets.app.App;
import org.teldator.hkoutlets.component.ComProgressDialog;
import org.teldator.hkoutlets.component.ComTextView3;
import org.teldator.hkoutlets.dao.PreloadDAO;
import org.teldator.hkoutlets.download.DownloadHandler;
import org.teldator.hkoutlets.download.DownloadProcessor;
import org.teldator.hkoutlets.entity.Preload;
import org.teldator.hkoutlets.skin.Skin;
import org.teldator.hkoutlets.urls.UrlServer;
import org.teldator.hkoutlets.utils.JiaMi;
import org.teldator.hkoutlets.utils.StaticMethod;

public class MoreActivity extends Activity {
	
	/**
	 * Request text for the data-package check, built from the apk id, the screen size from
	 * IntoActivity and the seid and dv values of App.app. As a field initializer it is built once
	 * per activity instance, so later changes to App.app are not picked up.
	 */
	private String urlrun = StaticMethod.createStr(new String[]{"apk:",App.app.apk,",scrsize:",IntoActivity.getPx(),",app:soft,act:software,met:data,seid:",App.app.seid,",dv:",App.app.dv});
	/**
	 * Data-check endpoint, whose run parameter holds urlrun after JiaMi's encryptor with a fixed
	 * key; checkData passes it to UrlServer.parseZipDataXml.
	 */
	private String url = StaticMethod.createStr(new String[]{"http://appservers.shop.example/index.php?run=",new JiaMi().encryptor(urlrun, "YOUR_ENCRYPTION_KEY")}); 
	private String urlmd5() {
		return StaticMethod.md5(urlrun);
	}
	
	/**
	 * Request text for the mall detail; unlike urlrun it is rebuilt on each call, so it reads the
	 * current App.app.eid.
	 */
	public String shopurlrun() {
		return StaticMethod.createStr(new String[]{"apk:",App.app.apk,",scrsize:",IntoActivity.getPx(),",app:soft,act:emporium,met:detail,eid:",App.app.eid});
	}
	/**
	 * Key that onCreate uses to look up the cached Preload record.
	 */
	public String shopurlmd5() {
		return StaticMethod.md5(shopurlrun());
	}
	public String shopurl() {
		return StaticMethod.createStr(new String[]{"http://appservers.shop.example/index.php?run=",new JiaMi().encryptor(shopurlrun(), "YOUR_ENCRYPTION_KEY")});
	}
	
	
	/**
	 * First part of the server's comma-separated reply. checkData writes it on a worker thread;
	 * the download dialog and the zip extraction read it later, and the local zip file is named by
	 * its part after the last slash.
	 */
	private String zipUrl;
	
	PreloadDAO preloadDAO;
	Preload preload;
	
	ArrayList<String> moreList = new ArrayList<String>();
	
	AlertDialog.Builder builder;
	ComProgressDialog dialog;
	
	/**
	 * Timer and flag that debounce row 4. lastClick stays true until the scheduled task clears it
	 * two seconds later, and handler cancels the timer early when a check or update ends.
	 */
	Timer task;
	boolean lastClick;
	
	MoreAdapter moreAdapter;
	ListView listView;
	
	/**
	 * After this call listView has no adapter and moreList is null until loadWindow rebuilds the
	 * list and reattaches moreAdapter.
	 */
	public void clear() {
		moreList.clear();
		moreList = null;
		listView.setAdapter(null);
		preloadDAO = null;
		preload = null;
	}
	
	/**
	 * Rebuilds the same six entries as onCreate. Order matters because the click listener and
	 * MoreAdapter branch on index, and index 5 is an empty, disabled shadow row.
	 */
	public void loadWindow() {
		moreList = new ArrayList<String>();
		moreList.add("商场介绍");
		moreList.add("商场地图");
		moreList.add("联系我们");
		moreList.add("已关注品牌");
		moreList.add("数据更新");
		moreList.add("");
		listView.setAdapter(moreAdapter);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The cached mall-detail record is looked up before super.onCreate, keyed by shopurlmd5().
		preloadDAO = new PreloadDAO(this);
		preload = preloadDAO.get(shopurlmd5());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);
		findViewById(R.id.intro_btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back button assumes the host is a FrameActivity and returns to its home
				// view.
				FrameActivity frameActivity = (FrameActivity) getParent();
				frameActivity.initHome();
			}
		});
		
		moreList = new ArrayList<String>();
		moreList.add("商场介绍");
		moreList.add("商场地图");
		moreList.add("联系我们");
		moreList.add("已关注品牌");
		moreList.add("数据更新");
		moreList.add("");
		
		// init attaches moreAdapter to listView, so both must exist before it runs.
		listView = (ListView)findViewById(R.id.more_list);
		moreAdapter = new MoreAdapter(this);
		
		init();
	}
	
	protected void init() {
		
		// One builder for the whole activity; handler case 1 reuses it for the download
		// confirmation.
		builder = new AlertDialog.Builder(this);
		//setAdapter List 
		listView.setAdapter(moreAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Every row needs mounted external storage, because downloads and extraction use
				// the external storage root; without it code 4 shows a toast.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					// Example: taps at 0 s and 1 s. The first opens the dialog, starts checkData
					// and sets lastClick. The second only schedules another task on the same
					// timer. At 2 s the first task clears lastClick and cancels the timer, so the
					// next tap starts a new check.
					if(position == 4) {
						if(task == null) task = new Timer();
						task.schedule(new TimerTask() {
							@Override
							public void run() {
								lastClick = false;
								if(task != null) {
									task.cancel();
									task = null;
								}
							}
						}, 2000);
						if(lastClick == false) {
							// Cancelable dialog; cancelling it runs mGetCancelClick.
							mProgress = ProgressDialog.show(MoreActivity.this, "检查更新", "连接服务器...", true, true, mGetCancelClick);
							new Thread(new Runnable() {
								@Override
								public void run() {
									checkData.run();
								}
							}).start();
						}
						lastClick = true;
					} else if(position == 0){
						// Rows 0 to 3 remove the flipper's current child and insert the decor view
						// of a locally started activity at the index the parent registered for
						// MoreActivity. They then show that index and record the activity's name
						// in App.app.topActivityName.
						FrameActivity frameActivity = (FrameActivity) MoreActivity.this.getParent();
						int viewIndex = frameActivity.viewMap.get("MoreActivity");
						ViewFlipper container = (ViewFlipper) frameActivity.getWindow().findViewById(R.id.activity_flipper);
						container.removeView(container.getCurrentView());
						Intent intent = new Intent(MoreActivity.this,ShopIntroActivity.class);
				        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				        Window subActivity = frameActivity.getLocalActivityManager().startActivity("ShopIntroActivity", intent);
				        App.app.topActivityName = "ShopIntroActivity";
						container.addView(subActivity.getDecorView(),viewIndex);
						container.setDisplayedChild(viewIndex);
					} else if(position == 1){
						FrameActivity frameActivity = (FrameActivity) MoreActivity.this.getParent();
						int viewIndex = frameActivity.viewMap.get("MoreActivity");
						ViewFlipper container = (ViewFlipper) frameActivity.getWindow().findViewById(R.id.activity_flipper);
						container.removeView(container.getCurrentView());
						Intent intent = new Intent(MoreActivity.this,ShopMapActivity.class);
				        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				        Window subActivity = frameActivity.getLocalActivityManager().startActivity("ShopMapActivity", intent);
				        App.app.topActivityName = "ShopMapActivity";
						container.addView(subActivity.getDecorView(),viewIndex);
						container.setDisplayedChild(viewIndex);
					} else if(position == 2) {
						FrameActivity frameActivity = (FrameActivity) MoreActivity.this.getParent();
						int viewIndex = frameActivity.viewMap.get("MoreActivity");
						ViewFlipper container = (ViewFlipper) frameActivity.getWindow().findViewById(R.id.activity_flipper);
						container.removeView(container.getCurrentView());
						Intent intent = new Intent(MoreActivity.this,ContactUsActivity.class);
				        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				        Window subActivity = frameActivity.getLocalActivityManager().startActivity("ContactUsActivity", intent);
				        App.app.topActivityName = "ContactUsActivity";
						container.addView(subActivity.getDecorView(),viewIndex);
						container.setDisplayedChild(viewIndex);
					} else if(position == 3) {
						FrameActivity frameActivity = (FrameActivity) MoreActivity.this.getParent();
						int viewIndex = frameActivity.viewMap.get("MoreActivity");
						ViewFlipper container = (ViewFlipper) frameActivity.getWindow().findViewById(R.id.activity_flipper);
						container.removeView(container.getCurrentView());
						Intent intent = new Intent(MoreActivity.this,AttentionBrandActivity.class);
				        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				        Window subActivity = frameActivity.getLocalActivityManager().startActivity("AttentionBrandActivity", intent);
				        App.app.topActivityName = "AttentionBrandActivity";
						container.addView(subActivity.getDecorView(),viewIndex);
						container.setDisplayedChild(viewIndex);
					
					}
				}else {
					handler.sendEmptyMessage(4);
				}
			}
		});
		
		// The settings button does the same slot swap with SettingActivity.
		findViewById(R.id.btn_setting).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				FrameActivity frameActivity = (FrameActivity) MoreActivity.this.getParent();
				int viewIndex = frameActivity.viewMap.get("MoreActivity");
				ViewFlipper container = (ViewFlipper) frameActivity.getWindow().findViewById(R.id.activity_flipper);
				container.removeView(container.getCurrentView());
				Intent intent = new Intent(MoreActivity.this,SettingActivity.class);
		        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        Window subActivity = frameActivity.getLocalActivityManager().startActivity("SettingActivity", intent);
		        App.app.topActivityName = "SettingActivity";
		        container.addView(subActivity.getDecorView(),viewIndex);
				container.setDisplayedChild(viewIndex);
				
			}
		});
	}
	
	/**
	 * Builds the row views for moreList. convertView is not reused, so each call inflates a fresh
	 * row.
	 */
	class MoreAdapter extends BaseAdapter{
		public Context context;
		LayoutInflater inflater;
		public MoreAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return moreList.size();
		}
		@Override
		public boolean isEnabled(int position) {
			// Row 5 is the empty trailing entry; disabling it keeps it out of the click listener's
			// position branches.
			if (position == 5) {
				return false;
			}
			return super.isEnabled(position);
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			// Rows 0, 2 and 4 use more_inflate1. Rows 1, 3 and 5 use more_inflate, and row 5 also
			// gets a skin background.
			if (position == 0 || position == 2 || position == 4) {
				view = inflater.inflate(R.layout.more_inflate1, null);
			}else {
				view = inflater.inflate(R.layout.more_inflate, null);
			}
			ComTextView3 textView = (ComTextView3)view.findViewById(R.id.moreTextList);
			textView.setText(moreList.get(position));
			
			if (position == 5) {
				// The image path comes from the current skin, and the file is decoded again each
				// time row 5 is drawn.
				String imagePath = Skin.getSkinImg("bg_more_yinying.png");
				Bitmap bitImage = BitmapFactory.decodeFile(imagePath);
				BitmapDrawable bd = new BitmapDrawable(bitImage);
				bd.setTargetDensity(IntoActivity.screenDensity); //背景图片的密度与屏幕一致
				view.setBackgroundDrawable(bd);
			}
			return view;
		}
		@Override
		public Object getItem(int position) {
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
	}
	
	/**
	 * One progress dialog shared by the check, the download and the extraction. Whichever path
	 * ends a step dismisses it and sets it to null.
	 */
	private ProgressDialog mProgress;
	/**
	 * The running download, or null when none is active; mHandler reads its Download record.
	 */
	private DownloadProcessor mThread;
	
	// 进度
	protected final DialogInterface.OnCancelListener mGetCancelClick = new DialogInterface.OnCancelListener() {
		// Cancelling dismisses the dialog. If a download is running, it calls stopDownloadThenJoin
		// and removeMyMessages on mHandler before dropping mThread.
		public void onCancel(DialogInterface dialog) {
			mProgress.dismiss();
			mProgress = null;
			if (mThread != null) {
				mThread.stopDownloadThenJoin();
				mHandler.removeMyMessages();
				mThread = null;
			}
		}
	};
	/**
	 * Posts 1 after storing the first part in zipUrl, and 0 when there is no network, the reply is
	 * null or the split yields nothing. Example: reply "p/a.zip,x" gives zipUrl "p/a.zip". The
	 * length check fails only for a reply of commas alone, since split drops trailing empty
	 * strings.
	 */
	private Runnable checkData = new Runnable() {
		public void run() {
			if (UrlServer.checkNetworkInfo()) {
				String result = UrlServer.parseZipDataXml(url);
				if (result == null) {
					handler.sendEmptyMessage(0);
				} else {
					String[] urls = result.split(",");
					if (urls.length > 0) {
						zipUrl = urls[0];
						handler.sendEmptyMessage(1);
					} else {
						handler.sendEmptyMessage(0);
					}
				}
			} else {
				handler.sendEmptyMessage(0);
			}
		}
	};

	/**
	 * Created with the activity, so it handles messages on the main thread. It closes any open
	 * progress dialog first, whatever the code.
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (mProgress != null) {
				mProgress.dismiss();
				mProgress = null;
			}

			final int what = msg.what;
			super.handleMessage(msg);
			switch (what) {
			case 0:
				// Stopping the timer lets the next tap on row 4 start a new check at once.
				if(task != null){
					task.cancel();
					task = null;
				}
				Toast.makeText(MoreActivity.this, "暂无新数据包需要更新", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				builder.setMessage("是否下载新数据包?").setCancelable(true)
						.setPositiveButton("确认", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								URL srcUrl = null;
								try {
									srcUrl = new URL(zipUrl);
								} catch (MalformedURLException e) {
									e.printStackTrace();
								}

								mProgress = ProgressDialog.show(MoreActivity.this, "下载...", "连接服务器...", true, true, mGetCancelClick);

								// Saves into the external storage root; the finish step opens the
								// file there by the last path segment of zipUrl.
								DownloadProcessor.Download dl = new DownloadProcessor.Download(srcUrl, Environment.getExternalStorageDirectory());
								mThread = new DownloadProcessor(dl, mHandler);
								mThread.start();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						}).create().show();
				break;
			// Posted by the extraction thread after all entries are handled. It cancels the tap
			// timer and reports completion.
			case 3:
				if (mProgress != null) {
					mProgress.dismiss();
					mProgress = null;
					mThread = null;
				}
				
				if(task != null){
					task.cancel();
					task = null;
				}
				
				Toast.makeText(MoreActivity.this, "数据更新完毕", Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast.makeText(MoreActivity.this, "sdcard未加载", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Receives DownloadProcessor updates: 0 carries the Content-Length, 1 the bytes read so far, 2
	 * completion and 3 an error text.
	 */
	private final DownloadHandler mHandler = new DownloadHandler() {
		public void handleMessage(Message msg) {
			DownloadProcessor.Download dl = mThread.getDownload();
			switch (msg.what) {
			case 0: // get Content-Length (if any)
				mProgress.setIndeterminate(false);
				mProgress.setProgress(0);
				dl.length = (Long) msg.obj;
				break;

			case 1: // polling read
				// A negative dl.length means no Content-Length was given, so only a byte count is
				// shown.
				if (dl.length >= 0) { // if Content-Length was defined
					// Example: length 2000 and 500 bytes read give prog 25.0, setProgress(2500)
					// and the message "Received 25%".
					float prog = ((float) (Long) msg.obj / dl.length) * 100f;
					mProgress.setProgress((int) (prog * 100));
					mProgress.setMessage("Received " + (int) prog + "%");
				} else { // else if Content-Length was not defined
					mProgress.setMessage("Received " + (Long) msg.obj + " bytes");
				}
				break;

			case 2: // download finished
				mProgress.setTitle("更新数据包");
				mProgress.setMessage("下载完毕,更新数据包中");
				// Extraction runs off the main thread. An open failure goes back through mHandler
				// code 3, and the end of the loop goes through handler code 3.
				new Thread(new Runnable() {
					public void run() {
						ZipFile zipFile = null;
						try {
							// Example: zipUrl ending in a/b/data.zip opens data.zip in the
							// external storage root.
							zipFile = new ZipFile(Environment.getExternalStorageDirectory() + File.separator + zipUrl.substring(zipUrl.lastIndexOf("/") + 1));
						} catch (IOException e) {
							e.printStackTrace();
							mHandler.sendMessage(mHandler.obtainMessage(3, e.toString()));
							return;
						}
						// extract data from the zip file
						Enumeration<? extends ZipEntry> enums = zipFile.entries();
						while (enums.hasMoreElements()) {
							ZipEntry zipEntry = (ZipEntry) enums.nextElement();
							try {
								String entryName = zipEntry.getName();
								// A name containing brand.xml goes to parseBrandXml with "Brand",
								// any other name containing .xml goes to the general parser, and
								// other entries are skipped. An IOException on one entry is
								// printed and the loop moves on.
								if (entryName.lastIndexOf("brand.xml") > -1) {//假如压缩包有brand.xml，则更新品牌数据，没有该文件则不更新
									UrlServer.parseBrandXml(zipFile.getInputStream(zipEntry), "Brand");
								} else if (entryName.lastIndexOf("brand.xml") < 0 && entryName.lastIndexOf(".xml") > -1) {
									UrlServer.parseZipDataXml(MoreActivity.this, zipFile.getInputStream(zipEntry));
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						// Sent after the loop even if some entries failed, so completion is
						// reported whenever the zip opened.
						handler.sendEmptyMessage(3);
					}
				}).start();
				break;

			case 3: // error
				// Clears the shared download state so a later check starts fresh, then shows the
				// error text.
				mProgress.dismiss();
				mProgress = null;
				mThread = null;
				Toast.makeText(MoreActivity.this, "Error: " + msg.obj, Toast.LENGTH_LONG).show();
				break;

			default:
				super.handleMessage(msg);// pass to super
			}
		}
	};

	
    @Override    
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
		// Back is reported as not handled, which skips the default back handling that would finish
		// this embedded activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
    	
        return super.onKeyDown(keyCode, event);   
    } 
}
