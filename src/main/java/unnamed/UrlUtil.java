package unnamed;

import com.seltedex.center.MyApplication;
import com.seltedex.center.util.Utils;

import java.io.File;

public final class UrlUtil {
    /**
     * Where the APK from this address is kept: the app's ApkFile folder, named by the address's MD5.
     */
    public static String getApkPath(String url) {
        File dir = MyApplication.getInstance().getExternalFilesDir("ApkFile");
        return new File(dir, Utils.MD5Encode(url, "") + ".apk").getAbsolutePath();
    }
}
