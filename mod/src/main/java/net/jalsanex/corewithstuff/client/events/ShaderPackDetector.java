package net.jalsanex.corewithstuff.client.events;

/**
 * Tells whether an Iris shader pack is in use, through Iris's public API by reflection, so the
 * mod does not depend on Iris. Without Iris the answer is false.
 */
public final class ShaderPackDetector {

    private ShaderPackDetector() {
    }

    public static boolean isShaderPackActive() {
        try {
            Class<?> irisApi = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
            Object instance = irisApi.getMethod("getInstance").invoke(null);
            return (Boolean) irisApi.getMethod("isShaderPackInUse").invoke(instance);
        } catch (Exception | LinkageError e) {
            return false;
        }
    }
}
