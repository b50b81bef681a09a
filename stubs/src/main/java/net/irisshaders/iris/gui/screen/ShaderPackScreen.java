/*
 * Plain stand-in for Iris's shader pack screen (not Iris's code): one button per pack in
 * <game dir>/shaderpacks (a .zip file or a folder) that makes it current, the pack list button
 * and Done.
 */
package net.irisshaders.iris.gui.screen;

import java.io.File;
import java.util.Arrays;

import net.fabricmc.loader.api.FabricLoader;
import net.irisshaders.iris.Iris;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ShaderPackScreen extends Screen {
    private final Screen parent;

    public ShaderPackScreen(Screen parent) {
        super(Component.literal("Shader Packs"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        File[] packs = FabricLoader.getInstance().getGameDir().resolve("shaderpacks").toFile().listFiles(file -> file.isDirectory() || file.getName().endsWith(".zip"));
        packs = packs == null ? new File[0] : packs;
        Arrays.sort(packs);
        int y = 40;
        for (File pack : packs) {
            String name = pack.getName();
            String label = name.equals(Iris.getCurrentPackName()) ? "> " + name : name;
            addRenderableWidget(Button.builder(Component.literal(label), button -> {
                // In Iris a chosen pack takes effect through Apply or Done, which reload it; here
                // a click only saves it as current, and Done only returns to the parent screen.
                Iris.setConfig("shaderPack", name);
                rebuildWidgets();
            }).bounds(width / 2 - 100, y, 200, 20).build());
            y += 24;
        }
        addRenderableWidget(Button.builder(Component.translatable("options.iris.shaderPackList"), button -> rebuildWidgets()).bounds(width / 2 - 154, height - 27, 150, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Done"), button -> onClose()).bounds(width / 2 + 4, height - 27, 150, 20).build());
    }

    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }
}
