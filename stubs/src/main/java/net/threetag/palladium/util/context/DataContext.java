// Stand-in for Palladium's DataContext: only the members corewithstuff calls.
package net.threetag.palladium.util.context;

public class DataContext {
}
