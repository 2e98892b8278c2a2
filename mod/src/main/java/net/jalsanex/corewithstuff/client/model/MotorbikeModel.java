/*
 * Supplies GeckoLib with the motorbike's geometry, texture and animation files from the
 * corewithstuff namespace, then poses three named bones from the entity's own fields.
 * setCustomAnimations first runs the superclass pass, then sets the steer bone's Y rotation from
 * steeringAngle and both wheel bones' X rotation from the one shared wheelRotation value.
 */
package net.jalsanex.corewithstuff.client.model;

import net.minecraft.resources.ResourceLocation;
import net.jalsanex.corewithstuff.entity.MotorbikeEntity;

import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class MotorbikeModel extends GeoModel<MotorbikeEntity> {

    @Override
    public ResourceLocation getModelResource(MotorbikeEntity object) {
        return new ResourceLocation("corewithstuff", "geo/motorbike.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(MotorbikeEntity object) {
        return new ResourceLocation("corewithstuff", "textures/entity/motorbike.png");
    }

    @Override
    public ResourceLocation getAnimationResource(MotorbikeEntity object) {
        return new ResourceLocation("corewithstuff", "animations/motorbike.animation.json");
    }

    @Override
    public void setCustomAnimations(MotorbikeEntity animatable, long instanceId, AnimationState<MotorbikeEntity> animationState) {
        // Runs first so the values set below are the last ones written to these bones this frame.
        super.setCustomAnimations(animatable, instanceId, animationState);

        // Lookups are by bone name in the geo file, and each result is null-checked before use.
        CoreGeoBone steer = getAnimationProcessor().getBone("steer");
        CoreGeoBone frontWheel = getAnimationProcessor().getBone("front_wheel");
        CoreGeoBone backWheel = getAnimationProcessor().getBone("back_wheel");

        // For example, a steeringAngle of 30 becomes about 0.524 here.
        if (steer != null) {
            // Degrees to radians
            steer.setRotY(0.017453292F * animatable.steeringAngle);
        }

        if (frontWheel != null) {
            // wheelRotation is passed without the conversion used for steering, so both wheels
            // take it as given.
            frontWheel.setRotX(animatable.wheelRotation);
        }
        if (backWheel != null) {
            backWheel.setRotX(animatable.wheelRotation);
        }
    }
}
