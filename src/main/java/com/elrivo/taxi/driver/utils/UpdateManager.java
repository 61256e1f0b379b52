/*
 * Downloads an update package with xUtils to the cache directory as update.apk while a horizontal
 * progress dialog shows the percentage, then opens the system package installer on it.
 * showDownloadDialog drives the whole flow, and installApk runs only from the success callback.
 * Back and outside taps can't close the dialog. Unless status is 2 it has a cancel button that
 * cancels the running request through mCancelable.
 */
package com.elrivo.taxi.driver.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 下载新版本安装包（带进度框），下载完成后打开安装界面。status为2时是强制更新，不能取消。
 */
public class UpdateManager {
    private Context mContext;
    private String mUrl;
    private int mStatus;
    /**
     * Handle of the running download, set when the request starts; the cancel button reaches it
     * through this field, so a click before the request starts does nothing.
     */
    private Callback.Cancelable mCancelable;

    public UpdateManager(Context context, String url, int status) {
        mContext = context;
        mUrl = url;
        mStatus = status;
    }

    public void showDownloadDialog() {
        final ProgressDialog dialog = new ProgressDialog(mContext);
        dialog.setTitle("正在下载新版本");
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMax(100);
        // With no cancel button for status 2, the dialog stays until the request finishes.
        dialog.setCancelable(false);
        if (mStatus != 2) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    if (mCancelable != null) {
                        mCancelable.cancel();
                    }
                }
            });
        }
        dialog.show();
        final File apk = new File(mContext.getCacheDir(), "update.apk");
        // Removes any earlier package; with auto-rename off the download is saved under exactly
        // this name.
        apk.delete();
        RequestParams params = new RequestParams(mUrl);
        params.setSaveFilePath(apk.getAbsolutePath());
        params.setAutoRename(false);
        mCancelable = x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Percentage of bytes received, e.g. 3 MB of 12 MB gives 25; skipped when the
                // server reports no size (total ≤ 0), so the bar stays at 0.
                if (total > 0) {
                    dialog.setProgress((int) (current * 100 / total));
                }
            }

            @Override
            public void onSuccess(File file) {
                installApk(file);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.show(mContext, "下载失败，请稍后再试");
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // The dialog is closed once the request has finished, and only if it is still on
                // screen.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    // From Android 7 the apk is handed over through the app's FileProvider.
    private void installApk(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            // The authority is the package name plus ".fileprovider" and must match a FileProvider
            // declared by the app; the read flag lets the installer open the content Uri.
            uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK lets this start even when mContext is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
