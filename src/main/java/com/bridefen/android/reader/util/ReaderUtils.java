/*
 * Static helpers for the reader. They cover MD5 hex digests, regex checks for password strength,
 * email format and a leading letter, and hex colour strings turned into Android colour ints. They
 * also find the first html file under a folder, set up a `WebView` with its own link routing, and
 * load a font from assets. The methods share no state and can be called in any order.
 */
package com.bridefen.android.reader.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bridefen.android.reader.mainfile.CommonApplication;

import java.io.File;
import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReaderUtils {
    /**
     * Returns the MD5 of the string's UTF-8 bytes as 32 lowercase hex characters.
     */
    public static String md5(String orig) {
        MessageDigest md5 = null;

        try {
            md5 = MessageDigest.getInstance("MD5");
            md5.reset();
            md5.update(orig.getBytes("UTF-8"));
        } catch (Exception e) {
        }

        byte[] digest = md5.digest();
        StringBuffer hexString = new StringBuffer();

        for (int i = 0; i < digest.length; i++) {
            // Single-digit bytes are zero-padded so each byte yields two characters, e.g. 0x0a
            // gives "0a" and not "a".
            if (Integer.toHexString(0xFF & digest[i]).length() == 1) {
                hexString.append("0").append(Integer.toHexString(0xFF & digest[i]));
            } else {
                hexString.append(Integer.toHexString(0xFF & digest[i]));
            }
        }

        return hexString.toString();
    }

    //判断密码强度, 弱密码返回true, 空密码返回false.
    public static boolean isWeakPassword(String password) {
        // Checks run in order and the first failing rule returns true. For example, "abcdefg" has
        // no digit and is weak, while "abc123" passes every rule and returns false.
        if (null == password || password.trim().length() == 0) {
            return false;
        }
        Pattern letter = Pattern.compile("^.*[a-zA-Z]+.*$"); //必须包含字母.
        Matcher m = letter.matcher(password);
        if (!m.matches()) {

            return true;
        }

        Pattern num = Pattern.compile("^.*[0-9]+.*$"); //必须包含数字.
        m = num.matcher(password);
        if (!m.matches()) {

            return true;
        }


        Pattern num654321 = Pattern.compile("^654321$"); //不能为654321.
        m = num654321.matcher(password);
        if (m.matches()) {

            return true;
        }

        Pattern num123456 = Pattern.compile("^123456$"); //不能为123456.
        m = num123456.matcher(password);
        if (m.matches()) {

            return true;
        }

        Pattern abcdef = Pattern.compile("^abcdef$"); //不能为abcdef.
        m = abcdef.matcher(password);
        if (m.matches()) {

            return true;
        }

        Pattern asdfg = Pattern.compile("^asdfgh$"); //不能为asdfgh.
        m = asdfg.matcher(password);
        if (m.matches()) {

            return true;
        }

        Pattern qwerty = Pattern.compile("qwerty$"); //不能为qwerty.
        m = qwerty.matcher(password);
        if (m.matches()) {

            return true;
        }

        Pattern zxcvbn = Pattern.compile("^zxcvbn$"); //不能为zxcvbn.
        m = zxcvbn.matcher(password);
        if (m.matches()) {

            return true;
        }
        return false;
    }

    //判断email格式是否正确.
    public static boolean isValidEmail(String email) {
        if (null == email || email.trim().length() == 0) {
            return false;
        }

        // `matches()` requires the whole string to fit, e.g. "a.b@x-y.com" splits as "a", ".b",
        // "@", "x", "-y", ".com".
        String emailPattern = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
        Pattern pattern = Pattern.compile(emailPattern);

        Matcher mat = pattern.matcher(email);
        if (mat.matches()) {
            return true;
        } else {
            return false;
        }
    }

    //判断名称是否以字母开头.
    public static boolean startsWithLetter(String str) {
        if (null == str || str.trim().length() == 0) {
            return false;
        }

        // ".+" needs at least one more character, so a single letter such as "a" returns false.
        String letterFirstPattern = "^[a-zA-Z].+$";
        Pattern pattern = Pattern.compile(letterFirstPattern);

        Matcher mat = pattern.matcher(str);
        if (mat.matches()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The last six characters are read as RRGGBB. When the string is longer than eight characters,
     * the two before them are its alpha. Otherwise, a non-empty alpha argument supplies alpha from
     * its last two characters, and with neither the colour is opaque.
     */
    public static int parseColor(String colorStr, String alpha) {
        int color = Integer.parseInt(colorStr.substring(colorStr.length() - 6), 16);
        int blue = color & 0xff;
        int green = (color >> 8) & 0xff;
        int red = (color >> 16) & 0xff;

        // For example, "#80FF0000" gives alpha 128 and pure red. An eight-character string with no
        // prefix does not reach this branch, so its leading pair is ignored.
        if (colorStr.length() > 8) {
            int colorAlpha = Integer.parseInt(colorStr.substring(colorStr.length() - 8, colorStr.length() - 6), 16) & 0xff;

            return Color.argb(colorAlpha, red, green, blue);
        }
        if (!TextUtils.isEmpty(alpha)) {
            int colorAlpha = Integer.parseInt(alpha.substring(alpha.length() - 2), 16) & 0xff;

            return Color.argb(colorAlpha, red, green, blue);
        }

        return Color.rgb(red, green, blue);
    }

    /**
     * Depth-first search in `listFiles` order for the first file whose absolute path ends with
     * "html" (case-sensitive, no dot required). Returns "" when nothing is found or the path is
     * not a readable directory.
     */
    public static String findHtmlFile(String filePath) {
        File f = new File(filePath);
        File[] files = f.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isFile()) {
                    if (files[i].getAbsolutePath().endsWith("html")) {
                        return files[i].getAbsolutePath();
                    }
                } else {
                    String html = findHtmlFile(files[i].getAbsolutePath());
                    // An empty result from a subfolder fails this test, so the search goes on with
                    // the next entry.
                    if (html.endsWith("html")) {
                        return html;
                    }
                }
            }
        }

        return "";
    }

    public static void configureWebView(final WebView mWebView) {
        if (mWebView != null) {
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
            mWebView.requestFocus();
            mWebView.getSettings().setSupportZoom(true);
            mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            mWebView.getSettings().setLoadWithOverviewMode(true);
            mWebView.getSettings().setUseWideViewPort(true);
            // Returning true for every URL means the `WebView` never navigates on its own; schemes
            // other than those below are silently dropped.
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view,
                                                        String url) {
                    if (url != null && url.startsWith("tel:")) {
                        view.stopLoading();
                    } else if (url != null && url.toLowerCase().startsWith("http")) {
                        mWebView.loadUrl(url);
                    } else if (url != null && url.startsWith("mailto:")) {
                        Intent email = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        // Required because the activity is started from the application context
                        // rather than an `Activity`.
                        email.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        CommonApplication.application.startActivity(email);
                        view.stopLoading();
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Looks for "fonts/<name>.ttf" in assets and returns null if the font cannot be created.
     */
    public static Typeface loadFontFromAssets(Activity activity, String fontName) {
        Typeface font = null;
        try {
            font = Typeface.createFromAsset(activity.getAssets(), "fonts/" + fontName + ".ttf");
        } catch (Exception e) {
        }
        return font;
    }
}
