/*
 * Holds one short-lived effect, such as a thrown fragment, rising smoke, a frame-stepped burst or
 * a floating strip, and steps it one tick at a time. init resets the shared fields, then a switch
 * on the type sets size, frame values, speeds, alpha and render pass; some types are turned into
 * fDEBRI or fSHELL so they share that motion code. Positions, speeds and the frame period are then
 * moved into 1/16 fixed point. update first runs a frame timer that adds animFrameA to animFrame
 * and decides per type whether the effect is over, then runs a type-specific move or fade step
 * that uses TileMap.isSolid for collisions and slowMoFactor to scale most steps. Ending an effect
 * only sets died, and init must run before update because the fixed-point fields and the timer
 * come from it.
 */
package com.galsaria.groundskeep2f;

public class FX {
	/**
	 * Starts true and init clears it; nothing in this class sets it back.
	 */
	boolean deleted=true;

	public int x,y;
	public int w,h;
	/**
	 * Set by update when the effect has run its course, and cleared by init.
	 */
	public boolean died;
	/**
	 * Countdown in 1/16 units toward the next frame step, reloaded from animSpeed each time it
	 * reaches zero or below.
	 */
	public int animDelay;
	/**
	 * Frame period in updates, shifted left by 4 in init, so 2 becomes 32 and a step comes every 2
	 * updates at normal speed; types with no case in the first switch of update end when this
	 * period first runs out.
	 */
	public int animSpeed;
	public int animFrame;
	/**
	 * Amount added to animFrame on each frame step; 0 leaves the frame fixed.
	 */
	public int animFrameA;
	public int rotation;
	public int fType;
	public int alpha;
	public boolean visible;
	public int xSpeed,ySpeed;
	public int xIncrease,yIncrease;
	public int aOffset;
	public int floatX,floatY;
	/**
	 * Scratch cell indices for the fDEBRI collision tests in update.
	 */
	public int tx,ty;
	public int aiState;
	public int aiCountDown;
	public int SubType;
	public int spriteSet;
	/**
	 * Set to 0, 1, 2 or 4 here; 1 unless a case changes it.
	 */
	public int renderPass;
	public boolean doMoveSound;

	public static final int fTWIRL=1;
	public static final int fSHOOTFLASH=2;
	public static final int fDEBRI=3;
	public static final int fRAINDEBRI=4;
	public static final int fDEBRISKULL=5;
	public static final int fDEBRISTONE=6;
	public static final int fJUMPTWIRL=7;
	public static final int fEXPLODE=8;
	public static final int fENERGYLIGHT=9;
	public static final int fBLOODDEBRI=10;
	public static final int fPLUME=11;
	public static final int fBALLPARTICLE=12;
	public static final int fDEBRIZOMBIE=13;
	public static final int fEXPLODESMALL=15;
	public static final int fGUNSMOKE=16;
	public static final int fEXPLODESMOKE=17;
	public static final int fSHELL=18;
	public static final int fTORCHSMOKE=19;
	public static final int fANIMSPEECH=20;
	public static final int fSYSMESSAGE=21;
	public static final int fGHOULDIED=22;
	public static final int fBEAMIN=23;
	public static final int fLIGHTGLOW=24;
	public static final int fDARKEXPLODE=25;
	public static final int fDEBRIMONSTER=26;
	public static final int fPLAYERMEDIKIT=27;
	public static final int fSHINETWIRL=28;

	/**
	 * Only the common fields are reset before the switch, so a reused object keeps its old w, h,
	 * aOffset, aiCountDown and other values for any field its type does not set. myPlayer is read
	 * only by fSYSMESSAGE.
	 */
	public void init(int ax,int ay,int aType,int aSubType,TileMap myWorld, Player myPlayer) {
		deleted = false;
		spriteSet=4;
		x=ax;
		y=ay;
		fType=aType;
		SubType=aSubType;
		ySpeed=0;
		xSpeed=0;
		animSpeed=2;
		animFrameA=0;
		alpha=255;
		rotation=0;
		visible=true;
		doMoveSound=false;
		renderPass=1;
		switch (fType) {
			case fTWIRL:
					// SubType 10 starts at frame 57 and steps by 10, so it ends on the third step
					// (87 > 77), every 3 updates; other twirls step 0, 8, ... and end on the fifth
					// step at 40.
					if (SubType==10) {
						w=10;
						h=8;
						animFrame=57;
						aOffset=125;
						animFrameA=10;
						animSpeed=3;
					} else {
						w=8;
						h=8;
						animFrame=0;
						aOffset=16;
						animFrameA=8;
						animSpeed=2;
						renderPass=2;
						// With alpha 200 falling by 16 per update, the fade would take 13 updates,
						// but the frame limit ends a plain twirl after 10.
						alpha=200;
					}
				break;
			case fSHOOTFLASH:
					w=16;
					h=16;
					animFrame=13;
					aOffset=0;
					animSpeed=4;
					renderPass=2;
				break;
			case fDEBRI:
					// Generic debris; the incoming SubType only scales the horizontal throw.
					w=myCanvas.getRandom(3)+2;
					h=myCanvas.getRandom(3)+2;
					// xSpeed must use the caller's SubType before the next line replaces it with a
					// random variant that picks the animFrame and aOffset pair.
					xSpeed=SubType*(myCanvas.getRandom(4));
					SubType=myCanvas.getRandom(4);
					switch(SubType) {
						case 0:
							animFrame=29;
							aOffset=0;
							break;
						case 1:
							animFrame=33;
							aOffset=0;
							break;
						case 2:
							animFrame=29;
							aOffset=4;
							break;
						case 3:
							animFrame=33;
							aOffset=4;
							break;
					}
					rotation=myCanvas.getRandom(340);
					ySpeed=-myCanvas.getRandom(4);
					animSpeed=16;
					renderPass=2;
				break;
			case fRAINDEBRI:
					w=1;
					h=1;
					animFrame=2;
					aOffset=myCanvas.getRandom(2)+3;
					ySpeed=-(1+myCanvas.getRandom(2));
					// Positive SubType throws the drop right, zero or negative throws it left.
					if (SubType>0) {
						xSpeed=myCanvas.getRandom(4);
					} else {
						xSpeed=-myCanvas.getRandom(4);
					}
					animSpeed=16;
					alpha=200;
					renderPass=2;
				break;
			case fDEBRISKULL:
				spriteSet=6;
				// The sign of SubType picks the throw direction and its size picks the piece; a
				// SubType outside ±1 to ±4 sets no piece values.
				if (SubType<0) {
					if (SubType==-1) {
						animFrame=3;
						aOffset=2;
						w=10;
						h=8;
					} else if (SubType==-2) {
						animFrame=0;
						aOffset=9;
						w=4;
						h=4;
					} else if (SubType==-3) {
						animFrame=6;
						aOffset=12;
						w=4;
						h=4;
					} else if (SubType==-4) {
						animFrame=114;
						aOffset=97;
						w=11;
						h=10;
					}
				} else {
					if (SubType==1) {
						animFrame=3;
						aOffset=18;
						w=10;
						h=8;
					} else if (SubType==2) {
						animFrame=12;
						aOffset=25;
						w=4;
						h=4;
					} else if (SubType==3) {
						animFrame=6;
						aOffset=28;
						w=4;
						h=4;
					} else if (SubType==4) {
						animFrame=115;
						aOffset=81;
						w=11;
						h=10;
					}
				}
				ySpeed=-(2+myCanvas.getRandom(4));
				rotation=myCanvas.getRandom(340);
				if (SubType<0) {
					xSpeed=-(2+myCanvas.getRandom(4));
				} else {
					xSpeed=2+myCanvas.getRandom(4);
				}
				animSpeed=80;
				renderPass=2;
				// Converted to fDEBRI with SubType 999 so that update freezes it instead of ending
				// it when it comes to rest inside a solid cell.
				fType=fDEBRI;
				SubType=999;
				break;
			case fDEBRISTONE:
				w=8;
				h=8;
				animFrame=166;
				aOffset=126;
				// SubType 0 to 3 picks one 8x8 quarter of a 16x16 area: bit 0 adds 8 to x and
				// animFrame, bit 1 adds 8 to y and aOffset; the upper two quarters are thrown
				// harder upward.
				switch (SubType) {
					case 0:
						xSpeed=-(myCanvas.getRandom(6));
						ySpeed=-(3+myCanvas.getRandom(4));
						break;
					case 1:
						x+=8;
						animFrame+=8;
						xSpeed=myCanvas.getRandom(6);
						ySpeed=-(3+myCanvas.getRandom(4));
						break;
					case 2:
						y+=8;
						aOffset+=8;
						xSpeed=-myCanvas.getRandom(6);
						ySpeed=-myCanvas.getRandom(4);
						break;
					case 3:
						x+=8;
						y+=8;
						animFrame+=8;
						aOffset+=8;
						xSpeed=myCanvas.getRandom(6);
						ySpeed=-myCanvas.getRandom(4);
						break;
				}
				animSpeed=48;
				// Keeps its own SubType, so as fDEBRI it ends rather than freezes inside a solid
				// cell.
				fType=fDEBRI;
				spriteSet=6;
				break;
			case fJUMPTWIRL:
				w=8;
				h=8;
				animFrame=0;
				aOffset=24;
				animSpeed=1;
				animFrameA=8;
				break;
			case fEXPLODE:
				w=19;
				h=19;
				// SubType picks the start frame in steps of 19; SubType 0 steps 0, 19, ... 95 and
				// ends at 114, one step per update at normal speed, so 6 updates.
				animFrame=SubType*19;
				aOffset=32;
				animSpeed=1;
				animFrameA=19;
				renderPass=2;
				break;
			case fENERGYLIGHT:
				w=12;
				h=64;
				animFrame=116+(myCanvas.getRandom(2)*12);
				aOffset=0;
				animSpeed=2;
				break;
			case fDEBRIMONSTER:
				w=8;
				h=8;
				spriteSet=6;
				// Each SubType picks a random 8x8 piece within a range of frames and jitters the
				// spawn point; any other SubType keeps the preceding 8x8 and spriteSet 6.
				switch (SubType) {
					case -901:
						animFrame=160+myCanvas.getRandom(8);
						aOffset=80+myCanvas.getRandom(8);
						w=8;
						h=8;
						x+=myCanvas.getRandom(8);
						y+=myCanvas.getRandom(8);
						spriteSet=1;
						break;

					case 901:
						animFrame=160+myCanvas.getRandom(8);
						aOffset=64+myCanvas.getRandom(8);
						w=8;
						h=8;
						x+=myCanvas.getRandom(8);
						y+=myCanvas.getRandom(8);
						spriteSet=1;
						break;
				
					case 9:
						animFrame=60+myCanvas.getRandom(60);
						aOffset=193+myCanvas.getRandom(41);
						x+=myCanvas.getRandom(16);
						y+=myCanvas.getRandom(16);
						break;

					case 10:
						animFrame=136+myCanvas.getRandom(40);
						aOffset=193+myCanvas.getRandom(20);
						x+=myCanvas.getRandom(42);
						y+=myCanvas.getRandom(20);
						spriteSet=14;
						break;

					case 11:
						animFrame=0+myCanvas.getRandom(26);
						aOffset=144+myCanvas.getRandom(16);
						x+=myCanvas.getRandom(8);
						y+=myCanvas.getRandom(8);
						break;
					case 15:
						animFrame=140+myCanvas.getRandom(26);
						aOffset=177+myCanvas.getRandom(6);
						x+=myCanvas.getRandom(8);
						y+=myCanvas.getRandom(8);
						break;
					case 17:
						animFrame=145;
						if (myCanvas.getRandom(80)<40) {
							animFrame+=8;
						}
						aOffset=160;
						if (myCanvas.getRandom(80)<40) {
							animFrame+=8;
						}
						x+=myCanvas.getRandom(8);
						y+=myCanvas.getRandom(8);
						break;

					case 25:
						animFrame=55+myCanvas.getRandom(40);
						aOffset=0+myCanvas.getRandom(30);
						x+=myCanvas.getRandom(42);
						y+=myCanvas.getRandom(32);
						spriteSet=14;
						break;

				}
				// All pieces share this throw: a random sideways speed around zero and an upward
				// kick.
				xSpeed=myCanvas.getRandom(12)-6;
				ySpeed=-(3+myCanvas.getRandom(4));
				animSpeed=48;
				fType=fDEBRI;
				break;
			case fBLOODDEBRI:
				w=myCanvas.getRandom(2)+1;
				h=myCanvas.getRandom(2)+1;
				animFrame=47+(myCanvas.getRandom(4)*2);
				aOffset=0;
				xSpeed=myCanvas.getRandom(8)-4;
				ySpeed=-myCanvas.getRandom(8);
				animSpeed=48;
				// SubType 1 and type fSHELL are set after the fact, so the shell setup in init
				// never runs for blood; in update SubType 1 makes the drop stop dead on landing.
				SubType=1;
				fType=fSHELL;
				break;
			case fPLUME:
				switch (SubType) {
					case 1:
						w=11;
						h=5;
						animFrame=55;
						aOffset=0;
						break;
					case 2:
						w=11;
						h=5;
						animFrame=55;
						aOffset=5;
						break;
					case 3:
						w=7;
						h=5;
						animFrame=55;
						aOffset=10;
						break;
					case 4:
						w=19;
						h=10;
						animFrame=96;
						aOffset=0;
						break;
				}
				// The plume rises at -64 (4 pixels), slows by 8 per update to rest after 8
				// updates, then waits out these 48 updates before ending.
				aiCountDown=48;
				ySpeed=-4;
				animSpeed=999;
				break;
			case fBALLPARTICLE:
				w=4;
				h=4;
				animFrame=30;
				aOffset=10;
				animFrameA=4;
				animSpeed=3;
				break;
			case fDEBRIZOMBIE:
				// Only SubType ±5 sets a piece; the frame timer ends it on its first step after 16
				// updates.
				if (SubType==-5) {
					animFrame=76;
					aOffset=0;
					w=10;
					h=5;
					animFrameA=5;
				} else if (SubType==5) {
					animFrame=66;
					aOffset=0;
					w=10;
					h=5;
					animFrameA=5;
				}
				renderPass=2;
				animSpeed=16;
				break;
			case fEXPLODESMALL:
				w=8;
				h=8;
				animFrame=23;
				aOffset=51;
				animFrameA=8;
				animSpeed=8;
				alpha=255;
				renderPass=2;
				break;
			case fGUNSMOKE:
				w=4;
				h=4;
				animFrame=80+(4*(myCanvas.getRandom(4)));
				aOffset=16;
				// SubType is the first sideways drift only, since update replaces xSpeed with a
				// random value every tick.
				xSpeed=SubType;
				ySpeed=0;
				animSpeed=999;
				alpha=128+myCanvas.getRandom(128);
				aiCountDown=4;
				break;
			case fEXPLODESMOKE:
				w=19;
				h=18;
				animFrame=19*myCanvas.getRandom(4);
				animFrameA=19;
				aOffset=64;
				animSpeed=16+(myCanvas.getRandom(6));
				xSpeed=0;
				ySpeed=-myCanvas.getRandom(3);
				renderPass=2;
				break;
			case fSHELL:
				if (myCanvas.getRandom(24)<12) {
					w=5;
					h=3;
					animFrame=47;
					aOffset=2;
				} else {
					w=3;
					h=5;
					animFrame=52;
					aOffset=2;
				}
				ySpeed=-myCanvas.getRandom(8);
				// SubType sets direction and scale, e.g. SubType 1 throws left; it is then cleared
				// so landings bounce instead of stopping.
				xSpeed=-(SubType*(2+myCanvas.getRandom(4)));
				animSpeed=80;
				SubType=0;
			break;
			case fTORCHSMOKE:
				// Same motion as fGUNSMOKE but drawn on pass 0, with other frames and a higher
				// starting alpha.
				renderPass=0;
				w=4;
				h=4;
				animFrame=96+(4*(myCanvas.getRandom(4)));
				aOffset=16;
				xSpeed=SubType;
				ySpeed=0;
				animSpeed=999;
				alpha=200+(myCanvas.getRandom(48));
				aiCountDown=4;
				break;
				
			case fANIMSPEECH:
				h=5;
				alpha=255;
				ySpeed=-1;
				spriteSet=11;
				animSpeed=99;
				aiCountDown=0;
				renderPass=2;
				// Every strip is 5 high; SubType selects the width w and the frame values, and any
				// SubType not listed keeps the previous w, aOffset and animFrame.
				switch (SubType) {
					case 1:
						w=25;
						aOffset=0;
						animFrame=0;
						break;
					case 2:
						w=78;
						aOffset=0;
						animFrame=26;
						break;
					case 3:
						w=61;
						aOffset=5;
						animFrame=0;
						break;
					case 4:
						w=109;
						aOffset=10;
						animFrame=0;
						break;
					case 5:
						w=84;
						aOffset=15;
						animFrame=0;
						break;
					case 6:
						w=5;
						aOffset=5;
						animFrame=56;
						break;
					case 7:
						w=37;
						aOffset=5;
						animFrame=62;
						break;
					case 8:
						w=71;
						aOffset=20;
						animFrame=0;
						break;
					case 9:
						w=92;
						aOffset=25;
						animFrame=0;
						break;
					case 10:
						w=17;
						aOffset=5;
						animFrame=100;
						break;
					case 11:
						w=67;
						aOffset=30;
						animFrame=0;
						break;
					case 12:
						w=82;
						aOffset=35;
						animFrame=0;
						break;
					case 13:
						w=100;
						aOffset=40;
						animFrame=0;
						break;
					case 14:
						w=45;
						aOffset=30;
						animFrame=68;
						break;
					case 15:
						w=55;
						aOffset=45;
						animFrame=0;
						break;
					case 16:
						w=59;
						aOffset=50;
						animFrame=0;
						break;
					case 17:
						w=89;
						aOffset=55;
						animFrame=0;
						break;
					case 18:
						w=53;
						aOffset=50;
						animFrame=61;
						break;
					case 19:
						w=52;
						aOffset=45;
						animFrame=58;
						break;
					case 20:
						w=75;
						aOffset=60;
						animFrame=0;
						break;
					case 21:
						w=25;
						aOffset=65;
						animFrame=0;
						break;
					case 22:
						w=11;
						aOffset=60;
						animFrame=78;
						break;
					case 23:
						w=5;
						aOffset=5;
						animFrame=112;
						break;
					case 24:
						w=44;
						aOffset=65;
						animFrame=27;
						break;
					case 25:
						w=15;
						aOffset=65;
						animFrame=73;
						break;
					case 26:
						w=11;
						aOffset=65;
						animFrame=90;
						break;
					case 27:
						w=81;
						aOffset=70;
						animFrame=0;
						break;
					case 28:
						w=87;
						aOffset=75;
						animFrame=0;
						break;
					case 29:
						w=33;
						aOffset=75;
						animFrame=89;
						break;
					case 30:
						w=19;
						aOffset=70;
						animFrame=83;
						break;
					case 31:
						w=67;
						aOffset=80;
						animFrame=0;
						break;
					case 32:
						w=11;
						aOffset=70;
						animFrame=103;
						break;
					case 33:
						w=21;
						aOffset=55;
						animFrame=90;
						break;
					case 34:
						w=56;
						aOffset=85;
						animFrame=0;
						break;
					case 35:
						w=61;
						aOffset=85;
						animFrame=59;
						break;
					case 36:
						w=123;
						aOffset=90;
						animFrame=0;
						break;
					case 37:
						w=17;
						aOffset=95;
						animFrame=0;
						break;
					case 38:
						w=21;
						aOffset=95;
						animFrame=18;
						break;
					case 39:
						w=53;
						aOffset=95;
						animFrame=40;
						break;
					case 40:
						w=50;
						aOffset=80;
						animFrame=69;
						break;
					case 41:
						w=81;
						aOffset=100;
						animFrame=0;
						break;
					case 42:
						w=95;
						aOffset=105;
						animFrame=0;
						break;
					case 43:
						w=32;
						aOffset=15;
						animFrame=86;
						break;
					case 44:
						w=33;
						aOffset=20;
						animFrame=73;
						break;
					case 45:
						w=37;
						aOffset=20;
						animFrame=73;
						break;
					case 46:
						w=74;
						aOffset=110;
						animFrame=0;
						break;
					case 47:
						w=60;
						aOffset=115;
						animFrame=0;
						break;
					case 48:
						w=16;
						aOffset=15;
						animFrame=101;
						break;
					case 49:
						w=41;
						aOffset=115;
						animFrame=62;
						break;
					case 50:
						w=52;
						aOffset=110;
						animFrame=76;
						break;
					case 51:
						w=95;
						aOffset=120;
						animFrame=0;
						break;
					case 52:
						w=93;
						aOffset=125;
						animFrame=0;
						break;
					case 53:
						w=33;
						aOffset=130;
						animFrame=0;
						break;
					case 54:
						w=11;
						aOffset=125;
						animFrame=96;
						break;
					case 55:
						w=13;
						aOffset=130;
						animFrame=36;
						break;
					case 56:
						w=35;
						aOffset=130;
						animFrame=53;
						break;
					case 57:
						w=21;
						aOffset=130;
						animFrame=89;
						break;
					case 58:
						w=21;
						aOffset=95;
						animFrame=96;
						break;
					case 59:
						w=61;
						aOffset=135;
						animFrame=0;
						break;
					case 60:
						w=50;
						aOffset=135;
						animFrame=64;
						break;
					case 61:
						w=51;
						aOffset=140;
						animFrame=0;
						break;
					case 62:
						w=65;
						aOffset=140;
						animFrame=54;
						break;
					case 63:
						w=27;
						aOffset=100;
						animFrame=92;
						break;
					case 64:
						w=51;
						aOffset=145;
						animFrame=0;
						break;
					case 65:
						w=65;
						aOffset=145;
						animFrame=54;
						break;
					case 66:
						w=57;
						aOffset=150;
						animFrame=0;
						break;
					case 67:
						w=51;
						aOffset=150;
						animFrame=59;
						break;
					case 68:
						w=39;
						aOffset=120;
						animFrame=32;
						break;
					case 69:
						w=38;
						aOffset=155;
						animFrame=0;
						break;
					case 70:
						w=65;
						aOffset=155;
						animFrame=41;
						break;
					case 71:
						w=92;
						aOffset=160;
						animFrame=0;
						break;
					case 72:
						w=41;
						aOffset=165;
						animFrame=0;
						break;
					case 73:
						w=49;
						aOffset=165;
						animFrame=42;
						break;
					case 74:
						w=65;
						aOffset=170;
						animFrame=0;
						break;
					case 75:
						w=65;
						aOffset=170;
						animFrame=65;
						break;
					case 76:
						w=51;
						aOffset=175;
						animFrame=0;
						break;
					case 77:
						w=67;
						aOffset=175;
						animFrame=53;
						break;
					case 78:
						w=52;
						aOffset=180;
						animFrame=0;
						break;
					case 79:
						w=7;
						aOffset=180;
						animFrame=55;
						break;
					case 80:
						w=17;
						aOffset=180;
						animFrame=65;
						break;
					case 81:
						w=95;
						aOffset=185;
						animFrame=0;
						break;
					case 82:
						w=25;
						aOffset=185;
						animFrame=100;
						break;
					case 83:
						w=34;
						aOffset=190;
						animFrame=0;
						break;
					case 84:
						w=41;
						aOffset=190;
						animFrame=38;
						break;
					
				}
				break;
			case fBEAMIN:
				w=1;
				h=16;
				aOffset=96;
				// SubType moves both the one-pixel-wide column and its frame, so a set of these
				// spawned with SubType 0 to 15 lines up side by side.
				animFrame=84+SubType;
				x+=SubType;
				xSpeed=0;
				ySpeed=-myCanvas.getRandom(4);
				animSpeed=99;
				spriteSet=1;
				renderPass=1;
				break;
			case fGHOULDIED:
				w=16;
				h=16;
				aOffset=98;
				// Negative SubType starts at frame 0 and slides left, otherwise frame 48 sliding
				// right; both end after 3 frame steps (48 > 32, 96 > 80).
				if (SubType<0) {
					animFrame=0;
					xSpeed=-4;
				} else {
					animFrame=48;
					xSpeed=4;
				}
				animSpeed=4;
				animFrameA=16;
				break;
			case fLIGHTGLOW:
				switch (SubType) {
					case 0:
						w=19;
						h=19;
						animFrame=0;
						aOffset=32;
						alpha=116+myCanvas.getRandom(16);
						animSpeed=2;
						break;
					case 1:
						w=19;
						h=19;
						animFrame=93;
						aOffset=81;
						alpha=100+myCanvas.getRandom(16);
						animSpeed=2;
						break;
					case 2:
						w=18;
						h=3;
						animFrame=87;
						aOffset=24;
						alpha=128;
						animSpeed=2;
						renderPass=1;
						break;
				}
				break;
			case fDARKEXPLODE:
				w=8;
				h=8;
				// Start frame is 96 plus a random multiple of 8, and alpha is 255 minus a random
				// multiple of 4, so each burst looks slightly different.
				animFrame=96+(myCanvas.getRandom(3)<<3);
				aOffset=98;
				animSpeed=4;
				animFrameA=8;
				alpha=255-(myCanvas.getRandom(8)<<2);
				break;
			case fSYSMESSAGE:
					alpha=255;
					animSpeed=96;
					renderPass=4;
					// Drawn on pass 4 at y 30, or at y 90 when the player is below y 120; x is set
					// every update.
					y=30;
					switch (SubType) {
						case 0:
							w=130;
							h=10;
							animFrame=0;
							aOffset=83;
							if (myPlayer.y>120) {
								y=90;
							}
							break;
					}
					break;
			case fPLAYERMEDIKIT:
				// Six pieces placed around the spawn point, each drifting one pixel per update
				// away from it; the frame timer ends them after 16 updates, with alpha down to
				// 191.
				switch (SubType) {
					case 0:
						x-=7;
						y-=8;
						animFrame=0;
						aOffset=139;
						xSpeed=-1;
						ySpeed=-1;
						w=14;
						h=8;
						break;
					case 1:
						x-=7;
						y+=2;
						animFrame=0;
						aOffset=147;
						w=7;
						h=8;
						xSpeed=-1;
						ySpeed=0;
						break;
					case 2:
						x-=6;
						y+=9;
						animFrame=0;
						aOffset=155;
						w=9;
						h=8;
						xSpeed=-1;
						ySpeed=1;
						break;
					case 3:
						x+=10;
						y-=8;
						animFrame=16;
						aOffset=139;
						xSpeed=1;
						ySpeed=-1;
						w=14;
						h=8;
						break;
					case 4:
						x+=17;
						y+=2;
						animFrame=22;
						aOffset=147;
						w=7;
						h=8;
						xSpeed=1;
						ySpeed=0;
						break;
					case 5:
						x+=10;
						y+=9;
						animFrame=16;
						aOffset=155;
						w=12;
						h=8;
						xSpeed=1;
						ySpeed=1;
						break;
				}
				animSpeed=16;
				break;
			case fSHINETWIRL:
				w=47;
				h=41;
				animFrame=1;
				aOffset=140;
				alpha=240;
				// Held at full alpha for 24 updates after a random start angle, then faded by 12
				// per update, so it ends after about 44 updates.
				rotation=myCanvas.getRandom(240);
				aiCountDown=24;
				animSpeed=99;
				renderPass=4;
				break;
		}
		
		// positions, speeds and animation delays are kept in 1/16 fixed point
		floatX=(x<<4);
		floatY=(y<<4);
		xSpeed=(xSpeed<<4);
		ySpeed=(ySpeed<<4);
		animSpeed=(animSpeed<<4);
		// The first frame step comes a full period after init, not on the first update.
		animDelay=animSpeed;
		
		died=false;
	}
	
	public void update(TileMap myWorld) {
		// At slowMoFactor 1 the timer drops by 8 instead of 16, so every frame period takes twice
		// as many updates.
		animDelay-=(16>>myWorld.slowMoFactor);
		if (animDelay<=0) {
			animDelay=animSpeed;
			animFrame+=animFrameA;
			
			switch (fType) {
				case fTWIRL:
					if (SubType==10) {
						// Limits are the first frame values past the last step, so the effect ends
						// on the step that leaves its range.
						if (animFrame>77) {
							died=true;
						}
					} else {
						if (animFrame>32) {
							died=true;
						}
					}
					break;
				case fSHOOTFLASH:
					died=true;
					break;
				case fEXPLODESMALL:
					if (animFrame>47) {
						died=true;
					}
					break;
				case fDEBRIZOMBIE:
					// Undoes the frame step and adds the frame to aOffset; with aOffset 0 and
					// frame 66 or 76 the sum is over 10, so the first step ends it.
					animFrame-=animFrameA;
					aOffset+=animFrame;
					if (aOffset>10) {
						died=true;
					}
					break;
				case fBALLPARTICLE:
					if (animFrame>37) {
						died=true;
					}
					break;
				case fEXPLODESMOKE:
					if (animFrame>95) {
						died=true;
					}
					break;
				case fTORCHSMOKE:
					died=true;
					break;
				case fJUMPTWIRL:
					if (animFrame>56) {
						died=true;
					}
					break;
				case fEXPLODE:
					if (animFrame>95) {
						died=true;
					}
					break;
				case fGHOULDIED:
					if (SubType<0) {
						if (animFrame>32) {
							died=true;
						}
					} else {
						if (animFrame>80) {
							died=true;
						}
					}
					break;
				case fDARKEXPLODE:
					if (animFrame>120) {
						died=true;
					}
					break;
				// Types without a case here end when their first frame period runs out, e.g.
				// fLIGHTGLOW and fENERGYLIGHT after 2 updates and fDEBRI once its timer empties.
				default:
					died=true;
					break;
			}
		}

		switch (fType) {
			case fTWIRL:
				// Only the plain twirl fades; SubType 10 relies on its frame limit.
				if (SubType<10) {
					alpha-=(16>>myWorld.slowMoFactor);
					if (alpha<=0) {
						alpha=0;
						died=true;
					}
				}
				break;

			case fRAINDEBRI:
				floatX+=(xSpeed>>myWorld.slowMoFactor);
				floatY+=(ySpeed>>myWorld.slowMoFactor);
				// Gravity adds 8 (half a pixel) per update until the fall speed reaches 96, six
				// pixels per update.
				if (ySpeed<96) {
					ySpeed+=8;
				}
				x=(floatX>>4);
				y=(floatY>>4);
				
				// Pixel position >> 4 is the cell index passed to isSolid, so the drop ends once
				// its point enters a solid cell.
				if (myWorld.isSolid(x>>4,y>>4)) {
					died=true;
				}
				break;
			case fDEBRI:
				// Vertical motion is done first so the floor test below sees the new height.
				floatY+=(ySpeed>>myWorld.slowMoFactor);
				if (ySpeed<96) {
					ySpeed+=8;
				}
				y=floatY>>4;

				// Floor probe is the cell under the bottom centre; on a hit the piece is placed on
				// that cell's top, lifted by getHeight for that column, and given a small bounce
				// of -16 with half its sideways speed.
				tx=(x+(w>>1))>>4;
				ty=(y+(h))>>4;
				if (myWorld.isSolid(tx,ty)) {
					y=(ty<<4)-h;
					tx=(x+(w>>1))>>4;
					y-=myWorld.getHeight(tx);
					floatY=y<<4;
					ySpeed=-16;
					xSpeed=(xSpeed>>1);
				}

				// This second countdown means debris burns its timer twice per update; with
				// animSpeed 16 (256) it is over on the ninth update.
				if (animDelay>0) {
					animDelay-=(16>>myWorld.slowMoFactor);
				} else {
					animDelay=64;
					xSpeed=(xSpeed>>1);
				}

				floatX+=(xSpeed>>myWorld.slowMoFactor);
				x=floatX>>4;
				
				ty=(y+(h>>1))>>4;
				// The side probe is taken at mid height on the leading edge: the left edge when
				// moving left, x + w when moving right.
				if (xSpeed<0) {
					tx=x>>4;
					if (myWorld.isSolid(tx,ty)) {
						x=(tx<<4)+16;
						// A wall hit reverses and quarters the speed, e.g. 48 becomes -12 and -48
						// becomes 12, and snaps the piece flush with the wall.
						xSpeed=-(xSpeed>>2);
						floatX=x<<4;
					}
				} else {
					tx=(x+w)>>4;
					if (myWorld.isSolid(tx,ty)) {
						x=(tx<<4)-w;
						xSpeed=-(xSpeed>>2);
						floatX=x<<4;
					}
				}
				
				// Spin follows sideways speed and is kept between 0 and 360.
				rotation+=((xSpeed>>1)>>myWorld.slowMoFactor);
				if (rotation>360) {
					rotation-=360;
				} else if (rotation<0) {
					rotation+=360;
				}
				
				// Tests the top-left point; SubType 999 pieces stop moving, any other piece ends.
				if (myWorld.isSolid((x>>4),(y>>4))) {
					if (SubType!=999) {
						died=true;
					} else {
						animSpeed=0;
						xSpeed=0;
						ySpeed=0;
					}
				}
				break;

			case fEXPLODESMALL:
				alpha-=(4);
				break;

			case fGUNSMOKE:
				alpha-=8;
				if (alpha<=0) {
					alpha=0;
					died=true;
				}
				floatY+=(ySpeed>>myWorld.slowMoFactor);
				floatX+=(xSpeed>>myWorld.slowMoFactor);
				x=floatX>>4;
				y=floatY>>4;
				// Frame and sideways drift are re-rolled every update to make the puff flicker;
				// ySpeed grows upward by 1/16 pixel per update until -24.
				animFrame=80+(4*(myCanvas.getRandom(4)));
				xSpeed=myCanvas.getRandom(16)-8;
				if (ySpeed>-24) {
					ySpeed--;
				}
				if (alpha<128) {
					aOffset=20;
				}
				// Keeping animDelay far above 16 stops the frame timer from ever ending the puff,
				// so only the alpha fade ends it, e.g. alpha 200 lasts 25 updates.
				animDelay=999;
				break;

			case fTORCHSMOKE:
				alpha-=8;
				if (alpha<=0) {
					alpha=0;
					died=true;
				}
				floatY+=(ySpeed>>myWorld.slowMoFactor);
				floatX+=(xSpeed>>myWorld.slowMoFactor);
				x=floatX>>4;
				y=floatY>>4;
				animFrame=96+(4*(myCanvas.getRandom(4)));
				xSpeed=myCanvas.getRandom(16)-8;
				if (ySpeed>-24) {
					ySpeed--;
				}
				
				if (alpha<128) {
					aOffset=20;
				}
				animDelay=999;
				break;

			case fEXPLODESMOKE:
				alpha-=4;
				if (alpha<=0) {
					alpha=0;
					died=true;
				}
				floatX+=(xSpeed>>myWorld.slowMoFactor);
				floatY+=(ySpeed>>myWorld.slowMoFactor);
				// Rise speeds up by 2 per update until it reaches -16; alpha 255 falling by 4
				// lasts 64 updates unless the frame limit comes first.
				if (ySpeed>-16) {
					ySpeed-=2;
				}
				x=floatX>>4;
				y=floatY>>4;
				break;
				
			case fSHELL:
				floatX+=(xSpeed>>myWorld.slowMoFactor);
				floatY+=(ySpeed>>myWorld.slowMoFactor);
				x=floatX>>4;
				y=floatY>>4;
				if (ySpeed<128) {
					ySpeed+=16;
				}
				
				if (myWorld.isSolid(x>>4,y>>4)) {
					if (ySpeed>=0) {
						// Snaps the bottom onto the top of the pixel's cell, but only while
						// falling, so a shell rising through a solid cell is not caught.
						y=(((y>>4)<<4))-h;
						floatY=y<<4;
						
						xSpeed=xSpeed>>1;
						// Needed because >> 1 on -1 gives -1; e.g. -3 halves to -2 then -1, which
						// this test sets to 0, and the shell then stops bouncing.
						if (xSpeed>-2 && xSpeed<2) {
							xSpeed=0;
						}

						if (xSpeed!=0) { ySpeed=-32; }
						// SubType 1 marks blood from fBLOODDEBRI, which stops on its first
						// landing.
						if (SubType==1) { ySpeed=0; xSpeed=0; }
					}
				}
			break;

			case fPLUME:
				floatY+=(ySpeed>>myWorld.slowMoFactor);
				y=floatY>>4;
				// After the rise stops, aiCountDown counts down the rest time; its end sets died.
				if (ySpeed<0) {
					ySpeed+=8;
				} else {
					if (aiCountDown>0) {
						aiCountDown--;
					} else {
						died=true;
					}
				}
				break;

			case fBALLPARTICLE:
				alpha-=16;
				if (alpha<=0) {
					alpha=0;
					died=true;
				}
				break;
			case fDEBRIZOMBIE:
				break;

			case fSHINETWIRL:
				// Raising the period only affects the next reload; the current animDelay from init
				// still runs out after 99 updates.
				animSpeed=999;
				rotation+=12;
				if (rotation>=360) {
					rotation-=360;
				}
				if (aiCountDown>0) {
					aiCountDown--;
				} else {
					alpha-=(12);
					if (alpha<=0) {
						alpha=0;
						died=true;
					}
				}
				break;
			case fLIGHTGLOW:
				break;
			case fBEAMIN:
				// Not scaled by slowMoFactor, unlike most motion; rise speeds up by 1/16 pixel per
				// update until -32, and alpha 255 falling by 4 ends it after 64 updates.
				floatY+=(ySpeed);
				y=floatY>>4;
				if (ySpeed>-32) {
					ySpeed--;
				}
				
				alpha-=4;
				if (alpha<=0) {
					alpha=0;
					died=true;
				}
				
				break;

			case fANIMSPEECH:
				// The rise slows by 8 every third update; once ySpeed reaches 0 the strip holds
				// and alpha falls by 1 per update, about 255 updates to vanish.
				if (aiCountDown>0) {
					aiCountDown--;
				} else {
					if (ySpeed<0) {
						ySpeed+=8;
						aiCountDown=2;
					} else {
						alpha--;
						if (alpha<=0) {
							alpha=0;
							died=true;
						}
					}
				}
				floatY+=(ySpeed>>myWorld.slowMoFactor);
				y=floatY>>4;
				animDelay=999;
				break;
			
			case fSYSMESSAGE:
				// Centres the strip every update, e.g. displayW 320 and w 130 give x = 160 - 65 =
				// 95.
				x=(myWorld.displayW>>1)-(w>>1);
				floatX=(x<<4);
				break;

			case fGHOULDIED:
				// Speed halves each update, so ±64 moves 4, 2, 1 pixels and then stops, with no
				// slowMoFactor scaling.
				floatX+=(xSpeed);
				x=floatX>>4;
				xSpeed=xSpeed>>1;
				break;
			
			case fPLAYERMEDIKIT:
				// Moves one pixel per axis per update, not scaled by slowMoFactor.
				floatY+=(ySpeed);
				y=floatY>>4;
				floatX+=(xSpeed);
				x=floatX>>4;
				alpha-=4;
				if (alpha<=0) {
					alpha=0;
					died=true;
				}
				
				break;
		}
	}
}
