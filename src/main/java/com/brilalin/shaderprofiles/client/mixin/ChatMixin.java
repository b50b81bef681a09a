/*
 * Rewrites each chat message before the chat component stores it. If the message's plain text
 * contains a mclo.gs link, the message is replaced by a multi-line styled card. The card shows the
 * sender, profile name and shader name parsed from that text, and a clickable button that runs
 * "/shaderprofile import <url>". Messages without the link pass through untouched. Each parsing
 * step keeps its translated or fixed default when the expected markers are missing.
 */
package com.brilalin.shaderprofiles.client.mixin;

import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(ChatComponent.class)
public class ChatMixin {

    /**
     * Targets the first Component parameter of addMessage at method entry, so whatever this
     * returns is what the chat goes on to add.
     */
    @ModifyVariable(method = "addMessage", at = @At("HEAD"), argsOnly = true, ordinal = 0)
    private Component addShaderProfileButton(Component original) {
        // getString flattens the component to plain text, so only the text is parsed and the
        // original styling is not carried into the card.
        String text = original.getString();
        if (text.contains("https://mclo.gs/")) {
            int urlStart = text.indexOf("https://mclo.gs/");
            int urlEnd = text.indexOf(" ", urlStart);
            if (urlEnd == -1) {
                urlEnd = text.length();
            }

            String url = text.substring(urlStart, urlEnd);
            // Command the install button runs when clicked; it carries the extracted URL.
            String command = "/shaderprofile import " + url;

            // Valores por defecto
            String pName = Component.translatable("gui.shaderprofiles.unknown_profile").getString();
            String sName = Component.translatable("gui.shaderprofiles.unknown_shader").getString();
            String senderName = "Alguien";

            // Intento de capturar el nombre del remitente
            if (text.contains("<") && text.contains(">")) {
                // Uses the first "<" and the first ">"; e.g. "<Steve> hi" gives "Steve". If ">"
                // comes first, the default name stays.
                int nameOpen = text.indexOf("<");
                int nameClose = text.indexOf(">");
                if (nameClose > nameOpen) {
                    senderName = text.substring(nameOpen + 1, nameClose);
                }
            } else if (text.contains("] ") && text.startsWith("[")) {
                // Para mensajes de sistema o de otro formato
                int nameStart = text.indexOf("]") + 2;
                // For "[Server] Admin: link", nameStart points just past "] " and the colon search
                // starts at "]", giving "Admin"; a colon before nameStart keeps the default.
                int colon = text.indexOf(":", text.indexOf("]"));
                if (colon >= nameStart) {
                    senderName = text.substring(nameStart, colon);
                }
            }

            // Extracción de los nombres de perfil y shader
            try {
                String search = "] | Shader: [";
                // Expects a shape like "[Night] | Shader: [BSL]". The profile name is taken from
                // the last "[" before the separator, giving "Night". The shader name runs to the
                // next "]", giving "BSL".
                int separator = text.indexOf(search);

                if (separator != -1) {
                    int pStart = text.lastIndexOf("[", separator);
                    if (pStart != -1) {
                        pName = text.substring(pStart + 1, separator);
                        int sStart = separator + search.length();
                        int sEnd = text.indexOf("]", sStart);
                        if (sEnd != -1) {
                            sName = text.substring(sStart, sEnd);
                        }
                    }
                }
            } catch (Exception e) { /* se mantienen los valores por defecto */ }

            // Línea separadora de espacios no separables tachados
            String separatorLine = "\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0";

            // Builds the card in display order: header with sender, a strikethrough line of
            // non-breaking spaces drawn as a rule, the profile and shader row, a second rule, then
            // the install button with a tooltip. Colors are RGB ints.
            MutableComponent embed = Component.literal("\n")
                    // --- Encabezado ---
                    .append(Component.translatable("chat.shaderprofiles.shared_header", senderName)
                            .withStyle(Style.EMPTY.withColor(0x9CA3AF)))  // Gris
                    .append(Component.literal(separatorLine + "\n")
                            .withStyle(Style.EMPTY.withStrikethrough(true).withColor(0x374151)))
                    // --- Perfil y shader ---
                    // Perfil
                    .append(Component.literal(" ✦ ").withStyle(Style.EMPTY.withColor(0xA855F7)))
                    .append(Component.literal(pName).withStyle(Style.EMPTY.withColor(0xFFFFFF)))
                    .append(Component.translatable("chat.shaderprofiles.profile_tag").withStyle(Style.EMPTY.withColor(0x6B7280)))

                    .append(Component.literal(" ❖ ").withStyle(Style.EMPTY.withColor(0x9CA3AF)))  // Gris
                    .append(Component.translatable("chat.shaderprofiles.shader_label").withStyle(Style.EMPTY.withColor(0x9CA3AF)))
                    .append(Component.literal(sName).withStyle(Style.EMPTY.withColor(0xE5E7EB)))

                    // --- Botón de instalación ---
                    .append(Component.literal("\n" + separatorLine + "\n")
                            .withStyle(Style.EMPTY.withStrikethrough(true).withColor(0x374151)))
                    .append(Component.literal(" » ").withStyle(Style.EMPTY.withColor(0x06B6D4)))
                    .append(Component.translatable("chat.shaderprofiles.install_button")
                            .withStyle(Style.EMPTY
                                    .withColor(0x06B6D4)  // Cian
                                    .withUnderlined(true)
                                    .withClickEvent(new ClickEvent.RunCommand(command))
                                    .withHoverEvent(new HoverEvent.ShowText(
                                            Component.translatable("chat.shaderprofiles.install_tooltip")))));

            // The card fully replaces the original message, so the original text, link included,
            // is not shown.
            return embed;
        }
        // Messages without the link are returned as they arrived.
        return original;
    }
}
