/*
 * Serializable data object naming a window, the part of it that runs the script, and the script.
 */
package com.dalretra.mdm.model;

import java.io.Serializable;

/**
 * 在窗口中执行的脚本，type: 0主窗口 1头部 2底部
 */
public class WindowScriptVO implements Serializable {
	private static final long serialVersionUID = 1L;

	public String windowName;
	/**
	 * Held as a string: "0", "1" or "2".
	 */
	public String type;
	public String script;

	public WindowScriptVO(String windowName, String type, String script) {
		this.windowName = windowName;
		this.type = type;
		this.script = script;
	}
}
