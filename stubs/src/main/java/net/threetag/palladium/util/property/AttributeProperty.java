// Stand-in for Palladium's AttributeProperty: only the members corewithstuff calls.
package net.threetag.palladium.util.property;

import com.google.gson.JsonElement;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraftforge.registries.ForgeRegistries;

/** An attribute, by its registry id. */
public class AttributeProperty extends PalladiumProperty<Attribute> {
    public AttributeProperty(String key) {
        super(key);
    }

    @Override
    public Attribute fromJSON(JsonElement json) {
        return ForgeRegistries.ATTRIBUTES.getValue(new ResourceLocation(json.getAsString()));
    }
}
