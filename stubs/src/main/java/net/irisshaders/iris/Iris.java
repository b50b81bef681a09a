/*
 * Plain stand-in for Iris (not Iris's code): the current pack and enableShaders live in
 * <game dir>/config/iris.properties, and reload reads the pack's settings from
 * <game dir>/shaderpacks/<pack>.txt. Nothing is rendered.
 */
package net.irisshaders.iris;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Iris {
    public static final Logger logger = LoggerFactory.getLogger("Iris");
    private static final Map<String, String> appliedOptions = new HashMap<>();

    /**
     * This stub reads config/iris.properties again on every call, so a name saved with setConfig
     * shows at once; Iris itself returns the pack name it keeps in memory from its last pack load.
     */
    public static String getCurrentPackName() {
        return loadConfig().getProperty("shaderPack");
    }

    /** The shader pack options of the last reload. */
    public static Map<String, String> getAppliedOptions() {
        return appliedOptions;
    }

    public static void setConfig(String key, String value) {
        Properties config = loadConfig();
        config.setProperty(key, value);
        try {
            Files.createDirectories(configFile().getParent());
            try (Writer out = Files.newBufferedWriter(configFile())) {
                config.store(out, "This file stores configuration options for Iris");
            }
        } catch (Exception e) {
            logger.error("Failed to save the config", e);
        }
    }

    public static void reload() {
        appliedOptions.clear();
        String pack = getCurrentPackName();
        Path settings = FabricLoader.getInstance().getGameDir().resolve("shaderpacks").resolve(pack + ".txt");
        if (pack != null && Boolean.parseBoolean(loadConfig().getProperty("enableShaders", "true")) && Files.exists(settings)) {
            Properties options = new Properties();
            try (Reader in = Files.newBufferedReader(settings)) {
                options.load(in);
            } catch (Exception e) {
                logger.error("Failed to read the settings of {}", pack, e);
            }
            options.forEach((key, value) -> appliedOptions.put(key.toString(), value.toString()));
        }
        logger.info("Reloaded shader pack {}: applied {} options", pack, appliedOptions.size());
    }

    private static Path configFile() {
        return FabricLoader.getInstance().getGameDir().resolve("config").resolve("iris.properties");
    }

    private static Properties loadConfig() {
        Properties config = new Properties();
        if (Files.exists(configFile())) {
            try (Reader in = Files.newBufferedReader(configFile())) {
                config.load(in);
            } catch (Exception e) {
                logger.error("Failed to load the config", e);
            }
        }
        return config;
    }
}
