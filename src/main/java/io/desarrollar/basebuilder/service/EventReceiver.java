/*
 * Relays every broadcast it receives to LayoutService. It copies the incoming action and any
 * extras into an explicit intent and starts the service through Compatibility.startService.
 */
package io.desarrollar.basebuilder.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import io.desarrollar.basebuilder.util.Compatibility;

public class EventReceiver extends BroadcastReceiver {

	private static final String TAG = EventReceiver.class.getSimpleName();

	public static final String EXTRA_NEEDS_FOREGROUND_SERVICE = "needs_foreground_service";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e(TAG, "onReceive: " + intent.getAction());

		// forward the received action and extras to the layout service
		Intent i = new Intent(context, LayoutService.class);

		final String receivedAction = intent.getAction();

		if (receivedAction != null) {

			i.setAction(receivedAction);
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				i.putExtras(bundle);
			}

		} else {
			// A null action is replaced by "other" so LayoutService always receives an action
			// string.
			i.setAction("other");
		}

		Compatibility.startService(context, i);
	}

	
}
