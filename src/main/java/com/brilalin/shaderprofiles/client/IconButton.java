/*
 * Button drawn only as its texture, with no label and an optional tooltip; when hovered and
 * enabled the image is drawn 2 px larger on every side, and when disabled it is darkened by a grey
 * tint.
 */
package com.brilalin.shaderprofiles.client;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class IconButton extends Button {
    private final Identifier texture;

    public IconButton(int x, int y, int width, int height, Tooltip tooltip, Identifier texture, OnPress onPress) {
        super(x, y, width, height, Component.empty(), onPress, Button.DEFAULT_NARRATION);
        this.texture = texture;
        // A null tooltip is skipped, leaving the button without one.
        if (tooltip != null) {
            this.setTooltip(tooltip);
        }
    }

    @Override
    protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int renderX = this.getX();
        int renderY = this.getY();
        int renderW = this.getWidth();
        int renderH = this.getHeight();

        // Efecto hover borde expandido
        if (this.isHovered() && this.active) {
            // Only the local drawing coordinates change, so the widget's own bounds stay the same;
            // e.g. a 20x20 button at (10,10) is drawn 24x24 at (8,8).
            int expand = 2;
            renderX -= expand;
            renderY -= expand;
            renderW += expand * 2;
            renderH += expand * 2;
        }

        // Colores deshabilitado
        int tint = this.active ? 0xFFFFFFFF : 0xFF555555;
        graphics.blit(RenderPipelines.GUI_TEXTURED, this.texture, 
            renderX, renderY, 
            0.0F, 0.0F,
            renderW, renderH,
            160, 160, 160, 160,
            tint);
    }
}
