/*
 * Shows a cube panorama whose six face images are named in a JSON string passed in the launching
 * intent under "content", fetching the images one at a time. parseConfig reads that string and
 * builds the face URL lists, and startLoading picks the first chain to run: hotspot images, then
 * thumbnails, then full-size faces. Each finished load calls onLoadResult, which asks
 * nextMissingUrl for the next missing URL of the same type and either loads it or, once a set is
 * complete, posts a message to the handler. loadPanorama writes a cached set onto the cube faces
 * and adds the hotspots. The byte maps, URL lists, flags and the single loadTask are shared state,
 * and onNewIntent and onDestroy tear it down.
 */
package com.dalretra.shoppingwidget.widget;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.panoramagl.PLCubicPanorama;
import com.panoramagl.PLIPanorama;
import com.panoramagl.PLImage;
import com.panoramagl.PLView;
import com.panoramagl.enumeration.PLCubeFaceOrientation;
import com.panoramagl.hotspots.PLHotspot;
import com.panoramagl.utils.PLUtils;
import com.dalretra.mdm.util.ResourcesUtil;
import com.dalretra.shoppingwidget.download.Net;
import com.dalretra.shoppingwidget.gif.GifDecodeListener;
import com.dalretra.shoppingwidget.gif.GifDecoder;
import com.dalretra.shoppingwidget.greendroid.util.GDUtils;
import com.dalretra.shoppingwidget.model.Hotspot;
import com.dalretra.shoppingwidget.parser.HotspotItemParser;
import com.dalretra.shoppingwidget.parser.JsonListParser;
import com.dalretra.shoppingwidget.util.RUtils;
import com.dalretra.shoppingwidget.util.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * As a PLView subclass with activity lifecycle callbacks, it receives intents directly, and
 * GifDecodeListener lets GifDecoder report decoded animated hotspot images back through
 * onDecodeFinished.
 */
public class PanoramaActivity  extends PLView implements GifDecodeListener
{
    private static final String TAG = "PanoramaActivity";
    private String content;
    /**
     * GL context captured by loadPanorama from getCurrentGL and passed to panorama.clearPanorama
     * during teardown, so it stays null until loadPanorama has run once.
     */
    private GL10 gl;
    // 全景类型
    private static String panoramaType = "1";
    // 全景
    private PLIPanorama panorama;
    /**
     * Cube that receives faces when the view holds no panorama yet; it is created lazily in
     * loadPanorama and set to null on teardown, so each new content gets a fresh one.
     */
    private PLCubicPanorama cubicPanorama;
    /**
     * Only one download runs at a time: loadImage cancels this task before it starts another, and
     * a cancelled AsyncTask never reaches onPostExecute, so a replaced download never reports to
     * onLoadResult.
     */
    private LoadImageTask loadTask;
    /**
     * Set to the activity itself in onCreate; it is used for toasts and for GDUtils.getImageCache.
     */
    Context context;
    // 默认全景锁定角度
    private float alpha = 0, theta = 0;
    // 全景原型图 URL地址列表
    private ArrayList big;
    // 全景代缩略图 URL地址列表
    private ArrayList small;
    // 全景原型图 缓存列表
    HashMap bigImgs;
    // 全景代缩略图 缓存列表
    HashMap smallImgs;
    // 热点背景图图 缓存列表
    HashMap spotImgs;
    // 热点列表
    private ArrayList hotspots;
    // TYPE-文件类别
    // 全景原型图
    private int typeBig = 1;
    // 全景代缩略图
    private int typeSmall = 2;
    // 热点背景图
    private int typeSpot = 3;
    // 本地默认图
    private int typeDefault = 4;
    // 异常情况
    private int typeError = 5;
    // 是否有热点
    private boolean hasSpots = false;
    // 代缩略是否可用
    private boolean smallReady = false;
    // 结束标志
    private static String endMarker = "END";
    private int backgroundColor = 0x123456;
    // 是否退出
    boolean released = false;
    // 六个面的标识
    private String[] faces = {"f", "b", "l", "r", "u", "d"};
    
    /**
     * Back button from the overlay layout; it is looked up in onGLContextCreated after that layout
     * is added, and it finishes the activity when tapped.
     */
    private ImageView backLogo;

    // 下载监听
    private Handler handler = new PanoramaHandler(this);

    /**
     * 获取下一个网络资源的URL地址
     *
     * @param type
     *            请求下载图片 类型
     * @return 空. 可供下载 返回URL类型值.已下载完 返回结束标志
     */
    private String nextMissingUrl(int type)
    {
        // Returns the first missing URL of the given type, or endMarker when nothing of that type
        // is missing; for a type outside 1 to 3 it stays empty.
        String next = "";
        // 所有图片/热点 均下载完毕
        boolean isEmpty = true;
        // The case labels 1, 2 and 3 must stay equal to typeBig, typeSmall and typeSpot, which
        // callers pass here; the same rule holds for the switches in LoadImageTask.onPostExecute
        // and onLoadResult.
        switch (type) {
        // 下载全景原画
        case 1:
        {
            // The list is scanned in order, so faces are fetched front, back, left, right, up,
            // down, the order in which addFaceUrls built them.
            int length = big.size();
            // 原画未下载完全
            if (bigImgs.size() < length) {
                // 寻找下一个未下载资源
                for (int i = 0; i < length; i++) {
                    if (!bigImgs.containsKey(big.get(i))) {
                        next = (String) big.get(i);
                        isEmpty = false;
                        break;
                    }
                }
                // Reached when the map is smaller than the list but already holds every URL in it,
                // as happens with duplicate URLs. Six entries with two equal ones give at most
                // five keys, so the size test keeps passing, the loop finds nothing, and END is
                // returned instead of asking for the same URL again.
                if (isEmpty) {
                    next = endMarker;
                }
            }
            else {
                // 所有原画均已下载完
                next = endMarker;
            }
        }
            break;
        // 下载全景代缩略
        case 2:
        {
            int length = small.size();
            // 缩略图未下载完全
            if (smallImgs.size() < length) {
                // 寻找下一个未下载资源
                for (int i = 0; i < length; i++) {
                    if (!smallImgs.containsKey(small.get(i))) {
                        next = (String) small.get(i);
                        isEmpty = false;
                        break;
                    }
                }
                if (isEmpty) {
                    next = endMarker;
                }
            }
            else {
                // 所有缩略图均已下载完
                next = endMarker;
            }
        }
            break;
        // 下载热点背景图
        case 3:
        {
            // Hotspot images are keyed by each spot's image URL, so spots that share a URL need
            // one download. A spot whose getImageUrl is null can come back as next, because
            // HashMap accepts null keys, and onLoadResult treats that null as the end of the
            // chain.
            int length = hotspots.size();
            // 热点图未下载完全
            if (spotImgs.size() < length) {
                // 寻找下一个未下载资源
                for (int i = 0; i < length; i++) {
                    if (!spotImgs.containsKey(((Hotspot) hotspots.get(i))
                            .getImageUrl())) {
                        next = ((Hotspot) hotspots.get(i)).getImageUrl();
                        isEmpty = false;
                        break;
                    }
                }
                if (isEmpty) {
                    next = endMarker;
                }
            }
            else {
                // 所有热点图均已下载完
                next = endMarker;
            }
        }
            break;
        default:
            break;
        }
        return next;
    }

    /**
     * 初始化缓存对象
     */
    private void initCaches()
    {
        // onCreate and onNewIntent call this before parseConfig, because loadImage and
        // LoadImageTask put bytes into these maps without null checks.
        bigImgs = new HashMap();
        smallImgs = new HashMap();
        spotImgs = new HashMap();
    }

    /**
     * 加载图片逻辑
     */
    class LoadImageTask extends AsyncTask<String, Void, byte[]>
    {
        /**
         * type and url are written in doInBackground and read in onPostExecute; AsyncTask makes
         * fields set in the background step visible to the UI-thread callback.
         */
        int type = 0;
        String url = "";

        @Override
        protected byte[] doInBackground(String... params)
        {
            byte[] data = null;
            try {
                // params[0] is the numeric type that loadImage formats with String.valueOf, and
                // params[1] is the URL. If parsing throws, type stays 0, onLoadResult reaches only
                // its default branch, and the chain stops.
                type = Integer.valueOf(params[0]);
                url = params[1];

                // Any exception from the download leaves data null, which onPostExecute reports as
                // a failed load.
                data = new Net().downloadResource(PanoramaActivity.this, url);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return data;
        }

        @Override
        protected void onPostExecute(byte[] result)
        {
            // The bytes are stored under their URL before onLoadResult runs, because
            // nextMissingUrl decides what is still missing by checking these maps.
            if (result != null) {
                switch (type) {
                // TYPE_IMG_BIG
                case 1:
                {
                    bigImgs.put(url, result);
                }
                    break;
                // TYPE_IMG_SMALL
                case 2:
                {
                    smallImgs.put(url, result);
                }
                    break;
                // TYPE_IMG_SPOT
                case 3:
                {
                    spotImgs.put(url, result);
                }
                    break;
                default:
                    break;
                }
                onLoadResult(type, url, true);
            }
            else {
                onLoadResult(type, url, false);
            }
            super.onPostExecute(result);
        }

        /**
         * A cancelled task ends here instead of in onPostExecute, so no result is reported for it.
         */
        @Override
        protected void onCancelled()
        {
            super.onCancelled();
        }
    }

    /**
     * Looks the URL up in the GDUtils image cache first. A hit stores the bytes and reports
     * success synchronously, so a fully cached set is walked by direct recursion through
     * onLoadResult without any task. A miss starts a LoadImageTask. Null or empty URLs are
     * reported as failures at once.
     */
    private void loadImage(int type, String url)
    {
        if (url != null && !url.equalsIgnoreCase("")) {
            if (url != null) {
                String[] params;
                // 根据URL地址获取流文件
                byte[] data = GDUtils.getImageCache(context).getByte(url, false);
                if (type == typeBig) {
                    if (data != null) {
                        bigImgs.put(url, data);
                        onLoadResult(type, url, true);
                    }
                    // 未下载
                    if (data == null) {
                        // 加载图片
                        if (this.loadTask != null) {
                            this.loadTask.cancel(true);
                        }
                        // The type travels as a string because the task's parameters are all
                        // String; doInBackground parses it back with Integer.valueOf.
                        params = new String[2];
                        params[0] = String.valueOf(type);
                        params[1] = url;
                        loadTask = new LoadImageTask();
                        loadTask.execute(params);
                    }
                }
                // The three blocks differ only in the target map. A type other than typeBig,
                // typeSmall or typeSpot passes all of them, and nothing is reported.
                if (type == typeSmall) {
                    if (data != null) {
                        smallImgs.put(url, data);
                        onLoadResult(type, url, true);
                    }
                    // 未下载
                    if (data == null) {
                        // 加载图片
                        if (this.loadTask != null) {
                            this.loadTask.cancel(true);
                        }
                        params = new String[2];
                        params[0] = String.valueOf(type);
                        params[1] = url;
                        loadTask = new LoadImageTask();
                        loadTask.execute(params);
                    }
                }
                if (type == typeSpot) {
                    if (data != null) {
                        spotImgs.put(url, data);
                        onLoadResult(type, url, true);
                    }
                    // 未下载
                    if (data == null) {
                        // 加载图片
                        if (this.loadTask != null) {
                            this.loadTask.cancel(true);
                        }
                        params = new String[2];
                        params[0] = String.valueOf(type);
                        params[1] = url;
                        loadTask = new LoadImageTask();
                        loadTask.execute(params);
                    }
                }
            }
        }
        else {
            // An empty URL counts as a failed load: for full-size faces it sends typeError, for
            // thumbnails it falls back to full-size faces, and for hotspots it drops hotspots
            // altogether.
            onLoadResult(type, url, false);
        }

    }

    /**
     * Moves the download chain forward for one type. On success it fetches the next missing URL of
     * that type or, when none is left, decides what to announce or fetch next; on failure it falls
     * back. It is entered from onPostExecute and also recursively from loadImage on cache hits.
     */
    private synchronized void onLoadResult(int type, String url, boolean result)
    {
        Log.i(TAG, "download" + type + result + " url" + url);
        switch (type) {
        case 1:
        {
            // 全景原图下载
            if (result) {
                // Full-size faces are the last link of every chain.
                String next = nextMissingUrl(typeBig);
                // 所有资源文件已下载完毕
                if (next.equals(endMarker) || released) {
                    // 加载原图全景
                    Message msg = new Message();
                    // A complete full-size set is announced with what = typeBig after 1500 ms. The
                    // released flag also ends the chain, so once it is set no further URL is
                    // requested.
                    msg.what = typeBig;
                    handler.sendMessageDelayed(msg, 1500);
                }
                else {
                    // 下载下一个资源文件
                    loadImage(type, next);
                }
            }
            // 下载异常处理
            else {
                Message msg = new Message();
                // Any failed full-size face stops the whole set.
                msg.what = typeError;
                handler.sendMessage(msg);
            }

        }
            break;
        case 2:
        {
            // 全景代缩略图 下载
            if (result) {
                // Thumbnails come before full-size faces in the chain.
                String next = nextMissingUrl(typeSmall);
                // 所有资源文件已下载完毕
                if (next.equals(endMarker) || released) {
                    // 如果原图全部缓存，加载原图
                    if (big != null && big.size() > 0) {
                        // When every full-size face is already in the image cache, the thumbnail
                        // message is skipped: loading big.get(0) then fills bigImgs from the cache
                        // by recursion and posts typeBig directly.
                        if (allFacesCached(big)) {
                            loadImage(typeBig, (String) big.get(0));
                            return;
                        }
                        // 加载缩略图全景
                        Message msg = new Message();
                        // Otherwise the thumbnail set is announced with what = typeSmall after
                        // 1000 ms while full-size faces download, and typeBig follows, with its
                        // own 1500 ms delay, after the last face arrives.
                        msg.what = typeSmall;
                        handler.sendMessageDelayed(msg, 1000);
                        loadImage(typeBig, (String) big.get(0));
                    }
                    else {
                        // With no full-size URLs, only the thumbnail set is announced.
                        Message msg = new Message();
                        msg.what = typeSmall;
                        handler.sendMessageDelayed(msg, 1000);
                    }
                }
                else {
                    // 下载下一个资源文件
                    loadImage(type, next);
                }
            }
            // 下载异常处理
            else {
                // With smallReady cleared, startLoading either restarts at the first hotspot or
                // goes straight to full-size faces; in both cases the chain ends on full-size
                // faces instead of thumbnails.
                smallReady = false;
                startLoading();
            }
        }
            break;
        case 3:
        {
            // 热点全景图下载
            if (result) {
                // Hotspot images are fetched before any faces because addHotspots, which runs once
                // full-size faces are loaded, reads them from spotImgs. When the spots are done,
                // the branches below choose cached full-size faces first, then thumbnails, then a
                // full-size download.
                String next = nextMissingUrl(typeSpot);
                // 所有资源文件已下载完毕
                if (next == null || next.equals(endMarker) || released) {
                    // 如果原图全部缓存，加载原图
                    if (big != null && big.size() > 0 && allFacesCached(big)) {
                        loadImage(typeBig, (String) big.get(0));
                    }
                    else if (smallReady) {
                        if (small != null && small.size() > 0) {
                            loadImage(typeSmall, (String) small.get(0));
                        }

                    }
                    else if (!smallReady && big != null && big.size() > 0) {
                        loadImage(typeBig, (String) big.get(0));
                    }

                }
                else {
                    // 下载下一个资源文件
                    loadImage(type, next);
                }

            }
            // 下载异常处理
            else {
                // Clearing hasSpots makes startLoading skip hotspots and makes addHotspots add
                // none, so a single failed spot image drops every hotspot.
                hasSpots = false;
                startLoading();
            }

        }
            break;
        default:
            break;
        }
    }

    /**
     * Reads the panorama description and, when it names six full-size faces, starts the download
     * chain. An early return leaves nothing loading beyond the typeDefault message that onCreate
     * and onNewIntent queue before calling this.
     */
    private void parseConfig(String content)
    {
        try {
            JSONObject jsonObject = new JSONObject(content);
            Log.i("JSONData", jsonObject.toString());

            // A type value other than "1", compared without regard to case, rejects the content
            // with a toast; a missing type key is accepted.
            if (jsonObject.has("type") && (jsonObject.getString("type") != null)
                    && !jsonObject.getString("type").equalsIgnoreCase(panoramaType)) {
                Toast.makeText(context, "全景类型不正确,请重新上传", Toast.LENGTH_SHORT).show();
                return;
            }
            if (jsonObject.has("theta") && (jsonObject.getString("theta") != null)) {
                theta = (float) jsonObject.optDouble("theta", 0);
                // An empty or non-numeric value reads as 0. This is written as a negated <= so
                // that NaN, which fails every comparison, is also reset to 0. Valid theta is -180
                // to 180.
                if (!(Math.abs(theta) <= 180)) {
                    theta = 0;
                }
            }
            // alpha is held to -90..90 in the same way theta is held to -180..180, with
            // out-of-range and NaN values reset to 0; both are applied later through
            // camera.lookAt(alpha, theta).
            if (jsonObject.has("alpha") && (jsonObject.getString("alpha") != null)) {
                alpha = (float) jsonObject.optDouble("alpha", 0);
                if (!(Math.abs(alpha) <= 90)) {
                    alpha = 0;
                }
            }
            if (jsonObject.has("imgPath")) {
                String imgPath = jsonObject.getString("imgPath");
                if (imgPath == null || imgPath.equalsIgnoreCase("")) {
                    showNoData();
                    return;
                }
                big = new ArrayList();
                small = new ArrayList();
                // 根据屏幕宽度选择原图尺寸
                int screenWidth = ScreenUtils.getScreenWidth(this);

                // The starting 128 is always replaced: a width of 320 or less gives 256, up to 480
                // gives 512, and anything wider gives 1024. On a screen 720 pixels wide, for
                // example, the full-size faces are requested at 1024X1024.
                int sizeBig = 128;
                if (screenWidth <= 320) {
                    sizeBig = 256;
                }
                else if (screenWidth <= 480) {
                    sizeBig = 512;
                }
                else {
                    sizeBig = 1024;
                }
                // 缩略图尺寸
                int sizeSmall = 128;
                // Both lists get the six faces, in the same order, from one imgPath; they differ
                // only in the size part of each name.
                addFaceUrls(big, imgPath, sizeBig);
                addFaceUrls(small, imgPath, sizeSmall);
            }

            // Six full-size URLs are required, and the thumbnail set is used only if it also has
            // six.
            if (big != null && big.size() == 6) {
                if (small != null && small.size() == 6) {
                    smallReady = true;
                }
                else {
                    smallReady = false;
                }
            }
            else {
                showNoData();
                return;
            }

            // Each content carries only its own hotspots: they are cleared, then set from this key.
            hotspots = null;
            hasSpots = false;
            if (jsonObject.has("hotspots") && (jsonObject.getJSONArray("hotspots") != null)) {
                JSONArray hotspotArray = jsonObject.getJSONArray("hotspots");
                Log.i("Spots", "Parser");
                // The parsed list is what the spot chain and addHotspots treat as Hotspot items; a
                // null or empty result leaves hasSpots false.
                hotspots = new JsonListParser(new HotspotItemParser()).parse(hotspotArray);
                if (hotspots != null && hotspots.size() > 0) {
                    hasSpots = true;
                }
                else {
                    hasSpots = false;
                }
            }

            // Reached only with six full-size URLs, so startLoading always has a first face to
            // request when neither spots nor thumbnails apply.
            startLoading();
        }
        catch (JSONException e) {
            // A malformed content string shows the no-data toast, and nothing is loaded.
            e.printStackTrace();
            showNoData();
        }
    }

    /**
     * Splits imgPath at its last dot and appends six names in face order f, b, l, r, u, d, which
     * loadPanorama maps by index to Front, Back, Left, Right, Up and Down. For example,
     * "pano/room.jpg" with size 512 yields "pano/room_f_512X512.jpg" first and
     * "pano/room_d_512X512.jpg" last. A null or empty path adds nothing.
     */
    private static void addFaceUrls(ArrayList list, String imgPath, int size)
    {
        if (imgPath != null && !imgPath.equals("")) {
            int indexPoint = imgPath.lastIndexOf(".");
            String prefix = imgPath.substring(0, indexPoint);
            String suffix = imgPath.substring(indexPoint + 1);
            if (imgPath != null && prefix != null && suffix != null) {
                // 前
                list.add(prefix + "_f_" + size + "X" + size + "." + suffix);
                // 后
                list.add(prefix + "_b_" + size + "X" + size + "." + suffix);
                // 左
                list.add(prefix + "_l_" + size + "X" + size + "." + suffix);
                // 右
                list.add(prefix + "_r_" + size + "X" + size + "." + suffix);
                // 上
                list.add(prefix + "_u_" + size + "X" + size + "." + suffix);
                // 下
                list.add(prefix + "_d_" + size + "X" + size + "." + suffix);
            }
        }
    }

    /**
     * Checks the GDUtils image cache, not bigImgs, for each URL, and returns false at the first
     * miss. An empty list returns true, so callers test big.size() > 0 before calling it.
     */
    private boolean allFacesCached(ArrayList uris)
    {
        for (int i = 0; i < uris.size(); i++) {
            if ((GDUtils.getImageCache(context).get((String) uris.get(i), false)) == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Picks the first link of the chain: hotspot images when hasSpots is set, otherwise thumbnails
     * when smallReady is set, otherwise full-size faces. onLoadResult continues from there and
     * calls this again after a thumbnail or hotspot failure, once it has cleared the matching
     * flag.
     */
    private void startLoading()
    {
        Log.i(TAG, "startDown");
        if (hasSpots && this.hotspots != null) {
            Log.i(TAG, "startDownSpot");
            // 先下载热点
            loadImage(typeSpot, ((Hotspot) hotspots.get(0)).getImageUrl());
            return;
        }
        else if (!hasSpots) {
            // 如果有缩略图，优先加载缩略图
            if (smallReady && small != null) {
                Log.i(TAG, "startTYPE_IMG_SMALL");
                loadImage(typeSmall, (String) this.small.get(0));
                return;
            }
            else if (!smallReady && big != null) {
                // 无缩略图
                if (big != null && big.size() > 0) {
                    Log.i(TAG, "startTYPE_IMG_BIG");
                }
                // parseConfig only gets here with six full-size URLs, so big.get(0) exists.
                loadImage(typeBig, (String) this.big.get(0));
                return;
            }
        }
    }

    /**
     * 加载全景
     *
     * @param type
     */
    final synchronized void loadPanorama(int type)
    {
        // Writes one cached set onto the six cube faces: type 1 from bigImgs, type 2 from
        // smallImgs, type 4 from bundled raw images. When the view already holds a panorama, its
        // faces are replaced in place; otherwise the shared cubicPanorama gets them and is
        // installed with reset and setPanorama. Other types change no faces. Every path that does
        // not return early ends by pointing the camera and installing a listener.
        Log.i(TAG, "LOADPANORAMA IMG" + System.currentTimeMillis());
        // The GL context is refreshed on every call and kept for clearPanorama during teardown.
        gl = this.getCurrentGL();
        if (cubicPanorama == null) {
            cubicPanorama = new PLCubicPanorama();
        }
        switch (type) {
        case 1:
        {
            // setBlocked(true) stays in force while the faces are swapped; it is set back to false
            // only after hotspots are added.
            this.setBlocked(true);
            // Faces are looked up by big.get(i), so index i must match the f, b, l, r, u, d order
            // from addFaceUrls. The cast relies on the installed panorama being cubic, which holds
            // because this class only passes cubicPanorama to setPanorama.
            if (this.getPanorama() != null && bigImgs != null && bigImgs.size() == 6) {
                ((PLCubicPanorama) getPanorama())
                        .setImage(gl,
                                PLImage.imageWithBuffer((byte[]) bigImgs.get(big.get(0))),
                                PLCubeFaceOrientation.PLCubeFaceOrientationFront);
                ((PLCubicPanorama) getPanorama())
                        .setImage(gl,
                                PLImage.imageWithBuffer((byte[]) bigImgs.get(big.get(1))),
                                PLCubeFaceOrientation.PLCubeFaceOrientationBack);
                ((PLCubicPanorama) getPanorama())
                        .setImage(gl,
                                PLImage.imageWithBuffer((byte[]) bigImgs.get(big.get(2))),
                                PLCubeFaceOrientation.PLCubeFaceOrientationLeft);
                ((PLCubicPanorama) getPanorama())
                        .setImage(gl,
                                PLImage.imageWithBuffer((byte[]) bigImgs.get(big.get(3))),
                                PLCubeFaceOrientation.PLCubeFaceOrientationRight);
                ((PLCubicPanorama) getPanorama())
                        .setImage(gl,
                                PLImage.imageWithBuffer((byte[]) bigImgs.get(big.get(4))),
                                PLCubeFaceOrientation.PLCubeFaceOrientationUp);
                ((PLCubicPanorama) getPanorama())
                        .setImage(gl,
                                PLImage.imageWithBuffer((byte[]) bigImgs.get(big.get(5))),
                                PLCubeFaceOrientation.PLCubeFaceOrientationDown);
            }
            else {
                if (bigImgs != null && bigImgs.size() == 6) {
                    cubicPanorama
                            .setImage(gl,
                                    PLImage.imageWithBuffer((byte[]) bigImgs.get(big.get(0))),
                                    PLCubeFaceOrientation.PLCubeFaceOrientationFront);
                    cubicPanorama
                            .setImage(gl,
                                    PLImage.imageWithBuffer((byte[]) bigImgs.get(big.get(1))),
                                    PLCubeFaceOrientation.PLCubeFaceOrientationBack);
                    cubicPanorama
                            .setImage(gl,
                                    PLImage.imageWithBuffer((byte[]) bigImgs.get(big.get(2))),
                                    PLCubeFaceOrientation.PLCubeFaceOrientationLeft);
                    cubicPanorama
                            .setImage(gl,
                                    PLImage.imageWithBuffer((byte[]) bigImgs.get(big.get(3))),
                                    PLCubeFaceOrientation.PLCubeFaceOrientationRight);
                    cubicPanorama
                            .setImage(gl,
                                    PLImage.imageWithBuffer((byte[]) bigImgs.get(big.get(4))),
                                    PLCubeFaceOrientation.PLCubeFaceOrientationUp);
                    cubicPanorama
                            .setImage(gl,
                                    PLImage.imageWithBuffer((byte[]) bigImgs.get(big.get(5))),
                                    PLCubeFaceOrientation.PLCubeFaceOrientationDown);
                    panorama = cubicPanorama;
                    if (panorama != null && bigImgs != null && bigImgs.size() > 0) {
                        reset();
                        setPanorama(panorama);
                    }
                } else {
                    // 网络资源不完整
                    showNoData();
                    return;
                }
                
                
            }
            // Hotspots are added only with the full-size set; a thumbnail set on its own shows
            // none.
            addHotspots();
            this.setBlocked(false);
            // Once full-size faces are on the cube, the thumbnail bytes are no longer read, so
            // they are dropped.
            if (smallImgs != null && smallImgs.size() > 0) {
                smallImgs.clear();
            }
        }
            break;
        case 2:
        {
            this.setBlocked(true);
            // Works like the full-size case, but both the URL list and the byte map must hold six
            // entries; an incomplete set returns without touching the cube or the camera.
            if (this.getPanorama() != null && small != null && small.size() == 6 && smallImgs != null
                    && smallImgs.size() == 6) {
                ((PLCubicPanorama) getPanorama())
                        .setImage(gl,
                                PLImage.imageWithBuffer((byte[]) smallImgs.get(small.get(0))),
                                PLCubeFaceOrientation.PLCubeFaceOrientationFront);
                ((PLCubicPanorama) getPanorama())
                        .setImage(gl,
                                PLImage.imageWithBuffer((byte[]) smallImgs.get(small.get(1))),
                                PLCubeFaceOrientation.PLCubeFaceOrientationBack);
                ((PLCubicPanorama) getPanorama())
                        .setImage(gl,
                                PLImage.imageWithBuffer((byte[]) smallImgs.get(small.get(2))),
                                PLCubeFaceOrientation.PLCubeFaceOrientationLeft);
                ((PLCubicPanorama) getPanorama())
                        .setImage(gl,
                                PLImage.imageWithBuffer((byte[]) smallImgs.get(small.get(3))),
                                PLCubeFaceOrientation.PLCubeFaceOrientationRight);
                ((PLCubicPanorama) getPanorama())
                        .setImage(gl,
                                PLImage.imageWithBuffer((byte[]) smallImgs.get(small.get(4))),
                                PLCubeFaceOrientation.PLCubeFaceOrientationUp);
                ((PLCubicPanorama) getPanorama())
                        .setImage(gl,
                                PLImage.imageWithBuffer((byte[]) smallImgs.get(small.get(5))),
                                PLCubeFaceOrientation.PLCubeFaceOrientationDown);
            }
            else {
                if (small != null && small.size() == 6 && smallImgs != null && smallImgs.size() == 6) {
                    cubicPanorama
                            .setImage(gl,
                                    PLImage.imageWithBuffer((byte[]) smallImgs
                                            .get(small.get(0))),
                                    PLCubeFaceOrientation.PLCubeFaceOrientationFront);
                    cubicPanorama.setImage(gl,
                            PLImage.imageWithBuffer((byte[]) smallImgs.get(small.get(1))),
                            PLCubeFaceOrientation.PLCubeFaceOrientationBack);
                    cubicPanorama.setImage(gl,
                            PLImage.imageWithBuffer((byte[]) smallImgs.get(small.get(2))),
                            PLCubeFaceOrientation.PLCubeFaceOrientationLeft);

                    cubicPanorama.setImage(gl,
                            PLImage.imageWithBuffer((byte[]) smallImgs.get(small.get(3))),
                            PLCubeFaceOrientation.PLCubeFaceOrientationRight);
                    cubicPanorama
                            .setImage(gl,
                                    PLImage.imageWithBuffer((byte[]) smallImgs.get(small.get(4))),
                                    PLCubeFaceOrientation.PLCubeFaceOrientationUp);
                    cubicPanorama.setImage(gl,
                            PLImage.imageWithBuffer((byte[]) smallImgs.get(small.get(5))),
                            PLCubeFaceOrientation.PLCubeFaceOrientationDown);
                    panorama = cubicPanorama;
                    if (panorama != null && smallImgs != null && smallImgs.size() > 0) {
                        reset();
                        setPanorama(panorama);
                    }
                }
                else {
                    return;
                }
            }
            this.setBlocked(false);
        }
            break;
        case 4:
        {
            this.setBlocked(true);
            // RUtils.getResourceId returns 0 for a missing raw resource. Both default_0, used for
            // the four sides and the top, and foot, used for the bottom, must exist.
            if (this.getPanorama() != null && RUtils.getResourceId("raw", "default_0") != 0
                    && RUtils.getResourceId("raw", "foot") != 0) {
                ((PLCubicPanorama) getPanorama())
                        .setImage(gl, PLImage.imageWithBitmap(PLUtils.getBitmap(this,
                                RUtils.getResourceId("raw", "default_0")), false),
                                PLCubeFaceOrientation.PLCubeFaceOrientationFront);
                ((PLCubicPanorama) getPanorama())
                        .setImage(gl, PLImage.imageWithBitmap(PLUtils.getBitmap(this,
                                RUtils.getResourceId("raw", "default_0")), false),
                                PLCubeFaceOrientation.PLCubeFaceOrientationBack);
                ((PLCubicPanorama) getPanorama())
                        .setImage(gl, PLImage.imageWithBitmap(PLUtils.getBitmap(this,
                                RUtils.getResourceId("raw", "default_0")), false),
                                PLCubeFaceOrientation.PLCubeFaceOrientationLeft);
                ((PLCubicPanorama) getPanorama())
                        .setImage(gl, PLImage.imageWithBitmap(PLUtils.getBitmap(this,
                                RUtils.getResourceId("raw", "default_0")), false),
                                PLCubeFaceOrientation.PLCubeFaceOrientationRight);
                ((PLCubicPanorama) getPanorama())
                        .setImage(gl, PLImage.imageWithBitmap(PLUtils.getBitmap(this,
                                RUtils.getResourceId("raw", "default_0")), false),
                                PLCubeFaceOrientation.PLCubeFaceOrientationUp);
                ((PLCubicPanorama) getPanorama()).setImage(gl,
                        PLImage.imageWithBitmap(PLUtils.getBitmap(this, RUtils.getResourceId("raw", "foot")),
                                false), PLCubeFaceOrientation.PLCubeFaceOrientationDown);
            }
            else {
                if (RUtils.getResourceId("raw", "default_0") != 0 && RUtils.getResourceId("raw", "foot") != 0) {
                    cubicPanorama
                            .setImage(
                                    gl,
                                    PLImage.imageWithBitmap(PLUtils.getBitmap(this,
                                            RUtils.getResourceId("raw", "default_0")), false),
                                    PLCubeFaceOrientation.PLCubeFaceOrientationFront);
                    cubicPanorama
                            .setImage(
                                    gl,
                                    PLImage.imageWithBitmap(PLUtils.getBitmap(this,
                                            RUtils.getResourceId("raw", "default_0")), false),
                                    PLCubeFaceOrientation.PLCubeFaceOrientationBack);
                    cubicPanorama
                            .setImage(
                                    gl,
                                    PLImage.imageWithBitmap(PLUtils.getBitmap(this,
                                            RUtils.getResourceId("raw", "default_0")), false),
                                    PLCubeFaceOrientation.PLCubeFaceOrientationLeft);

                    cubicPanorama
                            .setImage(
                                    gl,
                                    PLImage.imageWithBitmap(PLUtils.getBitmap(this,
                                            RUtils.getResourceId("raw", "default_0")), false),
                                    PLCubeFaceOrientation.PLCubeFaceOrientationRight);
                    cubicPanorama
                            .setImage(
                                    gl,
                                    PLImage.imageWithBitmap(PLUtils.getBitmap(this,
                                            RUtils.getResourceId("raw", "default_0")), false),
                                    PLCubeFaceOrientation.PLCubeFaceOrientationUp);
                    cubicPanorama.setImage(gl,
                            PLImage.imageWithBitmap(PLUtils.getBitmap(this, RUtils.getResourceId("raw", "foot")),
                                    false), PLCubeFaceOrientation.PLCubeFaceOrientationDown);
                    panorama = cubicPanorama;
                    if (panorama != null) {
                        reset();
                        setPanorama(panorama);
                    }
                }
                else {
                    return;
                }
            }
        }
            break;
        default:
            break;

        }
        // lookAt takes alpha first and theta second, the values parseConfig kept within ±90 and
        // ±180.
        if (panorama != null) {
            panorama.getCamera().lookAt(alpha, theta);
        }
        // A new ViewListener is installed on every call that reaches this point.
        setListener(new ViewListener(this));
    }

    // 退出
    @Override
    protected void onDestroy()
    {
        // released is set so that onLoadResult requests no further URLs. Then the running task is
        // cancelled, both cube objects clear their faces, and the byte maps are recycled through
        // RUtils and emptied.
        super.onDestroy();
        released = true;
        if (loadTask != null) {
            if (!loadTask.isCancelled()) {
                loadTask.cancel(true);
            }
        }
        // panorama is cleared with the GL context saved by loadPanorama, and cubicPanorama with
        // the current one.
        if (panorama != null) {
            panorama.clearPanorama(gl);
            panorama = null;
        }
        if (cubicPanorama != null) {
            cubicPanorama.clearPanorama(this.getCurrentGL());
            cubicPanorama = null;
        }
        if (bigImgs != null) {
            RUtils.recycle(bigImgs);
        }
        bigImgs.clear();
        if (smallImgs != null) {
            RUtils.recycle(smallImgs);
        }
        smallImgs.clear();
        if (spotImgs != null) {
            RUtils.recycle(spotImgs);
        }
        spotImgs.clear();
        // Emptying hotspots also makes onDecodeFinished drop GIF spots whose decoding finishes
        // after this point, because it checks hotspots.contains(spot).
        if (hotspots != null) {
            hotspots.clear();
        }
        System.gc();
    }

    // 无数据处理
    private void showNoData()
    {
        // Shown for content without six full-size face URLs, for malformed JSON, and for an
        // incomplete full-size set in loadPanorama.
        Toast.makeText(context, "暂无数据", Toast.LENGTH_SHORT).show();
    }

    /**
     * 热点点击处理
     *
     * @param id
     *            --热点ID
     */
    public void onSpotClick(long id)
    {
    }

    /**
     * 添加热点
     */
    private void addHotspots()
    {
        // Runs only while hasSpots holds, after full-size faces are set. Each spot's image is
        // taken from spotImgs by URL. Names ending in ".gif" go to a GifDecoder that reports back
        // through onDecodeFinished; the test is case-sensitive, so ".GIF" takes the still-image
        // path. Other names become a PLHotspot at once when their bytes are present.
        if (hasSpots && this.panorama != null) {
            for (int i = 0; i < hotspots.size(); i++) {
                Hotspot spot = (Hotspot) hotspots
                        .get(i);
                if (spot.getImageUrl() != null && !spot.getImageUrl().equalsIgnoreCase("")) {
                    if (spotImgs != null && spotImgs.size() > 0) {
                        byte[] bytes = (byte[]) spotImgs.get(spot.getImageUrl());
                        if (spot.getImageUrl().endsWith(".gif")) {
                            // start() decodes asynchronously and the hotspot is added later, in
                            // onDecodeFinished, so animated spots can appear after still ones.
                            new GifDecoder(bytes, PanoramaActivity.this, spot).start();
                            continue;
                        }
                        else if (bytes != null) {
                            // The spot id is parsed with Long.parseLong, so it must be a decimal
                            // number. Pitch and yaw come from the spot, and the last two arguments
                            // are 0.08 each, the same values used for animated spots.
                            PLHotspot plHotspot = new PLHotspot(Long.parseLong(spot.getId()),
                                    PLImage.imageWithBuffer(bytes), (float) spot.getPitch(),
                                    (float) spot.getYaw(), 0.08f, 0.08f);
                            panorama.addHotspot(plHotspot);
                        }
                    }
                }
            }

        }
    }

    /**
     * Only a result with isGif true and flag -1 is used; any other combination adds nothing. Each
     * decoded frame becomes one PLImage, in frame order, and together the frames form one animated
     * PLHotspot at the spot's pitch and yaw.
     */
    @Override
    public final void onDecodeFinished(final Hotspot spot, boolean isGif, int flag, GifDecoder decoder)
    {
        if (isGif && flag == -1) {
            // A GIF that decodes to zero frames adds no hotspot.
            if (decoder.getFrameCount() > 0) {
                PLImage[] images = new PLImage[decoder.getFrameCount()];
                for (int i = 0; i < images.length; i++) {
                    images[i] = PLImage.imageWithBitmap(decoder.getFrame(i));
                }
                final PLHotspot plHotspot = new PLHotspot(Long.parseLong(spot.getId()), images,
                        (float) spot.getPitch(), (float) spot.getYaw(), 0.08f, 0.08f);
                // The decoder calls this on its own thread: the hotspot is added on the UI thread,
                // and only while the panorama is up and the spot is one of the current content's.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        if (panorama != null && hotspots != null && hotspots.contains(spot)) {
                            panorama.addHotspot(plHotspot);
                        }
                    }
                });
            }
        }
    }

    // 初始化
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The no-title feature is requested right after super.onCreate, because Android only
        // accepts requestFeature before content is added.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.context = PanoramaActivity.this;
        // ResourcesUtil gets the application context only when it has none yet.
        if (ResourcesUtil.mContext == null) ResourcesUtil.initMContext(getApplicationContext());
        // 解析内容
        this.content = getIntent().getStringExtra("content");
        // The caches must exist before parseConfig, which can start downloads and store cache hits
        // synchronously.
        this.initCaches();
        // 初始化默认图
        Message msg = new Message();
        msg.what = typeDefault;
        // It is sent without delay before parseConfig, so the default cube is queued ahead of any
        // delayed thumbnail or full-size message.
        handler.sendMessage(msg);
        parseConfig(content);
    }

    @Override
    protected void onGLContextCreated(GL10 gl)
    {
        // The overlay with the zoom and back controls is added once the GL context exists, on top
        // of the panorama view.
        super.onGLContextCreated(gl);
        // The layout and view ids are resolved by name through RUtils.
        View view = this.getLayoutInflater().inflate(RUtils.getResourceId("layout",
                "panorama"), null);
        addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        ZoomControls zoom = (ZoomControls) view.findViewById(RUtils.getResourceId("id", "zoomControls"));
        // backLogo is found through the activity after addContentView, so it must belong to the
        // panorama layout just added.
        backLogo = (ImageView) findViewById(RUtils.getResourceId("id", "back_logo"));
        // Zoom in multiplies the field of view by 0.5 and zoom out by 2.0, so one press of each
        // returns to the starting value. Both read the panorama field at click time.
        zoom.setOnZoomInClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v)
                {
                    panorama.getCamera().setFovMultiply(0.5f);
                    
                }
            });
        zoom.setOnZoomOutClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v)
            {
                panorama.getCamera().setFovMultiply(2.0f);                
            }
        });

        backLogo.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }
    // 重新加载
    @Override
    protected void onNewIntent(Intent intent)
    {
        // setIntent makes getIntent return the new intent, which the content read below depends
        // on.
        super.onNewIntent(intent);
        this.setIntent(intent);
        // 清空Panarome 原图
        released = true;
        // The teardown matches onDestroy, with three differences: panorama is cleared but kept,
        // hotspots are left for parseConfig to replace, and released is set back to false so the
        // new chain can run.
        if (loadTask != null) {
            if (!loadTask.isCancelled()) {
                loadTask.cancel(true);
            }
        }
        if (panorama != null) {
            panorama.clearPanorama(gl);
        }
        if (cubicPanorama != null) {
            cubicPanorama.clearPanorama(this.getCurrentGL());
            cubicPanorama = null;
        }
        if (bigImgs != null) {
            RUtils.recycle(bigImgs);
        }
        bigImgs.clear();
        if (smallImgs != null) {
            RUtils.recycle(smallImgs);
        }
        smallImgs.clear();
        if (spotImgs != null) {
            RUtils.recycle(spotImgs);
        }
        spotImgs.clear();
        // 系统接管
        System.gc();
        // 解析内容
        released = false;
        Log.i("Panorama", "clean---");
        this.content = getIntent().getStringExtra("content");
        // Follows the same order as onCreate: new caches, then the typeDefault message, then
        // parseConfig for the new content.
        this.initCaches();
        Log.i("Panorama", "init---" + content);
        // 初始化默认图
        Message msg = new Message();
        msg.what = typeDefault;
        handler.sendMessage(msg);
        parseConfig(content);

    }

    @Override
    protected void onPause()
    {
        super.onPause();

    }

    @Override
    protected void onResume()
    {
        super.onResume();

    }
}
