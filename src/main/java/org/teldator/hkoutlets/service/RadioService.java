/*
 * Receiver that starts MyService once both startRemind and startPush are stored, and
 * ActivitiesService as well when startRemind is "1"; if either setting is absent it starts
 * nothing.
 */
package org.teldator.hkoutlets.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.teldator.hkoutlets.dao.ConfigDao;

public class RadioService extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ConfigDao dao = new ConfigDao(context);
		if (dao == null || dao.get("startRemind") == null
				|| dao.get("startPush") == null)
			return;

		context.startService(new Intent(context, MyService.class));

		if (dao.get("startRemind").equals("1")) {
			context.startService(new Intent(context, ActivitiesService.class));
		}

	}
}
