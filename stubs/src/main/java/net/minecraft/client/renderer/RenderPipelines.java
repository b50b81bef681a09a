/* Plain stand-in for Minecraft's RenderPipelines (not Minecraft's code): nothing is rendered. */
package net.minecraft.client.renderer;

public class RenderPipelines {
    public static final String GUI_TEXTURED = "minecraft:pipeline/gui_textured";
}
