/*
 * Shows a ringing call screen for the player name passed in and lets the user accept or decline.
 * On setup it looks up a display name in the PhoneContacts list of the first QuiziaItem in the
 * inventory that has such a list. Both Accept and Decline clear ClientPhoneState.incomingCallerIgn
 * and send a PhoneRingPacket to the server, with 1 for Accept and 2 for Decline. Accept then opens
 * an ActiveCallScreen already marked connected and starts voice through VoiceEngine. Decline, like
 * ESC, simply closes the screen.
 */
package net.jalsanex.corewithstuff.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.jalsanex.corewithstuff.item.QuiziaItem;
import net.jalsanex.corewithstuff.network.PacketHandler;
import net.jalsanex.corewithstuff.network.PhoneRingPacket;

public class IncomingCallScreen extends Screen implements PhoneAppScreen { 
	private final String callerIgn; 
	/**
	 * Stays "Unknown Caller" unless a contact with a matching ign is found, and render checks for
	 * that exact text to show "?".
	 */
	private String displayCallerName; 

	public IncomingCallScreen(String callerIgn) {
		super(Component.m_237113_("Incoming Call")); 
		this.callerIgn = callerIgn; 
		this.displayCallerName = "Unknown Caller"; 
	}

	@Override
	protected void m_7856_() { 
		super.m_7856_(); 
		if (this.f_96541_ != null && this.f_96541_.f_91074_ != null) {
			for (int i = 0; i < this.f_96541_.f_91074_.m_150109_().m_6643_(); i++) {
				ItemStack stack = this.f_96541_.f_91074_.m_150109_().m_8020_(i); 
				 if (stack.m_41720_() instanceof QuiziaItem && stack.m_41782_()) {
					if (stack.m_41783_().m_128441_("PhoneContacts")) {
						// Element type 10 is the NBT compound type, so each contact is read as a
						// compound with "ign" and "name" strings.
						ListTag list = stack.m_41783_().m_128437_("PhoneContacts", 10); 
						for (int j = 0; j < list.size(); j++) {
							CompoundTag tag = list.m_128728_(j); 
							if (tag.m_128461_("ign").equals(this.callerIgn)) {
								this.displayCallerName = tag.m_128461_("name"); 
								break;	 
							} 
						} 
						// Stops after the first stack that has a contact list, whether or not the
						// caller was found there.
						break; 
					} 
				} 
			} 
		} 

		// The 180×320 phone panel is centred, and the buttons use the same offsets as render, so
		// they sit on the drawn phone.
		int px = (this.f_96543_ - 180) / 2; 
		int py = (this.f_96544_ - 320) / 2; 

		m_142416_(Button.m_253074_(Component.m_237113_("Accept"), b -> {
			ClientPhoneState.incomingCallerIgn = null; 
			PacketHandler.INSTANCE.sendToServer(new PhoneRingPacket(callerIgn, 1, ""));
			ActiveCallScreen activeCall = new ActiveCallScreen(null, callerIgn, this.displayCallerName);
			// The call is marked connected before the screen is shown, so it opens already in
			// progress.
			activeCall.setConnected(); 
			this.f_96541_.m_91152_(activeCall); 
			net.jalsanex.corewithstuff.client.VoiceEngine.startCall(callerIgn);
		}).m_252987_(px + 15, py + 220, 55, 24).m_253136_()); 

		m_142416_(Button.m_253074_(Component.m_237113_("Decline"), b -> {
			ClientPhoneState.incomingCallerIgn = null; 
			PacketHandler.INSTANCE.sendToServer(new PhoneRingPacket(callerIgn, 2, ""));
			// Setting the screen to null closes it outright instead of returning to a phone menu.
			this.f_96541_.m_91152_(null); 
		}).m_252987_(px + 180 - 70, py + 220, 55, 24).m_253136_());
	} 

	@Override
	public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) { 
		m_280273_(graphics); 
		int px = (this.f_96543_ - 180) / 2; 
		int py = (this.f_96544_ - 320) / 2; 
		int centerPhone = px + 90; 
		graphics.m_280509_(px, py, px + 180, py + 320, -15658735); 
		PhoneMainScreen.renderWallpaper(graphics, px, py); 
		graphics.m_280509_(px + 4, py + 4, px + 180 - 4, py + 320 - 4, -585491932); 

		graphics.m_280509_(centerPhone - 35, py + 40, centerPhone + 35, py + 110, -12303275); 
		graphics.m_280168_().m_85836_(); 
		graphics.m_280168_().m_252880_((float)centerPhone, (float)(py + 65), 0.0F); 
		graphics.m_280168_().m_85841_(2.5F, 2.5F, 1.0F); 
		// Shows the uppercased first letter of the name, or "?" for an unknown or empty name; the
		// empty check also keeps charAt(0) from throwing.
		String initial = this.displayCallerName.equals("Unknown Caller") || this.displayCallerName.isEmpty() ? "?" : String.valueOf(this.displayCallerName.charAt(0)).toUpperCase(); 
		graphics.m_280137_(this.f_96547_, initial, 0, 0, 16777215); 
		graphics.m_280168_().m_85849_(); 

		graphics.m_280168_().m_85836_(); 
		graphics.m_280168_().m_252880_((float)centerPhone, (float)(py + 125), 0.0F); 
		graphics.m_280168_().m_85841_(1.2F, 1.2F, 1.0F); 
		graphics.m_280137_(this.f_96547_, this.displayCallerName, 0, 0, 16777215); 
		graphics.m_280168_().m_85849_(); 

		long time = System.currentTimeMillis(); 
		// The colour flips every 500 ms of wall-clock time, so the text blinks.
		int textColor = time % 1000 > 500 ? -1 : -5592406; 
		graphics.m_280137_(this.f_96547_, "Incoming Call...", centerPhone, py + 145, textColor); 

		super.m_88315_(graphics, mouseX, mouseY, partialTick); 
	}

	@Override 
	public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
		// ESC acts exactly like Decline, so the caller still receives the decline packet.
		if (keyCode == 256) {
			ClientPhoneState.incomingCallerIgn = null;
			PacketHandler.INSTANCE.sendToServer(new PhoneRingPacket(this.callerIgn, 2, ""));
			this.f_96541_.m_91152_(null); 
			return true; 
		} 
		return super.m_7933_(keyCode, scanCode, modifiers); 
	} 

	@Override public boolean m_7043_() { 
		return false; 
	} 
}
