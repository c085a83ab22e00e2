package com.dalretra.shoppingwidget.gif;

import com.dalretra.shoppingwidget.model.Hotspot;

/**
 * Told when a GifDecoder is done with a hotspot's image: isGif says whether it was read as a GIF,
 * flag -1 means all frames are decoded.
 */
public interface GifDecodeListener {

    void onDecodeFinished(Hotspot spot, boolean isGif, int flag, GifDecoder decoder);
}
