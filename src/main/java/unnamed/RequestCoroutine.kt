/*
 * Sends a request built from videoParams.createRequestParams() through the repository's API, using
 * postRequest when postOrGet is 0 and getRequest for any other value, and returns the result
 * unchanged as Any?.
 */
package unnamed

import com.seltedex.center.module.http.vo.BaseReq

internal suspend fun requestCoroutine(
    httpRepository: HttpRepository,
    videoParams: BaseReq,
    postOrGet: Int
): Any? {
    val api = httpRepository.getApi()
    val params = videoParams.createRequestParams()
    val result = when (postOrGet) {
        0 -> {
            val postResult = api.postRequest(params)
            postResult
        }

        else -> {
            val getResult = api.getRequest(params)
            getResult
        }
    }
    return result
}
