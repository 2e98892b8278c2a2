// Stand-in for Minecraft's RepositorySource: only the members corewithstuff calls.
package net.minecraft.server.packs.repository;

import java.util.function.Consumer;

/** Hands the packs it finds to the repository. */
@FunctionalInterface
public interface RepositorySource {
    void m_7686_(Consumer<Pack> packs);
}
