/* Plain stand-in for Minecraft's Util (not Minecraft's code). */
package net.minecraft.util;

public class Util {
    public static long getMillis() {
        return System.nanoTime() / 1_000_000L;
    }
}
