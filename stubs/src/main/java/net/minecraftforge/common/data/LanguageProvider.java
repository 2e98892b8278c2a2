// Stand-in for Forge's LanguageProvider: only the members corewithstuff calls.
package net.minecraftforge.common.data;

public class LanguageProvider {
}
