/* Stand-in for the Ancda camera SDK's directory node (com.ancda.sdk.AncdaNode): the fields the program reads. */
package com.ancda.sdk;

public class AncdaNode {
	public String Name;
	public String Key;
}
