/*
 * Downloads an APK through the system DownloadManager and opens the installer once it finishes.
 * The constructor builds and enqueues the request, then registers a receiver on the application
 * context. Each completion or notification-click broadcast makes checkStatus query this download's
 * row by its stored id. Success hands the target file to openApkFile and unregisters the receiver,
 * and failure shows a toast and unregisters it. Any other status leaves the receiver waiting for
 * the next broadcast.
 */
package com.seltedex.center.update;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.seltedex.center.MyApplication;
import com.seltedex.center.R;
import com.seltedex.center.util.CommParams;
import com.seltedex.center.util.LogManager;
import com.seltedex.center.util.Utils;

import java.io.File;

public class DownloadUtils {
    private DownloadManager downloadManager;
    /**
     * Id returned by enqueue and the filter for every status query; it keeps its default 0 when no
     * DownloadManager was obtained.
     */
    private long downloadId;
    private Context mContext;
    private DownloadManager.Request mRequest;
    /**
     * Destination of the download, and the same File that checkStatus passes to openApkFile on
     * success.
     */
    private File mFile;

    private String name;

    /**
     * The context argument is not used; the application instance serves as context, so the
     * receiver registration is not tied to an activity. The receiver field is already set here,
     * because field initializers run before the constructor body.
     */
    public DownloadUtils(Context context, String url, String name){
        mContext = MyApplication.getInstance();
        downloadAPK(url, name);
        this.name = name;
    }

    private void downloadAPK(String versionUrl, String name){
        LogManager.e("url:" + versionUrl);
        mRequest = new DownloadManager.Request(Uri.parse(versionUrl));
        mRequest.setAllowedOverRoaming(false);//漫游网络是否可以下载

        //设置为可见和可管理
        mRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);

        mRequest.setTitle(name); //设置下载的标题
        mRequest.setDescription(mContext.getString(R.string.update_downing_str)); //设置下载的描述
        mRequest.setVisibleInDownloadsUi(true);

        //设置下载文件存放的路径，文件名取下载地址的MD5
        String md5 = Utils.MD5Encode(versionUrl, "");
        // The APK goes into the Downloads folder under the app's external files directory.
        mFile = new File(mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), md5 + ".apk");
        mRequest.setDestinationUri(Uri.fromFile(mFile));

        // enqueue runs only when the system service is available.
        if (downloadManager == null) {
            downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        }
        if (downloadManager != null) {
            downloadId = downloadManager.enqueue(mRequest);
        }
        // Both actions reach the same receiver, so tapping the download notification also triggers
        // a status check.
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        intentFilter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        mContext.registerReceiver(receiver, intentFilter);

    }

    public void showNotification(){
        mRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
    }

    public DownloadManager getDownloadManager(){
        return downloadManager;
    }

    public long getDownloadId(){
        return downloadId;
    }

    /**
     * The intent's contents are not read; every broadcast leads to a fresh query for downloadId,
     * whichever download it was about.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkStatus();
        }
    };

    /**
     * Paused, pending and running only log and keep the receiver registered. Successful and failed
     * are terminal and unregister it, so later broadcasts are no longer handled.
     */
    private void checkStatus(){
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor cursor = downloadManager.query(query);
        if(cursor.moveToFirst()){
            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            int downloadSize = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            LogManager.e("状态:"+status+"\t下载的大小:"+downloadSize);
            switch (status){
                case DownloadManager.STATUS_PAUSED:
                case DownloadManager.STATUS_PENDING:
                    break;
                case DownloadManager.STATUS_RUNNING: //正在下载
                    LogManager.e("下载的大小:" + downloadSize);
                    break;
                case DownloadManager.STATUS_SUCCESSFUL: //完成
                    openApkFile(mFile);
                    mContext.unregisterReceiver(receiver);
                    cursor.close();
                    break;
                case DownloadManager.STATUS_FAILED: //下载失败
                    showErrorToast();
                    cursor.close();
                    mContext.unregisterReceiver(receiver);
                    break;
            }
        }
        cursor.close();
    }

    public void showErrorToast(){
        Toast.makeText(mContext, mContext.getString(R.string.update_download_error_str), Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds an install intent for file and starts it from the application context, which is why
     * FLAG_ACTIVITY_NEW_TASK is set. From Android O, if the app may not request package installs,
     * the intent is redirected to InstallActivity with the file path as an extra instead.
     */
    public static void openApkFile(File file) {
        Intent openIntent = new Intent(Intent.ACTION_VIEW);
        openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean canInstall = MyApplication.getInstance().getPackageManager().canRequestPackageInstalls();
            if(canInstall){
                openIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The authority is the package name plus ".fileprovider", so it must match this
                // app's declared provider. The read grant lets the installer open the content URI.
                Uri apkUri = FileProvider.getUriForFile(MyApplication.getInstance(), MyApplication.getInstance().getApplicationContext().getPackageName()+".fileprovider", file);
                openIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            }else {
                // 弹出授权界面
                openIntent.setClass(MyApplication.getInstance(), InstallActivity.class);
                openIntent.putExtra(CommParams.START_INSTALL_FILE_PATH, file.getAbsolutePath());
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            openIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri apkUri = FileProvider.getUriForFile(MyApplication.getInstance(), MyApplication.getInstance().getApplicationContext().getPackageName()+".fileprovider", file);
            openIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            // Before Android N a plain file URI is passed directly.
            openIntent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }

        MyApplication.getInstance().startActivity(openIntent);
    }

}
