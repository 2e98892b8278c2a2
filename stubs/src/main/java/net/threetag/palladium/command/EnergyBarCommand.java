// Stand-in for Palladium's /energybar command: value|max add|set|subtract <player> <power> <bar> <amount> (level 2).
package net.threetag.palladium.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.threetag.palladium.power.DefaultPowerHolder;
import net.threetag.palladium.power.PowerHandler;
import net.threetag.palladium.power.energybar.EnergyBar;

public class EnergyBarCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        var root = Commands.m_82127_("energybar").requires(s -> s.m_6761_(2));
        for (String type : new String[]{"value", "max"}) {
            var typeNode = Commands.m_82127_(type);
            for (String action : new String[]{"add", "set", "subtract"}) {
                typeNode.then(Commands.m_82127_(action)
                        .then(Commands.m_82129_("player", StringArgumentType.word())
                                .then(Commands.m_82129_("power", ResourceLocationArgument.m_106984_())
                                        .then(Commands.m_82129_("energy_bar", StringArgumentType.word())
                                                .then(Commands.m_82129_("amount", IntegerArgumentType.integer())
                                                        .executes(ctx -> run(ctx, type, action)))))));
            }
            root.then(typeNode);
        }
        dispatcher.register(root);
    }

    private static int run(CommandContext<CommandSourceStack> ctx, String type, String action) {
        ServerPlayer player = ctx.getSource().m_81377_().m_6846_().m_11255_(StringArgumentType.getString(ctx, "player"));
        if (player == null) {
            ctx.getSource().m_81352_(Component.m_237113_("No player found"));
            return 0;
        }
        var powerId = ResourceLocationArgument.m_107011_(ctx, "power");
        String barName = StringArgumentType.getString(ctx, "energy_bar");
        int amount = IntegerArgumentType.getInteger(ctx, "amount");
        for (DefaultPowerHolder holder : PowerHandler.get(player).getHolders()) {
            if (!holder.getPower().getId().equals(powerId)) continue;
            EnergyBar bar = holder.getEnergyBars().get(barName);
            if (bar == null) break;
            int current = type.equals("max") ? bar.getMax() : bar.get();
            int next = switch (action) {
                case "add" -> current + amount;
                case "subtract" -> current - amount;
                default -> amount;
            };
            if (type.equals("max")) bar.setMax(next);
            else bar.set(next);
            return 1;
        }
        ctx.getSource().m_81352_(Component.m_237113_("No energy bar " + barName + " in power " + powerId));
        return 0;
    }
}
