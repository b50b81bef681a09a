/*
 * Plain stand-in for Minecraft's LocalPlayer (not Minecraft's code): system messages go to the
 * chat, and chat sent through the connection comes back as "<name> message", as a server echoes it.
 */
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public class LocalPlayer {
    public final Connection connection = new Connection();
    private final String name;

    public LocalPlayer(String name) {
        this.name = name;
    }

    public void sendSystemMessage(Component message) {
        Minecraft.getInstance().chat.addMessage(message);
    }

    public class Connection {
        public void sendChat(String message) {
            Minecraft.getInstance().chat.addMessage(Component.literal("<" + name + "> " + message));
        }
    }
}
