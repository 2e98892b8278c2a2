/*
 * Boots the host and checks the mod came up whole: no boot errors, exactly one mod of the expected
 * main class, the mod's reload listeners registered, and the player logged into the server.
 */
package net.jalsanex.corewithstuff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;
import org.junit.jupiter.api.Test;
import standin.Host;

/** The start: the mod boots on the host as Forge and a single-player game start it. */
class BootTest {
    private static final String MAIN_CLASS = "net.jalsanex.corewithstuff.corewithstuff";

    @Test
    void bootConstructsTheModLoadsReloadListenersAndLogsThePlayerIn() {
        Host host = Host.boot();
        assertEquals(List.of(), host.errors());
        assertEquals(1, host.mods().size());
        assertEquals(MAIN_CLASS, host.mods().get(0).getClass().getName());

        List<String> listeners = host.reloadListeners().stream().map(l -> l.getClass().getSimpleName()).collect(Collectors.toList());
        // Uses containsAll, so other listeners may also be present; the full list is printed when
        // a name is missing.
        assertTrue(listeners.containsAll(List.of("PlanetManager", "NexusManager", "AbilityManager", "GuiManager", "MultiblockManager")), listeners.toString());

        assertTrue(host.server().m_6846_().m_11314_().contains(host.player()));
    }
}
