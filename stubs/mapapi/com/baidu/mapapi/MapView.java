/* Stand-in for the Baidu map SDK 1.x (com.baidu.mapapi): only the members that the app calls. */
package com.baidu.mapapi;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A plain view group that holds its overlays and children; it draws no map. */
public class MapView extends FrameLayout {
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDrawOverlayWhenZooming(boolean draw) {
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public MapController getController() {
		return controller;
	}

	public static class LayoutParams extends FrameLayout.LayoutParams {
		public int x, y;

		public LayoutParams(int width, int height, int x, int y, int alignment) {
			super(width, height, alignment);
			this.x = x;
			this.y = y;
		}
	}
}
