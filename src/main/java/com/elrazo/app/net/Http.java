/*
 * Sends the app's HTTP requests and downloads: Apache HttpClient for form and multipart POSTs,
 * HttpURLConnection for raw string posts and byte downloads. Form posts use a short-lived client
 * per call and return the JSON body with the collected Set-Cookie values added under a cookie key.
 * Multipart posts go through doRequest, which shares one lazily created thread-safe connection
 * manager, and then through parseHttpEntity. Non-200 replies become HttpResponseException carrying
 * the status code. doPost and parseHttpEntity catch their own failures and return a marker string
 * or null.
 */
package com.elrazo.app.net;

import android.graphics.Bitmap;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.android.baihong.util.EncryptionUtil;
import com.elrazo.app.util.ImageUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.BasicClientConnectionManager;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Http {
	private final static String TAG = "Http";
	
	public static final String POST = "POST";
	/**
	 * Timeouts are in milliseconds, 20 s to connect and 25 s to read, and are used by doRequest
	 * and downloadFileByte.
	 */
	public static final int CON_TIME_OUT = 20 * 1000;
	public static final int READ_TIME_OUT = 25 * 1000;
	/**
	 * 10 KiB, used both as the initial capacity of the download buffer and as the size of each
	 * read.
	 */
	public static final int FILE_BUFFER_SIZE = 10 * 1024;
	/**
	 * Created on the first doRequest call under the class lock, then shared by the client of each
	 * later doRequest call.
	 */
	public static ThreadSafeClientConnManager mConnManager = null;

	/**
	 * A DefaultHttpClient whose https goes through the platform's SSLSocketFactory, with its default
	 * trust and host-name checks. The no-argument constructor can't do https: it takes that class for
	 * httpclient 4.5's SchemeSocketFactory, which Android's own copy (it wins over the bundled one)
	 * does not implement.
	 */
	public static DefaultHttpClient newHttpClient() {
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		return new DefaultHttpClient(new BasicClientConnectionManager(registry));
	}

	/**
	 * Posts params form-encoded as UTF-8 with a new client that is shut down before returning.
	 * Only a 200 reply is parsed as JSON; any other status shuts the client down and throws
	 * HttpResponseException with that code.
	 */
	public static JSONObject sendRequest(String url, List<NameValuePair> params,String method ) throws IOException ,HttpResponseException,JSONException{
		JSONObject jsonObj = null;
		HttpPost httpRequest = new HttpPost(url);
		UrlEncodedFormEntity enty = new UrlEncodedFormEntity(params, "UTF-8");  
		// Gathers each Set-Cookie value so the session can be handed back with the JSON.
		JSONArray jacookie = new JSONArray();
		httpRequest.setEntity(enty);
		HttpClient httpClient = newHttpClient();
		HttpResponse httpResponse = httpClient.execute(httpRequest);  
		if (httpResponse != null && httpResponse.getStatusLine().getStatusCode() == 200) {
			String strResult = EntityUtils.toString(httpResponse.getEntity());
			jsonObj = new JSONObject(strResult);
			Header[] headerArray=httpResponse.getAllHeaders();
			if(headerArray!=null){
				for(Header header:headerArray){
					boolean isCookie = "Set-Cookie".equalsIgnoreCase(header.getName());
					// session cookies are not written to the log
					Log.d("LOGIN", header.getName()+"="+(isCookie ? "***" : header.getValue()));
					if(isCookie)jacookie.add(header.getValue());
				}
			}
		} else {
			httpClient.getConnectionManager().shutdown();
			throw new HttpResponseException(httpResponse.getStatusLine().getStatusCode());
		}
		httpClient.getConnectionManager().shutdown();
		// The cookie array is turned into JSON text and passed through EncryptionUtil.encode
		// before being stored under cookie; an empty array is stored when the reply set no
		// cookies.
		jsonObj.put("cookie",EncryptionUtil.encode(jacookie.toString()));
		return jsonObj;
	}
	
	/**
	 * Builds a browser-compatible UTF-8 multipart body. Each param becomes a text part, and each
	 * bitmap becomes a PNG part named file1, file2 and so on, in the map's iteration order, with
	 * the map key as its file name.
	 */
	public static JSONObject sendRequest (String url, List<NameValuePair> params, HashMap<String , Bitmap> bitmaps, String method) throws ClientProtocolException, IOException ,HttpResponseException {
		MultipartEntityBuilder b = MultipartEntityBuilder.create();    
        b.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);  
        b.setCharset(Charset.forName("UTF-8"));   
        ContentType textContentType = ContentType.create("text/plain", "UTF-8");  
        if(params != null){
            for (NameValuePair comp : params) {  
            	String tName = comp.getName();
            	String tValue = comp.getValue();
    			b.addPart(tName, new StringBody(tValue, textContentType));
            }  
        }
        if(bitmaps != null){
        	Set<Map.Entry<String, Bitmap>> ens = bitmaps.entrySet();
        	Iterator <Map.Entry<String, Bitmap>> iter = ens.iterator();
        	int i = 1;
        	while(iter.hasNext()){
        		Map.Entry<String, Bitmap> entry = iter.next();
        		String bName = entry.getKey();
        		Bitmap value = entry.getValue();
        		b.addBinaryBody("file"+i, ImageUtil.bitmapToBytePNG(value), ContentType.DEFAULT_BINARY, bName);
        		i++;
        	}
        }
        JSONObject jsonObj = null;
        HttpEntity res = doRequest(url,b.build(),method);
        // A body that isn't a JSON object yields null here instead of an exception.
        jsonObj = parseHttpEntity(res);
        // Consuming the entity after parsing returns its connection to the shared manager.
        res.consumeContent();
		return jsonObj;
	}
	
	/**
	 * Delegates to doPost with UTF-8 as the reply encoding; the string is written as the body
	 * unchanged.
	 */
	public static String sendRequest(String url, String params,String method) throws IOException ,HttpResponseException{
		return doPost(url, params, "UTF-8");
	}
	
	/**
	 * Returns the reply with line breaks dropped, since readLine strips them and lines are
	 * appended directly. Any failure returns the literal text timeout instead of throwing, and a
	 * null ecoding falls back to utf-8.
	 */
	public static String doPost(String stringUrl, String parameters, String ecoding)
	{
		HttpURLConnection connection = null;
		String strRet = null;
		if (ecoding == null)
			ecoding = "utf-8";
		try {
			URL url = new URL(stringUrl);
			connection = (HttpURLConnection) url.openConnection();
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setRequestMethod("POST");
			connection.setUseCaches(false);
			// Only the connect step is bounded, at 15 s; no read timeout is set on this
			// connection.
			connection.setConnectTimeout(15000);
			connection.setInstanceFollowRedirects(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			connection.connect();	
			DataOutputStream out = new DataOutputStream(connection.getOutputStream());
			// writeBytes keeps only the low byte of each char, so parameters must already be
			// ASCII, for example URL-encoded.
			out.writeBytes(parameters);
			out.flush();
			out.close();

			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), ecoding));
			StringBuffer sb = new StringBuffer();
			String lines;
			while ((lines = reader.readLine()) != null)
			{
				sb.append(lines);
			}
			strRet = sb.toString();

			reader.close();

		} catch (Exception e) {
			 e.printStackTrace();
			return "timeout";
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		Log.d(TAG, "result:" + strRet);
		return strRet;
	}

	
	/**
	 * Executes the request with the shared connection manager and the timeouts above. On a 200 it
	 * returns the live entity, which the caller must consume to free the pooled connection.
	 */
	private static HttpEntity doRequest(String url, HttpEntity mEntity,String method) throws ClientProtocolException, IOException, HttpResponseException {
		BasicHttpParams httpParams = new BasicHttpParams();
    	HttpConnectionParams.setConnectionTimeout(httpParams, CON_TIME_OUT);
    	HttpConnectionParams.setSoTimeout(httpParams, READ_TIME_OUT);
    	HttpUriRequest request;
    	
    	if(method.equals(POST)) {
			request = new HttpPost(url);
		} else {
			request = new HttpGet(url);
		}
    	((HttpPost)request).setEntity(mEntity);
		// Locking on the class ensures that concurrent first calls create only one manager; the
		// manager keeps the httpParams of whichever call creates it.
		synchronized (Http.class) {
			if(mConnManager == null) {
				SchemeRegistry schemeRegistry = new SchemeRegistry();
				schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
				schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
				mConnManager = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
			}
		}
    	// Each call gets its own client, but all of them draw connections from mConnManager's
    	// pool.
    	DefaultHttpClient client = new DefaultHttpClient(mConnManager, httpParams);
    	HttpResponse mResponse = client.execute(request);
		int rescode = mResponse.getStatusLine().getStatusCode();
		// Any status other than 200 throws, carrying the code, once the body is consumed so that
		// the pooled connection is released.
		if (rescode != 200){
			if (mResponse.getEntity() != null)
				mResponse.getEntity().consumeContent();
			throw new HttpResponseException(rescode);
		}
    	return mResponse.getEntity();
	}
	
	
	/**
	 * Reads the whole body in the platform default charset, joins lines without separators and
	 * parses the result as one JSON object; read or parse failures are printed and give null.
	 */
	public static JSONObject parseHttpEntity(HttpEntity httpEntity) {
		JSONObject jObj = null;
	    try {
	        InputStream is = httpEntity.getContent();
	        InputStreamReader isr = new InputStreamReader(is);
	        BufferedReader reader = new BufferedReader(isr);
	        StringBuilder sb = new StringBuilder();
	        String line = null;
	        while ((line = reader.readLine()) != null) {
	                sb.append(line);
	        }
	        reader.close();
	        jObj = new JSONObject(sb.toString());
	    } catch (IllegalStateException e) {
	            e.printStackTrace();
	    } catch (IOException e) {
	            e.printStackTrace();
	    } catch(JSONException e){
	    	e.printStackTrace();
	    }
	    return jObj;
	}
	
	/**
	 * Returns the whole body as bytes; the connection is disconnected even if reading throws.
	 */
	public static byte[] downloadFileByte(String aurl) throws IOException {
		URL url = new URL(aurl);
		HttpURLConnection conn = openConnection(url);
		conn.setConnectTimeout(CON_TIME_OUT);
		conn.setReadTimeout(READ_TIME_OUT);
		try {
			InputStream is = conn.getInputStream();
			return getByte(conn, is);
		} finally {
			conn.disconnect();
		}
	}
	
	/**
	 * Returns the entity without checking the status or shutting down the client, so the caller
	 * has to read or consume it.
	 */
	public static HttpEntity downloadFileInput(String aurl) throws ClientProtocolException, IOException {
		HttpClient mClient = newHttpClient(); 
		HttpGet mGet = new HttpGet(aurl); 
		HttpResponse mResponse = mClient.execute(mGet); 
		return mResponse.getEntity(); 
	}
	
	private static HttpURLConnection openConnection(URL url) throws IOException {
		return (HttpURLConnection) url.openConnection();
	}
	
	/**
	 * Reads in FILE_BUFFER_SIZE chunks until end of stream, then closes the stream; conn itself is
	 * not used here.
	 */
	private static byte[] getByte(HttpURLConnection conn, InputStream is) throws IOException  {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream(FILE_BUFFER_SIZE);
		byte[] tempBuffer = new byte[FILE_BUFFER_SIZE];
		int readLength = 0;
		while ((readLength = is.read(tempBuffer)) != -1) {
			buffer.write(tempBuffer, 0, readLength);
		}
		if (is != null)
			is.close();
		return buffer.toByteArray();
		
	}
}
