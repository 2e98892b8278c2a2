// Stand-in for Minecraft's GameRenderer: only the members corewithstuff calls.
package net.minecraft.client.renderer;

public class GameRenderer {
    private static ShaderInstance positionColorShader;

    /** The position-colour shader; none is loaded here (no GPU). */
    public static ShaderInstance m_172811_() { return positionColorShader; }

    /**
     * These stay null as well; the game returns its loaded shaders.
     */
    private static ShaderInstance positionShader;
    private static ShaderInstance particleShader;

    public static ShaderInstance m_172757_() { return positionShader; }

    public static ShaderInstance m_172829_() { return particleShader; }

    private static ShaderInstance positionTexShader;
    private static ShaderInstance positionColorTexShader;
    private static ShaderInstance positionTexColorNormalShader;

    public static ShaderInstance m_172817_() { return positionTexShader; }
    public static ShaderInstance m_172814_() { return positionColorTexShader; }
    public static ShaderInstance m_172820_() { return positionTexColorNormalShader; }

    private final net.minecraft.client.Camera mainCamera = new net.minecraft.client.Camera();

    public net.minecraft.client.Camera m_109153_() { return mainCamera; }

    private final LightTexture lightTexture = new LightTexture();

    public LightTexture m_109154_() { return lightTexture; }
    private net.minecraft.resources.ResourceLocation postEffect;

    /** Loads a post-processing effect; only its id is kept (no GPU). */
    public void m_109128_(net.minecraft.resources.ResourceLocation effect) { postEffect = effect; }

    public void m_109086_() { postEffect = null; }

}
