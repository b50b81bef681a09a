/* Plain stand-in for Minecraft's NarratableEntry (not Minecraft's code): nothing is narrated. */
package net.minecraft.client.gui.narration;

public interface NarratableEntry {
}
