/* Stand-in for the Ancda camera SDK's camera entry (com.ancda.sdk.AncdaCamera): the fields the program reads. */
package com.ancda.sdk;

public class AncdaCamera {
	public String Name;
	public String Key;
	public boolean isOnline;
}
