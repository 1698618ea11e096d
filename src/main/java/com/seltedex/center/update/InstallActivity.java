/*
 * Asks for the right to install unknown apps, then installs the APK. onCreate opens the system
 * page for this package. When that page returns, the result code is ignored and the permission is
 * read again from the package manager on API 26 and later; if it is granted, the file named by the
 * START_INSTALL_FILE_PATH extra goes to DownloadUtils.openApkFile. The activity finishes in every
 * case.
 */
package com.seltedex.center.update;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.seltedex.center.util.CommParams;

import java.io.File;

/**
 * 安装授权：先请求安装未知来源应用的权限，返回后安装
 */
public class InstallActivity extends Activity {
    private static final int REQUEST_CODE_INSTALL_PERMISSION = 10003;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, REQUEST_CODE_INSTALL_PERMISSION);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_INSTALL_PERMISSION && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && getPackageManager().canRequestPackageInstalls()) {
            DownloadUtils.openApkFile(new File(getIntent().getStringExtra(CommParams.START_INSTALL_FILE_PATH)));
        }
        finish();
    }
}
