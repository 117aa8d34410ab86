/*
 * Checks that an SMS arriving from CarxServer.SMS_SENDER is turned into an "otp-event" local
 * broadcast carrying its text, while one from another sender is not. receive() builds a 3GPP
 * SMS-DELIVER PDU by hand, packing sender and body with packed(), sends it as the system
 * SMS_RECEIVED broadcast and runs the main looper so receivers handle it. The server is started
 * fresh for each test and stopped afterwards.
 */
package io.carx.app.carxsdk.broadcastreceiver;

import static io.carx.app.carxsdk.SdkTestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import carxserver.CarxServer;

import io.carx.app.TestSupport;
import io.carx.app.carxsdk.SdkTestSupport;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IncomingSmsTest {
    private CarxServer server;

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.start();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    @Test
    public void theOtpSmsBecomesTheOtpEvent() {
        List<String> events = SdkTestSupport.broadcasts("otp-event");
        // The server records the SMS, and lastSms reads back the text a phone with that number
        // would get.
        server.sendSms("9000000001", "Your OTP is 482913");
        receive(CarxServer.SMS_SENDER, server.lastSms("9000000001"));
        // The event may come after receive() returns, so the test polls for it.
        TestSupport.waitUntil("the otp event", () -> !events.isEmpty());
        // an SMS from another sender is not CarX's OTP
        receive("AD-BANKSM", "Your OTP is 111111");
        // Only the first text is in the list, so the message from the other sender produced no
        // event.
        assertEquals(Arrays.asList("Your OTP is 482913"), events);
    }

    // The phone network delivers an SMS as an SMS-DELIVER PDU
    private static void receive(String sender, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00); // no service centre
        pdu.write(0x04); // SMS-DELIVER
        // With a 9-character sender: 9 × 7 = 63 bits, (63 + 3) / 4 = 16 semi-octets.
        pdu.write((sender.length() * 7 + 3) / 4); // alphanumeric sender: its length in semi-octets
        pdu.write(0xD0);
        pdu.writeBytes(packed(sender));
        pdu.write(0x00); // protocol
        pdu.write(0x00); // GSM 7-bit
        pdu.writeBytes(new byte[]{0x62, 0x10, 0x01, 0x21, 0x43, 0x65, 0x00}); // 2026-01-10 12:34:56
        // The user data length counts characters, not bytes: the 18-character OTP text writes 18
        // and packs into 16 bytes.
        pdu.write(text.length());
        pdu.writeBytes(packed(text));
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // The PDU goes in the "pdus" array, with the format telling the receiving side to parse it
        // as 3GPP.
        sms.putExtra("pdus", new Object[]{pdu.toByteArray()});
        sms.putExtra("format", "3gpp");
        app().sendBroadcast(sms);
        // Running the main looper delivers the broadcast to its receivers before receive()
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // GSM 7-bit packing; letters, digits, space and '-' have their ASCII codes in the GSM alphabet
    private static byte[] packed(String text) {
        // Each character takes 7 bits, so n characters need n × 7 bits rounded up to whole bytes:
        // 18 characters give 16 bytes.
        byte[] out = new byte[(text.length() * 7 + 7) / 8];
        for (int i = 0; i < text.length(); i++) {
            int bit = i * 7;
            // The low bits of the character land in byte bit / 8 at offset bit % 8; the byte cast
            // drops bits that spill past that byte.
            out[bit / 8] |= (byte) (text.charAt(i) << (bit % 8));
            // From offset 2 on, 7 bits no longer fit in the byte: at i = 2 the offset is 6, so 2
            // bits go in byte 1 and the upper 5, shifted right by 2, go in byte 2.
            if (bit % 8 > 1) {
                out[bit / 8 + 1] |= (byte) (text.charAt(i) >> (8 - bit % 8));
            }
        }
        return out;
    }
}
