/*
 * Downloads a shared shader profile by paste id, reads its optional header lines, and lets the
 * user pick an installed shader pack to save the profile under. The constructor fetches the
 * profile on a background thread and posts the outcome back to the client thread with
 * minecraft.execute; on success initLocalFiles lists the shaderpacks folder, orders packs by name
 * similarity and starts a background scan that counts how many profile fingerprint keys each
 * pack's files define. Scan results go into matchedKeysCache, which drives both the sort order and
 * the check marks in the dropdown. refreshUI rebuilds every widget from the state fields and is
 * called after each state change. Import writes the filtered profile text to a file under
 * shaderprofiles/<pack>, and two inner button classes draw textured buttons whose overlong labels
 * scroll on hover.
 */
package com.brilalin.shaderprofiles.client;

import java.io.File;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.toasts.SystemToast;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Util;

import org.lwjgl.glfw.GLFW;

public class DownloadProfileScreen extends Screen {
    /**
     * Screen restored on escape, on either cancel button and after a successful import.
     */
    private final Screen parent;
    /**
     * These three are written by the download thread from the header lines and the body, and stay
     * empty until it finishes.
     */
    private String profileName = "";
    private String originalShader = "";
    private String profileContent = "";
    /**
     * Only the last path segment of this URL is used, as the paste id.
     */
    private final String downloadUrl;

    /**
     * Option names a compatible pack is expected to define: the comma-separated #FINGERPRINT
     * header if present, otherwise the keys picked out of the profile body by
     * extractFallbackFingerprint.
     */
    private final Set<String> profileFingerprint = new HashSet<>();

    /**
     * One dropdown row; fileName is the entry's name inside shaderpacks and the key into
     * matchedKeysCache, displayName is what is shown, and the placeholder row gets fuzzyScore
     * -999999.
     */
    private record ShaderEntry(String fileName, String displayName, int fuzzyScore) {}
    private final List<ShaderEntry> installedShaders = new ArrayList<>();
    /**
     * Concurrent map because scanSingleShader writes it from parallel stream threads while the
     * client thread reads it in refreshUI and compareShaders; value is the number of fingerprint
     * keys found in that pack.
     */
    private final Map<String, Integer> matchedKeysCache = new ConcurrentHashMap<>();

    /**
     * Index into installedShaders; reset to 0 after each sort, since sorting moves entries.
     */
    private int selectedShaderIndex = 0;

    private boolean isDropdownOpen = false;
    /**
     * Index of the first row shown in the five-row dropdown window; reset to 0 whenever the
     * dropdown is toggled.
     */
    private int dropdownOffset = 0;

    /**
     * While false, dropdown rows after index 0 show a pending marker instead of a compatibility
     * mark.
     */
    private boolean isGlobalScanDone = false;
    /**
     * Denominator of the compatibility ratio; fixed once the fingerprint set is filled.
     */
    private int totalOriginalKeys = 0;

    private boolean isDownloading = false;
    private boolean isDownloadFailed = false;
    /**
     * Kept so tick can reach the downloading label after refreshUI creates it.
     */
    private StringWidget downloadingWidget;

    public DownloadProfileScreen(Screen parent, String url) {
        super(Component.translatable("gui.shaderprofiles.download.title"));
        this.parent = parent;
        this.downloadUrl = url;
        this.isDownloading = true;

        // Network work runs off the client thread; every change to UI state is posted back through
        // minecraft.execute.
        CompletableFuture.runAsync(() -> {
            try {
                // For example a link ending in "/abc123" gives id "abc123" and the request goes to
                // the API base plus "/1/raw/abc123".
                String[] parts = downloadUrl.split("/");
                String id = parts[parts.length - 1];
                String rawUrl = ShaderProfilesClient.API + "/1/raw/" + id;

                HttpRequest request = HttpRequest.newBuilder()
                        .uri(URI.create(rawUrl))
                        .GET()
                        .build();

                HttpResponse<String> response = ShaderProfilesClient.HTTP_CLIENT.send(request, HttpResponse.BodyHandlers.ofString());

                // Any status other than 200 takes the same failure path as a thrown exception.
                if (response.statusCode() == 200) {
                    String body = response.body();

                    String pName = Component.translatable("gui.shaderprofiles.unknown_profile").getString();
                    String sName = Component.translatable("gui.shaderprofiles.unknown_shader").getString();
                    String fp = "";

                    // Each header is checked only at its fixed line position, and each substring
                    // length equals its prefix length (14, 17 and 13 characters).
                    String[] lines = body.split("\n");
                    int dataStart = 0;

                    // Optional header lines: profile name, original shader, fingerprint
                    if (lines.length > 0 && lines[0].startsWith("#PROFILE_NAME:")) { pName = lines[0].substring(14).trim(); dataStart++; }
                    if (lines.length > 1 && lines[1].startsWith("#ORIGINAL_SHADER:")) { sName = lines[1].substring(17).trim(); dataStart++; }
                    if (lines.length > 2 && lines[2].startsWith("#FINGERPRINT:")) { fp = lines[2].substring(13).trim(); dataStart++; }

                    // The remaining lines are rejoined with a newline after each, so non-empty
                    // content always ends in a newline.
                    StringBuilder contentBuilder = new StringBuilder();
                    for (int i = dataStart; i < lines.length; i++) {
                        contentBuilder.append(lines[i]).append("\n");
                    }

                    this.profileName = pName;
                    this.originalShader = sName;
                    this.profileContent = contentBuilder.toString();

                    // fp starts as an empty string, so a blank value here means the header was
                    // missing or empty.
                    if (fp != null && !fp.isBlank()) {
                        profileFingerprint.addAll(Arrays.asList(fp.split(",")));
                    } else {
                        extractFallbackFingerprint(this.profileContent);
                    }

                    this.totalOriginalKeys = profileFingerprint.size();

                    // Back on the client thread: leave the downloading state and build the pack
                    // list, which also refreshes the screen.
                    minecraft.execute(() -> {
                        isDownloading = false;
                        initLocalFiles();
                    });
                } else {
                    // rebuildWidgets goes through init and so through refreshUI, which now draws
                    // the failure layout.
                    minecraft.execute(() -> {
                        isDownloadFailed = true;
                        isDownloading = false;
                        rebuildWidgets();
                    });
                }
            } catch (Exception e) {
                minecraft.execute(() -> {
                    isDownloadFailed = true;
                    isDownloading = false;
                    rebuildWidgets();
                });
            }
        });
    }

    /**
     * Strips § colour (0-9, a-f) and formatting (k-o, r) codes from the translation so the button
     * label shows its text without them.
     */
    private MutableComponent getWhiteText(String translationKey) {
        String raw = Component.translatable(translationKey).getString().replaceAll("§[0-9a-fA-FK-ORk-or]", "");

        return Component.literal(raw);
    }

    @Override
    public void tick() {
        super.tick();

        // While downloading, the label message is set again on every tick to the same literal
        // refreshUI uses.
        if (this.isDownloading && this.downloadingWidget != null) {
            this.downloadingWidget.setMessage(Component.literal("§b☁ Descargando perfil de la nube..."));
        }
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        int keyCode = event.key();

        // The escape key returns to the parent screen instead of closing.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            this.minecraft.setScreen(this.parent);
            return true;
        }

        return super.keyPressed(event);
    }

    /**
     * Fallback fingerprint: the key of each non-comment key=value line, skipping the listed
     * generic names, dotted keys and keys of two characters or fewer. For example
     * "BLOOM_STRENGTH=0.5" adds BLOOM_STRENGTH, while "shadowDistance=120", "ab=1" and
     * "screen.MAIN=..." are skipped.
     */
    private void extractFallbackFingerprint(String content) {
        Set<String> blacklist = Set.of("shadowMapResolution", "shadowDistance", "renderDistance", "shadowQuality", "shadow", "fog", "sky");
        for (String line : content.replace("\r", "").split("\n")) {
            String trimmed = line.trim();
            if (!trimmed.startsWith("#") && !trimmed.isEmpty() && trimmed.contains("=")) {
                // A line like "=5" yields an empty key, which the length check then rejects.
                String key = trimmed.split("=")[0].trim();
                if (!blacklist.contains(key) && !key.contains(".") && key.length() > 2) {
                    profileFingerprint.add(key);
                }
            }
        }
    }

    /**
     * Runs on the client thread once the download has succeeded; rebuilds the pack list from disk.
     */
    private void initLocalFiles() {
        installedShaders.clear();

        // listFiles returns null when the folder is missing or unreadable, leaving only the
        // placeholder row.
        File[] files = FabricLoader.getInstance().getGameDir().resolve("shaderpacks").toFile().listFiles();
        if (files != null) {
            // Both names are lowercased with ".zip" dropped and split on runs of
            // non-alphanumerics; for example "BSL_v8.2.09.zip" gives tokens bsl, v8, 2 and 09.
            String rawOriginal = originalShader.toLowerCase().replaceAll("(?i)\\.zip$", "");
            String[] originalTokens = rawOriginal.split("[^a-z0-9]+");

            for (File f : files) {
                // Zip archives and unpacked folders both count as packs; other files are ignored.
                if (f.getName().toLowerCase().endsWith(".zip") || f.isDirectory()) {
                    String clean = f.getName().toLowerCase().replaceAll("(?i)\\.zip$", "");
                    int score = calculateFuzzyScore(clean, originalTokens, rawOriginal);
                    installedShaders.add(new ShaderEntry(f.getName(), f.getName(), score));
                }
            }
        }

        if (installedShaders.isEmpty()) {
            // Placeholder row whose two names are the translated no-shaders text; compareShaders,
            // scanSingleShader and refreshUI recognise it by that text.
            installedShaders.add(new ShaderEntry(Component.translatable("gui.shaderprofiles.no_shaders").getString(), Component.translatable("gui.shaderprofiles.no_shaders").getString(), -999999));
        }

        // On first load the cache is empty, so the order falls to fuzzy score. The end of the scan
        // sorts again with the same comparator.
        installedShaders.sort(this::compareShaders);

        this.selectedShaderIndex = 0;

        // Sorting first means index 0 holds the best fuzzy match when the scan begins with it.
        startGlobalCompatibilityCheck();
    }

    /**
     * Sort order: the placeholder always goes last, then matched-key count descending, then fuzzy
     * score descending, then name ignoring case. Unscanned entries count as -1.
     */
    private int compareShaders(ShaderEntry a, ShaderEntry b) {
        String noShaders = Component.translatable("gui.shaderprofiles.no_shaders").getString();

        if (a.displayName().equals(noShaders)) return 1;
        if (b.displayName().equals(noShaders)) return -1;

        // Unscanned packs count as -1, so they rank below scanned packs, including those with zero
        // matches.
        int matchesA = matchedKeysCache.getOrDefault(a.fileName(), -1);
        int matchesB = matchedKeysCache.getOrDefault(b.fileName(), -1);

        if (matchesA != matchesB) {
            // Arguments are swapped to sort in descending order.
            return Integer.compare(matchesB, matchesA);
        }

        if (b.fuzzyScore() != a.fuzzyScore()) {
            return Integer.compare(b.fuzzyScore(), a.fuzzyScore());
        }

        return a.displayName().compareToIgnoreCase(b.displayName());
    }

    @Override
    protected void init() {
        refreshUI();
    }

    /**
     * Each original token adds points once if some target token equals it: 1 for a generic word,
     * 20 otherwise, 25 for a digits-only token. The sum is multiplied by 100 and the length
     * difference subtracted, so token matches dominate and length only separates close names. For
     * example original "bsl_v8.2.09" against "bsl_v8.2.10" scores 20+20+25 = 65, so 6500 minus 0 =
     * 6500, while "complementary" scores 0 minus 2 = -2.
     */
    private int calculateFuzzyScore(String target, String[] originalTokens, String rawOriginal) {
        String[] targetTokens = target.split("[^a-z0-9]+");
        int score = 0;

        for (String oTok : originalTokens) {
            // Empty tokens occur when a name starts with a separator, such as "_x" splitting into
            // "" and "x".
            if (oTok.isEmpty()) continue;

            // Generic words count little; specific tokens (especially version numbers) count more
            boolean isGeneric = oTok.equals("shader") || oTok.equals("shaders") || oTok.equals("pack") || oTok.equals("zip");

            for (String tTok : targetTokens) {
                if (oTok.equals(tTok)) {
                    if (isGeneric) {
                        score += 1;
                    } else {
                        score += 20;
                        if (oTok.matches("\\d+")) score += 5;
                    }
                    // Stop at the first match so a token repeated in the target counts once.
                    break;
                }
            }
        }

        int lenDiff = Math.abs(target.length() - rawOriginal.length());
        return (score * 100) - lenDiff;
    }

    /**
     * Called from background threads. Collects every option name defined in the pack's files and
     * stores how many fingerprint keys appear among them; read errors are swallowed, so an
     * unreadable pack simply records fewer or zero matches.
     */
    private void scanSingleShader(ShaderEntry entry) {
        String targetShader = entry.fileName();
        String noShaders = Component.translatable("gui.shaderprofiles.no_shaders").getString();
        if (targetShader.equals(noShaders)) return;

        Set<String> extractedKeys = new HashSet<>();

        try {
            Path shaderPath = FabricLoader.getInstance().getGameDir().resolve("shaderpacks").resolve(targetShader);
            // A regular file is read as a zip only when its name ends in ".zip"; folders are
            // walked recursively.
            if (Files.isRegularFile(shaderPath) && targetShader.toLowerCase().endsWith(".zip")) {
                try (ZipFile zipFile = new ZipFile(shaderPath.toFile())) {
                    Enumeration<? extends ZipEntry> entries = zipFile.entries();
                    while (entries.hasMoreElements()) {
                        ZipEntry zipEntry = entries.nextElement();
                        if (!zipEntry.isDirectory()) {
                            // Every entry is read whole, decoded with the platform default
                            // charset, before extractKeysFromContent decides by extension whether
                            // to parse it.
                            String content = new String(zipFile.getInputStream(zipEntry).readAllBytes());
                            extractKeysFromContent(zipEntry.getName(), content, extractedKeys);
                        }
                    }
                }
            } else if (Files.isDirectory(shaderPath)) {
                try (Stream<Path> paths = Files.walk(shaderPath)) {
                    paths.filter(Files::isRegularFile).forEach(path -> {
                        try {
                            String fileText = Files.readString(path);
                            extractKeysFromContent(path.getFileName().toString(), fileText, extractedKeys);
                        } catch (Exception ignored) {}
                    });
                }
            }
        } catch (Exception ignored) {}

        int currentMatches = 0;
        for (String key : profileFingerprint) {
            if (extractedKeys.contains(key)) {
                currentMatches++;
            }
        }
        // With an empty fingerprint every scanned pack records 1, so the sort falls back to fuzzy
        // order and refreshUI treats the ratio as 1.0.
        if (profileFingerprint.isEmpty()) currentMatches = 1;

        // The placeholder returned early above, so it never gets a cache entry.
        matchedKeysCache.put(targetShader, currentMatches);
    }

    /**
     * Clears old results and redraws once so rows show the pending marker before any scan result
     * exists.
     */
    private void startGlobalCompatibilityCheck() {
        matchedKeysCache.clear();
        this.isGlobalScanDone = false;
        refreshUI();

        CompletableFuture.runAsync(() -> {
            // Scan the best fuzzy match first so its result shows up immediately
            if (!installedShaders.isEmpty()) {
                scanSingleShader(installedShaders.get(0));
                // Posted refresh lets the first row show its compatibility mark while the others
                // are still scanning.
                minecraft.execute(this::refreshUI);
            }

            if (installedShaders.size() > 1) {
                // Remaining packs are scanned concurrently; each writes only its own cache key.
                installedShaders.parallelStream()
                        .skip(1)
                        .forEach(this::scanSingleShader);
            }

            // Re-sort now that every pack has a match count. The client thread reads the list and
            // the selection index, so the sort runs there, and since the order changes the
            // selection is reset to index 0 with it.
            minecraft.execute(() -> {
                installedShaders.sort(this::compareShaders);

                this.isGlobalScanDone = true;
                this.selectedShaderIndex = 0;
                refreshUI();
            });
        });
    }

    private void extractKeysFromContent(String fileName, String content, Set<String> extractedKeys) {
        String lowerName = fileName.toLowerCase();
        String[] lines = content.replace("\r", "").split("\n");

        if (lowerName.endsWith(".properties") || lowerName.endsWith(".lang") || lowerName.endsWith(".txt")) {
            for (String line : lines) {
                line = line.trim();
                if (!line.startsWith("#") && line.contains("=")) {
                    // Limit 2 keeps any further '=' inside the value.
                    String[] parts = line.split("=", 2);
                    String key = parts[0].trim();

                    if (key.matches("[a-zA-Z_][a-zA-Z0-9_\\.]*")) {
                        extractedKeys.add(key);
                    }

                    // Value words are option names: "!" is removed and anything after ":" or "="
                    // cut off. For example "screen.MAIN=BLOOM [LIGHTING] !SHADOWS sunPath:45" adds
                    // BLOOM, SHADOWS and sunPath, while "[LIGHTING]" fails the pattern.
                    if (key.startsWith("screen") || key.startsWith("sliders") || key.startsWith("profile.")) {
                        String value = parts[1].trim();
                        for (String word : value.split("\\s+")) {
                            word = word.replace("!", "").trim();
                            if (word.contains(":")) word = word.split(":")[0];
                            if (word.contains("=")) word = word.split("=")[0];
                            if (word.matches("[a-zA-Z_][a-zA-Z0-9_]*")) {
                                extractedKeys.add(word);
                            }
                        }
                    }
                }
            }
        } else if (lowerName.matches(".*\\.(glsl|fsh|vsh|csh|gsh|h|compute)$")) {
            for (String line : lines) {
                line = line.trim();
                if (line.startsWith("#define ") || line.startsWith("#pragma ")) {
                    String[] parts = line.split("\\s+");
                    if (parts.length >= 2) {
                        String macro = parts[1].trim();
                        if (macro.matches("[a-zA-Z_][a-zA-Z0-9_]*")) {
                            extractedKeys.add(macro);
                        }
                    }
                }
            }
        }
    }

    /**
     * Clears and rebuilds every widget from the state fields, choosing one of three layouts:
     * downloading, failed, or the main picker.
     */
    private void refreshUI() {
        this.clearWidgets();
        int centerX = this.width / 2;
        int centerY = this.height / 2;

        if (this.isDownloading) {
            // Stored so tick can update this label.
            this.downloadingWidget = new StringWidget(centerX - 150, centerY - 20, 300, 10, Component.literal("§b☁ Descargando perfil de la nube..."), this.font);

            this.addRenderableWidget(this.downloadingWidget);

            this.addRenderableWidget(new TextureButton(centerX - 50, centerY + 25, 100, 20, getWhiteText("gui.shaderprofiles.download.cancel_button"), Identifier.parse("shader-profiles:textures/gui/box_share_cancel.png"), 20, null, btn -> this.minecraft.setScreen(this.parent)));
            return;
        }

        if (this.isDownloadFailed) {
            this.addRenderableWidget(new StringWidget(centerX - 150, centerY - 20, 300, 10, Component.literal("§c❌ Error al conectar con mclo.gs"), this.font));
            this.addRenderableWidget(new TextureButton(centerX - 50, centerY + 25, 100, 20, getWhiteText("gui.shaderprofiles.download.cancel_button"), Identifier.parse("shader-profiles:textures/gui/box_share_cancel.png"), 20, null, btn -> this.minecraft.setScreen(this.parent)));
            return;
        }

        int listWidth = 180;
        int listX = centerX - 50;
        // Label column sits left of the selector; positions are offsets from the screen centre.
        int textX = centerX - 130;

        MutableComponent profileText = Component.translatable("gui.shaderprofiles.download.profile_label").append(Component.literal(": §e" + this.profileName));
        StringWidget profileWidget = new StringWidget(centerX - 150, centerY - 60, 300, 10, profileText, this.font);
        profileWidget.setTooltip(Tooltip.create(Component.literal(this.profileName)));
        this.addRenderableWidget(profileWidget);

        MutableComponent shaderText = Component.translatable("gui.shaderprofiles.download.shader_label").append(Component.literal(": §b" + this.originalShader));
        StringWidget shaderWidget = new StringWidget(centerX - 150, centerY - 45, 300, 10, shaderText, this.font);
        shaderWidget.setTooltip(Tooltip.create(Component.literal(this.originalShader)));
        this.addRenderableWidget(shaderWidget);

        String rawInstallIn = Component.translatable("gui.shaderprofiles.download.install_in").getString().replaceAll("§[0-9a-fA-FK-ORk-or]", "");
        this.addRenderableWidget(new StringWidget(textX, centerY - 15, 80, 20, Component.literal("§a" + rawInstallIn), this.font));

        String arrow = this.isDropdownOpen ? " ▲" : " ▼";
        // The main layout is reached only after initLocalFiles has run, which leaves at least one
        // entry, so index 0 exists.
        String fullSelectedName = installedShaders.get(selectedShaderIndex).displayName();
        String selectedName = fullSelectedName;
        // Names over 25 characters are cut with "..." and shown in full in the tooltip.
        if (selectedName.length() > 25) selectedName = selectedName.substring(0, 25) + "...";

        this.addRenderableWidget(new ProfilePanelButton(listX, centerY - 15, listWidth, 20, Component.literal(selectedName + arrow), Tooltip.create(Component.literal(fullSelectedName)), btn -> {
            this.isDropdownOpen = !this.isDropdownOpen;
            this.dropdownOffset = 0;
            refreshUI();
        }));

        if (this.isDropdownOpen) {
            // Up to five 20-pixel rows below the selector; the "..." lines above and below signal
            // rows outside the window.
            int maxVisible = 5;
            int listStartY = centerY + 5;

            if (this.dropdownOffset > 0) {
                this.addRenderableWidget(new StringWidget(listX, listStartY - 10, listWidth, 10, Component.literal("§7..."), this.font));
            }

            for (int i = 0; i < maxVisible && (this.dropdownOffset + i) < installedShaders.size(); i++) {
                int actualIndex = this.dropdownOffset + i;
                int btnY = listStartY + (i * 20);

                ShaderEntry entry = installedShaders.get(actualIndex);
                String fullEntryName = entry.displayName();
                String name = fullEntryName;
                if (name.length() > 22) name = name.substring(0, 22) + "...";

                String prefix = "§8▪ §7";

                // Until the scan ends only index 0 has a result, so other rows show the pending
                // marker.
                if (!isGlobalScanDone && actualIndex > 0) {
                    prefix = "§e⏳ §7";
                } else {
                    if (matchedKeysCache.containsKey(entry.fileName())) {
                        int matches = matchedKeysCache.getOrDefault(entry.fileName(), 0);

                        // A check mark needs at least half the fingerprint keys: with 12 keys, 6
                        // found gives 0.5 and a mark, 5 found gives about 0.42 and none; the
                        // placeholder has no cache entry and stays plain.
                        double currentScore = totalOriginalKeys > 0 ? (double) matches / totalOriginalKeys : 1.0;

                        // Mark as compatible when at least half of the profile's keys are found
                        if (currentScore >= 0.50) {
                            prefix = "§a✔ §f";
                        }
                    }
                }

                this.addRenderableWidget(new ProfilePanelButton(listX, btnY, listWidth, 20, Component.literal(prefix + name), Tooltip.create(Component.literal(fullEntryName)), btn -> {
                    // actualIndex is captured per row, so each button selects its own entry.
                    this.selectedShaderIndex = actualIndex;
                    this.isDropdownOpen = false;
                    refreshUI();
                }));
            }

            if ((this.dropdownOffset + maxVisible) < installedShaders.size()) {
                int bottomY = listStartY + (maxVisible * 20);
                this.addRenderableWidget(new StringWidget(listX, bottomY, listWidth, 10, Component.literal("§7..."), this.font));
            }

        } else {
            String noShadersStr = Component.translatable("gui.shaderprofiles.no_shaders").getString();
            // Import stays disabled while the placeholder is selected.
            boolean canImport = !installedShaders.get(selectedShaderIndex).displayName().equals(noShadersStr);

            TextureButton importBtn = new TextureButton(centerX - 105, centerY + 25, 100, 20, getWhiteText("gui.shaderprofiles.download.import_button"), Identifier.parse("shader-profiles:textures/gui/box_share_import.png"), 20, null, btn -> downloadAndSave());
            importBtn.active = canImport;
            this.addRenderableWidget(importBtn);

            this.addRenderableWidget(new TextureButton(centerX + 5, centerY + 25, 100, 20, getWhiteText("gui.shaderprofiles.download.cancel_button"), Identifier.parse("shader-profiles:textures/gui/box_share_cancel.png"), 20, null, btn -> this.minecraft.setScreen(this.parent)));
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Scrolling up lowers the offset toward 0, scrolling down raises it while rows remain past
        // the window; with 8 packs the offset ranges 0 to 3. Otherwise the event falls through to
        // the default handling.
        if (this.isDropdownOpen) {
            int maxVisible = 5;
            if (verticalAmount > 0 && dropdownOffset > 0) {
                this.dropdownOffset--;
                refreshUI();
                return true;
            } else if (verticalAmount < 0 && (dropdownOffset + maxVisible) < installedShaders.size()) {
                this.dropdownOffset++;
                refreshUI();
                return true;
            }
        }
        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    /**
     * Saves under gameDir/shaderprofiles/<pack file name>/, adding " (n)" until the name is free:
     * "Ultra.txt", then "Ultra (1).txt", then "Ultra (2).txt".
     */
    private void downloadAndSave() {
        String targetShader = installedShaders.get(selectedShaderIndex).fileName();
        try {
            Path destDir = FabricLoader.getInstance().getGameDir().resolve("shaderprofiles").resolve(targetShader);
            Files.createDirectories(destDir);

            // The profile name comes from the downloaded paste; keep it inside destDir
            String safeName = this.profileName.replaceAll("[\\\\/:*?\"<>|]", "_");
            Path targetPath = destDir.resolve(safeName + ".txt");
            int counter = 1;
            while (Files.exists(targetPath)) {
                targetPath = destDir.resolve(safeName + " (" + counter + ").txt");
                counter++;
            }

            // Keeps only comment lines and lines containing '='; blank lines and other text are
            // dropped, and kept lines are written unchanged.
            StringBuilder filteredContent = new StringBuilder();
            String[] lines = profileContent.replace("\r", "").split("\n");
            for (String line : lines) {
                String trimmed = line.trim();
                if (trimmed.startsWith("#")) {
                    filteredContent.append(line).append("\n");
                } else if (trimmed.contains("=")) {
                    filteredContent.append(line).append("\n");
                }
            }

            Files.writeString(targetPath, filteredContent.toString());

            // The chat confirmation needs a player in a world; the file is written either way.
            if (minecraft.player != null) {
                // A run of non-breaking spaces drawn with strikethrough forms a horizontal rule
                // above and below the message.
                String separator = "\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0";

                MutableComponent successMsg = Component.literal("\n")
                        .append(Component.literal(separator + "\n").withStyle(Style.EMPTY.withStrikethrough(true).withColor(0x374151)))
                        .append(Component.literal(" ✔ ").withStyle(Style.EMPTY.withColor(0x22C55E)))
                        .append(Component.literal(this.profileName).withStyle(Style.EMPTY.withColor(0xFFFFFF)))
                        .append(Component.translatable("chat.shaderprofiles.install_success").withStyle(Style.EMPTY.withColor(0x9CA3AF)))
                        .append(Component.literal(" 📂 ").withStyle(Style.EMPTY.withColor(0x9CA3AF)))
                        .append(Component.translatable("chat.shaderprofiles.saved_in").withStyle(Style.EMPTY.withColor(0x9CA3AF)))
                        .append(Component.literal(targetShader).withStyle(Style.EMPTY.withColor(0x06B6D4)))
                        .append(Component.literal("\n" + separator).withStyle(Style.EMPTY.withStrikethrough(true).withColor(0x374151)));

                minecraft.player.sendSystemMessage(successMsg);
            }

            // The screen is left only on success. On failure it stays open and a toast reports
            // the error.
            this.minecraft.setScreen(this.parent);
        } catch (Exception e) {
            // Any failure in creating folders or writing the file lands here.
            e.printStackTrace();
            this.minecraft.getToastManager().addToast(new SystemToast(SystemToast.SystemToastId.PACK_COPY_FAILURE, Component.literal("§cError al importar"), Component.literal("El perfil '" + this.profileName + "' no se pudo guardar.")));
        }
    }

    /**
     * Button drawn as a texture stretched over its box and tinted by state, with its label
     * starting iconSpace pixels in, centred when it fits and scrolling on hover when it does not.
     */
    private class TextureButton extends Button {
        private final Identifier texture;
        private final int iconSpace;

        public TextureButton(int x, int y, int width, int height, Component message, Identifier texture, int iconSpace, Tooltip tooltip, OnPress onPress) {
            super(x, y, width, height, message, onPress, DEFAULT_NARRATION);
            this.texture = texture;
            this.iconSpace = iconSpace;
            if (tooltip != null) {
                this.setTooltip(tooltip);
            }
        }

        @Override
        protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
            // Full brightness when hovered, slightly dimmed when idle, dark when inactive.
            int tint = this.active ? (this.isHovered() ? 0xFFFFFFFF : 0xFFDDDDDD) : 0xFF666666;

            // Hovering grows the drawn rectangle by one pixel on every side.
            int offset = this.isHovered() ? 1 : 0;
            int rX = this.getX() - offset;
            int rY = this.getY() - offset;
            int rW = this.getWidth() + (offset * 2);
            int rH = this.getHeight() + (offset * 2);

            // Texture size equals draw size with origin 0,0, so the whole image is scaled onto the
            // rectangle.
            graphics.blit(RenderPipelines.GUI_TEXTURED, this.texture, rX, rY, 0.0F, 0.0F, rW, rH, rW, rH, rW, rH, tint);

            int textColor = this.active ? 0xFFFFFFFF : 0xFFAAAAAA;
            int textX = this.getX() + this.iconSpace;
            // The 4-pixel right margin together with the scissor keeps text out of the edge area.
            int availableWidth = this.getWidth() - this.iconSpace - 4;

            int msgW = DownloadProfileScreen.this.minecraft.font.width(this.getMessage());

            graphics.enableScissor(textX, this.getY(), this.getX() + this.getWidth() - 2, this.getY() + this.getHeight());

            if (msgW <= availableWidth) {
                int renderX = textX + (availableWidth - msgW) / 2;
                graphics.text(DownloadProfileScreen.this.minecraft.font, this.getMessage(), renderX, this.getY() + (this.getHeight() - 8) / 2, textColor);
            } else {
                if (this.isHovered()) {
                    // Marquee: pause, scroll to the end, pause, scroll back
                    int overflow = msgW - availableWidth;

                    long time = Util.getMillis();
                    double speed = 20.0;
                    double travelTimeMs = (overflow / speed) * 1000.0;
                    double pauseTimeMs = 1500.0;

                    double halfCycleMs = travelTimeMs + pauseTimeMs;
                    double totalCycleMs = halfCycleMs * 2;

                    double currentMs = time % totalCycleMs;
                    double scroll;

                    if (currentMs < pauseTimeMs) {
                        scroll = 0;
                    } else if (currentMs < halfCycleMs) {
                        scroll = (currentMs - pauseTimeMs) / travelTimeMs;
                    } else if (currentMs < halfCycleMs + pauseTimeMs) {
                        scroll = 1.0;
                    } else {
                        scroll = 1.0 - ((currentMs - halfCycleMs - pauseTimeMs) / travelTimeMs);
                    }

                    // The cast truncates the offset to whole pixels.
                    int renderX = textX - (int)(scroll * overflow);
                    graphics.text(DownloadProfileScreen.this.minecraft.font, this.getMessage(), renderX, this.getY() + (this.getHeight() - 8) / 2, textColor);
                } else {
                    // Not hovered: overlong text starts at the left and is clipped by the scissor.
                    graphics.text(DownloadProfileScreen.this.minecraft.font, this.getMessage(), textX, this.getY() + (this.getHeight() - 8) / 2, textColor);
                }
            }

            graphics.disableScissor();
        }
    }

    /**
     * Dropdown button that swaps its panel texture on hover and draws its label left-aligned 12 px
     * in, clipped 8 px before the right edge, with the same pause-and-scroll marquee as
     * TextureButton for labels wider than width minus 20.
     */
    private class ProfilePanelButton extends Button {
        private static final Identifier NORMAL_TEXTURE = Identifier.parse("shader-profiles:textures/gui/panel_profile.png");
        private static final Identifier HOVER_TEXTURE = Identifier.parse("shader-profiles:textures/gui/panel_profile_hover.png");

        public ProfilePanelButton(int x, int y, int width, int height, Component message, Tooltip tooltip, OnPress onPress) {
            super(x, y, width, height, message, onPress, DEFAULT_NARRATION);
            if (tooltip != null) {
                this.setTooltip(tooltip);
            }
        }

        @Override
        protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
            Identifier tex = this.isHovered() ? HOVER_TEXTURE : NORMAL_TEXTURE;
            // The whole panel image is scaled to the button size and drawn without tint.
            graphics.blit(RenderPipelines.GUI_TEXTURED, tex, this.getX(), this.getY(), 0.0F, 0.0F, this.getWidth(), this.getHeight(), this.getWidth(), this.getHeight(), this.getWidth(), this.getHeight(), 0xFFFFFFFF);

            int textColor = this.active ? 0xFFFFFFFF : 0xFFAAAAAA;
            int textX = this.getX() + 12;
            int maxTextWidth = this.getWidth() - 20;
            int msgW = DownloadProfileScreen.this.minecraft.font.width(this.getMessage());

            graphics.enableScissor(textX, this.getY(), this.getX() + this.getWidth() - 8, this.getY() + this.getHeight());

            if (msgW <= maxTextWidth) {
                graphics.text(DownloadProfileScreen.this.minecraft.font, this.getMessage(), textX, this.getY() + (this.getHeight() - 8) / 2, textColor);
            } else {
                if (this.isHovered()) {
                    int overflow = msgW - maxTextWidth;
                    long time = Util.getMillis();
                    double speed = 20.0;
                    double travelTimeMs = (overflow / speed) * 1000.0;
                    double pauseTimeMs = 1500.0;
                    double halfCycleMs = travelTimeMs + pauseTimeMs;
                    double totalCycleMs = halfCycleMs * 2;
                    double currentMs = time % totalCycleMs;
                    double scroll;

                    if (currentMs < pauseTimeMs) scroll = 0;
                    else if (currentMs < halfCycleMs) scroll = (currentMs - pauseTimeMs) / travelTimeMs;
                    else if (currentMs < halfCycleMs + pauseTimeMs) scroll = 1.0;
                    else scroll = 1.0 - ((currentMs - halfCycleMs - pauseTimeMs) / travelTimeMs);

                    int renderX = textX - (int)(scroll * overflow);
                    graphics.text(DownloadProfileScreen.this.minecraft.font, this.getMessage(), renderX, this.getY() + (this.getHeight() - 8) / 2, textColor);
                } else {
                    graphics.text(DownloadProfileScreen.this.minecraft.font, this.getMessage(), textX, this.getY() + (this.getHeight() - 8) / 2, textColor);
                }
            }
            graphics.disableScissor();
        }
    }
}
