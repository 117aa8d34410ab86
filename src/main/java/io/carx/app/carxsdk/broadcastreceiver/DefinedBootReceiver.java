/*
 * Responds to every broadcast it receives by starting CarxService with the startforeground action
 * string; the incoming intent's own action and extras are not checked.
 */
package io.carx.app.carxsdk.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import io.carx.app.carxsdk.services.CarxService;

public class DefinedBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent background = new Intent (context, CarxService.class);
        background.setAction("io.carx.alertdialog.action.startforeground");
        context.startService(background);
    }
}
