/*
 * Bridges a web-swing ability between the two sides. On the side where the level's f_46443_ is
 * true, each tick passes the player, the instance and the enabled state to
 * PalladiumClientUpdater.update. On the other side it holds the WEB_SWING attribute at 1.0 while
 * enabled. lastTick sends a disabled update on the client side and sets the attribute to 0.0 on
 * the server side. The tuning properties are not read here; they travel with the instance handed
 * to the updater.
 */
package net.jalsanex.corewithstuff.ability;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.threetag.palladium.power.IPowerHolder;
import net.threetag.palladium.power.ability.Ability;
import net.threetag.palladium.power.ability.AbilityInstance;
import net.threetag.palladium.util.property.DoubleProperty;
import net.threetag.palladium.util.property.IntegerProperty;
import net.threetag.palladium.util.property.PalladiumProperty;
import net.threetag.palladium.util.property.StringProperty;
import net.jalsanex.corewithstuff.compat.PalladiumClientUpdater;
import net.jalsanex.corewithstuff.init.ModAttributes;

public class WebSwingAbility extends Ability {
    public static final PalladiumProperty<Double> MAX_REACH = new DoubleProperty("max_reach").configurable("Max raycast distance for shooting web (Default 80.0)");
    public static final PalladiumProperty<Double> SCROLL_SPEED = new DoubleProperty("scroll_speed").configurable("Speed of scrolling up/down the web (Default 1.2)");
    public static final PalladiumProperty<Double> PENDULUM_PULL = new DoubleProperty("pendulum_pull").configurable("Strength of the pendulum tension/correction (Default 0.35)");
    public static final PalladiumProperty<Double> FLIP_BOOST = new DoubleProperty("flip_boost").configurable("Momentum gained when pressing jump to flip (Default 1.2)");
    public static final PalladiumProperty<Double> MAX_SPEED = new DoubleProperty("max_speed").configurable("Maximum swing velocity (Default 4.5)");
    public static final PalladiumProperty<Double> GRAVITY_PULL = new DoubleProperty("gravity_pull").configurable("Downward pull while swinging (Default 0.07)");
    /**
     * The colour is stored as text in "#RRGGBB" form rather than as a number.
     */
    public static final PalladiumProperty<String> ROPE_COLOR_HEX = new StringProperty("rope_color_hex").configurable("Hex color code for the web (Default #FFFFFF)");
    public static final PalladiumProperty<Integer> ROPE_SEGMENTS = new IntegerProperty("rope_segments").configurable("Number of segments for physics rendering (Default 15)");
    public static final PalladiumProperty<String> SHOOT_SOUND_ID = new StringProperty("shoot_sound_id").configurable("Sound played when web attaches (Default slime_block_place)");
    public static final PalladiumProperty<String> FLIP_SOUND_ID = new StringProperty("flip_sound_id").configurable("Sound played when flipping off web (Default phantom_flap)");

    public WebSwingAbility() {
        this.withProperty(MAX_REACH, 80.0);
        this.withProperty(SCROLL_SPEED, 1.2);
        this.withProperty(PENDULUM_PULL, 0.35);
        this.withProperty(FLIP_BOOST, 1.2);
        this.withProperty(MAX_SPEED, 4.5);
        this.withProperty(GRAVITY_PULL, 0.07);
        this.withProperty(ROPE_COLOR_HEX, "#FFFFFF"); 
        this.withProperty(ROPE_SEGMENTS, 15);
        // Sound ids are namespaced strings in "namespace:path" form.
        this.withProperty(SHOOT_SOUND_ID, "minecraft:block.slime_block.place");
        this.withProperty(FLIP_SOUND_ID, "minecraft:entity.phantom.flap");
    }

    @Override
    public void tick(LivingEntity entity, AbilityInstance instance, IPowerHolder holder, boolean enabled) {
        // Only players are handled; any other LivingEntity holding this ability is ignored.
        if (entity instanceof Player player) {
            // İSTEMCİYİ GÜNCELLE
            if (entity.m_9236_().f_46443_) {
                // The nested lambda means the updater call runs only on the physical client, and
                // the inner supplier is never run on a dedicated server.
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> PalladiumClientUpdater.update(player, instance, enabled));
            } else {
                // SUNUCU TARAFINDA WEB SWING ÖZELLİĞİNİ 1 TUT
                AttributeInstance webSwingAttr = player.m_21051_(ModAttributes.WEB_SWING.get());
                // The attribute is written only when enabled and its m_22115_ value is not already
                // 1.0, so steady ticks do not set it again. Disabled ticks never lower it; only
                // lastTick sets it back to 0.0.
                if (webSwingAttr != null && enabled && webSwingAttr.m_22115_() != 1.0) webSwingAttr.m_22100_(1.0);
            }
        }
    }

    @Override
    public void lastTick(LivingEntity entity, AbilityInstance instance, IPowerHolder holder, boolean enabled) {
        if (entity instanceof Player player) {
            // İSTEMCİYİ SIFIRLA
            if (entity.m_9236_().f_46443_) {
                // false is passed no matter what the enabled argument is, so the client side is
                // always sent the off state when the ability ends.
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> PalladiumClientUpdater.update(player, instance, false));
            } else {
                // SUNUCUDA WEB SWING ÖZELLİĞİNİ 0'A SIFIRLA
                AttributeInstance webSwingAttr = player.m_21051_(ModAttributes.WEB_SWING.get());
                // This is the only place that lowers the attribute, and it writes only when the
                // value is not already 0.0.
                if (webSwingAttr != null && webSwingAttr.m_22115_() != 0.0) webSwingAttr.m_22100_(0.0);
            }
        }
    }
}
