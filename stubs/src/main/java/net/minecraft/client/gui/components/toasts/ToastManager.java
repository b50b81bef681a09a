/* Plain stand-in for Minecraft's ToastManager (not Minecraft's code): the toasts shown so far. */
package net.minecraft.client.gui.components.toasts;

import java.util.ArrayList;
import java.util.List;

public class ToastManager {
    private final List<SystemToast> toasts = new ArrayList<>();

    public void addToast(SystemToast toast) {
        toasts.add(toast);
    }

    public List<SystemToast> getToasts() {
        return toasts;
    }
}
