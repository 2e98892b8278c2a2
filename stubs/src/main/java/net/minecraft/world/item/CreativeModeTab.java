// Stand-in for Minecraft's CreativeModeTab: only the members corewithstuff calls.
package net.minecraft.world.item;

public class CreativeModeTab {
    private final java.util.function.Supplier<ItemStack> iconGenerator;
    private final net.minecraft.network.chat.Component displayName;
    private final DisplayItemsGenerator displayItemsGenerator;

    private CreativeModeTab(Builder builder) {
        this.iconGenerator = builder.iconGenerator;
        this.displayName = builder.displayName;
        this.displayItemsGenerator = builder.displayItemsGenerator;
    }

    public static Builder builder() {
        return new Builder();
    }

    public net.minecraft.network.chat.Component m_40786_() {
        return displayName;
    }

    /** The tab's items, as its generator lists them. */
    public java.util.List<ItemStack> m_261235_() {
        java.util.List<ItemStack> items = new java.util.ArrayList<>();
        // The generator runs anew on each call with empty parameters, and every stack is kept,
        // duplicates too. In Minecraft the list is built once by buildContents, and adding the
        // same stack twice throws.
        displayItemsGenerator.m_257865_(new ItemDisplayParameters(), items::add);
        return items;
    }

    public interface Output {
        void m_246342_(ItemStack stack);

        default void m_246326_(net.minecraft.world.level.ItemLike item) {
            m_246342_(new ItemStack(item));
        }
    }

    @FunctionalInterface
    public interface DisplayItemsGenerator {
        void m_257865_(ItemDisplayParameters parameters, Output output);
    }

    public static class ItemDisplayParameters {
    }

    public static class Builder {
        private java.util.function.Supplier<ItemStack> iconGenerator = () -> ItemStack.f_41583_;
        private net.minecraft.network.chat.Component displayName = net.minecraft.network.chat.Component.m_237119_();
        private DisplayItemsGenerator displayItemsGenerator = (parameters, output) -> { };

        public Builder m_257737_(java.util.function.Supplier<ItemStack> icon) {
            this.iconGenerator = icon;
            return this;
        }

        public Builder m_257941_(net.minecraft.network.chat.Component name) {
            this.displayName = name;
            return this;
        }

        public Builder m_257501_(DisplayItemsGenerator generator) {
            this.displayItemsGenerator = generator;
            return this;
        }

        public CreativeModeTab m_257652_() {
            return new CreativeModeTab(this);
        }
    }
}
