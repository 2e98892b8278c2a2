/*
 * While enabled, shows the server player a gold action-bar line made of MESSAGE followed by the
 * string stored in the entity's persistent data under the key named by PROP. It does this on every
 * enabled tick, with no tick interval or cooldown.
 */
package net.jalsanex.corewithstuff.ability;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.threetag.palladium.power.IPowerHolder;
import net.threetag.palladium.power.ability.Ability;
import net.threetag.palladium.power.ability.AbilityInstance;
import net.threetag.palladium.util.property.PalladiumProperty;
import net.threetag.palladium.util.property.StringProperty;

public class PropTellAbility extends Ability {

    public static final PalladiumProperty<String> PROP = new StringProperty("prop")
            .configurable("The name of the property to check");

    public static final PalladiumProperty<String> MESSAGE = new StringProperty("message")
            .configurable("The message to display before the property value");

    public PropTellAbility() {
        // The default key is passed whole to m_128461_ as a single tag name.
        this.withProperty(PROP, "breakdown.Lightning.Color");
        this.withProperty(MESSAGE, "Your Color is: ");
    }

    @Override
    public void tick(LivingEntity entity, AbilityInstance entry, IPowerHolder holder, boolean enabled) {
        if (!enabled || entity.m_9236_().m_5776_()) return;

        if (entity instanceof ServerPlayer player) {
            String propName = entry.getProperty(PROP);
            String message = entry.getProperty(MESSAGE);

            // The value is read from entity, which is the same object as player.
            String propValue = entity.getPersistentData().m_128461_(propName);

            // Plain concatenation: with the default message and a stored value of red, the text is
            // "Your Color is: red".
            Component actionBarText = Component.m_237113_(message + propValue).m_130940_(ChatFormatting.GOLD);

            player.m_5661_(actionBarText, true);
        }
    }
}
