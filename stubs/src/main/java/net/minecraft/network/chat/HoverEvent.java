/* Plain stand-in for Minecraft's HoverEvent (not Minecraft's code). */
package net.minecraft.network.chat;

public interface HoverEvent {
    record ShowText(Component value) implements HoverEvent {
    }
}
