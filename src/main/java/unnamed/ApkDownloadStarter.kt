/*
 * Runs apkDownloadCoroutine2 under dh.c; any Exception, CancellationException included, is logged
 * and passed to apkDownloadCoroutine with code 2 under dy.a.
 */
package unnamed

import android.util.Log
import kotlinx.coroutines.withContext

internal suspend fun apkDownloadStarter(
    updateManager: OkHttpUpdateManager,
    apkUrl: String,
    targetPath: String,
) {
    try {
        withContext(dh.c) {
            apkDownloadCoroutine2(apkUrl, targetPath, updateManager)
        }
    } catch (e: Exception) {
        Log.e("OkHttpUpdateManager", "下载失败: ${e.message}", e)
        withContext(dy.a) {
            apkDownloadCoroutine(updateManager, e, null, 2)
        }
    }
}
