// Stand-in for Minecraft's ShaderInstance: only the members corewithstuff calls.
package net.minecraft.client.renderer;

public class ShaderInstance {
    private final String name;
    private final java.util.Map<String, com.mojang.blaze3d.shaders.Uniform> uniforms = new java.util.LinkedHashMap<>();
    private final java.util.Map<String, Object> samplers = new java.util.LinkedHashMap<>();

    /**
     * Reads the program JSON (shaders/core/NAME.json) for its uniform names, as the game
     * does; nothing is compiled (no GPU here). A missing JSON throws, as in the game.
     */
    public ShaderInstance(net.minecraft.server.packs.resources.ResourceProvider provider,
                          net.minecraft.resources.ResourceLocation shaderLocation,
                          com.mojang.blaze3d.vertex.VertexFormat format) throws java.io.IOException {
        this.name = shaderLocation.toString();
        int colon = name.indexOf(':');
        net.minecraft.resources.ResourceLocation json = new net.minecraft.resources.ResourceLocation(
                name.substring(0, colon), "shaders/core/" + name.substring(colon + 1) + ".json");
        net.minecraft.server.packs.resources.Resource resource = provider.m_213713_(json)
                .orElseThrow(() -> new java.io.FileNotFoundException(json.toString()));
        try (java.io.Reader reader = new java.io.InputStreamReader(resource.m_215507_(), java.nio.charset.StandardCharsets.UTF_8)) {
            com.google.gson.JsonObject root = com.google.gson.JsonParser.parseReader(reader).getAsJsonObject();
            if (root.has("uniforms")) {
                for (com.google.gson.JsonElement e : root.getAsJsonArray("uniforms")) {
                    String uniform = e.getAsJsonObject().get("name").getAsString();
                    uniforms.put(uniform, new com.mojang.blaze3d.shaders.Uniform(uniform));
                }
            }
        } catch (RuntimeException bad) {
            throw new java.io.IOException("Invalid shader JSON " + json, bad);
        }
    }

    public String m_173365_() {
        return name;
    }

    /** The uniform the JSON declares, or null. */
    public com.mojang.blaze3d.shaders.Uniform m_173348_(String uniform) {
        return uniforms.get(uniform);
    }

    /** The declared uniform, or a detached one that takes the value and goes nowhere. */
    public com.mojang.blaze3d.shaders.Uniform m_173356_(String uniform) {
        com.mojang.blaze3d.shaders.Uniform found = uniforms.get(uniform);
        return found != null ? found : new com.mojang.blaze3d.shaders.Uniform(uniform);
    }

    /**
     * Only recorded here; Minecraft binds each sampler's texture when the shader is applied.
     */
    public void m_173350_(String sampler, Object texture) {
        samplers.put(sampler, texture);
    }
}
