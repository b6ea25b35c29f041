// Stand-in for Minecraft 1.20.1's com.mojang.blaze3d.systems.RenderSystem: render state; the scissor box clips what GuiGraphics records.
package com.mojang.blaze3d.systems;

public class RenderSystem {
    private static int[] scissor;                       // x, y, width, height in window pixels, y from the bottom
    private static final float[] shaderColor = {1, 1, 1, 1};
    private static boolean blend;

    public static void enableBlend() { blend = true; }
    public static void disableBlend() { blend = false; }
    public static void defaultBlendFunc() { }
    public static void enableDepthTest() { }
    public static void disableDepthTest() { }
    public static void setShaderColor(float r, float g, float b, float a) {
        shaderColor[0] = r; shaderColor[1] = g; shaderColor[2] = b; shaderColor[3] = a;
    }
    public static void enableScissor(int x, int y, int width, int height) { scissor = new int[] {x, y, width, height}; }
    public static void disableScissor() { scissor = null; }

    /** Host: the scissor box (null when off), the shader colour, blending. */
    public static int[] scissor() { return scissor; }
    public static float[] shaderColor() { return shaderColor.clone(); }
    public static boolean blend() { return blend; }
}
