// Stand-in for Minecraft 1.20.1's com.mojang.blaze3d.platform.InputConstants: input kinds and GLFW key codes.
package com.mojang.blaze3d.platform;

public class InputConstants {
    public static final int KEY_M = 77, KEY_ESCAPE = 256, KEY_BACKSPACE = 259,
            KEY_DELETE = 261, KEY_RIGHT = 262, KEY_LEFT = 263, KEY_HOME = 268, KEY_END = 269;

    public enum Type { KEYSYM, SCANCODE, MOUSE }
}
