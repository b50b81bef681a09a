/* Plain stand-in for Minecraft's Style (not Minecraft's code). */
package net.minecraft.network.chat;

/**
 * Strikethrough and underlined are plain booleans here, so "not set" cannot be told apart from
 * false, unlike Minecraft's nullable flags.
 */
public record Style(Integer color, boolean strikethrough, boolean underlined, ClickEvent clickEvent, HoverEvent hoverEvent) {
    public static final Style EMPTY = new Style(null, false, false, null, null);

    public Style withColor(int color) {
        return new Style(color, strikethrough, underlined, clickEvent, hoverEvent);
    }

    public Style withStrikethrough(boolean strikethrough) {
        return new Style(color, strikethrough, underlined, clickEvent, hoverEvent);
    }

    public Style withUnderlined(boolean underlined) {
        return new Style(color, strikethrough, underlined, clickEvent, hoverEvent);
    }

    public Style withClickEvent(ClickEvent clickEvent) {
        return new Style(color, strikethrough, underlined, clickEvent, hoverEvent);
    }

    public Style withHoverEvent(HoverEvent hoverEvent) {
        return new Style(color, strikethrough, underlined, clickEvent, hoverEvent);
    }
}
