/*
 * Static handlers that apply data received from the server to client-side state. Each writes into
 * one place: the local player's persistent data, another player's persistent data found in the
 * client level, static fields on renderers and screens, or client registries such as trails,
 * beams, emojis and the critter feed. Most return without effect when there is no local player or
 * no level. The trails, beams, critter feed and GPS handlers replace their whole collection on
 * each call, so a packet must carry the full set.
 */
package net.jalsanex.corewithstuff.client;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.jalsanex.corewithstuff.client.render.TrailManager;

@OnlyIn(Dist.CLIENT)
public class ClientPacketHandlers {

    public static void handleFlightStyleSync(int flightStyle) {
        if (Minecraft.m_91087_().f_91074_ != null) {
            // Stored in the animation state from ClientAnimManager, which is created on first use
            // if the player has none yet.
            ClientAnimManager.getFlight(Minecraft.m_91087_().f_91074_).activeFlightStyle = flightStyle;
        }
    }

    public static void handleFlightTagSync(boolean hasTag) {
        if (Minecraft.m_91087_().f_91074_ != null) {
            // hasTag picks between two calls on the local player with the same tag name, so the
            // client copy follows the server's value on every sync.
            if (hasTag) {
                Minecraft.m_91087_().f_91074_.m_20049_("cws_realisticflight");
            } else {
                Minecraft.m_91087_().f_91074_.m_20137_("cws_realisticflight");
            }
        }
    }

    public static void handleOxygenSync(boolean hasOxygen, int x, int y, int z) {
        if (Minecraft.m_91087_().f_91074_ != null) {
            net.minecraft.client.player.LocalPlayer player = Minecraft.m_91087_().f_91074_;
            // The flag and generator coordinates are written on every call, whatever hasOxygen is.
            player.getPersistentData().m_128379_("InOxygenField", hasOxygen);
            player.getPersistentData().m_128405_("OxygenGenX", x);
            player.getPersistentData().m_128405_("OxygenGenY", y);
            player.getPersistentData().m_128405_("OxygenGenZ", z);
            // Only a true packet moves the timeout to the value from m_46467_() plus 40, so at
            // 1000 it becomes 1040. A false packet leaves the old timeout in place, so it is
            // simply no longer extended.
            if (hasOxygen) {
                player.getPersistentData().m_128356_("OxygenTimeout", player.m_9236_().m_46467_() + 40L);
            }
        }
    }

    public static void handleGravitySync(long timeout, double customGravity) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.m_91087_();
        if (mc.f_91074_ != null) {
            // The timeout is stored exactly as the server sent it, unlike the oxygen timeout,
            // which is computed here from a client-side value.
            mc.f_91074_.getPersistentData().m_128356_("GravityTimeout", timeout);
            mc.f_91074_.getPersistentData().m_128347_("GravityFieldValue", customGravity);
        }
    }

    public static void handleRideDataSync(int entityId, boolean isRideable, boolean riderControl, double offsetX, double offsetY, double offsetZ) {
        if (net.minecraft.client.Minecraft.m_91087_().f_91073_ == null) return;
        // Looks up any entity by network id, not just the local player; an unknown id or a
        // non-player entity is ignored.
        net.minecraft.world.entity.Entity entity = net.minecraft.client.Minecraft.m_91087_().f_91073_.m_6815_(entityId);
        if (entity instanceof net.minecraft.world.entity.player.Player player) {
            if (isRideable) {
                player.getPersistentData().m_128379_("cws_is_rideable", true);
                player.getPersistentData().m_128379_("cws_rider_control", riderControl);
                player.getPersistentData().m_128347_("cws_ride_offset_x", offsetX);
                player.getPersistentData().m_128347_("cws_ride_offset_y", offsetY);
                player.getPersistentData().m_128347_("cws_ride_offset_z", offsetZ);
            } else {
                // All five keys are removed when riding is turned off, so no stale offsets or
                // control flag are left for later reads.
                player.getPersistentData().m_128473_("cws_is_rideable");
                player.getPersistentData().m_128473_("cws_rider_control");
                player.getPersistentData().m_128473_("cws_ride_offset_x");
                player.getPersistentData().m_128473_("cws_ride_offset_y");
                player.getPersistentData().m_128473_("cws_ride_offset_z");
            }
        }
    }

    public static void handleCachedScoresSync(java.util.Map<String, Integer> scores) {
        if (net.minecraft.client.Minecraft.m_91087_().f_91074_ == null) return;
        // A fresh tag replaces CWS_CachedScores entirely, so a score missing from this packet
        // disappears rather than keeping its old value.
        net.minecraft.nbt.CompoundTag tag = new net.minecraft.nbt.CompoundTag();
        for (java.util.Map.Entry<String, Integer> entry : scores.entrySet()) {
            tag.m_128405_(entry.getKey(), entry.getValue());
        }
        net.minecraft.client.Minecraft.m_91087_().f_91074_.getPersistentData().m_128365_("CWS_CachedScores", tag);
    }

    public static void handleUnlockedNodesSync(java.util.List<String> nodes) {
        if (net.minecraft.client.Minecraft.m_91087_().f_91074_ == null) return;
        // The list is built anew and stored over the old one, keeping the order the nodes arrived
        // in.
        net.minecraft.nbt.ListTag listTag = new net.minecraft.nbt.ListTag();
        for (String node : nodes) {
            listTag.add(net.minecraft.nbt.StringTag.m_129297_(node));
        }
        net.minecraft.client.Minecraft.m_91087_().f_91074_.getPersistentData().m_128365_("CWS_UnlockedNodes", listTag);
    }

    public static void handleStaffDataSync(java.util.UUID targetUUID, boolean isEnabled, int color, boolean isAuraEnabled) {
        if (net.minecraft.client.Minecraft.m_91087_().f_91073_ == null) return;
        // The target is found by UUID among players in the client level; if that player is not
        // loaded, the update is dropped.
        net.minecraft.world.entity.player.Player player = net.minecraft.client.Minecraft.m_91087_().f_91073_.m_46003_(targetUUID);
        if (player != null) {
            player.getPersistentData().m_128379_("cws_staff_enabled", isEnabled);
            player.getPersistentData().m_128405_("cws_staff_color", color);
            player.getPersistentData().m_128379_("cws_aura_enabled", isAuraEnabled);
            // refreshDisplayName is called after the writes so the display name is recomputed with
            // the new staff values already in place.
            player.refreshDisplayName();
        }
    }

    public static void handleTrailsSync(java.util.Map<String, String> trailData) {
        // Clearing first makes this a full resync, so a trail missing from the map is gone
        // afterwards.
        TrailManager.clearTrails();

        com.google.gson.Gson gson = new com.google.gson.Gson();
        for (java.util.Map.Entry<String, String> entry : trailData.entrySet()) {
            // A trail whose JSON fails to parse or register is logged and skipped, and the rest of
            // the map still loads.
            try {
                TrailManager.TrailDefinition def = gson.fromJson(entry.getValue(), TrailManager.TrailDefinition.class);
                TrailManager.registerTrail(entry.getKey(), def);
            } catch (Exception e) {
                System.out.println("Failed to sync trail from server: " + entry.getKey());
                e.printStackTrace();
            }
        }
    }

    public static void handleBeamsSync(java.util.Map<String, String> beamData) {
        // Full resync like the trails: every beam not in this packet is removed first.
        net.jalsanex.corewithstuff.client.render.BeamManager.clearBeams();

        com.google.gson.Gson gson = new com.google.gson.Gson();
        for (java.util.Map.Entry<String, String> entry : beamData.entrySet()) {
            try {
                net.jalsanex.corewithstuff.client.render.BeamManager.BeamDefinition def =
                        gson.fromJson(entry.getValue(), net.jalsanex.corewithstuff.client.render.BeamManager.BeamDefinition.class);
                net.jalsanex.corewithstuff.client.render.BeamManager.registerBeam(entry.getKey(), def);
            } catch (Exception e) {
                System.out.println("Failed to sync beam from server: " + entry.getKey());
                e.printStackTrace();
            }
        }
    }

    /** The server's answer to a hyperspace jump, handed to the running transit sequence. */
    public static void handleFastTravelResult(boolean success, String message) {
        // A null message becomes an empty literal component, so the controller always gets a
        // non-null text.
        net.jalsanex.corewithstuff.client.gui.HyperspaceTravelController.onServerResult(success,
                net.minecraft.network.chat.Component.m_237113_(message == null ? "" : message));
    }

    public static void handleAnomalySync(double x, double y, double z) {
        net.jalsanex.corewithstuff.client.events.BlackHoleRenderer.bhX = x;
        net.jalsanex.corewithstuff.client.events.BlackHoleRenderer.bhY = y;
        net.jalsanex.corewithstuff.client.events.BlackHoleRenderer.bhZ = z;
        // Sets the anomaly position and marks it spawned; nothing in this handler ever sets
        // isSpawned back to false.
        net.jalsanex.corewithstuff.client.events.BlackHoleRenderer.isSpawned = true;
    }

    public static void handleCritterSync(net.minecraft.nbt.CompoundTag feedData) {
        // The feed is cleared before the check, so a null tag or one without Posts leaves it
        // empty.
        CritterManager.GLOBAL_FEED.clear();
        if (feedData != null && feedData.m_128441_("Posts")) {
            net.minecraft.nbt.ListTag listTag = feedData.m_128437_("Posts", 10);
            for (int i = 0; i < listTag.size(); i++) {
                CritterManager.GLOBAL_FEED.add(CritterData.Post.fromNBT(listTag.m_128728_(i)));
            }
        }
        
        // Refresh UI if currently viewing a post
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.m_91087_();
        if (mc.f_91080_ instanceof net.jalsanex.corewithstuff.client.CritterScreen critterScreen) {
            if (critterScreen.selectedPost != null) {
                // The open screen still points at a post object from the cleared list, so the
                // selection is looked up again by id in the new feed. If the viewed post is no
                // longer in the feed, the selection becomes null and a screen in VIEW_POST goes
                // back to FEED.
                critterScreen.selectedPost = CritterManager.GLOBAL_FEED.stream()
                    .filter(p -> p.id.equals(critterScreen.selectedPost.id))
                    .findFirst()
                    .orElse(null);
                if (critterScreen.selectedPost == null && critterScreen.state == net.jalsanex.corewithstuff.client.CritterScreen.AppState.VIEW_POST) {
                    critterScreen.state = net.jalsanex.corewithstuff.client.CritterScreen.AppState.FEED;
                }
            }
        }
    }

    public static void handleEmojiSync(String name, byte[] data) {
        // ClientEmojiHandler does its work on the client's executor, and an empty byte array
        // removes the emoji instead of loading one.
        ClientEmojiHandler.handleEmojiData(name, data);
    }

    public static void handleGPSSync(java.util.Map<java.util.UUID, MapAppScreen.GlobalLocation> locations) {
        // Clearing and refilling keeps the same map object, so code holding a reference to
        // globalPlayerLocations sees the new contents.
        MapAppScreen.globalPlayerLocations.clear();
        MapAppScreen.globalPlayerLocations.putAll(locations);
    }

    public static void handleFabricatorSync(java.util.Map<String, Integer> scores, java.util.Map<net.minecraft.resources.ResourceLocation, Boolean> advancements) {
        // The two maps are assigned as passed, not copied, so FabricatorScreen reads exactly the
        // objects this call received.
        net.jalsanex.corewithstuff.client.gui.FabricatorScreen.cachedScores = scores;
        net.jalsanex.corewithstuff.client.gui.FabricatorScreen.cachedAdvancements = advancements;
    }

    public static void handleDirectMessage(String sender, String message) {
        net.jalsanex.corewithstuff.client.PhoneMessages.addMessage(sender, message, false);
        net.minecraft.client.Minecraft.m_91087_().m_91106_().m_120367_(
                net.minecraft.client.resources.sounds.SimpleSoundInstance.m_119752_(net.minecraft.sounds.SoundEvents.f_11871_, 2.0F)
        );
    }

    public static void handleVoiceData(byte[] audioData) {
        net.jalsanex.corewithstuff.client.VoiceEngine.receiveAudioPacket(audioData);
    }

    public static void handlePhoneRing(String targetIgn, int action, String extraData) {
        net.jalsanex.corewithstuff.client.ClientPhoneHandler.handlePhoneRing(targetIgn, action, extraData);
    }

    public static void handleOpenFastTravelGui() {
        // The fast travel screen only opens while a local player exists; otherwise the request is
        // dropped.
        if (net.minecraft.client.Minecraft.m_91087_().f_91074_ != null) {
            net.minecraft.client.Minecraft.m_91087_().m_91152_(new net.jalsanex.corewithstuff.client.gui.FastTravelScreen());
        }
    }
}
