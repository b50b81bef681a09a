/* Plain stand-in for Minecraft's Font (not Minecraft's code): every glyph is 6 pixels wide. */
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
    public int width(String text) {
        // Formatting codes such as "§a" take no room.
        return text.replaceAll("§.", "").length() * 6;
    }

    public int width(Component text) {
        return width(text.getString());
    }
}
