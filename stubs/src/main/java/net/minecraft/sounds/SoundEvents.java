// Stand-in for Minecraft's SoundEvents: only the members corewithstuff calls.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

/** The sound events the mod plays; each is named after its field, as nothing here plays them. */
public class SoundEvents {
    /**
     * Each sound event here is keyed by its own field name under the minecraft namespace, and none
     * goes into a registry. Minecraft instead keys each event by its dotted sound path and
     * registers it. The three Holder.Reference fields wrap such unregistered events.
     */
    public static final SoundEvent f_11671_ = event("f_11671_");
    public static final SoundEvent f_11681_ = event("f_11681_");
    public static final SoundEvent f_11683_ = event("f_11683_");
    public static final SoundEvent f_11684_ = event("f_11684_");
    public static final SoundEvent f_11702_ = event("f_11702_");
    public static final SoundEvent f_11732_ = event("f_11732_");
    public static final SoundEvent f_11735_ = event("f_11735_");
    public static final SoundEvent f_11736_ = event("f_11736_");
    public static final SoundEvent f_11737_ = event("f_11737_");
    public static final SoundEvent f_11847_ = event("f_11847_");
    public static final SoundEvent f_11871_ = event("f_11871_");
    public static final SoundEvent f_11912_ = event("f_11912_");
    public static final SoundEvent f_11913_ = event("f_11913_");
    public static final SoundEvent f_11914_ = event("f_11914_");
    public static final SoundEvent f_11920_ = event("f_11920_");
    public static final SoundEvent f_11921_ = event("f_11921_");
    public static final SoundEvent f_11923_ = event("f_11923_");
    public static final SoundEvent f_11924_ = event("f_11924_");
    public static final SoundEvent f_11941_ = event("f_11941_");
    public static final SoundEvent f_11979_ = event("f_11979_");
    public static final SoundEvent f_12018_ = event("f_12018_");
    public static final SoundEvent f_12033_ = event("f_12033_");
    public static final Holder.Reference<SoundEvent> f_12209_ = new Holder.Reference<>(event("f_12209_"));
    public static final Holder.Reference<SoundEvent> f_12210_ = new Holder.Reference<>(event("f_12210_"));
    public static final Holder.Reference<SoundEvent> f_12211_ = new Holder.Reference<>(event("f_12211_"));
    public static final SoundEvent f_12275_ = event("f_12275_");
    public static final SoundEvent f_12322_ = event("f_12322_");
    public static final SoundEvent f_12323_ = event("f_12323_");
    public static final SoundEvent f_12354_ = event("f_12354_");
    public static final SoundEvent f_12376_ = event("f_12376_");
    public static final Holder.Reference<SoundEvent> f_12377_ = new Holder.Reference<>(event("f_12377_"));
    public static final SoundEvent f_12382_ = event("f_12382_");
    public static final SoundEvent f_12390_ = event("f_12390_");
    public static final SoundEvent f_12393_ = event("f_12393_");
    public static final SoundEvent f_12420_ = event("f_12420_");
    public static final SoundEvent f_12479_ = event("f_12479_");
    public static final Holder.Reference<SoundEvent> f_12490_ = new Holder.Reference<>(event("f_12490_"));
    public static final SoundEvent f_12493_ = event("f_12493_");
    public static final SoundEvent f_12496_ = event("f_12496_");
    public static final SoundEvent f_12507_ = event("f_12507_");
    public static final SoundEvent f_12508_ = event("f_12508_");
    public static final SoundEvent f_12520_ = event("f_12520_");
    public static final SoundEvent f_12553_ = event("f_12553_");
    public static final SoundEvent f_12554_ = event("f_12554_");
    public static final SoundEvent f_12601_ = event("f_12601_");
    public static final SoundEvent f_12603_ = event("f_12603_");
    public static final SoundEvent f_12635_ = event("f_12635_");
    public static final SoundEvent f_144243_ = event("f_144243_");
    public static final SoundEvent f_215762_ = event("f_215762_");

    private static SoundEvent event(String name) { return SoundEvent.m_262824_(new ResourceLocation("minecraft", name)); }
}
