/*
 * Plain stand-in for Minecraft's GuiGraphicsExtractor (not Minecraft's code): nothing is drawn;
 * each call is recorded as a line such as "texture shader-profiles:textures/gui/sort.png" or
 * "text Close".
 */
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class GuiGraphicsExtractor {
    public final List<String> drawn = new ArrayList<>();

    public void blit(String pipeline, Identifier texture, int x, int y, float u, float v, int width, int height, int uWidth, int vHeight, int textureWidth, int textureHeight, int color) {
        drawn.add("texture " + texture);
    }

    public void text(Font font, Component text, int x, int y, int color) {
        drawn.add("text " + text.getString());
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y, color);
    }

    public void fill(int x0, int y0, int x1, int y1, int color) {
        drawn.add("fill");
    }

    public void outline(int x, int y, int width, int height, int color) {
        drawn.add("outline");
    }

    public void enableScissor(int x0, int y0, int x1, int y1) {
        drawn.add("scissor");
    }

    public void disableScissor() {
    }
}
