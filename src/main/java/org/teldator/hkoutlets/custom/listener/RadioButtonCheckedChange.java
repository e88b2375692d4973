/*
 * Declares a single-method callback that receives the CompoundButton whose checked state triggered
 * it.
 */
package org.teldator.hkoutlets.custom.listener;

import android.widget.CompoundButton;

public interface RadioButtonCheckedChange {
	
	/**
	 * 根据Button 是否被选中来触发，点击当前返回当前的ButtonView，无论是点击前还是点击后
	 * @param buttonView
	 */
	public void onCheckedChange(CompoundButton buttonView);
}
