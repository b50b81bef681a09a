/*
 * Plain stand-in for Minecraft's Component (not Minecraft's code): a literal or translatable text
 * with a style and siblings. Translatable keys resolve through the loaded language files.
 */
package net.minecraft.network.chat;

import java.util.Arrays;
import java.util.List;

public interface Component {
    String getString();

    Contents getContents();

    Style getStyle();

    List<Component> getSiblings();

    static MutableComponent literal(String text) {
        return new MutableComponent(new Contents(text, null, new Object[0]));
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(new Contents(null, key, args));
    }

    static MutableComponent empty() {
        return literal("");
    }

    /** Either a literal text or a translation key with its arguments. */
    record Contents(String text, String key, Object[] args) {
        @Override
        public String toString() {
            return key == null ? "literal{" + text + "}" : "translation{key='" + key + "', args=" + Arrays.toString(args) + "}";
        }
    }
}
