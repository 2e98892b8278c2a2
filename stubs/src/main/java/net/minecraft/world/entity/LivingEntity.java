// Stand-in for Minecraft's LivingEntity: only the members corewithstuff calls.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Health, attributes (from the type's supplier) and equipment; no AI or physics. */
public class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    /** The health, synced entity data as in the game (so the client's copies and local player follow it). */
    private static final net.minecraft.network.syncher.EntityDataAccessor<Float> DATA_HEALTH_ID =
            net.minecraft.network.syncher.SynchedEntityData.m_135353_(LivingEntity.class, net.minecraft.network.syncher.EntityDataSerializers.f_135029_);

    public float f_20883_;
    public float f_20884_;
    public float f_20885_;
    public float f_20886_;
    public float f_20900_;
    public float f_20901_;
    public float f_20902_;
    public int f_20916_;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.m_22297_(type));
        f_19804_.m_135372_(DATA_HEALTH_ID, 1.0F);
        m_21153_(m_21233_());
    }

    public static AttributeSupplier.Builder m_21183_() {
        // Forge adds its entity gravity and step height attributes to every living entity.
        return AttributeSupplier.m_22244_().m_22266_(Attributes.f_22276_).m_22266_(Attributes.f_22278_).m_22266_(Attributes.f_22279_)
                .m_22266_(net.minecraftforge.common.ForgeMod.ENTITY_GRAVITY.get()).m_22266_(net.minecraftforge.common.ForgeMod.STEP_HEIGHT_ADDITION.get());
    }

    public AttributeMap m_21204_() { return attributes; }

    public AttributeInstance m_21051_(Attribute attribute) { return attributes.m_22146_(attribute); }

    public double m_21133_(Attribute attribute) { return attributes.m_22181_(attribute); }

    private final java.util.Map<net.minecraft.world.effect.MobEffect, net.minecraft.world.effect.MobEffectInstance> activeEffects = new java.util.LinkedHashMap<>();
    private float absorptionAmount;

    /** Adds (or replaces) the effect; its attribute modifiers apply at once. */
    public boolean m_7292_(net.minecraft.world.effect.MobEffectInstance instance) {
        // A new instance replaces the old one outright, unlike Minecraft, which merges them into
        // the longer duration and higher amplifier.
        net.minecraft.world.effect.MobEffectInstance old = activeEffects.put(instance.m_19544_(), instance);
        if (old != null) old.m_19544_().m_6386_(this, m_21204_(), old.m_19564_());
        instance.m_19544_().m_6385_(this, m_21204_(), instance.m_19564_());
        return true;
    }

    public boolean m_21023_(net.minecraft.world.effect.MobEffect effect) { return activeEffects.containsKey(effect); }

    public net.minecraft.world.effect.MobEffectInstance m_21124_(net.minecraft.world.effect.MobEffect effect) { return activeEffects.get(effect); }

    public java.util.Collection<net.minecraft.world.effect.MobEffectInstance> m_21220_() { return java.util.List.copyOf(activeEffects.values()); }

    public boolean m_21195_(net.minecraft.world.effect.MobEffect effect) {
        net.minecraft.world.effect.MobEffectInstance removed = activeEffects.remove(effect);
        if (removed != null) effect.m_6386_(this, m_21204_(), removed.m_19564_());
        return removed != null;
    }

    /** Runs each active effect for one tick and removes those that ran out. */
    protected void m_21217_() {
        for (net.minecraft.world.effect.MobEffectInstance instance : m_21220_()) {
            if (!instance.m_19552_(this, () -> { })) m_21195_(instance.m_19544_());
        }
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The base tick's air: refilled by 4 up to the maximum while the eyes are not in water (no fluids here, so always).
        if (m_6084_() && m_20146_() < m_6062_()) m_20301_(Math.min(m_20146_() + 4, m_6062_()));
        if (f_20916_ > 0) f_20916_--;
        if (m_21224_()) tickDeath();
        if (!m_9236_().m_5776_()) m_21217_();
        updateUsingItem();
        if (m_6688_() instanceof net.minecraft.world.entity.player.Player rider && m_6084_()) travelRidden(rider);
    }

    /**
     * aiStep's move while a player controls this entity (LivingEntity.travelRidden): the rider's input, the ridden tick;
     * the side that controls it (the client of a local player) moves it at the ridden speed as travel does on ground of
     * friction 0.6 (no gravity or collision here), the other side stops its motion.
     */
    private void travelRidden(net.minecraft.world.entity.player.Player rider) {
        net.minecraft.world.phys.Vec3 input = m_274312_(rider, new net.minecraft.world.phys.Vec3(f_20900_, f_20901_, f_20902_));
        m_274498_(rider, input);
        if (!rider.m_7578_()) {
            m_20256_(net.minecraft.world.phys.Vec3.f_82478_);
            return;
        }
        float friction = 0.6F * 0.91F, speed = m_245547_(rider) * (0.21600002F / (friction * friction * friction));
        double length = input.m_82556_();
        if (length >= 1.0E-7D) {
            net.minecraft.world.phys.Vec3 v = (length > 1.0D ? input.m_82541_() : input).m_82490_(speed);
            float sin = (float) Math.sin(m_146908_() * Math.PI / 180.0D), cos = (float) Math.cos(m_146908_() * Math.PI / 180.0D);
            m_20256_(m_20184_().m_82520_(v.f_82479_ * cos - v.f_82481_ * sin, v.f_82480_, v.f_82481_ * cos + v.f_82479_ * sin));
        }
        m_6478_(MoverType.SELF, m_20184_());
        m_20256_(m_20184_().m_82542_(friction, 0.98D, friction));
    }

    /** Pushes the other entity away (the stand-in has no collision physics). */
    protected void m_7324_(Entity other) { other.m_7334_(this); }

    /** Movement while ridden by a player. */
    protected void m_274498_(net.minecraft.world.entity.player.Player rider, net.minecraft.world.phys.Vec3 input) { }

    private net.minecraft.world.item.ItemStack useItem = net.minecraft.world.item.ItemStack.f_41583_;
    private int useItemRemaining;
    private net.minecraft.world.InteractionHand usedHand = net.minecraft.world.InteractionHand.MAIN_HAND;

    /** Starts using the held item for the duration Forge's Start event leaves (none when it is 0 or less). */
    public void m_6672_(net.minecraft.world.InteractionHand hand) {
        net.minecraft.world.item.ItemStack stack = m_21120_(hand);
        if (stack.m_41619_() || m_6117_()) return;
        net.minecraftforge.event.entity.living.LivingEntityUseItemEvent.Start start =
                new net.minecraftforge.event.entity.living.LivingEntityUseItemEvent.Start(this, stack, stack.m_41720_().m_8105_(stack));
        int duration = net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(start) ? -1 : start.getDuration();
        if (duration <= 0) return;
        this.useItem = stack;
        this.useItemRemaining = duration;
        this.usedHand = hand;
    }

    public boolean m_6117_() { return !useItem.m_41619_(); }

    /** Lets go of the item in use: Forge's Stop event is posted with the use ticks left, and the use ends. */
    public void m_21253_() {
        if (!useItem.m_41619_()) net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.living.LivingEntityUseItemEvent.Stop(this, useItem, useItemRemaining));
        m_5810_();
    }

    public void m_5810_() {
        this.useItem = net.minecraft.world.item.ItemStack.f_41583_;
        this.useItemRemaining = 0;
    }

    /** One tick of use; when it runs out the item finishes (food is eaten). */
    protected void updateUsingItem() {
        if (useItem.m_41619_()) return;
        if (--useItemRemaining <= 0) {
            net.minecraft.world.item.ItemStack stack = useItem;
            m_5810_();
            m_21008_(usedHand, stack.m_41720_().m_5922_(stack, m_9236_(), this));
        }
    }

    /** Eats the food: its effects are given by their chance, and one item is used. */
    public net.minecraft.world.item.ItemStack m_5584_(net.minecraft.world.level.Level level, net.minecraft.world.item.ItemStack food) {
        net.minecraft.world.food.FoodProperties props = food.m_41720_().m_41473_();
        if (props != null && !level.m_5776_()) {
            for (var effect : props.m_38749_()) {
                if (level.f_46441_.m_188501_() < effect.getValue()) m_7292_(new net.minecraft.world.effect.MobEffectInstance(effect.getKey()));
            }
        }
        food.m_41774_(1);
        return food;
    }

    public net.minecraft.world.entity.HumanoidArm m_5737_() { return net.minecraft.world.entity.HumanoidArm.RIGHT; }

    protected float m_245547_(net.minecraft.world.entity.player.Player rider) { return (float) m_21133_(net.minecraft.world.entity.ai.attributes.Attributes.f_22279_); }

    /** The rider's movement input (none by default). */
    protected net.minecraft.world.phys.Vec3 m_274312_(net.minecraft.world.entity.player.Player rider, net.minecraft.world.phys.Vec3 travel) { return net.minecraft.world.phys.Vec3.f_82478_; }

    public float m_6103_() { return absorptionAmount; }

    public void m_7911_(float amount) { this.absorptionAmount = Math.max(0.0F, amount); }

    public void m_5618_(float yBodyRot) { this.f_20883_ = yBodyRot; }

    public float m_21223_() { return f_19804_.m_135370_(DATA_HEALTH_ID); }

    public void m_21153_(float value) { f_19804_.m_135381_(DATA_HEALTH_ID, Math.max(0, Math.min(value, m_21233_()))); }

    public float m_21233_() {
        AttributeInstance max = m_21051_(Attributes.f_22276_);
        return max == null ? 20.0F : (float) max.m_22135_();
    }

    /**
     * No Forge LivingHealEvent is posted before healing here, unlike Forge, where it may change or
     * cancel the amount.
     */
    public void m_5634_(float amount) { if (m_21223_() > 0) m_21153_(m_21223_() + amount); }

    public boolean m_21224_() { return m_21223_() <= 0; }

    @Override
    public boolean m_6084_() { return super.m_6084_() && m_21223_() > 0; }

    @Override
    public boolean m_6469_(net.minecraft.world.damagesource.DamageSource source, float amount) {
        // Forge's hooks: LivingAttackEvent, then LivingHurtEvent and LivingDamageEvent, each may cancel the damage;
        // the last two may change its amount. An invulnerable or dead entity takes none; a hit shows for 10 ticks; at 0 it dies.
        if (net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.living.LivingAttackEvent(this, source, amount))) return false;
        // This stub has no invulnerability window: every hit lands in full, unlike Minecraft,
        // where hits within invulnerableTime only deal the excess.
        if (m_20147_() || m_21224_()) return false;
        f_20916_ = 10;
        net.minecraftforge.event.entity.living.LivingHurtEvent hurt = new net.minecraftforge.event.entity.living.LivingHurtEvent(this, source, amount);
        if (net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(hurt) || hurt.getAmount() <= 0) return false;
        net.minecraftforge.event.entity.living.LivingDamageEvent event = new net.minecraftforge.event.entity.living.LivingDamageEvent(this, source, hurt.getAmount());
        if (net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(event)) return false;
        // Armour, effects and absorption never reduce the amount in this stub, unlike Minecraft.
        m_21153_(m_21223_() - event.getAmount());
        if (m_21224_()) m_6667_(source);
        return true;
    }

    protected boolean f_20890_;
    public int f_20919_;

    /** Dies (LivingEntity.die): Forge's LivingDeathEvent (cancelled: nothing more), then, once and on the server, the drops. */
    public void m_6667_(net.minecraft.world.damagesource.DamageSource source) {
        if (net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.living.LivingDeathEvent(this, source))) return;
        if (m_213877_() || f_20890_) return;
        f_20890_ = true;
        if (!m_9236_().m_5776_()) dropAllDeathLoot(source);
    }

    /** As dropAllDeathLoot: the drops (custom death loot, equipment) collected, handed to Forge's LivingDropsEvent
     *  (cancelled: none), else spawned in the level. No loot tables or experience here. */
    private void dropAllDeathLoot(net.minecraft.world.damagesource.DamageSource source) {
        captureDrops(new java.util.ArrayList<>());
        // Looting is always 0 and recentlyHit false here, unlike Minecraft, which takes them from
        // the killer and the last hit.
        m_7472_(source, 0, false);
        m_5907_();
        java.util.Collection<net.minecraft.world.entity.item.ItemEntity> drops = captureDrops(null);
        if (!net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.living.LivingDropsEvent(this, source, drops))) drops.forEach(m_9236_()::m_7967_);
    }

    protected void m_7472_(net.minecraft.world.damagesource.DamageSource source, int looting, boolean recentlyHit) { }

    protected void m_5907_() { }

    /** A dead entity's tick: after 20 ticks of death it is removed (on the server). */
    private void tickDeath() {
        if (++f_20919_ >= 20 && !m_9236_().m_5776_() && !m_213877_()) m_146870_();
    }

    /** A fall: Forge's LivingFallEvent first (cancelled: no damage; it may change distance and multiplier), then
     *  ceil((distance - 3) x multiplier) damage from the source. */
    @Override
    public boolean m_142535_(float fallDistance, float multiplier, net.minecraft.world.damagesource.DamageSource source) {
        net.minecraftforge.event.entity.living.LivingFallEvent event = new net.minecraftforge.event.entity.living.LivingFallEvent(this, fallDistance, multiplier);
        if (net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(event)) return false;
        // Jump Boost does not shorten the fall here, unlike Minecraft, which subtracts its level
        // plus one.
        int damage = net.minecraft.util.Mth.m_14167_((event.getDistance() - 3.0F) * event.getDamageMultiplier());
        return damage > 0 && m_6469_(source, damage);
    }

    public ItemStack m_6844_(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.f_41583_); }

    public void m_8061_(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }

    public ItemStack m_21120_(InteractionHand hand) { return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND); }

    public void m_21008_(InteractionHand hand, ItemStack stack) { m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack); }

    public ItemStack m_21205_() { return m_21120_(InteractionHand.MAIN_HAND); }

    public ItemStack m_21206_() { return m_21120_(InteractionHand.OFF_HAND); }

    /**
     * Always false in this stub, unlike Minecraft, which reads the fall-flying shared flag.
     */
    public boolean m_21255_() { return false; }

    /** The four armor slots, feet first. */
    public Iterable<ItemStack> m_6168_() {
        return java.util.List.of(m_6844_(EquipmentSlot.FEET), m_6844_(EquipmentSlot.LEGS), m_6844_(EquipmentSlot.CHEST), m_6844_(EquipmentSlot.HEAD));
    }

    public final net.minecraft.world.entity.WalkAnimationState f_267362_ = new net.minecraft.world.entity.WalkAnimationState();

    private LivingEntity lastHurtByMob;

    /**
     * Nothing sets this here, so it is always null, unlike Minecraft, where a hit from a living
     * attacker records it.
     */
    public LivingEntity m_21188_() { return lastHurtByMob; }

    public MobType m_6336_() { return MobType.f_21640_; }

    /** Ticks left of the current swing (0 when not swinging). */
    public int f_20913_;

}
