/*
 * A GridView that adds nothing beyond the two-argument constructor used when inflating from
 * layout.
 */
package org.teldator.hkoutlets.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class ComGridView extends GridView {

	public ComGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
