package com.galsaria.groundskeep2f;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import com.galsaria.game.ArcadeCanvas;

/**
 * Rendering and update routines for monsters, effects, bullets and the scene composition.
 */
public class myCanvas extends ArcadeCanvas implements SurfaceHolder.Callback {
	
	static Matrix myMatrix = new Matrix();
	
	public static int FX_BOUNCE=2;
	public static int FX_EXPLODE=3;
	
	static Player myPlayer=new Player(1);
	static Player myPlayer2=new Player(2);
	static Player myAvatars[]=new Player[6];
	
	static TileMap myWorld=new TileMap();
	
	static Monster monsterList[]=new Monster[256];
	static FX fxList[]=new FX[320];
	static Bullets bulletList[]=new Bullets[128];
	
	
	static Canvas bufferCanvas;
	static Bitmap sprites[];
	
	static int tx,ty;
	static int tx2,ty2;
	static Rect dest = new Rect();
	static Rect src = new Rect();

	static int lowDisplayW;

	public void monsterRender(int layerOffset, Canvas theCanvas) {
		for (int i=0;i<monsterList.length;i++) {
			if (monsterList[i].deleted==false) {
				if (monsterList[i].renderPass==layerOffset && monsterList[i].visible) {
					tx=monsterList[i].x-myWorld.worldOffsetX;
					ty=monsterList[i].y-myWorld.worldOffsetY;
					
					myPaint.setAlpha(monsterList[i].alpha);
					
					// Every save here must be matched by the restore below, which checks the same
					// rotation test. Otherwise the rotation would carry over to later draws.
					if (monsterList[i].rotation!=0) {
						// This case rotates about the bottom-left corner rather than the centre.
						if (monsterList[i].myType==13 && monsterList[i].subType<3) {
							myMatrix.setRotate(monsterList[i].rotation,tx,ty+monsterList[i].h);
							theCanvas.save();
							theCanvas.concat(myMatrix);
							
						} else {
							myMatrix.setRotate(monsterList[i].rotation,tx+(monsterList[i].w>>1),ty+(monsterList[i].h>>1));
							theCanvas.save();
							theCanvas.concat(myMatrix);
							
						}
					}
					dest.set(tx,ty,tx+monsterList[i].w,ty+monsterList[i].h);
					src.set(monsterList[i].xOffset,monsterList[i].yOffset,monsterList[i].xOffset+monsterList[i].w,monsterList[i].yOffset+monsterList[i].h);
					// Hit flashes read the next bitmap, so sprites[SpriteSet+1] must exist for
					// these types.
					if (monsterList[i].myType<21 && monsterList[i].wasHit>0) {
						theCanvas.drawBitmap(sprites[monsterList[i].SpriteSet+1], src, dest, myPaint);
					} else {
						theCanvas.drawBitmap(sprites[monsterList[i].SpriteSet], src, dest, myPaint);
					}
					
					if (monsterList[i].rotation!=0) {
						theCanvas.restore();
					}
					
					// Draws 6x5 segments upward from 5 pixels above the monster until passing -10.
					// With ty 30 that gives 8 segments, at 25 down to -10. The myParts index stops
					// at 40, so myParts needs at least 41 entries.
					if (monsterList[i].myType==9) {
						if (monsterList[i].myDirection<0) {
							tx+=26;
						}
						tx2=tx;
						ty=ty-5;
						ty2=0;
						
						while (ty>=-10) {
							tx=tx2+monsterList[i].myParts[ty2];
							dest.set(tx,ty,tx+6,ty+5);
							src.set(176, 226, 176+6, 226+5);
							theCanvas.drawBitmap(sprites[monsterList[i].SpriteSet], src, dest, myPaint);
							ty-=5;
							if (ty2<40){ty2++;}
						}
					}
					
					if (monsterList[i].myType==32 && monsterList[i].subType==6 && monsterList[i].aiState==1) {
						ty=ty-16;
						// Centres a column of width aiCountDown on tx+12. With aiCountDown 10 it
						// starts at tx+7.
						tx=tx+12-(monsterList[i].aiCountDown>>1);
						myPaint.setAlpha(128);
						
						while (ty>-16) {
							dest.set(tx,ty,tx+monsterList[i].aiCountDown,ty+16);
							src.set(125, 128, 125+monsterList[i].aiCountDown, 128+16);
							theCanvas.drawBitmap(sprites[monsterList[i].SpriteSet], src, dest, myPaint);
							ty-=16;
						}
						myPaint.setAlpha(255);						
					}
					
					// Draws four more copies, each 25 pixels lower, using myParts[3] down to
					// myParts[0] as x offsets.
					if (monsterList[i].myType==23) {
						tx2=tx;
						int t=4;
						while (--t>=0) {
							ty += 25;
							tx=tx2+monsterList[i].myParts[t];
							
							dest.set(tx,ty,tx+monsterList[i].w,ty+monsterList[i].h);
							src.set(monsterList[i].xOffset,monsterList[i].yOffset,monsterList[i].xOffset+monsterList[i].w,monsterList[i].yOffset+monsterList[i].h);
							theCanvas.drawBitmap(sprites[monsterList[i].SpriteSet], src, dest, myPaint);
						}
					}
					
					if (monsterList[i].myType==36) {
						// Places a 5-pixel-high label 23 pixels above the monster. Subtypes
						// without a case draw no label.
						ty-=(25-2);

						switch (monsterList[i].subType) {
							case 0:
								tx=tx+(monsterList[i].w>>1)-15;
								dest.set(tx,ty,tx+31,ty+5);
								src.set(62,93,93,98);
								theCanvas.drawBitmap(sprites[4], src, dest, myPaint);
								break;
							case 1:
								tx=tx+(monsterList[i].w>>1)-20;
								dest.set(tx,ty,tx+40,ty+5);
								src.set(0,93,40,98);
								theCanvas.drawBitmap(sprites[4], src, dest, myPaint);
								break;
							case 2:
								tx=tx+(monsterList[i].w>>1)-10;
								dest.set(tx,ty,tx+19,ty+5);
								src.set(42,93,61,98);
								theCanvas.drawBitmap(sprites[4], src, dest, myPaint);
								break;
							case 3:
								tx=tx+(monsterList[i].w>>1)-24;
								dest.set(tx,ty,tx+48,ty+5);
								src.set(0,114,48,119);
								theCanvas.drawBitmap(sprites[4], src, dest, myPaint);
								break;
							case 4:
								tx=tx+(monsterList[i].w>>1)-15;
								dest.set(tx,ty,tx+29,ty+5);
								src.set(49,114,78,119);
								theCanvas.drawBitmap(sprites[4], src, dest, myPaint);
								break;
							case 5:
								tx=tx+(monsterList[i].w>>1)-10;
								dest.set(tx,ty,tx+43,ty+5);
								src.set(57,120,100,125);
								theCanvas.drawBitmap(sprites[4], src, dest, myPaint);
								break;
							case 6:
								tx=tx+(monsterList[i].w>>1)-13;
								dest.set(tx,ty,tx+27,ty+5);
								src.set(89,126,116,131);
								theCanvas.drawBitmap(sprites[4], src, dest, myPaint);
								break;
							case 10:
								tx=tx+(monsterList[i].w>>1)-12;
								dest.set(tx,ty,tx+23,ty+5);
								src.set(100,114,123,119);
								theCanvas.drawBitmap(sprites[4], src, dest, myPaint);
								break;
							case 11:
								tx=tx+(monsterList[i].w>>1)-11;
								dest.set(tx,ty,tx+23,ty+5);
								src.set(0,119,23,124);
								theCanvas.drawBitmap(sprites[4], src, dest, myPaint);
								break;
							case 12:
								tx=tx+(monsterList[i].w>>1)-18;
								dest.set(tx,ty,tx+35,ty+5);
								src.set(101,120,136,125);
								theCanvas.drawBitmap(sprites[4], src, dest, myPaint);
								break;
							case 13:
								tx=tx+(monsterList[i].w>>1)-13;
								dest.set(tx,ty,tx+27,ty+5);
								src.set(0,134,27,139);
								theCanvas.drawBitmap(sprites[4], src, dest, myPaint);
								break;
						}
						
						if (monsterList[i].subType<20) {
							ty+=7;
							tx=monsterList[i].x+(monsterList[i].w>>1);
							dest.set(tx,ty,tx+1,ty+22-1);
							src.set(113, 12, 113+1, 12+22-1);		
							theCanvas.drawBitmap(sprites[4], src, dest, myPaint);
						}
					}
					
				}
			}
		}
		// myPaint is shared, so alpha goes back to full for later drawing.
		myPaint.setAlpha(255);
	}
	
	/**
	 * Takes the first free slot. When all 320 are in use, the effect is dropped.
	 */
	public static void fxAdd(int aX, int aY, int aWhere, int aLayerOffset) {
		int i=0;
		while (i<fxList.length && fxList[i].deleted==false) {i++;}
		if (i<fxList.length) {
			fxList[i].init(aX,aY,aWhere,aLayerOffset,myWorld,myPlayer);			
		}
	}
	
	public void fxUpdate() {
		for (int i=0;i<fxList.length;i++) {
			if (fxList[i].deleted==false) {
				// While paused, effects keep their state but can still be removed once died is
				// set.
				if (paused==false) {fxList[i].update(myWorld);}
				if (fxList[i].doMovesound==true) {fxList[i].doMovesound=false;playSound(FX_BOUNCE);}
				if (fxList[i].died) {fxList[i].deleted=true;}
			}
		}
	}
	
	public void fxRender(int aLayer, Canvas theCanvas) {
		for (int i=0;i<fxList.length;i++) {
			if (fxList[i].deleted==false) {
				if (fxList[i].renderPass==aLayer) {
					if (aLayer==4) {
						tx=fxList[i].x;
						ty=fxList[i].y;
					} else {
						// Type 28 follows the player and ignores its own position.
						if (fxList[i].fType==28) {
							// drawn around the player's position
							tx=myPlayer.x-myWorld.worldOffsetX-24;
							ty=myPlayer.y-myWorld.worldOffsetY-20;							
						} else {
							tx=fxList[i].x-myWorld.worldOffsetX;
							ty=fxList[i].y-myWorld.worldOffsetY;
						}
					}
					
					myPaint.setAlpha(fxList[i].alpha);
					if (fxList[i].rotation!=0) {
						myMatrix.setRotate(fxList[i].rotation,tx+(fxList[i].w>>1),ty+(fxList[i].h>>1));
						theCanvas.save();
						theCanvas.concat(myMatrix);
					}
					dest.set(tx,ty,tx+fxList[i].w,ty+fxList[i].h);
					// animFrame is the x position of the frame in the sheet.
					src.set(fxList[i].animFrame,fxList[i].aOffset,fxList[i].animFrame+fxList[i].w,fxList[i].aOffset+fxList[i].h);
					theCanvas.drawBitmap(sprites[fxList[i].spriteSet], src, dest, myPaint);
					if (fxList[i].rotation!=0) {
						theCanvas.restore();
					}
				}
			}
		}
		
		myPaint.setAlpha(255);
	}
	
	/**
	 * Takes the first free slot. When all 128 are in use, the bullet is dropped.
	 */
	public static void bulletAdd(int bOwner, int aType, int wX, int wY, int aWhich) {
		int i=0;
		while (i<bulletList.length && bulletList[i].deleted==false) {i++;}
		if (i<bulletList.length) {
			bulletList[i].init(bOwner, wX, wY, aType,aWhich,myWorld );
		}
	}
	
	public void bulletUpdate() {
		for (int i=0;i<bulletList.length;i++) {
			if (bulletList[i].deleted==false) {
				
				if (paused==false) {
					bulletList[i].update(myPlayer,myPlayer2, myWorld, lowDisplayW);
					
					if (bulletList[i].doMoveSound) {
						bulletList[i].doMoveSound=false;
						if (bulletList[i].myType==8 ) {
							playSound(FX_EXPLODE);
						}
					}
					
					// Type 2 bullets never test against monsters.
					if (bulletList[i].myType!=2) {
						for (int m=0;m<monsterList.length;m++) {
							if (monsterList[m].deleted==false && monsterList[m].died==false) {
								if (bulletList[i].collidesWith(monsterList[m])) {
									if (monsterList[m].hitByBullet(bulletList[i],myWorld,myPlayer)) {
										fxAdd(bulletList[i].x,bulletList[i].y, 1,0);
										bulletList[i].killCount++;
										// these bullet types keep going after a hit
										if (bulletList[i].myType!=15 && bulletList[i].myType!=17) {
											bulletList[i].died=true;
										}
									}
								}
							}
						}
					} 
				}

				// Runs even while paused, so bullets that died are still cleared.
				if (bulletList[i].died) {
					
					// Freeing this slot first lets the explosion bullet added below reuse it even
					// when the list is full. A bullet added to a later slot is updated in the same
					// pass.
					bulletList[i].deleted=true;
					if (bulletList[i].myType==13 ) {
						// bulletAdd arguments are owner, type, x, y, which. The explosion is a
						// type 6 bullet placed 32 pixels up and left of this one.
						bulletAdd(0,6,bulletList[i].x-32,bulletList[i].y-32, 1);
						playSound(FX_EXPLODE);
						myWorld.worldShake=16;
					}
					if (bulletList[i].myType==16 ) {
						bulletAdd(2,6,bulletList[i].x-32,bulletList[i].y-32, 1);
						playSound(FX_EXPLODE);
						myWorld.worldShake=4;
						fxAdd(bulletList[i].x,bulletList[i].y,15,0);
					}
				}
			}
		}
	}
	
	public void bulletRender(Canvas theCanvas) {
		for (int i=0;i<bulletList.length;i++) {
			if (bulletList[i].deleted==false) {
				if (bulletList[i].visible) {
					tx=bulletList[i].x-myWorld.worldOffsetX;
					ty=bulletList[i].y-myWorld.worldOffsetY;

					myPaint.setAlpha(bulletList[i].alpha);
					dest.set(tx,ty,tx+bulletList[i].w,ty+bulletList[i].h);
					src.set(bulletList[i].xOffset,bulletList[i].yOffset,bulletList[i].xOffset+bulletList[i].w,bulletList[i].yOffset+bulletList[i].h);
					theCanvas.drawBitmap(sprites[bulletList[i].SpriteSet], src, dest, myPaint);
					
					// trail drawn back towards the start position
					if (bulletList[i].myType==15) {
						myPaint.setAlpha(255);
						ty+=3;
						if (bulletList[i].startX<bulletList[i].x) {
							tx-=16;							
							while (tx>bulletList[i].startX) {
								if (myWorld.worldAge%8<4) {
									dest.set(tx,ty,tx+16,ty+10);
									src.set(159,64,175,74);
									theCanvas.drawBitmap(sprites[bulletList[i].SpriteSet], src, dest, myPaint);
								} else {
									dest.set(tx,ty,tx+16,ty+10);
									src.set(175,64,191,74);
									theCanvas.drawBitmap(sprites[bulletList[i].SpriteSet], src, dest, myPaint);
								}
								tx-=16;
							}
						} else {
							tx+=25;
							while (tx<bulletList[i].startX) {
								if (myWorld.worldAge%8<4) {
									dest.set(tx,ty,tx+16,ty+10);
									src.set(159,64,175,74);
									theCanvas.drawBitmap(sprites[bulletList[i].SpriteSet], src, dest, myPaint);
								} else {
									dest.set(tx,ty,tx+16,ty+10);
									src.set(175,64,191,74);
									theCanvas.drawBitmap(sprites[bulletList[i].SpriteSet], src, dest, myPaint);
								}
								tx+=16;
							}
						}
						
					}
				}
			}
		}
		myPaint.setAlpha(255);
	}
	
	
	

	public final void renderScene() {
		
		// Centres the 320-pixel-wide background and scrolls it at half the vertical world speed.
		// With lowDisplayW 400 and worldOffsetY 100, tx is 40 and ty is -50, plus shakeR on both.
		tx=((lowDisplayW)>>1)-160+myWorld.shakeR;
		ty=-(myWorld.worldOffsetY>>1)+myWorld.shakeR;

		// background top, with an alternate frame now and then in world 2
		if (myWorld.world==2 && (myWorld.worldAge%64)==0 && myWorld.worldRandomValue>76) {
			dest.set(tx,ty,tx+320,ty+122);
			src.set(0,160,320,282);
			bufferCanvas.drawBitmap(sprites[2], src, dest, myPaint);
		} else {
			dest.set(tx,ty,tx+320,ty+122);
			src.set(0,0,320,122);
			bufferCanvas.drawBitmap(sprites[2], src, dest, myPaint);
		}
		

		fxRender(0,bufferCanvas);
		
		monsterRender(1,bufferCanvas);
		// Draw order sets depth: layer-0 effects, layer-1 monsters, players, layer-1 effects,
		// bullets, then layer-2 monsters, layer-2 effects and layer-3 monsters.
		if (myPlayer.isActive && myPlayer.onTransporter<64) {
			myPlayer.paint(sprites[myPlayer.SpriteSet],sprites[5],myWorld,  bufferCanvas, myPaint);
		}
		if (GameState==55 && myPlayer2.isActive) {
			myPlayer2.paint(sprites[myPlayer.SpriteSet],sprites[5],myWorld,  bufferCanvas, myPaint);
		}
		if (GameState==55) {
			// Only the first four avatar slots are painted, from index 3 down to 0.
			int m=4;
			while (--m>=0) {
				if (myAvatars[m].isActive) {
					myAvatars[m].paint(sprites[myAvatars[m].SpriteSet],sprites[5],myWorld,  bufferCanvas, myPaint);	
				}
			}
		}
		
		fxRender(1,bufferCanvas);
		bulletRender(bufferCanvas);
		
		monsterRender(2,bufferCanvas);
		
		fxRender(2,bufferCanvas);
		monsterRender(3,bufferCanvas);
		
		
		// Recomputed because the render calls above overwrite the shared static tx and ty.
		tx=((lowDisplayW)>>1)-160+myWorld.shakeR;
		ty=-(myWorld.worldOffsetY>>1)+myWorld.shakeR;

		// background bottom strip
		if (myWorld.world==2 && (myWorld.worldAge%64)==0 && myWorld.worldRandomValue>76) {
			dest.set(tx,ty+122,tx+320,ty+160);
			src.set(0,282,320,320);
			bufferCanvas.drawBitmap(sprites[2], src, dest, myPaint);
		} else {
			dest.set(tx,ty+122,tx+320,ty+160);
			src.set(0,122,320,160);
			bufferCanvas.drawBitmap(sprites[2], src, dest, myPaint);
		}
		
		// Layer-4 effects use their x and y as screen positions without the world offset, so they
		// stay fixed on screen above the scene.
		fxRender(4,bufferCanvas);
	}

}
