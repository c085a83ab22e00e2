/*
 * Single-method callback interface; implementers decide what stop() does.
 */
package com.dalretra.mdm.view;

public interface IListenerBackFloat {
	public void stop();
}
