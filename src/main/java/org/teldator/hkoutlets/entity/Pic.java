/*
 * Pairs a bitmap with a caption string for map display; the constructor sets both fields.
 */
package org.teldator.hkoutlets.entity;

import android.graphics.Bitmap;

/**地图专用位图*/
public class Pic {
	
	public Bitmap bitmap;
	public  String txt = "";
	
	public Pic(Bitmap bitmap, String txt) {
		super();
		this.bitmap = bitmap;
		this.txt = txt;
	}
	
}
