/*
 * Stand-in for the Ancda camera SDK's player constants (com.ancda.sdk.AncdaPlayer): the pan/tilt
 * codes whose ordinal() the program hands to PlayerWidget.PtzCommand.
 */
package com.ancda.sdk;

public class AncdaPlayer {
	public enum PtzCode {
		ptzLeft, ptzLeftStop, ptzRight, ptzRightStop, ptzUp, ptzUpStop, ptzDown, ptzDownStop
	}
}
