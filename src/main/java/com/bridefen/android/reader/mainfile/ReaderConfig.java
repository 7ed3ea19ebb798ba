/*
 * Holds the reader's process-wide settings as static fields that other classes read directly.
 * loadFromResources fills them from the app's string resources, and the configLoaded flag makes
 * its body run only once per process. loadFromJson has no such guard and overwrites the fields it
 * knows from a JSON string, so calling it after the resource load lets JSON values take over. A
 * flag key missing from the JSON resets that flag to false, and a missing string key resets the
 * string to empty. The display mode is the exception: it keeps its previous value when the JSON
 * gives none.
 */
package com.bridefen.android.reader.mainfile;

import android.annotation.SuppressLint;
import android.content.Context;

import com.bridefen.android.pad.test.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ReaderConfig {

    public static final String CONFIG_FILE_NAME = "read_config";

    /**
     * 从sdcard读取资源
     */
    public static int readFromSdcard;

    /**
     * 屏幕方向，横屏，竖屏
     */
    public static int orientation;

    /**
     * Display modes: center, actual size, crop.
     */
    public static final String DISPLAY_MODE_CENTER = "0";
    public static final String DISPLAY_MODE_ACTUAL_SIZE = "1";
    /**
     * These strings are compared to displayMode with equals in ReaderManager.applyDisplayMode, so
     * "2" or any other unmatched value is laid out the same way as center.
     */
    public static final String DISPLAY_MODE_CROP = "3";

    public static int displayFlags;

    /**
     * 是否显示广告
     */
    public static boolean adEnabled;

    /**
     * 日志开关
     */
    public static boolean logEnabled;

    /**
     * Only loadFromResources sets the HTML MIME type and encoding; loadFromJson never touches
     * them.
     */
    public static String htmlMimeType;

    public static String htmlEncoding;

    /**
     * 是否为手机
     */
    public static boolean isPhone;

    /**
     * 缩小图片到fit屏幕
     */
    public static boolean imageZoomOut;

    /**
     * Neither loader changes this font size, so it stays at 16 unless code elsewhere assigns it.
     */
    public static int defaultFontSize = 16;

    /**
     * 放大HTML元素到fit屏幕
     */
    public static boolean pageZoomIn = false;

    /**
     * 是否显示版权页
     */
    public static boolean copyRightPage = false;

    /**
     * 是否显示菜单项目
     */
    public static boolean firstAppearMenu;

    /**
     * 是否显示菜单栏
     */
    public static boolean menuVisible;

    /**
     * 底部是否显示菜单栏
     */
    public static boolean bottomMenu;

    /**
     * 是否显示第一页
     */
    public static boolean showFirstPage;

    /**
     * 菜单栏是否自动消失
     */
    public static boolean autoDisappear;

    /**
     * 图书的key
     */
    public static String bookKey;

    /**
     * 图书路径
     */
    public static String bookPath;

    /**
     * 运行日志路径
     */
    public static String logPath;

    /**
     * partFlip, fillWithPic and shareFunction have no entry in configKeys, so only the resource
     * load can set them.
     */
    public static boolean partFlip;

    public static boolean fillWithPic;

    public static boolean shareFunction;

    /**
     * Must be non-null before ReaderManager.applyDisplayMode runs, because that method calls
     * equals on it.
     */
    public static String displayMode;

    public static final String[] configKeys = { "phone_or_pad",
            "readFromSdcard", "MyLogContorl", "ADContorl", "Image_Zoom_Out",
            "page_zoom_in", "CopyRight_Page", "first_appear_menu",
            "menu_visible", "bottom_menu", "book_key", "book_path", "log_path",
            "display_mode" };

    private static ReaderConfig instance;

    /**
     * Set during the first loadFromResources call; later calls skip every resource read.
     */
    private static boolean configLoaded = false;

    @SuppressLint("UseValueOf")
    public static ReaderConfig loadFromResources(Context context) {

        if (!configLoaded) {

            // The Integer constructor throws NumberFormatException if the resource text is not a
            // whole number. Boolean.parseBoolean in the lines below yields true only for "true" in
            // any letter case.
            readFromSdcard = new Integer(context.getString(R.string.readFromSdcard));
            adEnabled = Boolean.parseBoolean(context
                    .getString(R.string.ADContorl));
            htmlMimeType = context
                    .getString(R.string.HTML_PAGE_MIME_TYEP);
            htmlEncoding = context
                    .getString(R.string.HTML_PAGE_ENCODING);
            imageZoomOut = Boolean.parseBoolean(context
                    .getString(R.string.Image_Zoom_Out));
            isPhone = Boolean.parseBoolean(context
                    .getString(R.string.phone_or_pad));

            configLoaded = true;

            logEnabled = Boolean
                    .parseBoolean(context.getString(R.string.MyLogContorl));
                    pageZoomIn = Boolean.parseBoolean(context
                    .getString(R.string.page_zoom_in));
                    copyRightPage = Boolean.parseBoolean(context
                    .getString(R.string.CopyRight_Page));
                    firstAppearMenu = Boolean.parseBoolean(context
                    .getString(R.string.first_appear_menu));
                    menuVisible = Boolean.parseBoolean(context
                    .getString(R.string.menu_visible));
                    bottomMenu = Boolean.parseBoolean(context
                    .getString(R.string.bottom_menu));
            showFirstPage = Boolean.parseBoolean(context
                    .getString(R.string.firstPage));
            autoDisappear = Boolean.parseBoolean(context
                    .getString(R.string.disappear));
            // Book key and paths are stored exactly as the resource text, with no trimming or
            // checks.
            bookKey = context.getString(R.string.book_key);
            bookPath = context.getString(R.string.book_path);
            logPath = context.getString(R.string.log_path);
            partFlip = Boolean.parseBoolean(context
                    .getString(R.string.part_flip));
            fillWithPic = Boolean.parseBoolean(context
                    .getString(R.string.fill_with_pic));
            shareFunction = Boolean.parseBoolean(context
                    .getString(R.string.share_function));
            displayMode = context.getString(R.string.display_mode);
        }

        return instance;
    }

    public static void loadFromJson(String jsonString) {

        try {
            // Malformed JSON throws here, before any field is assigned, so the catch leaves every
            // setting unchanged.
            JSONObject jsonObj = new JSONObject(jsonString);

            // optBoolean gives false when the key is absent or cannot be read as a boolean.
            isPhone = jsonObj.optBoolean(ReaderConfig.configKeys[0]);

            // The JSON flag is boolean, but the field is an int, so true maps to 1 and false to 0.
            boolean readFromSdcard = jsonObj
                    .optBoolean(ReaderConfig.configKeys[1]);
            if (readFromSdcard == true) {
                ReaderConfig.readFromSdcard = 1;
            } else {
                ReaderConfig.readFromSdcard = 0;
            }
            ReaderConfig.logEnabled = jsonObj
                    .optBoolean(ReaderConfig.configKeys[2]);
            ReaderConfig.adEnabled = jsonObj
                    .optBoolean(ReaderConfig.configKeys[3]);
            ReaderConfig.imageZoomOut = jsonObj
                    .optBoolean(ReaderConfig.configKeys[4]);
            ReaderConfig.pageZoomIn = jsonObj
                    .optBoolean(ReaderConfig.configKeys[5]);
            ReaderConfig.copyRightPage = jsonObj
                    .optBoolean(ReaderConfig.configKeys[6]);
            ReaderConfig.firstAppearMenu = jsonObj
                    .optBoolean(ReaderConfig.configKeys[7]);
            ReaderConfig.menuVisible = jsonObj
                    .optBoolean(ReaderConfig.configKeys[8]);
            ReaderConfig.bottomMenu = jsonObj
                    .optBoolean(ReaderConfig.configKeys[9]);
            // optString returns an empty string for a missing key, so these paths are cleared
            // rather than kept.
            ReaderConfig.bookKey = jsonObj.optString(ReaderConfig.configKeys[10]);
            ReaderConfig.bookPath = jsonObj.optString(ReaderConfig.configKeys[11]);
            ReaderConfig.logPath = jsonObj.optString(ReaderConfig.configKeys[12]);

            String tempDisplayMode = jsonObj
                    .optString(ReaderConfig.configKeys[13]);
            // An absent or empty display mode keeps the value already loaded from resources.
            if (tempDisplayMode != null && !"".equals(tempDisplayMode)) {
                ReaderConfig.displayMode = tempDisplayMode;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
