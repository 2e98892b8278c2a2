/*
 * Holds call state shared by the phone screens and handler, and opens the incoming-call or main
 * screen without checking the lock setting.
 */
package net.jalsanex.corewithstuff.client;

import net.minecraft.client.Minecraft;

public class ClientPhoneState {
    public static String incomingCallerIgn = null;
    public static ActiveCallScreen activeCallScreen = null;

    public static void openPhoneScreen(Minecraft mc) {
        if (incomingCallerIgn != null) {
            mc.m_91152_(new IncomingCallScreen(incomingCallerIgn));
        } else {
            mc.m_91152_(new PhoneMainScreen());
        }
    }
}
