// Stand-in for Minecraft 1.20.1's com.mojang.blaze3d.platform.Window: a 1920x1080 window at GUI scale 2 (960x540 GUI units).
package com.mojang.blaze3d.platform;

public class Window {
    private final int width = 1920, height = 1080;
    private final double guiScale = 2.0;

    public int m_85442_() { return height; }                         // getHeight
    public double m_85449_() { return guiScale; }                    // getGuiScale
    public int m_85445_() { return (int) Math.ceil(width / guiScale); }  // getGuiScaledWidth
    public int m_85446_() { return (int) Math.ceil(height / guiScale); } // getGuiScaledHeight
}
