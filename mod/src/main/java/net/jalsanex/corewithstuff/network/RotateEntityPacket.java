/*
 * Sends a mouse-driven rotation from the client to the server for the entity held by a
 * PhysicsGunItem. The server finds the gun in the player's hands and reads the held entity's id
 * from the gun's tag. It then turns that entity by twice the received yaw and pitch deltas.
 */
package net.jalsanex.corewithstuff.network;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;
import net.jalsanex.corewithstuff.item.PhysicsGunItem;

public class RotateEntityPacket {
    public final float deltaYaw;
    public final float deltaPitch;

    public RotateEntityPacket(float deltaYaw, float deltaPitch) {
        this.deltaYaw = deltaYaw;
        this.deltaPitch = deltaPitch;
    }

    public RotateEntityPacket(FriendlyByteBuf buf) {
        // The two floats are read in the same order toBytes writes them: yaw, then pitch.
        this.deltaYaw = buf.readFloat();
        this.deltaPitch = buf.readFloat();
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.writeFloat(this.deltaYaw);
        buf.writeFloat(this.deltaPitch);
    }

    public void handle(Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) return;

            ItemStack offhandItem = player.m_21206_();
            ItemStack mainHandItem = player.m_21205_();
            ItemStack gunItem;

            // The main hand wins when both hands hold a gun, and with no gun in either hand the
            // packet is ignored.
            if (mainHandItem.m_41720_() instanceof PhysicsGunItem) {
                gunItem = mainHandItem; // Gun in main hand
            } else if (offhandItem.m_41720_() instanceof PhysicsGunItem) {
                gunItem = offhandItem; // Gun in offhand
            } else {
                return;
            }

            CompoundTag gunTag = gunItem.m_41783_();

            // A gun without a GrabbedEntityID entry is holding nothing, so there is nothing to
            // rotate.
            if (gunTag == null || !gunTag.m_128441_("GrabbedEntityID")) {
                return;
            }

            int entityID = gunTag.m_128451_("GrabbedEntityID");
            // The id is looked up only in the player's current level, so an entity that is in
            // another level is not found and nothing turns.
            Entity entityToRotate = player.m_9236_().m_6815_(entityID);

            if (entityToRotate != null) {
                // Deltas are doubled, so a deltaYaw of 3.5 turns the entity by 7 degrees.
                entityToRotate.m_146922_(entityToRotate.m_146908_() + this.deltaYaw * 2.0F);
                entityToRotate.m_146926_(entityToRotate.m_146909_() + this.deltaPitch * 2.0F);
                // The new yaw is passed to one more setter, and yaw and pitch are copied into two
                // further fields, so these values match the updated rotation.
                entityToRotate.m_5616_(entityToRotate.m_146908_());
                entityToRotate.f_19859_ = entityToRotate.m_146908_();
                entityToRotate.f_19860_ = entityToRotate.m_146909_();
            }
        });
        context.setPacketHandled(true);
    }
}
