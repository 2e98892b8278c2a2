/*
 * Defines a mob effect driven by a CustomPotionData definition: it runs that definition's command
 * lists when the effect is applied, on ticks, and when it is removed. Each command has "@s"
 * replaced with the affected entity's name and is dispatched through the entity's server.
 * Attribute modifiers added by the loader go through the inherited add and remove logic, which
 * runs before the commands.
 */
package net.jalsanex.corewithstuff.potion;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeMap;

public class CWSCustomEffect extends MobEffect {
    private final CustomPotionData data;

    public CWSCustomEffect(MobEffectCategory category, int color, CustomPotionData data) {
        super(category, color);
        this.data = data;
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        // The result depends only on whether onTickCommands has entries; duration and amplifier
        // are ignored.
        return !data.onTickCommands.isEmpty(); // Eğer tick komutu varsa her tick çalışsın
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        // Commands run only when the entity has a server. Every literal "@s" is replaced with the
        // entity's name string, so the command targets that name.
        if (!entity.m_9236_().f_46443_ && entity.m_20194_() != null) {
            for (String cmd : data.onTickCommands) {
                String parsedCmd = cmd.replace("@s", entity.m_6302_());
                entity.m_20194_().m_129892_().m_230957_(entity.m_20203_().m_81325_(2).m_81324_(), parsedCmd);
            }
        }
    }

    @Override
    public void m_6385_(LivingEntity entity, AttributeMap attributeMap, int amplifier) {
        // super is called first so the inherited attribute handling runs before the apply
        // commands.
        super.m_6385_(entity, attributeMap, amplifier);
        if (!entity.m_9236_().f_46443_ && entity.m_20194_() != null) {
            for (String cmd : data.onApplyCommands) {
                String parsedCmd = cmd.replace("@s", entity.m_6302_());
                entity.m_20194_().m_129892_().m_230957_(entity.m_20203_().m_81325_(2).m_81324_(), parsedCmd);
            }
        }
    }

    @Override
    public void m_6386_(LivingEntity entity, AttributeMap attributeMap, int amplifier) {
        // super is called first here as well, so modifiers are removed before the remove commands
        // run.
        super.m_6386_(entity, attributeMap, amplifier);
        if (!entity.m_9236_().f_46443_ && entity.m_20194_() != null) {
            for (String cmd : data.onRemoveCommands) {
                String parsedCmd = cmd.replace("@s", entity.m_6302_());
                entity.m_20194_().m_129892_().m_230957_(entity.m_20203_().m_81325_(2).m_81324_(), parsedCmd);
            }
        }
    }
}
