/*
 * Shows a progress dialog while fetching a URL with HTTP GET on a background thread, then hands
 * the body to an OnHttpCallBack as a string. show() starts a short thread that checks the URL,
 * checkSQL and network state, and only then starts a DownloadThread, holding the dialog's monitor
 * and skipping the start if mCancelled is set. The download thread reports through mHandler with
 * message codes. The handler calls back or dismisses on the thread that built the dialog.
 * Cancelling removes queued messages, then stops and joins the download thread under the same
 * monitor.
 */
package org.teldator.hkoutlets.component;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.teldator.hkoutlets.app.App;
import org.teldator.hkoutlets.urls.UrlServer;

public class ComProgressDialog extends ProgressDialog {

	/**
	 * Codes sent from DownloadThread to mHandler; MSG_ON_RECV falls through to the default branch,
	 * and code 6 for no network has no constant.
	 */
	public static final int MSG_SET_LENGTH = 0;

	public static final int MSG_ON_RECV = 1;

	public static final int MSG_FINISHED = 2;

	public static final int MSG_ERROR = 3;

	public static final int MSG_ABORTED = 4;
	
	private DownloadThread mDownloadThread;

	// Set by onCancel. Guarded by this dialog's monitor together with mDownloadThread.
	private boolean mCancelled;
	
	OnHttpCallBack httpCallBack;
	String url;
	String urlString;

	/**
	 * Collects every chunk read; MSG_FINISHED carries toString(), which decodes with the platform
	 * default charset.
	 */
	ByteArrayOutputStream out = new ByteArrayOutputStream();

	final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ABORTED:
				httpCallBack.doFailed();
				dismiss();
				break;

			case MSG_FINISHED:
				// Unlike the failure branches, this one leaves the dialog showing.
				httpCallBack.back((String) msg.obj);
				break;

			case MSG_SET_LENGTH:
				// Switches from the spinner to a bar at 0; the length in msg.obj is only logged,
				// not set as the maximum.
				setIndeterminate(false);
				setProgress(0);
				Log.i("ComProgressDialog", msg.toString());
				break;
			case MSG_ERROR:
				httpCallBack.doFailed();
				dismiss();
				break;
			// Sent by show()'s thread when UrlServer.checkNetworkInfo fails; a duration of 0 is
			// Toast.LENGTH_SHORT.
			case 6:
				httpCallBack.doFailed();
				dismiss();
				Toast.makeText(App.app, "网络未连接,请检查", 0).show();
				break;
			default:
				super.handleMessage(msg);
			}
		}
	};
	
	/**
	 * 发送异步
	 * 
	 * @param context
	 * @param url
	 * @param httpCallBack
	 * @return
	 */
	public static ComProgressDialog show(Context context, String url,
			OnHttpCallBack httpCallBack) {
		ComProgressDialog comDialog = new ComProgressDialog(context,
				url, httpCallBack);
		comDialog.setTitle("请稍候");
		comDialog.setMessage("数据加载中...");
		comDialog.setIndeterminate(true);
		comDialog.setCancelable(true);
		comDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			/**
			 * 发生cancel事件
			 */
			@Override
			public void onCancel(DialogInterface dialog) {
				ComProgressDialog comDialog = (ComProgressDialog) dialog;
				// Cleanup runs only if the dialog is no longer showing when the listener fires.
				if (!comDialog.isShowing()) {
					comDialog.dismiss();
					// Drops queued results first, so a MSG_FINISHED or MSG_ERROR already posted is
					// never delivered after cancellation.
					comDialog.removeMyMessages();
					// Tell the thread to stop then wait for the thread to end.
					synchronized (comDialog) {
						comDialog.mCancelled = true;
						if (comDialog.mDownloadThread != null) {
							// stopDownload posts MSG_ABORTED after removeMyMessages ran, so
							// doFailed still fires; the join blocks this thread until the download
							// ends.
							comDialog.mDownloadThread.stopDownloadThenJoin();
							comDialog.mDownloadThread = null;
						}
					}

				}
			}

		});
		comDialog.show();
		return comDialog;
	}

	public ComProgressDialog(Context context, String url,
			OnHttpCallBack httpCallBack) {
		super(context);
		this.httpCallBack = httpCallBack;
		this.url = url;
	}

	@Override
	public void show() {
		super.show();

		new Thread() {
			@Override
			public void run() {
				// A null URL or a false checkSQL cancels after 100 ms without any request.
				if (url == null || !httpCallBack.checkSQL()) {
					try {
						sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					cancel();
				} else if(!UrlServer.checkNetworkInfo()) {
					Log.i("ComProgressDialog", "sendMessage6");
					mHandler.sendEmptyMessage(6);
				} else {
					synchronized (ComProgressDialog.this) {
						if (!mCancelled) {
							mDownloadThread = new DownloadThread();
							mDownloadThread.start();
						}
					}
				}
			}
		}.start();
	}

	public static interface OnHttpCallBack {

		boolean checkSQL();

		void back(String result);

		void doFailed();
	}

	class DownloadThread extends Thread {

		public static final String TAG = "DownloadProcessor";

		private HttpGet mMethod = null;

		/**
		 * Volatile so that run sees a stop set by stopDownload from another thread.
		 */
		protected volatile boolean mStopped = false;

		/**
		 * Guards mMethod so that the abort in stopDownload and the set and clear in run never
		 * interleave.
		 */
		private Object lock = new Object();

		// 链接服务器
		private HttpClient getClient() {
			HttpParams params = new BasicHttpParams();

			SchemeRegistry schemeRegistry = new SchemeRegistry();
			// Only the "http" scheme on port 80 is registered with this connection manager.
			schemeRegistry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));

			SingleClientConnManager connManager = new SingleClientConnManager(
					params, schemeRegistry);

			return new DefaultHttpClient(connManager, params);
		}

		@Override
		public void run() {
			Log.d(TAG, "Connecting...");

			// Prepare connection
			HttpClient client = getClient();
			HttpGet method = new HttpGet(url);

			// Do HTTP get
			if (mStopped) {
				return;
			}

			InputStream in = null;

			synchronized (lock) {
				mMethod = method;
			}

			try {
				Log.i("ComProgressDialog111", method.getURI().toURL().toString());
				// An abort from stopDownload makes execute throw; mStopped then suppresses
				// MSG_ERROR in the catch.
				HttpResponse resp = client.execute(mMethod);
				if (mStopped) {
					return;
				}

				StatusLine status = resp.getStatusLine();
				// Any status other than 200 is thrown and reported as MSG_ERROR by the catch.
				if (status.getStatusCode() != 200) // HttpStatus.SC_OK
				{
					throw new Exception("网络未错误 ");
				}

				HttpEntity entity = resp.getEntity();
				if (entity != null) {
					// Get file size
					long len = entity.getContentLength();
					// getContentLength returns -1 when the length is unknown, and then no
					// MSG_SET_LENGTH is sent.
					if (len >= 0) {
						mHandler.sendMessage(mHandler.obtainMessage(
								MSG_SET_LENGTH, Long.valueOf(len)));
					}

					// In case of gzip encoding, use getContent() instead of
					// writeTo()
					in = entity.getContent();
					if (entity.getContentEncoding() != null
							&& entity.getContentEncoding().getValue()
									.contains("gzip")) {
						in = new GZIPInputStream(in);
					}

					// Receive data
					byte buffer[] = new byte[1024];
					long nreads = 0;
					int reads;

					// read returns -1 at end of stream; nreads is cumulative, for example 1024
					// after one full read and 1536 after a further 512 bytes.
					while ((reads = in.read(buffer)) >= 0) {
						nreads += reads;
						mHandler.sendMessage(mHandler.obtainMessage(
								MSG_ON_RECV, Long.valueOf(nreads)));
						out.write(buffer, 0, reads);
					}
				}
				if (!mStopped) {
					mHandler.sendMessage(mHandler.obtainMessage(MSG_FINISHED,
							out.toString())); // 客户实现此接口处理返回的流
				}
			} catch (Exception e) {
				if (!mStopped) {
					mHandler.sendMessage(mHandler.obtainMessage(MSG_ERROR, e.toString()));
					Log.e(TAG, "Unexpected error", e);
				}
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
				// Clearing mMethod stops a later stopDownload from aborting a request that has
				// already ended.
				synchronized (lock) {
					mMethod = null;
				}
				client.getConnectionManager().shutdown();
			}
		}

		/**
		 * Stop download. Terminate the thread and cause the method to be
		 * aborted.
		 */
		public void stopDownload() {
			// Acts once and only while the thread is alive; a stop after run returns sends no
			// MSG_ABORTED.
			if (!mStopped && isAlive()) {
				mStopped = true;
				this.interrupt();

				synchronized (lock) {
					if (mMethod != null) {
						mMethod.abort();
					}
				}

				mHandler.sendMessage(mHandler.obtainMessage(MSG_ABORTED));
			}
		}

		public void stopDownloadThenJoin() {
			stopDownload();
			// Retries join whenever the calling thread is interrupted, and returns only when the
			// download thread has ended.
			while (true) {
				try {
					this.join();
					break;
				} catch (InterruptedException e) {
					// ignore
				}
			}
		}
	}

	/**
	 * Removes the five named codes; code 6 is not among them.
	 */
	public void removeMyMessages() {
		mHandler.removeMessages(MSG_SET_LENGTH);
		mHandler.removeMessages(MSG_ON_RECV);
		mHandler.removeMessages(MSG_FINISHED);
		mHandler.removeMessages(MSG_ERROR);
		mHandler.removeMessages(MSG_ABORTED);
	}
}
