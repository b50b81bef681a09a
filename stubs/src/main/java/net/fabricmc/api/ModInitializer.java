/* Plain stand-in for Fabric Loader's ModInitializer (not Fabric's code). */
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
