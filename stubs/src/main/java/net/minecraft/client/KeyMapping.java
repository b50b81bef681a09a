/* Plain stand-in for Minecraft's KeyMapping (not Minecraft's code): counts the clicks of one key. */
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.resources.Identifier;

public class KeyMapping {
    private final String name;
    private final InputConstants.Type type;
    private final int key;
    private final Category category;
    private int clickCount;

    /**
     * Minecraft's constructor also records each mapping in a static table of all mappings; here
     * nothing is recorded.
     */
    public KeyMapping(String name, InputConstants.Type type, int key, Category category) {
        this.name = name;
        this.type = type;
        this.key = key;
        this.category = category;
    }

    public String getName() {
        return name;
    }

    public boolean matches(int keyCode) {
        return type == InputConstants.Type.KEYSYM && key == keyCode;
    }

    public void click() {
        clickCount++;
    }

    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    public record Category(Identifier id) {
    }
}
