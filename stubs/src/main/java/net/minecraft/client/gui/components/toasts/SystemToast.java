/* Plain stand-in for Minecraft's SystemToast (not Minecraft's code): a title and a message. */
package net.minecraft.client.gui.components.toasts;

import net.minecraft.network.chat.Component;

public class SystemToast {
    public final SystemToastId id;
    public final Component title;
    public final Component message;

    public SystemToast(SystemToastId id, Component title, Component message) {
        this.id = id;
        this.title = title;
        this.message = message;
    }

    public enum SystemToastId {
        PACK_COPY_FAILURE
    }
}
