/*
 * Rebuilds each SMS carried in a received broadcast from its PDUs. It relays the body of any
 * message from one sender to in-app listeners through a local broadcast named otp-event, with the
 * text in the message extra. Messages from other senders are dropped silently.
 */
package io.carx.app.carxsdk.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsMessage;

public class IncomingSms extends BroadcastReceiver {
    private static SmsListener mListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle data = intent.getExtras();

        // Assumes the broadcast carries extras holding a pdus array; one PDU per message part is
        // turned into an SmsMessage below.
        Object[] pdus = (Object[]) data.get("pdus");

        for (int i = 0; i < pdus.length; i++) {
            SmsMessage smsMessage = SmsMessage.createFromPdu((byte[]) pdus[i]);
            String sender = smsMessage.getDisplayOriginatingAddress();
            String messageBody = smsMessage.getMessageBody();
            // Skip the sender prefix and accept only messages from the OTP sender
            String subString = sender != null && sender.length() >= 3 ? sender.substring(3) : "";
            // Example: a display address of AB-CCCARX becomes CCCARX after dropping three
            // characters and matches; the comparison is exact and case-sensitive.
            if (subString.equals("CCCARX")) {
                Intent localIntent = new Intent("otp-event");
                localIntent.putExtra("message", messageBody);
                LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);
            }
        }
    }

    //Binds listener interface to receiver
    public static void bindListener(SmsListener listener) {
        // The listener is held in a static field, so it is shared by every receiver instance the
        // system creates.
        mListener = listener;
    }
}
