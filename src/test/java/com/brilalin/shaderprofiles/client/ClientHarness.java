/*
 * Builds a shared fixture for the client test classes. Once per class it starts a local mclo.gs
 * server, points the mod's API property at that server's port and launches the game in a fresh
 * temporary directory. Before each test it clears the screen, player, chat, toasts and every file
 * under the game directory, then installs a newly numbered pack. Test bodies then act through the
 * helpers below: they write profile and Iris files, press keys, click widgets found by their
 * described text, and poll with waitFor.
 */
package com.brilalin.shaderprofiles.client;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.sun.net.httpserver.HttpServer;
import gs.mclo.api.MclogsServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.main.Main;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.lwjgl.util.tinyfd.TinyFileDialogs;

/** Starts the mod as the stand-in game client does, in a temporary game directory, against a local mclo.gs. */
abstract class ClientHarness {
    /**
     * One client serves every test in a class, so per-test state is cleared in reset rather than
     * by relaunching.
     */
    static Minecraft client;
    static Path gameDir;
    static HttpServer mclogs;
    static String pack;
    /**
     * Counts packs created across tests so each test gets a new pack name: Pack1, then Pack2, and
     * so on.
     */
    private static int packs;

    @BeforeAll
    static void launch() throws Exception {
        // Port 0 lets the OS choose a free port, and the real port is read back from the server's
        // address on the next line.
        mclogs = MclogsServer.start(0);
        System.setProperty("shaderprofiles.api", "http://127.0.0.1:" + mclogs.getAddress().getPort());
        TinyFileDialogs.tinyfd_setGlobalInt("tinyfd_assumeGraphicDisplay", 1);
        gameDir = Files.createTempDirectory("game");
        client = FabricLoaderImpl.launch(gameDir);
    }

    /** A clean game directory and a new pack for each test, so the screen's remembered search and sort start over. */
    @BeforeEach
    void reset() throws Exception {
        client.setScreen(null);
        client.player = new LocalPlayer("Steve");
        client.chat.getMessages().clear();
        client.getToastManager().getToasts().clear();
        try (Stream<Path> files = Files.walk(gameDir)) {
            // Reverse path order puts children before their parents, so each directory is already
            // empty when it is deleted; the game directory itself is kept.
            files.sorted(Comparator.reverseOrder()).filter(file -> !file.equals(gameDir)).forEach(file -> file.toFile().delete());
        }
        // The pre-increment means the first test uses "Pack1", not "Pack0".
        usePack("Pack" + ++packs);
    }

    /** Installs the pack as a folder under shaderpacks and makes it Iris's current pack. */
    static void usePack(String name) throws Exception {
        pack = name;
        Files.createDirectories(gameDir.resolve("shaderpacks").resolve(name));
        write("config/iris.properties", "shaderPack=" + name + "\n");
    }

    static void write(String path, String text) throws Exception {
        Files.createDirectories(gameDir.resolve(path).getParent());
        Files.writeString(gameDir.resolve(path), text);
    }

    static String read(String path) throws Exception {
        return Files.readString(gameDir.resolve(path));
    }

    static boolean exists(String path) {
        return Files.exists(gameDir.resolve(path));
    }

    /**
     * Profiles live under shaderprofiles/<current pack>/<name>.txt, so they depend on the last
     * usePack call.
     */
    static void profile(String name, String settings) throws Exception {
        write("shaderprofiles/" + pack + "/" + name + ".txt", settings);
    }

    static String profile(String name) throws Exception {
        return read("shaderprofiles/" + pack + "/" + name + ".txt");
    }

    /** The file naming the pack's active profile. */
    static String activeMarker() {
        return "shaderprofiles/" + pack + "/.active_profile";
    }

    /** Iris's settings file for the pack. */
    static void settings(String settings) throws Exception {
        write("shaderpacks/" + pack + ".txt", settings);
    }

    static void key(int key) {
        // The tick lets the client handle the key press before the test checks the result.
        client.keyboardHandler.keyPress(key);
        client.tick();
    }

    /** The O key with no screen open. */
    static void openProfiles() {
        key(79);
    }

    static List<String> widgets() {
        return client.screen.children().stream().map(Main::describe).toList();
    }

    /**
     * Matches by substring of each child's description and takes the first hit; the error lists
     * every description to help diagnose a miss.
     */
    static AbstractWidget find(String text) {
        return client.screen.children().stream().map(AbstractWidget.class::cast).filter(widget -> Main.describe(widget).contains(text))
                .findFirst().orElseThrow(() -> new AssertionError("no widget with '" + text + "' in " + widgets()));
    }

    /** The button holding a profile's name; its tooltip starts with the name. */
    static AbstractWidget row(String name) {
        // The trailing newline keeps a name from matching a longer one: "a" matches "tooltip a\n"
        // but not "tooltip ab\n".
        return find("tooltip " + name + "\n");
    }

    /** The button with this tooltip in a profile's row. */
    static AbstractWidget inRow(String name, String tooltip) {
        // Rows are recognised by sharing the name button's Y coordinate.
        int y = row(name).getY();
        return client.screen.children().stream().map(AbstractWidget.class::cast)
                .filter(widget -> widget.getY() == y && Main.describe(widget).contains("tooltip " + tooltip)).findFirst().orElseThrow();
    }

    /** The profile names in the order the list shows them. */
    static List<String> names() {
        // Only profile name buttons have a tooltip with a newline, so this skips toolbar buttons
        // and keeps the first tooltip line, the name.
        return client.screen.children().stream().map(AbstractWidget.class::cast).filter(widget -> widget.getTooltip() != null)
                .map(widget -> widget.getTooltip().message().getString()).filter(tip -> tip.contains("\n")).map(tip -> tip.split("\n")[0]).toList();
    }

    static void click(String text) {
        click(find(text));
    }

    static void click(AbstractWidget widget) {
        // Clicks the widget's centre with button 0 and fails the test if the screen does not
        // report the click as handled.
        assertTrue(client.screen.mouseClicked(widget.getX() + widget.getWidth() / 2.0, widget.getY() + widget.getHeight() / 2.0, 0), "click missed");
    }

    static void type(String into, String text) {
        client.screen.setFocused(find(into));
        // Characters go to whichever widget find matched, one charTyped call per character.
        text.chars().forEach(character -> client.screen.charTyped((char) character));
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 200 times with 50 ms between tries, about 10 seconds in all, and ticks the
        // client between checks so background results can reach the screen.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            client.tick();
        }
        if (!done.getAsBoolean()) {
            fail("timed out on " + (client.screen == null ? "no screen" : widgets()));
        }
    }

    static boolean shows(String text) {
        return client.screen != null && widgets().stream().anyMatch(widget -> widget.contains(text));
    }

    static String lastChat() {
        List<Component> messages = client.chat.getMessages();
        // An empty chat gives "" so callers can compare without a null check.
        return messages.isEmpty() ? "" : messages.get(messages.size() - 1).getString();
    }

    /** What the desktop's file dialog answers next. */
    static void answerDialog(String paths) throws Exception {
        // Several paths are joined with "|", as the import test does.
        Files.writeString(Path.of(System.getenv("ZENITY_ANSWER")), paths);
    }
}
