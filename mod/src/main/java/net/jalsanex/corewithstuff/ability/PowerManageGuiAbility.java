/*
 * While enabled, sends the server player a MANAGE power GUI that lists their own powers minus any
 * blacklisted ids, optionally playing a sound first. A wall-clock timestamp stored under
 * gui_cooldown in persistent data limits sending to once per 1.5 seconds, so an ability that stays
 * enabled keeps reopening the GUI at that rate. Two private helpers read the instance's properties
 * on each call: one filters the blacklist and one resolves and plays the sound.
 */
package net.jalsanex.corewithstuff.ability;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.registries.ForgeRegistries;
import net.threetag.palladium.power.IPowerHolder;
import net.threetag.palladium.power.SuperpowerUtil;
import net.threetag.palladium.power.ability.Ability;
import net.threetag.palladium.power.ability.AbilityInstance;
import net.threetag.palladium.util.property.BooleanProperty;
import net.threetag.palladium.util.property.PalladiumProperty;
import net.threetag.palladium.util.property.StringProperty;
import net.jalsanex.corewithstuff.network.PalladiumPacketHandler;
import net.jalsanex.corewithstuff.network.PowerGuiMode;
import net.jalsanex.corewithstuff.network.S2CPowerGuiPacket;

public class PowerManageGuiAbility extends Ability {

    /**
     * The blacklist is checked only while USE_BLACKLIST is true; BLACKLIST holds comma-separated
     * ids that are compared with ResourceLocation.toString().
     */
    public static final PalladiumProperty<Boolean> USE_BLACKLIST = new BooleanProperty("use_blacklist").configurable("Enable deletion blacklist");
    public static final PalladiumProperty<String> BLACKLIST = new StringProperty("blacklist").configurable("Powers that cannot be deleted (comma-separated ResourceLocation IDs)");
    public static final PalladiumProperty<Boolean> PLAY_SOUND = new BooleanProperty("play_sound").configurable("Play sound on open");
    public static final PalladiumProperty<String> SOUND_ID = new StringProperty("sound_id").configurable("Sound played on GUI open");

    public PowerManageGuiAbility() {
        this.withProperty(USE_BLACKLIST, false)
                .withProperty(BLACKLIST, "")
                .withProperty(PLAY_SOUND, true)
                .withProperty(SOUND_ID, "minecraft:entity.ui.button.click");
    }
    @Override
    public void tick(LivingEntity entity, AbilityInstance instance, IPowerHolder holder, boolean enabled) {
        if (!enabled || entity.m_9236_().m_5776_()) return;
        if(!(entity instanceof ServerPlayer player)) return;

        // Uses real milliseconds rather than ticks, so the cooldown follows wall-clock time.
        long now = System.currentTimeMillis();
        CompoundTag pData = player.getPersistentData();

        // Reopen the GUI at most once every 1.5 seconds
        if (pData.m_128441_("gui_cooldown") && now - pData.m_128454_("gui_cooldown") < 1500L) {
            return;
        }


        // The timestamp is stored before the list is built, so even a tick that ends with an empty
        // list starts a new wait. For example, with 10000 stored, now 11200 gives 1200 < 1500 and
        // is skipped, while now 11600 passes.
        pData.m_128356_("gui_cooldown", now);

        List<ResourceLocation> displayPowers = new ArrayList<>();


        for (ResourceLocation id : SuperpowerUtil.getSuperpowerIds(player)) {
            if (!isBlacklisted(id, instance)) {
                displayPowers.add(id);
            }
        }

        // Nothing is played or sent when the player has no powers or every power is blacklisted.
        if (displayPowers.isEmpty()) return;

        playSound(player, instance);
        // The packet goes only to this player, and the sound plays before it is sent.
        PalladiumPacketHandler.sendToClient(player, new S2CPowerGuiPacket(PowerGuiMode.MANAGE, displayPowers, "", -1));
    }

    private boolean isBlacklisted(ResourceLocation id, AbilityInstance instance) {
        // Entries are trimmed, so "a:b, c:d" matches c:d. Matching is exact string equality, and
        // an empty or null list blacklists nothing.
        if (!instance.getProperty(USE_BLACKLIST)) return false;
        String bl = instance.getProperty(BLACKLIST);
        return bl != null && !bl.isEmpty() && Arrays.stream(bl.split(",")).map(String::trim).anyMatch(s -> s.equals(id.toString()));
    }

    private void playSound(ServerPlayer player, AbilityInstance instance) {
        if (!instance.getProperty(PLAY_SOUND)) return;
        String sid = instance.getProperty(SOUND_ID);
        // SOUND_ID has to be a valid resource location string for this constructor. An id that is
        // not in the sound registry gives null, and then no sound plays.
        SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation(sid));
        if (sound != null) player.m_6330_(sound, SoundSource.MASTER, 1f, 1f);
    }
    @Override
    public String getDocumentationDescription() {
        return "Opens a GUI to view and delete your current powers.";
    }
}
