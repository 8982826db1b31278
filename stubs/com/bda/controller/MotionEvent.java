// Stand-in for the MOGA controller SDK's motion event; the game reads nothing from it.
package com.bda.controller;

public class MotionEvent {
}
