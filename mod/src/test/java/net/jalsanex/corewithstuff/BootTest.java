package net.jalsanex.corewithstuff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.mojang.brigadier.tree.RootCommandNode;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import net.threetag.palladium.condition.ConditionSerializer;
import net.threetag.palladium.power.ability.Ability;
import org.junit.jupiter.api.Test;
import standin.Host;

/** The start: the mod boots on the host as Forge and a single-player game start it. */
class BootTest {
    private static final String MAIN_CLASS = "net.jalsanex.corewithstuff.corewithstuff";

    private static ResourceLocation id(String path) { return new ResourceLocation("corewithstuff", path); }

    @Test
    void bootFillsRegistriesChannelsCommandsReloadListenersAndPalladium() {
        assumeTrue(BootTest.class.getClassLoader().getResource(MAIN_CLASS.replace('.', '/') + ".class") != null,
                "the main class is not in the build yet");
        Host host = Host.boot();
        assertEquals(List.of(), host.errors());
        assertEquals(1, host.mods().size());
        assertEquals(MAIN_CLASS, host.mods().get(0).getClass().getName());

        for (DeferredRegister<?> register : DeferredRegister.all()) {
            assertTrue(register.isFilled(), "deferred register of " + register.getRegistryKey().m_135782_() + " not filled");
            for (RegistryObject<?> entry : register.getEntries()) assertTrue(entry.isPresent(), entry.getId() + " not registered");
        }
        assertNotNull(ForgeRegistries.ITEMS.getValue(id("celestial_cheese")));

        Map<ResourceLocation, SimpleChannel> channels = NetworkRegistry.channels();
        for (String channel : List.of("main", "phone_channel", "palladium_gui")) {
            assertTrue(channels.containsKey(id(channel)), "channel " + channel);
            assertFalse(channels.get(id(channel)).messages().isEmpty(), "no packets on " + channel);
        }

        RootCommandNode<CommandSourceStack> root = host.server().m_129892_().m_82094_().getRoot();
        for (String command : List.of("cws-critteradmin", "cws-scale", "cws-nexus", "cws-wormhole", "cws-space")) {
            assertNotNull(root.getChild(command), "command " + command);
        }

        List<String> listeners = host.reloadListeners().stream().map(l -> l.getClass().getSimpleName()).collect(Collectors.toList());
        assertTrue(listeners.containsAll(List.of("PlanetManager", "NexusManager", "AbilityManager", "GuiManager", "MultiblockManager")), listeners.toString());

        assertTrue(Ability.REGISTRY.containsKey(id("dimension_warp")));
        assertTrue(ConditionSerializer.REGISTRY.containsKey(id("block_check")));
        assertTrue(host.server().m_6846_().m_11314_().contains(host.player()));
    }
}
