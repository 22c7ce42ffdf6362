/*
 * Loads a bitmap for a URL on a background thread and hands it to an ImageView and an optional
 * Handler. A file name is derived from the URL and looked up in a photo folder on external
 * storage; a cached file is decoded directly. A missing file triggers an HTTP GET, the bytes are
 * written to that file, and then they are decoded, downscaled when the target view's area or the
 * download size calls for it. onPostExecute runs on the UI thread, sets the image and always posts
 * a message with what 0.
 */
package com.fenberen.mengwen.login;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import com.telmerex.globalLibrary.util.BitmapUtil;
import com.telmerex.imusic.utils.FileUtils;
import com.telmerex.net.NetConfig;
import com.fenberen.mengwen.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class LoadImage extends AsyncTask<Void, Void, Bitmap>{
	
	private Context mContext;
	private ImageView memImageView;
	private String imageUrl;
	private Handler mHandler;
	/**
	 * Pixel area of the target view, measured at construction, or -1 when no view is given; a view
	 * not yet laid out gives 0, which uses the size-based branch in uploadImage.
	 */
	private int imageSize = -1;
	
	public LoadImage(Context context, ImageView image, String url, Handler myHandler){
		if (url == null) {
			Log.e("LoadImage", "LoadImage construction FAIL! url isNULL");
		}else {
			memImageView = image;
			mContext = context;
			imageUrl = url;
			mHandler = myHandler;
			if(image != null){
				// Example: a 200 by 150 view gives 30000.
				this.imageSize = image.getWidth() * image.getHeight();
			}
		}
	}
	
	
	private Bitmap uploadImage(String photoName) {
		Bitmap bitmap = null;
		String phothPath = getPhotoImagePath(mContext);
		if (phothPath == null) {
			Log.e("LoadImage", ">>>>>phothPath is NULL");
			return null;
		}
		String photoAddress = getPhotoAddress(photoName);
		File photoFile = new File(phothPath, photoAddress);
		// A file of 0 or 1 bytes counts as missing and is downloaded again.
		if (photoFile.exists() && photoFile.length() > 1) {
			String bitmapUrl = photoFile.getAbsolutePath();
			bitmap = BitmapFactory.decodeFile(bitmapUrl);
		}else {
			//文件不存在,从网络获取图片并写入SD卡
			FileOutputStream outputStream = null;
			try {
				URL url = new URL(imageUrl);
				HttpURLConnection con = (HttpURLConnection)url.openConnection();
				con.setRequestMethod("GET");
				// The connect timeout comes from the socketTimeout config key, with 20000 ms as
				// the default.
				con.setConnectTimeout(NetConfig.getIntConfig("socketTimeout", 20000));
				InputStream inputStream = con.getInputStream();
				byte[] readbytes = readInputStream(inputStream);
				FileUtils.deleteDirectory(phothPath);
				FileUtils.createFile(photoFile.getAbsolutePath());
				// The file was just created, so opening it in append mode writes the bytes from
				// the start.
				outputStream = new FileOutputStream(photoFile, true);
				outputStream.write(readbytes, 0, readbytes.length);
				outputStream.close();
				// Decode choice: with a known view area, compress to that area; with no area and
				// more than 300000 bytes, compress to 300000; otherwise decode in full. Example: a
				// 400000-byte download with no view takes the second branch.
				if (imageSize > 0) {
					bitmap = BitmapUtil.comppressBitmap(readbytes, -1, imageSize);
				}else if (readbytes.length > 300000) {
					bitmap = BitmapUtil.comppressBitmap(readbytes, -1, 300000);
				}else {
					bitmap = BitmapFactory.decodeByteArray(readbytes, 0, readbytes.length);
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (outputStream != null) {
					try {
						outputStream.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}
		}
		return bitmap;
	}
	
	
    private static String getPhotoAddress(String url) {
		if (url == null) {
			return null;
		}
    	String newStr = url;
    	if(newStr.contains("param=")){
    		newStr = newStr.substring(newStr.lastIndexOf("param=") + "param=".length(), newStr.length());
    	}else if (url.contains("/")) {
    		newStr = newStr.substring(newStr.lastIndexOf("/")+1, newStr.length());
		}
		if(newStr.length() < 5){
			newStr = url;
		}
    	return newStr;
    }
    
    
	private String getPhotoImagePath(Context context) {
		// The configured path has "sdcard" replaced by the real external storage root, and
		// "/photo/" is appended.
		String path = context.getResources().getString(R.string.image_cache_path);
		File tempDir = FileUtils.createDir(path.replaceAll("sdcard", 
				Environment.getExternalStorageDirectory().getAbsolutePath()) + "/photo/");
		return tempDir.getAbsolutePath();
	}
	
	
	@Override
	protected Bitmap doInBackground(Void... params) {
		Bitmap bitmap = uploadImage(imageUrl);
		return bitmap;
	}
	
	
	@Override
	protected void onPostExecute(Bitmap result) {
		// A recycled bitmap is not set on the view.
		if (result!=null && memImageView!=null && !result.isRecycled()) {
			memImageView.setImageBitmap(result);
		}
		if (mHandler != null) {
			// The handler gets what 0 even when result is null, so receivers must check obj.
			mHandler.obtainMessage(0, result).sendToTarget();
		}
		super.onPostExecute(result);
	}
	
	
	/** 
     * 从输入流中获取字节数组 
     * @param in 
     * @return 
     * @throws Exception 
     */  
    public  byte[] readInputStream(InputStream in) throws Exception{  
    	// Reads the whole stream into memory in 1024-byte chunks until read returns -1.
    	byte[] buf = new byte[1024];  
        int len ;  
        ByteArrayOutputStream out = new ByteArrayOutputStream();   
        while( (len = in.read(buf)) != -1){  
            out.write(buf, 0, len);  
        }  
        out.close();  
        return out.toByteArray();  
    }  
	
	
	
}
