/*
 * Plain stand-in for Minecraft's client (not Minecraft's code): it holds the open screen, the
 * player, the chat, the toasts, the key mappings and a real GLFW window, and runs the tasks
 * queued with execute on the next tick.
 */
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.components.toasts.ToastManager;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.player.LocalPlayer;

import org.lwjgl.glfw.GLFW;

public class Minecraft {
    private static Minecraft instance;

    public final Font font = new Font();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler();
    public final MouseHandler mouseHandler = new MouseHandler();
    public final ChatComponent chat = new ChatComponent();
    /** The game's options.keyMappings: the mappings the keyboard handler clicks. */
    public final List<KeyMapping> keyMappings = new ArrayList<>();
    public Screen screen;
    public LocalPlayer player;

    private final ToastManager toastManager = new ToastManager();
    private final Window window = new Window();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public Minecraft() {
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) {
            screen.init(window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    public void tick() {
        for (Runnable task; (task = tasks.poll()) != null; ) {
            task.run();
        }
        window.pollEvents();
        if (screen != null) {
            screen.tick();
        }
        ClientTickEvents.END_CLIENT_TICK.listeners().forEach(listener -> listener.onEndTick(this));
    }

    public Window getWindow() {
        return window;
    }

    public ToastManager getToastManager() {
        return toastManager;
    }

    public static class KeyboardHandler {
        private String clipboard = "";

        public String getClipboard() {
            return clipboard;
        }

        public void setClipboard(String text) {
            clipboard = text;
        }

        /** A key press goes to the open screen, or to the key mappings when no screen is open. */
        public void keyPress(int key) {
            Minecraft client = getInstance();
            if (client.screen != null) {
                client.screen.keyPressed(new KeyEvent(key, 0, 0));
            } else {
                client.keyMappings.stream().filter(mapping -> mapping.matches(key)).forEach(KeyMapping::click);
            }
        }
    }

    public static class MouseHandler {
        private double xpos;
        private double ypos;

        public double xpos() {
            return xpos;
        }

        public double ypos() {
            return ypos;
        }
    }

    /**
     * A real GLFW window, so that GLFW's key and mouse queries work. Without a display it is made
     * on GLFW's null platform and stays hidden.
     */
    public static class Window {
        private static final int WIDTH = 854;
        private static final int HEIGHT = 480;
        private static final int GUI_SCALE = 2;
        private final long handle;
        private final boolean shown;

        Window() {
            if (!GLFW.glfwInit()) {
                GLFW.glfwInitHint(GLFW.GLFW_PLATFORM, GLFW.GLFW_PLATFORM_NULL);
                if (!GLFW.glfwInit()) {
                    throw new IllegalStateException("GLFW could not start");
                }
            }
            shown = GLFW.glfwGetPlatform() != GLFW.GLFW_PLATFORM_NULL;
            GLFW.glfwDefaultWindowHints();
            GLFW.glfwWindowHint(GLFW.GLFW_CLIENT_API, GLFW.GLFW_NO_API);
            GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, shown ? GLFW.GLFW_TRUE : GLFW.GLFW_FALSE);
            handle = GLFW.glfwCreateWindow(WIDTH, HEIGHT, "Minecraft", 0, 0);
        }

        void pollEvents() {
            if (shown) {
                GLFW.glfwPollEvents();
            }
        }

        public long handle() {
            return handle;
        }

        public int getScreenWidth() {
            return WIDTH;
        }

        public int getScreenHeight() {
            return HEIGHT;
        }

        public int getGuiScaledWidth() {
            return WIDTH / GUI_SCALE;
        }

        public int getGuiScaledHeight() {
            return HEIGHT / GUI_SCALE;
        }
    }
}
