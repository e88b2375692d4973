/*
 * Hands the URL to the callback unchanged; the callback does any sending and result handling.
 */
package org.teldator.hkoutlets.utils;

/**
 * 提交请求: 把地址交给回调, 由回调发送并处理结果
 */
public class PostBack {

	public interface Callback {
		void post(String api);
	}

	public void postData(String url, Callback callback) {
		callback.post(url);
	}
}
