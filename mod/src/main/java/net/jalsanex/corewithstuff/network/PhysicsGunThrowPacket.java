/*
 * A payload-free signal from the client that makes the server release the entity held by the
 * sender's main-hand PhysicsGunItem. The server gives that entity new motion and clears the grab
 * keys from the stack's tag.
 */
package net.jalsanex.corewithstuff.network;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;
import net.jalsanex.corewithstuff.item.PhysicsGunItem;

public class PhysicsGunThrowPacket {
    /**
     * There are no fields, so the encoder and decoder write and read nothing.
     */
    public PhysicsGunThrowPacket() {}
    public PhysicsGunThrowPacket(FriendlyByteBuf buf) {}
    public void toBytes(FriendlyByteBuf buf) {}

    public boolean handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) return;
            
            ItemStack stack = player.m_21205_();
            // The checks run left to right, so the tag lookups only happen after the item check
            // and m_41782_ pass.
            if (stack.m_41720_() instanceof PhysicsGunItem && stack.m_41782_() && stack.m_41783_().m_128441_("GrabbedEntity")) {
                UUID grabbedId = stack.m_41783_().m_128342_("GrabbedEntity");
                
                Entity grabbed = player.m_284548_().m_8791_(grabbedId);
                
                if (grabbed != null) {
                    grabbed.m_20242_(false); // false: Cismin yerçekimini geri aç
                    // Replaces the entity's motion with the player's m_20154_ vector passed
                    // through m_82490_ with a factor of 3.0.
                    grabbed.m_20256_(player.m_20154_().m_82490_(3.0D)); 
                    grabbed.f_19812_ = true; // true: Fizik motorunun cismi yönetebilmesi için zorunlu uyanış
                    grabbed.f_19789_ = 0.0F; // Düşme mesafesini sıfırla
                }
                
                // The three grab keys are removed even when the entity was not found, so a stale
                // grab is still cleared.
                stack.m_41783_().m_128473_("GrabbedEntity");
                stack.m_41783_().m_128473_("GrabbedEntityID");
                stack.m_41783_().m_128473_("GrabDistance");
            }
        });
        context.setPacketHandled(true);
        return true;
    }
}
