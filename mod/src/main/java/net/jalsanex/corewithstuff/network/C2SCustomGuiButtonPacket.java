/*
 * Client-to-server message reporting a button press in an open UniversalMultiblockMenu. It carries
 * the menu's container id, a button id of at most 128 characters and a phase byte. The server
 * checks all three against the sender's current menu before passing the press to the menu.
 */
package net.jalsanex.corewithstuff.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.jalsanex.corewithstuff.gui.UniversalMultiblockMenu;

public class C2SCustomGuiButtonPacket {
	private final int containerId;
	private final String buttonId;
	private final byte phase;

	public C2SCustomGuiButtonPacket(int containerId, String buttonId) {
		this(containerId, buttonId, (byte) 0);
	}

	public C2SCustomGuiButtonPacket(int containerId, String buttonId, byte phase) {
		this.containerId = containerId;
		// A null id becomes "" so toBytes never writes null; the handler then drops it as blank.
		this.buttonId = buttonId == null ? "" : buttonId;
		this.phase = phase;
	}

	public C2SCustomGuiButtonPacket(FriendlyByteBuf buf) {
		this.containerId = buf.m_130242_();
		this.buttonId = buf.m_130136_(128);
		this.phase = buf.readByte();
	}

	public void toBytes(FriendlyByteBuf buf) {
		buf.m_130130_(this.containerId);
		buf.m_130072_(this.buttonId, 128);
		buf.writeByte(this.phase);
	}

	public void handle(Supplier<NetworkEvent.Context> ctx) {
		NetworkEvent.Context c = ctx.get();
		c.enqueueWork(() -> {
			ServerPlayer sender = c.getSender();
			if (sender != null && sender.f_36096_ instanceof UniversalMultiblockMenu menu) {
				// This drops a press meant for a menu the player no longer has open, a blank id,
				// or a phase outside 0..4. For example, phase 5 is ignored.
				if (menu.f_38840_ != this.containerId || this.buttonId.isBlank() || this.phase < 0 || this.phase > 4) {
					return;
				}
				// The sender's f_19797_ value goes to the menu along with the id and phase, and
				// m_38946_ runs only after the menu has handled the press.
				menu.handleButtonPacket(sender, this.buttonId, this.phase, sender.f_19797_);
				menu.m_38946_();
			}
		});
		c.setPacketHandled(true);
	}
}
