// Stand-in for Minecraft's Player: only the members corewithstuff calls.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();

    public Player(Level level, BlockPos pos, float yRot, GameProfile profile) {
        super(EntityType.f_20532_, level);
        this.gameProfile = profile;
        m_20084_(profile.getId());
        // The player stands at the block's own y here; Minecraft places it one block higher.
        m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, yRot, 0.0F);
        f_36096_ = f_36095_;
    }

    public static AttributeSupplier.Builder m_36340_() {
        // There is no luck attribute here, unlike Minecraft's player attributes.
        return LivingEntity.m_21183_().m_22268_(Attributes.f_22281_, 1.0).m_22268_(Attributes.f_22279_, 0.1).m_22266_(Attributes.f_22283_);
    }

    public GameProfile m_36316_() { return gameProfile; }

    public Inventory m_150109_() { return inventory; }

    /** addAdditionalSaveData: the inventory (its armour with it). */
    @Override
    public void m_7380_(net.minecraft.nbt.CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128365_("Inventory", inventory.m_36026_(new net.minecraft.nbt.ListTag()));
    }

    /** readAdditionalSaveData: the inventory back. */
    @Override
    public void m_7378_(net.minecraft.nbt.CompoundTag tag) {
        super.m_7378_(tag);
        inventory.m_36035_(tag.m_128437_("Inventory", 10));
    }

    private final net.minecraft.world.item.ItemCooldowns cooldowns = new net.minecraft.world.item.ItemCooldowns();
    private final java.util.Map<net.minecraft.stats.Stat<?>, Integer> stats = new java.util.HashMap<>();

    public net.minecraft.world.item.ItemCooldowns m_36335_() { return cooldowns; }

    public void m_36246_(net.minecraft.stats.Stat<?> stat) { stats.merge(stat, 1, Integer::sum); }

    /** The scoreboard of the player's server. */
    public net.minecraft.world.scores.Scoreboard m_36329_() { return m_9236_().m_6188_(); }

    /** The menu the player has open (its inventory menu when none other). */
    public net.minecraft.world.inventory.AbstractContainerMenu f_36096_;

    private final net.minecraft.world.inventory.PlayerEnderChestContainer enderChest = new net.minecraft.world.inventory.PlayerEnderChestContainer();

    public net.minecraft.world.inventory.PlayerEnderChestContainer m_36327_() { return enderChest; }

    /** dropEquipment: the whole inventory drops (Inventory.dropAll), what is worn with it (no game rules here: keepInventory is off). */
    @Override
    protected void m_5907_() {
        // Items with Curse of Vanishing drop too here; Minecraft destroys them first.
        for (java.util.List<ItemStack> items : java.util.List.of(inventory.f_35974_, inventory.f_35975_, inventory.f_35976_)) {
            for (int i = 0; i < items.size(); i++) {
                m_36176_(items.get(i), true);
                items.set(i, ItemStack.f_41583_);
            }
        }
    }

    /** Drops a stack as an item entity where the player is. */
    public net.minecraft.world.entity.item.ItemEntity m_36176_(ItemStack stack, boolean traceItem) { return m_19983_(stack); }

    public Abilities m_150110_() { return abilities; }

    private final net.minecraft.world.food.FoodData foodData = new net.minecraft.world.food.FoodData();

    public net.minecraft.world.food.FoodData m_36324_() { return foodData; }

    public void m_36399_(float exhaustion) { foodData.m_38703_(exhaustion); }

    /** Sends the abilities to the client; nothing to send here. */
    public void m_6885_() { }

    /** True only for the client's own player object. */
    public boolean m_7578_() { return false; }

    public boolean m_5803_() { return false; }

    /** Plays a sound to this player only (a client effect; nothing to play here). */
    public void m_6330_(net.minecraft.sounds.SoundEvent sound, net.minecraft.sounds.SoundSource source, float volume, float pitch) { }

    @Override
    public String m_6302_() { return gameProfile.getName(); }

    @Override
    public net.minecraft.network.chat.Component m_7755_() { return net.minecraft.network.chat.Component.m_237113_(gameProfile.getName()); }

    public boolean m_7500_() { return false; }

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        if (slot == EquipmentSlot.MAINHAND) return inventory.m_36056_();
        if (slot == EquipmentSlot.OFFHAND) return inventory.f_35976_.get(0);
        return inventory.f_35975_.get(slot.ordinal() - 2); // the armour list, FEET 0 .. HEAD 3
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) inventory.m_6836_(inventory.f_35977_, stack);
        else if (slot == EquipmentSlot.OFFHAND) inventory.f_35976_.set(0, stack);
        else inventory.f_35975_.set(slot.ordinal() - 2, stack); // the armour list, FEET 0 .. HEAD 3
    }

    @Override
    public void m_21008_(InteractionHand hand, ItemStack stack) {
        m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    /** Shows a message above the hotbar (true) or in chat (false). */
    public void m_5661_(net.minecraft.network.chat.Component message, boolean actionBar) { }

    /** Closes the open menu: the menu is told it was removed, and the player is back on its inventory menu. */
    public void m_6915_() {
        if (f_36096_ != null) f_36096_.m_6877_(this);
        f_36096_ = f_36095_;
    }

    private int totalExperience;

    public void m_6756_(int amount) { totalExperience += amount; }

    public double f_36105_;
    public double f_36106_;
    public double f_36075_;
    public double f_36102_;
    public double f_36103_;
    public double f_36104_;
    public float f_36099_;
    public float f_36100_;

    private net.minecraft.network.chat.Component displayname;

    /** Forge: the name NameFormat gave (asked the first time), kept until refreshDisplayName; no team colours. */
    @Override
    public net.minecraft.network.chat.Component m_5446_() {
        if (displayname == null) refreshDisplayName();
        return displayname;
    }

    /** Forge: asks the NameFormat listeners for the name again and keeps it as the display name. */
    public void refreshDisplayName() {
        net.minecraftforge.event.entity.player.PlayerEvent.NameFormat event = new net.minecraftforge.event.entity.player.PlayerEvent.NameFormat(this, m_7755_());
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(event);
        displayname = event.getDisplayname();
    }

    /** Forge: whether the block is within the player's block reach (4.5 blocks in survival), plus padding. */
    public boolean canReach(BlockPos pos, double padding) {
        // The reach is fixed at 4.5 here; Forge reads a reach attribute, half a block more in
        // creative.
        double reach = 4.5D + padding;
        return m_146892_().m_82557_(net.minecraft.world.phys.Vec3.m_82512_(pos)) < reach * reach;
    }

    public final net.minecraft.world.inventory.InventoryMenu f_36095_ = new net.minecraft.world.inventory.InventoryMenu();

    private int containerCounter;

    /** Opens the provider's menu as the player's current menu; empty when there is none. */
    public java.util.OptionalInt m_5893_(net.minecraft.world.MenuProvider provider) {
        if (provider == null) return java.util.OptionalInt.empty();
        containerCounter = containerCounter % 100 + 1;
        net.minecraft.world.inventory.AbstractContainerMenu menu = provider.m_7208_(containerCounter, m_150109_(), this);
        if (menu == null) return java.util.OptionalInt.empty();
        // The menu already open is not closed first here, unlike Minecraft's server player.
        f_36096_ = menu;
        return java.util.OptionalInt.of(containerCounter);
    }

    @Override
    public double m_6049_() { return -0.35D; }

    /** Attacks the entity: Forge's AttackEntityEvent first (cancelled: no attack), then a player-attack hit for the attack damage. */
    public void m_5706_(net.minecraft.world.entity.Entity target) {
        if (net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.player.AttackEntityEvent(this, target))) return;
        // There is no cooldown scaling, crit, enchantment bonus or knockback here, unlike
        // Minecraft.
        target.m_6469_(m_269291_().m_269075_(this), (float) m_21133_(Attributes.f_22281_));
    }

    /** Interacts with the entity: Forge's EntityInteract first (cancelled: its result), else the entity's own interaction. */
    public net.minecraft.world.InteractionResult m_36157_(net.minecraft.world.entity.Entity entity, InteractionHand hand) {
        net.minecraftforge.event.entity.player.PlayerInteractEvent.EntityInteract event = new net.minecraftforge.event.entity.player.PlayerInteractEvent.EntityInteract(this, hand, entity);
        if (net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        // The held item's own entity interaction is never tried here; Minecraft falls back on it.
        return entity.m_6096_(this, hand);
    }
}
