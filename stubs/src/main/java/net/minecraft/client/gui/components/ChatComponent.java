/*
 * Plain stand-in for Minecraft's ChatComponent (not Minecraft's code): the list of chat lines.
 * MODIFIERS holds the @ModifyVariable methods that mixins put on addMessage's message.
 */
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import net.minecraft.network.chat.Component;

public class ChatComponent {
    public static final List<UnaryOperator<Component>> MODIFIERS = new ArrayList<>();
    private final List<Component> messages = new ArrayList<>();

    public void addMessage(Component message) {
        for (UnaryOperator<Component> modifier : MODIFIERS) {
            message = modifier.apply(message);
        }
        messages.add(message);
    }

    public List<Component> getMessages() {
        return messages;
    }
}
