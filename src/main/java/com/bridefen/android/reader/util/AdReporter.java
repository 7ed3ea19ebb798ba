/*
 * Records how long ads, pages and layout elements were on screen and sends each record to the
 * reader's remote ad service as a show event. Video, page and element-group reports share a per-id
 * table of last report times. `isReportable` reads that table to drop a repeat report that comes
 * within a second of the last one. Page, element and layout durations are capped at 300000 ms. Ids
 * are passed through `AdConfig.decryptValue` before sending. Every report carries the key set
 * through `setReportKey`, which stays null until that setter is called.
 */
package com.bridefen.android.reader.util;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.bridefen.android.advertise.AdConfig;
import com.bridefen.android.net.AdStatsKeys;
import com.bridefen.android.reader.layout.MultiItemLayout;
import com.bridefen.android.reader.layout.PageLayout;
import com.bridefen.android.reader.mainfile.Reader;
import com.bridefen.android.reader.model.ActionParams;
import com.bridefen.android.reader.model.AdMaterial;
import com.bridefen.android.reader.model.AdRecord;
import com.bridefen.android.reader.model.Frame;
import com.bridefen.android.reader.model.ImageItem;
import com.bridefen.android.reader.model.Interaction;
import com.bridefen.android.reader.model.Section;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AdReporter {
    private static String LOG_TAG = "SubmitADData";
    /**
     * Created lazily by `getInstance`, so every caller shares one instance and therefore one table
     * of last report times.
     */
    private static AdReporter instance = null;
    private String reportKey;

    /**
     * 广告最后一次发送提交时间.
     */
    public Hashtable<String, String> lastReportTimes = new Hashtable<String, String>();

    /**
     * 获取本实例.
     */
    public static AdReporter getInstance() {
        // The first call creates the instance; later calls return that same object.
        if (instance == null) {
            instance = new AdReporter();
        }
        return instance;
    }

    /**
     * 视频播放 提交广告数据(在播放视频时).
     */
    public void reportVideoPlay(AdRecord adRecord,
                                String currentVersionDes,
                                final Context applicationContext) {
        // A start time of zero means no play is pending, so nothing is sent and nothing is reset.
        if (adRecord.getStartTime() > 0) {
            if (Reader.adService != null) {
                try {
                    long timeStop = 0;

                    // A recorded play time wins; otherwise the duration is the time elapsed since
                    // the start time, e.g. a start 12000 ms ago gives 12000.
                    if (adRecord.getPlayTime() > 0) {
                        timeStop = adRecord.getPlayTime();
                    } else if (adRecord.getStartTime() > 0) {
                        timeStop = System.currentTimeMillis() - adRecord.getStartTime();
                    } else {
                        return;
                    }

                    Log.v(LOG_TAG, "yin shi pin"
                            + AdConfig.decryptValue(applicationContext,
                            adRecord.getAdId()) + "------"
                            + adRecord.getStartTime() + "-----"
                            + timeStop + "－－－－"
                            + currentVersionDes);
                    // Returning here skips the reset below, so the start time stays set and a
                    // later call can still report this play.
                    if (timeStop <= 0) {
                        return;
                    }
                    // Video reports bypass `isReportable` and do not touch the table of last
                    // report times.
                    Reader.adService.saveAd(AdStatsKeys.KEY_SHOW, "1",
                            AdConfig.decryptValue(applicationContext,
                                    adRecord.getAdId()),
                            adRecord.getStartTime(),
                            timeStop, reportKey, currentVersionDes);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            // Cleared even when the service is absent, so the same play is never reported by a
            // later call.
            adRecord.setStartTime(0L);
        }
    }

    /**
     * 页面切换 提交广告数据(在页面切换时).
     */
    public void reportPageView(List<String> pageIdList, long pageInTime,
                               long pageMovedTime,
                               String currentVersionDes,
                               final Context applicationContext) {

        if (Reader.adService != null) {
            // One duration is computed for the whole list because every id shares the same entry
            // and exit times.
            final long pageShowTime = pageMovedTime - pageInTime;

            // A page failing the check is skipped, and later pages in the list are still
            // reported.
            for (String pageId : pageIdList) {

                try {

                    // The table maps each raw (undecrypted) id to its last recorded time, which is
                    // checked against this page's entry time. A missing entry time or a
                    // non-positive duration also skips the id.
                    if (this.isReportable(pageId, pageInTime)
                            && pageInTime > 0 && pageShowTime > 0) {
                        // The exit time is stored before the remote call, so the id counts as
                        // reported even if `saveAd` throws.
                        lastReportTimes.put(pageId, pageMovedTime + "");
                        // Caps the reported duration at five minutes, e.g. a 420000 ms view is
                        // sent as 300000.
                        long sentTime = pageShowTime > 300000 ? 300000 : (pageShowTime);

                        Log.v(LOG_TAG, "ye mian "
                                + AdConfig.decryptValue(applicationContext,
                                pageId) + "------"
                                + pageInTime + "-----"
                                + pageShowTime + "---"
                                + currentVersionDes);
                        // A `RemoteException` is caught per page, so one failed call does not stop
                        // the remaining pages.
                        Reader.adService.saveAd(AdStatsKeys.KEY_SHOW, "1",
                                AdConfig.decryptValue(applicationContext, pageId),
                                pageInTime, sentTime, getReportKey(),
                                currentVersionDes);
                    } else {
                        continue;
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void reportElementGroups(List<ActionParams> actionParamsArray,
                                    String versionHint, final Context applicationContext) {
        // Read once so that every element in this call is measured against the same end time and
        // stamped with it.
        long timeNow = System.currentTimeMillis();

        if (Reader.adService != null) {
            if (actionParamsArray.size() > 0) {
                for (ActionParams actionParams : actionParamsArray) {
                    // Each attribute pairs a numeric z-index string (key) with an entry time in
                    // milliseconds as a string (value); a non-numeric key or value throws
                    // `NumberFormatException`.
                    Iterator<Map.Entry<String, String>> iterator = actionParams
                            .getAttributes().entrySet().iterator();
                    Interaction interaction = actionParams.getInteraction();
                    // The z-index of the first section is the base that turns z-indexes into list
                    // positions, so the sections must be ordered by consecutive z-index.
                    int startIndex = interaction.getSections().get(0).getZIndex();

                    while (iterator.hasNext()) {
                        Map.Entry<String, String> meta = iterator.next();

                        // For example, with a base of 10, key "12" selects the section at position
                        // 2; a key outside the list throws `IndexOutOfBoundsException`.
                        Section section = interaction.getSections().get(new Integer(meta.getKey())
                                - startIndex);
                        AdMaterial adMaterial = section.getAdMaterial();
                        long inTime = Long.parseLong(meta.getValue());
                        long shownTime = 0;
                        // Entries with no entry time, or one that is not strictly before now, are
                        // skipped entirely, including their images and frames.
                        if (inTime <= 0 || timeNow - inTime <= 0) {
                            continue;
                        } else {
                            // The value sent is capped at 300000 ms, but the log line prints the
                            // uncapped elapsed time.
                            shownTime = (timeNow - inTime) > 300000 ? 300000 : (timeNow - inTime);
                        }

                        // container
                        if (adMaterial != null) {
                            try {
                                // The section's own material, each image and each frame are
                                // throttled separately by their own id. Each is stamped with
                                // `timeNow`, so a report from a later call is only sent if that
                                // call's entry time is more than 1000 ms past this time.
                                if (this.isReportable(adMaterial.getId(), inTime)) {
                                    lastReportTimes.put(adMaterial.getId(), timeNow + "");
                                    Log.v(LOG_TAG, "yuan su zu"
                                            + AdConfig
                                            .decryptValue(applicationContext, adMaterial.getId())
                                            + "------" + inTime + "-----"
                                            + (timeNow - inTime) + "---" + versionHint);
                                    Reader.adService.saveAd(
                                            AdStatsKeys.KEY_SHOW,
                                            "1",
                                            AdConfig.decryptValue(applicationContext,
                                                    adMaterial.getId()), inTime, shownTime,
                                            getReportKey(), versionHint);
                                }
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                        // images
                        if (section.getImages() != null
                                && section.getImages().size() > 0) {
                            // Only images that carry an ad material are reported; the others are
                            // ignored.
                            for (ImageItem image : section.getImages()) {
                                if (image.getAdMaterial() != null) {
                                    try {
                                        if (this.isReportable(image.getAdMaterial()
                                                .getId(), inTime)) {
                                            lastReportTimes.put(
                                                    image.getAdMaterial().getId(),
                                                    timeNow + "");
                                            Log.v(LOG_TAG, "yuan su zu"
                                                    + AdConfig.decryptValue(
                                                    applicationContext,
                                                    image.getAdMaterial().getId()) + "------"
                                                    + inTime + "-----"
                                                    + (timeNow - inTime) + "---"
                                                    + versionHint);
                                            Reader.adService
                                                    .saveAd(AdStatsKeys.KEY_SHOW,
                                                            "1",
                                                            AdConfig.decryptValue(
                                                                    applicationContext,
                                                                    image.getAdMaterial()
                                                                            .getId()),
                                                            inTime, shownTime,
                                                            getReportKey(),
                                                            versionHint);
                                        } else {
                                            // A throttled image is skipped, moving on to the next
                                            // image.
                                            continue;
                                        }
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        // frames
                        if (section.getFrames() != null
                                && section.getFrames().size() > 0) {
                            // Frames follow the same rule as images: those without material are
                            // ignored and each id is throttled on its own.
                            for (Frame frame : section.getFrames()) {
                                if (frame.getAdMaterial() != null) {
                                    try {
                                        if (this.isReportable(frame.getAdMaterial()
                                                .getId(), inTime)) {
                                            lastReportTimes.put(
                                                    frame.getAdMaterial().getId(),
                                                    timeNow + "");
                                            Log.v(LOG_TAG, "yuan su zu"
                                                    + AdConfig.decryptValue(
                                                    applicationContext,
                                                    frame.getAdMaterial().getId()) + "------"
                                                    + inTime + "-----"
                                                    + (timeNow - inTime) + "---"
                                                    + versionHint);
                                            Reader.adService
                                                    .saveAd(AdStatsKeys.KEY_SHOW,
                                                            "1",
                                                            AdConfig.decryptValue(
                                                                    applicationContext,
                                                                    frame.getAdMaterial()
                                                                            .getId()),
                                                            inTime, shownTime,
                                                            getReportKey(),
                                                            versionHint);
                                        } else {
                                            continue;
                                        }
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 提交每页中出现的广告内容
     */
    public void reportLayoutExposure(List<PageLayout> visiblePages,
                                     List<MultiItemLayout> multiItemLayouts, long uniqueTime,
                                     long now, String version, final Context applicationContext) {

        // Requires a positive start time that is strictly in the past; otherwise nothing is sent
        // for either list.
        if (Reader.adService != null && uniqueTime > 0 && now - uniqueTime > 0) {
            // Same five-minute cap as the other reports, e.g. now minus start of 360000 is sent as
            // 300000.
            long timing = (now - uniqueTime) > 300000 ? 300000 : (now - uniqueTime);

            if (visiblePages != null && visiblePages.size() > 0) {
                // Layout reports skip `isReportable` and never update the table, so each call
                // sends one record per visible layout. Each page is assumed to have a book with an
                // ad material.
                for (PageLayout pageLayout : visiblePages) {
                    try {
                        Log.v(LOG_TAG, "yuan su zu ci shu"
                                + AdConfig.decryptValue(applicationContext,
                                pageLayout.getBook().getAdMaterial().getId()) + "------"
                                + uniqueTime + "-----"
                                + (now - uniqueTime) + "----" + version);
                        // Unlike `saveAd`, this call also sends how many times the layout was
                        // flipped.
                        Reader.adService.saveAdWithFlag(
                                AdStatsKeys.KEY_SHOW,
                                "1",
                                AdConfig.decryptValue(applicationContext, pageLayout
                                        .getBook().getAdMaterial().getId()), uniqueTime, timing,
                                pageLayout.getFlipCount(), getReportKey(), version);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }

            if (multiItemLayouts != null && multiItemLayouts.size() > 0) {

                // Group layouts are reported the same way, from their group data's ad material.
                for (MultiItemLayout multiItemLayout : multiItemLayouts) {
                    try {
                        Log.v(LOG_TAG, "yuan su zu ci shu"
                                + AdConfig.decryptValue(applicationContext,
                                multiItemLayout.getGroupData().getAdMaterial().getId()) + "------"
                                + uniqueTime + "-----"
                                + (now - uniqueTime) + "----" + version);
                        Reader.adService.saveAdWithFlag(
                                AdStatsKeys.KEY_SHOW,
                                "1",
                                AdConfig.decryptValue(applicationContext,
                                        multiItemLayout.getGroupData().getAdMaterial().getId()),
                                uniqueTime, timing, multiItemLayout.getFlipCount(),
                                getReportKey(), version);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * Returns true when the id has no stored time, or when the given time is more than 1000 ms
     * after the stored one. Stored values are millisecond strings parsed back with
     * `Long.parseLong`.
     */
    public boolean isReportable(String pageId, long timeInPage) {

        boolean reportable = false;

        String lastTimeStr = lastReportTimes.get(pageId);

        if (null == lastTimeStr) {
            reportable = true;
            Log.v(LOG_TAG, "you xiao shu ju null...");
        } else {
            long lastTime = Long.parseLong(lastTimeStr);

            // For example, with a stored time of 5000, a time of 6000 is rejected and 6001 is
            // accepted.
            if (timeInPage - lastTime > 1000L) {
                reportable = true;
                Log.v(LOG_TAG, "you xiao shu ju----" + timeInPage + "---" + lastTimeStr);

            } else {
                reportable = false;
                Log.v(LOG_TAG, "wu xiao !!!!!!");
            }
        }

        return reportable;
    }

    /**
     * Turns a hex string into bytes, two characters per byte. It returns null for null or
     * odd-length input and an empty array for an empty string.
     */
    public byte[] hexToBytes(String hexstr)
    {
        byte [] ret = null;
        if (hexstr != null)
        {
            int len = hexstr.length();
            if ((len%2)!=1)
            {
                ret = new byte[len/2];
                for (int i = 0; i != len/2; ++i) {
                    // Each pair is parsed as base 16 and narrowed to a byte, e.g. "0aff" gives
                    // 0x0a and (byte) 0xff, which is -1. Non-hex characters throw
                    // `NumberFormatException`.
                    ret[i] = (byte) Integer.parseInt(hexstr.substring(i*2, i*2+2),16);
                }
            }
        }

        return ret;
    }

    /**
     * Sent with every report as the report key; null until set.
     */
    public String getReportKey() {
        return reportKey;
    }

    public void setReportKey(String reportKey) {
        this.reportKey = reportKey;
    }

}
