/*
 * Plain stand-in for Minecraft's Language (not Minecraft's code): the en_us.json entries of the
 * loaded namespaces. A missing key stands for itself.
 */
package net.minecraft.locale;

import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Map;

import net.minecraft.network.chat.Component;

public class Language {
    private static final Language INSTANCE = new Language();
    private final Map<String, String> entries = new HashMap<>();

    public static Language getInstance() {
        return INSTANCE;
    }

    public void load(String namespace) throws Exception {
        try (Reader reader = new InputStreamReader(Language.class.getResourceAsStream("/assets/" + namespace + "/lang/en_us.json"), StandardCharsets.UTF_8)) {
            JsonParser.parseReader(reader).getAsJsonObject().entrySet().forEach(entry -> entries.put(entry.getKey(), entry.getValue().getAsString()));
        }
    }

    /** Fills "%s" and "%1$s" with the arguments; a text that does not take them is left as it is. */
    public String format(String key, Object[] args) {
        String text = entries.getOrDefault(key, key);
        try {
            return String.format(text, Arrays.stream(args).map(arg -> arg instanceof Component component ? component.getString() : arg).toArray());
        } catch (IllegalFormatException e) {
            return text;
        }
    }
}
