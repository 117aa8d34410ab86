/*
 * Callback contract that delivers the text of one received message as a single string.
 */
package io.carx.app.carxsdk.broadcastreceiver;

public interface SmsListener {
    public void messageReceived(String messageText);
}
