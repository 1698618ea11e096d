/*
 * Drives an in-app APK upgrade: it compares a server-supplied version with the installed
 * versionCode and offers a dialog. It then enqueues the APK with the system DownloadManager,
 * tracks progress in a dialog or a notification, and hands the finished file to the package
 * installer through a FileProvider URI. Control enters at checkUpdate or showNewVersionDialog.
 * Confirming leads to executeDownload, which records downloadId, registers a completion receiver
 * and posts a progress runnable on the main-looper handler. downloadId, isBackgroundDownload,
 * updateInfo and pendingInstallPath are the state each stage reads, with -1 in downloadId meaning
 * no active download. The static onXxx methods take the manager explicitly and have the shape of
 * dialog click callbacks; destroy stops polling, unregisters the receiver, closes dialogs and
 * resets that state.
 */
package com.seltedex.center.update;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.seltedex.center.MyApplication;
import com.seltedex.center.R;
import com.seltedex.center.vo.UpdateVO;

import java.io.File;

import unnamed.Compat;
import unnamed.DismissListener;
import unnamed.DownloadCompleteReceiver;
import unnamed.ForceInstallListener;
import unnamed.ProgressRunnable;
import unnamed.UpdateDialogListener;
import unnamed.UrlUtil;

/**
 * 更新管理器，用于处理 APK 升级的下载、安装
 */
public final class UpdateManager {
    private static final String TAG = "UpdateManager";

    /**
     * Host activity: every dialog is built on it and the completion receiver is registered against
     * it, so unregistering must go through this same instance.
     */
    private final Activity activity;
    /**
     * Id returned by DownloadManager.enqueue; -1 means no download, and startProgressMonitoring,
     * queryDownloadProgress and handleDownloadComplete all return early on it. destroy puts it
     * back to -1.
     */
    public long downloadId = -1;
    /**
     * Created on the main looper in initDownloadManager, so runnables posted to it run on the UI
     * thread and may touch dialog views.
     */
    public Handler progressHandler;
    /**
     * The current progress poller, kept so stopProgressMonitoring can remove exactly this runnable
     * from the handler queue.
     */
    private Runnable progressRunnable;
    private DownloadManager downloadManager;
    private BroadcastReceiver downloadCompleteReceiver;
    /**
     * The new-version prompt; dismissDialog closes and clears it before a new prompt replaces it.
     */
    private AlertDialog dialog;
    /**
     * Built once by showProgressDialog and reused for later downloads; progressBar and tvPercent
     * point into its inflated view.
     */
    private AlertDialog progressDialog;
    private ProgressBar progressBar;
    private TextView tvPercent;
    /**
     * APK path waiting for the unknown-sources permission: set when installApkByPath finds
     * installs not allowed, cleared just before an install intent is sent, and read by
     * checkPendingInstall.
     */
    private String pendingInstallPath;
    /**
     * True once the user sends the download to the background; progress, completion and failure
     * then go to the notification instead of the progress dialog. executeDownload resets it for
     * each new download.
     */
    private boolean isBackgroundDownload;

    private static final String NOTIFICATION_CHANNEL_ID = "update_download";
    /**
     * One id serves both the progress and the completion notification, so the completion
     * notification replaces the ongoing one and cancelNotification removes whichever is shown.
     */
    private static final int NOTIFICATION_ID = 1001;
    public static final long PROGRESS_UPDATE_INTERVAL = 1000;
    private NotificationManager notificationManager;
    /**
     * Set by showNewVersionDialog; executeDownload, showProgressDialog and checkForceUpdate read
     * the URL, description and required flag from it.
     */
    private UpdateVO updateInfo;

    /**
     * Creates the notification channel and obtains the DownloadManager and main-thread handler up
     * front, so later steps only need null checks.
     */
    public UpdateManager(Activity activity) {
        this.activity = activity;
        initNotificationChannel();
        initDownloadManager();
    }

    /**
     * From API 26 a notification needs a channel, and low importance keeps repeated progress
     * updates silent. Any failure is swallowed, so notificationManager can stay null, which every
     * notify and cancel call checks.
     */
    private void initNotificationChannel() {
        try {
            notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                        "应用更新下载", NotificationManager.IMPORTANCE_LOW);
                channel.setDescription("应用版本更新下载进度");
                channel.setShowBadge(false);
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(channel);
                }
            }
        } catch (Exception ignored) {
        }
    }

    private void initDownloadManager() {
        downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        progressHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Prompts only when the offered version is strictly greater: offered 12 with 11 installed
     * shows the dialog, while 11 against 11 returns without one.
     */
    public void checkUpdate(UpdateVO updateVO) {
        int versionCode = updateVO.getVersion();

        // Stays 0 if the package lookup throws, so any offered version above 0 then prompts.
        int currentVersionCode = 0;
        try {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            currentVersionCode = packageInfo.versionCode;
        } catch (Exception ignored) {
        }
        if (versionCode <= currentVersionCode) return;

        showNewVersionDialog(updateVO);
    }

    /**
     * Returns when the activity is finishing or destroyed, since a dialog cannot be shown on it.
     * Otherwise it closes any open prompt and stores the update for the download step.
     */
    public void showNewVersionDialog(UpdateVO updateVO) {
        if (activity.isFinishing() || activity.isDestroyed()) return;
        dismissDialog();
        this.updateInfo = updateVO;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.update_title_str));
        String description = updateVO.getUpdate_desc();
        if (description == null) description = "";
        builder.setMessage(description);
        // A required update cannot be dismissed with back or an outside tap and gets no negative
        // button, so the positive button is the only way to close it.
        builder.setCancelable(!updateVO.isRequired());
        // The label depends on the required flag; the listener receives this manager and the code
        // 3.
        builder.setPositiveButton(getString(updateVO.isRequired() ? R.string.update_liji_str : R.string.filemanager_down_str), new UpdateDialogListener(this, 3));
        if (!updateVO.isRequired()) {
            builder.setNegativeButton(getString(R.string.cancel), new DismissListener(4));
        }
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Progress is expected in 0..100, matching the max of 100 given to setProgress. On API 33+
     * without POST_NOTIFICATIONS it requests that permission with request code 1001 and posts
     * nothing on this call.
     */
    private void showDownloadNotification(int progress) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            int result = ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS);
            if (result != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1001);
                return;
            }
        }

        try {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(activity, NOTIFICATION_CHANNEL_ID);
            builder.setSmallIcon(android.R.drawable.stat_sys_download);
            builder.setContentTitle("正在下载新版本");
            builder.setContentText("下载进度: " + progress + "%");
            builder.setProgress(100, progress, false);
            // Ongoing keeps the user from swiping the notification away while the download runs.
            builder.setOngoing(true);
            builder.setPriority(NotificationCompat.PRIORITY_LOW);
            Notification notification = builder.build();

            if (notificationManager != null) {
                notificationManager.notify(NOTIFICATION_ID, notification);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Unlike the progress notification it never requests the permission; without it, it returns
     * silently. Tapping the notification opens the installer through the PendingIntent built
     * below.
     */
    private void showDownloadCompleteNotification(String filePath) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            int result = ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS);
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }

        try {
            File apkFile = new File(filePath);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            Uri apkUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                apkUri = FileProvider.getUriForFile(MyApplication.getInstance(), MyApplication.getInstance().getPackageName() + ".fileprovider", apkFile);
            } else {
                apkUri = Uri.fromFile(apkFile);
            }

            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");

            // FLAG_IMMUTABLE keeps the install intent fixed as built here, and FLAG_UPDATE_CURRENT
            // with request code 0 makes a repeat call reuse one PendingIntent with the newest
            // data.
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    activity,
                    0,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );

            NotificationCompat.Builder builder = new NotificationCompat.Builder(activity, NOTIFICATION_CHANNEL_ID);
            builder.setSmallIcon(android.R.drawable.stat_sys_download_done);
            builder.setContentTitle("新版本下载完成");
            builder.setContentText("点击安装");
            builder.setAutoCancel(true);
            builder.setContentIntent(pendingIntent);
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
            Notification notification = builder.build();

            if (notificationManager != null) {
                notificationManager.notify(NOTIFICATION_ID, notification);
            }
        } catch (Exception ignored) {
        }
    }

    private void cancelNotification() {
        if (notificationManager != null) {
            notificationManager.cancel(NOTIFICATION_ID);
        }
    }

    /**
     * Starts the download before closing the prompt.
     */
    public static void onNewVersionConfirm(UpdateManager manager, DialogInterface dialog, int which) {
        manager.executeDownload();
        dialog.dismiss();
    }

    public static void onNewVersionCancel(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Needs updateInfo with a non-null URL and a DownloadManager; otherwise it shows a toast and
     * returns without touching downloadId.
     */
    private void executeDownload() {
        String downloadUrl = updateInfo != null ? updateInfo.getDownUrl() : null;
        Log.e(TAG, "executeDownload 被调用, URL=" + downloadUrl);

        if (downloadUrl == null) {
            Log.e(TAG, "下载 URL 为空，无法启动下载");
            Toast.makeText(activity, "下载地址为空", Toast.LENGTH_LONG).show();
            return;
        }

        if (downloadManager == null) {
            Log.e(TAG, "DownloadManager 未初始化");
            Toast.makeText(activity, "下载管理器初始化失败", Toast.LENGTH_LONG).show();
            return;
        }

        // Only the file name of the derived path is used, because the download lands under
        // "ApkFile" in the app's external files dir. checkForceUpdate and installApk rebuild a
        // path from the same URL with UrlUtil, so they expect that mapping to point to where this
        // download writes.
        String filePathUrl = UrlUtil.getApkPath(downloadUrl);
        File file = new File(filePathUrl);
        Log.e(TAG, "APK 保存路径: " + filePathUrl);
        // Each new download starts in foreground mode with the progress dialog.
        isBackgroundDownload = false;

        try {
            String deviceModel = Build.MODEL;
            // A mobile Chrome-style User-Agent built from this device's Android release and model.
            String userAgent = "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + "; " + deviceModel + ") " +
                    "AppleWebKit/537.36 (KHTML, like Gecko) Chrome/131.0.0.0 Mobile Safari/537.36";

            String referer = "";
            try {
                java.net.URI uri = new java.net.URI(downloadUrl);
                referer = uri.getScheme() + "://" + uri.getHost() + "/";
            } catch (Exception ignored) {
                // Without a parsable URL the request is sent without a Referer header
            }

            Uri downloadUri = Uri.parse(downloadUrl);
            DownloadManager.Request request = new DownloadManager.Request(downloadUri);
            request.addRequestHeader("User-Agent", userAgent);
            request.addRequestHeader("Accept", "*/*");
            request.addRequestHeader("Accept-Language", "zh-CN,zh;q=0.9,en;q=0.8");
            request.addRequestHeader("Accept-Encoding", "gzip, deflate, br");
            request.addRequestHeader("Connection", "keep-alive");
            if (referer.length() > 0) {
                request.addRequestHeader("Referer", referer);
            }

            String fileName = file.getName();
            // The app-specific external directory needs no storage permission for writing.
            request.setDestinationInExternalFilesDir(activity, "ApkFile", fileName);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            request.setTitle("正在下载新版本");

            String desc = updateInfo != null && updateInfo.getUpdate_desc() != null ?
                    updateInfo.getUpdate_desc() : "应用更新中";
            request.setDescription(desc);
            // Wi-Fi and mobile are both allowed, including metered and roaming links, so the
            // download does not wait for a particular network.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            request.setAllowedOverMetered(true);
            request.setAllowedOverRoaming(true);

            // enqueue returns at once; the download runs in the system service and this id is the
            // only handle back to it.
            downloadId = downloadManager.enqueue(request);
            Log.e(TAG, "DownloadManager 下载任务创建成功, ID=" + downloadId + ", User-Agent=" + userAgent);

            // The receiver is registered before polling starts, replacing any receiver from an
            // earlier download.
            registerDownloadCompleteReceiver();
            startProgressMonitoring();

        } catch (Exception e) {
            // Any failure while building or enqueuing the request ends in a log and a toast;
            // downloadId keeps whatever value it had.
            Log.e(TAG, "DownloadManager 下载任务创建失败: " + e.getMessage(), e);
            e.printStackTrace();
            Toast.makeText(activity, "启动下载失败: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Does nothing without a download id. Depending on the mode it shows the dialog or a 0%
     * notification, then posts a new ProgressRunnable to run at once.
     */
    private void startProgressMonitoring() {
        if (downloadId == -1)
            return;

        if (!isBackgroundDownload) {
            showProgressDialog();
        } else {
            showDownloadNotification(0);
        }

        progressRunnable = new ProgressRunnable(this);
        if (progressHandler != null) {
            progressHandler.post(progressRunnable);
        }
    }

    /**
     * Removes pending posts of the current runnable and drops the reference, so a second call does
     * nothing.
     */
    public void stopProgressMonitoring() {
        if (progressRunnable != null) {
            if (progressHandler != null) {
                progressHandler.removeCallbacks(progressRunnable);
            }
            progressRunnable = null;
        }
    }

    /**
     * Reads the single row for downloadId and acts on its status. Exceptions are ignored, so a
     * failed query only skips this round, and the cursor is closed in finally either way.
     */
    public void queryDownloadProgress() {
        if (downloadId == -1 || downloadManager == null) {
            return;
        }

        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor cursor = null;

        try {
            cursor = downloadManager.query(query);

            if (cursor != null && cursor.moveToFirst()) {
                int statusIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                int status = cursor.getInt(statusIndex);

                switch (status) {
                    case DownloadManager.STATUS_PENDING:
                    case DownloadManager.STATUS_RUNNING:
                        int progressIndex = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                        int totalIndex = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                        long downloadedBytes = cursor.getLong(progressIndex);
                        long totalBytes = cursor.getLong(totalIndex);

                        Log.d(TAG, "下载状态: status=" + status + ", 已下载=" + downloadedBytes + ", 总大小=" + totalBytes);

                        // The total can be unknown (not positive) before the server reports it,
                        // which also rules out a divide by zero. Example: 3,500,000 of 7,000,000
                        // bytes gives 350,000,000 / 7,000,000 = 50. The multiplication is done in
                        // long.
                        if (totalBytes > 0) {
                            int progress = (int) (downloadedBytes * 100 / totalBytes);
                            Log.d(TAG, "下载进度: " + progress + "%, 后台=" + isBackgroundDownload);
                            if (isBackgroundDownload) {
                                showDownloadNotification(progress);
                            } else {
                                setProgress(progress);
                            }
                        }
                        break;

                    // Success with a nonzero byte count is not handled here; no install is started
                    // from this method.
                    case DownloadManager.STATUS_SUCCESSFUL:
                        long receivedBytes = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                        Log.e(TAG, "下载状态显示成功: 已下载字节数=" + receivedBytes);
                        // A successful status with no bytes means the server sent nothing
                        if (receivedBytes == 0) {
                            Log.e(TAG, "下载失败：服务器返回0字节，可能被拦截");
                            stopProgressMonitoring();
                            handleDownloadFailed();
                        }
                        break;

                    case DownloadManager.STATUS_FAILED:
                        // The reason code is turned into a constant name only for the log, and
                        // codes not listed are logged as numbers. Polling then stops and the
                        // failure UI runs.
                        int reasonIndex = cursor.getColumnIndex(DownloadManager.COLUMN_REASON);
                        int reason = cursor.getInt(reasonIndex);
                        String reasonName;
                        switch (reason) {
                            case DownloadManager.ERROR_UNKNOWN:
                                reasonName = "ERROR_UNKNOWN";
                                break;
                            case DownloadManager.ERROR_FILE_ERROR:
                                reasonName = "ERROR_FILE_ERROR";
                                break;
                            case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
                                reasonName = "ERROR_UNHANDLED_HTTP_CODE";
                                break;
                            case DownloadManager.ERROR_HTTP_DATA_ERROR:
                                reasonName = "ERROR_HTTP_DATA_ERROR";
                                break;
                            case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
                                reasonName = "ERROR_TOO_MANY_REDIRECTS";
                                break;
                            case DownloadManager.ERROR_INSUFFICIENT_SPACE:
                                reasonName = "ERROR_INSUFFICIENT_SPACE";
                                break;
                            case DownloadManager.ERROR_DEVICE_NOT_FOUND:
                                reasonName = "ERROR_DEVICE_NOT_FOUND";
                                break;
                            case DownloadManager.ERROR_CANNOT_RESUME:
                                reasonName = "ERROR_CANNOT_RESUME";
                                break;
                            case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
                                reasonName = "ERROR_FILE_ALREADY_EXISTS";
                                break;
                            default:
                                reasonName = "UNKNOWN_ERROR_CODE: " + reason;
                                break;
                        }
                        Log.e(TAG, "下载失败，原因: " + reasonName + " (code=" + reason + ")");
                        stopProgressMonitoring();
                        handleDownloadFailed();
                        break;

                    default:
                        break;
                }
            }
        } catch (Exception ignored) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Public completion step: it takes the download's local URI, a file URI whose path is the
     * on-disk location, and installs from that path. A missing row, a null URI or a failed query
     * all lead to handleDownloadFailed.
     */
    public void handleDownloadComplete() {
        if (downloadId == -1 || downloadManager == null) return;

        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor cursor = null;
        String filePath = null;

        try {
            cursor = downloadManager.query(query);

            if (cursor != null && cursor.moveToFirst()) {
                int uriIndex = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
                String uriString = cursor.getString(uriIndex);

                if (uriString != null) {
                    Uri uri = Uri.parse(uriString);
                    filePath = uri.getPath();
                }
            }
        } catch (Exception ignored) {
            // A failed query leaves filePath null and is handled as a failed download
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (filePath == null) {
            handleDownloadFailed();
            return;
        }

        // In background mode the completion notification is posted, the install starts right away
        // and the mode flag is cleared; in foreground mode the progress dialog closes first.
        if (isBackgroundDownload) {
            showDownloadCompleteNotification(filePath);
            installApkByPath(filePath);
            isBackgroundDownload = false;
        } else {
            dismissProgressDialog();
            installApkByPath(filePath);
        }
    }

    /**
     * Returns when the activity is going away. Otherwise it shows a toast and tears down the
     * progress surface that matches the current mode.
     */
    private void handleDownloadFailed() {
        if (isActivityDestroyed()) return;

        Toast.makeText(activity, this.getString(R.string.update_download_error_str), Toast.LENGTH_SHORT).show();

        if (isBackgroundDownload) {
            cancelNotification();
            isBackgroundDownload = false;
        } else {
            dismissProgressDialog();
        }
    }

    /**
     * Unregisters any earlier receiver first so repeated downloads do not stack receivers; API 33+
     * registers through the Compat helper.
     */
    private void registerDownloadCompleteReceiver() {
        unregisterDownloadCompleteReceiver();

        downloadCompleteReceiver = new DownloadCompleteReceiver(this);

        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Compat.registerReceiver(activity, downloadCompleteReceiver, filter);
        } else {
            activity.registerReceiver(downloadCompleteReceiver, filter);
        }
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered;
     * that is swallowed and the field is cleared either way.
     */
    private void unregisterDownloadCompleteReceiver() {
        if (downloadCompleteReceiver != null) {
            try {
                activity.unregisterReceiver(downloadCompleteReceiver);
            } catch (Exception ignored) {
            }
            downloadCompleteReceiver = null;
        }
    }

    /**
     * The dialog is created only once; whether it can be cancelled and whether it gets the
     * background button are decided then, and a reused dialog keeps both.
     */
    private void showProgressDialog() {
        if (isActivityDestroyed()) return;

        if (progressDialog == null) {
            View view = LayoutInflater.from(activity).inflate(R.layout.dialog_download_progress, null);
            progressBar = view.findViewById(R.id.progress_bar);
            tvPercent = view.findViewById(R.id.tv_download_percent);

            boolean isRequired = updateInfo != null && updateInfo.isRequired();
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setView(view);
            builder.setCancelable(!isRequired);

            if (!isRequired) {
                // The negative button's listener receives this manager and the code 2.
                builder.setNegativeButton(getString(R.string.update_background_str), new UpdateDialogListener(this, 2));
            }

            progressDialog = builder.create();
        }

        setProgress(0);

        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Switches to background mode: it closes the dialog, sets the flag and posts a 0%
     * notification, so queryDownloadProgress then reports to the notification.
     */
    public static void onProgressBackground(UpdateManager manager, DialogInterface dialog, int which) {
        dialog.dismiss();
        manager.isBackgroundDownload = true;
        manager.showDownloadNotification(0);
    }

    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Only updates while the progress dialog is showing.
     */
    private void setProgress(int progress) {
        if (progressDialog != null && progressDialog.isShowing()) {
            if (progressBar != null) {
                progressBar.setProgress(progress);
            }
            if (tvPercent != null) {
                tvPercent.setText(progress + "%");
            }
        }
    }

    /**
     * Acts only for a required update whose APK already exists as a file at the path UrlUtil
     * derives from the URL, and then offers the install-or-exit dialog. It does nothing when
     * updateInfo is null.
     */
    public void checkForceUpdate() {
        if (updateInfo != null && updateInfo.isRequired()) {
            String url = updateInfo.getDownUrl();
            if (url != null) {
                File file = new File(UrlUtil.getApkPath(url));
                if (file.exists() && file.isFile()) {
                    showForceInstallDialog(url);
                }
            }
        }
    }

    /**
     * Not cancellable. The positive button's ForceInstallListener carries the absolute APK path,
     * and the negative button's listener gets the code 1.
     */
    private void showForceInstallDialog(String url) {
        if (isActivityDestroyed()) return;

        String absolutePath = new File(UrlUtil.getApkPath(url)).getAbsolutePath();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(getString(R.string.update_title_str));
        builder.setMessage("检测到新版本需要强制更新，请立即安装");
        builder.setCancelable(false);
        builder.setPositiveButton("立即安装", new ForceInstallListener(this, absolutePath));
        builder.setNegativeButton("退出应用", new UpdateDialogListener(this, 1));
        builder.show();
    }

    /**
     * Maps the download URL to its local file through UrlUtil and installs from that absolute
     * path.
     */
    private void installApk(String rawUrl) {
        String path = UrlUtil.getApkPath(rawUrl);
        File file = new File(path);
        String absolutePath = file.getAbsolutePath();
        installApkByPath(absolutePath);
    }

    /**
     * A missing file ends in a toast. On API 26+ without install permission it stores the path and
     * asks the user to grant it, and checkPendingInstall resumes later. Otherwise it clears the
     * pending path and launches the installer.
     */
    private void installApkByPath(String apkPath) {
        File file = new File(apkPath);

        if (!file.exists() || !file.isFile()) {
            Toast.makeText(activity, "安装文件不存在", Toast.LENGTH_SHORT).show();
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean canInstall = activity.getPackageManager().canRequestPackageInstalls();
            if (!canInstall) {
                pendingInstallPath = apkPath;
                showInstallPermissionDialog();
                return;
            }
        }
        pendingInstallPath = null;

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(
                    MyApplication.getInstance(),
                    MyApplication.getInstance().getApplicationContext().getPackageName() + ".fileprovider",
                    file
            );
        } else {
            uri = Uri.fromFile(file);
        }

        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // Started from the application context rather than the activity, which is why
        // FLAG_ACTIVITY_NEW_TASK is set on the intent.
        MyApplication.getInstance().startActivity(intent);
    }

    /**
     * Retries the stored install once permission has been granted. While it is still denied it
     * does nothing and keeps the path, and below API 26 it installs directly.
     */
    public void checkPendingInstall() {
        String apkPath = pendingInstallPath;
        if (apkPath == null) return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean canInstall = activity.getPackageManager().canRequestPackageInstalls();
            if (canInstall) {
                installApkByPath(apkPath);
            }
        } else {
            installApkByPath(apkPath);
        }
    }

    /**
     * Not cancellable; the settings button's listener gets the code 0 and the cancel button uses
     * DismissListener with 3.
     */
    private void showInstallPermissionDialog() {
        if (isActivityDestroyed()) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(getString(R.string.update_title_str));
        builder.setMessage("需要允许安装未知来源应用的权限才能完成更新");
        builder.setCancelable(false);
        builder.setPositiveButton("去设置", new UpdateDialogListener(this, 0));
        builder.setNegativeButton(getString(R.string.cancel), new DismissListener(3));
        builder.show();
    }

    /**
     * Opens the unknown-sources settings page for this package through a "package:" URI, and shows
     * a toast if no settings activity can be started.
     */
    public static void onInstallPermissionSettings(UpdateManager manager, DialogInterface dialog, int which) {
        dialog.dismiss();
        try {
            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
            intent.setData(Uri.parse("package:" + manager.activity.getPackageName()));
            manager.activity.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(manager.activity, "无法打开设置页面", Toast.LENGTH_SHORT).show();
        }
    }

    public static void onInstallPermissionCancel(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    public static void onForceInstallConfirm(UpdateManager manager, String apkPath, DialogInterface dialog, int which) {
        dialog.dismiss();
        manager.installApkByPath(apkPath);
    }

    /**
     * Finishes the activity and then kills the process, so the app does not keep running on the
     * installed version.
     */
    public static void onForceInstallExit(UpdateManager manager, DialogInterface dialog, int which) {
        dialog.dismiss();
        manager.activity.finish();
        Process.killProcess(Process.myPid());
    }

    /**
     * Strings come from the application instance, not the activity.
     */
    private String getString(int resId) {
        return MyApplication.getInstance().getString(resId);
    }

    /**
     * True once finish() has been called or the activity is destroyed.
     */
    public boolean isActivityDestroyed() {
        return activity.isFinishing() || activity.isDestroyed();
    }

    /**
     * Leaves the manager with no dialogs, receiver, poller or notification, and resets the mode,
     * the pending path and downloadId to -1. A download already enqueued in DownloadManager is not
     * removed.
     */
    public void destroy() {
        stopProgressMonitoring();
        unregisterDownloadCompleteReceiver();
        dismissDialog();
        dismissProgressDialog();
        cancelNotification();
        pendingInstallPath = null;
        isBackgroundDownload = false;
        downloadId = -1;
    }

    /**
     * Nulls the field as well, so the next prompt is always built fresh.
     */
    private void dismissDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }
}
