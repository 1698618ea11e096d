/*
 * Runs suspend network calls so that any thrown Exception comes back as a BaseResp holding a
 * numeric code and a message instead of propagating. It also lazily builds one ApiService; callers
 * take it from getApi and make their calls inside the block passed to requestSafely.
 */
package unnamed

import android.net.ParseException
import android.util.MalformedJsonException
import com.seltedex.center.module.http.vo.BaseResp
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import org.json.JSONException

class HttpRepository {
    /**
     * Built on first access and then reused for every later getApi call.
     */
    private val api by lazy { ApiFactory.create(BuildConfig.ENV_api) }
    suspend fun <T> requestSafely(block: suspend () -> BaseResp<T>): BaseResp<T> {
        val baseResp = BaseResp<T>()
        // On success the block's own response is returned unchanged.
        return try {
            block()
        } catch (ex: Exception) {
            ex.toString()
            ex.printStackTrace()
            var errorInfo = ErrorInfo()
            // ApiException keeps its own code; parse errors map to 9001, connect 9003, timeout
            // 9004, unknown host 9005, anything else 9000 with the exception message appended.
            when (ex) {
                is ApiException -> {
                    errorInfo.code = ex.code
                    errorInfo.message = "网络错误，请稍后再试"
                }
                is ResponseException, is JSONException,
                is ParseException, is MalformedJsonException -> {
                    ex.printStackTrace()
                    errorInfo.code = 9001
                    errorInfo.message = "解析失败，请稍后再试"
                }
                is ConnectException -> {
                    errorInfo.code = 9003
                    errorInfo.message = "网络连接错误，请稍后再试"
                }
                is SocketTimeoutException -> {
                    errorInfo.code = 9004
                    errorInfo.message = "网络连接超时，请稍后再试"
                }
                is UnknownHostException -> {
                    errorInfo.code = 9005
                    errorInfo.message = "网络异常，请检查您的网络连接"
                }
                else -> {
                    errorInfo.code = 9000
                    errorInfo.message = "系统异常," + ex.message
                }
            }
            // The code is stored as text, so a timeout yields "9004".
            baseResp.setCode(errorInfo.code.toString())
            baseResp.setErrMsg(errorInfo.message)
            baseResp
        }
    }


    fun getApi(): ApiService {
        return api
    }
}
