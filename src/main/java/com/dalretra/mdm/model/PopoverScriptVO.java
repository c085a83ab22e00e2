/*
 * Serializable data object naming a window, one of its popovers, and the script to run in that
 * popover.
 */
package com.dalretra.mdm.model;

import java.io.Serializable;

/**
 * 在浮动窗口中执行的脚本
 */
public class PopoverScriptVO implements Serializable {
	private static final long serialVersionUID = 1L;

	public String windowName;
	public String popName;
	public String script;

	public PopoverScriptVO(String windowName, String popName, String script) {
		this.windowName = windowName;
		this.popName = popName;
		this.script = script;
	}
}
