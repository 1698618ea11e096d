/*
 * Runs the UI-side steps after an APK download attempt, and the branch field picks the step: 0
 * offers a browser download in a dialog, 1 finishes a completed download, and 2 reports a failure.
 * invoke builds a fresh instance through create, bound to the given completion, and runs
 * invokeSuspend on it with the unit value. Each step reads or changes state it shares with the
 * other steps through the updater: its handler, its activity, its notification manager and its
 * backgroundDownload flag.
 */
package unnamed;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.seltedex.center.MyApplication;
import com.seltedex.center.R;
import com.seltedex.center.module.main.MainActivity;

import java.io.File;
import java.io.Serializable;

public final class ApkDownloadCoroutine extends SuspendBlock implements TwoArgFunction {

    /**
     * Chooses the step in invoke, create and invokeSuspend; any value other than 0 or 1 runs the
     * failure step.
     */
    public final int branch;
    public final UiDispatcher updater;
    /**
     * A file path String for branches 0 and 1 and an Exception for branch 2; create and
     * invokeSuspend cast it by branch, so a mismatched pair throws ClassCastException.
     */
    public final Serializable payload;

    public ApkDownloadCoroutine(UiDispatcher updater, Serializable payload, Completion completion, int branch) {
        super(2, completion);
        this.branch = branch;
        this.updater = updater;
        this.payload = payload;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // All cases do the same thing: the scope is ignored and a copy bound to the completion
        // runs at once, returning the unit value.
        switch (branch) {
            case 0:
                return ((ApkDownloadCoroutine) create((Completion) completion)).invokeSuspend(UnitValue.INSTANCE);
            case 1:
                return ((ApkDownloadCoroutine) create((Completion) completion)).invokeSuspend(UnitValue.INSTANCE);
            default:
                return ((ApkDownloadCoroutine) create((Completion) completion)).invokeSuspend(UnitValue.INSTANCE);
        }
    }

    @Override
    public final Completion create(Completion completion) {
        // Copies updater and payload into a new instance; any branch other than 0 or 1 is rebuilt
        // as 2.
        switch (branch) {
            case 0:
                return new ApkDownloadCoroutine(updater, (String) payload, completion, 0);
            case 1:
                return new ApkDownloadCoroutine(updater, (String) payload, completion, 1);
            default:
                return new ApkDownloadCoroutine(updater, (Exception) payload, completion, 2);
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        switch (branch) {
            case 0: {
                CommonExtensions.checkResult(result);
                updater.handler.post(new PostedTask(11, updater));
                // 显示提示
                String path = (String) payload;
                // The dialog needs a live activity; when it is closed nothing is shown and the
                // step still returns normally.
                if (!updater.isActivityClosed()) {
                    DialogBuilder alert = new DialogBuilder(updater.activity);
                    DialogParams params = (DialogParams) alert.params;
                    params.title = "下载提示";
                    params.message = "检测到服务器需要滑动验证才能下载。\n\n请选择下载方式：";
                    params.cancelable = true;

                    alert.setPositiveButton("使用浏览器下载", new DownloadClickListener(updater, path, 0));
                    alert.setNegativeButton("取消", new CancelClickListener(0));
                    alert.show();
                }
                return UnitValue.INSTANCE;
            }
            case 1: {
                CommonExtensions.checkResult(result);
                String path = (String) payload;
                // A background download announces completion with a notification; a foreground one
                // posts the same handler task as the other steps and then finishes.
                if (updater.backgroundDownload) {
                    MainActivity moduleActivity = updater.activity;
                    // Runtime notification permission is checked only from API 33. Without it no
                    // notification is built, but the download is still finished below.
                    if (Build.VERSION.SDK_INT < 33 || Util.checkPermission(
                            moduleActivity,
                            "android.permission.POST_NOTIFICATIONS"
                    ) == 0) {
                        try {
                            File file = new File(path);
                            Intent intent = new Intent("android.intent.action.VIEW");
                            intent.setAction("android.intent.action.VIEW");
                            intent.addFlags(268435456);
                            intent.addFlags(1);
                            Uri fromFile;
                            if (Build.VERSION.SDK_INT >= 24) {
                                MyApplication app = MyApplication.instance;
                                fromFile = FileProvider.c(
                                        Util.getAppContext(),
                                        file,
                                        Util.getAppContext().getPackageName() + ".fileprovider"
                                );
                            } else {
                                fromFile = Uri.fromFile(file);
                            }
                            intent.setDataAndType(fromFile, "application/vnd.android.package-archive");
                            PendingIntent activity = PendingIntent.getActivity(
                                    moduleActivity,
                                    0,
                                    intent,
                                    201326592
                            );
                            NotificationBuilder notificationBuilder = new NotificationBuilder(moduleActivity);
                            notificationBuilder.notification.icon = android.R.drawable.stat_sys_download_done;
                            notificationBuilder.contentTitle = NotificationBuilder.limitLength("新版本下载完成");
                            notificationBuilder.contentText = NotificationBuilder.limitLength("点击安装");
                            notificationBuilder.addFlag(16);
                            notificationBuilder.contentIntent = activity;
                            notificationBuilder.priority = 1;
                            NotificationManager notificationManager = updater.notificationManager;
                            // With no notification manager the notification is skipped.
                            if (notificationManager != null) {
                                // The failure step cancels this same id 1001.
                                notificationManager.notify(1001, notificationBuilder.build());
                            }
                        } catch (Exception e) {
                            // An exception while building the Uri or notification only skips the
                            // notification.
                            e.getMessage();
                        }
                    }
                    // Runs whether or not the notification was posted, then clears the flag.
                    updater.onDownloadFinished(path);
                    updater.backgroundDownload = false;
                } else {
                    updater.handler.post(new PostedTask(11, updater));
                    updater.onDownloadFinished(path);
                }
                return UnitValue.INSTANCE;
            }
            default: {
                CommonExtensions.checkResult(result);
                // True when the activity is closed; the short toast and the cleanup only run while
                // it is open.
                boolean isDownloaded = updater.isActivityClosed();
                MainActivity moduleActivity2 = updater.activity;
                if (!isDownloaded) {
                    Toast.makeText(
                            moduleActivity2,
                            UiDispatcher.getString(R.string.update_download_error_str),
                            Toast.LENGTH_SHORT
                    ).show();
                    // A background failure cancels notification 1001 and clears the flag; a
                    // foreground one posts the usual handler task.
                    if (updater.backgroundDownload) {
                        NotificationManager notificationManager2 = updater.notificationManager;
                        if (notificationManager2 != null) {
                            notificationManager2.cancel(1001);
                        }
                        updater.backgroundDownload = false;
                    } else {
                        updater.handler.post(new PostedTask(11, updater));
                    }
                }
                // This toast with the exception message is shown even when the activity is closed.
                Toast.makeText(moduleActivity2, "下载失败: " + ((Exception) payload).getMessage(), Toast.LENGTH_LONG)
                        .show();
                return UnitValue.INSTANCE;
            }
        }
    }
}
