// Stand-in for PalladiumCore's PalladiumCoreForge: only the members corewithstuff calls.
package net.threetag.palladiumcore.forge;

public class PalladiumCoreForge {
}
