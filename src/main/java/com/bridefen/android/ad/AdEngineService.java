/*
 * Bound service that queues ad statistics records in a local database, uploads them in batches
 * from a timer and fetches ad configuration on request. Clients use AdBinder to insert records as
 * pending, subject to a size cap, or to load a config through ConfigLoader, which downloads each
 * listed file and serializes the result. AdSendTask first resends a batch still marked uploaded
 * from a failed run, then repeatedly marks the next pending batch uploaded, sends it and deletes
 * it on success. The sending and destroyed flags are shared between the service and the task.
 */
package com.bridefen.android.ad;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.bridefen.android.AppConfig;
import com.bridefen.android.advertise.AdConfig;
import com.bridefen.android.exception.CodedException;
import com.bridefen.android.exception.HttpException2;
import com.bridefen.android.exception.WrappedException;
import com.bridefen.android.net.ApiClient;
import com.bridefen.android.models.AdAction;
import com.bridefen.android.models.AdFile;
import com.bridefen.android.models.AdScreen;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AdEngineService extends Service {
    // Default max number of rows
    private static int maxStoredAds = 100;

    // Default number of records to send at a time
    private static int adsPerSend = 10;

    // Default interval between sends, in milliseconds
    private static int sleepTimeMillis = 30000;

    /**
     * Read from resources in onCreate; buildPayload skips its XOR step while the key is null or
     * empty.
     */
    private static String adKey = null;
    private static final String logTag = "AdEngineService";
    private Timer timer = null;

    /**
     * True while an AdSendTask run is working, so a run that starts meanwhile returns at once.
     */
    private boolean sending = false;
    /**
     * Set in onDestroy and checked by AdSendTask between batches, so a run stops at its next
     * check.
     */
    private boolean destroyed = false;

    /**
     * Each method opens its own AdDatabaseAccess on the service context.
     */
    public class AdBinder extends IAdService.AdServiceStub {

        @Override
        public int saveAd(String userId, String clientInfo, String mst,
                long uploadTime, long retry, String dataStatisticsType, String dataValue)
                throws RemoteException {
            AdDatabaseAccess access = new AdDatabaseAccess(
                    AdEngineService.this);

            // Returns 1 without inserting once the table is full; with maxStoredAds 100, the call
            // made when 100 records are stored gets 1. A return of 0 means the record was stored.
            if (access.getCount() >= maxStoredAds) {
                return 1;
            }

            // Null type and value become empty strings before they go into the format arguments.
            if (dataStatisticsType == null) {
                dataStatisticsType = "";
            }
            if (dataValue == null) {
                dataValue = "";
            }
            String data = String
                    .format("", clientInfo,
                            mst, uploadTime, retry, dataStatisticsType, dataValue);
            Date date = new Date();
            // Every new record starts as pending, stamped with the current time in milliseconds,
            // and waits for AdSendTask.
            access.insertAd(data, AdRecord.STATUS_PENDING, userId, date.getTime());
            return 0;
        }

        /**
         * Same cap and return codes as saveAd; the status argument only goes into the format
         * arguments, and the row itself is inserted as pending.
         */
        @Override
        public int saveAdWithFlag(String userId,
                String clientInfo, String mst, long uploadTime, long retry, int status, String dataStatisticsType,
                String dataValue) throws RemoteException {
            AdDatabaseAccess access = new AdDatabaseAccess(
                    AdEngineService.this);
            int count = access.getCount();
            if (count >= maxStoredAds) {
                return 1;
            }
            if (dataStatisticsType == null) {
                dataStatisticsType = "";
            }
            if (dataValue == null) {
                dataValue = "";
            }
            String data = String
                    .format("", clientInfo,
                            mst, uploadTime, retry, status, dataStatisticsType, dataValue);
           Date date = new Date();
            access.insertAd(data, AdRecord.STATUS_PENDING, userId, date.getTime());
            return 0;
        }

        /**
         * Loads the named config synchronously and returns 0 when loadConfig produced a config, or
         * -1 when it returned null.
         */
        @Override
        public int setEnabled(String configName, boolean forceRefresh)
                throws RemoteException {
            Log.d(logTag, "ad service get ad config ...");
            ConfigLoader loader = new ConfigLoader(configName, forceRefresh);
            AdScreen screen = loader.loadConfig();
            return (screen != null ? 0 : -1);
        }
    }

    /**
     * One upload pass, run by the timer every sleepTimeMillis, starting at once.
     */
    class AdSendTask extends TimerTask {
        private List<AdRecord> pendingAds = null;

        @Override
        public void run() {
            Log.d(logTag, "worker start run");
            if (!sending) {
                sending = true;
            } else {
                return;
            }
            AdDatabaseAccess access = new AdDatabaseAccess(AdEngineService.this);
            // Resend records left with status 1 by an earlier failed upload
            pendingAds = access.queryAds(AdRecord.STATUS_UPLOADED, adsPerSend);

            // A leftover batch is sent with the first record's stored upload time (or now when
            // none was stored) and with its retry count plus one.
            if (pendingAds != null && pendingAds.size() > 0) {
                String lines = buildPayload(pendingAds);
                boolean successful = true;
                ApiClient client = ApiClient.getInstance(AdEngineService.this);
                try {
                    client.uploadAdStats(AdEngineService.this, AppConfig.loadUser(AdEngineService.this).getUserId(), (pendingAds.get(0).getUploadTime() != null ? pendingAds.get(0).getUploadTime() : new Date().getTime()), pendingAds.get(0).getRetry()+1, lines);
                } catch (HttpException2 e) {
                    // On failure the retry count is raised for uploaded records and the run ends
                    // here, leaving new pending records for the next run.
                    access.incrementRetry(AdRecord.STATUS_UPLOADED);
                    Log.e(logTag, e.getLocalizedMessage());
                    successful = false;
                } catch (CodedException e) {
                    access.incrementRetry(AdRecord.STATUS_UPLOADED);
                    Log.e(logTag, e.getLocalizedMessage());
                    successful = false;
                }
                if (successful) {
                    Log.v(logTag, "send success!");
                    access.deleteByStatus(AdRecord.STATUS_UPLOADED);
                } else {
                    sending = false;
                    return;
                }
            }

            if (AdEngineService.this.destroyed) {
                return;
            }

            // Batches hold at most adsPerSend pending records, and every batch in this run is sent
            // with the single sendTime taken below.
            pendingAds = access.queryAds(AdRecord.STATUS_PENDING, adsPerSend);
            long sendTime = new Date().getTime();
            while (pendingAds != null && pendingAds.size() > 0) {

                if (AdEngineService.this.destroyed) {
                    break;
                }
                System.out.println(pendingAds.size()+"&&");
                // Marking the batch uploaded before the request means a failed send leaves it for
                // the first phase of the next run, which resends it with retry plus one.
                access.updateUploadStatus(pendingAds,
                        AdRecord.STATUS_UPLOADED, sendTime);
                String lines = buildPayload(pendingAds);
                boolean successful = true;
                ApiClient client = ApiClient.getInstance(AdEngineService.this);
                try {
                	Log.v(logTag, AppConfig.loadUser(AdEngineService.this).getUserId()+ "??" + sendTime + "?????"+ lines );
                    // Here the retry value is the first record's stored count, not plus one as in
                    // the resend phase.
                    client.uploadAdStats(AdEngineService.this, AppConfig.loadUser(AdEngineService.this).getUserId(), sendTime, pendingAds.get(0).getRetry(), lines);
                } catch (HttpException2 e) {
                    access.incrementRetry(AdRecord.STATUS_UPLOADED);
                    Log.e(logTag, e.getLocalizedMessage());
                    successful = false;
                } catch (CodedException e) {
                    access.incrementRetry(AdRecord.STATUS_UPLOADED);
                    Log.e(logTag, e.getLocalizedMessage());
                    successful = false;
                }
                if (successful) {
                    Log.d(logTag, "send success!");
                    access.deleteByStatus(AdRecord.STATUS_UPLOADED);
                    // Fetches the next batch; the loop ends when none remain, a send fails or the
                    // service is destroyed.
                    pendingAds = access.queryAds(AdRecord.STATUS_PENDING,
                            adsPerSend);
                } else {
                    break;
                }
            }
            // Reached after the loop in every case, including a failed send, so the next timer run
            // can proceed.
            sending = false;
        }
    }

    /**
     * Creates a string for ad statistics upload.
     * 
     * @param records
     *            the collection of encoded ad data strings
     * @return the payload, XOR-encoded with the ad key when one is set
     */
    private static String buildPayload(List<AdRecord> records) {
        // Joins each record's data and ends each one with ";", so data "a" and "b" give "a;b;".
        StringBuilder sb1 = new StringBuilder();

        for (AdRecord record : records) {
            sb1.append(record.getData());
            sb1.append(";");
        }
        String strMessage = sb1.toString();
        if (adKey == null || adKey.length() < 1) {
            return strMessage;
        }
        // getBytes uses the platform default charset.
        byte[] bytes = strMessage.getBytes();
        final byte[] key = adKey.getBytes();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Key bytes repeat cyclically: with a 3-byte key, message byte 4 is XORed with key
            // byte 1 (4 % 3).
            sb.append(String.format("",
                    (byte) (bytes[i] ^ key[i % key.length])));
        }
        return sb.toString();
    }

    @Override
    public void onCreate() {
        super.onCreate();
         timer = new Timer();
         // A delay of 0 runs the first pass at once; the period is read from sleepTimeMillis here,
         // before the resource values below are parsed.
         timer.scheduleAtFixedRate(new AdSendTask(), 0, sleepTimeMillis);
         adKey = getString(R.string.ad_key);
         try {
             // Parsed in this order, so if one value is not a number, the fields after it keep
             // their previous values.
             sleepTimeMillis = Integer.parseInt(getString(R.string.ad__sleep_time));
             maxStoredAds = Integer.parseInt(getString(R.string.ad_db_max_num));
             adsPerSend = Integer.parseInt(getString(R.string.ad_num_per_send));
         } catch (NumberFormatException e) {
         }
        Log.d(logTag, "ad service onCreate ... ");
    }

    @Override
    public void onDestroy() {
        // Timer.cancel does not stop a pass already running, so destroyed is set first to let that
        // pass stop at its next check.
        destroyed = true;
        timer.cancel();
        Log.d(logTag, "ad service onDestroy ... ");
        super.onDestroy();
    }

    /**
     * Created with the service and returned for every bind.
     */
    private IAdService.AdServiceStub binder = new AdBinder();

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(logTag, "ad service onBind ... ");
        return binder;
    }

    /**
     * Fetches one named ad config, downloads its files under configPath and saves the config
     * object there.
     */
    public class ConfigLoader {
        String configName;
        boolean forceRefresh;
        String configPath;

        /**
         * Defaults to a forced refresh.
         */
        public ConfigLoader(String configName) {
            this(configName, true);
        }

        public ConfigLoader(String configName, boolean forceRefresh) {
            this.configName = configName;
            this.forceRefresh = forceRefresh;
            // Used as a plain prefix: file names are appended to it directly.
            this.configPath = AdConfig.createAdPath(AdEngineService.this,
                    configName);
        }

        /**
         * Returns the fetched config, with localName filled in for each file that downloaded, or
         * null when fetchAdConfig throws.
         */
        public AdScreen loadConfig() {
            Log.d(logTag, "服务获取配置文件");
            AdScreen config = null;
            try {
                ApiClient client = ApiClient.getInstance(AdEngineService.this);
                config = client.fetchAdConfig(configName, forceRefresh);
                List<AdAction> actions = config.getList();
                for (AdAction action : actions) {
                    List<AdFile> files = action.getFiles();
                    for (int i = 0; i < files.size(); i++) {
                        AdFile file = files.get(i);
                        // Action key "banner" at index 2 gives configPath + "banner2" here and a
                        // local name of "banner2" below.
                        String cfName = configPath + action.getKey() + i;
                        // Entries whose path resolves outside configPath's directory are skipped
                        // and get no local name.
                        if (!isInAdDir(cfName)) {
                            continue;
                        }
                        // Any old file is removed first, so a failed download leaves no earlier
                        // file under that name.
                        if (new File(cfName).exists()) {
                            new File(cfName).delete();
                        }
                        int result = downloadTo(file.getUrl(), cfName);
                        if (result == 0) {
                            // Only a return of 0 sets the local name; a file that failed keeps
                            // whatever local name it had.
                            file.setLocalName(action.getKey() + i);
                        }
                    }
                }
                if (config != null) {
                    // Saved after all downloads, so the stored config carries the local names set
                    // above.
                    saveConfig(config);
                }
            } catch (WrappedException e) {
                e.printStackTrace();
            } catch (CodedException e) {
                e.printStackTrace();
            }
            return config;
        }

        /**
         * Compares canonical paths, which resolve ".." and links, against the directory that holds
         * configPath's files.
         */
        private boolean isInAdDir(String path) {
            try {
                // Appending "x" makes the parent the same directory whether or not configPath ends
                // in a separator: "/sd/ad/" and "/sd/ad/c" both give "/sd/ad".
                String base = new File(configPath + "x").getAbsoluteFile()
                        .getParentFile().getCanonicalPath();
                String target = new File(path).getCanonicalPath();
                // The separator stops a sibling such as "/sd/adx/f" from matching base "/sd/ad".
                return target.startsWith(base + File.separator);
            } catch (IOException e) {
                return false;
            }
        }

        /**
         * Returns 0 on success, -1 for an HTTP failure, -2 for a wrapped exception and -3 for a
         * coded one; errors are only printed.
         */
        private int downloadTo(String url, String dest) {
            ApiClient client = ApiClient.getInstance(AdEngineService.this);
            int result = 0;

            try {
            	client.download(AdEngineService.this, url, dest);
            } catch (HttpException2 e) {
                e.printStackTrace();
                result = -1;
            } catch (WrappedException e) {
                e.printStackTrace();
                result = -2;
            } catch (CodedException e) {
                e.printStackTrace();
                result = -3;
            }

            return result;
        }

        private void saveConfig(AdScreen config) {
            if (config == null) {
                return;
            }
            long time = System.currentTimeMillis();
            config.setCreateTime(time);
            // Expiry is the creation time plus the config's cycle; created at 1,000,000 with cycle
            // 60,000, it expires at 1,060,000.
            config.setExpireTime(time + config.getCycle());
            ObjectOutputStream oos = null;
            try {
                // Serialized to configPath + configName, replacing any earlier file with that
                // name; errors are only printed.
                oos = new ObjectOutputStream(new FileOutputStream(configPath
                        + configName));
                oos.writeObject(config);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Closed in finally so the stream is released when writing fails too.
                if (oos != null) {
                    try {
                        oos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
