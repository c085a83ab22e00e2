// Stand-in for Umeng social's request type.
package com.umeng.socialize.bean;

public enum RequestType {
    SOCIAL
}
