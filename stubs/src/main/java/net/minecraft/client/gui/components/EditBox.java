/*
 * Plain stand-in for Minecraft's EditBox (not Minecraft's code): a one-line text field. Typed
 * characters go in at the cursor, Backspace and Delete take them out, and the responder hears
 * every change of the value.
 */
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursorPosition;
    private boolean bordered = true;
    private Component hint;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value.length() > maxLength ? value.substring(0, maxLength) : value;
        this.cursorPosition = this.value.length();
        if (responder != null) {
            responder.accept(this.value);
        }
    }

    /**
     * A value already over the new limit stays whole until the next setValue, while Minecraft's
     * EditBox cuts it at once.
     */
    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setCursorPosition(int position) {
        this.cursorPosition = Math.max(0, Math.min(position, value.length()));
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    @Override
    public boolean charTyped(char character) {
        // Any character goes in, control characters and '§' too, which Minecraft's EditBox
        // refuses.
        if (!isFocused() || value.length() >= maxLength) {
            return false;
        }
        int cursor = cursorPosition;
        setValue(value.substring(0, cursor) + character + value.substring(cursor));
        cursorPosition = cursor + 1;
        return true;
    }

    /** Backspace removes the character before the cursor, Delete the one after it. */
    @Override
    public boolean keyPressed(KeyEvent event) {
        int from = event.key() == 259 ? cursorPosition - 1 : cursorPosition;
        // Other keys, such as arrows or Ctrl+V, do nothing here.
        if (!isFocused() || (event.key() != 259 && event.key() != 261) || from < 0 || from >= value.length()) {
            return false;
        }
        setValue(value.substring(0, from) + value.substring(from + 1));
        cursorPosition = from;
        return true;
    }

    @Override
    public void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        if (bordered) {
            graphics.fill(getX(), getY(), getX() + getWidth(), getY() + getHeight(), 0xFF000000);
        }
        Component shown = value.isEmpty() && hint != null ? hint : Component.literal(value);
        graphics.text(font, shown, getX(), getY(), 0xFFE0E0E0);
    }
}
