/*
 * Screen that compares two key=value profile files. It parses both into maps and builds a
 * key-sorted list of the keys that differ, then draws one page of those rows as text widgets, with
 * the first file's value left of the key and the second's right of it. init rebuilds the diff each
 * time the screen is initialized, refreshUI recreates every widget from the stored rows and
 * scrollOffset, and mouseScrolled moves that offset one row at a time and redraws. Closing returns
 * to the screen it was opened from.
 */
package com.brilalin.shaderprofiles.client;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class DiffScreen extends Screen {
    private final Screen parent;
    private final String name1;
    private final String name2;
    private final Path path1;
    private final Path path2;
    private final List<DiffRow> differences = new ArrayList<>();
    /**
     * Index of the first visible row; refreshUI clamps it when the page size shrinks.
     */
    private int scrollOffset = 0;
    private boolean readFailed = false;

    /**
     * One differing key: type 0 means both files have it with different values, 1 means only the
     * second file has it (v1 is empty), 2 means only the first has it (v2 is empty).
     */
    private record DiffRow(String key, String v1, String v2, int type) {
    }

    public DiffScreen(Screen parent, String name1, String name2, Path path1, Path path2) {
        super(Component.literal("Diff Viewer"));
        this.parent = parent;
        this.name1 = name1;
        this.name2 = name2;
        this.path1 = path1;
        this.path2 = path2;
    }

    @Override
    protected void init() {
        // init can run again, for example on a resize, so the rows and the failure flag are reset
        // before rebuilding.
        differences.clear();
        readFailed = false;
        try {
            Map<String, String> m1 = parseFile(path1);
            Map<String, String> m2 = parseFile(path2);
            // The TreeSet merges both key sets without duplicates and sorts them; e.g. {a=1,b=2}
            // against {b=3,c=4} gives rows a (type 2), b (type 0), c (type 1), while keys with
            // equal values add nothing.
            Set<String> allKeys = new TreeSet<>(m1.keySet());
            allKeys.addAll(m2.keySet());
            for (String key : allKeys) {
                String v1 = m1.get(key);
                String v2 = m2.get(key);
                if (v1 == null) differences.add(new DiffRow(key, "", v2, 1));
                else if (v2 == null) differences.add(new DiffRow(key, v1, "", 2));
                else if (!v1.equals(v2)) differences.add(new DiffRow(key, v1, v2, 0));
            }
        } catch (Exception e) {
            readFailed = true;
        }
        refreshUI();
    }

    private Map<String, String> parseFile(Path p) throws Exception {
        Map<String, String> map = new HashMap<>();
        // A missing file counts as empty, so every key of the other file shows as added or removed
        // rather than as a read failure.
        if (!Files.exists(p)) return map;
        for (String line : Files.readAllLines(p)) {
            line = line.trim();
            // Comment lines and lines without '=' are skipped; blank lines fall under the second
            // test.
            if (line.startsWith("#") || !line.contains("=")) continue;
            // The limit of 2 keeps further '=' in the value: "a = b=c" gives key "a" and value
            // "b=c". A repeated key keeps its last value.
            String[] parts = line.split("=", 2);
            map.put(parts[0].trim(), parts[1].trim());
        }
        return map;
    }

    private void refreshUI() {
        // Runs on every scroll step, so all widgets, the close button included, are removed and
        // recreated from the current state.
        this.clearWidgets();
        int centerX = this.width / 2;

        // Header (cabecera de titulos)
        String title = "Comparación de Perfiles";
        int titleW = this.font.width(title);
        this.addRenderableWidget(new StringWidget(centerX - (titleW / 2), 10, titleW + 5, 10, Component.literal(title), this.font));

        // Names over 25 characters are cut and marked with an ellipsis; the first name ends 25 px
        // left of centre, the second starts 25 px right of it.
        String n1 = name1.length() > 25 ? name1.substring(0, 25) + "..." : name1;
        int n1W = this.font.width(n1);
        this.addRenderableWidget(new StringWidget(centerX - 25 - n1W, 30, n1W + 5, 10, Component.literal("§b" + n1), this.font));

        String n2 = name2.length() > 25 ? name2.substring(0, 25) + "..." : name2;
        int n2W = this.font.width(n2);
        this.addRenderableWidget(new StringWidget(centerX + 25, 30, n2W + 5, 10, Component.literal("§a" + n2), this.font));

        if (differences.isEmpty()) {
            // A profile that can't be read leaves no rows as well, so that case says so instead.
            String emptyMsg = readFailed ? "No se pudieron leer los perfiles." : "Ambos perfiles son exactamente iguales.";
            int emptyW = this.font.width(emptyMsg);
            this.addRenderableWidget(new StringWidget(centerX - (emptyW / 2), 60, emptyW + 5, 10, Component.literal((readFailed ? "§c" : "§7") + emptyMsg), this.font));
        } else {
            // Rows are 15 px apart in the space left after 100 px of header and footer; e.g.
            // height 250 gives 10 rows per page, and 14 rows give maxScroll 4. At least one row
            // per page is kept for very small windows.
            int availableSpace = this.height - 100;
            int itemsPerPage = Math.max(1, availableSpace / 15);
            int maxScroll = Math.max(0, differences.size() - itemsPerPage);
            // After a resize to a smaller window the old offset may exceed the new limit, so it is
            // pulled back.
            if (scrollOffset > maxScroll) scrollOffset = maxScroll;

            if (scrollOffset > 0) {
                this.addRenderableWidget(new StringWidget(centerX - 5, 42, 20, 10, Component.literal("§7^"), this.font));
            }

            int startY = 55;
            int endIndex = Math.min(scrollOffset + itemsPerPage, differences.size());
            for (int i = scrollOffset; i < endIndex; i++) {
                DiffRow row = differences.get(i);
                int rowY = startY + (i - scrollOffset) * 15;

                String key = row.key();
                if (key.length() > 25) key = key.substring(0, 25) + "..";
                int keyW = this.font.width(key);
                // The key is centred, and both values are placed from its half-width so they sit
                // 15 px off either side of it.
                this.addRenderableWidget(new StringWidget(centerX - (keyW / 2), rowY, keyW + 5, 10, Component.literal("§8" + key), this.font));

                if (row.type() == 0 || row.type() == 2) {
                    String v1 = row.v1();
                    if (v1.length() > 20) v1 = v1.substring(0, 20) + "..";
                    // Removed keys get a "- " prefix and added keys a "+ " prefix; changed keys
                    // show both sides without one.
                    String prefix = (row.type() == 2) ? "- " : "";
                    int v1W = this.font.width(prefix + v1);
                    // Right-aligned so the first file's value ends 15 px left of the key.
                    this.addRenderableWidget(new StringWidget(centerX - (keyW / 2) - 15 - v1W, rowY, v1W + 5, 10, Component.literal("§c" + prefix + v1), this.font));
                }

                if (row.type() == 0 || row.type() == 1) {
                    String v2 = row.v2();
                    if (v2.length() > 20) v2 = v2.substring(0, 20) + "..";
                    String prefix = (row.type() == 1) ? "+ " : "";
                    int v2W = this.font.width(prefix + v2);
                    this.addRenderableWidget(new StringWidget(centerX + (keyW / 2) + 15, rowY, v2W + 5, 10, Component.literal("§a" + prefix + v2), this.font));
                }
            }

            if (scrollOffset < maxScroll) {
                int endY = startY + (itemsPerPage * 15);
                this.addRenderableWidget(new StringWidget(centerX - 5, endY, 20, 10, Component.literal("§7v"), this.font));
            }
        }
        // Botón de cerrar
        this.addRenderableWidget(Button.builder(Component.translatable("gui.shaderprofiles.close"), b -> this.minecraft.setScreen(parent)).bounds(centerX - 50, this.height - 30, 100, 20).build());
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Paging is recomputed with the same formula as refreshUI; the two must stay in step or
        // scrolling would stop early or run past the last row.
        int availableSpace = this.height - 100;
        int itemsPerPage = Math.max(1, availableSpace / 15);
        int maxScroll = Math.max(0, differences.size() - itemsPerPage);
        // A positive vertical amount scrolls up; the event counts as handled only when the offset
        // actually moves, otherwise it goes to the default handling.
        if (verticalAmount > 0 && scrollOffset > 0) {
            scrollOffset--;
            refreshUI();
            return true;
        }
        if (verticalAmount < 0 && scrollOffset < maxScroll) {
            scrollOffset++;
            refreshUI();
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public void onClose() {
        // Returns to the parent screen instead of closing every screen.
        this.minecraft.setScreen(parent);
    }
}
