/*
 * Plain stand-in for Fabric Loader (not Fabric's code). launch starts the game client with the
 * mods on the classpath: it reads each fabric.mod.json, loads the mod's language file, weaves its
 * ChatComponent mixins (the stand-in Screen already implements the accessors), runs the main and
 * then the client entrypoints, and fires the client command registration.
 */
package net.fabricmc.loader.impl;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

public final class FabricLoaderImpl implements FabricLoader {
    public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();
    private Path gameDir;

    @Override
    public Path getGameDir() {
        return gameDir;
    }

    public static Minecraft launch(Path gameDir) throws Exception {
        INSTANCE.gameDir = gameDir.toAbsolutePath();
        Minecraft client = new Minecraft();
        List<JsonObject> mods = new ArrayList<>();
        for (URL url : Collections.list(FabricLoaderImpl.class.getClassLoader().getResources("fabric.mod.json"))) {
            try (InputStream in = url.openStream()) {
                mods.add(read(in));
            }
        }
        for (JsonObject mod : mods) {
            // Fabric Loader itself loads no language files; Minecraft reads each mod's language
            // resources through its resource manager.
            Language.getInstance().load(mod.get("id").getAsString());
            for (String config : strings(mod, "mixins")) {
                weave(read(FabricLoaderImpl.class.getResourceAsStream("/" + config)));
            }
        }
        for (JsonObject mod : mods) {
            for (String entrypoint : strings(mod.getAsJsonObject("entrypoints"), "main")) {
                ((ModInitializer) create(entrypoint)).onInitialize();
            }
        }
        for (JsonObject mod : mods) {
            for (String entrypoint : strings(mod.getAsJsonObject("entrypoints"), "client")) {
                ((ClientModInitializer) create(entrypoint)).onInitializeClient();
            }
        }
        CommandBuildContext context = new CommandBuildContext() {
        };
        // Fabric API fires this callback when the client receives the command tree on joining;
        // here it fires once, at launch.
        ClientCommandRegistrationCallback.EVENT.listeners().forEach(callback -> callback.register(ClientCommands.getActiveDispatcher(), context));
        return client;
    }

    /** Puts every @ModifyVariable(method = "addMessage") method of the config's ChatComponent mixins on addMessage. */
    private static void weave(JsonObject config) throws Exception {
        String pkg = config.get("package").getAsString();
        // Only the "client" list of the mixin config is read; Mixin also applies the classes in
        // its common "mixins" list.
        for (String name : strings(config, "client")) {
            String className = pkg + "." + name;
            if (!targets(className).contains(Type.getType(ChatComponent.class))) {
                continue;
            }
            // Mixin merges a mixin into its target class; here a separate instance is made, so the
            // method sees that instance's fields, not the chat's.
            Object mixin = create(className);
            for (Method method : mixin.getClass().getDeclaredMethods()) {
                ModifyVariable modify = method.getAnnotation(ModifyVariable.class);
                // Only the method name is matched: the other selectors of @ModifyVariable are
                // ignored, and mixin methods with other injection annotations have no effect.
                if (modify != null && Arrays.asList(modify.method()).contains("addMessage")) {
                    method.setAccessible(true);
                    ChatComponent.MODIFIERS.add(message -> {
                        try {
                            return (Component) method.invoke(mixin, message);
                        } catch (ReflectiveOperationException e) {
                            throw new IllegalStateException(e);
                        }
                    });
                }
            }
        }
    }

    /** @Mixin is kept only in the class file, so its targets are read from there. */
    @SuppressWarnings("unchecked")
    private static List<Type> targets(String className) throws Exception {
        ClassNode node = new ClassNode();
        try (InputStream in = FabricLoaderImpl.class.getResourceAsStream("/" + className.replace('.', '/') + ".class")) {
            new ClassReader(in).accept(node, ClassReader.SKIP_CODE);
        }
        for (AnnotationNode annotation : node.invisibleAnnotations == null ? List.<AnnotationNode>of() : node.invisibleAnnotations) {
            // Only the class form "value" of @Mixin is read, so a mixin that names its targets as
            // strings is skipped.
            if (annotation.desc.equals(Type.getDescriptor(Mixin.class))) {
                return (List<Type>) annotation.values.get(annotation.values.indexOf("value") + 1);
            }
        }
        return List.of();
    }

    private static Object create(String className) throws Exception {
        return Class.forName(className).getDeclaredConstructor().newInstance();
    }

    private static JsonObject read(InputStream in) throws Exception {
        return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static List<String> strings(JsonObject object, String key) {
        List<String> values = new ArrayList<>();
        JsonArray array = object == null ? null : object.getAsJsonArray(key);
        if (array != null) {
            array.forEach(value -> values.add(value.getAsString()));
        }
        return values;
    }
}
