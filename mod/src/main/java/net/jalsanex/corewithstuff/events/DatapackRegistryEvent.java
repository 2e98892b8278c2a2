/*
 * Offers the built-in server datapacks bundled under datapacks/<id> in the mod's own file, one
 * pack per registerPack call. A pack whose id "builtin/<id>" appears in the feature scanner's
 * requested set is marked required and given the automatic source; the rest are added as optional
 * packs with the non-automatic source.
 */
package net.jalsanex.corewithstuff.events;

import java.nio.file.Path;
import java.util.Set;
import java.util.function.BiConsumer;

import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraftforge.event.AddPackFindersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.resource.PathPackResources;
import net.jalsanex.corewithstuff.feature.GlobalFeatureScanner;

@Mod.EventBusSubscriber(modid = "corewithstuff", bus = Mod.EventBusSubscriber.Bus.MOD)
public class DatapackRegistryEvent {

    @SubscribeEvent
    public static void addPackFinders(final AddPackFindersEvent event) {

        // Client resource packs are left alone; only server data packs are added.
        if (event.getPackType() == PackType.SERVER_DATA) {

            Set<String> requestedFeatures = GlobalFeatureScanner.getRequestedFeatures();

            // The two sources differ only in whether they add their packs automatically; both
            // label the pack title as built-in.
            PackSource OPTIONAL_SOURCE = createSource(false);
            PackSource AUTOMATIC_SOURCE = createSource(true);

            BiConsumer<String, String> registerPack = (id, title) -> {
                Path path = ModList.get().getModFileById("corewithstuff").getFile().findResource("datapacks/" + id);
                String featureId = "builtin/" + id;
                boolean isRequested = requestedFeatures.contains(featureId);

                // Pack creation reads the pack's metadata and gives null when it cannot, in which
                // case the pack is skipped; added packs go to the top of the pack order.
                Pack pack = Pack.m_245429_(
                        featureId,
                        Component.m_237113_("CoreWithStuff: " + title),
                        isRequested,
                        name -> new PathPackResources(name, true, path),
                        PackType.SERVER_DATA,
                        Pack.Position.TOP,
                        isRequested ? AUTOMATIC_SOURCE : OPTIONAL_SOURCE
                );

                if (pack != null) {
                    event.addRepositorySource(packConsumer -> packConsumer.accept(pack));
                }
            };

            registerPack.accept("quizia", "Quizia");
            registerPack.accept("space_travel", "Space System");
            registerPack.accept("block_mixer", "Block Mixer");
            registerPack.accept("elevator", "Elevator");
            registerPack.accept("fabricator", "Fabricator");
            registerPack.accept("player_sensor", "Player Sensor");
            registerPack.accept("plushie", "Plushie");
            registerPack.accept("time_control", "Time Control");
            registerPack.accept("scaling", "Entity Scaling");
            registerPack.accept("chromatix", "Chromatix Blocks");
        }
    }

    /**
     * Wraps a pack title in the built-in source label and reports the given automatic flag.
     */
    private static PackSource createSource(boolean automatic) {
        return new PackSource() {
            @Override
            public Component m_10540_(Component component) {
                return Component.m_237110_("pack.nameAndSource", new Object[]{component, Component.m_237115_("pack.source.builtin")});
            }
            @Override
            public boolean m_245251_() { return automatic; }
        };
    }
}
