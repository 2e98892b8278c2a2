// Stand-in for JEI's VanillaTypes: only the members corewithstuff calls.
package mezz.jei.api.constants;

public class VanillaTypes {
}
