/*
 * Turns OkHttp's background callback into Handler messages. A successful response posts what=1
 * with the body text as obj; a network failure, a non-2xx status or an unreadable gzip body posts
 * what=2. Gzip bodies are inflated here line by line, and other bodies are read whole as a string.
 */
package com.seltedex.center.okhttp;

import android.os.Handler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Response;

public class HttpCallBack implements Callback {
	
	private Handler mHandler;
	
	public HttpCallBack(Handler handler) {
		this.mHandler = handler;
	}
	@Override
	public void onFailure(Call call, IOException e) {
		// With no handler, both failures and responses are dropped without notice.
		if(mHandler != null){
			mHandler.sendEmptyMessage(2);
		}
	}

	@Override
	public void onResponse(Call call, Response response) throws IOException {
		if(mHandler != null){
			if(response.isSuccessful()){
				Headers headers = response.headers();
				StringBuffer stringBuffer = new StringBuffer();
				String tempBody = "";
				// The request sets Accept-Encoding itself, so OkHttp leaves gzip bodies
				// compressed. Lines are joined without line breaks; a corrupt gzip body is a failure.
				if("gzip".equals(headers.get("Content-Encoding"))) {
					try (BufferedReader br = new BufferedReader(new InputStreamReader(new GZIPInputStream(response.body().byteStream())))) {
						String line = "";
						while ((line = br.readLine()) != null) {
							stringBuffer.append(line);
						}
					} catch (IOException e) {
						response.close();
						mHandler.sendEmptyMessage(2);
						return;
					}
					tempBody = stringBuffer.toString();
				} else {
					tempBody = response.body().string();
				}
				// The body is fully read before posting, so the receiving thread gets plain text
				// and never touches the Response.
				mHandler.sendMessage(mHandler.obtainMessage(1, tempBody));
			} else {
				response.close();
				mHandler.sendEmptyMessage(2);
			}
		}
	}

}
