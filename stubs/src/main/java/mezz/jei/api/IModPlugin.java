// Stand-in for JEI's IModPlugin: only the members corewithstuff calls.
package mezz.jei.api;

public interface IModPlugin {
}
