// Stand-in for the old Baidu map SDK's MKGeneralListener (com.baidu.mapapi): the project passes
// null, so no member is called.
package com.baidu.mapapi;

public interface MKGeneralListener {
}
