/*
 * onPreExecute shows the dialog on the main thread, then doInBackground runs loadBook. loadBook
 * either reports an already complete package through onPostExecute or clears local traces and
 * starts a two-stage chain: downloadBook fetches and caches the key, and its result callback calls
 * fetchContent, whose executor fetches the content. The fields book, listener and progressDialog
 * are shared across these stages. On the download path only the executor callbacks close the
 * dialog, and only a successful content stage tells the listener.
 */
package com.bridefen.android.screen.download;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.bridefen.android.cache.CacheBook;
import com.bridefen.android.common.FileUtils;
import com.bridefen.android.common.ToastUtil;
import com.bridefen.android.down.database.PackageDao;
import com.bridefen.android.http.HttpHeaders;
import com.bridefen.android.models.OnlineBook;
import com.bridefen.android.models.Resource;
import com.bridefen.android.net.request.OnlineDmmExecutor;
import com.bridefen.android.net.request.OnlineDmmOpfExecutor;
import com.bridefen.android.net.request.ResultListener;
import com.bridefen.android.online.cache.BookCache;
import com.bridefen.android.online.models.OnlineKey;
import com.bridefen.android.reader.storage.StoragePaths;
import com.bridefen.android.screen.phone.sjywb.R;
import com.bridefen.android.util.NetworkUtils;
import com.bridefen.android.widget.WaitingDialog;

import java.io.File;

/**
 * Fetches a book's key and content in the background while a non-cancelable waiting dialog blocks
 * the screen; the dialog is dismissed by the download callbacks, or by onPostExecute when the book
 * is already stored locally.
 */
public class BookDownloadTask extends AsyncTask<Object, Object, Object> {
    private static final String LOG_TAG = "ReaderOnline";
    private Context context;
    /**
     * Created in onPreExecute, so it is null until the task executes; dismissProgress checks for
     * that.
     */
    private WaitingDialog progressDialog;
    private CacheBook book;
    private Listener listener;

    public BookDownloadTask(Context context, CacheBook book, Listener l) {
        this.context = context;
        this.book = book;
        this.listener = l;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new WaitingDialog(context, null);
        // Non-cancelable, so the screen stays blocked until a callback or onPostExecute calls
        // dismissProgress.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected Object doInBackground(Object... objects) {
        return loadBook(objects);
    }

    @Override
    protected void onPostExecute(Object result) {
        // loadBook returns 0 on the download path, so here the listener is not called and the
        // dialog stays up. Closing it is then left to the executor callbacks.
        if (Integer.valueOf(1).equals(result)) {
            if (listener != null) {
                listener.onBookReady(book);
            }
            dismissProgress();
        }
    }

    /**
     * Returns 1 when the cached key, the package record and content.opf all exist, and
     * onPostExecute then tells the listener; otherwise it wipes every local trace of the package
     * and starts a fresh download, returning 0.
     */
    protected Integer loadBook(Object... objects) {
        OnlineKey dm = (OnlineKey) BookCache.get(book.getPkgId());
        CacheBook local = PackageDao.findByPkgId(context, book.getPkgId());
        // The path is built by plain concatenation. For pkgId 42 it is shelfDir +
        // "42/content.opf", which places it inside shelfDir only if shelfDir ends with a
        // separator.
        if (dm != null && local != null && new File(StoragePaths.shelfDir + book.getPkgId() + "/content.opf").exists()) {
            // The listener is told and the waiting dialog dismissed in onPostExecute, on the main
            // thread.
            return 1;
        } else {
            //load content:
            BookCache.remove(book.getPkgId());
            // Clears the cached key, the database record and the package directory. Clearing all
            // three keeps a half-finished package from passing the check above on a later run.
            PackageDao.deleteByPkgId(context, book.getPkgId());
            FileUtils.deleteDirectory(StoragePaths.shelfDir + book.getPkgId());
            FileUtils.deleteRecursive(new File(StoragePaths.shelfDir + book.getPkgId()));
            // A final removal in case the directory still exists after the two recursive
            // deletions.
            if (new File(StoragePaths.shelfDir + book.getPkgId()).exists()) {
                new File(StoragePaths.shelfDir + book.getPkgId()).delete();
            }
            //清空所有残留文件
            Log.d(LOG_TAG, "Online 清空下载残留文件...");
            // Recreates the shelf root so the executors have an existing directory to write into.
            File file = new File(StoragePaths.shelfDir);
            if (!file.exists()) {
                file.mkdirs();
            }
            // Called from doInBackground, so the key request is started off the main thread. The
            // return of 0 happens right after it starts, not after it finishes.
            downloadBook(book.getPkgId());
            return 0;
        }
    }

    /**
     * 通过读取服务器密钥来下载文件
     */
    private void downloadBook(final int bookId) {
        // Being offline only sends a message to the listener. Execution continues to the request
        // below either way.
        if (!NetworkUtils.isNetworkAvailable(context) && listener != null) {
            listener.onMessage(context.getResources().getString(R.string.vc_toast_net_error));
        }
        OnlineDmmExecutor executor = new OnlineDmmExecutor(context, bookId + "", new ResultListener() {
            @Override
            public void onResult(Object result) {
                OnlineBook dm1 = (OnlineBook) result;
                // The key is cached and copied into book only when the server sent a secure key.
                // fetchContent still runs when it did not.
                if (dm1 != null && dm1.getSecureKey() != null) {
                    OnlineKey dmKey = new OnlineKey();
                    dmKey.copyFrom(dm1);
                    dmKey.decodeKey(dm1.getSecureKey(), HttpHeaders.userId);
                    BookCache.putDir(StoragePaths.shelfDir, bookId);
                    BookCache.putKey(dmKey, bookId);
                    // Stores the decoded key on book, so the book later passed to onBookReady
                    // carries it.
                    book.setKey(dmKey.getKey());
                }
                fetchContent(StoragePaths.shelfDir, bookId);
            }

            @Override
            public void onEmpty() {
                // An empty result closes the dialog without telling the listener and without
                // clearing local data.
                dismissProgress();
            }

            @Override
            public void onError(Resource resource) {
                // Wipes the cache entry, the record and the directory so that a retry starts from
                // nothing, then shows the resource title.
                clearLocalCopy();
                ToastUtil.show(resource.getTitle());
                dismissProgress();
            }
        });
        executor.start();
    }

    private void fetchContent(final String dir, int bookId) {
        // Second stage: the shelf root is passed as the target directory, and the book id is
        // passed as a string, as in downloadBook.
        OnlineDmmOpfExecutor opfExecutor = new OnlineDmmOpfExecutor(context, bookId + "", dir, new ResultListener() {
            @Override
            public void onResult(Object result) {
                // On the download path this is the only place where the listener receives the
                // book.
                if (listener != null) {
                    listener.onBookReady(book);
                }
                dismissProgress();
            }

            @Override
            public void onEmpty() {
                dismissProgress();
            }

            @Override
            public void onError(Resource resource) {
                clearLocalCopy();
                // The title and id are joined with no separator, so title "E" and id 5 show "E5".
                ToastUtil.show(resource.getTitle() + resource.getId());
                dismissProgress();
                dismissProgress();
            }
        });
        opfExecutor.start();
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Lighter than the wipe in loadBook: there is no extra file-level delete of the package
     * directory, and the shelf root is not recreated.
     */
    private void clearLocalCopy() {
        BookCache.remove(book.getPkgId());
        PackageDao.deleteByPkgId(context, book.getPkgId());
        FileUtils.deleteDirectory(StoragePaths.shelfDir + book.getPkgId());
    }

    /**
     * onBookReady is reached from both the cached path and the content stage. onMessage is called
     * only when the network is unavailable.
     */
    public interface Listener {
        void onBookReady(CacheBook book);

        void onMessage(String msg);
    }
}
