/* Plain stand-in for Minecraft's GuiEventListener (not Minecraft's code). */
package net.minecraft.client.gui.components.events;

import net.minecraft.client.input.KeyEvent;

/**
 * Lacks Minecraft's mouseReleased, mouseDragged and mouseScrolled defaults.
 */
public interface GuiEventListener {
    default boolean mouseClicked(double mouseX, double mouseY, int button) {
        return false;
    }

    default boolean keyPressed(KeyEvent event) {
        return false;
    }

    default boolean charTyped(char character) {
        return false;
    }

    default boolean isMouseOver(double mouseX, double mouseY) {
        return false;
    }

    void setFocused(boolean focused);

    boolean isFocused();
}
