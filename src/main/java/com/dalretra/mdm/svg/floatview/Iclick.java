package com.dalretra.mdm.svg.floatview;

/**
 * Single navigation callback; each implementer decides where a given id leads.
 */
public interface Iclick {

	/**
	 * 跳转
	 * 
	 * @param id
	 *            命令类型
	 */
	public void jumpCompany(String id);
}
