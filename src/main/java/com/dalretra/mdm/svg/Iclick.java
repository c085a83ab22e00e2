/*
 * Declares one callback, jumpCompany, which receives a string id.
 */
package com.dalretra.mdm.svg;

public interface Iclick {

	public void jumpCompany(String id);
}
