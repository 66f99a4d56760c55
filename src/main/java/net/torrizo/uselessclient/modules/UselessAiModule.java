/*
 * Module that runs the assistant's timeout check every tick and opens the assistant screen when
 * its key is pressed and no screen is shown.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_1802;

import org.lwjgl.glfw.GLFW;

/**
 * Module for the AI assistant; its key opens the assistant screen.
 */
public class UselessAiModule extends Module {
	public final MouseBindSetting openKeySetting = addIntSetting("open_key", "Open UselessAI", GLFW.GLFW_KEY_U);
	public final BooleanSetting showButtonSetting = addBooleanSetting("bubble", "Show Button in Menus", true);

	public UselessAiModule() {
		super("uselessai", "UselessAI (Beta)", "Tell the AI what you want (\"make my crosshair red\") and it configures the client for you",
			() -> class_1802.field_27063, Category.UTILITY, new Category[0]);
		hidden = true;
	}

	@Override
	public boolean isDefaultEnabled() {
		return true;
	}

	@Override
	public void onTick() {
		AssistantChat.checkTimeout();
		// consumeClick runs first, so a press made while a screen is open is consumed and dropped,
		// not kept for later.
		if (openKeySetting.consumeClick() && client.field_1755 == null) {
			client.method_1507(ScreenFactory.aiScreen(null));
		}
	}
}
