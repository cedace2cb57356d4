/*
 * Starts the game in a 576 by 1024 desktop window and serves as its FrontHandler: the keyboard
 * calls show or hide the libGDX on-screen keyboard, and openWebsite opens the score host's root
 * address in the browser.
 */
package com.syvevia.sholik;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

public class DesktopLauncher implements FrontHandler {
	
	public static void main(String[] args) {
		Lwjgl3ApplicationConfiguration config=new Lwjgl3ApplicationConfiguration();
		config.setTitle("Sholik");
		config.setWindowedMode(576, 1024);
		// The launcher object is the game's FrontHandler, so the menu's WEBSITE button and the
		// name entry's keyboard calls land in the methods below.
		new Lwjgl3Application(new SholikGame(new DesktopLauncher(), true), config);
	}
	
	@Override
	public void OpenKeyboard() {
		Gdx.input.setOnscreenKeyboardVisible(true);
	}
	
	@Override
	public void CloseKeyboard() {
		Gdx.input.setOnscreenKeyboardVisible(false);
	}
	
	/** Stand-in for the ad service, which does not exist on the desktop: it only logs. */
	@Override
	public void ReloadAd() {
		Gdx.app.log("Sholik", "the ad would be reloaded here");
	}
	
	@Override
	public void openWebsite() {
		Gdx.net.openURI("http://highscores.example/");
	}
}
