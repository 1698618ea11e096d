/*
 * Downloads an APK over HTTP to targetPath, sending browser-style headers and a Referer built from
 * the URL's origin, then checks the response before writing it. Bodies whose declared length is
 * negative or under 100 KB are read fully into memory and inspected. Pages with verification
 * markers go back to apkDownloadCoroutine with code 0, other HTML or anything under 1 MB throws,
 * and the rest is written in one call. Larger bodies are streamed in 8192-byte chunks, with
 * cancellation checks and progress sent to apkDownloadStarter2 at most every 100 ms. On finishing,
 * apkDownloadCoroutine gets the target path with code 1, and failures are thrown to the caller.
 */
package unnamed

import android.util.Log
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

internal suspend fun apkDownloadCoroutine2(
    apkUrl: String,
    targetPath: String,
    updateManager: OkHttpUpdateManager
) {
    // 构造请求，添加完整的浏览器请求头
    val userAgent = "Mozilla/5.0 (Linux; Android ${android.os.Build.VERSION.RELEASE}; ${android.os.Build.MODEL}) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/131.0.0.0 Mobile Safari/537.36"
    
    // 提取Referer（apkUrl的域名）
    val referer = try {
        val url = java.net.URI(apkUrl)
        "${url.scheme}://${url.host}/"
    } catch (e: Exception) {
        ""
    }
    
    val requestBuilder = f2().apply {
        s(apkUrl)
        (c as dl0).u("User-Agent", userAgent)
        (c as dl0).u("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/avif,image/webp,image/apng,*/*;q=0.8,application/signed-exchange;v=b3;q=0.7")
        (c as dl0).u("Accept-Language", "zh-CN,zh;q=0.9,en;q=0.8")
        (c as dl0).u("Cache-Control", "no-cache")
        (c as dl0).u("Pragma", "no-cache")
        (c as dl0).u("Upgrade-Insecure-Requests", "1")
        (c as dl0).u("Sec-Fetch-Site", "none")
        (c as dl0).u("Sec-Fetch-Mode", "navigate")
        (c as dl0).u("Sec-Fetch-User", "?1")
        (c as dl0).u("Sec-Fetch-Dest", "document")
        (c as dl0).u("Connection", "keep-alive")
        if(referer.isNotEmpty()) (c as dl0).u("Referer", referer)
    }
    val request = y4(requestBuilder)
    Log.e("OkHttpUpdateManager", "OkHttp 请求创建成功, User-Agent=$userAgent, Referer=$referer")

    // 执行同步请求
    val response = z50(updateManager.okHttpClient.value, request).d()

    val headers = response.f
    val body = response.g
    val finalUrl = response.a.b.toString()// 请求结束之后的url，可能因为302跳转而发生过变化
    val responseMessage = response.c
    val responseCode = response.d

    Log.e("OkHttpUpdateManager", "========== HTTP响应详情 ==========")
    Log.e("OkHttpUpdateManager", "HTTP状态码: $responseCode $responseMessage")
    Log.e("OkHttpUpdateManager", "最终URL: $finalUrl")
    Log.e("OkHttpUpdateManager", "响应头信息:")
    headers.forEach { (name, value) ->
        Log.e("OkHttpUpdateManager", "  $name: $value")
    }

    if (!response.p) {
        val errorMsg = "HTTP错误: $responseCode $responseMessage"
        Log.e("OkHttpUpdateManager", errorMsg)
        response.close()
        throw Exception(errorMsg)
    }

    if (body == null) {
        response.close()
        throw Exception("响应体为空")
    }

    // The checks and the progress math below all read this value: 0 is refused outright, and
    // negatives are logged as undeclared and sent to the buffered branch.
    val fileLength = body.a()
    val contentType = headers.a("Content-Type") ?: ""
    Log.e("OkHttpUpdateManager", "Content-Type: $contentType")
    Log.e("OkHttpUpdateManager", "Content-Length: $fileLength bytes")
    
    // 检查Content-Type
    if (contentType.isNotEmpty() && !contentType.contains("application", ignoreCase = true)) {
        // Only a warning: the download goes on whatever the type is.
        Log.e("OkHttpUpdateManager", "警告: Content-Type不是application类型，可能不是APK文件")
    }
    
    // 检查文件大小，如果是0或太小，可能不是真实的APK
    val minApkSize = 100 * 1024 // 小于100KB时读取响应内容进行检查
    var fullBody: ByteArray? = null // 已读完的响应体，之后直接写入文件
    
    // A zero length fails before any directory or file is touched.
    if (fileLength == 0L) {
        response.close()
        throw Exception("服务器返回0字节，下载被拒绝")
    }
    
    // Example: a declared 50,000 bytes or -1 enters this branch, while 500,000 skips it and is
    // streamed without any content inspection.
    if (fileLength < 0 || fileLength < minApkSize) {
        if (fileLength < 0) {
            Log.e("OkHttpUpdateManager", "警告: Content-Length=-1，服务器未声明文件大小")
        } else {
            Log.e("OkHttpUpdateManager", "警告: 文件大小仅 $fileLength bytes，可能是错误响应")
        }
        
        val contentLength = body.a()
        if (contentLength > Int.MAX_VALUE) {
            throw IOException("Cannot buffer entire body for content length: $contentLength")
        }
        // The whole body is read into memory here, so the stream is used up and must not be opened
        // again; fullBody records this for the write step.
        val fullBodyBytes = body.e().use { it.j() }
        fullBody = fullBodyBytes
        val actualSize = fullBodyBytes.size
        
        // 验证 Content-Length 和实际大小是否一致
        if (contentLength != -1L && contentLength != actualSize.toLong()) {
            throw IOException("Content-Length ($contentLength) and stream length ($actualSize) disagree")
        }
        
        // Only the first 500 bytes are decoded, so markers further into a page are not seen.
        val contentPreview = String(fullBodyBytes.take(500).toByteArray(), Charsets.UTF_8)
        Log.e("OkHttpUpdateManager", "实际读取字节数: $actualSize")
        Log.e("OkHttpUpdateManager", "响应内容预览 (前500字节):\n$contentPreview")
        
        // 检测是否是HTML页面或滑动验证
        val previewText = contentPreview.trim()
        // A trimmed preview that starts with '<' or contains "<html" counts as a page; only the
        // three markers below take the fallback, and any other page throws.
        if (previewText.startsWith("<") || previewText.contains("<html", ignoreCase = true)) {
            if (contentPreview.contains("滑动验证", ignoreCase = true) || 
                contentPreview.contains("X-Tengine-Error", ignoreCase = true) ||
                contentPreview.contains("denied by custom_acl", ignoreCase = true)) {
                Log.e("OkHttpUpdateManager", "检测到滑动验证页面，建议使用浏览器下载")
                withContext(dy.a) {
                    apkDownloadCoroutine(updateManager, apkUrl, null, 0)
                }
                // Returns without writing the file or sending code 1; the URL itself is passed on
                // with code 0.
                return
            }
            throw Exception("服务器返回HTML页面而非APK文件！实际大小: ${actualSize} bytes")
        }
        
        // This 1 MB floor applies only to buffered bodies, so 600,000 bytes of non-HTML data still
        // throws here.
        if (actualSize < 1 * 1024 * 1024) { // 如果小于1MB，也认为是错误
            throw Exception("下载的文件太小 (${actualSize} bytes)，不是有效的APK文件")
        }
    }

    // Missing parent directories are created; the result of mkdirs is ignored, so a failure shows
    // up only when the file is opened for writing.
    val file = File(targetPath)
    val parentDir = file.parentFile
    if (parentDir != null) {
        parentDir.mkdirs()
    }

    // Exactly one of the two write paths runs: a buffered body is written in one call, otherwise
    // the stream is opened now and copied below.
    fullBody?.let { file.writeBytes(it) }
    val inputStream = if (fullBody == null) body.e() else null
    val bufferSize = 8192L
    var bytesRead = 0L
    var read: Int
    var lastProgressTime = System.currentTimeMillis()

    inputStream?.use { input ->
        val outputStream = u50(l30(FileOutputStream(file, false), ff0()))
        // Each chunk checks the Job of updateManager.scope; a missing Job counts as active, and an
        // inactive one aborts with an exception, leaving the partly written file in place.
        outputStream.use { output ->
            // 流式写入文件
            while (input.c(output.k(), bufferSize).also { read = it.toInt() } != -1L) {
                // 检查协程是否被取消
                if (updateManager.scope.coroutineContext[Job]?.isActive == false) {
                    Log.e("OkHttpUpdateManager", "下载被取消")
                    throw Exception("下载被取消")
                }

                bytesRead += read.toLong()
                output.m() // 每次读取都及时写入磁盘，避免内存占用

                // 减少进度回调频率，每100ms更新一次，避免频繁的主线程切换
                val currentTime = System.currentTimeMillis()
                if (currentTime - lastProgressTime > 100) {
                    // Example: 5,000,000 of 20,000,000 bytes gives 25; 100 * bytesRead is computed
                    // as a Long, so it does not overflow for large files.
                    val progress: Int = if (fileLength > 0) {
                        (100 * bytesRead / fileLength).toInt()
                    } else {
                        -1
                    }

                    Log.d(
                        "OkHttpUpdateManager",
                        "下载进度: $progress%, 已下载: $bytesRead/$fileLength"
                    )
                    withContext(dy.a) {
                        apkDownloadStarter2(updateManager, progress)
                    }
                    // This is reset only after a report, so the 100 ms gap is measured between
                    // reports, not between chunks.
                    lastProgressTime = currentTime
                }
            }
        }
    }

    Log.e("OkHttpUpdateManager", "下载完成: $targetPath")
    
    // 下载完成后，验证文件大小是否与 Content-Length 一致
    val downloadedFileSize = file.length()
    Log.e("OkHttpUpdateManager", "文件大小验证: 服务器声明=$fileLength bytes, 实际下载=$downloadedFileSize bytes")
    
    // This catches short streams on the streaming path; buffered bodies were already compared, and
    // an undeclared length skips the check.
    if (fileLength > 0 && downloadedFileSize != fileLength) {
        val errorMsg = "文件大小不匹配！预期=$fileLength, 实际=$downloadedFileSize"
        Log.e("OkHttpUpdateManager", errorMsg)
        throw Exception(errorMsg)
    }
    
    // Unlike the buffered check, a small file here only logs a warning and still counts as
    // complete.
    if (downloadedFileSize < 1 * 1024 * 1024) { // 如果小于1MB，可能是错误
        Log.e("OkHttpUpdateManager", "警告：文件太小 (${downloadedFileSize} bytes)，可能下载失败")
    }
    
    withContext(dy.a) {
        apkDownloadCoroutine(updateManager, targetPath, null, 1)
    }
}
