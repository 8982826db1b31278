// Stand-in for the MOGA controller SDK's state event: which state changed, and to what.
package com.bda.controller;

public class StateEvent {
	final int state, action;

	public StateEvent(int state, int action) {
		this.state = state;
		this.action = action;
	}

	public int getState() {
		return state;
	}

	public int getAction() {
		return action;
	}
}
