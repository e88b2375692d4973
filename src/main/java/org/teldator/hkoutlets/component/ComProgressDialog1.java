/*
 * Shows a progress dialog while a background thread runs one HTTP GET on a given URL, buffers the
 * whole body and hands it to an OnHttpCallBack as a String. The overriding show() first runs the
 * callback's checkSQL() and a network check on a worker thread, and only then starts a
 * DownloadThread. The download thread posts MSG_* codes to mHandler, which turns them into back()
 * on success or doFailed() plus dismiss() on failure. Cancelling the dialog drops queued messages
 * and stops and joins the download thread. The inner lock guards the in-flight request so that a
 * stop can abort it while the thread is still using it.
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

public class ComProgressDialog1 extends ProgressDialog {

	/**
	 * Set only after the checks in show() pass; cleared by the cancel listener once the thread has
	 * been joined.
	 */
	private DownloadThread mDownloadThread;
	/**
	 * Collects every decoded body byte; toString() turns them into text with the platform default
	 * charset.
	 */
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	public static final int MSG_SET_LENGTH = 0;
	public static final int MSG_ON_RECV = 1;
	public static final int MSG_FINISHED = 2;
	public static final int MSG_ERROR = 3;
	public static final int MSG_ABORTED = 4;
	
	public static interface OnHttpCallBack {
		boolean checkSQL();
		void back(String result);
		void doFailed();
	}
	
	/**
	 * Built with the no-argument Handler constructor, so messages run on the looper of the thread
	 * that creates the dialog. That is where the callback methods run.
	 */
	final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A known length switches the bar from indeterminate to determinate at 0. MSG_ON_RECV
			// only carries a byte count, so its case is ignored.
			case MSG_SET_LENGTH:
				ComProgressDialog1.this.setIndeterminate(false);
				ComProgressDialog1.this.setProgress(0);
				Log.i("ComProgressDialog", msg.toString());
				break;
			case MSG_ON_RECV:
				break;
			case MSG_FINISHED:
				// This branch does not dismiss the dialog, unlike the failure branches below.
				ComProgressDialog1.this.httpCallBack.back((String) msg.obj);
				break;
			case MSG_ERROR:
				ComProgressDialog1.this.httpCallBack.doFailed();
				ComProgressDialog1.this.dismiss();
				break;
			case MSG_ABORTED:
				httpCallBack.doFailed();
				ComProgressDialog1.this.dismiss();
				break;
			// Code 6 is posted by show() when UrlServer.checkNetworkInfo() returns false.
			case 6:
				// no network connection
				httpCallBack.doFailed();
				ComProgressDialog1.this.dismiss();
				Toast.makeText(App.app, "网络未连接,请检查", Toast.LENGTH_SHORT).show();
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	};

	OnHttpCallBack httpCallBack;
	public static ComProgressDialog1 show(Context context, String url,
			OnHttpCallBack httpCallBack) {
		final ComProgressDialog1 comDialog = new ComProgressDialog1(context,
				url, httpCallBack);
		comDialog.setTitle("请稍候");
		comDialog.setMessage("数据加载中...");
		comDialog.setIndeterminate(true);
		comDialog.setCancelable(true);
		comDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// This only acts when the dialog is no longer showing. Removing queued messages
				// first keeps a late FINISHED or ERROR from reaching the callback, but
				// stopDownload posts MSG_ABORTED afterwards, so doFailed() still runs once.
				ComProgressDialog1 comDialog = (ComProgressDialog1) dialog;
				if (!comDialog.isShowing()) {
					comDialog.dismiss();
					comDialog.removeMyMessages();
					if (comDialog.mDownloadThread != null) {
						comDialog.mDownloadThread.stopDownloadThenJoin();
						comDialog.mDownloadThread = null;
					}
			}
			}
		});
		comDialog.show();
		return comDialog;
	}

	public ComProgressDialog1(Context context, String url,
			OnHttpCallBack httpCallBack) {
		super(context);
		this.httpCallBack = httpCallBack;
		this.url = url;
	}
	String urlString;
	String url;

	@Override
	public void show() {

		// The checks run on a worker thread, so checkSQL() must not touch views.
		new Thread() {
			@Override
			public void run() {
				// A null url or a false checkSQL() makes the worker wait 100 ms and then cancel(),
				// which fires the cancel listener set in the static show().
				if (url==null || !httpCallBack.checkSQL()) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					ComProgressDialog1.this.cancel();
					
				} else {
					if (UrlServer.checkNetworkInfo()) {
					mDownloadThread = new DownloadThread();
					mDownloadThread.start();
					}else {
						Log.i("ComProgressDialog", "sendMessage6");
						mHandler.sendEmptyMessage(6);
					}
				}
			}
		}.start();
	}

	class DownloadThread extends Thread {
		public static final String TAG = "DownloadProcessor";

		/**
		 * Only the "http" scheme on port 80 is registered, with a single-connection manager that
		 * is shut down at the end of run().
		 */
		private HttpClient getClient() {
			HttpParams params = new BasicHttpParams();

			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(
				new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

			SingleClientConnManager cm = new SingleClientConnManager(params,
				schemeRegistry);

			DefaultHttpClient cli = new DefaultHttpClient(cm, params);
			
			return cli;
		}

		private HttpGet mMethod = null;
		protected volatile boolean mStopped = false;

		public void run() {
			Log.d(TAG, "Connecting...");
			HttpClient cli = getClient();
			HttpGet method = new HttpGet(url);

			// A stop that lands before the request is published returns here with no network
			// traffic.
			if (mStopped) { // 下载线程开始时,就被设为停止了
				return;
			}

			// The request is published under lock so that stopDownload() can abort it while
			// execute() or a read is blocked.
			synchronized (lock) {
				mMethod = method;
			}

			InputStream in = null;

			try {
				 Log.i("ComProgressDialog111", method.getURI().toURL().toString());
				HttpResponse resp = cli.execute(mMethod);
				
				// If stopDownload() aborted the request during execute(), the result is thrown
				// away without posting anything.
				if (mStopped) {
					return;
				}
				
				StatusLine status = resp.getStatusLine();
				// Any status other than 200 goes to the catch block and becomes MSG_ERROR.
				if (status.getStatusCode() != 200) {
					throw new Exception("网络未错误 ");
				}

				HttpEntity ent = resp.getEntity();
				if (ent != null) {
					long len = ent.getContentLength();
					// getContentLength() returns a negative value when the length is unknown, and
					// then no MSG_SET_LENGTH is sent.
					if (len >= 0) {
						mHandler.sendMessage(
							mHandler.obtainMessage(MSG_SET_LENGTH,
								Long.valueOf(len)));
					}

					in = ent.getContent();
					
					// The body is unzipped only when the Content-Encoding header value contains
					// "gzip". Otherwise the raw bytes are stored.
					if (ent.getContentEncoding()!=null
							&& ent.getContentEncoding().getValue()
							.contains("gzip")) {
					    in = new GZIPInputStream(in); 
					}
					
					byte buffer[] = new byte[1024];
					int nr;

					long bytes = 0;
					// The counts are cumulative. For a 2500-byte body, reads of 1024, 1024 and 452
					// post MSG_ON_RECV with 1024, 2048 and 2500.
					while ((nr = in.read(buffer)) >= 0) {
						bytes += nr;
						mHandler.sendMessage(
							mHandler.obtainMessage(MSG_ON_RECV,
								Long.valueOf(bytes)));
						out.write(buffer, 0, nr);
					}
				}

				if (!mStopped) {
					mHandler.sendMessage(mHandler.obtainMessage(
						MSG_FINISHED, out.toString()));
					
				}
			} catch (Exception ex) {
				// Aborting the request makes execute() or read() throw. The stop flag keeps that
				// expected failure from being reported as MSG_ERROR.
				if (!mStopped) {
					mHandler.sendMessage(
						mHandler.obtainMessage(MSG_ERROR, ex.toString()));
					Log.e(TAG, "Unexpected error", ex);
				}
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException ex) {
					}
				}
				// The request is cleared under the same lock so that a later stopDownload() does
				// not abort a finished request.
				synchronized (lock) {
					mMethod = null;
				}

				cli.getConnectionManager().shutdown();
			}
		}

		private Object lock = new Object();

		/**
		 * Does nothing if the thread has already stopped or has not started or has ended.
		 * Otherwise it sets the flag before aborting, so run() sees it when the abort's exception
		 * arrives.
		 */
		public void stopDownload() {
			if (mStopped) {
				return;
			}
			if (!isAlive()) {
				return;
			}
			mStopped = true;
			interrupt();
			synchronized (lock) {
				if (mMethod != null) {
					mMethod.abort();
				}
			}
			// Posted after the flag is set, so the callback gets doFailed() whether or not the
			// abort interrupted anything.
			mHandler.sendMessage(mHandler.obtainMessage(MSG_ABORTED));
		}

		public void stopDownloadThenJoin() {
			stopDownload();
			// join() is retried after each InterruptedException, so the caller always waits until
			// run() has finished its finally block.
			for (;;) {
				try {
					join();
					break;
				} catch (InterruptedException ex) {
					// 这里线程应该不会被打断
				}
			}
			return;
		}
	}

	/**
	 * Code 6 is not among the removed codes.
	 */
	public void removeMyMessages() {
		mHandler.removeMessages(MSG_SET_LENGTH);
		mHandler.removeMessages(MSG_ON_RECV);
		mHandler.removeMessages(MSG_FINISHED);
		mHandler.removeMessages(MSG_ERROR);
		mHandler.removeMessages(MSG_ABORTED);
	}



}
