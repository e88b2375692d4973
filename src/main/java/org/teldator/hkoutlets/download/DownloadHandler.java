/*
 * Handler subclass that names the four progress codes a download thread posts, and can drop all
 * pending messages of those codes in one call.
 */
package org.teldator.hkoutlets.download;

import android.os.Handler;

/**
 * 下载进度的处理: 0 文件长度, 1 已接收字节, 2 下载完毕, 3 错误
 */
public class DownloadHandler extends Handler {
	public static final int MSG_SET_LENGTH = 0;
	public static final int MSG_ON_RECV = 1;
	public static final int MSG_FINISHED = 2;
	public static final int MSG_ERROR = 3;

	/**
	 * Clears queued messages of all four codes, so progress already posted is not delivered after
	 * a download is abandoned.
	 */
	public void removeMyMessages() {
		removeMessages(MSG_SET_LENGTH);
		removeMessages(MSG_ON_RECV);
		removeMessages(MSG_FINISHED);
		removeMessages(MSG_ERROR);
	}
}
