/*
 * Opens IntoActivity only when this screen is the root of its task, meaning no other screen of the
 * app sits below it. It finishes itself either way, so whatever was below comes back on top.
 */
package org.teldator.hkoutlets.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 推送通知的入口: 程序已在运行则回到前台, 否则从启动页开始
 */
public class TempActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isTaskRoot()) {
			startActivity(new Intent(this, IntoActivity.class));
		}
		finish();
	}
}
