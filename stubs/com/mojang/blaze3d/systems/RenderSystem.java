// Stand-in for Minecraft 1.20.1's com.mojang.blaze3d.systems.RenderSystem: render state; the scissor box clips what GuiGraphics records.
package com.mojang.blaze3d.systems;

public class RenderSystem {
    private static int[] scissor;                       // x, y, width, height in window pixels, y from the bottom

    public static void enableBlend() { }
    public static void disableBlend() { }
    public static void defaultBlendFunc() { }
    public static void setShaderColor(float r, float g, float b, float a) { }
    public static void enableScissor(int x, int y, int width, int height) { scissor = new int[] {x, y, width, height}; }
    public static void disableScissor() { scissor = null; }

    /** Host: the scissor box (null when off). */
    public static int[] scissor() { return scissor; }
}
