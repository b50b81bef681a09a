/*
 * Lists, saves and switches option profiles for the Iris shader pack that is currently selected.
 * Each profile is a .txt file under gameDir/shaderprofiles/<pack>/, and a hidden .active_profile
 * file there names the loaded one. Loading a profile copies its file over shaderpacks/<pack>.txt
 * and asks Iris to reapply. Most actions change files and then run loadAllFromDisk,
 * applyFilterAndSort and refreshUI in that order: the disk read fills allProfiles and
 * activeProfile, the filter derives visibleProfiles, and refreshUI rebuilds every widget from
 * those fields. The inner button classes draw textures and slide overflowing text on hover, and
 * ShareConfirmScreen waits on an asynchronous upload.
 */
package com.brilalin.shaderprofiles.client;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import net.fabricmc.loader.api.FabricLoader;
import net.irisshaders.iris.Iris;
import net.irisshaders.iris.api.v0.IrisApi;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.components.toasts.SystemToast;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Util;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.util.tinyfd.TinyFileDialogs;

/**
 * Full-screen list opened over another screen; its close actions return to parent, and child
 * screens return here, which runs init again.
 */
public class ProfilesScreen extends Screen {

    /**
     * Screen restored by the close button, by Escape once nothing is pending, and by the child
     * screens opened from here.
     */
    private final Screen parent;
    /**
     * Created once in init and reused by every refreshUI, so typed text and focus survive each
     * time the widgets are cleared and added back.
     */
    private TexturedEditBox searchBox;
    /**
     * Also created once; its value is read and then emptied by saveNewProfile.
     */
    private TexturedEditBox profileNameField;
    /**
     * Rebuilt on every refreshUI while a rename is open; it stays null until the first rename
     * starts.
     */
    private TexturedEditBox inlineEditBox;

    /**
     * Pack name reported by Iris, or "No_Shader_Selected" when none is set; used both as the
     * folder name under shaderprofiles and as the base name of the Iris options file in
     * shaderpacks.
     */
    private String currentShaderName;

    /**
     * Base names (file name minus ".txt") of every profile file on disk, refilled by
     * loadAllFromDisk.
     */
    private final List<String> allProfiles = new ArrayList<>();
    /**
     * Filtered and sorted subset of allProfiles; row rendering, scrolling and select-all all index
     * into this list.
     */
    private final List<String> visibleProfiles = new ArrayList<>();

    /**
     * Kept when the search changes, so it can hold names that are currently filtered out of view.
     */
    private final Set<String> selectedProfiles = new HashSet<>();
    private boolean selectionMode = false;
    /**
     * First click on the bulk delete button arms this and the second click deletes; nearly every
     * other action disarms it.
     */
    private boolean bulkDeletePending = false;

    /**
     * Index in visibleProfiles of the first row shown; refreshUI clamps it to the last full page.
     */
    private int scrollOffset = 0;
    /**
     * Name read from .active_profile; an empty string means no profile is marked active.
     */
    private String activeProfile = "";

    /**
     * Static so the search text and sort order persist when the screen is closed and reopened;
     * init resets them once the pack name differs from lastShaderName.
     */
    private static String staticSearchQuery = "";
    private static boolean staticSortAlphabetical = true;
    private static String lastShaderName = "";

    /**
     * Row waiting for a delete confirmation; handleDeleteClick and handleRenameClick each clear
     * the other field, so at most one row is pending or being renamed at a time.
     */
    private String profilePendingDelete = "";
    private String editingProfile = "";
    /**
     * True when the key/value pairs in the Iris options file differ from those in the active
     * profile's file; recomputed by loadAllFromDisk.
     */
    private boolean activeHasChanges = false;

    /**
     * Whether the search box is shown next to the search icon.
     */
    private boolean isSearchExpanded = false;

    public ProfilesScreen(Screen parent) {
        super(Component.translatable("screen.shaderprofiles.title"));
        this.parent = parent;
    }

    /**
     * Returns a literal copy of the text with section-sign formatting codes removed, so the
     * textured buttons draw it in their own colour; for example "§aOpen" becomes "Open". A null
     * input gives an empty component.
     */
    private Component stripColor(Component textComp) {
        if (textComp == null) return Component.empty();
        String str = textComp.getString().replaceAll("§[0-9a-fA-FK-ORk-or]", "");
        return Component.literal(str);
    }

    /**
     * Runs every client tick. While the search or name field has focus it cancels any pending
     * delete, rename or bulk delete, and it polls the left mouse button so that a click outside
     * every widget drops focus.
     */
    @Override
    public void tick() {
        super.tick();
        // Only the two persistent text fields count as typing; the inline rename box does not,
        // otherwise a rename would cancel itself.
        boolean isTyping = (searchBox != null && searchBox.isFocused()) || (profileNameField != null && profileNameField.isFocused());

        // The check for pending state keeps this from rebuilding the widgets on every tick while
        // the user types.
        if (isTyping && (!profilePendingDelete.isEmpty() || !editingProfile.isEmpty() || bulkDeletePending)) {
            profilePendingDelete = "";
            editingProfile = "";
            bulkDeletePending = false;
            refreshUI();
        }

        if (isTyping) {
            // The raw button state is read directly because this runs in tick rather than in a
            // mouse event, so it fires on every tick the button is held down.
            long windowHandle = Minecraft.getInstance().getWindow().handle();
            if (GLFW.glfwGetMouseButton(windowHandle, GLFW.GLFW_MOUSE_BUTTON_LEFT) == GLFW.GLFW_PRESS) {
                // Converts window pixels into GUI units by the ratio of GUI width to window width;
                // with a 1920-pixel window and a 480-unit GUI, a cursor at 960 maps to 240.
                double mouseX = Minecraft.getInstance().mouseHandler.xpos() * this.width / Minecraft.getInstance().getWindow().getScreenWidth();
                double mouseY = Minecraft.getInstance().mouseHandler.ypos() * this.height / Minecraft.getInstance().getWindow().getScreenHeight();

                boolean hoveringWidget = false;
                // Any child under the cursor, including a field or button, counts as a hit, so
                // clicking a widget keeps focus where it is.
                for (GuiEventListener child : this.children()) {
                    if (child.isMouseOver(mouseX, mouseY)) {
                        hoveringWidget = true;
                        break;
                    }
                }

                if (!hoveringWidget) {
                    // Clearing focus makes isTyping false on the next tick, which ends the
                    // polling.
                    this.setFocused(null);
                }
            }
        }
    }

    /**
     * Runs whenever the screen is set up, including when a child screen returns here, so it must
     * not assume fresh fields.
     */
    @Override
    protected void init() {
        // A null or blank pack name is replaced with a fixed folder name, so paths built from it
        // are never empty.
        this.currentShaderName = Iris.getCurrentPackName();
        if (currentShaderName == null || currentShaderName.isBlank()) {
            currentShaderName = "No_Shader_Selected";
        }

        // A different pack resets the view: the search, sort order, scroll position and selection
        // from the previous pack would not match its profiles.
        if (!currentShaderName.equals(lastShaderName)) {
            staticSearchQuery = "";
            staticSortAlphabetical = true;
            scrollOffset = 0;
            selectionMode = false;
            selectedProfiles.clear();
            bulkDeletePending = false;
            isSearchExpanded = false;
            lastShaderName = currentShaderName;
        }

        // A query that was kept from before reopens the search box, so the filter is never applied
        // while hidden.
        if (!staticSearchQuery.isEmpty()) {
            isSearchExpanded = true;
        }

        // The null check builds the box only on the first init; later inits keep the same instance
        // and its text.
        if (this.searchBox == null) {
            this.searchBox = new TexturedEditBox(this.font, 0, 20, 100, 20, Component.literal(""), Identifier.parse("shader-profiles:textures/gui/box_search_field.png"));
            this.searchBox.setMaxLength(100);
            this.searchBox.setValue(staticSearchQuery);
            this.searchBox.setHint(Component.translatable("gui.shaderprofiles.search_hint"));
            // The equality check makes a call with unchanged text do nothing. A real change clears
            // pending row states and jumps to the top before refiltering.
            this.searchBox.setResponder(text -> {
                if (!staticSearchQuery.equals(text)) {
                    staticSearchQuery = text;
                    profilePendingDelete = "";
                    editingProfile = "";
                    bulkDeletePending = false;
                    scrollOffset = 0;
                    applyFilterAndSort();
                    refreshUI();
                }
            });
        }

        // Same one-time creation as the search box, with a texture of its own and no responder.
        if (this.profileNameField == null) {
            this.profileNameField = new TexturedEditBox(this.font, 0, 20, 100, 20, Component.literal(""), Identifier.parse("shader-profiles:textures/gui/box_text_field.png"));
            this.profileNameField.setMaxLength(100);
            this.profileNameField.setHint(Component.translatable("gui.shaderprofiles.name_hint"));
        }

        // Order matters: filtering reads allProfiles and activeProfile from the disk read, and
        // refreshUI reads visibleProfiles from the filter.
        loadAllFromDisk();
        applyFilterAndSort();
        refreshUI();
    }

    /**
     * Removes every widget and builds them all again from the current fields. Rows are 24 units
     * apart starting at y 55, and the bottom 115 units (140 in selection mode, for the extra bulk
     * row) are reserved. With a height of 300 outside selection mode, 185 units fit 7 rows, so 10
     * visible profiles give a maximum scroll of 3.
     */
    private void refreshUI() {
        this.clearWidgets();
        int centerX = this.width / 2;

        int bottomReserved = selectionMode ? 140 : 115;
        int availableSpace = this.height - bottomReserved;
        int profilesPerPage = Math.max(1, availableSpace / 24);
        int maxScroll = Math.max(0, visibleProfiles.size() - profilesPerPage);

        // Clamping here covers lists that shrank after a delete or a narrower search.
        if (scrollOffset > maxScroll) scrollOffset = maxScroll;

        // The count is of visible profiles, so it drops while a search is active.
        String totalText = "§7" + Component.translatable("gui.shaderprofiles.total").getString() + ": " + visibleProfiles.size();
        this.addRenderableWidget(new StringWidget(10, 7, 150, 10, Component.literal(totalText), this.font));

        // --- FILA SUPERIOR ---
        int gapTop = 5;
        // Top-row widgets are collected first so their combined width can be centred afterwards.
        List<AbstractWidget> topWidgets = new ArrayList<>();

        // Navegación limpia: Para volver al inicio se cierra la búsqueda
        if (isSearchExpanded) {
            // Closing the search empties the box, and the box's responder then clears the stored
            // query and refilters.
            topWidgets.add(new IconButton(0, 0, 20, 20, Tooltip.create(Component.translatable("gui.shaderprofiles.close_search")), Identifier.parse("shader-profiles:textures/gui/search.png"), btn -> {
                isSearchExpanded = false;
                searchBox.setValue("");
                refreshUI();
            }));

            // Width is set again on each rebuild because setWidth also resizes the inner edit
            // area.
            searchBox.setWidth(100);
            topWidgets.add(searchBox);
            // Keeps the search box as the screen's focused element after the rebuild when it
            // already had focus, so typing continues.
            if (searchBox.isFocused()) this.setFocused(searchBox);
        } else {
            // refreshUI runs before focusing so the box is already among the screen's widgets when
            // it receives focus.
            topWidgets.add(new IconButton(0, 0, 20, 20, Tooltip.create(Component.translatable("gui.shaderprofiles.search_tooltip")), Identifier.parse("shader-profiles:textures/gui/search.png"), btn -> {
                isSearchExpanded = true;
                refreshUI();
                this.setFocused(searchBox);
            }));
        }

        // The tooltip names the sort order currently in use: alphabetical or by modification date.
        Component sortTooltip = Component.translatable(staticSortAlphabetical ? "gui.shaderprofiles.sort_az" : "gui.shaderprofiles.sort_date");
        // Toggling the sort resets pending states and scroll, since row positions all change.
        topWidgets.add(new IconButton(0, 0, 20, 20, Tooltip.create(sortTooltip), Identifier.parse("shader-profiles:textures/gui/sort.png"), btn -> {
            staticSortAlphabetical = !staticSortAlphabetical;
            profilePendingDelete = "";
            editingProfile = "";
            bulkDeletePending = false;
            scrollOffset = 0;
            applyFilterAndSort();
            refreshUI();
        }));

        profileNameField.setWidth(100);
        topWidgets.add(profileNameField);
        // The name field takes focus only when the search box does not hold it, so both are never
        // claimed as focused.
        if (profileNameField.isFocused() && !searchBox.isFocused()) {
            this.setFocused(profileNameField);
        }

        // Botones de acción siempre disponibles
        topWidgets.add(new IconButton(0, 0, 20, 20, Tooltip.create(Component.translatable("gui.shaderprofiles.create")), Identifier.parse("shader-profiles:textures/gui/create.png"), btn -> saveNewProfile()));
        // Opens the file dialog; both .txt and .zip files are accepted.
        topWidgets.add(new IconButton(0, 0, 20, 20, Tooltip.create(Component.translatable("gui.shaderprofiles.tooltip.import")), Identifier.parse("shader-profiles:textures/gui/import.png"), btn -> importProfile()));

        // The same button enters and leaves selection mode; leaving drops every selected name.
        Identifier selectionIcon = Identifier.parse(selectionMode ? "shader-profiles:textures/gui/cancel.png" : "shader-profiles:textures/gui/unchecked.png");
        String selectTooltip = selectionMode ? "gui.shaderprofiles.tooltip.cancel_selection" : "gui.shaderprofiles.tooltip.select_multiple";
        topWidgets.add(new IconButton(0, 0, 20, 20, Tooltip.create(Component.translatable(selectTooltip)), selectionIcon, btn -> {
            selectionMode = !selectionMode;
            bulkDeletePending = false;
            if (!selectionMode) selectedProfiles.clear();
            refreshUI();
        }));

        // Selección de todo (Solo en modo selección)
        if (selectionMode) {
            // All are selected when every visible profile is. A narrower search can leave
            // selected names hidden, so sizes alone don't tell.
            boolean allSelected = selectedProfiles.containsAll(visibleProfiles) && !visibleProfiles.isEmpty();
            // The value is captured when the widgets are built; each click rebuilds them, so the
            // captured value is current at the next press.
            Tooltip selectAllTooltip = Tooltip.create(Component.translatable(allSelected ? "gui.shaderprofiles.tooltip.unselect_all" : "gui.shaderprofiles.tooltip.select_all"));
            Identifier selectAllIcon = Identifier.parse("shader-profiles:textures/gui/select.png");

            // Select adds only the visible names, while unselect clears the whole set, including
            // names hidden by the search.
            topWidgets.add(new IconButton(0, 0, 20, 20, selectAllTooltip, selectAllIcon, btn -> {
                bulkDeletePending = false;
                if (allSelected) selectedProfiles.clear();
                else selectedProfiles.addAll(visibleProfiles);
                refreshUI();
            }));
        }

        // Sum of widget widths plus one gap between each pair. With the search collapsed outside
        // selection mode, six widgets total 200 units plus five gaps of 5, giving 225, so the row
        // starts at centre minus 112.
        int topTotalWidth = topWidgets.stream().mapToInt(AbstractWidget::getWidth).sum() + (gapTop * (topWidgets.size() - 1));
        int currentX = centerX - (topTotalWidth / 2);
        for (AbstractWidget w : topWidgets) {
            // Setting x and y on a TexturedEditBox also moves its inner text area.
            w.setX(currentX); w.setY(20); this.addRenderableWidget(w);
            currentX += w.getWidth() + gapTop;
        }

        // --- LISTA DE PERFILES ---
        if (scrollOffset > 0) this.addRenderableWidget(new StringWidget(centerX - 5, 42, 20, 10, Component.literal("§7^"), this.font));

        int startY = 55;
        // The last page can be partial, so the end index is capped at the list size.
        int endIndex = Math.min(scrollOffset + profilesPerPage, visibleProfiles.size());

        for (int i = scrollOffset; i < endIndex; i++) {
            String profileName = visibleProfiles.get(i);
            // Row position comes from the index relative to scrollOffset, so the first shown row
            // is always at startY.
            int rowY = startY + ((i - scrollOffset) * 24);

            // Marker colour: yellow for the active profile with unsaved changes, green for the
            // active profile otherwise, grey for the rest; the name itself turns yellow only in
            // the first case.
            String statusIndicator = profileName.equals(activeProfile) ? (activeHasChanges ? "§e● " : "§a● ") : "§7● ";
            String displayProfileName = statusIndicator + (profileName.equals(activeProfile) && activeHasChanges ? "§e" + profileName : "§f" + profileName);
            int baseNameWidth = 150;

            if (selectionMode) {
                boolean isSelected = selectedProfiles.contains(profileName);
                Identifier checkIcon = Identifier.parse(isSelected ? "shader-profiles:textures/gui/checked.png" : "shader-profiles:textures/gui/unchecked.png");
                // In selection mode the checkbox and name move right, since the share, delete and
                // rename buttons are not drawn.
                int checkboxX = centerX - 82;
                int selectionNameX = centerX - 58;

                // Both the checkbox and the name panel toggle the same profile, so either can be
                // clicked.
                this.addRenderableWidget(new IconButton(checkboxX, rowY, 20, 20, null, checkIcon, btn -> toggleSelection(profileName)));
                this.addRenderableWidget(new ProfilePanelButton(selectionNameX, rowY, baseNameWidth, 20, Component.literal(displayProfileName), null, btn -> toggleSelection(profileName)));

            } else {
                boolean isPendingDelete = profileName.equals(profilePendingDelete);
                boolean isEditing = profileName.equals(editingProfile);

                int shareX = centerX - 125;
                // Share is hidden while the row waits for a delete confirmation or is being
                // renamed.
                if (!isPendingDelete && !isEditing) {
                    this.addRenderableWidget(new IconButton(shareX, rowY, 20, 20, Tooltip.create(Component.translatable("gui.shaderprofiles.tooltip.share")), Identifier.parse("shader-profiles:textures/gui/share.png"), btn -> shareProfile(profileName)));
                }

                int deleteX = centerX - 100;
                // The first click arms the delete and swaps in a confirm icon; a second click on
                // the same row deletes the file.
                if (isPendingDelete) {
                    this.addRenderableWidget(new IconButton(deleteX, rowY, 20, 20, Tooltip.create(Component.translatable("gui.shaderprofiles.sure")), Identifier.parse("shader-profiles:textures/gui/checked.png"), btn -> handleDeleteClick(profileName)));
                } else {
                    this.addRenderableWidget(new IconButton(deleteX, rowY, 20, 20, Tooltip.create(Component.translatable("gui.shaderprofiles.delete")), Identifier.parse("shader-profiles:textures/gui/delete.png"), btn -> handleDeleteClick(profileName)));
                }

                int renameX = centerX - 75;
                // While renaming, the button becomes an apply button; it is hidden while a delete
                // is pending.
                if (isEditing) {
                    this.addRenderableWidget(new IconButton(renameX, rowY, 20, 20, Tooltip.create(Component.translatable("gui.shaderprofiles.apply")), Identifier.parse("shader-profiles:textures/gui/checked.png"), btn -> handleRenameClick(profileName)));
                } else if (!isPendingDelete) {
                    IconButton renameBtn = new IconButton(renameX, rowY, 20, 20, Tooltip.create(Component.translatable("gui.shaderprofiles.tooltip.rename")), Identifier.parse("shader-profiles:textures/gui/edit.png"), btn -> handleRenameClick(profileName));
                    // The active profile cannot be renamed from its row; its button is drawn
                    // disabled.
                    renameBtn.active = !profileName.equals(activeProfile);
                    this.addRenderableWidget(renameBtn);
                }

                int nameX = centerX - 50;
                if (isEditing) {
                    // Recreated on each rebuild and reset to the profile's name, with the cursor
                    // at the start so the beginning of a long name shows.
                    inlineEditBox = new TexturedEditBox(this.font, nameX, rowY, baseNameWidth, 20, Component.literal(""), Identifier.parse("shader-profiles:textures/gui/box_text_field.png"));
                    inlineEditBox.setMaxLength(100);
                    inlineEditBox.setValue(profileName);
                    inlineEditBox.setCursorPosition(0);
                    this.addRenderableWidget(inlineEditBox);
                    this.setInitialFocus(inlineEditBox);
                } else {
                    // File.lastModified returns 0 for a missing file, which formats as the start
                    // of the epoch.
                    long lastMod = FabricLoader.getInstance().getGameDir().resolve("shaderprofiles").resolve(currentShaderName).resolve(profileName + ".txt").toFile().lastModified();
                    String dateStr = new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date(lastMod));
                    String tooltipInfo = profileName + "\n§8🕒 Modificado: " + dateStr;

                    // Clicking a name loads it; clicking the active one only clears pending states
                    // and rebuilds.
                    this.addRenderableWidget(new ProfilePanelButton(nameX, rowY, baseNameWidth, 20, Component.literal(displayProfileName), Tooltip.create(Component.literal(tooltipInfo)), btn -> {
                        profilePendingDelete = ""; editingProfile = "";
                        if (!profileName.equals(activeProfile)) loadProfile(profileName);
                        else refreshUI();
                    }));
                }

                // Action buttons sit to the right of the active row, 22 units apart; save appears
                // only when there are unsaved changes, which shifts the rest right by one slot.
                if (profileName.equals(activeProfile) && !isEditing) {
                    int btnOffsetX = nameX + baseNameWidth + 5;

                    if (activeHasChanges) {
                        this.addRenderableWidget(new IconButton(btnOffsetX, rowY, 20, 20, Tooltip.create(Component.translatable("gui.shaderprofiles.tooltip.save")), Identifier.parse("shader-profiles:textures/gui/save.png"), btn -> overwriteActiveProfile()));
                        btnOffsetX += 22;
                    }

                    this.addRenderableWidget(new IconButton(btnOffsetX, rowY, 20, 20, Tooltip.create(Component.translatable("gui.shaderprofiles.tooltip.duplicate")), Identifier.parse("shader-profiles:textures/gui/duplicate.png"), btn -> duplicateActiveProfile()));
                    btnOffsetX += 22;

                    this.addRenderableWidget(new IconButton(btnOffsetX, rowY, 20, 20, Tooltip.create(Component.translatable("gui.shaderprofiles.tooltip.export")), Identifier.parse("shader-profiles:textures/gui/export.png"), btn -> exportProfile()));
                    btnOffsetX += 22;

                    this.addRenderableWidget(new IconButton(btnOffsetX, rowY, 20, 20, Tooltip.create(Component.translatable("gui.shaderprofiles.tooltip.turn_off")), Identifier.parse("shader-profiles:textures/gui/power.png"), btn -> turnOffProfile()));
                    btnOffsetX += 22;

                    // Refresh loads the active profile again, copying its file back over the Iris
                    // options and discarding changes made in Iris since.
                    this.addRenderableWidget(new IconButton(btnOffsetX, rowY, 20, 20, Tooltip.create(Component.translatable("gui.shaderprofiles.tooltip.refresh")), Identifier.parse("shader-profiles:textures/gui/refresh.png"), btn -> loadProfile(profileName)));
                }
            }
        }

        // The down marker sits just below the last row slot when more rows follow.
        if (scrollOffset < maxScroll) {
            int endY = startY + (profilesPerPage * 24);
            this.addRenderableWidget(new StringWidget(centerX - 5, endY, 20, 10, Component.literal("§7v"), this.font));
        }

        // --- BOTONERA INFERIOR ---
        int bottomY = this.height - 30;
        // The clipboard button sits one 29-unit step above the bottom row, and the bulk row one
        // step above that.
        int clipboardY = bottomY - 29;

        // The bulk row appears only in selection mode with at least one name selected.
        if (selectionMode && !selectedProfiles.isEmpty()) {
            int bulkY = clipboardY - 29;
            Component sureText = Component.translatable("gui.shaderprofiles.sure");
            Component bulkDelText = Component.translatable("gui.shaderprofiles.delete_selected").append(" (" + selectedProfiles.size() + ")");

            // With exactly two selected, a compare button is added and the buttons shift left to
            // stay centred: three 20-unit buttons at -42, -12 and +18 span centre-42 to centre+38.
            if (selectedProfiles.size() == 2) {
                if (bulkDeletePending) {
                    this.addRenderableWidget(new IconButton(centerX - 42, bulkY, 20, 20, Tooltip.create(sureText), Identifier.parse("shader-profiles:textures/gui/checked.png"), btn -> deleteSelectedProfiles()));
                } else {
                    this.addRenderableWidget(new IconButton(centerX - 42, bulkY, 20, 20, Tooltip.create(bulkDelText), Identifier.parse("shader-profiles:textures/gui/delete.png"), btn -> { bulkDeletePending = true; refreshUI(); }));
                }

                this.addRenderableWidget(new IconButton(centerX - 12, bulkY, 20, 20, Tooltip.create(Component.translatable("gui.shaderprofiles.compare")), Identifier.parse("shader-profiles:textures/gui/compare.png"), btn -> {
                    // Which name becomes the first one follows the set's iteration order, not the
                    // order in which the names were picked.
                    List<String> sel = new ArrayList<>(selectedProfiles);
                    Path base = FabricLoader.getInstance().getGameDir().resolve("shaderprofiles").resolve(currentShaderName);
                    this.minecraft.setScreen(new DiffScreen(this, sel.get(0), sel.get(1), base.resolve(sel.get(0) + ".txt"), base.resolve(sel.get(1) + ".txt")));
                }));

                this.addRenderableWidget(new IconButton(centerX + 18, bulkY, 20, 20, Tooltip.create(Component.translatable("gui.shaderprofiles.export_zip")), Identifier.parse("shader-profiles:textures/gui/export.png"), btn -> exportSelectedToZip()));

            } else {
                // With one or three or more selected, only delete and ZIP export appear, at -27
                // and +3.
                if (bulkDeletePending) {
                    this.addRenderableWidget(new IconButton(centerX - 27, bulkY, 20, 20, Tooltip.create(sureText), Identifier.parse("shader-profiles:textures/gui/checked.png"), btn -> deleteSelectedProfiles()));
                } else {
                    this.addRenderableWidget(new IconButton(centerX - 27, bulkY, 20, 20, Tooltip.create(bulkDelText), Identifier.parse("shader-profiles:textures/gui/delete.png"), btn -> { bulkDeletePending = true; refreshUI(); }));
                }
                this.addRenderableWidget(new IconButton(centerX + 3, bulkY, 20, 20, Tooltip.create(Component.translatable("gui.shaderprofiles.export_zip")), Identifier.parse("shader-profiles:textures/gui/export.png"), btn -> exportSelectedToZip()));
            }
        }

        int folderW = 100;
        int closeW = 100;

        // The clipboard button is 180 units wide and centred; 34 units on its left are left to the
        // icon in its texture.
        Component clipText = stripColor(Component.translatable("gui.shaderprofiles.import.clipboard_button"));
        this.addRenderableWidget(new TextureButton(centerX - 90, clipboardY, 180, 20, clipText, Identifier.parse("shader-profiles:textures/gui/box_clipboard.png"), 34, Tooltip.create(Component.translatable("gui.shaderprofiles.tooltip.import_clipboard")), btn -> importFromClipboard()));

        int bottomGap = 10;
        int totalBottomW = folderW + closeW + bottomGap;
        // Two 100-unit buttons and a 10-unit gap make 210 units, so the pair starts at centre
        // minus 105.
        int startBottomX = centerX - (totalBottomW / 2);

        this.addRenderableWidget(new TextureButton(startBottomX, bottomY, folderW, 20, stripColor(Component.translatable("gui.shaderprofiles.open_folder")), Identifier.parse("shader-profiles:textures/gui/box_folder.png"), 20, null, btn -> openFolder()));
        this.addRenderableWidget(new TextureButton(startBottomX + folderW + bottomGap, bottomY, closeW, 20, stripColor(Component.translatable("gui.shaderprofiles.close")), Identifier.parse("shader-profiles:textures/gui/box_close.png"), 20, null, btn -> this.minecraft.setScreen(parent)));
    }

    /**
     * Any change to the selection disarms a pending bulk delete, so the confirmation always
     * matches the current set.
     */
    private void toggleSelection(String profileName) {
        bulkDeletePending = false;
        if (selectedProfiles.contains(profileName)) selectedProfiles.remove(profileName);
        else selectedProfiles.add(profileName);
        refreshUI();
    }

    /**
     * Deletes the file of every selected name, whether visible or not, and removes the active
     * marker if the active profile is among them. An I/O error stops the loop before the selection
     * and list are refreshed.
     */
    private void deleteSelectedProfiles() {
        if (selectedProfiles.isEmpty()) return;
        try {
            Path shaderDir = FabricLoader.getInstance().getGameDir().resolve("shaderprofiles").resolve(currentShaderName);
            for (String p : selectedProfiles) {
                Files.deleteIfExists(shaderDir.resolve(p + ".txt"));
                if (p.equals(activeProfile)) {
                    Files.deleteIfExists(shaderDir.resolve(".active_profile"));
                    activeProfile = "";
                    activeHasChanges = false;
                }
            }
            selectedProfiles.clear();
            // A successful bulk delete also leaves selection mode.
            selectionMode = false;
            bulkDeletePending = false;
            loadAllFromDisk();
            applyFilterAndSort();
            refreshUI();
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Writes each selected profile into a flat ZIP at the chosen path, one <name>.txt entry per
     * profile; names whose files are missing are skipped. A cancelled dialog returns null and
     * leaves the selection as it is.
     */
    private void exportSelectedToZip() {
        if (selectedProfiles.isEmpty()) return;
        try {
            String path = TinyFileDialogs.tinyfd_saveFileDialog("Exportar Perfiles a ZIP", "ShaderProfiles.zip", null, "Archivos ZIP (.zip)");
            if (path != null) {
                // The check ignores case, so a chosen "Pack.ZIP" is kept as is and only names with
                // no ZIP suffix gain one.
                if (!path.toLowerCase().endsWith(".zip")) path += ".zip";
                Path shaderDir = FabricLoader.getInstance().getGameDir().resolve("shaderprofiles").resolve(currentShaderName);
                try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(path))) {
                    for (String p : selectedProfiles) {
                        Path src = shaderDir.resolve(p + ".txt");
                        if (Files.exists(src)) {
                            zos.putNextEntry(new ZipEntry(p + ".txt"));
                            Files.copy(src, zos);
                            zos.closeEntry();
                        }
                    }
                }
                selectedProfiles.clear();
                selectionMode = false;
                refreshUI();
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Imports one or more chosen files into the current pack's folder. The multi-select dialog
     * returns the paths joined by '|', which is split here. ZIP archives contribute their .txt
     * entries, and plain .txt files are copied directly.
     */
    private void importProfile() {
        try {
            String pathsString = TinyFileDialogs.tinyfd_openFileDialog("Import Profiles", null, null, "Shader Profiles (.txt, .zip)", true);
            if (pathsString != null) {
                String[] paths = pathsString.split("\\|");
                Path destDir = FabricLoader.getInstance().getGameDir().resolve("shaderprofiles").resolve(currentShaderName);
                // The folder is created first so the copies below cannot fail on a missing
                // directory.
                Files.createDirectories(destDir);

                // A file that fails is reported and skipped, and the rest are still imported.
                for (String path : paths) { try {
                    File sourceFile = new File(path);
                    if (sourceFile.exists() && sourceFile.isFile()) {
                        String fileName = sourceFile.getName().toLowerCase();

                        if (fileName.endsWith(".zip")) {
                            try (ZipInputStream zis = new ZipInputStream(new FileInputStream(sourceFile))) {
                                ZipEntry zipEntry = zis.getNextEntry();
                                while (zipEntry != null) {
                                    // Directory entries and non-.txt entries are skipped; the
                                    // suffix test ignores case.
                                    if (!zipEntry.isDirectory() && zipEntry.getName().toLowerCase().endsWith(".txt")) {
                                        // Taking only the last path segment flattens folders
                                        // inside the archive, so "a/b/x.txt" lands as x.txt.
                                        String entryName = new File(zipEntry.getName()).getName();
                                        // Removes the four-character ".txt" suffix, which the
                                        // check above guarantees in some letter case.
                                        String baseName = entryName.substring(0, entryName.length() - 4);
                                        Path targetPath = destDir.resolve(entryName);

                                        // Name clashes are resolved by numbering: x.txt becomes "x
                                        // (1).txt", then "x (2).txt", with the first free name
                                        // taken.
                                        int counter = 1;
                                        while (Files.exists(targetPath)) {
                                            targetPath = destDir.resolve(baseName + " (" + counter + ").txt");
                                            counter++;
                                        }
                                        // Copies only the bytes of the current entry, because the
                                        // stream stops at the entry's end until getNextEntry is
                                        // called.
                                        Files.copy(zis, targetPath, StandardCopyOption.REPLACE_EXISTING);
                                    }
                                    zipEntry = zis.getNextEntry();
                                }
                                zis.closeEntry();
                            }
                        } else if (fileName.endsWith(".txt")) {
                            // The original letter case of the file name is kept for the target,
                            // only the suffix test ignores case.
                            String nameWithExt = sourceFile.getName();
                            String baseName = nameWithExt.substring(0, nameWithExt.length() - 4);
                            Path targetPath = destDir.resolve(nameWithExt);
                            int counter = 1;
                            while (Files.exists(targetPath)) {
                                targetPath = destDir.resolve(baseName + " (" + counter + ").txt");
                                counter++;
                            }
                            Files.copy(sourceFile.toPath(), targetPath, StandardCopyOption.REPLACE_EXISTING);
                        }
                    }
                } catch (Exception e) { e.printStackTrace(); this.minecraft.getToastManager().addToast(new SystemToast(SystemToast.SystemToastId.PACK_COPY_FAILURE, Component.literal("§cError al importar"), Component.literal("El archivo '" + new File(path).getName() + "' no se pudo importar."))); } }
                // The list is reloaded once after all files, whether some failed or not.
                loadAllFromDisk();
                applyFilterAndSort();
                refreshUI();
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Copies the active profile's file to a path chosen in a save dialog, replacing any file
     * there; nothing happens when no profile is active or its file is missing.
     */
    private void exportProfile() {
        if (activeProfile.isEmpty()) return;
        try {
            Path sourceFile = FabricLoader.getInstance().getGameDir().resolve("shaderprofiles").resolve(currentShaderName).resolve(activeProfile + ".txt");
            if (Files.exists(sourceFile)) {
                String path = TinyFileDialogs.tinyfd_saveFileDialog("Exportar Perfil de Shader", activeProfile + ".txt", null, "Archivos de Texto (.txt)");
                if (path != null) {
                    // Appends ".txt" unless the chosen name already ends with it in any case.
                    if (!path.toLowerCase().endsWith(".txt")) path += ".txt";
                    Files.copy(sourceFile, new File(path).toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Uses the same page arithmetic as refreshUI and moves exactly one row per scroll event, up
     * for positive amounts; at either end the event passes to the parent.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        int bottomReserved = selectionMode ? 140 : 115;
        int availableSpace = this.height - bottomReserved;
        int profilesPerPage = Math.max(1, availableSpace / 24);
        int maxScroll = Math.max(0, visibleProfiles.size() - profilesPerPage);

        if (verticalAmount > 0 && scrollOffset > 0) { scrollOffset--; refreshUI(); return true; }
        else if (verticalAmount < 0 && scrollOffset < maxScroll) { scrollOffset++; refreshUI(); return true; }
        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    /**
     * Handles three shortcuts before the default key handling: undo in the rename box, layered
     * Escape, and Enter to save or rename.
     */
    @Override
    public boolean keyPressed(KeyEvent event) {
        int keyCode = event.key();
        long windowHandle = Minecraft.getInstance().getWindow().handle();
        // Control is polled from the window directly, so either control key counts.
        boolean isCtrlDown = GLFW.glfwGetKey(windowHandle, GLFW.GLFW_KEY_LEFT_CONTROL) == GLFW.GLFW_PRESS || GLFW.glfwGetKey(windowHandle, GLFW.GLFW_KEY_RIGHT_CONTROL) == GLFW.GLFW_PRESS;

        // Ctrl+Z in the rename box restores the name the rename started from, not the last edit.
        if (isCtrlDown && keyCode == GLFW.GLFW_KEY_Z && !editingProfile.isEmpty() && inlineEditBox != null && inlineEditBox.isFocused()) {
            inlineEditBox.setValue(editingProfile);
            return true;
        }

        // Escape backs out one level at a time: bulk confirmation, then selection mode, then a
        // pending delete or rename, and only then closes the screen.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            if (bulkDeletePending) { bulkDeletePending = false; refreshUI(); return true; }
            if (selectionMode) { selectionMode = false; selectedProfiles.clear(); refreshUI(); return true; }
            if (profilePendingDelete.isEmpty() && editingProfile.isEmpty()) { this.minecraft.setScreen(parent); }
            else { profilePendingDelete = ""; editingProfile = ""; refreshUI(); }
            return true;
        }

        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            // Enter saves a new profile from the name field, or applies the inline rename when the
            // rename box has focus.
            if (profileNameField != null && profileNameField.isFocused()) { saveNewProfile(); return true; }
            if (!editingProfile.isEmpty() && inlineEditBox != null && inlineEditBox.isFocused()) { executeInlineRename(); return true; }
        }
        return super.keyPressed(event);
    }

    /**
     * Creates a profile from the current Iris options under the trimmed name typed in the name
     * field.
     */
    private void saveNewProfile() {
        profilePendingDelete = "";
        editingProfile = "";
        String profileName = profileNameField.getValue().trim();
        // Empty names and names holding any of < > : " / \ | ? * are rejected silently, since the
        // name becomes a file name.
        if (profileName.isEmpty() || profileName.matches(".*[<>:\"/\\\\|?*].*")) return;

        Path shaderDir = FabricLoader.getInstance().getGameDir().resolve("shaderprofiles").resolve(currentShaderName);
        // An existing name is refused with a toast instead of overwriting that profile.
        if (Files.exists(shaderDir.resolve(profileName + ".txt"))) {
            this.minecraft.getToastManager().addToast(new SystemToast(SystemToast.SystemToastId.PACK_COPY_FAILURE, Component.literal("§cError al crear"), Component.literal("El perfil '" + profileName + "' ya existe.")));
            return;
        }

        saveProfileToDisk(profileName);
        // The field is emptied after the save, so a name that was refused stays in place for
        // editing.
        profileNameField.setValue("");
    }

    /**
     * Copies the current Iris options file over the active profile's file, so the two match and
     * the reload sets activeHasChanges to false. Without an options file the profile keeps its
     * content.
     */
    private void overwriteActiveProfile() {
        if (activeProfile.isEmpty()) return;
        try {
            Path gameDir = FabricLoader.getInstance().getGameDir();
            Path currentIrisConfig = gameDir.resolve("shaderpacks").resolve(currentShaderName + ".txt");
            Path activeFilePath = gameDir.resolve("shaderprofiles").resolve(currentShaderName).resolve(activeProfile + ".txt");

            if (Files.exists(currentIrisConfig)) {
                Files.copy(currentIrisConfig, activeFilePath, StandardCopyOption.REPLACE_EXISTING);
            }

            loadAllFromDisk();
            applyFilterAndSort();
            refreshUI();
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Creates a copy of the active profile named "X (Copy)", then "X (Copy 1)", "X (Copy 2)" and
     * so on, using the first name not taken. saveProfileToDisk then overwrites the copy with the
     * current Iris options when that file exists, so the duplicate holds the current settings,
     * unsaved changes included.
     */
    private void duplicateActiveProfile() {
        if (activeProfile.isEmpty()) return;
        try {
            Path shaderDir = FabricLoader.getInstance().getGameDir().resolve("shaderprofiles").resolve(currentShaderName);
            String baseName = activeProfile;
            String newName = baseName + " (Copy)";
            int counter = 1;
            while (Files.exists(shaderDir.resolve(newName + ".txt"))) {
                newName = baseName + " (Copy " + counter + ")";
                counter++;
            }
            Path src = shaderDir.resolve(activeProfile + ".txt");
            Path dst = shaderDir.resolve(newName + ".txt");
            if (Files.exists(src)) {
                Files.copy(src, dst, StandardCopyOption.REPLACE_EXISTING);
            }
            saveProfileToDisk(newName);
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * A second click on the row being renamed applies the rename; a click on another row moves the
     * rename there and cancels any pending delete.
     */
    private void handleRenameClick(String profileName) {
        if (editingProfile.equals(profileName)) executeInlineRename();
        else { editingProfile = profileName; profilePendingDelete = ""; refreshUI(); }
    }

    /**
     * Renames the profile file to the trimmed text in the rename box. An empty, unchanged or
     * invalid name only closes the editor. A target that already exists, or a missing source, also
     * closes it without moving anything.
     */
    private void executeInlineRename() {
        if (inlineEditBox == null) return;
        String newName = inlineEditBox.getValue().trim();
        if (!newName.isEmpty() && !newName.matches(".*[<>:\"/\\\\|?*].*") && !newName.equals(editingProfile)) {
            try {
                Path shaderDir = FabricLoader.getInstance().getGameDir().resolve("shaderprofiles").resolve(currentShaderName);
                Path oldFile = shaderDir.resolve(editingProfile + ".txt");
                Path newFile = shaderDir.resolve(newName + ".txt");
                if (Files.exists(oldFile) && !Files.exists(newFile)) {
                    Files.move(oldFile, newFile, StandardCopyOption.REPLACE_EXISTING);
                    // When the active profile is renamed, the marker file is rewritten first so
                    // the reload below still finds it active under the new name.
                    if (editingProfile.equals(activeProfile)) {
                        markActiveProfile(newName, shaderDir);
                        activeProfile = newName;
                    }
                }
                editingProfile = "";
                loadAllFromDisk();
                applyFilterAndSort();
                refreshUI();
            } catch (Exception e) { e.printStackTrace(); }
        } else {
            editingProfile = "";
            refreshUI();
        }
    }

    /**
     * Mirrors handleRenameClick: the first click arms the delete and cancels any rename, a second
     * click on the same row deletes.
     */
    private void handleDeleteClick(String profileName) {
        if (profilePendingDelete.equals(profileName)) deleteProfile(profileName);
        else { profilePendingDelete = profileName; editingProfile = ""; refreshUI(); }
    }

    /**
     * Deletes the Iris options file for the pack and the active marker, then reapplies shaders so
     * Iris runs the pack without that file. Profile files are left untouched.
     */
    private void turnOffProfile() {
        try {
            Path gameDir = FabricLoader.getInstance().getGameDir();
            Path originalIrisConfig = gameDir.resolve("shaderpacks").resolve(currentShaderName + ".txt");
            Path activeFile = gameDir.resolve("shaderprofiles").resolve(currentShaderName).resolve(".active_profile");

            Files.deleteIfExists(originalIrisConfig);
            Files.deleteIfExists(activeFile);

            IrisApi.getInstance().getConfig().setShadersEnabledAndApply(true);

            activeProfile = "";
            activeHasChanges = false;
            refreshUI();
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Reads key=value pairs, skipping blank lines, '#' comments and lines without '='. Splitting
     * at the first '=' keeps later ones in the value, so "a = b=c" maps "a" to "b=c". A repeated
     * key keeps its last value, and a read error returns whatever was parsed before it.
     */
    private Map<String, String> parseShaderProps(Path path) {
        Map<String, String> map = new HashMap<>();
        try {
            for (String line : Files.readAllLines(path)) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#") || !line.contains("=")) continue;
                String[] parts = line.split("=", 2);
                map.put(parts[0].trim(), parts[1].trim());
            }
        } catch (Exception e) {}
        return map;
    }

    /**
     * Refills allProfiles from the pack folder, creating the folder when needed, and reads the
     * active marker. activeHasChanges is set only when both the Iris options file and the active
     * profile's file exist, by comparing their parsed pairs, so comment lines and spacing do not
     * count as changes.
     */
    private void loadAllFromDisk() {
        allProfiles.clear();
        activeHasChanges = false;
        try {
            Path gameDir = FabricLoader.getInstance().getGameDir();
            Path shaderDir = gameDir.resolve("shaderprofiles").resolve(currentShaderName);
            if (!Files.exists(shaderDir)) Files.createDirectories(shaderDir);

            Path originalIrisConfig = gameDir.resolve("shaderpacks").resolve(currentShaderName + ".txt");
            Path activeFile = shaderDir.resolve(".active_profile");

            if (Files.exists(activeFile)) {
                activeProfile = Files.readString(activeFile).trim();

                Path activeFilePath = shaderDir.resolve(activeProfile + ".txt");
                if (Files.exists(originalIrisConfig) && Files.exists(activeFilePath)) {
                    Map<String, String> currentProps = parseShaderProps(originalIrisConfig);
                    Map<String, String> profileProps = parseShaderProps(activeFilePath);
                    activeHasChanges = !currentProps.equals(profileProps);
                }
            }

            // Files starting with '.' are excluded, which keeps the marker file out; the ".txt"
            // test ignores case.
            File[] files = shaderDir.toFile().listFiles((dir, name) -> name.toLowerCase().endsWith(".txt") && !name.startsWith("."));
            // The stored name drops the last four characters, so "Fast.TXT" is listed as "Fast".
            if (files != null) allProfiles.addAll(Arrays.stream(files).map(f -> f.getName().substring(0, f.getName().length() - 4)).collect(Collectors.toList()));
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Keeps names containing the query, ignoring case, then sorts with the active profile pinned
     * first. The rest are sorted alphabetically ignoring case, or newest modification time first.
     * With profiles b, A, c, c active and alphabetical order, the result is c, A, b.
     */
    private void applyFilterAndSort() {
        visibleProfiles.clear();
        String q = staticSearchQuery.toLowerCase();
        for (String n : allProfiles) if (q.isEmpty() || n.toLowerCase().contains(q)) visibleProfiles.add(n);
        Path sDir = FabricLoader.getInstance().getGameDir().resolve("shaderprofiles").resolve(currentShaderName);
        visibleProfiles.sort((a, b) -> {
            // Pinning in both directions keeps the comparator consistent when the active profile
            // is either argument.
            if (a.equals(activeProfile)) return -1; if (b.equals(activeProfile)) return 1;
            if (staticSortAlphabetical) return String.CASE_INSENSITIVE_ORDER.compare(a, b);
            // Modification times are read from disk on every comparison.
            long ta = sDir.resolve(a + ".txt").toFile().lastModified(), tb = sDir.resolve(b + ".txt").toFile().lastModified();
            return Long.compare(tb, ta);
        });
    }

    /**
     * Writes the profile file for a name from the current Iris options, reloads and refilters,
     * then scrolls to the last page before rebuilding.
     */
    private void saveProfileToDisk(String pName) {
        try {
            Path gDir = FabricLoader.getInstance().getGameDir(), sDir = gDir.resolve("shaderprofiles").resolve(currentShaderName), oConfig = gDir.resolve("shaderpacks").resolve(currentShaderName + ".txt"), sPath = sDir.resolve(pName + ".txt");
            if (!Files.exists(sDir)) Files.createDirectories(sDir);
            // With no Iris config for the pack, an empty profile file is created instead of a
            // copy, unless the file is already there (a duplicate's copy of the active profile).
            if (!Files.exists(oConfig)) { if (!Files.exists(sPath)) Files.createFile(sPath); } else Files.copy(oConfig, sPath, StandardCopyOption.REPLACE_EXISTING);
            loadAllFromDisk(); applyFilterAndSort();
            int bottomReserved = selectionMode ? 140 : 115; int availableSpace = this.height - bottomReserved; int pPage = Math.max(1, availableSpace / 24);
            // Shows the final page: with 12 visible profiles and 7 per page, scrollOffset becomes
            // 5.
            scrollOffset = Math.max(0, visibleProfiles.size() - pPage);
            refreshUI();
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Makes a profile active: copies its file over the Iris options, writes the marker, asks Iris
     * to reapply, then copies the options file back into the profile. The round trip means the
     * profile then holds exactly what Iris wrote, so the reload finds no differences. A missing
     * profile file does nothing.
     */
    private void loadProfile(String pName) {
        try {
            Path gDir = FabricLoader.getInstance().getGameDir(), sDir = gDir.resolve("shaderprofiles").resolve(currentShaderName), sPath = sDir.resolve(pName + ".txt"), oConfig = gDir.resolve("shaderpacks").resolve(currentShaderName + ".txt");
            if (Files.exists(sPath)) {
                Files.copy(sPath, oConfig, StandardCopyOption.REPLACE_EXISTING);
                markActiveProfile(pName, sDir);

                // Recarga Iris con la configuración copiada y guarda en el perfil lo que Iris haya reescrito
                IrisApi.getInstance().getConfig().setShadersEnabledAndApply(true);
                if (Files.exists(oConfig)) Files.copy(oConfig, sPath, StandardCopyOption.REPLACE_EXISTING);

                loadAllFromDisk();
                applyFilterAndSort();
                // Back to the top, where the sort pins the newly active profile.
                scrollOffset = 0;
                refreshUI();
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Deletes one profile file and, when it was active, the marker too; the reload then reads no
     * marker.
     */
    private void deleteProfile(String pName) {
        try {
            Path sDir = FabricLoader.getInstance().getGameDir().resolve("shaderprofiles").resolve(currentShaderName);
            Files.deleteIfExists(sDir.resolve(pName + ".txt"));
            if (pName.equals(activeProfile)) {
                Files.deleteIfExists(sDir.resolve(".active_profile"));
                activeProfile = "";
            }
            profilePendingDelete = "";
            loadAllFromDisk(); applyFilterAndSort(); refreshUI();
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * The marker holds only the profile's name; a write failure is printed and otherwise ignored.
     */
    private void markActiveProfile(String pName, Path sDir) {
        try { Files.writeString(sDir.resolve(".active_profile"), pName); } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Opens the pack's profile folder in the system file manager, chosen by os.name: explorer.exe
     * on Windows, open on macOS, xdg-open otherwise. The folder is created first so the command
     * always has a target.
     */
    private void openFolder() {
        try {
            Path sDir = FabricLoader.getInstance().getGameDir().resolve("shaderprofiles").resolve(currentShaderName);
            if (!Files.exists(sDir)) Files.createDirectories(sDir);
            String os = System.getProperty("os.name").toLowerCase();
            // La ruta va como argumento aparte para que los espacios no la corten
            String folder = sDir.toAbsolutePath().toString();
            if (os.contains("win")) Runtime.getRuntime().exec(new String[]{"explorer.exe", folder});
            else if (os.contains("mac")) Runtime.getRuntime().exec(new String[]{"open", folder});
            else Runtime.getRuntime().exec(new String[]{"xdg-open", folder});
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Button drawn as a translucent dark box with an outline, growing one unit on each side and
     * brightening while hovered; its text is centred or left-aligned.
     */
    private class FlatTextButton extends Button {
        private final boolean centered;

        public FlatTextButton(int x, int y, int width, int height, Component message, boolean centered, Tooltip tooltip, OnPress onPress) {
            super(x, y, width, height, message, onPress, DEFAULT_NARRATION);
            this.centered = centered;
            if (tooltip != null) this.setTooltip(tooltip);
        }

        @Override
        protected void extractContents(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
            int offset = this.isHovered() ? 1 : 0;
            // The hover offset widens the drawn rectangle by one unit per side without changing
            // the clickable area.
            int rX = this.getX() - offset; int rY = this.getY() - offset; int rW = this.getWidth() + (offset * 2); int rH = this.getHeight() + (offset * 2);
            int bgColor = this.isHovered() ? 0xAA000000 : 0x80000000;

            g.fill(rX, rY, rX + rW, rY + rH, bgColor);
            if (this.isHovered()) g.outline(rX, rY, rW, rH, 0xFF00FFFF);
            else g.outline(rX, rY, rW, rH, 0xFF555555);

            int textColor = this.active ? 0xFFFFFFFF : 0xFFAAAAAA;
            // Clips the text two units inside each side edge so it cannot spill over the outline.
            g.enableScissor(this.getX() + 2, this.getY(), this.getX() + this.getWidth() - 2, this.getY() + this.getHeight());

            int textWidth = minecraft.font.width(this.getMessage());
            int maxTextWidth = this.getWidth() - 10;

            if (this.centered) {
                g.centeredText(minecraft.font, this.getMessage(), this.getX() + this.getWidth()/2, this.getY() + (this.getHeight() - 8)/2, textColor);
            } else {
                int renderX = this.getX() + 5;
                // Left-aligned text that is too wide slides only while hovered; otherwise it is
                // clipped at the right edge.
                if (textWidth > maxTextWidth && this.isHovered()) {
                    int overflow = textWidth - maxTextWidth;
                    long time = Util.getMillis();
                    double speed = 20.0;
                    // One cycle: pause 1500 ms, slide left at 20 units per second until the end
                    // shows, pause 1500 ms, slide back. With 40 units of overflow, travel is 2000
                    // ms, the half cycle 3500 ms and the full cycle 7000 ms; at 2500 ms in, scroll
                    // is (2500-1500)/2000 = 0.5, shifting the text 20 units.
                    double travelTimeMs = (overflow / speed) * 1000;
                    double pauseTimeMs = 1500.0;
                    double cycleTimeMs = travelTimeMs + pauseTimeMs;
                    double totalCycleMs = cycleTimeMs * 2;
                    double currentMs = time % totalCycleMs;
                    double scroll = 0;
                    if (currentMs < pauseTimeMs) scroll = 0.0;
                    else if (currentMs < cycleTimeMs) scroll = (currentMs - pauseTimeMs) / travelTimeMs;
                    else if (currentMs < cycleTimeMs + pauseTimeMs) scroll = 1.0;
                    else scroll = 1.0 - ((currentMs - cycleTimeMs - pauseTimeMs) / travelTimeMs);
                    renderX -= (int)(scroll * overflow);
                }
                g.text(minecraft.font, this.getMessage(), renderX, this.getY() + (this.getHeight() - 8)/2, textColor);
            }
            g.disableScissor();
        }
    }

    /**
     * Edit box drawn over a stretched texture: the outer rectangle holds the texture, and the
     * inner vanilla box is borderless, inset 8 units left and right and 10 units high, centred
     * vertically. For an outer box at x 100, 100 wide and 20 high, the text area is at x 108, 84
     * wide and 6 units down.
     */
    private class TexturedEditBox extends EditBox {
        private int outerX, outerY, outerW, outerH;
        private final Identifier texture;

        public TexturedEditBox(Font font, int x, int y, int width, int height, Component message, Identifier texture) {
            super(font, x + 8, y + (height - 8) / 2, width - 16, 10, message);
            // Outer geometry is kept separately because the superclass position and size describe
            // only the inner text area.
            this.outerX = x; this.outerY = y; this.outerW = width; this.outerH = height; this.texture = texture;
            this.setBordered(false);
        }

        /**
         * Each setter takes outer coordinates and moves the inner area to match, so layout code
         * can treat the box like any other widget.
         */
        @Override public void setX(int x) { this.outerX = x; super.setX(x + 8); }
        @Override public void setY(int y) { this.outerY = y; super.setY(y + (this.outerH - 8) / 2); }
        @Override public void setWidth(int width) { this.outerW = width; super.setWidth(width - 16); }
        /**
         * Returns the outer width, so the top-row width sum counts the full 100 units rather than
         * the inner 84.
         */
        public int getWidth() { return this.outerW; }

        @Override
        public void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
            // An unfocused box is drawn slightly dimmer than a focused one.
            int tint = this.isFocused() ? 0xFFFFFFFF : 0xFFDDDDDD;
            graphics.blit(RenderPipelines.GUI_TEXTURED, texture, outerX, outerY, 0.0F, 0.0F, outerW, outerH, outerW, outerH, outerW, outerH, tint);
            // Clips the text to 6 units inside each side and 2 units inside top and bottom,
            // keeping it off the texture's border.
            graphics.enableScissor(outerX + 6, outerY + 2, outerX + outerW - 6, outerY + outerH - 2);
            super.extractWidgetRenderState(graphics, mouseX, mouseY, partialTick);
            graphics.disableScissor();
        }
    }

    /**
     * Textured panel for a profile name, swapping to a hover texture; text starts 12 units in and
     * is clipped 8 units before the right edge.
     */
    private class ProfilePanelButton extends Button {
        private static final Identifier NORMAL_TEXTURE = Identifier.parse("shader-profiles:textures/gui/panel_profile.png");
        private static final Identifier HOVER_TEXTURE = Identifier.parse("shader-profiles:textures/gui/panel_profile_hover.png");

        public ProfilePanelButton(int x, int y, int width, int height, Component message, Tooltip tooltip, OnPress onPress) {
            super(x, y, width, height, message, onPress, DEFAULT_NARRATION);
            if (tooltip != null) this.setTooltip(tooltip);
        }

        @Override
        protected void extractContents(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
            Identifier tex = this.isHovered() ? HOVER_TEXTURE : NORMAL_TEXTURE;
            g.blit(RenderPipelines.GUI_TEXTURED, tex, this.getX(), this.getY(), 0.0F, 0.0F, this.getWidth(), this.getHeight(), this.getWidth(), this.getHeight(), this.getWidth(), this.getHeight(), 0xFFFFFFFF);

            int textColor = this.active ? 0xFFFFFFFF : 0xFFAAAAAA;
            int textX = this.getX() + 12;
            // Text counts as overflowing once it exceeds the width less 20, leaving a margin
            // before the clip edge.
            int maxTextWidth = this.getWidth() - 20; // Recorta un poco más para que no toque el borde derecho
            int msgW = minecraft.font.width(this.getMessage());

            g.enableScissor(textX, this.getY(), this.getX() + this.getWidth() - 8, this.getY() + this.getHeight());

            // Text that fits is drawn still, left-aligned, with no animation.
            if (msgW <= maxTextWidth) {
                g.text(minecraft.font, this.getMessage(), textX, this.getY() + (this.getHeight() - 8) / 2, textColor);
            } else {
                if (this.isHovered()) {
                    int overflow = msgW - maxTextWidth;
                    long time = Util.getMillis();
                    double speed = 20.0;
                    // Same cycle as the flat button. With 60 units of overflow, travel is 3000 ms
                    // and the half cycle 4500 ms; at 7500 ms into the 9000 ms cycle the text is
                    // sliding back, scroll = 1 - (7500-4500-1500)/3000 = 0.5, so it sits 30 units
                    // left.
                    double travelTimeMs = (overflow / speed) * 1000;
                    double pauseTimeMs = 1500.0;
                    double cycleTimeMs = travelTimeMs + pauseTimeMs;
                    double totalCycleMs = cycleTimeMs * 2;
                    double currentMs = time % totalCycleMs;
                    double scroll = 0;

                    if (currentMs < pauseTimeMs) scroll = 0.0;
                    else if (currentMs < cycleTimeMs) scroll = (currentMs - pauseTimeMs) / travelTimeMs;
                    else if (currentMs < cycleTimeMs + pauseTimeMs) scroll = 1.0;
                    else scroll = 1.0 - ((currentMs - cycleTimeMs - pauseTimeMs) / travelTimeMs);

                    int renderX = textX - (int)(scroll * overflow);
                    g.text(minecraft.font, this.getMessage(), renderX, this.getY() + (this.getHeight() - 8) / 2, textColor);
                } else {
                    g.text(minecraft.font, this.getMessage(), textX, this.getY() + (this.getHeight() - 8) / 2, textColor);
                }
            }
            g.disableScissor();
        }
    }

    /**
     * Button with no text whose icon texture is stretched over the whole button.
     */
    private class IconButton extends Button {
        private final Identifier icon;
        public IconButton(int x, int y, int width, int height, Tooltip tooltip, Identifier icon, OnPress onPress) {
            super(x, y, width, height, Component.empty(), onPress, DEFAULT_NARRATION);
            this.icon = icon;
            if (tooltip != null) this.setTooltip(tooltip);
        }
        @Override
        protected void extractContents(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
            // Three tints: full brightness when hovered, slightly dim at rest, dark when disabled,
            // as for the rename button of the active row.
            int tint = this.active ? (this.isHovered() ? 0xFFFFFFFF : 0xFFDDDDDD) : 0xFF666666;
            int offset = this.isHovered() ? 1 : 0;
            // Hovering enlarges the drawn icon by one unit on each side; the clickable area stays
            // the same.
            int rX = getX() - offset; int rY = getY() - offset; int rW = getWidth() + (offset * 2); int rH = getHeight() + (offset * 2);
            g.blit(RenderPipelines.GUI_TEXTURED, icon, rX, rY, 0.0F, 0.0F, rW, rH, rW, rH, rW, rH, tint);
        }
    }

    /**
     * Textured button whose first iconSpace units hold an icon drawn in the texture; the label
     * fills the rest.
     */
    private class TextureButton extends Button {
        private final Identifier texture;
        private final int iconSpace;

        public TextureButton(int x, int y, int width, int height, Component message, Identifier texture, int iconSpace, Tooltip tooltip, OnPress onPress) {
            super(x, y, width, height, message, onPress, DEFAULT_NARRATION);
            this.texture = texture; this.iconSpace = iconSpace;
            if (tooltip != null) this.setTooltip(tooltip);
        }

        @Override
        protected void extractContents(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
            int tint = this.active ? (this.isHovered() ? 0xFFFFFFFF : 0xFFDDDDDD) : 0xFF666666;
            int offset = this.isHovered() ? 1 : 0;
            int rX = getX() - offset; int rY = getY() - offset; int rW = getWidth() + (offset * 2); int rH = getHeight() + (offset * 2);
            g.blit(RenderPipelines.GUI_TEXTURED, texture, rX, rY, 0.0F, 0.0F, rW, rH, rW, rH, rW, rH, tint);

            int textColor = this.active ? 0xFFFFFFFF : 0xFFAAAAAA;
            int textX = this.getX() + iconSpace;
            // Room for the label is the width less iconSpace less a 4-unit right margin; the
            // clipboard button, 180 wide with 34 reserved, leaves 142.
            int availableWidth = this.getWidth() - iconSpace - 4;
            int msgW = minecraft.font.width(this.getMessage());

            g.enableScissor(textX, this.getY(), this.getX() + this.getWidth() - 2, this.getY() + this.getHeight());

            if (msgW <= availableWidth) {
                // A fitting label is centred in that room: a 100-unit label in 142 units starts 21
                // units after textX.
                int renderX = textX + (availableWidth - msgW) / 2;
                g.text(minecraft.font, this.getMessage(), renderX, this.getY() + (this.getHeight() - 8) / 2, textColor);
            } else {
                // An overflowing label slides on hover with the same pause-and-slide cycle as the
                // other buttons, and otherwise stays left-aligned and clipped.
                if (this.isHovered()) {
                    int overflow = msgW - availableWidth;
                    long time = Util.getMillis();
                    double speed = 20.0;
                    double travelTimeMs = (overflow / speed) * 1000;
                    double pauseTimeMs = 1500.0;
                    double cycleTimeMs = travelTimeMs + pauseTimeMs;
                    double totalCycleMs = cycleTimeMs * 2;
                    double currentMs = time % totalCycleMs;
                    double scroll = 0;
                    if (currentMs < pauseTimeMs) scroll = 0.0;
                    else if (currentMs < cycleTimeMs) scroll = (currentMs - pauseTimeMs) / travelTimeMs;
                    else if (currentMs < cycleTimeMs + pauseTimeMs) scroll = 1.0;
                    else scroll = 1.0 - ((currentMs - cycleTimeMs - pauseTimeMs) / travelTimeMs);
                    int renderX = textX - (int)(scroll * overflow);
                    g.text(minecraft.font, this.getMessage(), renderX, this.getY() + (this.getHeight() - 8) / 2, textColor);
                } else {
                    g.text(minecraft.font, this.getMessage(), textX, this.getY() + (this.getHeight() - 8) / 2, textColor);
                }
            }
            g.disableScissor();
        }
    }

    /**
     * Blocking upload: posts the text form-encoded as the "content" field to
     * ShaderProfilesClient.API plus "/1/log". It returns the "url" field only when the status is
     * 200 and the JSON reply has success set to true, and null in every other case, including any
     * exception.
     */
    private String uploadToMclogs(String content) {
        try {
            String urlEncodedContent = "content=" + URLEncoder.encode(content, StandardCharsets.UTF_8.toString());

            HttpRequest request = HttpRequest.newBuilder()
                    .uri(URI.create(ShaderProfilesClient.API + "/1/log"))
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .POST(HttpRequest.BodyPublishers.ofString(urlEncodedContent))
                    .build();

            // send waits for the reply, which is why shareProfile calls this from a background
            // task.
            HttpResponse<String> response = ShaderProfilesClient.HTTP_CLIENT.send(request, HttpResponse.BodyHandlers.ofString());

            if (response.statusCode() == 200) {
                JsonObject jsonObject = JsonParser.parseString(response.body()).getAsJsonObject();
                if (jsonObject.has("success") && jsonObject.get("success").getAsBoolean()) {
                    return jsonObject.get("url").getAsString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds a share payload from a profile file and starts uploading it, then shows
     * ShareConfirmScreen at once with the pending result. Missing or empty names return without
     * any screen change.
     */
    private void shareProfile(String pName) {
        if (pName.isEmpty()) return;

        Path filePath = FabricLoader.getInstance().getGameDir()
                .resolve("shaderprofiles")
                .resolve(currentShaderName)
                .resolve(pName + ".txt");

        if (!Files.exists(filePath)) return;

        try {
            String originalContent = Files.readString(filePath);

            // Cleans the pack name for display: drops a ".zip" suffix and a trailing " (n)", cuts
            // from the first version-like word onward, and turns underscores and hyphens into
            // spaces. "My_Pack_v2.1.zip" becomes "My_Pack_v2.1", then "My_Pack", then "My Pack".
            String cleanShader = currentShaderName
                    .replaceAll("(?i)\\.zip$", "")
                    .replaceAll("\\s*\\(\\d+\\)$", "")
                    .replaceAll("(?i)[\\s\\-_]+(v\\d|beta|alpha|rc\\d|release|optimized|update).*", "")
                    .replace("_", " ").replace("-", " ").trim();

            // If cleaning removes everything, only the ".zip" suffix is dropped from the original
            // name.
            if (cleanShader.isEmpty()) cleanShader = currentShaderName.replaceAll("(?i)\\.zip$", "");

            StringBuilder fingerprintBuilder = new StringBuilder();
            // Carriage returns are removed first so Windows line endings split the same way as
            // Unix ones.
            for (String line : originalContent.replace("\r", "").split("\n")) {
                if (line.contains("=") && !line.trim().startsWith("#")) {
                    // The key is the text before the first '=', trimmed; the keys in file order,
                    // joined by commas, form the fingerprint line.
                    String key = line.split("=")[0].trim();
                    fingerprintBuilder.append(key).append(",");
                }
            }
            String fingerprint = fingerprintBuilder.toString();
            if (fingerprint.endsWith(",")) fingerprint = fingerprint.substring(0, fingerprint.length() - 1);

            // Three '#' header lines go before the unchanged file content, so a reader of the
            // payload can still skip them as comments.
            String payload = "#PROFILE_NAME:" + pName + "\n" +
                    "#ORIGINAL_SHADER:" + cleanShader + "\n" +
                    "#FINGERPRINT:" + fingerprint + "\n" +
                    originalContent;

            // Runs on the common pool, so the game thread keeps rendering while the request waits.
            CompletableFuture<String> future = CompletableFuture.supplyAsync(() -> uploadToMclogs(payload));

            this.minecraft.setScreen(new ShareConfirmScreen(this, pName, cleanShader, future));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens DownloadProfileScreen with the clipboard text when it contains "mclo.gs/". Otherwise a
     * message is sent only while a player exists, so in menus nothing is shown.
     */
    private void importFromClipboard() {
        String url = this.minecraft.keyboardHandler.getClipboard();
        if (url != null && url.contains("mclo.gs/")) {
            this.minecraft.setScreen(new DownloadProfileScreen(this, url));
        } else {
            // Mensaje opcional si no copiaron un enlace
            if (this.minecraft.player != null) {
                this.minecraft.player.sendSystemMessage(Component.translatable("gui.shaderprofiles.import.invalid_link"));
            }
        }
    }

    /**
     * Shows one of three states for an upload: waiting (url null and not failed), failed, or ready
     * with the link. Its buttons send the link to chat, copy it, or go back.
     */
    class ShareConfirmScreen extends Screen {
        private final Screen parent;
        private final String profileName;
        private final String shaderName;
        private final CompletableFuture<String> future;

        /**
         * Written only by the completion callback, which runs on the client thread, so init and
         * tick read them on that same thread.
         */
        private String url = null;
        private boolean isFailed = false;

        private StringWidget uploadWidget;
        private StringWidget generateWidget;

        protected ShareConfirmScreen(Screen parent, String profileName, String shaderName, CompletableFuture<String> future) {
            super(Component.translatable("gui.shaderprofiles.share.title"));

            this.parent = parent;
            this.profileName = profileName;
            this.shaderName = shaderName;
            this.future = future;

            // The executor hands the callback to the client thread. Widgets are rebuilt only while
            // this screen is showing; if it is shown later, init reads the stored result anyway.
            this.future.thenAcceptAsync(result -> {
                if (result == null) {
                    isFailed = true;
                } else {
                    url = result;
                }

                if (minecraft != null && minecraft.screen == this) {
                    this.rebuildWidgets();
                }
            }, Minecraft.getInstance()::execute);
        }

        /**
         * While waiting, resets both status lines each tick; the hourglass glyph alternates every
         * 500 ms of wall-clock time.
         */
        @Override
        public void tick() {
            super.tick();

            if (url == null && !isFailed) {
                if (uploadWidget != null) {
                    // Formatting codes in the translation are stripped so the fixed colour prefix
                    // decides the colour.
                    String rawTxt = Component.translatable("gui.shaderprofiles.share.uploading").getString().replaceAll("§[0-9a-fA-FK-ORk-or]", "");
                    uploadWidget.setMessage(Component.literal("§a" + rawTxt));
                }
                if (generateWidget != null) {
                    String hourglass = (Util.getMillis() / 500) % 2 == 0 ? "⌛" : "⏳";
                    String rawTxt = Component.translatable("gui.shaderprofiles.share.generating").getString().replaceAll("§[0-9a-fA-FK-ORk-or]", "");
                    generateWidget.setMessage(Component.literal("§e" + hourglass + " §f" + rawTxt));
                }
            }
        }

        /**
         * Builds the widgets for the current state. In the ready state a player gets send-to-chat,
         * copy and cancel buttons, while outside a world only copy and cancel appear; waiting and
         * failed show cancel alone.
         */
        @Override
        protected void init() {
            int centerX = this.width / 2;
            int centerY = this.height / 2;

            if (url == null && !isFailed) {
                // LIMPIAMOS LOS TEXTOS DE CÓDIGOS VANILLA
                String rawUp = Component.translatable("gui.shaderprofiles.share.uploading").getString().replaceAll("§[0-9a-fA-FK-ORk-or]", "");
                String rawGen = Component.translatable("gui.shaderprofiles.share.generating").getString().replaceAll("§[0-9a-fA-FK-ORk-or]", "");

                uploadWidget = new StringWidget(centerX - 150, centerY - 40, 300, 10, Component.literal("§a" + rawUp), font);
                generateWidget = new StringWidget(centerX - 150, centerY - 20, 300, 10, Component.literal("§e⏳ §f" + rawGen), font);

                this.addRenderableWidget(uploadWidget);
                this.addRenderableWidget(generateWidget);

            } else if (isFailed) {
                this.addRenderableWidget(new StringWidget(centerX - 150, centerY - 40, 300, 10, Component.literal("§cError al subir a mclo.gs"), font));
            } else {
                // LIMPIAMOS LOS TEXTOS DE CÓDIGOS VANILLA
                String rawSuccess = Component.translatable("gui.shaderprofiles.share.success").getString().replaceAll("§[0-9a-fA-FK-ORk-or]", "");
                this.addRenderableWidget(new StringWidget(centerX - 150, centerY - 40, 300, 10, Component.literal("§a" + rawSuccess), font));

                String rawLinkTxt = Component.translatable("gui.shaderprofiles.share.link").getString().replaceAll("§[0-9a-fA-FK-ORk-or]", "");
                this.addRenderableWidget(new StringWidget(centerX - 150, centerY - 20, 300, 10, Component.literal("§7" + rawLinkTxt + " §f" + url), font));
            }

            // Sending to chat and confirming the copy both need a player, so without one those
            // options are left out.
            boolean inGame = minecraft.player != null;
            boolean isReady = url != null;

            if (isReady) {
                if (inGame) {
                    this.addRenderableWidget(new TextureButton(
                            centerX - 105, centerY + 10, 100, 20,
                            stripColor(Component.translatable("gui.shaderprofiles.share.send_chat")),
                            Identifier.parse("shader-profiles:textures/gui/box_share_chat.png"),
                            20, null,
                            btn -> {
                                // The translation receives the profile name, cleaned pack name and
                                // link as its three arguments.
                                String chatMsg = Component.translatable("gui.shaderprofiles.share.chat_format", profileName, shaderName, url).getString();
                                minecraft.player.connection.sendChat(chatMsg);
                                minecraft.setScreen(parent);
                            }
                    ));

                    this.addRenderableWidget(new TextureButton(
                            centerX + 5, centerY + 10, 100, 20,
                            stripColor(Component.translatable("gui.shaderprofiles.share.copy_link")),
                            Identifier.parse("shader-profiles:textures/gui/box_share_link.png"),
                            20, null,
                            btn -> {
                                // Copying puts only the bare link on the clipboard, the form
                                // importFromClipboard accepts.
                                minecraft.keyboardHandler.setClipboard(url);
                                minecraft.player.sendSystemMessage(Component.translatable("gui.shaderprofiles.share.copied"));
                                minecraft.setScreen(parent);
                            }
                    ));

                    this.addRenderableWidget(new TextureButton(
                            centerX - 50, centerY + 35, 100, 20,
                            stripColor(Component.translatable("gui.shaderprofiles.share.cancel")),
                            Identifier.parse("shader-profiles:textures/gui/box_share_cancel.png"),
                            20, null,
                            btn -> minecraft.setScreen(parent)
                    ));
                } else {
                    this.addRenderableWidget(new TextureButton(
                            centerX - 105, centerY + 10, 100, 20,
                            stripColor(Component.translatable("gui.shaderprofiles.share.copy_link")),
                            Identifier.parse("shader-profiles:textures/gui/box_share_link.png"),
                            20, null,
                            btn -> {
                                minecraft.keyboardHandler.setClipboard(url);
                                minecraft.setScreen(parent);
                            }
                    ));

                    this.addRenderableWidget(new TextureButton(
                            centerX + 5, centerY + 10, 100, 20,
                            stripColor(Component.translatable("gui.shaderprofiles.share.cancel")),
                            Identifier.parse("shader-profiles:textures/gui/box_share_cancel.png"),
                            20, null,
                            btn -> minecraft.setScreen(parent)
                    ));
                }
            } else {
                this.addRenderableWidget(new TextureButton(
                        centerX - 50, centerY + 35, 100, 20,
                        stripColor(Component.translatable("gui.shaderprofiles.share.cancel")),
                        Identifier.parse("shader-profiles:textures/gui/box_share_cancel.png"),
                        20, null,
                        btn -> minecraft.setScreen(parent)
                ));
            }
        }

        @Override
        public void onClose() {
            minecraft.setScreen(parent);
        }
    }
}
