/*
 * Fetches data over HTTP through HttpClient and returns it as text, writes it to a file, or
 * decodes it as a Bitmap. File downloads come in three forms: a blocking call, one background
 * thread per file, and a per-Context queue. In the queued form, DownloadTaskManager holds pending
 * DownloadTask objects and a single DownloadListThread per Context works through them in order.
 * Progress, completion and error events go from the worker thread through DownloadTask to each
 * DownFileListener, which reposts them to the main thread. asyncDownWithExtraCache adds a disk
 * cache named by the MD5 of the URL and records finished files in CacheManager.
 */
package com.telmerex.imusic.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.telmerex.globalLibrary.util.PhoneUtil;
import com.telmerex.imusic.cache.CacheManager;
import com.telmerex.imusic.cache.db.entity.CacheEntity;
import com.telmerex.net.client.HttpClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class HttpDownloader {

	 /**
	  * Reads the body line by line and joins the lines without their terminators, so a body of
	  * "a\nb" comes back as "ab". If the status is not between 1 and 399, no reader is opened and
	  * the method ends up returning an empty string; other exceptions are printed and return
	  * whatever was read so far.
	  */
	 public static String download(String urlStr) {
		 StringBuffer sb = new StringBuffer();
		 BufferedReader buffer = null;
		 try {
			 HttpClient httpClient = new HttpClient();
			 httpClient.connect(urlStr);
			 if(httpClient.getStatusCode()<400 && httpClient.getStatusCode()>0){
				 buffer = new BufferedReader(new InputStreamReader(httpClient.getDataInputStream()));
			 }
	    	String str;
	    	while ((str = buffer.readLine()) != null) {
	    		sb.append(str);
	    	}
		} catch (Exception e) {
			e.printStackTrace();
		}
		 finally {
			 try {
				 if(buffer != null){
					 buffer.close();
				 }
		} catch (IOException e) {
			e.printStackTrace();
		}
		}
 return sb.toString();
	}
	/**
	 * 
	 * @param urlStr
	 * @param savePath 务必保证有没有分割符比如，http://www.xxx.xx/xxx.jpg，保存时就务必加上/如Enviroment.getExternalStorageDirectory()+"/"
	 * @param filename
	 * @return -1失败
	 * 0成功 
	 * 1文件已存在
	 */
	 public static int downFile(String urlStr,String savePath,String filename){
		// The existence check on savePath+filename comes first, so an existing file is left alone
		// and no connection is made; -1 is returned when writeFromInput yields null or anything
		// throws.
		File resultFile = null;
		InputStream inputStream = null;
		try {
			// 如果文件已经存在
			if(FileUtils.isSDFileExist(savePath+filename)){
				return 1;
			}
			// getInputStreamFromURL returns null when connecting throws, and that null is passed
			// on to writeFromInput.
			inputStream = getInputStreamFromURL(urlStr);
			resultFile = FileUtils.writeFromInput(savePath, filename, inputStream);
			if(resultFile == null){
				return -1;
			}
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			try {
				if(inputStream != null){
					inputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return -1;
	}
	
    /**
     * One queued download: URL, target path, owning Context and the listeners waiting for it.
     * Callers asking for the same Context, URL and path share one task and only add listeners.
     */
    public static class DownloadTask{
		 public String strUrl ;
		 public String filePath;
		 public List<DownFileListener> listeners;
		 public Context context;
		 /**
		  * 
		  * @param total 总大小
		  * @param current 已下载大小
		  * @return 是否在方法执行下中需要终端下载 true终端下载
		  */
		 public boolean onProgress(long total, long current){
			 // Every listener is notified on each call. The result becomes true once any
			 // listener's isBreakDownload is set and stays true for the rest. The flag is read
			 // right after notifyOnProgress, which may only have posted the callback, so it can
			 // still hold an earlier callback's answer. A null or empty listener list returns
			 // false and the download runs to the end.
			 boolean breakDownload = false;
			 if(listeners == null || listeners.size() <= 0){
				 return breakDownload;
			 }
			 for(DownFileListener listener: listeners){
				 listener.notifyOnProgress( strUrl,  total,  current);
				 if(!breakDownload && !listener.isBreakDownload){
					 continue;
				 }
				 breakDownload = true;
			 }
			 return breakDownload;
		 }
		 public void onFinished(File target){
			 if(listeners == null || listeners.size() <= 0){
				 return ;
			 }
			 for(DownFileListener listener: listeners){
				 // Listeners get the path string of the finished file, not the File.
				 listener.notifyOnFinished(strUrl,target.toString());
			 }
		 }
		 public void onError(){
			 if(listeners == null || listeners.size() <= 0){
				 return ;
			 }
			 for(DownFileListener listener: listeners){
				 // Reports the intended filePath; DownloadListThread deletes that file right after
				 // this returns.
				 listener.notifyOnError(strUrl, filePath);
			 }
		 }
	 }
	 
	 /**
	  * Process-wide singleton holding, per Context, a FIFO list of tasks (mTaskList) and a run
	  * state (mTaskState). mTaskList is guarded by locking the map itself, mTaskState by the
	  * manager's monitor through its synchronized methods. Callers that must check and set the
	  * state in one step lock the manager as well.
	  */
	 public static class DownloadTaskManager{
		 private static DownloadTaskManager mDownloadTask;
		 private final Map<Context,List<DownloadTask>> mTaskList = new HashMap<Context,List<DownloadTask>>();
		 public static final int STATE_PREPARE  = 1;
		 public static final int STATE_RUNNING  = 2;
		 public static final int STATE_FINISHED  = 3;
		 private Map<Context,Integer> mTaskState = new HashMap<Context,Integer>();
		 
		 /**
		  * Created lazily under the class lock, so concurrent first calls share one instance.
		  */
		 public static synchronized final DownloadTaskManager getInstance(){
			 if(mDownloadTask == null){
				 mDownloadTask = new DownloadTaskManager();
			 }
			 return mDownloadTask;
		 }
		 
		 /**
		  * 是否有任务正在下载中
		  * @param context
		  * @return
		  */
		 public synchronized boolean isDownloadTaskRunning(Context context){
			 // A missing entry or STATE_FINISHED means no worker serves this Context;
			 // STATE_PREPARE and STATE_RUNNING both count as running.
			 Integer state = mTaskState.get(context);
			 if(state == null){
				 return false;
			 }else if(state == STATE_FINISHED){
				 return false;
			 }
			 return true;
		 }
		 
		 /**
		  * 判断下载的下载任务列表中是否已存在该任务
		  * @param context
		  * @param strUrl url
		  * @param filePath 保存路径
		  * @return 如果存在该下载任务返回该任务，否则null
		  */
		 public DownloadTask hasInTaskList(Context context,String strUrl,String filePath){
			 // Matches on both URL and path, so one URL saved to two paths makes two tasks. A task
			 // with a null strUrl or filePath throws here; the exception is printed and the search
			 // ends with null.
			 synchronized (mTaskList) {
				 List<DownloadTask> taskList = mTaskList.get(context);
					if(taskList!=null){
						try {
							for(int i=0;i<taskList.size();i++){
								DownloadTask task = taskList.get(i);
								if(task.strUrl.equals(strUrl)&&task.filePath.equals(filePath)){
									 return task;
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
				 return null;
			}
			
		 }
		 public synchronized void setDownloadTaskState(Context context,int state){
			 mTaskState.put(context, state);
		 }
		 
		 /**
		  * Prunes dead Contexts, then peeks at the head of this Context's list without removing
		  * it. The worker removes the task only when done, so a task stays visible to
		  * hasInTaskList while downloading and new listeners can join it mid-download.
		  */
		 public DownloadTask getNextTask(Context context){
			 DownloadTask task = null;
			 if(context != null){
				 tidyTaskList(); //整理下队列
				 synchronized (mTaskList) {
					 List<DownloadTask>  downloadTasks = mTaskList.get(context);
					 if(downloadTasks != null && downloadTasks.size() > 0){
						 task = downloadTasks.get(0);
					 }
				}
			 }
			return task;
		 }
		 /**
		  *  主要是清理无效的已finish的Activity
		  */
		 private void tidyTaskList(){
			 // Doomed keys go into a side list and are removed after the loop, because removing
			 // from a HashMap while iterating its keySet throws ConcurrentModificationException.
			 // Null keys and Activities whose isFinishing() is true are dropped with their pending
			 // tasks and no callbacks; their mTaskState entries stay.
			 List<Context>  errorCtx = null;
			 synchronized (mTaskList) {
				 Set<Context> keys = mTaskList.keySet();
				 for(Context ctx : keys){
					 if(ctx == null){
						 if(errorCtx == null){
							 errorCtx = new ArrayList<Context>();
						 }
						 errorCtx.add(ctx);
					 }else if((ctx instanceof Activity) && ((Activity)ctx).isFinishing()){
						 if(errorCtx == null){
							 errorCtx = new ArrayList<Context>();
						 }
						 errorCtx.add(ctx);
					 }
				 }
				 if(errorCtx != null && errorCtx.size() > 0){
					 for(Context ctx : errorCtx){
						 mTaskList.remove(ctx);
					 }
				 }
			 }
		 }
		 /**
		  * A task with no Context is logged and dropped, so its listeners never hear back;
		  * otherwise it is appended to its Context's list, which is created on first use.
		  */
		 public void addTask(DownloadTask downloadTask){
			 if(downloadTask.context == null){
				 Log.i("imusic", "asyncDownLoadInList addTask failure context is null");
				 return;
			 }
			 synchronized (mTaskList) {
				 List<DownloadTask> taskList = mTaskList.get(downloadTask.context);
					if(taskList==null){
						 taskList = new ArrayList<DownloadTask>();
						 taskList.add(downloadTask);
						 mTaskList.put(downloadTask.context, taskList);
					}else{
						 taskList.add(downloadTask);
					}
			}
			
		 }
		 /**
		  * DownloadTask does not override equals, so List.remove drops this exact instance.
		  */
		 public void removeTask(DownloadTask downloadTask){
			 if(downloadTask == null || downloadTask.context == null){
				 return;
			 }
			 if(mTaskList.get(downloadTask.context) == null){
				 return;
			 }
			 synchronized (mTaskList) {
				 mTaskList.get(downloadTask.context).remove(downloadTask);
			}
			 
		 }
	 }
	 
	 /**
	  * Drains one Context's queue: takes the head task, downloads it, notifies listeners, removes
	  * it and repeats until the queue is empty, then marks the Context STATE_FINISHED. The name
	  * argument is not passed to Thread.
	  */
	 public static class DownloadListThread extends Thread{
		 private DownloadTaskManager taskManager;
		 private Context context;

		 public DownloadListThread(Context context,String name){
			 this.context = context;
			 this.taskManager = DownloadTaskManager.getInstance();
		 }
		 /**
		  * Holding the manager's monitor pairs with the synchronized block in asyncDownLoadInList.
		  * Either that caller sees RUNNING and this loop later picks up the task it added, or this
		  * thread finds the queue empty and sets FINISHED first, and the caller then starts a new
		  * worker.
		  */
		 private DownloadTask nextTaskOrFinish(){
			 synchronized (taskManager) {
				 DownloadTask next = taskManager.getNextTask(context);
				 if(next == null){
					 taskManager.setDownloadTaskState(context, DownloadTaskManager.STATE_FINISHED);
				 }
				 return next;
			 }
		 }
		 /**
		  * Listeners are notified first, then any partial file at task.filePath is deleted.
		  */
		 private void onError(DownloadTask task){
			 task.onError();
			 File targetFile = new File(task.filePath);
			    if(targetFile.exists()){
			    	targetFile.delete();
			    }
		 }
		 @Override
		 public void run(){
			 taskManager.setDownloadTaskState( context, DownloadTaskManager.STATE_RUNNING);
			 DownloadTask task = nextTaskOrFinish();
			 while(task != null){
				 InputStream inputStream = null;
				 HttpClient httpClinet = null;
				 OutputStream output = null;
				 File targetFile = null;
				 try {
					 httpClinet = new HttpClient();
					 httpClinet.connect(task.strUrl);
					 // Status codes 0 through 399 count as a response worth saving. Any other
					 // status drops the task and moves on.
					 if(httpClinet.getStatusCode()>=0 && httpClinet.getStatusCode()<400){
						    // A task only counts as finished if the bytes read equal this value
						    // exactly.
						    long totalSize = httpClinet.getContentLength();
						    targetFile = new File(task.filePath);
						    // An existing file is deleted but targetFile keeps its path; the
						    // FileOutputStream below creates it again.
						    if(targetFile.exists()){
						    	FileUtils.deleteFile(task.filePath);
						    }else{
						    	targetFile = FileUtils.createFile(task.filePath);
						    }
						    inputStream = httpClinet.getDataInputStream();
						    output = new FileOutputStream(targetFile);
						    byte[] buffer = new byte[4096];
						    int readLength;
						    long progressLength = 0;
						    boolean breakDownload = false;
						    // Stops at end of stream or on a zero-length read. A break request
						    // from onProgress acts on the next pass, after one more chunk has been
						    // read and dropped. So progressLength falls short of totalSize, and
						    // the task is reported as an error.
						    while ((readLength = inputStream.read(buffer)) > 0) {
						    	if(breakDownload){
						    		break;
						    	}
						        output.write(buffer, 0, readLength);
						        progressLength = progressLength + readLength;
						        breakDownload = task.onProgress( totalSize, progressLength);
						  }
						  output.flush();
						  output.close();
						  // Success needs the exact expected size and a non-empty file; for
						  // example, 10,000 bytes expected but 8,192 received goes to onError,
						  // which deletes the partial file.
						  if(progressLength == totalSize && targetFile.exists()  
						                  && targetFile.length() > 0){
							  task.onFinished(targetFile);
						  }else{
							  onError(task);
						  }
					  }else{
						    // The task is removed and the next one fetched here because continue
						    // skips the removeTask at the bottom of the loop; the finally block
						    // still runs and disconnects.
						    onError(task);
						    taskManager.removeTask(task);
							task = nextTaskOrFinish();
						    continue;
					  }
				} catch (Exception e) {
					// Exceptions and Errors both report an error and delete the partial file, and
					// the loop goes on to the next task, so one failure does not stop the queue;
					// for an Error, System.gc() is requested first.
					e.printStackTrace();
					onError(task);
					if(targetFile!=null&&targetFile.exists()){
						targetFile.delete();
					}
				}catch (Error e) {
					System.gc();
					e.printStackTrace();
					onError(task);
					if(targetFile!=null&&targetFile.exists()){
						targetFile.delete();
					}
				}finally{
					try {
						if(inputStream!=null){
							inputStream.close();
						}
						if(output!=null){
							output.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					if(httpClinet!=null){
						httpClinet.disconnect();
					}
				}
				// Removal comes after the callbacks, so listeners added while the task was
				// downloading are notified too.
				taskManager.removeTask(task);
				task = nextTaskOrFinish();
			 }
		 }
	 }
	/**
	 * 
	 * @param context
	 * @param strUrl 下载路径
	 * @param filePath 文件存在路径
	 * @param downLoadListener 文件下载监听器
	 */
	 public static void asyncDownLoadInList(final Context context, final String strUrl, final String filePath, final DownFileListener downLoadListener) {
		 // A null listener is rejected before anything is queued.
		 if(downLoadListener == null){
			 throw new NullPointerException("the downLoadListener param can't be null");
			 
		 }
		 final DownloadTaskManager taskManager = DownloadTaskManager.getInstance();
		// A task with the same Context, URL and path, even one that is downloading now, gets the
		// new listener appended; otherwise a new task is queued. CopyOnWriteArrayList lets the
		// worker iterate listeners while another thread adds one.
		DownloadTask task = taskManager.hasInTaskList( context, strUrl, filePath);
		if(task == null){
			task = new DownloadTask();
			task.context = context;
			task.strUrl = strUrl;
			task.filePath = filePath;
			task.listeners = new CopyOnWriteArrayList<DownFileListener>();
			task.listeners.add(downLoadListener);
			taskManager.addTask(task);
		}else{
			if(task.listeners == null){
				task.listeners = new CopyOnWriteArrayList<DownFileListener>();
			}
			task.listeners.add(downLoadListener);
		}
		 // Checking and starting under the manager's lock means each Context has at most one
		 // worker, and a newly queued task is not left without one.
		 synchronized (taskManager) {
			 if(!taskManager.isDownloadTaskRunning(context)){
				 taskManager.setDownloadTaskState(context, DownloadTaskManager.STATE_RUNNING);
				 DownloadListThread downloadListThread = new DownloadListThread(context,"asyncDownLoadInList");
				 downloadListThread.start();
			 }
		 }
	}
	/**
	 * 
	 * @param strUrl 下载路径 
	 * @param filePath  文件存储路径
	 * @param downLoadListener  
	 */
	public static void asyncDownLoadFile(final String strUrl, final String filePath, final DownFileListener downLoadListener){
		if(downLoadListener == null){
			throw new NullPointerException("the downLoadListener param can't be null");
		}
		// Each call gets its own thread, with no queueing and no merging of duplicate requests;
		// callbacks still reach the main thread through the notify methods.
		new Thread(new Runnable() {
			private void notifyOnError(){
				if(downLoadListener != null){
					try {
						downLoadListener.notifyOnError(strUrl, filePath);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			public void run() {
			    InputStream inputStream = null;
			    HttpClient httpClinet = null;
			    OutputStream output = null;
			    File targetFile = null;
			    try {
			    	// Any earlier file is deleted before connecting, so an older copy does not
			    	// survive a new request.
			    	if(new File(filePath).exists()){
			    		new File(filePath).delete();
			    	}
			    	
					 httpClinet = new HttpClient();
					 httpClinet.connect(strUrl);
					 // Here 400 itself counts as a usable response, unlike the queued path, which
					 // stops at 399.
					 if(httpClinet.getStatusCode()>=0 && httpClinet.getStatusCode()<=400){
						    long totalSize = httpClinet.getContentLength();
						    inputStream = httpClinet.getDataInputStream();
						    targetFile = FileUtils.createFile(filePath);
						    output = new FileOutputStream(targetFile);
						    byte[] buffer = new byte[4096];
						    int readLength;
						    long progressLength = 0;
						    boolean breakDownload = false;
						    while ((readLength = inputStream.read(buffer)) > 0 && !breakDownload) {
						        output.write(buffer, 0, readLength);
						        progressLength = progressLength + readLength;
						        downLoadListener.notifyOnProgress(strUrl, totalSize, progressLength);
						        breakDownload = downLoadListener.isBreakDownload;
						  }
						  output.flush();
						  // There is no comparison with totalSize, so a download stopped by a
						  // break request is still passed to notifyOnFinished if the file is
						  // non-empty.
						  if(targetFile.exists()  
						                  && targetFile.length() > 0){
							  // Caught here so a throwing callback does not reach the outer catch,
							  // which would also report an error and delete the file.
							  try {
								  downLoadListener.notifyOnFinished( strUrl,  targetFile.toString());
							  } catch (Exception e) {
								  e.printStackTrace();
							  }
						  }else{
							  notifyOnError();
						  }
					  }else{
						  notifyOnError();
					  }
				} catch (Exception e) {
					e.printStackTrace();
					notifyOnError();
					if(targetFile != null){
						targetFile.delete();
					}
				}finally{
					try {
						if(output!=null){
							output.close();
						}
						if(httpClinet!=null){
							httpClinet.disconnect();
						}
						if(inputStream!=null){
							inputStream.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			
			}
		}).start();
		
		
	}
	
	
	/**
	 * Only onFinish is called by asyncDownBitmap, with a null bitmap on failure, and it runs on
	 * the background thread.
	 */
	public interface DownBitmapListener{
		public void onFinish(String strUrl,Bitmap bitmap);
		public void onError(String strUrl,int errorCode);
	}
	public static void asyncDownBitmap(final String url,final DownBitmapListener downBitmapListener){
		if(downBitmapListener==null){
			throw new NullPointerException("the downBitmapListener can't be null");
		}
		new Thread(new Runnable() {
			public void run() {
				Bitmap bitmap = downBitmap(url);
				downBitmapListener.onFinish(url, bitmap);
			
			}
		}).start();
	}
	
	/**
	 * Base for file download callbacks. Each notify method calls the matching abstract method
	 * directly when already on the main thread and otherwise posts it to a Handler on the
	 * context's main looper. Callbacks delivered through notify therefore run on the main thread.
	 */
	public static abstract class DownFileListener{
		private Handler uiHandler = null;
		/**
		 * Holds the latest onProgress return value; both download loops read it to decide whether
		 * to stop.
		 */
		private boolean isBreakDownload= false; 
		public Context context;
		
		public DownFileListener(Context context){
			this.context = context;
		}
		private Handler getUiHandler(){
			if(uiHandler == null){
				// Created on first use and bound to the context's main looper, so context must be
				// non-null by then.
				uiHandler = new Handler(context.getMainLooper());
			}
			return uiHandler;
		}
		public void runOnUIThread(Runnable runnable){
			getUiHandler().post(runnable);
		}
		private boolean isRunningInUI(){
			 return Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId();
		}
		public void notifyOnProgress(final String strUrl, final long unitCount,final long unitCurrent){
			if(isRunningInUI()){
				// When the call is posted, the flag updates only once the main thread runs it, not
				// before this method returns.
				isBreakDownload = onProgress(strUrl,unitCount,unitCurrent);
			}else{
				getUiHandler().post(new Runnable() {
					
					@Override
					public void run() {
						isBreakDownload =	onProgress(strUrl,unitCount,unitCurrent);
					}
				});
			}
		}
		public void notifyOnFinished(final String strUrl,final String file){
			if(isRunningInUI()){
				onFinished(strUrl,file);
			}else{
				getUiHandler().post(new Runnable() {
					
					@Override
					public void run() {
						onFinished(strUrl,file);
					}
				});
			}
		}
		public void notifyOnError(final String strUrl,final String file){
			if(isRunningInUI()){
				onError(strUrl,file);
			}else{
				getUiHandler().post(new Runnable() {
					
					@Override
					public void run() {
						onError(strUrl,file);
					}
				});
			}
		}
		/**
		 * 
		 * @param strUrl
		 * @param unitCount 总大小
		 * @param unitCurrent 已下载大小
		 * @return 是否在finish方法执行下中需要终端下载 true终端下载
		 */
		protected abstract  boolean onProgress(String strUrl,long unitCount,long unitCurrent);
		protected abstract void onFinished(String strUrl,String file);
		protected abstract void onError(String strUrl,String file);
		
	}
	
	/**
	 * 该方法针对不开线程去调用，会执行较长时间，务必开线程调用 小小建议用asyncDownBitmap
	 * <p>在asyncDownBitmap如果在开线程去调用
	 * 
	 * @param urlStr
	 * @return
	 */
	public static InputStream getInputStreamFromURL(String urlStr) {
		// Returns null after disconnecting if connecting or opening the stream throws. The status
		// code is not checked, so an error body comes back as a normal stream. The client is not
		// kept, and closing the stream is left to the caller.
		InputStream inputStream = null;
		 HttpClient httpClinet = null;
		 try {
			 httpClinet = new HttpClient();
			 httpClinet.connect(urlStr);
			 inputStream = httpClinet.getDataInputStream();  
		} catch (Exception e) {
			e.printStackTrace();
			if(httpClinet!=null){
				httpClinet.disconnect();
			}
		}
		
		return inputStream;
	}
	/**
	 * 该方法针对不开线程去调用，会执行较长时间，务必开线程调用 小小建议用asyncDownBitmap
	 * @param url
	 * @return
	 */
	public static Bitmap downBitmap(String url){
		Bitmap bitmap = null;
		// A blank or whitespace-only URL returns null without a request; decodeStream yields null
		// for data that is not an image, and the stream is not closed here.
		if(url == null || url.trim().length() == 0){
			return bitmap;
		}
		InputStream inputStream = null;
		try {
			inputStream = getInputStreamFromURL(url);
			bitmap = BitmapFactory.decodeStream(inputStream);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	
	/**
	 * 是否使用Cache Disk存在是否存在，存在就直接使用cache,不存在送程序保存在本地，下次就使用cache
	 * 
	 * @param context
	 * @param url
	 * @param downFileListener
	 */
	public static void asyncDownWithExtraCache(Context context,String url, final DownFileListener downFileListener){
		// An empty URL is reported at once as finished with a null file, on the caller's thread.
		if(TextUtils.isEmpty(url)){
		downFileListener.onFinished(url, null);
		return;
		}
		String filePath =null;
		  // With an SD card and enough free space, the file lives in the image cache dir as
		  // getCacheName(url) and may be reused. Otherwise it goes into the app's cache dir, and
		  // any existing copy there is not checked.
		  if(isUseCache(context)){
			  String cacheFileName = getCacheName(url);
			  filePath = FileUtils.getImageCachePath(context)+"/"+cacheFileName;
			  File cacheFile = new File(filePath);
			  if(cacheFile.exists()){
				  CacheEntity cacheEntity = CacheManager.getCahce(context, url);
				  // A cached file is used only if CacheManager recorded the same byte size and its
				  // header decodes with positive width and height. inJustDecodeBounds reads the
				  // header without allocating pixels. A hit calls onFinished directly on the
				  // caller's thread.
				  if(cacheEntity != null && cacheEntity.cacheValueSize.longValue() == cacheFile.length()){
					  BitmapFactory.Options options = new BitmapFactory.Options();
					  options.inJustDecodeBounds = true;
					  BitmapFactory.decodeFile(filePath,options);
					  if(options.outHeight > 0 && options.outWidth > 0){
						  if(downFileListener!=null){
							  downFileListener.onFinished(url, cacheFile.toString());
						  }
						  return;
					  }else if(System.currentTimeMillis()-cacheFile.lastModified()>30000){
						  Log.w("HttpDownLoader","get cache file("+filePath+") failed,so clear the cache file,it's will download form server again");
						  cacheFile.delete();
					  }
				  }
			  }
		  }else{
			  filePath = context.getCacheDir().getPath()+"/"+getCacheName(url);
		  }
		  if(TextUtils.isEmpty(filePath)){
			  if(downFileListener!=null)
			  downFileListener.onError(url, filePath);
			  return;
		  }
		  final  String finalFilePath = filePath;
		  // Wraps the caller's listener. It keeps the size from the last progress call and, after
		  // the caller's onFinished, registers the file in CacheManager only when its length
		  // equals that size. On error it deletes the file at the path chosen here.
		  asyncDownLoadInList(context, url, filePath, new  DownFileListener(context) {
			    private  long totalSize;
						@Override
						public boolean onProgress(String strUrl, long unitCount, long unitCurrent) {
							totalSize = unitCount;
							return downFileListener!=null?downFileListener.onProgress(strUrl, unitCount, unitCurrent):false;
						}

						@Override
						public void onFinished(String strUrl, String file) {
							if(downFileListener!=null)
							downFileListener.onFinished(strUrl, file);
							File file2 = new File(file);
							if(file2.exists()&&file2.length()==totalSize){
								CacheManager.cache(this.context, strUrl, file,totalSize);
							}
						}

						@Override
						public void onError(String strUrl, String file) {
							File file2 = new File(finalFilePath);
							if(file2.exists()){
								file2.delete();
							}
							if(downFileListener!=null)
							downFileListener.onError(strUrl, file);
						}
					});
		
	}
	public static boolean isUseCache(Context context){
		// Needs more than 50*1024*1024 = 52,428,800 bytes of free external storage.
		return PhoneUtil.isHaveSDCard()&&PhoneUtil.getAvailableExternalMemorySize(context)>50*1024*1024;
	}
	public static String getCacheName(String url){
		String fileName = null;
		// A URL gives its 32-hex-char MD5 plus ".temp", so the same URL always maps to the same
		// cache file. An empty URL gets a time-and-random name instead, which never repeats and so
		// never hits the cache. Math.abs(Integer.MIN_VALUE) stays negative and adds a '-'.
		if(!TextUtils.isEmpty(url)){
			fileName = md5(url);
		}
		if(!TextUtils.isEmpty(fileName)){
			 fileName = fileName+".temp";
		 }else{
			 fileName = System.currentTimeMillis()+"_"+Math.abs(new Random().nextInt())+".temp"; 
		 }
		return fileName;
	}
	 public static String md5(final String string) {
		    byte[] hash;
		    try {
		      // Both checked exceptions are rethrown as RuntimeException, so callers need no try
		      // block.
		      hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
		    } catch (NoSuchAlgorithmException e) {
		      throw new RuntimeException("Huh, MD5 should be supported?", e);
		    } catch (UnsupportedEncodingException e) {
		      throw new RuntimeException("Huh, UTF-8 should be supported?", e);
		    }

		    StringBuilder hex = new StringBuilder(hash.length * 2);
		    for (byte b : hash) {
		      // Pads small bytes to two digits: 0x0A gives "0a", where toHexString alone gives
		      // "a", keeping the result at 32 lowercase chars for the 16-byte hash.
		      if ((b & 0xFF) < 0x10) hex.append("0");
		      hex.append(Integer.toHexString(b & 0xFF));
		    }
		    return hex.toString();
		  }
}
