/*
 * Stand-in for the old Baidu location SDK (com.baidu.location): the listener that a
 * LocationClient hands its fixes to. Only the members the project calls.
 */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation location);
}
