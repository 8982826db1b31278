// Stand-in for the MOGA controller service: no device is bound. init reports the service bound;
// a test plays the connected controller through the kept listener and the state values.
package com.bda.controller;

import android.content.Context;
import android.os.Handler;

public class Controller {
	public ControllerListener listener;
	public final int[] state = new int[8];

	Controller() {
	}

	public static Controller getInstance(Context context) {
		return new Controller();
	}

	public boolean init() {
		return true;
	}

	/**
	 * Ignores handler; MOGA delivers events through it.
	 */
	public void setListener(ControllerListener listener, Handler handler) {
		this.listener = listener;
	}

	public int getState(int which) {
		return state[which];
	}

	public void exit() {
		listener = null;
	}

	public void onResume() {
	}

	public void onPause() {
	}
}
