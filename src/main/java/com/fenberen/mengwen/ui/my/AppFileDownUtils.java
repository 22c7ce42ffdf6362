/*
 * Downloads a URL over HTTP GET into the app's private files area on its own thread and reports
 * through a caller-supplied Handler. Calling start runs run, which first sends MSG_DOWNING with no
 * progress, then lets downloadFile stream the body while posting MSG_DOWNING with the percentage
 * in arg1 each time the whole-number percent changes. When downloadFile returns true, run posts
 * MSG_FINISH with the file name in obj; when it returns false, MSG_FAILURE. The message field is
 * shared by run and downloadFile and is replaced with a new Message before each send.
 */
package com.fenberen.mengwen.ui.my;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 描述:文件下载工具
 */
public class AppFileDownUtils extends Thread {
    
    /*消息类型*/
    public static final int MSG_UNDOWN = 0;
    /**
     * Values placed in Message.what; for MSG_DOWNING arg1 holds the percentage, and for MSG_FINISH
     * obj holds the file name.
     */
    public static final int MSG_DOWNING = 1;
    public static final int MSG_FINISH = 2;
    public static final int MSG_FAILURE = 3;
    
    private Context mContext;
    private Handler mHandler;
    private String downloadUrl;
    private String fileName;
    private Message message;
    /**
     * Every send happens on this worker thread, so the handler should belong to the thread that
     * needs the updates, usually the main one.
     */
    public AppFileDownUtils(Context context,Handler handler ,String downloadUrl,String fileName){
        this.mContext =context;
        this.mHandler =handler;
        this.downloadUrl =downloadUrl;
        this.fileName =fileName;
        this.message =new Message();
        
    }

    @Override
    public void run() {
        try {
            // arg1 is 0 here, so receivers get a start signal before any bytes arrive.
            Message msg =new Message();
            msg.what =MSG_DOWNING;
            mHandler.sendMessage(msg);
            
            // getFileStreamPath only resolves a path inside the app's files directory and creates
            // nothing.
            File getFilePath =mContext.getFileStreamPath(fileName);
            
            boolean downSuc =downloadFile(downloadUrl, getFilePath);
            if(downSuc){
                message =new Message();
                message.what =MSG_FINISH;
                message.obj =fileName;
                mHandler.sendMessage(message);
            }else{
                message =new Message();
                message.what =MSG_FAILURE;
                mHandler.sendMessage(message);
            }
        } catch (Exception e) {
            message.what =MSG_FAILURE;
        }
    }
    
    /**
     * 描述:  下载文件，成功返回 true
     *
     */
    public boolean downloadFile(String downloadUrl,File getFilePath){
        boolean downloadFlag =false;
        int downFileSize =0;
        
        try {
            // Any exception, from a malformed URL to a dropped stream, is caught below and leaves
            // the result false.
            URL url =new URL(downloadUrl);
            HttpURLConnection conn =(HttpURLConnection) url.openConnection();
            // 判断 连接是否创建
            if(conn ==null){
                return false;
            }
            
            // 设置 超时参数
            conn.setReadTimeout(10*1000);
            
            // 设置 请求方式
            conn.setRequestMethod("GET");
            // 允许 输入流
            conn.setDoInput(true);
            // 开始 连接
            conn.connect();
            // 判断 返回状态是否 成功
            if(conn.getResponseCode()==200){
                // Any status other than 200 returns false without reading the body.
                int fileSize =conn.getContentLength();
                //获取 http 内容流
                InputStream is =conn.getInputStream();
                // Written to the private file named fileName through openFileOutput, which
                // replaces any earlier contents because no append mode is given.
                FileOutputStream fos =mContext.openFileOutput(fileName, Context.MODE_WORLD_READABLE);
                byte[] voiceBuffer = new byte[1024];// 读取缓冲区
                int numread;
                
                int tempProgress = -1;
                //从网络中读取字节装换为字节流
                while ((numread = is.read(voiceBuffer)) != -1) {
                    // 计算 下载进度 百分比
                    downFileSize += numread;
                    // Share of the Content-Length received so far, e.g. 512,000 of 1,024,000 bytes
                    // gives 50; tempProgress starts at -1, so the first chunk always sends an
                    // update.
                    int progress =(int) (downFileSize * 100.0/ fileSize);
                    // 记录 字节
                    fos.write(voiceBuffer, 0, numread);
                    
                   // 发送进度提示
                    if(tempProgress != progress){
                        message =new Message();
                        message.what =MSG_DOWNING;
                        message.arg1 =progress;
                        mHandler.sendMessage(message);
                        tempProgress =progress;
                    }
                }
                // 刷新缓冲
                fos.flush();
                // 关闭流
                fos.close();
                is.close();
                // Set only after the whole stream has been written and both streams closed.
                downloadFlag =true;
            }
            
        } catch (Exception e) {
            e.getMessage();
        }
        
        return downloadFlag;
        
    }
    
    protected int sendProgressIfChanged(int tempProgress,int progress){
        if ((tempProgress != progress && tempProgress - progress >=1) || progress == 100) {
            tempProgress = progress;
            message =new Message();
            message.what =MSG_DOWNING;
            message.arg1 =progress;
            mHandler.sendMessage(message);
        }
        return tempProgress;
    }
   
}
