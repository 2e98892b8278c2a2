// Stand-in for Forge's RegisterDimensionSpecialEffectsEvent: only the members corewithstuff calls.
package net.minecraftforge.client.event;

public class RegisterDimensionSpecialEffectsEvent extends net.minecraftforge.eventbus.api.Event {
    private final java.util.Map<net.minecraft.resources.ResourceLocation, net.minecraft.client.renderer.DimensionSpecialEffects> effects;

    public RegisterDimensionSpecialEffectsEvent(java.util.Map<net.minecraft.resources.ResourceLocation, net.minecraft.client.renderer.DimensionSpecialEffects> effects) {
        this.effects = effects;
    }

    public void register(net.minecraft.resources.ResourceLocation dimensionType, net.minecraft.client.renderer.DimensionSpecialEffects effects) {
        this.effects.put(dimensionType, effects);
    }
}
