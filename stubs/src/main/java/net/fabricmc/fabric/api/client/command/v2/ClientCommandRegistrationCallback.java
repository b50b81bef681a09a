/* Plain stand-in for Fabric API's ClientCommandRegistrationCallback (not Fabric's code). */
package net.fabricmc.fabric.api.client.command.v2;

import com.mojang.brigadier.CommandDispatcher;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.commands.CommandBuildContext;

public interface ClientCommandRegistrationCallback {
    /**
     * Fabric API's event calls its listeners through an invoker; this plain list must be walked by
     * the caller.
     */
    Event<ClientCommandRegistrationCallback> EVENT = new Event<>();

    void register(CommandDispatcher<FabricClientCommandSource> dispatcher, CommandBuildContext registryAccess);
}
