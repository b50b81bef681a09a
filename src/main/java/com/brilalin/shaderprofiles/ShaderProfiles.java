/*
 * Common entry point of the mod: holds the shared mod id and logger, and on initialization only
 * logs a greeting.
 */
package com.brilalin.shaderprofiles;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShaderProfiles implements ModInitializer {
    public static final String MOD_ID = "shader-profiles";

    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        LOGGER.info("Hello Fabric world!");
    }
}
