/*
 * Declares seven ranged attributes in a deferred register under the "corewithstuff" id, and
 * attaches each of them to EntityType.f_20532_ when the mod-bus attribute modification event
 * fires. Each attribute is built lazily by its supplier. Each RegistryObject is read with get only
 * inside modifyAttributes, so the register must already be filled when that event is posted.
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

@Mod.EventBusSubscriber(modid = "corewithstuff", bus = Mod.EventBusSubscriber.Bus.MOD)
public class ModAttributes {

    /**
     * Only queues the suppliers below; the attributes are built when Forge processes this
     * register, not when the class loads.
     */
    public static final DeferredRegister<Attribute> ATTRIBUTES =
            DeferredRegister.create(ForgeRegistries.ATTRIBUTES, "corewithstuff");

    /**
     * RangedAttribute takes the translation key, default, minimum and maximum, so FLIGHT defaults
     * to 0 within -1 to 1024; every entry also passes true to m_22084_.
     */
    public static final RegistryObject<Attribute> FLIGHT = ATTRIBUTES.register("flight",
            () -> new RangedAttribute("attribute.name.cws.flight", 0.0D, -1.0D, 1024.0D).m_22084_(true));

    /**
     * Defaults to -1, the bottom of its -1 to 4 range; REALISTIC_FLIGHT below uses the same
     * default and minimum with a cap of 1024.
     */
    public static final RegistryObject<Attribute> FLIGHT_STYLES = ATTRIBUTES.register("flightstyles",
            () -> new RangedAttribute("attribute.name.corewithstuff.flightstyles", -1.0D, -1.0D, 4.0D)
                    .m_22084_(true));

    public static final RegistryObject<Attribute> REALISTIC_FLIGHT = ATTRIBUTES.register("realisticflight",
            () -> new RangedAttribute("attribute.name.corewithstuff.realisticflight", -1.0D, -1.0D, 1024.0D)
                    .m_22084_(true));

    public static final RegistryObject<Attribute> WEB_SWING = ATTRIBUTES.register("web_swing",
            () -> new RangedAttribute("attribute.name.corewithstuff.web_swing", 0.0D, 0.0D, 1024.0D).m_22084_(true));

    /**
     * This attribute and the two after it share a 0 to 1 range with default 0.
     */
    public static final RegistryObject<Attribute> TIME_IMMUNITY = ATTRIBUTES.register("time_immunity",
            () -> new RangedAttribute("attribute.name.corewithstuff.time_immunity", 0.0D, 0.0D, 1.0D).m_22084_(true));

    public static final RegistryObject<Attribute> TRAILS = ATTRIBUTES.register("trails",
            () -> new RangedAttribute("attribute.name.corewithstuff.trails", 0.0D, 0.0D, 1.0D).m_22084_(true));

    public static final RegistryObject<Attribute> RIDEABLE = ATTRIBUTES.register("rideable",
            () -> new RangedAttribute("attribute.name.corewithstuff.rideable", 0.0D, 0.0D, 1.0D).m_22084_(true));

    @SubscribeEvent
    public static void modifyAttributes(EntityAttributeModificationEvent event) {
        // The two-argument add gives the entity type each attribute at that attribute's own
        // default, so FLIGHT_STYLES starts at -1 and WEB_SWING at 0.
        event.add(EntityType.f_20532_, FLIGHT.get());
        event.add(EntityType.f_20532_, FLIGHT_STYLES.get());
        event.add(EntityType.f_20532_, REALISTIC_FLIGHT.get());
        event.add(EntityType.f_20532_, WEB_SWING.get());

        event.add(EntityType.f_20532_, TIME_IMMUNITY.get());
        event.add(EntityType.f_20532_, TRAILS.get());
        event.add(EntityType.f_20532_, RIDEABLE.get());
    }
}
