/*
 * A living display stand holds one helmet and, separately, a decorative skull. Its head pose,
 * vertical offset and two visibility toggles sit in synced data for the renderer and an editing
 * screen. The helmet lives in a plain field, is saved under "HelmetItem" and is reported through
 * the head slot; the skull is synced and saved under "CustomSkull". Right-clicks remove the skull
 * with an axe or add one with a skull block, open the screen while sneaking, and take or equip the
 * helmet by hand. Damage never reduces health: two hits close together break the stand and drop
 * its contents, while creative hits and the void remove it at once.
 */
package net.jalsanex.corewithstuff.entity;

import java.util.Collections;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Rotations;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AbstractSkullBlock;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.jalsanex.corewithstuff.client.gui.HelmetStandScreen;
import net.jalsanex.corewithstuff.item.ModItems;

public class HelmetStandEntity extends LivingEntity {

    private static final EntityDataAccessor<Rotations> DATA_HEAD_POSE = SynchedEntityData.m_135353_(HelmetStandEntity.class, EntityDataSerializers.f_135037_);
    private static final EntityDataAccessor<Float> DATA_Y_OFFSET = SynchedEntityData.m_135353_(HelmetStandEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Boolean> DATA_SHOW_BASE = SynchedEntityData.m_135353_(HelmetStandEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_SHOW_HEAD = SynchedEntityData.m_135353_(HelmetStandEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<ItemStack> CUSTOM_SKULL = SynchedEntityData.m_135353_(HelmetStandEntity.class, EntityDataSerializers.f_135033_);
    /**
     * Level time of the last hit that did not break the stand; starts at 0.
     */
    private long lastHit;
    /**
     * Plain field, not synced data. It is the only stack the equipment methods report, and it is
     * what gets saved and dropped.
     */
    private ItemStack headItem = ItemStack.f_41583_;

    public HelmetStandEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.m_20242_(false);
    }

    /**
     * Base living attributes, with two of them overridden to 5.0 and 1.0.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.m_21183_()
                .m_22268_(Attributes.f_22276_, 5.0D)
                .m_22268_(Attributes.f_22278_, 1.0D);
    }

    @Override
    public boolean m_6087_() {
        return true;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // All damage handling happens on the server, and a stand that is already removed ignores
        // further hits.
        if (this.m_9236_().f_46443_ || this.m_213877_()) return false;

        // Void: öldür ve despawn
        if (source.m_269533_(DamageTypeTags.f_268738_)) {
            this.m_146870_();
            return true;
        }

        // CREATIVE OYUNCULAR (SILME)
        if (source.m_7639_() instanceof Player player && player.m_150110_().f_35937_) {
            // Creative hits drop only the helmet, not the skull or the stand item, before removing
            // the stand.
            this.m_5496_(SoundEvents.f_11681_, 1.0F, 1.0F);
            if (!this.headItem.m_41619_()) {
                this.m_19983_(this.headItem);
            }
            this.m_146870_();
            return true;
        }

        // Normal vuruşlar: kısa sürede ikinci vuruş kırar
        long i = this.m_9236_().m_46467_();
        // A hit more than 5 time units after the last one only plays a sound and starts a new
        // window; a hit within 5 breaks the stand. Example: hits at 100 and 104 break it, while
        // hits at 100 and 106 only move the window to 106.
        if (i - this.lastHit > 5L) {
            this.m_5496_(SoundEvents.f_11683_, 0.3F, 1.0F);
            this.lastHit = i;
        } else {
            this.m_5496_(SoundEvents.f_11681_, 1.0F, 1.0F);
            // Survival breaking drops the stand item, the helmet and the custom skull.
            this.m_19998_(ModItems.HELMET_STAND.get());

            if (!this.headItem.m_41619_()) {
                this.m_19983_(this.headItem);
            }

            ItemStack skull = this.getCustomSkull();
            if (!skull.m_41619_()) {
                // Drops a copy, because the synced stack remains in the entity data until removal.
                this.m_19983_(skull.m_41777_());
            }

            this.m_146870_();
        }
        // The base damage logic is never called, so hits never lower health; the stand is removed
        // only through the branches above.
        return true;
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Defaults: head pose all zero, no offset, base and head shown, no skull.
        this.f_19804_.m_135372_(DATA_HEAD_POSE, new Rotations(0, 0, 0));
        this.f_19804_.m_135372_(DATA_Y_OFFSET, 0.0F);
        this.f_19804_.m_135372_(DATA_SHOW_BASE, true);
        this.f_19804_.m_135372_(DATA_SHOW_HEAD, true);
        this.f_19804_.m_135372_(CUSTOM_SKULL, ItemStack.f_41583_);
    }

    public Rotations getHeadPose() { return this.f_19804_.m_135370_(DATA_HEAD_POSE); }
    public void setHeadPose(Rotations pose) { this.f_19804_.m_135381_(DATA_HEAD_POSE, pose); }

    public float getYOffset() { return this.f_19804_.m_135370_(DATA_Y_OFFSET); }
    public void setYOffset(float yOffset) { this.f_19804_.m_135381_(DATA_Y_OFFSET, yOffset); }

    public boolean isShowBase() { return this.f_19804_.m_135370_(DATA_SHOW_BASE); }
    public void setShowBase(boolean show) { this.f_19804_.m_135381_(DATA_SHOW_BASE, show); }

    public boolean isShowHead() { return this.f_19804_.m_135370_(DATA_SHOW_HEAD); }
    public void setShowHead(boolean show) { this.f_19804_.m_135381_(DATA_SHOW_HEAD, show); }

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        // Only the head slot holds anything; other slots read as empty, and the setter below
        // ignores writes to them.
        return slot == EquipmentSlot.HEAD ? this.headItem : ItemStack.f_41583_;
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.HEAD) {
            // Stores the given stack itself, not a copy, so callers pass stacks they no longer
            // use.
            this.headItem = stack;
        }
    }

    public ItemStack getCustomSkull() { return this.f_19804_.m_135370_(CUSTOM_SKULL); }
    public void setCustomSkull(ItemStack skull) { this.f_19804_.m_135381_(CUSTOM_SKULL, skull); }

    @Override
    public Iterable<ItemStack> m_6168_() {
        // The helmet is the only entry here, even when it is empty.
        return Collections.singletonList(this.headItem);
    }

    @Override
    public HumanoidArm m_5737_() {
        return HumanoidArm.RIGHT;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Only pitch and yaw are saved; the third rotation is reset to 0 on load.
        tag.m_128350_("Pitch", this.getHeadPose().m_123156_());
        tag.m_128350_("Yaw", this.getHeadPose().m_123157_());
        tag.m_128350_("YOffset", this.getYOffset());
        tag.m_128379_("ShowBase", this.isShowBase());
        tag.m_128379_("ShowHead", this.isShowHead());
        // The skull is always written, even when empty, whereas the helmet is written only when
        // present.
        tag.m_128365_("CustomSkull", this.getCustomSkull().m_41739_(new CompoundTag()));
        if (!this.headItem.m_41619_()) tag.m_128365_("HelmetItem", this.headItem.m_41739_(new CompoundTag()));
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Missing pitch, yaw or offset keys read as 0. The show flags keep their defaults when
        // absent, and a missing helmet key leaves the current helmet in place.
        this.setHeadPose(new Rotations(tag.m_128457_("Pitch"), tag.m_128457_("Yaw"), 0.0F));
        this.setYOffset(tag.m_128457_("YOffset"));
        this.setCustomSkull(ItemStack.m_41712_(tag.m_128469_("CustomSkull")));
        if (tag.m_128441_("ShowBase")) this.setShowBase(tag.m_128471_("ShowBase"));
        if (tag.m_128441_("ShowHead")) this.setShowHead(tag.m_128471_("ShowHead"));
        if (tag.m_128441_("HelmetItem")) this.headItem = ItemStack.m_41712_(tag.m_128469_("HelmetItem"));
    }

    @Override
    public InteractionResult m_6096_(Player p, InteractionHand hand) {
        // Checks run in order and the first match wins: axe removes the skull, skull block adds
        // one, sneaking opens the screen, an empty hand takes the helmet, a head-slot item is
        // equipped, and anything else passes.
        ItemStack hand_item = p.m_21120_(hand);
        ItemStack skullie = this.getCustomSkull();
        ItemStack helmet = this.m_6844_(EquipmentSlot.HEAD);

        if (hand_item.m_41720_() instanceof AxeItem && !skullie.m_41619_()) {
            if (!this.m_9236_().f_46443_) {
                // The server drops the skull at the stand's block position and clears it; the
                // client only reports success.
                Block.m_49840_(this.m_9236_(), this.m_20183_(), skullie.m_41777_());
                this.setCustomSkull(ItemStack.f_41583_);
                this.m_5496_(SoundEvents.f_11681_, 1.0F, 1.0F);
            }
            return InteractionResult.m_19078_(this.m_9236_().f_46443_);
        }



        // A skull block is accepted only when no custom skull is set, so it never overwrites an
        // existing one.
        if (hand_item.m_41720_() instanceof BlockItem blockItem && blockItem.m_40614_() instanceof AbstractSkullBlock && skullie.m_41619_()) {
            if (!this.m_9236_().f_46443_) {
                // Stores a one-item copy and takes one item from the hand unless the player is in
                // creative.
                ItemStack placedSkull = hand_item.m_41777_(); placedSkull.m_41764_(1);
                this.setCustomSkull(placedSkull);
                if (!p.m_150110_().f_35937_) hand_item.m_41774_(1);
                this.m_5496_(SoundEvents.f_11684_, 1.0F, 1.0F);
            }
            return InteractionResult.m_19078_(this.m_9236_().f_46443_);
        }



        if (p.m_6047_()) {
            // The screen opens only on the client; the server just returns success.
            if (this.m_9236_().f_46443_) openClientScreen(this);
            return InteractionResult.SUCCESS;
        }

        // Runs on both sides without a side check: the hand receives a copy of the helmet and the
        // slot is emptied.
        if (hand_item.m_41619_() && !helmet.m_41619_()) {
            p.m_21008_(hand, helmet.m_41777_());
            this.m_8061_(EquipmentSlot.HEAD, ItemStack.f_41583_);
            return InteractionResult.m_19078_(this.m_9236_().f_46443_);
        }

        // Only items whose equipment slot resolves to the head are equipped, and only one at a
        // time.
        if (!hand_item.m_41619_() && helmet.m_41619_() && Mob.m_147233_(hand_item) == EquipmentSlot.HEAD) {
            ItemStack itemToEquip = hand_item.m_41777_(); itemToEquip.m_41764_(1);
            this.m_8061_(EquipmentSlot.HEAD, itemToEquip);
            if (!p.m_150110_().f_35937_) hand_item.m_41774_(1);
            return InteractionResult.m_19078_(this.m_9236_().f_46443_);
        }

        return InteractionResult.PASS;
    }

    @Override
    public boolean m_6094_() { return false; }

    // Diğer varlıkları itmez
    @Override
    protected void m_7324_(Entity entity) {
    }

    /**
     * Reached only from the client branch of the interaction handler.
     */
    @OnlyIn(Dist.CLIENT)
    private void openClientScreen(HelmetStandEntity entity) {
        Minecraft.m_91087_().m_91152_(new HelmetStandScreen(entity));
    }
}
