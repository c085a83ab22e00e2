package com.dalretra.shoppingwidget.download;

import android.content.Context;

import com.dalretra.mdm.util.FileUtils;
import com.dalretra.mdm.util.ImageSDcardCache;
import com.dalretra.mdm.util.SDCardUtil;
import com.dalretra.shoppingwidget.greendroid.util.Md5Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a resource and keeps it in the SD card image cache (the file that
 * GDUtils.getImageCache reads), so that a later load finds it there.
 */
public class Net {

    /**
     * @return the body of a 200 answer, null for any other answer
     */
    public byte[] downloadResource(Context context, String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10 * 1000);
        conn.setReadTimeout(30 * 1000);
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            byte[] data = FileUtils.readStream(conn.getInputStream());
            save(url, data);
            return data;
        } finally {
            conn.disconnect();
        }
    }

    private void save(String url, byte[] data) {
        if (!SDCardUtil.isAvailable()) {
            return;
        }
        File dir = new File(SDCardUtil.getSDCardDir() + "/" + ImageSDcardCache.BASE_FILE_DIRECTORY);
        dir.mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(new File(dir, Md5Util.md5(url)));
            out.write(data);
            out.close();
        } catch (IOException e) {
            // the cache is optional: the bytes are still returned
        }
    }
}
