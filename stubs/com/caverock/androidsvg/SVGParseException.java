/*
 * Stand-in for the project's customised androidsvg SVGParseException (renderer stand-in):
 * thrown when the given text is not SVG markup.
 */
package com.caverock.androidsvg;

public class SVGParseException extends Exception {

	SVGParseException(String message, Throwable cause) {
		super(message, cause);
	}
}
