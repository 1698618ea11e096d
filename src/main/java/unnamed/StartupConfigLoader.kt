/*
 * Fetches startup settings through the given providers and passes each response's data to a
 * callback. For the game URL it sends the device channel id, saves the returned game and home URLs
 * to shared preferences first, and substitutes a fixed home URL when none is returned.
 */
package unnamed

import android.content.SharedPreferences
import com.seltedex.center.MyApplication
import com.seltedex.center.module.http.vo.BaseReq
import com.seltedex.center.module.http.vo.BaseResp
import com.seltedex.center.vo.GameUrlVO
import com.seltedex.center.vo.UpdateVO

class StartupConfigLoader {

    suspend fun loadAppConfig(
        provider: ConfigApiProvider,
        callback: ResultCallback
    ) {
        val baseReq = BaseReq(model = "User", method = "getAppConfig", args = null)
        val resp: BaseResp<UpdateVO> =
            provider.getRepository().requestSafely(baseReq)
        callback.onResult(resp.data)
    }

    suspend fun loadGameUrl(
        provider: ChannelApiProvider,
        callback: ResultCallback
    ) {
        val app = MyApplication.getInstance()
        val channelId = HeaderUtils.channelId(app)
        // store is always sent empty.
        val args = MapUtils.pairsToMap(
            NameValuePair("channelid", channelId),
            NameValuePair("store", "")
        )

        val baseReq = BaseReq(model = "Channel", method = "getGameUrl", args = args)
        val resp: BaseResp<GameUrlVO?> =
            provider.getRepository().requestSafely(baseReq)

        val gameVo = resp.data
        // With no data nothing is stored, but the callback below still receives null.
        if (gameVo != null) {
            val gameApp = MyApplication.getInstance()
            // Creates and caches the shared helper on first use, so every later write goes through
            // one instance.
            var gamePrefs = PrefsHelper.instance
            if (gamePrefs == null) {
                gamePrefs = PrefsHelper(gameApp)
                PrefsHelper.instance = gamePrefs
            }
            val gameEditor = (gamePrefs.preferences as SharedPreferences).edit()
            gameEditor.putString("game_url", gameVo.gameUrl)
            // commit writes synchronously, so game_url is saved before the callback runs.
            gameEditor.commit()

            // The fallback is set on the response object itself, so the callback also sees it.
            if (gameVo.homeUrl.isNullOrEmpty()) {
                gameVo.homeUrl = "https://games.example/h5/app/home"
            }

            val homeApp = MyApplication.getInstance()
            var homePrefs = PrefsHelper.instance
            if (homePrefs == null) {
                homePrefs = PrefsHelper(homeApp)
                PrefsHelper.instance = homePrefs
            }
            val homeEditor = (homePrefs.preferences as SharedPreferences).edit()
            homeEditor.putString("home_url", gameVo.homeUrl)
            homeEditor.commit()
        }

        callback.onResult(resp.data)
    }
}
