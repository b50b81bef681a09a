/* Plain stand-in for Minecraft's InputConstants (not Minecraft's code): GLFW key codes. */
package com.mojang.blaze3d.platform;

public class InputConstants {
    public static final int KEY_O = 79;

    public enum Type {
        KEYSYM, SCANCODE, MOUSE
    }
}
