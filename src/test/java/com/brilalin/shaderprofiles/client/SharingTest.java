/*
 * Tests the sharing round trip against the local mclo.gs server. Upload goes from a row's Share
 * button to the link screen and its copy, chat and cancel choices. Download goes from the import
 * command to the download screen, which scans installed packs to choose where a shared profile is
 * saved. Helpers talk to the server directly to seed pastes and read raw uploads, and install
 * waits for the download to finish before a test looks at the screen.
 */
package com.brilalin.shaderprofiles.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gs.mclo.api.MclogsServer;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.google.gson.JsonParser;

import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.minecraft.client.main.Main;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.Test;

class SharingTest extends ClientHarness {

    private static String api(String path) {
        return ShaderProfilesClient.API + path;
    }

    private static String paste(String content) throws Exception {
        // Posts the text form-encoded to /1/log and returns the "url" field of the JSON reply.
        HttpRequest request = HttpRequest.newBuilder(URI.create(api("/1/log"))).header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString("content=" + URLEncoder.encode(content, StandardCharsets.UTF_8))).build();
        return JsonParser.parseString(ShaderProfilesClient.HTTP_CLIENT.send(request, HttpResponse.BodyHandlers.ofString()).body()).getAsJsonObject().get("url").getAsString();
    }

    private static String raw(String link) throws Exception {
        // The paste id is whatever follows the link's last "/".
        HttpRequest request = HttpRequest.newBuilder(URI.create(api("/1/raw/" + link.substring(link.lastIndexOf('/') + 1)))).build();
        return ShaderProfilesClient.HTTP_CLIENT.send(request, HttpResponse.BodyHandlers.ofString()).body();
    }

    private static String shareAndWait(String name) throws Exception {
        openProfiles();
        click(inRow(name, "Share"));
        assertTrue(shows("Uploading profile to mclo.gs..."));
        // Waiting for either outcome lets a failed upload end the wait; find then throws because
        // no "Link:" widget exists.
        waitFor(() -> shows("Link:") || shows("Error"));
        String link = find("Link:").getMessage().getString();
        return link.substring(link.indexOf("https://mclo.gs/"));
    }

    private static void install(String link) throws Exception {
        ClientCommands.executeCommand("/shaderprofile import " + link);
        client.tick();
        waitFor(() -> !shows("Descargando"));
    }

    @Test
    void sharesAProfileWithItsHeader() throws Exception {
        // The pack file "BSL_v8.2.zip" is reported in the header as "BSL".
        usePack("BSL_v8.2.zip");
        profile("Night", "A=1\nB=x=y\n# note\n");
        String link = shareAndWait("Night");
        // The uploaded text starts with a header, and the fingerprint holds only the keys before
        // the first "=", so "B=x=y" counts as B and the comment adds none. The profile body
        // follows unchanged.
        assertEquals("#PROFILE_NAME:Night\n#ORIGINAL_SHADER:BSL\n#FINGERPRINT:A,B\nA=1\nB=x=y\n# note\n", raw(link));

        click("text Copy link");
        assertEquals(link, client.keyboardHandler.getClipboard());
        assertEquals("Link copied to the clipboard.", lastChat());
        assertInstanceOf(ProfilesScreen.class, client.screen);

        click(inRow("Night", "Share"));
        waitFor(() -> shows("Link:"));
        click("text Send to chat");
        Component card = client.chat.getMessages().get(client.chat.getMessages().size() - 1);
        assertTrue(card.getString().contains("Steve shared") && card.getString().contains("Night (profile)") && card.getString().contains("Shader: BSL"), card.getString());
        // The card's sender is the local player, and its click command imports the shared link.
        assertTrue(Main.clickCommand(card).startsWith("/shaderprofile import https://mclo.gs/"));
    }

    @Test
    void sharingFromTheTitleScreenOffersOnlyCopyAndCancel() throws Exception {
        // Without a player there is no chat, so only copy and cancel are offered.
        client.player = null;
        profile("Night", "A=1\n");
        shareAndWait("Night");
        assertFalse(shows("Send to chat"));
        click("text Cancel");
        assertInstanceOf(ProfilesScreen.class, client.screen);
    }

    @Test
    void failedUploadShowsTheError() throws Exception {
        profile("Night", "A=1\n");
        int port = mclogs.getAddress().getPort();
        mclogs.stop(0);
        try {
            openProfiles();
            click(inRow("Night", "Share"));
            waitFor(() -> shows("Error al subir a mclo.gs"));
            assertFalse(shows("Copy link"));
        } finally {
            // The restart reuses the old port because the API property set once at launch still
            // points there.
            mclogs = MclogsServer.start(port);
        }
    }

    @Test
    void installsASharedProfileIntoTheBestMatchingPack() throws Exception {
        write("shaderpacks/Sildurs/shaders/shaders.properties", "screen=SHADOWS BLOOM\n");
        // The BSL zip holds no key from the profile, while Sildurs's screen setting names both.
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(gameDir.resolve("shaderpacks/BSL_v8.2.zip")))) {
            zip.putNextEntry(new ZipEntry("shaders/shaders.properties"));
            zip.write("sunPathRotation=30\n".getBytes());
        }
        // "not a setting" has no "=" and is left out of the installed file, as are the header
        // lines.
        String link = paste("#PROFILE_NAME:Night\n#ORIGINAL_SHADER:BSL\n#FINGERPRINT:SHADOWS,BLOOM\nSHADOWS=true\nnot a setting\nBLOOM=false\n");
        install(link);
        assertTrue(shows("Profile: §eNight"));
        assertTrue(shows("Original shader: §bBSL"));
        // The scan of the packs' keys puts the pack holding the profile's keys first.
        waitFor(() -> shows("text Sildurs ▼"));
        click("text Sildurs ▼");
        List<String> rows = widgets().stream().filter(widget -> widget.contains("tooltip ") && !widget.contains(" ▼")).map(widget -> widget.split(" \\| ")[1]).toList();
        // The matching pack is marked with a green check and the other with a grey square.
        assertTrue(rows.containsAll(List.of("text §a✔ §fSildurs", "text §8▪ §7BSL_v8.2.zip")), rows.toString());
        click("text §a✔ §fSildurs");
        click("text Import");
        assertEquals("SHADOWS=true\nBLOOM=false\n", read("shaderprofiles/Sildurs/Night.txt"));
        assertTrue(lastChat().contains("Night was installed.") && lastChat().contains("Saved in: Sildurs"), lastChat());
        // A successful import closes the download screen and reports the pack in chat.
        assertNull(client.screen);

        install(link);
        waitFor(() -> shows("text Sildurs ▼"));
        click("text Import");
        // Installing again into the same pack numbers the new file "Night (1)".
        assertTrue(exists("shaderprofiles/Sildurs/Night (1).txt"));

        // A pack picked while the scan still runs is the one imported into, whenever the scan ends.
        install(link);
        click("text BSL_v8.2.zip ▼");
        click("§7Sildurs");
        // The pause lets the scan finish after the pick; the import still goes to Sildurs.
        Thread.sleep(500);
        click("text Import");
        assertTrue(exists("shaderprofiles/Sildurs/Night (2).txt"));
    }

    @Test
    void downloadErrorsAndMissingPacks() throws Exception {
        install("https://mclo.gs/unknown");
        assertTrue(shows("Error al conectar con mclo.gs"));
        click("text Cancel");
        assertNull(client.screen);

        // With the current pack folder removed, shaderpacks is empty, so no pack can be chosen and
        // Import stays disabled.
        Files.delete(gameDir.resolve("shaderpacks").resolve(pack));
        install(paste("A=1\n"));
        assertTrue(shows("text No shader packs installed ▼"));
        assertFalse(find("text Import").active);
    }

    @Test
    void pasteWithoutHeaderUsesItsKeysAndTheDropdownScrolls() throws Exception {
        // The #define in a shader source is enough to match SSAO_QUALITY even without a properties
        // file.
        write("shaderpacks/Match/shaders/final.fsh", "#define SSAO_QUALITY 2\n");
        for (int i = 1; i <= 5; i++) {
            Files.createDirectories(gameDir.resolve("shaderpacks/Other" + i));
        }
        install(paste("SSAO_QUALITY=2\nfog=1\n"));
        // A paste without a header gets a placeholder profile name.
        assertTrue(shows("Profile: §eUnknown profile"));
        waitFor(() -> shows("text Match ▼"));
        click("text Match ▼");
        assertTrue(shows("§a✔ §fMatch"));
        assertFalse(shows("§a✔ §fOther"));
        assertFalse(shows("§7Other5"));
        // One scroll step moves Match out of view and brings Other5 in.
        client.screen.mouseScrolled(0, 0, 0, -1);
        assertFalse(shows("§fMatch"));
        assertTrue(shows("§7Other5"));
        // Escape closes the download screen, which has no parent here.
        key(256);
        assertNull(client.screen);
    }

    @Test
    void roundTripFromShareToInstall() throws Exception {
        profile("Night", "A=1\n");
        shareAndWait("Night");
        click("text Send to chat");
        ClientCommands.executeCommand(Main.clickCommand(client.chat.getMessages().get(client.chat.getMessages().size() - 1)));
        client.tick();
        assertInstanceOf(DownloadProfileScreen.class, client.screen);
        waitFor(() -> shows("Profile: §eNight"));
        click("text Import");
        // Night already exists in the current pack, so the installed copy is "Night (1)".
        assertEquals("A=1\n", read("shaderprofiles/" + pack + "/Night (1).txt"));
    }
}
