/*
 * Drives a grappling hook on the server for a ServerPlayer, comparing each tick's enabled flag
 * with a "grapple_ability_active" flag kept in the player's persistent data, so every tick falls
 * into one of three cases. On the rising edge it builds a GrapplingHookEntity owned by the player,
 * sets it up from the rope, head item and speed properties, throws it and adds it to the level.
 * While held, it finds the player's hook and uses "grapple_was_stuck" and "grapple_swing_timer" to
 * play a hit sound once and a repeating swing sound. On the falling edge, which lastTick forces,
 * it discards the player's hooks and may boost the player.
 */
package net.jalsanex.corewithstuff.ability;

import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import net.threetag.palladium.power.IPowerHolder;
import net.threetag.palladium.power.ability.Ability;
import net.threetag.palladium.power.ability.AbilityInstance;
import net.threetag.palladium.util.property.BooleanProperty;
import net.threetag.palladium.util.property.DoubleProperty;
import net.threetag.palladium.util.property.IntegerProperty;
import net.threetag.palladium.util.property.PalladiumProperty;
import net.threetag.palladium.util.property.StringProperty;
import net.jalsanex.corewithstuff.entity.GrapplingHookEntity;
import net.jalsanex.corewithstuff.registry.ModEntities;

public class GrapplingHookAbility extends Ability {

    public static final PalladiumProperty<Boolean> USE_TEXTURE = new BooleanProperty("use_texture")
            .configurable("True to use a texture, False to use a solid color.");
    public static final PalladiumProperty<String> ROPE_TEXTURE = new StringProperty("rope_texture")
            .configurable("Texture location (e.g. corewithstuff:textures/entity/rope.png)");
    public static final PalladiumProperty<Integer> ROPE_COLOR = new IntegerProperty("rope_color")
            .configurable("Decimal color code if not using texture");
    public static final PalladiumProperty<String> HEAD_ITEM = new StringProperty("head_item")
            .configurable("Registry name of the hook head");
    /**
     * The stored key is "hook_length", but the value is used only as the speed argument of the
     * throw call in tick.
     */
    public static final PalladiumProperty<Double> HOOK_LENGTH_SPEED = new DoubleProperty("hook_length")
            .configurable("Speed/Length of the throw (Default 2.5)");
    public static final PalladiumProperty<Boolean> DO_EXIT_BOOST = new BooleanProperty("do_exit_boost")
            .configurable("Does detaching launch the player?");
    public static final PalladiumProperty<Double> EXIT_BOOST_AMOUNT = new DoubleProperty("exit_boost_amount")
            .configurable("Multiplier for the exit boost velocity (Default 1.5)");

    public static final PalladiumProperty<Boolean> PLAY_THROW_SOUND = new BooleanProperty("play_throw_sound")
            .configurable("Play sound when thrown?");
    public static final PalladiumProperty<String> THROW_SOUND_ID = new StringProperty("throw_sound_id")
            .configurable("Sound to play when thrown");

    public static final PalladiumProperty<Boolean> PLAY_HIT_SOUND = new BooleanProperty("play_hit_sound")
            .configurable("Play sound when hook hits a block?");
    public static final PalladiumProperty<String> HIT_SOUND_ID = new StringProperty("hit_sound_id")
            .configurable("Sound to play when hook lands");

    public static final PalladiumProperty<Boolean> PLAY_SWING_SOUND = new BooleanProperty("play_swing_sound")
            .configurable("Play continuous sound while swinging?");
    public static final PalladiumProperty<String> SWING_SOUND_ID = new StringProperty("swing_sound_id")
            .configurable("Sound to play while swinging");

    public GrapplingHookAbility() {
        this.withProperty(USE_TEXTURE, false);
        this.withProperty(ROPE_TEXTURE, "");
        // 0xFFFFFF is 16777215 in decimal; it is used only when USE_TEXTURE is false.
        this.withProperty(ROPE_COLOR, 0xFFFFFF);
        this.withProperty(HEAD_ITEM, "minecraft:cobweb");
        this.withProperty(HOOK_LENGTH_SPEED, 2.5);
        this.withProperty(DO_EXIT_BOOST, true);
        this.withProperty(EXIT_BOOST_AMOUNT, 1.5);

        this.withProperty(PLAY_THROW_SOUND, true);
        this.withProperty(THROW_SOUND_ID, "minecraft:entity.fishing_bobber.throw");

        this.withProperty(PLAY_HIT_SOUND, true);
        this.withProperty(HIT_SOUND_ID, "minecraft:block.stone.hit");

        this.withProperty(PLAY_SWING_SOUND, false);
        this.withProperty(SWING_SOUND_ID, "minecraft:item.elytra.flying");
    }

    /** A removed power gets no more ticks: this clears what the disabled tick clears. */
    @Override
    public void lastTick(LivingEntity entity, AbilityInstance instance, IPowerHolder holder, boolean enabled) {
        // Passing false runs the falling-edge branch if the active flag is set; if it is not set,
        // neither branch matches and nothing happens.
        tick(entity, instance, holder, false);
    }

    @Override
    public void tick(LivingEntity entity, AbilityInstance entry, IPowerHolder holder, boolean enabled) {
        // State is kept only for a ServerPlayer, and nothing runs when the level reports m_5776_.
        if (entity.m_9236_().m_5776_() || !(entity instanceof ServerPlayer player)) return;

        CompoundTag pData = player.getPersistentData();
        // This flag holds the previous tick's enabled value; when both it and enabled are false,
        // the tick does nothing.
        boolean wasEnabled = pData.m_128471_("grapple_ability_active");
        Level level = player.m_9236_();

        // The flags are cleared before the hooks are removed, so the next enabled tick is treated
        // as a new throw.
        if (!enabled && wasEnabled) {
            pData.m_128379_("grapple_ability_active", false);
            pData.m_128379_("grapple_was_stuck", false);

            boolean isDetaching = false;
            boolean wasStuck = false;

            // Every hook in the box whose owner id matches the player's m_19879_ is discarded, not
            // only the first, so duplicates are removed too; a hook outside the box grown by 64.0
            // is not found.
            List<GrapplingHookEntity> hooks = level.m_45976_(GrapplingHookEntity.class, player.m_20191_().m_82400_(64.0));
            for (GrapplingHookEntity h : hooks) {
                if (h.getPlayerOwnerId() == player.m_19879_()) {
                    isDetaching = true;
                    if (h.isStuck()) {
                        wasStuck = true;
                    }
                    h.m_146870_();
                }
            }

            // The detach sound and boost need at least one owned hook to have been found; with
            // none, the branch returns silently.
            if (isDetaching) {
                // The boost needs any removed hook to have been stuck; e.g. look (0, 0, 1) with
                // the default 1.5 gives (0, 0.4, 1.5).
                if (wasStuck && entry.getProperty(DO_EXIT_BOOST)) {
                    double boostMult = entry.getProperty(EXIT_BOOST_AMOUNT);
                    Vec3 look = player.m_20154_();

                    // Launch along the look direction with a small upward kick
                    Vec3 boost = new Vec3(look.f_82479_ * boostMult, look.f_82480_ * boostMult + 0.4, look.f_82481_ * boostMult);
                    // The boost is added to the current motion rather than replacing it, so
                    // existing momentum carries through.
                    player.m_20256_(player.m_20184_().m_82549_(boost));
                    player.f_19864_ = true;
                }
                level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_12033_, SoundSource.PLAYERS, 1.0F, 1.0F);
            }
            return;
        }

        // Resetting the stuck flag and the timer to 0 means the first stuck tick of this throw
        // plays the hit sound and, if enabled, the swing sound at once.
        if (enabled && !wasEnabled) {
            pData.m_128379_("grapple_ability_active", true);
            pData.m_128379_("grapple_was_stuck", false);
            pData.m_128405_("grapple_swing_timer", 0);

            if (entry.getProperty(PLAY_THROW_SOUND)) {
                ResourceLocation throwSoundId = new ResourceLocation(entry.getProperty(THROW_SOUND_ID));
                SoundEvent throwSound = BuiltInRegistries.f_256894_.m_7745_(throwSoundId);
                if (throwSound != null) {
                    // The pitch is 0.4 divided by (r * 0.4 + 0.8), where r is the m_188501_ value;
                    // e.g. r = 0.5 gives 0.4 / 1.0 = 0.4.
                    level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), throwSound, SoundSource.PLAYERS, 0.5F, 0.4F / (level.m_213780_().m_188501_() * 0.4F + 0.8F));
                }
            }

            GrapplingHookEntity hook = new GrapplingHookEntity(ModEntities.GRAPPLING_HOOK.get(), level);
            hook.setPlayerOwner(player);
            // The hook starts at the player's x and z, 0.1 below the m_20188_ height.
            hook.m_6034_(player.m_20185_(), player.m_20188_() - 0.1, player.m_20189_());

            // In color mode the rope texture is set to an empty string as well as the color being
            // set.
            if (entry.getProperty(USE_TEXTURE)) {
                hook.setRopeTexture(entry.getProperty(ROPE_TEXTURE));
            } else {
                hook.setRopeColor(entry.getProperty(ROPE_COLOR));
                hook.setRopeTexture("");
            }

            String headItemName = entry.getProperty(HEAD_ITEM);
            ResourceLocation rl = new ResourceLocation(headItemName);
            Item headItem = ForgeRegistries.ITEMS.getValue(rl);

            // If the registry lookup returns null, setHeadItem is never called.
            if (headItem != null) {
                hook.setHeadItem(new ItemStack(headItem));
            }

            // The double property is narrowed to float; the default 2.5 becomes 2.5F, passed with
            // 0.0F and 1.0F as the other arguments.
            float speed = entry.getProperty(HOOK_LENGTH_SPEED).floatValue();
            hook.m_37251_(player, player.m_146909_(), player.m_146908_(), 0.0F, speed, 1.0F);

            level.m_7967_(hook);
        }

        else if (enabled && wasEnabled) {
            // Only the first owned hook found is tracked; if there is none, nothing changes and
            // the ability stays active until disabled.
            GrapplingHookEntity activeHook = null;
            List<GrapplingHookEntity> hooks = level.m_45976_(GrapplingHookEntity.class, player.m_20191_().m_82400_(64.0));
            for (GrapplingHookEntity h : hooks) {
                if (h.getPlayerOwnerId() == player.m_19879_()) {
                    activeHook = h;
                    break;
                }
            }

            if (activeHook != null) {
                boolean isStuckCurrently = activeHook.isStuck();
                boolean wasStuckPreviously = pData.m_128471_("grapple_was_stuck");

                // The hit sound plays only on the tick the hook goes from not stuck to stuck, at
                // the hook's position.
                if (isStuckCurrently && !wasStuckPreviously) {
                    if (entry.getProperty(PLAY_HIT_SOUND)) {
                        ResourceLocation hitSoundId = new ResourceLocation(entry.getProperty(HIT_SOUND_ID));
                        SoundEvent hitSound = BuiltInRegistries.f_256894_.m_7745_(hitSoundId);
                        if (hitSound != null) {
                            level.m_6263_(null, activeHook.m_20185_(), activeHook.m_20186_(), activeHook.m_20189_(), hitSound, SoundSource.PLAYERS, 1.0F, 1.0F);
                        }
                    }
                }

                // Saved every tick so the next tick can detect the change to stuck.
                pData.m_128379_("grapple_was_stuck", isStuckCurrently);

                if (isStuckCurrently) {
                    // Swing sound repeats every 30 ticks while attached
                    int swingTimer = pData.m_128451_("grapple_swing_timer");

                    // Trace: a timer at 0 plays the sound and reloads 30; later ticks count down
                    // 29, 28 … 0, and the tick that finds 0 plays again. The timer runs even when
                    // PLAY_SWING_SOUND is false, and it keeps its value while the hook is unstuck.
                    if (swingTimer <= 0) {
                        if (entry.getProperty(PLAY_SWING_SOUND)) {
                            ResourceLocation swingSoundId = new ResourceLocation(entry.getProperty(SWING_SOUND_ID));
                            SoundEvent swingSound = BuiltInRegistries.f_256894_.m_7745_(swingSoundId);
                            if (swingSound != null) {
                                level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), swingSound, SoundSource.PLAYERS, 0.4F, 1.0F);
                            }
                        }
                        swingTimer = 30;
                    } else {
                        swingTimer--;
                    }
                    pData.m_128405_("grapple_swing_timer", swingTimer);
                }
            }
        }
    }
}
