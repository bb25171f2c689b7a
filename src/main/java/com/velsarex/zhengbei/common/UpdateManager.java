/*
 * Asks the user whether to update, and on consent downloads the apk on a background thread while a
 * horizontal progress dialog shows the percent done. The worker thread never touches views itself.
 * It posts each progress step, the final dismiss-and-install or the failure toast to a main-thread
 * handler. installApk runs only after the file has been fully written and closed, and it opens the
 * file with the system package installer through a VIEW intent.
 */
package com.velsarex.zhengbei.common;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.velsarex.zhengbei.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Offers the new version: on consent it downloads the server's apk with a progress bar and hands
 * the file to the package installer.
 */
public class UpdateManager {
    private final Context mContext;
    /**
     * Bound to the main looper, so posts from the download thread run on the thread where dialogs
     * may be updated.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ProgressDialog progressDialog;
    /**
     * Set in showDownloadDialog before the thread starts, then read by installApk.
     */
    File apkFile;

    public UpdateManager(Context context) {
        this.mContext = context;
    }

    public void checkUpdate() {
        new AlertDialog.Builder(mContext)
                .setTitle("软件版本更新")
                .setMessage("发现新版本,是否立即更新?")
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showDownloadDialog();
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }

    private void showDownloadDialog() {
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setTitle("正在下载");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        progressDialog.show();
        // Uses the external cache directory when there is one and the internal cache otherwise;
        // each download overwrites the same file name.
        apkFile = new File(mContext.getExternalCacheDir() != null ? mContext.getExternalCacheDir() : mContext.getCacheDir(), "update.apk");
        final String apkUrl = mContext.getString(R.string.imgurl) + "/update/app.apk";
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
                    // getContentLength gives -1 when the server sends no length, and progress then
                    // stays at 0 until the dialog is dismissed.
                    int length = conn.getContentLength();
                    InputStream is = conn.getInputStream();
                    FileOutputStream fos = new FileOutputStream(apkFile);
                    byte[] buf = new byte[4096];
                    int count = 0, n;
                    while ((n = is.read(buf)) > 0) {
                        fos.write(buf, 0, n);
                        count += n;
                        // count * 100L is computed as a long so that large files do not overflow
                        // an int: 1,500,000 of 6,000,000 bytes gives 25.
                        final int progress = length > 0 ? (int) (count * 100L / length) : 0;
                        // One post for each read of up to 4096 bytes; each Runnable captures its
                        // own final progress value.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.setProgress(progress);
                            }
                        });
                    }
                    // Both streams are closed before installation is posted, so the installer gets
                    // the complete file.
                    fos.close();
                    is.close();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            installApk();
                        }
                    });
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            Toast.makeText(mContext, "下载失败:" + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    private void installApk() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        // NEW_TASK lets the installer start even when mContext is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
