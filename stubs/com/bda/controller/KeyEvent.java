// Stand-in for the MOGA controller SDK's key event: an action and an Android key code.
package com.bda.controller;

public class KeyEvent {
	final int action, keyCode;

	public KeyEvent(int action, int keyCode) {
		this.action = action;
		this.keyCode = keyCode;
	}

	public int getAction() {
		return action;
	}

	public int getKeyCode() {
		return keyCode;
	}
}
