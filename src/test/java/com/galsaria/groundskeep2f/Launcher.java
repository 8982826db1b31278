package com.galsaria.groundskeep2f;

import android.graphics.Bitmap;
import android.view.KeyEvent;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the game under its host and plays the keys given in -Dkeys (Android KEYCODE names without
 * the prefix, comma separated), then writes the screen to -Dscreen (target/screen.png). Run it with
 * mvn -B test -Dtest=Launcher -Dkeys=DPAD_DOWN,DPAD_CENTER
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
	@Test
	public void start() throws Exception {
		GameHost host = new GameHost();
		host.showSurface();
		// The game runs freely for up to 200 × 100 ms = 20 s, until it reaches the main menu,
		// state 42.
		for (int i = 0; i < 200 && host.game.GameState != 42; i++) {
			host.run(100);
		}
		for (String name : System.getProperty("keys", "").split(",")) {
			if (!name.trim().isEmpty()) {
				int code = KeyEvent.keyCodeFromString("KEYCODE_" + name.trim());
				host.key(KeyEvent.ACTION_DOWN, code);
				// Each key is held for 150 ms, and then the game gets 500 ms to react before the
				// next one.
				host.run(150);
				host.key(KeyEvent.ACTION_UP, code);
				host.run(500);
			}
		}
		host.run(1000);
		// The surface is handed back before the screen bitmap is written to the file.
		host.hideSurface();
		String file = System.getProperty("screen", "target/screen.png");
		try (OutputStream out = new FileOutputStream(file)) {
			host.screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("GameState " + host.game.GameState + ", screen written to " + file);
	}
}
