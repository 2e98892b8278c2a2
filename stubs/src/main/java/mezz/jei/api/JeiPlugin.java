// Stand-in for JEI's JeiPlugin: only the members corewithstuff calls.
package mezz.jei.api;

public @interface JeiPlugin {
}
