/*
 * Plain stand-in game client (not Minecraft's code). It starts the mods through the stand-in
 * Fabric Loader and ticks 20 times a second. Between ticks it runs the commands read from standard
 * input, one a line, and after each prints the open screen's widgets and the new chat lines and toasts.
 *
 * Arguments: --gameDir <dir> (default "run"), --title to start on the title screen with no world.
 * Commands: /<command>, key <glfw key code>, click <n>, type <n> <text>, scroll <up|down>,
 * chat <text>, clipboard <text>, shaders, wait <ms>, quit.
 */
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.irisshaders.iris.gui.screen.ShaderPackScreen;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.components.toasts.SystemToast;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;

public class Main {
    private static int chatShown;
    private static int toastsShown;

    public static void main(String[] args) throws Exception {
        Path gameDir = Path.of("run");
        boolean titleScreen = false;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--gameDir")) {
                gameDir = Path.of(args[++i]);
            } else if (args[i].equals("--title")) {
                titleScreen = true;
            }
        }
        Minecraft client = FabricLoaderImpl.launch(gameDir);
        if (!titleScreen) {
            client.player = new LocalPlayer("Player");
        }
        client.tick();
        print(client);
        // The game ticks 20 times a second, as the real one does; the lines typed are run between ticks.
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> new BufferedReader(new InputStreamReader(System.in)).lines().forEach(lines::add));
        reader.setDaemon(true);
        reader.start();
        for (String line; reader.isAlive() || !lines.isEmpty(); ) {
            if ((line = lines.poll(50, TimeUnit.MILLISECONDS)) == null) {
                client.tick();
                continue;
            }
            if (line.trim().equals("quit")) {
                break;
            }
            try {
                run(client, line);
                client.tick();
            } catch (Exception e) {
                System.out.println("! " + e);
            }
            print(client);
        }
        System.exit(0);
    }

    private static void run(Minecraft client, String line) throws InterruptedException {
        String[] words = line.split(" ", 3);
        Screen screen = client.screen;
        switch (words[0]) {
            case "key" -> client.keyboardHandler.keyPress(Integer.parseInt(words[1]));
            case "click" -> {
                AbstractWidget widget = (AbstractWidget) screen.children().get(Integer.parseInt(words[1]));
                screen.mouseClicked(widget.getX() + widget.getWidth() / 2.0, widget.getY() + widget.getHeight() / 2.0, 0);
            }
            case "type" -> {
                screen.setFocused(screen.children().get(Integer.parseInt(words[1])));
                words[2].chars().forEach(c -> screen.charTyped((char) c));
            }
            case "scroll" -> screen.mouseScrolled(screen.width / 2.0, screen.height / 2.0, 0, words[1].equals("up") ? 1 : -1);
            case "chat" -> client.chat.addMessage(Component.literal(line.substring(5)));
            case "clipboard" -> client.keyboardHandler.setClipboard(line.substring(10));
            case "shaders" -> client.setScreen(new ShaderPackScreen(screen));
            case "wait" -> {
                for (long end = System.currentTimeMillis() + Long.parseLong(words[1]); System.currentTimeMillis() < end; ) {
                    Thread.sleep(50);
                    client.tick();
                }
            }
            default -> {
                if (line.startsWith("/")) {
                    ClientCommands.executeCommand(line);
                } else {
                    System.out.println("? unknown command: " + line);
                }
            }
        }
    }

    private static void print(Minecraft client) {
        Screen screen = client.screen;
        System.out.println("== " + (screen == null ? "(no screen)" : screen.getTitle().getString()));
        if (screen != null) {
            List<? extends GuiEventListener> children = screen.children();
            for (int i = 0; i < children.size(); i++) {
                System.out.println("  [" + i + "] " + describe(children.get(i)));
            }
        }
        List<Component> chat = client.chat.getMessages();
        for (; chatShown < chat.size(); chatShown++) {
            String command = clickCommand(chat.get(chatShown));
            System.out.println("chat: " + chat.get(chatShown).getString() + (command == null ? "" : "\n  [click runs " + command + "]"));
        }
        List<SystemToast> toasts = client.getToastManager().getToasts();
        for (; toastsShown < toasts.size(); toastsShown++) {
            System.out.println("toast: " + toasts.get(toastsShown).title.getString() + " - " + toasts.get(toastsShown).message.getString());
        }
    }

    /** What the widget draws (its texts and textures), its tooltip, and whether it is inactive or focused. */
    public static String describe(GuiEventListener listener) {
        if (!(listener instanceof AbstractWidget widget)) {
            return listener.getClass().getSimpleName();
        }
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        widget.extractRenderState(graphics, -1, -1, 0);
        StringBuilder line = new StringBuilder();
        graphics.drawn.stream().filter(drawn -> drawn.startsWith("text")).forEach(drawn -> line.append(line.length() == 0 ? "" : " | ").append(drawn));
        if (widget.getTooltip() != null) {
            line.append(" | tooltip ").append(widget.getTooltip().message().getString());
        }
        if (!widget.active && !(widget instanceof StringWidget)) {
            line.append(" | inactive");
        }
        if (widget.isFocused()) {
            line.append(" | focused");
        }
        return line.toString();
    }

    /** The command that a click on the message, or on a part of it, runs. */
    public static String clickCommand(Component message) {
        if (message.getStyle().clickEvent() instanceof ClickEvent.RunCommand runCommand) {
            return runCommand.command();
        }
        return message.getSiblings().stream().map(Main::clickCommand).filter(command -> command != null).findFirst().orElse(null);
    }
}
