/*
 * Checks the mod's entry points outside the profiles list: the O key mapping, the import command,
 * the profiles button added to Iris's shader pack screen and the rewriting of chat lines with
 * mclo.gs links into profile cards. Every test runs on the shared client from the harness, and the
 * tick after a command lets the client act on it.
 */
package com.brilalin.shaderprofiles.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.irisshaders.iris.gui.screen.ShaderPackScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.main.Main;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.Test;

class ShaderProfilesClientTest extends ClientHarness {

    @Test
    void modLoadsWithItsCommandAndKeyMapping() {
        // The mapping must exist under its key name and be bound to key 79, the O key.
        assertTrue(client.keyMappings.stream().anyMatch(mapping -> mapping.getName().equals("key.shaderprofiles.open") && mapping.matches(79)));
        ClientCommands.executeCommand("/shaderprofile import https://example.com/abc");
        assertEquals("That is not an mclo.gs link.", lastChat());
    }

    @Test
    void importCommandOpensTheDownloadScreenForMclogsLinksOnly() {
        Screen parent = new ShaderPackScreen(null);
        client.setScreen(parent);
        // A link to any host other than mclo.gs keeps the current screen and reports in chat.
        ClientCommands.executeCommand("/shaderprofile import pastebin.com/abc");
        client.tick();
        assertSame(parent, client.screen);
        assertEquals("That is not an mclo.gs link.", lastChat());

        ClientCommands.executeCommand("/shaderprofile import https://mclo.gs/abc");
        client.tick();
        assertInstanceOf(DownloadProfileScreen.class, client.screen);
        // Escape from the download screen goes back to the screen that was open when the command
        // ran.
        key(256);
        assertSame(parent, client.screen);
    }

    @Test
    void oKeyOpensProfilesOnlyWhenNoScreenIsOpen() {
        openProfiles();
        assertInstanceOf(ProfilesScreen.class, client.screen);
        key(256);
        assertNull(client.screen);

        Screen shaders = new ShaderPackScreen(null);
        client.setScreen(shaders);
        // With a screen already open, O does nothing.
        key(79);
        assertSame(shaders, client.screen);
    }

    @Test
    void shaderPackScreenGetsOneProfilesButton() {
        Screen shaders = new ShaderPackScreen(null);
        client.setScreen(shaders);
        // Several ticks give any repeated setup a chance to run, and the button must still appear
        // only once.
        client.tick();
        client.tick();
        client.tick();
        assertEquals(1, widgets().stream().filter(widget -> widget.contains("box_profiles.png")).count());

        click("box_profiles.png");
        assertInstanceOf(ProfilesScreen.class, client.screen);
        click("text Close");
        assertSame(shaders, client.screen);
    }

    @Test
    void chatLinkBecomesAProfileCard() {
        // The sender comes from "<Alex>", the profile name from the brackets after "Shader
        // profile" and the shader from the brackets after "Shader:".
        client.chat.addMessage(Component.literal("<Alex> Shader profile [Night Sky] | Shader: [BSL] https://mclo.gs/Ab12Cd3 nice"));
        Component card = client.chat.getMessages().get(0);
        assertTrue(card.getString().contains("Alex shared a shader profile"), card.getString());
        assertTrue(card.getString().contains("Night Sky (profile)"));
        assertTrue(card.getString().contains("Shader: BSL"));
        // Clicking the card runs the import command with the link.
        assertEquals("/shaderprofile import https://mclo.gs/Ab12Cd3", Main.clickCommand(card));

        Component plain = Component.literal("<Alex> hello");
        client.chat.addMessage(plain);
        // A line without an mclo.gs link is kept as the same object.
        assertSame(plain, client.chat.getMessages().get(1));
    }

    @Test
    void cardFallsBackWhenTheLineDoesNotFollowTheFormat() {
        // Without the bracketed fields the card falls back to placeholder names, and the sender is
        // taken from "Bob:".
        client.chat.addMessage(Component.literal("[Server] Bob: look https://mclo.gs/xyz"));
        String card = client.chat.getMessages().get(0).getString();
        assertTrue(card.contains("Bob shared"), card);
        assertTrue(card.contains("Unknown profile (profile)"));
        assertTrue(card.contains("Shader: Unknown shader"));

        client.chat.addMessage(Component.literal("https://mclo.gs/xyz"));
        // With no sender at all, the card uses a default sender name.
        assertTrue(client.chat.getMessages().get(1).getString().contains("Alguien shared"));
    }
}
