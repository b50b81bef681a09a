/*
 * Plain stand-in for Minecraft's Screen (not Minecraft's code). It implements the mod's
 * ScreenAccessor, as Mixin makes it do when the game starts.
 */
package net.minecraft.client.gui.screens;

import com.brilalin.shaderprofiles.client.mixin.ScreenAccessor;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

public abstract class Screen implements ScreenAccessor {
    protected final Minecraft minecraft;
    protected final Font font;
    protected final Component title;
    public int width;
    public int height;
    private final List<GuiEventListener> children = new ArrayList<>();
    private GuiEventListener focused;

    protected Screen(Component title) {
        this.title = title;
        this.minecraft = Minecraft.getInstance();
        this.font = minecraft.font;
    }

    public Component getTitle() {
        return title;
    }

    public final void init(int width, int height) {
        this.width = width;
        this.height = height;
        rebuildWidgets();
    }

    protected void init() {
    }

    protected void rebuildWidgets() {
        clearWidgets();
        setFocused(null);
        init();
    }

    protected <T extends GuiEventListener & Renderable & NarratableEntry> T addRenderableWidget(T widget) {
        // The widget is only kept as a child, while Minecraft's Screen also lists it to be drawn
        // and narrated.
        children.add(widget);
        return widget;
    }

    @Override
    public <T extends GuiEventListener & Renderable & NarratableEntry> T invokeAddRenderableWidget(T widget) {
        return addRenderableWidget(widget);
    }

    protected void clearWidgets() {
        children.clear();
    }

    public List<? extends GuiEventListener> children() {
        return children;
    }

    public void setFocused(GuiEventListener listener) {
        if (focused != null && focused != listener) {
            focused.setFocused(false);
        }
        if (listener != null) {
            listener.setFocused(true);
        }
        focused = listener;
    }

    protected void setInitialFocus(GuiEventListener listener) {
        setFocused(listener);
    }

    public boolean keyPressed(KeyEvent event) {
        // Escape always closes here, while Minecraft's Screen first asks shouldCloseOnEsc and also
        // moves focus on Tab.
        if (event.key() == 256) {
            onClose();
            return true;
        }
        return focused != null && focused.keyPressed(event);
    }

    public boolean charTyped(char character) {
        return focused != null && focused.charTyped(character);
    }

    /** The widget under the pointer takes the click, and the focus unless the click itself moved it. */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        GuiEventListener before = focused;
        for (GuiEventListener child : List.copyOf(children)) {
            if (child.mouseClicked(mouseX, mouseY, button)) {
                if (focused == before) {
                    setFocused(child);
                }
                return true;
            }
        }
        return false;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Never forwarded, while Minecraft's Screen passes a scroll to the child under the
        // pointer.
        return false;
    }

    public void tick() {
    }

    public void onClose() {
        minecraft.setScreen(null);
    }
}
