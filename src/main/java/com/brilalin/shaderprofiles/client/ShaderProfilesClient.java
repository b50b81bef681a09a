/*
 * Client entry point that sets up an HTTP client, a chat command, a key binding and a per-tick
 * hook that puts a profiles button on shader-pack screens. At start it sends one background HEAD
 * request to the API root. The import command and the key both open this mod's screens. Each
 * end-of-tick callback first handles key presses, then inspects the current screen and adds the
 * button when it is missing, so the button comes back after the screen rebuilds its widgets.
 */
package com.brilalin.shaderprofiles.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.brilalin.shaderprofiles.client.mixin.ScreenAccessor;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class ShaderProfilesClient implements ClientModInitializer {
	public static KeyMapping openProfilesKey;
	// Base address of the mclo.gs API; the shaderprofiles.api system property points it elsewhere.
	public static final String API = System.getProperty("shaderprofiles.api", "https://api.mclo.gs");
	/**
	 * Shared by every caller; only the connect timeout is bounded here.
	 */
	public static final HttpClient HTTP_CLIENT = HttpClient.newBuilder()
		.connectTimeout(Duration.ofSeconds(10))
		.build();

	@Override
	public void onInitializeClient() {
		// Recalentamiento de conexión
		CompletableFuture.runAsync(() -> {
			try {
				HttpRequest request = HttpRequest.newBuilder()
					.uri(URI.create(API + "/"))
					.method("HEAD", HttpRequest.BodyPublishers.noBody())
					.build();
				HTTP_CLIENT.send(request, HttpResponse.BodyHandlers.discarding());
			} catch (Exception ignored) {
			}
		});

		// Registro de comandos /shaderprofile
		ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> {
			dispatcher.register(ClientCommands.literal("shaderprofile")
				.then(ClientCommands.literal("import")
					.then(ClientCommands.argument("url", StringArgumentType.greedyString())
						.executes(context -> {
							String url = StringArgumentType.getString(context, "url");
							// Only a substring check is made; anything else gets the invalid-link
							// error. Opening the screen is deferred to the client thread, and
							// whichever screen is current then becomes its parent.
							if (url.contains("mclo.gs/")) {
								Minecraft.getInstance().execute(() -> {
									Minecraft.getInstance().setScreen(new DownloadProfileScreen(Minecraft.getInstance().screen, url));
								});
							} else {
								context.getSource().sendError(Component.translatable("gui.shaderprofiles.import.invalid_link"));
							}
							// Returns 1 in both branches, so the dispatcher never sees a failure.
							return 1;
						})))
			);
		});

		// Tecla para abrir la pantalla de perfiles
		openProfilesKey = new KeyMapping(
			"key.shaderprofiles.open",
			InputConstants.Type.KEYSYM,
			InputConstants.KEY_O,
			new KeyMapping.Category(Identifier.parse("shader-profiles:category"))
		);
		KeyMappingHelper.registerKeyMapping(openProfilesKey);

		ClientTickEvents.END_CLIENT_TICK.register(client -> {
			// The loop drains every queued press in one tick; a screen opens only when none is
			// shown, so extra presses do nothing.
			while (openProfilesKey.consumeClick()) {
				if (client.screen == null) {
					client.setScreen(new ProfilesScreen(null));
				}
			}

			Screen currentScreen = client.screen;
			if (currentScreen != null) {
				String screenClass = currentScreen.getClass().getName();

				// Solo se consideran las pantallas de shaders (Iris/Oculus)
				if (screenClass.contains("ShaderPack")) {
					// A screen counts when its simple name lacks the marker (the match came from
					// the package or an enclosing class) or is exactly ShaderPackScreen, and it
					// has a button whose text mentions reset or list; other marker classes are
					// accepted as they are.
					boolean isConfigScreen = false;

					String simpleName = currentScreen.getClass().getSimpleName();
					if (!simpleName.contains("ShaderPack") || simpleName.equals("ShaderPackScreen")) {
						// Buscamos los elementos que contiene la pantalla (botones)
						for (GuiEventListener child : currentScreen.children()) {
							if (child instanceof Button btn) {
								// The match uses the string form of the message contents rather
								// than the displayed text, so for translatable messages it depends
								// on what that string form includes.
								String txt = btn.getMessage().getContents().toString().toLowerCase();
								// Comprobamos si tiene botones de reset o list
								if (txt.contains("reset") || txt.contains("list")) {
									isConfigScreen = true;
									break;
								}
							}
						}
					} else {
						// Otras pantallas ShaderPack se aceptan directamente por su clase
						isConfigScreen = true;
					}

					if (isConfigScreen) {
						Button profilesButton = null;
						// Looking for the mod's own translation key finds a button added on an
						// earlier tick, so only one is added per screen until its widgets are
						// rebuilt.
						for (GuiEventListener child : currentScreen.children()) {
							if (child instanceof Button btn) {
								if (btn.getMessage().getContents().toString().contains("screen.shaderprofiles.button")) {
									profilesButton = btn;
									break;
								}
							}
						}

						if (profilesButton == null) {
							int buttonWidth = 85;
							int buttonHeight = 24;
							int actualTop = 10;

							// The press handler captures this screen as the profiles screen's
							// parent. The widget goes in through the accessor because
							// addRenderableWidget is protected on Screen.
							MenuTextureButton button = new MenuTextureButton(
									20, actualTop, buttonWidth, buttonHeight,
									Component.translatable("screen.shaderprofiles.button"),
									Identifier.parse("shader-profiles:textures/gui/box_profiles.png"),
									b -> Minecraft.getInstance().setScreen(new ProfilesScreen(currentScreen))
							);

							((ScreenAccessor) currentScreen).invokeAddRenderableWidget(button);
						}
					}
				}
			}
		});
	}

	/**
	 * Button that draws its texture at the button's full size and its label clipped to the area
	 * right of the icon.
	 */
	private static class MenuTextureButton extends Button {
		private final Identifier texture;

		public MenuTextureButton(int x, int y, int width, int height, Component message, Identifier texture, OnPress onPress) {
			super(x, y, width, height, message, onPress, Button.DEFAULT_NARRATION);
			this.texture = texture;
		}

		@Override
		protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
			int tint = 0xFFFFFFFF;

			// Disabled draws darkest, idle slightly dimmed, hovered at full brightness.
			if (!this.active) {
				tint = 0xFF666666;
			} else if (!this.isHovered()) {
				tint = 0xFFDDDDDD;
			}

			graphics.blit(RenderPipelines.GUI_TEXTURED, this.texture, this.getX(), this.getY(),
					0.0F, 0.0F, this.getWidth(), this.getHeight(), this.getWidth(), this.getHeight(), this.getWidth(), this.getHeight(), tint);

			// Posicionamos el texto horizontalmente a la derecha del icono
			int textColor = this.active ? 0xFFFFFFFF : 0xFFAAAAAA;
			int iconSpace = 20; // Espacio a la izquierda ocupado por el icono
			int textX = this.getX() + iconSpace;
			// E.g. width 85 leaves 61 px for text; a 40 px label then starts at x + 20 + 10.
			int availableWidth = this.getWidth() - iconSpace - 4; // Margen derecho de 4px
			int msgW = Minecraft.getInstance().font.width(this.getMessage());

			// The clip ends 2 px before the right edge, so long labels are cut there instead of
			// spilling out.
			graphics.enableScissor(textX, this.getY(), this.getX() + this.getWidth() - 2, this.getY() + this.getHeight());
			if (msgW <= availableWidth) {
				// Si el texto cabe, lo centramos en la parte derecha
				int renderX = textX + (availableWidth - msgW) / 2;
				// (height - 8) / 2 centres an 8 px line; height 24 gives an offset of 8.
				graphics.text(Minecraft.getInstance().font, this.getMessage(), renderX, this.getY() + (this.getHeight() - 8) / 2, textColor);
			} else {
				// Si hay overflow, lo dejamos fijo al lado del icono
				graphics.text(Minecraft.getInstance().font, this.getMessage(), textX, this.getY() + (this.getHeight() - 8) / 2, textColor);
			}
			graphics.disableScissor();
		}
	}
}
