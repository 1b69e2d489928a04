/*
 * Sends form fields and one file as a multipart POST to the server's upload endpoint and returns
 * the reply text.
 */
package com.android.baihong.util;

import com.android.baihong.http.entity.BaiHongBaseEntity;
import com.elrazo.app.net.Http;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.util.EntityUtils;

public class UploadUtil {

	/**
	 * Posts params as text parts and the stream as part "file" named fileName to the server's
	 * /upload, then closes the stream. Returns the reply body, or null on failure.
	 */
	public static String UploadImage(InputStream in, Map<String, String> params, String fileName) {
		// try-with-resources closes the caller's stream when the method ends, whether the post
		// succeeded, returned null or threw.
		try (InputStream is = in) {
			MultipartEntityBuilder b = MultipartEntityBuilder.create();
			// Browser-compatible mode with a UTF-8 charset, so part headers and non-ASCII field
			// names go out as a browser form would send them.
			b.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
			b.setCharset(StandardCharsets.UTF_8);
			ContentType text = ContentType.create("text/plain", "UTF-8");
			for (Map.Entry<String, String> entry : params.entrySet()) {
				b.addTextBody(entry.getKey(), entry.getValue(), text);
			}
			b.addBinaryBody("file", is, ContentType.DEFAULT_BINARY, fileName);
			HttpPost post = new HttpPost(BaiHongBaseEntity.SERVER_URL + "/upload");
			post.setEntity(b.build());
			HttpResponse response = Http.newHttpClient().execute(post);
			// Any status other than 200 is reported as null, the same as an IOException, so
			// callers can't tell the two apart.
			if (response.getStatusLine().getStatusCode() != 200) {
				return null;
			}
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
