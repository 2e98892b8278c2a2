// Stand-in for Forge's InputEvent: only the members corewithstuff calls.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

/** Raw input from the window; there is no window here, so the host (or a test) posts these. */
public class InputEvent extends Event {
    /** A use/attack/pick key mapping is about to act; cancelling stops it. */
    public static class InteractionKeyMappingTriggered extends InputEvent {
        private final boolean attack;
        private boolean swingHand = true;

        public InteractionKeyMappingTriggered(boolean attack) {
            this.attack = attack;
        }

        public boolean isAttack() { return attack; }

        @Override
        public boolean isCancelable() { return true; }

        /**
         * Nothing here reads swingHand; Forge exposes it through shouldSwingHand.
         */
        public void setSwingHand(boolean value) { this.swingHand = value; }

    }

    public static class Key extends InputEvent {
        private final int key, action;

        public Key(int key, int action) {
            this.key = key;
            this.action = action;
        }

        public int getKey() { return key; }

        public int getAction() { return action; }
    }

    public static class MouseButton extends InputEvent {
        private final int button, action;

        public MouseButton(int button, int action) {
            this.button = button;
            this.action = action;
        }

        public int getButton() { return button; }

        public int getAction() { return action; }
    }

    public static class MouseScrollingEvent extends InputEvent {
        private final double scrollDelta;

        public MouseScrollingEvent(double scrollDelta) {
            this.scrollDelta = scrollDelta;
        }

        public double getScrollDelta() { return scrollDelta; }
    }
}
