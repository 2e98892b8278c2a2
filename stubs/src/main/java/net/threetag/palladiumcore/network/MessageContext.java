// Stand-in for PalladiumCore's MessageContext: only the members corewithstuff calls.
package net.threetag.palladiumcore.network;

public class MessageContext {
}
