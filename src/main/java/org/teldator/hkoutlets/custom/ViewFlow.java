/*
 * Holds only the callback interface that reports which view and position a horizontal flow has
 * switched to.
 */
package org.teldator.hkoutlets.custom;

import android.view.View;

/**
 * 横向翻页视图; FlowIndicator 只用到它的切换监听
 */
public class ViewFlow {

	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}
}
