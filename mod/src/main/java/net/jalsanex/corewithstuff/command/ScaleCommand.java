/*
 * Builds the cws-scale command tree and turns each parsed command into a call on ScaleManager.
 * register assembles the tree, and buildMathNode supplies the four arithmetic subtrees. Each
 * branch resolves a target collection and a ScaleType, then hands off to one execute helper. That
 * helper applies the ScaleManager operation to the targets and sends one message back through the
 * command source. Write helpers return the target count, read helpers return 1, and a null type or
 * an empty target collection returns 0 with no message.
 */
package net.jalsanex.corewithstuff.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.jalsanex.corewithstuff.feature.FeatureFlagManager;
import net.jalsanex.corewithstuff.util.ScaleManager;
import net.jalsanex.corewithstuff.util.ScaleType;

/**
 * Has no fields, so each command run depends only on its parsed arguments and the ScaleManager
 * calls it makes.
 */
public class ScaleCommand {

    /**
     * The requires predicate is checked before any branch is offered, so the root and every
     * subcommand become available only when source.m_6761_(2) holds and the builtin/scaling flag
     * is set. Some branches place the scale_type word and the entity argument side by side under
     * the same node, so a plain name such as Steve can be parsed as a scale type. For example,
     * cws-scale get Steve makes fromName return null, and the get branch then re-parses Steve
     * through namedTargets and reads BASE for that entity.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Registers the whole cws-scale tree. Every branch that omits an entity argument targets
        // the command source's own entity, wrapped as a one-element list. Each branch that takes a
        // scale type resolves it with ScaleType.fromName, and an unknown name reaches the handler
        // as null, except in get and reset, which read a lone unknown name as an entity name and
        // return 0 for an unknown name followed by an entity, and persist reset, which returns 0.
        dispatcher.register(Commands.m_82127_("cws-scale")
                .requires(source -> source.m_6761_(2) && FeatureFlagManager.hasFlag("builtin/scaling"))

                // cws-scale set [scale_type] <value> [entity] [duration]
                .then(Commands.m_82127_("set")
                        .then(Commands.m_82129_("value", FloatArgumentType.floatArg(0.01f))
                                .executes(c -> executeSet(c.getSource(),
                                        java.util.List.of(c.getSource().m_81374_()),
                                        ScaleType.BASE,
                                        FloatArgumentType.getFloat(c, "value"), 0))
                                .then(Commands.m_82129_("duration", IntegerArgumentType.integer(0))
                                        .executes(c -> executeSet(c.getSource(),
                                                java.util.List.of(c.getSource().m_81374_()),
                                                ScaleType.BASE,
                                                FloatArgumentType.getFloat(c, "value"),
                                                IntegerArgumentType.getInteger(c, "duration"))))
                                .then(Commands.m_82129_("entity", EntityArgument.m_91460_())
                                        .executes(c -> executeSet(c.getSource(),
                                                EntityArgument.m_91461_(c, "entity"),
                                                ScaleType.BASE,
                                                FloatArgumentType.getFloat(c, "value"), 0))
                                        .then(Commands.m_82129_("duration", IntegerArgumentType.integer(0))
                                                .executes(c -> executeSet(c.getSource(),
                                                        EntityArgument.m_91461_(c, "entity"),
                                                        ScaleType.BASE,
                                                        FloatArgumentType.getFloat(c, "value"),
                                                        IntegerArgumentType.getInteger(c, "duration"))))))
                        .then(Commands.m_82129_("scale_type", StringArgumentType.word())
                                .suggests((c, b) -> SharedSuggestionProvider.m_82970_(ScaleType.NAMES, b))
                                .then(Commands.m_82129_("value", FloatArgumentType.floatArg(0.01f))
                                        .executes(c -> executeSet(c.getSource(),
                                                java.util.List.of(c.getSource().m_81374_()),
                                                ScaleType.fromName(StringArgumentType.getString(c, "scale_type")),
                                                FloatArgumentType.getFloat(c, "value"), 0))
                                        .then(Commands.m_82129_("duration", IntegerArgumentType.integer(0))
                                                .executes(c -> executeSet(c.getSource(),
                                                        java.util.List.of(c.getSource().m_81374_()),
                                                        ScaleType.fromName(StringArgumentType.getString(c, "scale_type")),
                                                        FloatArgumentType.getFloat(c, "value"),
                                                        IntegerArgumentType.getInteger(c, "duration"))))
                                        .then(Commands.m_82129_("entity", EntityArgument.m_91460_())
                                                .executes(c -> executeSet(c.getSource(),
                                                        EntityArgument.m_91461_(c, "entity"),
                                                        ScaleType.fromName(StringArgumentType.getString(c, "scale_type")),
                                                        FloatArgumentType.getFloat(c, "value"), 0))
                                                .then(Commands.m_82129_("duration", IntegerArgumentType.integer(0))
                                                        .executes(c -> executeSet(c.getSource(),
                                                                EntityArgument.m_91461_(c, "entity"),
                                                                ScaleType.fromName(StringArgumentType.getString(c, "scale_type")),
                                                                FloatArgumentType.getFloat(c, "value"),
                                                                IntegerArgumentType.getInteger(c, "duration"))))))))

                // cws-scale add/subtract/multiply/divide
                .then(buildMathNode("add"))
                .then(buildMathNode("subtract"))
                .then(buildMathNode("multiply"))
                .then(buildMathNode("divide"))

                // cws-scale get [scale_type] [entity]
                .then(Commands.m_82127_("get")
                        .executes(c -> executeGet(c.getSource(), java.util.List.of(c.getSource().m_81374_()),
                                ScaleType.BASE, false))
                        .then(Commands.m_82129_("scale_type", StringArgumentType.word())
                                .suggests((c, b) -> SharedSuggestionProvider.m_82970_(ScaleType.NAMES, b))
                                .executes(c -> ScaleType.fromName(StringArgumentType.getString(c, "scale_type")) == null
                                        ? executeGet(c.getSource(), namedTargets(c.getSource(), StringArgumentType.getString(c, "scale_type")), ScaleType.BASE, false)
                                        : executeGet(c.getSource(), java.util.List.of(c.getSource().m_81374_()),
                                        ScaleType.fromName(StringArgumentType.getString(c, "scale_type")), false))
                                .then(Commands.m_82129_("entity", EntityArgument.m_91460_())
                                        .executes(c -> executeGet(c.getSource(), EntityArgument.m_91461_(c, "entity"),
                                                ScaleType.fromName(StringArgumentType.getString(c, "scale_type")), false))))
                        .then(Commands.m_82129_("entity", EntityArgument.m_91460_())
                                .executes(c -> executeGet(c.getSource(), EntityArgument.m_91461_(c, "entity"),
                                        ScaleType.BASE, false))))

                // cws-scale compute <scale_type> [entity]
                .then(Commands.m_82127_("compute")
                        .then(Commands.m_82129_("scale_type", StringArgumentType.word())
                                .suggests((c, b) -> SharedSuggestionProvider.m_82970_(ScaleType.NAMES, b))
                                .executes(c -> executeGet(c.getSource(), java.util.List.of(c.getSource().m_81374_()),
                                        ScaleType.fromName(StringArgumentType.getString(c, "scale_type")), true))
                                .then(Commands.m_82129_("entity", EntityArgument.m_91460_())
                                        .executes(c -> executeGet(c.getSource(), EntityArgument.m_91461_(c, "entity"),
                                                ScaleType.fromName(StringArgumentType.getString(c, "scale_type")), true)))))

                // cws-scale delay set/get
                .then(Commands.m_82127_("delay")
                        .then(Commands.m_82127_("set")
                                .then(Commands.m_82129_("ticks", IntegerArgumentType.integer(0))
                                        .executes(c -> executeDelaySet(c.getSource(), java.util.List.of(c.getSource().m_81374_()), ScaleType.BASE, IntegerArgumentType.getInteger(c, "ticks"))))
                                .then(Commands.m_82129_("scale_type", StringArgumentType.word())
                                        .suggests((c, b) -> SharedSuggestionProvider.m_82970_(ScaleType.NAMES, b))
                                        .then(Commands.m_82129_("ticks", IntegerArgumentType.integer(0))
                                                .executes(c -> executeDelaySet(c.getSource(), java.util.List.of(c.getSource().m_81374_()),
                                                        ScaleType.fromName(StringArgumentType.getString(c, "scale_type")),
                                                        IntegerArgumentType.getInteger(c, "ticks"))))))
                        .then(Commands.m_82127_("get")
                                .executes(c -> executeDelayGet(c.getSource(), java.util.List.of(c.getSource().m_81374_()), ScaleType.BASE))
                                .then(Commands.m_82129_("scale_type", StringArgumentType.word())
                                        .suggests((c, b) -> SharedSuggestionProvider.m_82970_(ScaleType.NAMES, b))
                                        .executes(c -> executeDelayGet(c.getSource(), java.util.List.of(c.getSource().m_81374_()),
                                                ScaleType.fromName(StringArgumentType.getString(c, "scale_type")))))))

                // cws-scale persist set/get/reset
                .then(Commands.m_82127_("persist")
                        .then(Commands.m_82127_("set")
                                .then(Commands.m_82129_("value", BoolArgumentType.bool())
                                        .executes(c -> executePersistSet(c.getSource(), java.util.List.of(c.getSource().m_81374_()), ScaleType.BASE, BoolArgumentType.getBool(c, "value"))))
                                .then(Commands.m_82129_("scale_type", StringArgumentType.word())
                                        .suggests((c, b) -> SharedSuggestionProvider.m_82970_(ScaleType.NAMES, b))
                                        .then(Commands.m_82129_("value", BoolArgumentType.bool())
                                                .executes(c -> executePersistSet(c.getSource(), java.util.List.of(c.getSource().m_81374_()),
                                                        ScaleType.fromName(StringArgumentType.getString(c, "scale_type")), BoolArgumentType.getBool(c, "value"))))))
                        .then(Commands.m_82127_("get")
                                .then(Commands.m_82129_("scale_type", StringArgumentType.word())
                                        .suggests((c, b) -> SharedSuggestionProvider.m_82970_(ScaleType.NAMES, b))
                                        .executes(c -> executePersistGet(c.getSource(), java.util.List.of(c.getSource().m_81374_()),
                                                ScaleType.fromName(StringArgumentType.getString(c, "scale_type"))))))
                        .then(Commands.m_82127_("reset")
                                .executes(c -> executePersistReset(c.getSource(), java.util.List.of(c.getSource().m_81374_()), null))
                                .then(Commands.m_82129_("scale_type", StringArgumentType.word())
                                        .suggests((c, b) -> SharedSuggestionProvider.m_82970_(ScaleType.NAMES, b))
                                        .executes(c -> ScaleType.fromName(StringArgumentType.getString(c, "scale_type")) == null ? 0
                                                : executePersistReset(c.getSource(), java.util.List.of(c.getSource().m_81374_()),
                                                ScaleType.fromName(StringArgumentType.getString(c, "scale_type")))))))

                // cws-scale reset [scale_type] [entity]
                .then(Commands.m_82127_("reset")
                        .executes(c -> executeReset(c.getSource(), java.util.List.of(c.getSource().m_81374_()), null))
                        .then(Commands.m_82129_("scale_type", StringArgumentType.word())
                                .suggests((c, b) -> SharedSuggestionProvider.m_82970_(ScaleType.NAMES, b))
                                .executes(c -> ScaleType.fromName(StringArgumentType.getString(c, "scale_type")) == null
                                        ? executeReset(c.getSource(), namedTargets(c.getSource(), StringArgumentType.getString(c, "scale_type")), null)
                                        : executeReset(c.getSource(), java.util.List.of(c.getSource().m_81374_()),
                                        ScaleType.fromName(StringArgumentType.getString(c, "scale_type"))))
                                .then(Commands.m_82129_("entity", EntityArgument.m_91460_())
                                        .executes(c -> ScaleType.fromName(StringArgumentType.getString(c, "scale_type")) == null ? 0
                                                : executeReset(c.getSource(), EntityArgument.m_91461_(c, "entity"),
                                                ScaleType.fromName(StringArgumentType.getString(c, "scale_type"))))))
                        .then(Commands.m_82129_("entity", EntityArgument.m_91460_())
                                .executes(c -> executeReset(c.getSource(), EntityArgument.m_91461_(c, "entity"), null))))

                // cws-scale nbt get [entity]
                .then(Commands.m_82127_("nbt")
                        .then(Commands.m_82127_("get")
                                .executes(c -> executeNbtGet(c.getSource(), java.util.List.of(c.getSource().m_81374_())))
                                .then(Commands.m_82129_("entity", EntityArgument.m_91460_())
                                        .executes(c -> executeNbtGet(c.getSource(), EntityArgument.m_91461_(c, "entity")))))));
    }

    /**
     * Returns one literal node for op, and the same string becomes the dispatch key that
     * executeMath switches on. The four names registered in register match its four cases exactly.
     * An op with no matching case would change nothing yet still send the message and return the
     * target count. value uses floatArg() with no lower bound, unlike the 0.01 floor on set. Zero
     * and negative numbers therefore reach the ScaleManager arithmetic methods unchanged, and
     * those methods decide what they mean.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> buildMathNode(String op) {
        // Mirrors the set subtree: value, then an optional duration or entity, each ending in an
        // optional duration, with an alternative path that starts with a scale_type word. Every
        // path that has no duration argument passes 0.
        return Commands.m_82127_(op)
                .then(Commands.m_82129_("value", FloatArgumentType.floatArg())
                        .executes(c -> executeMath(c.getSource(), java.util.List.of(c.getSource().m_81374_()), ScaleType.BASE, op, FloatArgumentType.getFloat(c, "value"), 0))
                        .then(Commands.m_82129_("duration", IntegerArgumentType.integer(0))
                                .executes(c -> executeMath(c.getSource(), java.util.List.of(c.getSource().m_81374_()), ScaleType.BASE, op, FloatArgumentType.getFloat(c, "value"), IntegerArgumentType.getInteger(c, "duration"))))
                        .then(Commands.m_82129_("entity", EntityArgument.m_91460_())
                                .executes(c -> executeMath(c.getSource(), EntityArgument.m_91461_(c, "entity"), ScaleType.BASE, op, FloatArgumentType.getFloat(c, "value"), 0))
                                .then(Commands.m_82129_("duration", IntegerArgumentType.integer(0))
                                        .executes(c -> executeMath(c.getSource(), EntityArgument.m_91461_(c, "entity"), ScaleType.BASE, op, FloatArgumentType.getFloat(c, "value"), IntegerArgumentType.getInteger(c, "duration"))))))
                        .then(Commands.m_82129_("scale_type", StringArgumentType.word())
                                .suggests((c, b) -> SharedSuggestionProvider.m_82970_(ScaleType.NAMES, b))
                                .then(Commands.m_82129_("value", FloatArgumentType.floatArg())
                                        .executes(c -> executeMath(c.getSource(), java.util.List.of(c.getSource().m_81374_()), ScaleType.fromName(StringArgumentType.getString(c, "scale_type")), op, FloatArgumentType.getFloat(c, "value"), 0))
                                        .then(Commands.m_82129_("duration", IntegerArgumentType.integer(0))
                                                .executes(c -> executeMath(c.getSource(), java.util.List.of(c.getSource().m_81374_()), ScaleType.fromName(StringArgumentType.getString(c, "scale_type")), op, FloatArgumentType.getFloat(c, "value"), IntegerArgumentType.getInteger(c, "duration"))))
                                        .then(Commands.m_82129_("entity", EntityArgument.m_91460_())
                                                .executes(c -> executeMath(c.getSource(), EntityArgument.m_91461_(c, "entity"), ScaleType.fromName(StringArgumentType.getString(c, "scale_type")), op, FloatArgumentType.getFloat(c, "value"), 0))
                                                .then(Commands.m_82129_("duration", IntegerArgumentType.integer(0))
                                                        .executes(c -> executeMath(c.getSource(), EntityArgument.m_91461_(c, "entity"), ScaleType.fromName(StringArgumentType.getString(c, "scale_type")), op, FloatArgumentType.getFloat(c, "value"), IntegerArgumentType.getInteger(c, "duration")))))));
    }

    private static int executeSet(CommandSourceStack source, Collection<? extends Entity> targets, ScaleType type, float value, int duration) {
        // A null type comes from a scale_type word that fromName did not recognise. The command
        // then fails quietly with result 0, and no target is touched.
        if (type == null) return 0;
        // Every target receives the same value and duration. A duration of 0 is passed on as 0,
        // not replaced, so ScaleManager decides what a zero duration means.
        targets.forEach(t -> ScaleManager.setScale(t, type, value, duration));
        // The 3 appears only in the message text. For example, cws-scale set 2.0 calls setScale(t,
        // BASE, 2.0, 0) and reports "over 3 ticks for 1 entities."
        source.m_288197_(() -> Component.m_237113_("Set target " + type.name().toLowerCase() + " to " + value + " over " + (duration <= 0 ? 3 : duration) + " ticks for " + targets.size() + " entities."), true);
        // The Brigadier result equals the number of entities changed, so a selector matching four
        // entities returns 4.
        return targets.size();
    }

    private static int executeMath(CommandSourceStack source, Collection<? extends Entity> targets, ScaleType type, String op, float value, int duration) {
        // The same null-type rule as in executeSet applies: an unrecognised scale_type stops here
        // before the switch runs.
        if (type == null) return 0;
        targets.forEach(t -> {
            // op is one of the literals given to buildMathNode. With no default case, any other
            // string skips every target.
            switch(op) {
                case "add": ScaleManager.addScale(t, type, value, duration); break;
                case "subtract": ScaleManager.subtractScale(t, type, value, duration); break;
                case "multiply": ScaleManager.multiplyScale(t, type, value, duration); break;
                case "divide": ScaleManager.divideScale(t, type, value, duration); break;
            }
        });
        // The same display-only substitution of 3 for a duration of 0 or less applies. For
        // example, multiply 1.5 on two entities reports "Applied multiply 1.5 to target base over
        // 3 ticks for 2 entities."
        source.m_288197_(() -> Component.m_237113_("Applied " + op + " " + value + " to target " + type.name().toLowerCase() + " over " + (duration <= 0 ? 3 : duration) + " ticks for " + targets.size() + " entities."), true);
        return targets.size();
    }

    /**
     * Serves both get and compute, and the compute flag selects both the ScaleManager reader and
     * the "Computed"/"Base" label. With compute false the label stays "Base" even for a non-BASE
     * type, and it refers to the stored value of that type.
     */
    private static int executeGet(CommandSourceStack source, Collection<? extends Entity> targets, ScaleType type, boolean compute) {
        // The isEmpty check lets the next line call iterator().next() without risk of
        // NoSuchElementException.
        if (type == null || targets.isEmpty()) return 0;
        // Only the first entity in iteration order is reported, so a selector matching several
        // entities still yields one line and result 1.
        Entity t = targets.iterator().next();
        // computeScale and getScale are separate ScaleManager reads, chosen by the flag, and only
        // one of them is called per run.
        float val = compute ? ScaleManager.computeScale(t, type) : ScaleManager.getScale(t, type);
        // The message passes false where the write helpers pass true, which is the only difference
        // in how read results and write confirmations are sent.
        source.m_288197_(() -> Component.m_237113_((compute ? "Computed " : "Base ") + type.name().toLowerCase() + " scale for " + t.m_7755_().getString() + " is: " + val), false);
        return 1;
    }

    /**
     * Runs only when a scale_type word did not match any ScaleType. The word is parsed again from
     * a fresh StringReader with the same argument type used for entity arguments, then resolved
     * against the same source. A CommandSyntaxException thrown by either step propagates out of
     * the executes lambda and becomes a normal command error.
     */
    private static Collection<? extends Entity> namedTargets(CommandSourceStack source, String name) throws CommandSyntaxException {
        return EntityArgument.m_91460_().parse(new StringReader(name)).m_121160_(source);
    }

    /**
     * A null type is valid here and means every scale, as the message wording shows. This is how
     * the bare reset and entity-only branches clear everything, so there is no null guard. The
     * scale_type branches check the name themselves, so a misspelt scale_type does not arrive here.
     */
    private static int executeReset(CommandSourceStack source, Collection<? extends Entity> targets, ScaleType type) {
        // ScaleManager.resetScale receives the type exactly as given, including null, once per
        // target.
        targets.forEach(t -> ScaleManager.resetScale(t, type));
        // For example, cws-scale reset on oneself reports "Reset all scales for 1 entities.",
        // while reset with a recognised type name prints that type in lower case.
        source.m_288197_(() -> Component.m_237113_("Reset " + (type == null ? "all scales" : type.name().toLowerCase()) + " for " + targets.size() + " entities."), true);
        // Returns the target count, as the other write helpers do, so a reset through an entity
        // selector reports how many entities were cleared.
        return targets.size();
    }

    private static int executeDelaySet(CommandSourceStack source, Collection<? extends Entity> targets, ScaleType type, int ticks) {
        // register only reaches this helper with the source's own entity, so on success targets
        // holds exactly one entity and the result is 1.
        if (type == null) return 0;
        targets.forEach(t -> ScaleManager.setDelay(t, type, ticks));
        // The message names the type and tick count but not the entity, unlike the set and math
        // confirmations.
        source.m_288197_(() -> Component.m_237113_("Set delay for " + type.name().toLowerCase() + " to " + ticks + " ticks."), true);
        return targets.size();
    }

    private static int executeDelayGet(CommandSourceStack source, Collection<? extends Entity> targets, ScaleType type) {
        // Both guards give 0. The type is null when the optional scale_type word is not
        // recognised, because delay get never re-reads that word as an entity name.
        if (type == null || targets.isEmpty()) return 0;
        Entity t = targets.iterator().next();
        // getDelay is called inside the message supplier, so the value is read when the message
        // text is built, not before.
        source.m_288197_(() -> Component.m_237113_("Delay for " + type.name().toLowerCase() + " on " + t.m_7755_().getString() + " is " + ScaleManager.getDelay(t, type) + " ticks."), false);
        return 1;
    }

    private static int executePersistSet(CommandSourceStack source, Collection<? extends Entity> targets, ScaleType type, boolean value) {
        // Like delay set, persist set is registered only with the source's own entity, so a
        // successful run returns 1.
        if (type == null) return 0;
        targets.forEach(t -> ScaleManager.setPersist(t, type, value));
        // The boolean prints as true or false, for example "Set persist for base to true".
        source.m_288197_(() -> Component.m_237113_("Set persist for " + type.name().toLowerCase() + " to " + value), true);
        return targets.size();
    }

    private static int executePersistGet(CommandSourceStack source, Collection<? extends Entity> targets, ScaleType type) {
        // persist get has no branch without a scale_type, so this helper always receives a
        // fromName result, and an unknown word gives 0.
        if (type == null || targets.isEmpty()) return 0;
        Entity t = targets.iterator().next();
        // getPersist is read inside the supplier when the message is built, for the first target
        // only.
        source.m_288197_(() -> Component.m_237113_("Persist for " + type.name().toLowerCase() + " on " + t.m_7755_().getString() + " is " + ScaleManager.getPersist(t, type)), false);
        return 1;
    }

    /**
     * Passes type straight through without a null check. The bare reset branch deliberately sends
     * null, and the scale_type branch checks the name itself, so ScaleManager.resetPersist decides
     * what null covers. The message does not name a type in either case.
     */
    private static int executePersistReset(CommandSourceStack source, Collection<? extends Entity> targets, ScaleType type) {
        targets.forEach(t -> ScaleManager.resetPersist(t, type));
        // The text is fixed, so it does not show whether one type or all types were reset.
        source.m_288197_(() -> Component.m_237113_("Reset persistence settings."), true);
        // Only the source's own entity is ever passed here, so the result is 1 whenever the branch
        // runs.
        return targets.size();
    }

    private static int executeNbtGet(CommandSourceStack source, Collection<? extends Entity> targets) {
        // The empty check keeps iterator().next() safe. Only the first entity's data is shown,
        // even if the selector matched more.
        if (targets.isEmpty()) return 0;
        Entity t = targets.iterator().next();
        // Prints the toString form of the NBT object returned by getAllScaleNbt, and passes false
        // like the other read helpers.
        source.m_288197_(() -> Component.m_237113_(ScaleManager.getAllScaleNbt(t).toString()), false);
        return 1;
    }
}
