/*
 * Drives the profiles screen end to end through the harness. It covers the list (active marker
 * colour, scrolling, search, sort), each row action (load, reload, save, duplicate, turn off,
 * rename, delete, export), import, multi-select, the compare screen and the outside openers. Each
 * test builds its profile and Iris files on disk first, opens the screen with the O key and then
 * checks files, Iris's applied options and widget descriptions. Key 256 is GLFW's Escape and key
 * 257 is Enter.
 */
package com.brilalin.shaderprofiles.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import net.irisshaders.iris.Iris;

import org.junit.jupiter.api.Test;

class ProfilesScreenTest extends ClientHarness {

    @Test
    void listsProfilesActiveFirstWithItsMarkerAndScrolls() throws Exception {
        // Six profiles with the same settings plus the active "c" make seven, more than the five
        // rows the list shows.
        for (String name : List.of("b", "a", "g", "f", "e", "d")) {
            profile(name, "A=1\n");
        }
        // c and the Iris settings hold the same values in a different order, with a comment and
        // spaces around "=", yet the marker is green, so these differences do not count.
        profile("c", "A=3\n# mine\nB = 2\n");
        write(activeMarker(), "c");
        settings("B=2\nA=3\n");
        openProfiles();
        assertTrue(shows("Total: 7"));
        assertEquals(List.of("c", "a", "b", "d", "e"), names());
        assertTrue(shows("§a● §fc"));

        // One scroll step moves the list down one row: c and a, b, d, e become a, b, d, e, f. The
        // "^" shows that rows sit above.
        client.screen.mouseScrolled(0, 0, 0, -1);
        assertEquals(List.of("a", "b", "d", "e", "f"), names());
        assertTrue(shows("§7^"));

        // Iris settings that no longer match c turn the marker yellow once the screen is reopened.
        settings("A=4\n");
        key(256);
        openProfiles();
        assertTrue(shows("§e● §ec"));
        // With no parent screen, Close leaves no screen open.
        click("text Close");
        assertNull(client.screen);
    }

    @Test
    void searchFiltersAndClosingItClears() throws Exception {
        profile("Night", "");
        profile("Day", "");
        openProfiles();
        click("tooltip Search");
        // "nig" finds "Night", so the search ignores case.
        type("Search...", "nig");
        assertEquals(List.of("Night"), names());
        assertTrue(shows("Total: 1"));
        click("tooltip Close search");
        assertEquals(List.of("Day", "Night"), names());
        assertFalse(shows("Search..."));
    }

    @Test
    void sortTogglesBetweenNamesAndNewestFirst() throws Exception {
        profile("b", "");
        profile("a", "");
        // Dating a.txt far in the past makes b the newer file, so newest-first lists b before a.
        new File(gameDir.toFile(), "shaderprofiles/" + pack + "/a.txt").setLastModified(1_000_000_000L);
        openProfiles();
        assertEquals(List.of("a", "b"), names());
        click("tooltip Sort: A-Z");
        assertEquals(List.of("b", "a"), names());
        // The sort tooltip names the order now in use.
        assertTrue(shows("tooltip Sort: newest first"));
    }

    @Test
    void createsProfilesFromIrisSettings() throws Exception {
        settings("SHADOWS=true\n");
        openProfiles();
        type("Profile name...", "Night");
        click("tooltip Create profile");
        // A new profile copies the Iris settings file word for word.
        assertEquals("SHADOWS=true\n", profile("Night"));

        type("Profile name...", "Day");
        key(257);
        assertEquals("SHADOWS=true\n", profile("Day"));

        type("Profile name...", "Night");
        key(257);
        // Creating a name that already exists leaves the list unchanged and shows a toast instead.
        assertEquals("El perfil 'Night' ya existe.", client.getToastManager().getToasts().get(0).message.getString());
        assertEquals(List.of("Day", "Night"), names());
    }

    @Test
    void blankAndForbiddenNamesAreIgnored() throws Exception {
        profile("Night", "");
        openProfiles();
        // A refused name stays in the field, so each try adds to it.
        for (String name : List.of("   ", "a/b", "?")) {
            // Each refused try appends to the field: first "   ", then "   a/b", then "   a/b?",
            // and all are rejected.
            type("box_text_field.png", name);
            key(257);
        }
        click(inRow("Night", "Rename"));
        // The rename field starts with "Night", so typing gives "Nighta:", which is refused as
        // well; none of this raises a toast.
        type("box_text_field.png | text Night", "a:");
        key(257);
        assertEquals(List.of("Night"), names());
        assertTrue(client.getToastManager().getToasts().isEmpty());
    }

    @Test
    void loadingCopiesTheProfileToIrisAndRefreshReloadsIt() throws Exception {
        profile("a", "A=1\n");
        profile("b", "A=2\n");
        openProfiles();
        // Loading a row writes the Iris file and the marker, applies the options and moves the
        // profile to the top with a green marker.
        click(row("b"));
        assertEquals("A=2\n", read("shaderpacks/" + pack + ".txt"));
        assertEquals("b", read(activeMarker()));
        assertEquals(Map.of("A", "2"), Iris.getAppliedOptions());
        assertEquals(List.of("b", "a"), names());
        assertTrue(shows("§a● §fb"));

        // Iris is reloaded with other values, and Reload profile has to apply b's settings again.
        settings("A=9\n");
        Iris.reload();
        click(inRow("b", "Reload profile"));
        assertEquals(Map.of("A", "2"), Iris.getAppliedOptions());
    }

    @Test
    void saveWritesIrisSettingsOverTheChangedActiveProfile() throws Exception {
        profile("a", "A=1\n");
        write(activeMarker(), "a");
        settings("A=5\n");
        openProfiles();
        // After saving, profile and Iris settings match, so the marker turns green and the save
        // button is gone.
        click(inRow("a", "Save current settings"));
        assertEquals("A=5\n", profile("a"));
        assertTrue(shows("§a● §fa"));
        assertFalse(shows("Save current settings"));
    }

    @Test
    void duplicateNumbersTheCopies() throws Exception {
        profile("a", "A=1\n");
        write(activeMarker(), "a");
        settings("A=1\n");
        openProfiles();
        click(inRow("a", "Duplicate"));
        // The second copy of the same profile gets a number: "a (Copy)" first, then "a (Copy 1)".
        click(inRow("a", "Duplicate"));
        assertEquals("A=1\n", profile("a (Copy)"));
        assertEquals("A=1\n", profile("a (Copy 1)"));
    }

    @Test
    void turnOffRemovesIrisSettingsAndTheMarker() throws Exception {
        profile("a", "A=1\n");
        openProfiles();
        click(row("a"));
        // Turning off removes both files and empties the applied options; the profile stays listed
        // with a grey marker.
        click(inRow("a", "Turn off profile"));
        assertFalse(exists("shaderpacks/" + pack + ".txt"));
        assertFalse(exists(activeMarker()));
        assertEquals(Map.of(), Iris.getAppliedOptions());
        assertTrue(shows("§7● §fa"));
    }

    @Test
    void renamesInline() throws Exception {
        profile("a", "A=1\n");
        profile("b", "");
        openProfiles();
        click(inRow("a", "Rename"));
        // The cursor starts at the front of the field, so typing "x" into "a" gives "xa".
        type("box_text_field.png | text a", "x");
        click("tooltip Apply");
        assertEquals("A=1\n", profile("xa"));

        click(inRow("b", "Rename"));
        type("box_text_field.png | text b", "y");
        // Enter applies a rename just as the Apply button does.
        key(257);
        assertEquals(List.of("xa", "yb"), names());

        // Escape cancels; the screen stays.
        click(inRow("xa", "Rename"));
        key(256);
        assertEquals(List.of("xa", "yb"), names());
        assertInstanceOf(ProfilesScreen.class, client.screen);
    }

    @Test
    void renameEdgeCases() throws Exception {
        profile("b", "B\n");
        profile("ab", "AB\n");
        profile("c", "");
        openProfiles();
        // A taken name moves nothing.
        click(inRow("b", "Rename"));
        // Typing "a" before "b" gives "ab", a name already in use, so neither file changes.
        type("box_text_field.png | text b", "a");
        key(257);
        assertEquals("B\n", profile("b"));
        assertEquals("AB\n", profile("ab"));
        // An unchanged name leaves edit mode.
        click(inRow("b", "Rename"));
        click("tooltip Apply");
        assertEquals(List.of("ab", "b", "c"), names());
        // The profile being renamed is marked active when the marker names it: it stays active under its new name.
        click(inRow("c", "Rename"));
        write(activeMarker(), "c");
        // Setting the current screen again rebuilds it, so it sees the marker written after the
        // rename began while the rename field stays open.
        client.setScreen(client.screen);
        // "new " in front of "c" gives "new c", and the marker follows the renamed profile.
        type("box_text_field.png | text c", "new ");
        key(257);
        assertEquals("new c", read(activeMarker()));
        // The active profile's own row can't start a rename.
        assertFalse(inRow("new c", "Rename").active);
    }

    @Test
    void deleteTakesTwoClicksAndClearsTheActiveMarker() throws Exception {
        profile("a", "");
        openProfiles();
        // Loading a makes it active, so deleting it has to remove the marker.
        click(row("a"));
        // Right after a create with Enter the name field has the focus; clicking Delete takes it, so the tick keeps the confirm armed.
        type("Profile name...", "b");
        key(257);
        click(inRow("a", "Delete"));
        client.tick();
        // The first Delete click only arms the confirm, so the file is still there.
        assertTrue(exists("shaderprofiles/" + pack + "/a.txt"));
        click(inRow("a", "Click again to confirm"));
        assertEquals(List.of("b"), names());
        assertFalse(exists(activeMarker()));
    }

    @Test
    void exportsTheActiveProfileToTheChosenFile() throws Exception {
        profile("a", "A=1\n");
        openProfiles();
        click(row("a"));
        File target = new File(gameDir.toFile(), "exported");
        // The answer has no extension, and the export is written to "exported.txt".
        answerDialog(target.getPath());
        click(inRow("a", "Export to file"));
        assertEquals("A=1\n", Files.readString(target.toPath().resolveSibling("exported.txt")));
    }

    @Test
    void importsTxtAndZipFilesRenamingClashes() throws Exception {
        profile("x", "old\n");
        write("downloads/x.txt", "new\n");
        // Each zip entry holds its own name as text, so the file contents show which entry became
        // which profile.
        try (var zip = new java.util.zip.ZipOutputStream(Files.newOutputStream(gameDir.resolve("downloads/more.zip")))) {
            for (String entry : List.of("y.txt", "dir/x.txt", "readme.md")) {
                zip.putNextEntry(new java.util.zip.ZipEntry(entry));
                zip.write(entry.getBytes());
            }
        }
        answerDialog(gameDir.resolve("downloads/x.txt") + "|" + gameDir.resolve("downloads/more.zip"));
        openProfiles();
        click("tooltip Import from files");
        // x.txt clashes with x and becomes "x (1)". The zip's dir/x.txt loses its folder and
        // becomes "x (2)", y.txt becomes y, and readme.md is skipped.
        assertEquals(List.of("x", "x (1)", "x (2)", "y"), names());
        assertEquals("new\n", profile("x (1)"));
        assertEquals("dir/x.txt", profile("x (2)"));
    }

    @Test
    void selectionDeletesAndExportsTheSelected() throws Exception {
        for (String name : List.of("alpha", "bravo", "charlie")) {
            profile(name, name);
        }
        openProfiles();
        click("tooltip Select multiple");
        click("§falpha");
        click("§fbravo");
        File zip = new File(gameDir.toFile(), "both.zip");
        answerDialog(zip.getPath());
        click("tooltip Export selected to ZIP");
        try (var entries = new java.util.zip.ZipFile(zip)) {
            assertEquals(2, entries.size());
            // Only alpha and bravo are in the ZIP, each stored as <name>.txt with its text.
            assertEquals("bravo", new String(entries.getInputStream(entries.getEntry("bravo.txt")).readAllBytes()));
        }

        click("tooltip Select multiple");
        click("tooltip Select all");
        // Deleting a selection also needs a second, confirming click.
        click("tooltip Delete selected (3)");
        click("tooltip Click again to confirm");
        assertTrue(names().isEmpty());
        assertTrue(shows("Total: 0"));
    }

    @Test
    void escapeBacksOutOneLevelAtATime() throws Exception {
        profile("a", "");
        openProfiles();
        click("tooltip Select multiple");
        click("§fa");
        click("tooltip Delete selected (1)");
        // Each Escape undoes one level: first the armed bulk delete, then selection mode, then an
        // armed row delete, and only the last Escape closes the screen.
        key(256);
        assertTrue(shows("tooltip Delete selected (1)"));
        key(256);
        assertTrue(shows("tooltip Select multiple"));
        click(inRow("a", "Delete"));
        key(256);
        assertTrue(shows("tooltip Delete"));
        assertInstanceOf(ProfilesScreen.class, client.screen);
        key(256);
        assertNull(client.screen);
    }

    @Test
    void comparesTwoSelectedProfiles() throws Exception {
        profile("alpha", "A=1\nB=2\nC=3\n");
        profile("bravo", "A=1\nB=5\nD=4\n");
        profile("same", "A=1\nB=2\nC=3\n");
        openProfiles();
        click("tooltip Select multiple");
        click("§falpha");
        click("§fbravo");
        click("tooltip Compare");
        assertInstanceOf(DiffScreen.class, client.screen);
        List<String> keys = widgets().stream().filter(text -> text.startsWith("text §8")).toList();
        // Only keys that differ are listed, in gray. A matches in both profiles and is left out.
        assertEquals(List.of("text §8B", "text §8C", "text §8D"), keys);
        // Which profile is shown as the old side is not fixed, so the check is worked out both
        // ways. With alpha first, C is "- 3", D is "+ 4" and B goes from red 2 to green 5.
        boolean alphaFirst = shows("§c- 3");
        assertTrue(shows(alphaFirst ? "§a+ 4" : "§c- 4") && shows(alphaFirst ? "§c2" : "§c5") && shows(alphaFirst ? "§a5" : "§a2"));
        click("text Close");

        // Clicking bravo again and then same leaves alpha and same selected, and their contents
        // are identical.
        click("§fbravo");
        click("§fsame");
        click("tooltip Compare");
        assertTrue(shows("Ambos perfiles son exactamente iguales."));

        // A profile that can't be read is reported, not shown as equal.
        Files.write(gameDir.resolve("shaderprofiles/" + pack + "/same.txt"), new byte[] {'A', '=', (byte) 0xFF, '\n'});
        click("text Close");
        click("tooltip Compare");
        assertTrue(shows("No se pudieron leer los perfiles.") && !shows("iguales"));
    }

    @Test
    void diffScrollsThroughLongLists() throws Exception {
        StringBuilder many = new StringBuilder();
        // Twenty keys, K10 to K29, exist only in alpha, more than fit on the compare screen.
        for (int i = 10; i < 30; i++) {
            many.append("K").append(i).append("=1\n");
        }
        profile("alpha", many.toString());
        profile("bravo", "");
        openProfiles();
        click("tooltip Select multiple");
        click("§falpha");
        click("§fbravo");
        click("tooltip Compare");
        assertTrue(shows("text §8K10") && shows("text §7v") && !shows("text §7^"));
        client.screen.mouseScrolled(0, 0, 0, -1);
        // One scroll step drops K10 from the top and shows the upward arrow.
        assertTrue(shows("text §8K11") && !shows("text §8K10") && shows("text §7^"));
        // Escape returns to the profiles screen that opened the compare screen.
        key(256);
        assertInstanceOf(ProfilesScreen.class, client.screen);
    }

    @Test
    void clipboardLinkOpensTheDownloadScreen() throws Exception {
        openProfiles();
        client.keyboardHandler.setClipboard("hello");
        click("text Import from clipboard");
        // A clipboard without an mclo.gs link is refused with a chat message.
        assertEquals("That is not an mclo.gs link.", lastChat());

        client.keyboardHandler.setClipboard("https://mclo.gs/abc");
        click("text Import from clipboard");
        assertInstanceOf(DownloadProfileScreen.class, client.screen);
    }

    @Test
    void openFolderHandsThePackFolderToTheFileOpener() throws Exception {
        File log = new File(System.getenv("XDG_OPEN_LOG"));
        // The log is deleted first so that its reappearance proves a new call; waiting for content
        // too avoids reading it before it is written.
        log.delete();
        openProfiles();
        click("text Open folder");
        waitFor(log::exists);
        waitFor(() -> log.length() > 0);
        assertEquals(gameDir.resolve("shaderprofiles").resolve(pack).toAbsolutePath() + "\n", Files.readString(log.toPath()));
    }
}
