/*
 * Turns GUI definition data into server-side effects for one player. It reads and writes value
 * bindings, which are backed either by properties reached through OptionalPalladiumProperties or
 * by scoreboard objectives, and it tests conditions against those values. Button events first pass
 * canUseButton, may then run shorthand command or property actions, and then run either an action
 * graph or a flat action list through executeGraphOrActions. A graph runs breadth-first from its
 * entry node inside one GraphRun, which holds the queue, the visit counts and the merge state.
 * Delay nodes hand that same GraphRun to GuiActionGraphScheduler, so a resumed run keeps its
 * budget and counters.
 */
package net.jalsanex.corewithstuff.gui.data;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalDouble;
import java.util.Random;
import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Score;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;
import net.jalsanex.corewithstuff.compat.OptionalPalladiumProperties;
import net.jalsanex.corewithstuff.gui.CwsMenuOpener;
import net.jalsanex.corewithstuff.gui.UniversalMultiblockMenu;

public final class GuiActionExecutor {
    private GuiActionExecutor() {
    }

    /**
     * Each factory sets at most one of number, bool and text. exists separates a binding that
     * could not be read from one that holds a value; text() turns null into "" so a present text
     * value is never null.
     */
    public record BindingValue(Double number, Boolean bool, String text, boolean exists) {
        public static BindingValue missing() {
            return new BindingValue(null, null, null, false);
        }

        public static BindingValue number(double value) {
            return new BindingValue(value, null, null, true);
        }

        public static BindingValue bool(boolean value) {
            return new BindingValue(null, value, null, true);
        }

        public static BindingValue text(String value) {
            return new BindingValue(null, null, value == null ? "" : value, true);
        }

        /**
         * Truth rules: missing is false, bool is used as is, and a number counts as true only when
         * its magnitude is above 1e-12, so 1e-13 is false. Text is false when blank, "false" in
         * any case, or exactly "0", so "0.0" counts as true.
         */
        public boolean truthy() {
            if (!this.exists) return false;
            if (this.bool != null) return this.bool;
            if (this.number != null) return Math.abs(this.number) > 1.0E-12D;
            return this.text != null && !this.text.isBlank() && !"false".equalsIgnoreCase(this.text) && !"0".equals(this.text);
        }
    }

    /**
     * The binding type is normalized before matching. For property bindings the boolean getter is
     * tried first, then the numeric getter, then the string getter, and the first present result
     * wins. Scoreboard bindings return the player's score in the named objective. Any other type,
     * a null player or a null binding gives missing.
     */
    public static BindingValue readBinding(ServerPlayer player, GuiDefinition.ValueBinding binding) {
        if (player == null || binding == null) return BindingValue.missing();
        String type = normalize(binding.type);

        if (isPalladium(type)) {
            String property = safe(binding.property);
            Optional<Boolean> bool = OptionalPalladiumProperties.getBooleanProperty(player, property);
            if (bool.isPresent()) return BindingValue.bool(bool.get());

            OptionalDouble number = OptionalPalladiumProperties.getNumericProperty(player, property);
            if (number.isPresent()) return BindingValue.number(number.getAsDouble());

            Optional<String> text = OptionalPalladiumProperties.getStringProperty(player, property);
            return text.map(BindingValue::text).orElseGet(BindingValue::missing);
        }

        if (isScoreboard(type)) {
            // This lookup is by name only: reads never create an objective, even when
            // create_if_missing is set, so an absent objective reads as missing.
            Objective objective = player.m_36329_().m_83477_(safe(binding.objective));
            if (objective == null) return BindingValue.missing();
            return BindingValue.number(player.m_36329_().m_83471_(player.m_6302_(), objective).m_83400_());
        }

        return BindingValue.missing();
    }

    /**
     * Turns any binding into a double. A number is returned as is, a bool maps to 1 or 0, and text
     * is parsed, so "2.5" gives 2.5 while "abc" gives fallback. A missing value also gives
     * fallback.
     */
    public static double readNumericBinding(ServerPlayer player, GuiDefinition.ValueBinding binding, double fallback) {
        BindingValue value = readBinding(player, binding);
        if (value.number != null) return value.number;
        if (value.bool != null) return value.bool ? 1.0D : 0.0D;
        if (value.text != null) {
            try {
                return Double.parseDouble(value.text);
            } catch (NumberFormatException ignored) {
                return fallback;
            }
        }
        return fallback;
    }

    public static boolean readBooleanBinding(ServerPlayer player, GuiDefinition.ValueBinding binding) {
        return readBinding(player, binding).truthy();
    }

    /**
     * Non-finite values are rejected before any write. Property bindings pass the value through
     * unchanged. Scoreboard bindings create the objective only when create_if_missing is TRUE and
     * store Math.round of the value, so 2.5 becomes 3 and -2.5 becomes -2.
     */
    public static boolean writeNumericBinding(ServerPlayer player, GuiDefinition.ValueBinding binding, double value) {
        if (player == null || binding == null || !Double.isFinite(value)) return false;
        String type = normalize(binding.type);

        if (isPalladium(type)) {
            return OptionalPalladiumProperties.setNumericProperty(player, safe(binding.property), value);
        }

        if (isScoreboard(type)) {
            Objective objective = resolveObjective(player, safe(binding.objective), Boolean.TRUE.equals(binding.create_if_missing));
            if (objective == null) return false;
            player.m_36329_().m_83471_(player.m_6302_(), objective).m_83402_((int) Math.round(value));
            return true;
        }

        return false;
    }

    /**
     * For property bindings the boolean setter is tried first, and if it reports failure the same
     * property is written as the number 1 or 0. Scoreboard bindings go through writeNumericBinding
     * with 1 or 0, which includes its rounding and objective creation rules.
     */
    public static boolean writeBooleanBinding(ServerPlayer player, GuiDefinition.ValueBinding binding, boolean value) {
        if (player == null || binding == null) return false;
        String type = normalize(binding.type);

        if (isPalladium(type)) {
            String property = safe(binding.property);
            if (OptionalPalladiumProperties.setBooleanProperty(player, property, value)) return true;
            return OptionalPalladiumProperties.setNumericProperty(player, property, value ? 1.0D : 0.0D);
        }

        if (isScoreboard(type)) return writeNumericBinding(player, binding, value ? 1.0D : 0.0D);
        return false;
    }

    /**
     * A null condition passes. The comparison mode depends on which expected field is set, checked
     * in this order: string_value, then boolean_value, then the truthy or falsy operators, and
     * otherwise a numeric compare against condition.value. A missing binding yields false before
     * invert is applied, so an inverted condition on a missing binding passes.
     */
    public static boolean evaluateCondition(ServerPlayer player, GuiDefinition.GuiCondition condition) {
        if (condition == null) return true;

        BindingValue current = readBinding(player, condition.binding);
        String operator = normalize(condition.operator);
        boolean result;

        if (!current.exists) {
            result = false;
        } else if (condition.string_value != null) {
            // The left side is turned into text for the string compare: text is used first, then
            // "true" or "false", then the number formatted by formatNumber, so a score of 3.0
            // compares equal to "3".
            String left = current.text != null ? current.text
                    : current.bool != null ? current.bool.toString()
                    : current.number == null ? "" : formatNumber(current.number);
            result = compareStrings(left, condition.string_value, operator);
        } else if (condition.boolean_value != null) {
            boolean left = current.truthy();
            // With boolean_value set, the operator "falsy" or "false" ignores the expected value
            // and only tests that the binding is not truthy. Any operator that is not a not-equals
            // form tests equality.
            result = switch (operator) {
                case "!=", "not_equals", "ne" -> left != condition.boolean_value;
                case "falsy", "false" -> !left;
                default -> left == condition.boolean_value;
            };
        } else if ("truthy".equals(operator) || "true".equals(operator)) {
            result = current.truthy();
        } else if ("falsy".equals(operator) || "false".equals(operator)) {
            result = !current.truthy();
        } else {
            // Values that are not numbers count as 1 or 0 by truthiness. For example, text "yes"
            // with operator ">=" and value 1 gives 1 >= 1, which is true.
            double left = current.number != null ? current.number : current.truthy() ? 1.0D : 0.0D;
            result = compareNumbers(left, condition.value, operator);
        }

        return Boolean.TRUE.equals(condition.invert) ? !result : result;
    }

    /**
     * The slider's safeMin is the fallback, so an unreadable binding maps to the step for the
     * minimum. The mapping from value to step lives in CustomSlider.stepForValue.
     */
    public static int readSliderStep(ServerPlayer player, GuiDefinition.CustomSlider slider) {
        if (player == null || slider == null) return 0;
        return slider.stepForValue(readNumericBinding(player, slider.binding, slider.safeMin()));
    }

    /**
     * Both the visibility and the enablement conditions must pass. The requested step is clamped
     * to 0..stepCount, so with stepCount 10 a request of 14 becomes 10 and -3 becomes 0. A slider
     * with no binding reports success without writing anything.
     */
    public static boolean applySlider(ServerPlayer player, GuiDefinition.CustomSlider slider, int requestedStep) {
        if (player == null || slider == null) return false;
        if (!evaluateCondition(player, slider.visible_when) || !evaluateCondition(player, slider.enabled_when)) {
            return false;
        }

        int step = Math.max(0, Math.min(slider.stepCount(), requestedStep));
        return slider.binding == null || writeNumericBinding(player, slider.binding, slider.valueForStep(step));
    }

    /**
     * There is no player check here; readBinding returns missing for a null player, so the result
     * falls back to the step for safeMin.
     */
    public static int readTextStep(ServerPlayer player, GuiDefinition.CustomText text) {
        if (text == null) return 0;
        return text.stepForValue(readNumericBinding(player, text.binding, text.safeMin()));
    }

    public static int readProgressStep(ServerPlayer player, GuiDefinition.CustomProgressBar progressBar) {
        if (progressBar == null) return 0;
        return progressBar.stepForValue(readNumericBinding(player, progressBar.binding, progressBar.safeMin()));
    }

    /**
     * A button without a state_binding always reads as off.
     */
    public static boolean readButtonState(ServerPlayer player, GuiDefinition.CustomButton button) {
        return button != null && button.state_binding != null && readBooleanBinding(player, button.state_binding);
    }

    public static void executeActionButton(ServerPlayer player, GuiDefinition.CustomButton button) {
        executeActionButton(player, button, currentMenu(player));
    }

    /**
     * Runs shorthand actions before the graph or action list, so an action list can see the
     * effects of the shorthand command and property.
     */
    public static void executeActionButton(ServerPlayer player, GuiDefinition.CustomButton button, UniversalMultiblockMenu menu) {
        if (!canUseButton(player, button)) return;
        executeShorthand(player, button, false);
        executeGraphOrActions(player, button.action_graph, button.actions, menu);
    }

    public static boolean executeToggleButton(ServerPlayer player, GuiDefinition.CustomButton button) {
        return executeToggleButton(player, button, currentMenu(player));
    }

    /**
     * The next state is the inverse of the current state binding. Without a state_binding the
     * toggle does nothing and returns false.
     */
    public static boolean executeToggleButton(ServerPlayer player, GuiDefinition.CustomButton button, UniversalMultiblockMenu menu) {
        if (button == null || button.state_binding == null) return false;
        boolean next = !readButtonState(player, button);
        return executeToggleButton(player, button, menu, next);
    }

    /**
     * The state write comes first, and if it fails no action runs. Shorthand runs with
     * skipStateBindingMutation set, so a shorthand property that names the state-binding property
     * is not changed again after the write. The general actions run next, then on_enable or
     * on_disable chosen by next.
     */
    public static boolean executeToggleButton(ServerPlayer player, GuiDefinition.CustomButton button, UniversalMultiblockMenu menu, boolean next) {
        if (!canUseButton(player, button)) return false;
        if (button.state_binding != null && !writeBooleanBinding(player, button.state_binding, next)) return false;
        executeShorthand(player, button, true);
        executeGraphOrActions(player, button.action_graph, button.actions, menu);
        executeGraphOrActions(player, next ? button.on_enable_graph : button.on_disable_graph, next ? button.on_enable : button.on_disable, menu);
        return true;
    }

    public static void executeHoldPress(ServerPlayer player, GuiDefinition.CustomButton button) {
        executeHoldPress(player, button, currentMenu(player));
    }

    /**
     * A hold press runs only the on_press handlers. Shorthand and the main actions are left to
     * executeHoldComplete, which behaves like an ordinary click.
     */
    public static void executeHoldPress(ServerPlayer player, GuiDefinition.CustomButton button, UniversalMultiblockMenu menu) {
        if (!canUseButton(player, button)) return;
        executeGraphOrActions(player, button.on_press_graph, button.on_press, menu);
    }

    public static void executeHoldComplete(ServerPlayer player, GuiDefinition.CustomButton button) {
        executeHoldComplete(player, button, currentMenu(player));
    }

    public static void executeHoldComplete(ServerPlayer player, GuiDefinition.CustomButton button, UniversalMultiblockMenu menu) {
        if (!canUseButton(player, button)) return;
        executeShorthand(player, button, false);
        executeGraphOrActions(player, button.action_graph, button.actions, menu);
    }

    public static void executeHoldRepeat(ServerPlayer player, GuiDefinition.CustomButton button) {
        executeHoldRepeat(player, button, currentMenu(player));
    }

    public static void executeHoldRepeat(ServerPlayer player, GuiDefinition.CustomButton button, UniversalMultiblockMenu menu) {
        if (!canUseButton(player, button)) return;
        executeGraphOrActions(player, button.while_held_graph, button.while_held, menu);
    }

    public static void executeHoldRelease(ServerPlayer player, GuiDefinition.CustomButton button) {
        executeHoldRelease(player, button, currentMenu(player));
    }

    /**
     * Unlike the other handlers this skips canUseButton, so release handlers run even if the
     * button has since become disabled or hidden.
     */
    public static void executeHoldRelease(ServerPlayer player, GuiDefinition.CustomButton button, UniversalMultiblockMenu menu) {
        if (player == null || button == null) return;
        executeGraphOrActions(player, button.on_release_graph, button.on_release, menu);
    }

    public static void executeRightClick(ServerPlayer player, GuiDefinition.CustomButton button) {
        executeRightClick(player, button, currentMenu(player));
    }

    public static void executeRightClick(ServerPlayer player, GuiDefinition.CustomButton button, UniversalMultiblockMenu menu) {
        if (!canUseButton(player, button)) return;
        executeGraphOrActions(player, button.on_right_click_graph, button.on_right_click, menu);
    }

    public static void executeDoubleClick(ServerPlayer player, GuiDefinition.CustomButton button) {
        executeDoubleClick(player, button, currentMenu(player));
    }

    public static void executeDoubleClick(ServerPlayer player, GuiDefinition.CustomButton button, UniversalMultiblockMenu menu) {
        if (!canUseButton(player, button)) return;
        executeGraphOrActions(player, button.on_double_click_graph, button.on_double_click, menu);
    }

    /**
     * An enabled value of null counts as enabled; only an explicit FALSE blocks the button. The
     * visible_when and enabled_when conditions must both pass, and a null condition passes.
     */
    public static boolean canUseButton(ServerPlayer player, GuiDefinition.CustomButton button) {
        return player != null && button != null
                && !Boolean.FALSE.equals(button.enabled)
                && evaluateCondition(player, button.visible_when)
                && evaluateCondition(player, button.enabled_when);
    }

    /**
     * Each action's when condition is checked just before that action runs, so the effects of
     * earlier actions are seen by later conditions. A failing action does not stop the rest of the
     * list.
     */
    public static void executeActions(ServerPlayer player, List<GuiDefinition.GuiAction> actions) {
        if (player == null || actions == null || actions.isEmpty()) return;
        for (GuiDefinition.GuiAction action : actions) {
            if (action == null || !evaluateCondition(player, action.when)) continue;
            executeAction(player, action);
        }
    }

    public static void executeGraphOrActions(ServerPlayer player, GuiDefinition.ActionGraph graph, List<GuiDefinition.GuiAction> fallbackActions) {
        executeGraphOrActions(player, graph, fallbackActions, currentMenu(player));
    }

    /**
     * The graph takes priority only when it has at least one node. A null or empty graph falls
     * back to the flat list.
     */
    public static void executeGraphOrActions(ServerPlayer player, GuiDefinition.ActionGraph graph, List<GuiDefinition.GuiAction> fallbackActions, UniversalMultiblockMenu menu) {
        if (graph != null && graph.nodes != null && !graph.nodes.isEmpty()) executeGraph(player, graph, menu);
        else executeActions(player, fallbackActions);
    }

    public static void executeGraph(ServerPlayer player, GuiDefinition.ActionGraph graph) {
        executeGraph(player, graph, currentMenu(player));
    }

    /**
     * A blank entry defaults to "start". If the entry node does not exist nothing runs, and there
     * is no fallback to the action list here.
     */
    public static void executeGraph(ServerPlayer player, GuiDefinition.ActionGraph graph, UniversalMultiblockMenu menu) {
        if (player == null || graph == null || graph.nodes == null || graph.nodes.isEmpty()) return;
        String entry = safe(graph.entry).isBlank() ? "start" : graph.entry;
        if (!graph.nodes.containsKey(entry)) return;

        GraphRun run = new GraphRun(player, graph, menu);
        run.queue.add(new GraphToken(entry, ""));
        processGraph(run);
    }

    /**
     * The step budget is max_steps clamped to 1..10000, so 0 gives 1 and 50000 gives 10000. Tokens
     * are taken from the front and added to the back, so sibling branches interleave
     * breadth-first.
     */
    private static void processGraph(GraphRun run) {
        // Checked again on every call, including calls resumed by a delay node.
        if (run == null || run.player == null || run.player.m_213877_()) return;
        int maxSteps = Math.max(1, Math.min(10_000, run.graph.max_steps));

        while (!run.queue.isEmpty() && run.steps < maxSteps) {
            GraphToken token = run.queue.removeFirst();
            String nodeId = token.nodeId();
            GuiDefinition.ActionNode node = run.graph.nodes.get(nodeId);
            // Unknown and disabled nodes are dropped without using a step or a visit.
            if (node == null || Boolean.FALSE.equals(node.enabled)) continue;

            // The per-node cap is node.max_visits when positive, and otherwise the graph's
            // max_visits_per_node with a floor of 1. The visit is counted before the check: with a
            // cap of 2, the third arrival makes the count 3 and is skipped without using a step.
            int cap = node.max_visits > 0 ? node.max_visits : Math.max(1, run.graph.max_visits_per_node);
            int visits = run.visits.merge(nodeId, 1, Integer::sum);
            if (visits > cap) continue;
            run.steps++;

            String type = normalize(node.type);
            switch (type) {
                // Only "next" outputs are followed here; outgoing treats a link with a blank
                // output as "next".
                case "start", "reroute" -> enqueue(run, outgoing(run.graph, nodeId, "next"));
                // Every enabled outgoing link is enqueued in link order, whatever its output
                // label.
                case "parallel" -> enqueue(run, outgoingAll(run.graph, nodeId));
                case "random" -> {
                    // Exactly one outgoing link is followed, chosen by weightedChoice; a node with
                    // no links ends the branch.
                    GuiDefinition.ActionLink chosen = weightedChoice(outgoingAll(run.graph, nodeId), run.random);
                    if (chosen != null) run.queue.addLast(new GraphToken(chosen.to, chosen.from));
                }
                // Follows the "true" or "false" outputs; if no link matches, "next" links are
                // used, so a single unlabeled link runs whatever the result.
                case "condition" -> {
                    boolean result = evaluateCondition(run.player, node.condition);
                    List<GuiDefinition.ActionLink> links = outgoing(run.graph, nodeId, result ? "true" : "false");
                    if (links.isEmpty()) links = outgoing(run.graph, nodeId, "next");
                    enqueue(run, links);
                }
                case "slot_item" -> {
                    boolean result = evaluateSlotItem(run, node);
                    List<GuiDefinition.ActionLink> links = outgoing(run.graph, nodeId, result ? "true" : "false");
                    if (links.isEmpty()) links = outgoing(run.graph, nodeId, "next");
                    enqueue(run, links);
                }
                // Recipe nodes branch on "success" or "failure" with the same fallback to "next".
                case "slot_recipe" -> {
                    boolean success = GuiSlotRecipeExecutor.executeSlotRecipe(run.player, run.menu, node);
                    List<GuiDefinition.ActionLink> links = outgoing(run.graph, nodeId, success ? "success" : "failure");
                    if (links.isEmpty()) links = outgoing(run.graph, nodeId, "next");
                    enqueue(run, links);
                }
                case "furnace_recipe" -> {
                    boolean success = GuiSlotRecipeExecutor.executeFurnaceRecipe(run.player, run.menu, node);
                    List<GuiDefinition.ActionLink> links = outgoing(run.graph, nodeId, success ? "success" : "failure");
                    if (links.isEmpty()) links = outgoing(run.graph, nodeId, "next");
                    enqueue(run, links);
                }
                // In mode "all" the merge fires once, after tokens from every distinct source node
                // with an enabled link into it have arrived. In any other mode the first arrival
                // fires it. completedMerges keeps each merge node from firing twice in one run,
                // and later arrivals are dropped.
                case "merge" -> {
                    String mode = normalize(node.merge_mode);
                    if (mode.equals("all")) {
                        int expected = Math.max(1, incomingSourceCount(run.graph, nodeId));
                        Set<String> arrived = run.mergeSources.computeIfAbsent(nodeId, ignored -> new HashSet<>());
                        arrived.add(token.fromNode());
                        if (arrived.size() >= expected && run.completedMerges.add(nodeId)) {
                            enqueue(run, outgoing(run.graph, nodeId, "next"));
                        }
                    } else if (run.completedMerges.add(nodeId)) {
                        enqueue(run, outgoing(run.graph, nodeId, "next"));
                    }
                }
                // The links are resolved now, and the continuation runs after delay_ticks clamped
                // to 0..72000. It enqueues them into the same GraphRun and resumes processGraph,
                // so visits, merge state and the max_steps budget carry over. Meanwhile the
                // current loop goes on with any other queued tokens.
                case "delay" -> {
                    List<GuiDefinition.ActionLink> links = outgoing(run.graph, nodeId, "next");
                    GuiActionGraphScheduler.schedule(Math.max(0, Math.min(72_000, node.delay_ticks)), () -> {
                        if (run.player.m_213877_()) return;
                        enqueue(run, links);
                        processGraph(run);
                    });
                }
                case "action" -> {
                    // Success needs an action, a passing when condition and executeAction
                    // returning true. Because of short-circuiting, a failed when skips the action
                    // and takes the failure branch.
                    boolean success = node.action != null && evaluateCondition(run.player, node.action.when) && executeAction(run.player, node.action);
                    List<GuiDefinition.ActionLink> links = outgoing(run.graph, nodeId, success ? "success" : "failure");
                    if (links.isEmpty()) links = outgoing(run.graph, nodeId, "next");
                    enqueue(run, links);
                }
                // These types enqueue nothing, so the branch ends at this node. Unknown types are
                // handled the same way.
                case "stop", "comment" -> {
                }
                default -> {
                }
            }
        }
    }

    /**
     * Output names are compared after normalizing, and a blank output is treated as "next". The
     * result is sorted by order ascending; the sort is stable, so links with equal order keep
     * their list order.
     */
    private static List<GuiDefinition.ActionLink> outgoing(GuiDefinition.ActionGraph graph, String nodeId, String output) {
        List<GuiDefinition.ActionLink> result = new ArrayList<>();
        if (graph.links == null) return result;
        String wanted = normalize(output);
        for (GuiDefinition.ActionLink link : graph.links) {
            if (link == null || Boolean.FALSE.equals(link.enabled) || !nodeId.equals(link.from)) continue;
            String actual = normalize(link.output);
            if (actual.isBlank()) actual = "next";
            if (actual.equals(wanted)) result.add(link);
        }
        result.sort(Comparator.comparingInt(link -> link.order));
        return result;
    }

    /**
     * Like outgoing, but every output label matches.
     */
    private static List<GuiDefinition.ActionLink> outgoingAll(GuiDefinition.ActionGraph graph, String nodeId) {
        List<GuiDefinition.ActionLink> result = new ArrayList<>();
        if (graph.links == null) return result;
        for (GuiDefinition.ActionLink link : graph.links) {
            if (link != null && !Boolean.FALSE.equals(link.enabled) && nodeId.equals(link.from)) result.add(link);
        }
        result.sort(Comparator.comparingInt(link -> link.order));
        return result;
    }

    /**
     * Counts distinct existing source nodes, not links. For example, links A->M, A->M and B->M
     * give 2. Links from ids that are not nodes are ignored.
     */
    private static int incomingSourceCount(GuiDefinition.ActionGraph graph, String nodeId) {
        if (graph.links == null) return 0;
        Set<String> sources = new HashSet<>();
        for (GuiDefinition.ActionLink link : graph.links) {
            if (link == null || Boolean.FALSE.equals(link.enabled) || !nodeId.equals(link.to)) continue;
            if (graph.nodes.containsKey(link.from)) sources.add(link.from);
        }
        return sources.size();
    }

    /**
     * Links whose target is not a node are dropped. The source id is carried in the token for
     * merge counting.
     */
    private static void enqueue(GraphRun run, List<GuiDefinition.ActionLink> links) {
        for (GuiDefinition.ActionLink link : links) {
            if (run.graph.nodes.containsKey(link.to)) {
                run.queue.addLast(new GraphToken(link.to, link.from));
            }
        }
    }

    /**
     * Negative weights count as 0. If the total is not positive, which also covers NaN through the
     * negated test, the pick is uniform. For example, weights 1 and 3 give a total of 4; a roll of
     * 2.5 becomes 1.5 after the first link and -1.5 after the second, so the second link is
     * chosen.
     */
    private static GuiDefinition.ActionLink weightedChoice(List<GuiDefinition.ActionLink> links, Random random) {
        if (links == null || links.isEmpty()) return null;
        double total = 0.0D;
        for (GuiDefinition.ActionLink link : links) total += Math.max(0.0D, link.weight);
        if (!(total > 0.0D)) return links.get(random.nextInt(links.size()));

        double roll = random.nextDouble() * total;
        for (GuiDefinition.ActionLink link : links) {
            roll -= Math.max(0.0D, link.weight);
            if (roll <= 0.0D) return link;
        }
        // Covers floating-point leftovers where the roll never reaches zero.
        return links.get(links.size() - 1);
    }

    /**
     * One instance per executeGraph call. It is shared with delayed continuations, so all counters
     * and the queue persist across delays; it is never reset.
     */
    private static final class GraphRun {
        final ServerPlayer player;
        final GuiDefinition.ActionGraph graph;
        final ArrayDeque<GraphToken> queue = new ArrayDeque<>();
        final Map<String, Integer> visits = new HashMap<>();
        final Map<String, Set<String>> mergeSources = new HashMap<>();
        final Set<String> completedMerges = new HashSet<>();
        final Random random = new Random();
        final UniversalMultiblockMenu menu;
        int steps;

        GraphRun(ServerPlayer player, GuiDefinition.ActionGraph graph, UniversalMultiblockMenu menu) {
            this.player = player;
            this.graph = graph;
            this.menu = menu;
        }
    }

    /**
     * fromNode is "" for the entry token and the source node id otherwise; merge nodes count
     * arrivals by it.
     */
    private record GraphToken(String nodeId, String fromNode) {
    }

    /**
     * Builds one-off actions from the button's own command and property fields and runs them
     * directly, without any when check. The property action is skipped when
     * skipStateBindingMutation is set and it targets the state-binding property.
     */
    private static void executeShorthand(ServerPlayer player, GuiDefinition.CustomButton button, boolean skipStateBindingMutation) {
        if (button.command != null && !button.command.isBlank()) {
            GuiDefinition.GuiAction direct = new GuiDefinition.GuiAction();
            direct.type = "command";
            direct.command = button.command;
            direct.run_as = button.run_as;
            direct.bypass_permissions = button.bypass_permissions;
            direct.require_operator = button.require_operator;
            direct.silent = button.silent;
            executeAction(player, direct);
        }

        if (button.property != null && !button.property.isBlank() && (!skipStateBindingMutation || !targetsStateBinding(button))) {
            GuiDefinition.GuiAction direct = new GuiDefinition.GuiAction();
            direct.type = "palladium_property";
            direct.property = button.property;
            direct.operation = button.operation;
            direct.value = button.value;
            direct.string_value = button.string_value;
            direct.boolean_value = button.boolean_value;
            executeAction(player, direct);
        }
    }

    /**
     * Returns null when there is no player or the player's menu field does not hold a
     * UniversalMultiblockMenu; slot nodes then see no menu.
     */
    private static UniversalMultiblockMenu currentMenu(ServerPlayer player) {
        return player != null && player.f_36096_ instanceof UniversalMultiblockMenu menu ? menu : null;
    }

    /**
     * True only when the state binding is a property type and both property names match after
     * trimming; the match is case-sensitive.
     */
    private static boolean targetsStateBinding(GuiDefinition.CustomButton button) {
        if (button == null || button.state_binding == null || button.property == null) return false;
        if (!isPalladium(normalize(button.state_binding.type))) return false;
        return safe(button.property).trim().equals(safe(button.state_binding.property).trim());
    }

    /**
     * With no menu a fallback stack is used. The stack must be non-empty, must match the item
     * filter when one is given, and must have a count inside the range. A leading "#" makes the
     * filter a tag lookup instead of an exact registry id match. Invert is applied last, so an
     * inverted check on an empty slot passes.
     */
    private static boolean evaluateSlotItem(GraphRun run, GuiDefinition.ActionNode node) {
        ItemStack stack = run.menu == null ? ItemStack.f_41583_ : run.menu.getNamedSlotStack(node.slot_id);
        boolean result = !stack.m_41619_();
        String itemValue = safe(node.item).trim();

        if (result && !itemValue.isBlank()) {
            boolean tag = itemValue.startsWith("#");
            ResourceLocation id = ResourceLocation.m_135820_(tag ? itemValue.substring(1) : itemValue);

            // A null result from parsing the id makes the check fail.
            if (id == null) result = false;
            else if (tag) result = stack.m_204117_(TagKey.m_203882_(Registries.f_256913_, id));
            else result = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()).equals(id);
        }

        // min is at least 1 and max is at least min, so min_count 0 and max_count 0 give the range
        // 1..1, and a stack of 16 then fails.
        int min = Math.max(1, node.min_count);
        int max = Math.max(min, node.max_count);
        if (result) result = stack.m_41613_() >= min && stack.m_41613_() <= max;
        return Boolean.TRUE.equals(node.invert) ? !result : result;
    }

    /**
     * Dispatches on the normalized type. Unknown types return false, and closing always reports
     * success.
     */
    private static boolean executeAction(ServerPlayer player, GuiDefinition.GuiAction action) {
        return switch (normalize(action.type)) {
            case "command" -> executeCommand(player, action);
            case "palladium", "palladium_property", "property" -> executeProperty(player, action);
            case "scoreboard", "score" -> executeScoreboard(player, action);
            case "message", "text" -> executeMessage(player, action);
            case "sound", "play_sound" -> executeSound(player, action);
            case "open_gui", "open", "gui" -> executeOpenGui(player, action);
            case "close_gui", "close" -> {
                player.m_6915_();
                yield true;
            }
            default -> false;
        };
    }

    /**
     * Placeholders are filled in and one leading slash is removed before the blank check.
     * require_operator adds a level 2 check on the player. run_as "console" takes its source from
     * the server; otherwise the player's source is used, raised to level 4 for "server" or
     * bypass_permissions. The source is made silent unless silent is explicitly FALSE. Success
     * means the dispatch result is greater than zero.
     */
    private static boolean executeCommand(ServerPlayer player, GuiDefinition.GuiAction action) {
        String command = substitute(action.command, player).trim();
        if (command.startsWith("/")) command = command.substring(1);
        if (command.isBlank() || player.m_20194_() == null) return false;
        if (Boolean.TRUE.equals(action.require_operator) && !player.m_20310_(2)) return false;

        CommandSourceStack source;
        String identity = normalize(action.run_as);
        if ("console".equals(identity)) {
            source = player.m_20194_().m_129893_();
        } else {
            source = player.m_20203_();
            if ("server".equals(identity) || Boolean.TRUE.equals(action.bypass_permissions)) source = source.m_81325_(4);
        }
        if (!Boolean.FALSE.equals(action.silent)) source = source.m_81324_();
        return player.m_20194_().m_129892_().m_230957_(source, command) > 0;
    }

    /**
     * Paths are tried in this order: toggle or a boolean_value uses the boolean modifier; "set" or
     * a blank operation with string_value writes text; everything else is numeric. The numeric
     * path needs a readable numeric property, applies the operation, clamps to min and then max,
     * and rejects non-finite results. For example, current 8, add 5 with max 10 gives 10. If min
     * is above max, max wins because it is applied last.
     */
    private static boolean executeProperty(ServerPlayer player, GuiDefinition.GuiAction action) {
        String property = safe(action.property);
        if (property.isBlank()) return false;
        String operation = normalize(action.operation);

        if ("toggle".equals(operation) || action.boolean_value != null) {
            return OptionalPalladiumProperties.modifyBooleanProperty(player, property, operation, action.boolean_value);
        }

        if ("set".equals(operation) || operation.isBlank()) {
            if (action.string_value != null) {
                return OptionalPalladiumProperties.setStringProperty(player, property, substitute(action.string_value, player));
            }
        }

        OptionalDouble currentResult = OptionalPalladiumProperties.getNumericProperty(player, property);
        if (currentResult.isEmpty()) return false;
        double next = applyNumericOperation(currentResult.getAsDouble(), operation, action.value);
        if (action.min != null) next = Math.max(action.min, next);
        if (action.max != null) next = Math.min(action.max, next);
        if (!Double.isFinite(next)) return false;
        return OptionalPalladiumProperties.setNumericProperty(player, property, next);
    }

    /**
     * The same numeric pipeline as properties, applied to the player's score, rounded on store.
     * For example, score 7 with divide by 2 gives 3.5, which is stored as 4. The objective is
     * created only when create_if_missing is TRUE.
     */
    private static boolean executeScoreboard(ServerPlayer player, GuiDefinition.GuiAction action) {
        Objective objective = resolveObjective(player, safe(action.objective), Boolean.TRUE.equals(action.create_if_missing));
        if (objective == null) return false;
        Score score = player.m_36329_().m_83471_(player.m_6302_(), objective);
        double next = applyNumericOperation(score.m_83400_(), normalize(action.operation), action.value);
        if (action.min != null) next = Math.max(action.min, next);
        if (action.max != null) next = Math.min(action.max, next);
        if (!Double.isFinite(next)) return false;
        score.m_83402_((int) Math.round(next));
        return true;
    }

    /**
     * A blank message after substitution is not sent. action_bar selects action-bar display when
     * TRUE.
     */
    private static boolean executeMessage(ServerPlayer player, GuiDefinition.GuiAction action) {
        String message = substitute(action.message, player);
        if (message.isBlank()) return false;
        player.m_5661_(Component.m_237113_(message), Boolean.TRUE.equals(action.action_bar));
        return true;
    }

    /**
     * Fails when the id does not parse or names no registered sound. Volume is floored at 0 and
     * pitch at 0.01, and a non-finite value falls back to 1.
     */
    private static boolean executeSound(ServerPlayer player, GuiDefinition.GuiAction action) {
        ResourceLocation id = ResourceLocation.m_135820_(safe(action.sound));
        if (id == null) return false;
        SoundEvent event = BuiltInRegistries.f_256894_.m_7745_(id);
        if (event == null) return false;
        float volume = Float.isFinite(action.volume) ? Math.max(0.0F, action.volume) : 1.0F;
        float pitch = Float.isFinite(action.pitch) ? Math.max(0.01F, action.pitch) : 1.0F;
        player.m_6330_(event, SoundSource.PLAYERS, volume, pitch);
        return true;
    }

    /**
     * Only ids registered in GuiManager.GUIS can be opened. The title is plain text built from the
     * id.
     */
    private static boolean executeOpenGui(ServerPlayer player, GuiDefinition.GuiAction action) {
        ResourceLocation guiId = ResourceLocation.m_135820_(safe(action.gui));
        if (guiId == null || !GuiManager.GUIS.containsKey(guiId)) return false;
        return CwsMenuOpener.open(player, guiId, null, player.m_20183_(), false, Component.m_237113_(guiId.m_135815_()));
    }

    /**
     * A blank or unknown operation acts as "set" and returns the operand. Dividing by a value
     * within 1e-12 of zero leaves the current value unchanged instead of producing infinity.
     */
    private static double applyNumericOperation(double current, String operation, double operand) {
        return switch (operation) {
            case "add" -> current + operand;
            case "subtract" -> current - operand;
            case "multiply" -> current * operand;
            case "divide" -> Math.abs(operand) < 0.000000000001D ? current : current / operand;
            case "min" -> Math.min(current, operand);
            case "max" -> Math.max(current, operand);
            default -> operand;
        };
    }

    /**
     * Equality uses a 1e-9 tolerance, so 0.1 + 0.2 equals 0.3. An unknown or blank operator means
     * equals.
     */
    private static boolean compareNumbers(double left, double right, String operator) {
        return switch (operator) {
            case ">", "gt" -> left > right;
            case ">=", "gte" -> left >= right;
            case "<", "lt" -> left < right;
            case "<=", "lte" -> left <= right;
            case "!=", "ne", "not_equals" -> Math.abs(left - right) > 0.000000001D;
            default -> Math.abs(left - right) <= 0.000000001D;
        };
    }

    /**
     * Comparison is lexicographic and case-sensitive, so "10" < "9" is true. An unknown or blank
     * operator means equals.
     */
    private static boolean compareStrings(String left, String right, String operator) {
        int comparison = left.compareTo(right);
        return switch (operator) {
            case ">", "gt" -> comparison > 0;
            case ">=", "gte" -> comparison >= 0;
            case "<", "lt" -> comparison < 0;
            case "<=", "lte" -> comparison <= 0;
            case "!=", "ne", "not_equals" -> !left.equals(right);
            default -> left.equals(right);
        };
    }

    /**
     * A blank name gives null. An objective is created only when create is true, named and
     * displayed with the same name. Any runtime failure during creation yields null rather than an
     * exception.
     */
    private static Objective resolveObjective(ServerPlayer player, String objectiveName, boolean create) {
        if (player == null || objectiveName == null || objectiveName.isBlank()) return null;
        Scoreboard scoreboard = player.m_36329_();
        Objective objective = scoreboard.m_83477_(objectiveName);
        if (objective == null && create) {
            try {
                objective = scoreboard.m_83436_(objectiveName, ObjectiveCriteria.f_83588_, Component.m_237113_(objectiveName), ObjectiveCriteria.RenderType.INTEGER);
            } catch (RuntimeException ignored) {
                return null;
            }
        }
        return objective;
    }

    /**
     * A null text gives "". Each placeholder is replaced literally, using the player's current
     * block position and dimension id.
     */
    public static String substitute(String text, ServerPlayer player) {
        if (text == null) return "";
        return text
                .replace("{player}", player.m_6302_())
                .replace("{uuid}", player.m_20149_())
                .replace("{x}", Integer.toString(player.m_20183_().m_123341_()))
                .replace("{y}", Integer.toString(player.m_20183_().m_123342_()))
                .replace("{z}", Integer.toString(player.m_20183_().m_123343_()))
                .replace("{dimension}", player.m_9236_().m_46472_().m_135782_().toString());
    }

    private static boolean isPalladium(String type) {
        return "palladium".equals(type) || "palladium_property".equals(type) || "property".equals(type);
    }

    private static boolean isScoreboard(String type) {
        return "scoreboard".equals(type) || "score".equals(type);
    }

    /**
     * Values within 1e-9 of an integer print without a fraction, so 3.0000000001 gives "3" and 2.5
     * gives "2.5".
     */
    private static String formatNumber(double value) {
        double rounded = Math.rint(value);
        return Math.abs(value - rounded) < 1.0E-9D ? Long.toString(Math.round(value)) : Double.toString(value);
    }

    /**
     * Null becomes ""; the result is trimmed and lowercased with Locale.ROOT so that matching does
     * not depend on the server locale.
     */
    private static String normalize(String value) {
        return safe(value).trim().toLowerCase(Locale.ROOT);
    }

    private static String safe(String value) {
        return value == null ? "" : value;
    }
}
