/*
 * Adds `/cws-unlockphone`, which clears the lock from the phone item held in the executing
 * player's main hand. The command needs permission level 2 and the `builtin/quizia` feature flag.
 * On success the item's tag gets lock type 0 and loses its stored password.
 */
package net.jalsanex.corewithstuff.command;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.jalsanex.corewithstuff.feature.FeatureFlagManager;
import net.jalsanex.corewithstuff.item.QuiziaItem;

@Mod.EventBusSubscriber(modid = "corewithstuff", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class UnlockPhoneCommand {

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        dispatcher.register(Commands.m_82127_("cws-unlockphone")
                .requires(source -> source.m_6761_(2) && FeatureFlagManager.hasFlag("builtin/quizia"))
                .executes(context -> {
                    CommandSourceStack source = context.getSource();
                    
                    // Komutu yalnızca bir oyuncu çalıştırabilir
                    if (!source.m_230897_()) {
                        source.m_81352_(Component.m_237113_("Only operators can use this command."));
                        return 0;
                    }

                    ServerPlayer player = source.m_81375_();
                    ItemStack mainHandItem = player.m_21205_();

                    // Oyuncu akıllı telefonu (QuiziaItem) elinde tutuyor mu?
                    if (mainHandItem.m_41720_() instanceof QuiziaItem) {
                        // This gets the item's tag, creating one if the stack has none, so the
                        // writes below always have a tag to change.
                        CompoundTag tag = mainHandItem.m_41784_();
                        
                        tag.m_128405_("LockType", 0); // Telefonu 0 (Kilitsiz) moduna çek
                        // Removing a key that is absent does nothing, so unlocked phones are
                        // handled the same way.
                        tag.m_128473_("PhonePassword"); // Kaydedilmiş şifreyi tamamen sil

                        // The `§a` and `§c` prefixes are legacy formatting codes that colour the
                        // messages green and red.
                        source.m_288197_(() -> Component.m_237113_("§aSuccessfully bypassed and removed the lock screen from this phone!"), true);
                        return 1;
                    } else {
                        source.m_81352_(Component.m_237113_("§cYou must be holding the phone in your main hand!"));
                        return 0;
                    }
                })
        );
    }
}
