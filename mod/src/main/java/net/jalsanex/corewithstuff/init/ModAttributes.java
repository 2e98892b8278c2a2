/*
 * Declares eight custom entity attributes in a deferred attribute register under the corewithstuff
 * namespace and attaches all of them to one vanilla entity type. Each attribute is built lazily by
 * its supplier, so the RegistryObject fields stay empty until ATTRIBUTES is on the mod event bus
 * and registration has run. modifyAttributes then reads each field with get().
 */
package net.jalsanex.corewithstuff.init;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraftforge.event.entity.EntityAttributeModificationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Bus MOD is required because EntityAttributeModificationEvent is posted on the mod event bus, not
 * the game bus.
 */
@Mod.EventBusSubscriber(modid = "corewithstuff", bus = Mod.EventBusSubscriber.Bus.MOD)
public class ModAttributes {

    public static final DeferredRegister<Attribute> ATTRIBUTES =
            DeferredRegister.create(ForgeRegistries.ATTRIBUTES, "corewithstuff");
    /**
     * RangedAttribute takes description key, default, minimum and maximum, and clamps values into
     * that range. FLIGHT starts at 0 and accepts -1 to 1024.
     */
    public static final RegistryObject<Attribute> FLIGHT = ModAttributes.ATTRIBUTES.register("flight",
            () -> new RangedAttribute("attribute.name.cws.flight", 0, -1, 1024.0D).m_22084_(true));

    /**
     * Worked example: the default of -1 equals the minimum, and a modifier pushing the value to 5
     * is clamped back to 4.
     */
    public static final RegistryObject<Attribute> FLIGHT_STYLES = ModAttributes.ATTRIBUTES.register("flightstyles",
            () -> new RangedAttribute("attribute.name.corewithstuff.flightstyles", -1, -1, 4).m_22084_(true));
    public static final RegistryObject<Attribute> REALISTIC_FLIGHT = ModAttributes.ATTRIBUTES.register("realisticflight",
            () -> new RangedAttribute("attribute.name.corewithstuff.realisticflight", -1, -1, 1024.0D).m_22084_(true));
    public static final RegistryObject<Attribute> WEB_SWING = ATTRIBUTES.register("web_swing",
            () -> new RangedAttribute("attribute.name.corewithstuff.web_swing", 0.0D, 0.0D, 1024.0D)
                    .m_22084_(true));

    /**
     * TIME_IMMUNITY, TRAILS, RIDEABLE and AUTO_FLIGHT all default to 0 and clamp to the range 0 to
     * 1.
     */
    public static final RegistryObject<Attribute> TIME_IMMUNITY = ATTRIBUTES.register("time_immunity",
            () -> new RangedAttribute("attribute.name.corewithstuff.time_immunity", 0.0D, 0.0D, 1.0D).m_22084_(true));

    public static final RegistryObject<Attribute> TRAILS = ATTRIBUTES.register("trails",
            () -> new RangedAttribute("attribute.name.corewithstuff.trails", 0.0D, 0.0D, 1.0D).m_22084_(true));

    public static final RegistryObject<Attribute> RIDEABLE = ATTRIBUTES.register("rideable",
            () -> new RangedAttribute("attribute.name.corewithstuff.rideable", 0.0D, 0.0D, 1.0D).m_22084_(true));   public static final RegistryObject<Attribute> AUTO_FLIGHT = ModAttributes.ATTRIBUTES.register("auto_flight",
            () -> new RangedAttribute("attribute.name.corewithstuff.auto_flight", 0, 0, 1.0D).m_22084_(true));

    @SubscribeEvent
    public static void modifyAttributes(EntityAttributeModificationEvent event) {
        // add without a value gives f_20532_ each attribute at its default: -1 for FLIGHT_STYLES
        // and REALISTIC_FLIGHT, 0 for the rest.
        event.add(EntityType.f_20532_, FLIGHT.get());
        event.add(EntityType.f_20532_, FLIGHT_STYLES.get());
        event.add(EntityType.f_20532_, REALISTIC_FLIGHT.get());
        event.add(EntityType.f_20532_, WEB_SWING.get());
        event.add(EntityType.f_20532_, TIME_IMMUNITY.get());
        event.add(EntityType.f_20532_, TRAILS.get());
        event.add(EntityType.f_20532_, RIDEABLE.get());
        event.add(EntityType.f_20532_, AUTO_FLIGHT.get());

    }
}
