/*
 * Uploads a map of form fields, possibly including one file, as a multipart POST on a background
 * thread, then hands the response text to a listener on the UI thread. The constructor stores the
 * map, the listener and a command type. doInBackground builds the entity through
 * mapConvertContentBody, adds signed headers, runs the request and reads the body. onPostExecute
 * sends a null result to onException and any text to onHttpRespondContent, tagging both with the
 * same type. That type also selects the URL through HttpProtocol.getCommandURL.
 */
package com.fenberen.mengwen.communication.response;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.fenberen.mengwen.communication.HttpProtocol;
import com.fenberen.mengwen.communication.OnHttpPostListener;
import com.fenberen.mengwen.util.MD5Util;

import java.io.File;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class HttpMultipartPost extends AsyncTask<String, Integer, String> {
	private static final String DEVICEID = "10030";
	private static final String KEYWORD = "SIGNATURE_KEY_PLACEHOLDER";
	
	private Context context;
	/**
	 * Byte length of the whole multipart body, used as the divisor for upload percentages.
	 */
	private long totalSize;
	private int type;

	private Map<String, String> params;
	private OnHttpPostListener listener;

	public HttpMultipartPost(Context context, Map<String, String> params, OnHttpPostListener listener, int type){
		this.context = context;
		this.params = params;
		this.listener = listener;
		this.type = type;
	}
	/**
	 * Adds one part per map entry: the key userImageFile is read as a file path and sent as a
	 * file, and every other key is sent as UTF-8 text; a null or empty map adds nothing.
	 */
	private void mapConvertContentBody(CustomMultipartEntity multipartContent) throws Exception {
		//生成 mulitPart  
		if (params == null || params.size() == 0) {
			return;
		}
		Set<String> tempkeyset = params.keySet();
		for (String object : tempkeyset) {
			if (object.equals("userImageFile")) {
				multipartContent.addPart(object, new FileBody(new File(params.get(object))));
			} else {
				multipartContent.addPart(object, new StringBody(params.get(object), Charset.forName("UTF-8")));//UTF-8不漏掉  
			}
		}
	}
	
	
	@Override
	protected void onPreExecute() {
	}
	@Override
	protected String doInBackground(String... params) {
		HttpClient httpClient = new DefaultHttpClient(); // 定义HttpClient  
		HttpContext httpContext = new BasicHttpContext();
		HttpPost httpPost = new HttpPost(HttpProtocol.getCommandURL(type));
		String serverResponse = null;
		try{
			CustomMultipartEntity multipartContent = new CustomMultipartEntity(new CustomMultipartEntity.ProgressListener() {
				@Override
				public void transferred(long num) {
					// Turns bytes sent into a percentage; for example, 512 of 2048 bytes gives 25.
					// The values go to onProgressUpdate, which does nothing with them.
					publishProgress((int) ((num / (float) totalSize) * 100));
				}
			});
			
			this.mapConvertContentBody(multipartContent);
			// Measured after all parts are added, so the divisor covers the full body before any
			// bytes are sent.
			totalSize = multipartContent.getContentLength();
			httpPost.setHeader("deviceid", DEVICEID);
			SimpleDateFormat date = new SimpleDateFormat("yyyyMMddHHmmss");
			  String timestamp=date.format(new Date());  
			httpPost.setHeader("timestamp", timestamp);
			// The signature is the MD5 of KEYWORD followed by the same 14-digit local timestamp
			// sent in the timestamp header.
			String auth_signature = MD5Util.getMD5Str(KEYWORD + timestamp);
			httpPost.setHeader("signature", auth_signature);  
			
			//设置参数   
			httpPost.setEntity(multipartContent);   
			//执行请求   
			HttpResponse response = httpClient.execute(httpPost, httpContext);
			
			//取得HTTP response   
			Log.i("TAG","upload result responsecode : " + response.getStatusLine());   

			serverResponse = EntityUtils.toString(response.getEntity());   
	    } catch(Exception e){
	    	 // Any exception, including a failed request or body read, leaves serverResponse null.
	    	 e.printStackTrace();  
	    } finally {
	    	// Runs on both success and failure to release the client's connections.
	    	httpClient.getConnectionManager().shutdown();
	    }  
		return serverResponse;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
	}
	@Override
	protected void onPostExecute(String result) {
		// A null result means the upload threw; otherwise the body goes to the listener with code
		// 0.
		if(result == null){
			listener.onException(type, new Exception("网络异常,上传失败"));
		}else{
			listener.onHttpRespondContent(type, 0, result);
		}
		System.out.println("result: " + result);
	}
	
	@Override
	protected void onCancelled() {
		System.out.println("cancle");
	}
}
