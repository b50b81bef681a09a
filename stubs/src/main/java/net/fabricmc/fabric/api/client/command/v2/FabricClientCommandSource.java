/* Plain stand-in for Fabric API's FabricClientCommandSource (not Fabric's code): errors go to the chat. */
package net.fabricmc.fabric.api.client.command.v2;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;

public class FabricClientCommandSource {
    public void sendError(Component message) {
        Minecraft.getInstance().chat.addMessage(Component.empty().append(message).withStyle(Style.EMPTY.withColor(0xFF5555)));
    }
}
