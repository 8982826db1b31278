package com.galsaria.groundskeep2f;

import android.view.SurfaceHolder;
import com.galsaria.game.ArcadeCanvas;

public class myCanvas extends ArcadeCanvas implements SurfaceHolder.Callback {
	static Player	myPlayer = new Player(1);
	static int	lowDisplayW;
	static int	lowDisplayH;
    static TileMap	myWorld = new TileMap();
	static int	tx;
	static int	ty;

	public final void initWorld() {
		myWorld.reinit();
		// Centres a 240-pixel span on screen, e.g. lowDisplayW 320 gives an offset of 40.
		myWorld.worldOffsetX = (lowDisplayW >> 1)-120;
		myWorld.worldOffsetY = 0;
		myWorld.displayH = lowDisplayH;
		myWorld.displayW = lowDisplayW;
		myWorld.put(0, 7, TileMap.MAPWIDTH, 3, 2);
		
		myWorld.resetHeightMap();
		myWorld.time = 100;
		// World 11 skips this spawn and the player init here.
		if (myWorld.world != 11) {
			tx = (lowDisplayW >> 1);
			monsterAdd(32, tx, 7, 6, 6);
			myPlayer.gameInit(tx-8, 6);
		}
		switch (myWorld.world) {
		case 2:
			tx = (lowDisplayW >> 1)-82;
			ty = 57;
			monsterAdd(13, tx, ty, 6, 5);

			tx = (lowDisplayW >> 1)-18;
			ty = 54;
			monsterAdd(13, tx, ty, 6, 6);
			
			tx = (lowDisplayW >> 1)+63;
			ty = 57;
			monsterAdd(13, tx, ty, 6, 7);
			break;
		case 3:
			// Reduces to (lowDisplayW >> 1) + 20.
			tx = ((lowDisplayW >> 1) - 160)+180;
			ty = 44;
			// The last argument depends on whether stone energy remains.
			if (myWorld.world3StoneEnergy > 0) {
				monsterAdd(13, tx, ty, 6, 1);				
			} else {
				monsterAdd(13, tx, ty, 6, 2);				
			}
		
			break;
		}
	}

}
