// Stand-in for Umeng social's shared media interface.
package com.umeng.socialize.media;

public interface UMediaObject {
}
