/*
 * A view that looks up a ring's stream URL over the network, plays it with a MediaPlayer, and
 * shows its name, singer, elapsed and total time and a progress bar. playRingBox or playColorRing
 * sends the URL request; the network callback calls playUrl, which goes through play,
 * initMediaPlayer and prepareAsync, and onPrepared then calls start. start posts UPDATE_TIME, and
 * crHander answers by calling updateTime, which reposts itself every second until pause or stop
 * removes the message. A boolean kept in shared preferences under this instance's UUID decides
 * whether a prepared player may start; release sets it false. Audio-focus gains call start and
 * every kind of loss calls pause.
 */
package com.telmerex.imusic.dialog;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.SharedPreferencesUtil;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetRingUrl;
import com.telmerex.net.imusic.element.ColorRing;
import com.telmerex.net.imusic.element.RingBox;
import com.fenberen.mengwen.R;

import java.io.IOException;
import java.util.UUID;

public class CRPlayer extends LinearLayout implements View.OnClickListener{
	private AudioManager mAm;
	private Context context;
	private TextView songName,singer,currTime,totalTime,message;
	private ProgressBar progress,loadProgress;
	private MediaPlayer mediaPlayer;
	public ImageView mediaController;
	/**
	 * The message code crHander handles; pause and stop remove it to end the once-a-second refresh
	 * loop.
	 */
	private  final int UPDATE_TIME = 1;
	/**
	 * Set by the completion listener, which has already stopped the player; start uses it to
	 * prepare again, because a stopped MediaPlayer cannot start without a new prepare.
	 */
	private boolean isPlayComplemented = false;
	private boolean isPlayErrored = false;
	/**
	 * Errors from the current player that are tolerated; initMediaPlayer resets it. Counts 0, 1
	 * and 2 only increment, so the fourth error gives up.
	 */
	private int errorCount = 0;
	/**
	 * Index into ringBox.colorRingList of the ring now playing in box mode.
	 */
	private int currPlayPosition = 0;
	private String sourcUrl;
	private boolean isPlayRingBox = false;
	private RingBox ringBox;//当前铃音盒
	/**
	 * Key for this instance's "may auto-start" flag in the "imusic" preferences.
	 */
	private final UUID uuid=UUID.randomUUID();

	public CRPlayer(Context context) {
		super(context);
		this.context = context;
		mAm = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		View.inflate(context, R.layout.cr_palyer, this);
		initView();
		// Allow this instance to start once prepared, and clear the shared controllerClicked flag
		// that onClick sets.
		SharedPreferencesUtil.setConfig(context, "imusic", uuid.toString(), true);
		SharedPreferencesUtil.setConfig(context, "imusic", "controllerClicked", false);
	}

	private boolean requestAudioFocus() {
        int result = mAm.requestAudioFocus(afChangeListener,
                // Use the music stream.
                AudioManager.STREAM_MUSIC,
                // Request permanent focus.
                AudioManager.AUDIOFOCUS_GAIN);
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }
	//监听音频焦点改变接口
	private AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
			// All three loss kinds pause, including the one that would only require ducking.
			public void onAudioFocusChange(int focusChange) {
				switch (focusChange) {
					case AudioManager.AUDIOFOCUS_GAIN :
						start();
						break;
					case AudioManager.AUDIOFOCUS_LOSS :
						pause();
						break;
					case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT :
						pause();
						break;
					case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK :
						pause();
						break;
					default :
						break;
				}
			}
	};

	/**
	 * Converts milliseconds to mm:ss with two-digit padding, e.g. 125000 gives min 2 and second 5,
	 * so "02:05". Minutes are not wrapped into hours: 3600000 gives "60:00".
	 */
	private String getTimeStr(long thetime){
		long min = thetime/1000/60;
		long second = (thetime/1000%60);
		return (min<10?("0"+min):(min)) + ":" + (second<10?"0"+second:second);
	}

	protected void updateTime() {
		if(mediaPlayer != null){
			int currtime = mediaPlayer.getCurrentPosition();
			int totaltime = mediaPlayer.getDuration();
			if(currtime <= totaltime){//当前时间不超过总时长时才更新显示
				setPlayCurrentTime(getTimeStr(currtime));
				setPlayTotalTime(getTimeStr(totaltime));
			}
			// Skipping a zero duration avoids a division by zero; e.g. 30000 ms of 120000 ms sets
			// the bar to 25.
			if(totaltime != 0){
				setProgress(currtime*100/totaltime);
			}
			// Schedules the next refresh; the loop continues while the handler still holds
			// UPDATE_TIME.
			crHander.sendEmptyMessageDelayed(UPDATE_TIME, 1000);
		}
	}

	/**
	 * Builds a fresh player for each play, releasing the previous one, and resets the error count
	 * and completion flag.
	 */
	private void initMediaPlayer(final Context context){
		errorCount = 0;
		isPlayComplemented = false;
		if(mediaPlayer != null){
			mediaPlayer.release();
		}
		mediaPlayer = new MediaPlayer();
		// A single ring loops; in box mode looping is off, so completion fires and advances to the
		// next ring.
		mediaPlayer.setLooping(!isPlayRingBox);
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				// Puts the display at the full duration, since the refresh loop may not have
				// caught the final position.
				setPlayCurrentTime(getTimeStr(mediaPlayer.getDuration()));
				setProgress(100);
				mAm.abandonAudioFocus(afChangeListener);
				isPlayComplemented = true;
				stop();
				playNextRingInBox();
			}
		});
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				String key = uuid.toString();
				if(SharedPreferencesUtil.getBooleanConfig(context, "imusic", key, true)){
					start();
				}else{
					SharedPreferencesUtil.removeConfig(context, "imusic", key);
					mp.stop();
					mp.release();
					mediaPlayer = null;
				}
			}
		});
		 mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			  public boolean onError(MediaPlayer mediaPlayer, int what, int extra){
					boolean flag = false;
					// Returning false for the first three errors lets MediaPlayer go on and call
					// the completion listener, as Android does when onError returns false.
					if(errorCount > 2){
						isPlayErrored = true;
						release();//释放播放器
						AppUtils.showToastWarn(context, "播放错误,请稍后重试！");
						closeLoadingProgress();
						flag = true;
					}else{
						errorCount += 1;
					}
					return flag;
			  }
	    });
	}

	/*铃音盒播放*/
	public void playNextRingInBox(){
		// After the last ring the index moves past the end and nothing more plays.
		if(isPlayRingBox){//铃音盒播放,自动播放下一首铃音
			currPlayPosition +=1;
			if(currPlayPosition>=0 && currPlayPosition<ringBox.colorRingList.size()){
				playColorRing(ringBox.colorRingList.get(currPlayPosition));
			}
		}
	}

	public void playRingBox(RingBox box,int index){
		if(box != null ){
			// Box mode starts only when the index is inside a non-null ring list.
			if(index >=0 && (box.colorRingList!=null && index < box.colorRingList.size())){
				isPlayRingBox = true;
				ringBox = box;
				currPlayPosition = index;
				playColorRing(ringBox.colorRingList.get(currPlayPosition));
			}
		}
	}

	/**
	 * The URL request always asks for 48 kbps and type 1; the reply arrives later in networkEnd.
	 */
	public void playColorRing(ColorRing crRing){
		if(crRing != null){
			setSongName(crRing.resName);
			setSinger(crRing.singer);
			showLoadingProgress();
			CmdGetRingUrl cmd = new CmdGetRingUrl();
			cmd.request.resId = crRing.resId;
			cmd.request.kbps = 48;
			cmd.request.type = 1;
			cmd.request.parentId = crRing.parentId;
			NetworkManager.getInstance().connector(context, cmd
					,new QuietHandler(context){
						  protected void networkEnd(Object result){
							  closeLoadingProgress();
							  if(result instanceof CmdGetRingUrl){
								  CmdGetRingUrl cmdGetRing = (CmdGetRingUrl) result;
								  // The returned URL is played at once.
								  playUrl(cmdGetRing.response.result.url, true);
							  }
						}

						  @Override
						public void networkError(Object cmd, String resCode,
								String resInfo) {
							closeLoadingProgress();
							// Shows the response's resInfo when the failed command is a
							// CmdGetRingUrl; otherwise shows resInfo, or a default text when it is
							// null.
							if(cmd != null && cmd instanceof CmdGetRingUrl){
								CmdGetRingUrl notifies = (CmdGetRingUrl)cmd;
								AppUtils.showToast(context, notifies.response.resInfo);
							}else{
								resInfo = (resInfo == null)?"网络请求异常!":resInfo;
								AppUtils.showToast(context, resInfo);
							}
						}
			});
		}
	}

	public void playUrl(String sourcUrl,boolean isAutoPlay){
		// Kept so onClick can replay the same URL after an error or after the player was dropped.
		this.sourcUrl = sourcUrl;
		if(isAutoPlay){
			play(sourcUrl);
		}
	}

	private void play(String sourcUrl) {
		try{
			// Calls MusicPlayManager's colseAllRingCall before any new playback starts.
			MusicPlayManager.getInstance(context).colseAllRingCall();
			// URLs shorter than 10 characters are rejected with a warning toast.
			if(sourcUrl==null || sourcUrl.length()<10){
				AppUtils.showToastWarn(context, "铃音地址不正确！");
			}else{
				initMediaPlayer(context);
				// The new player is reset before setDataSource so it starts from the Idle state.
				mediaPlayer.reset();
				mediaPlayer.setDataSource(sourcUrl);
				prepare();
			}
		}catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
  }

	private void initView() {
		songName = (TextView) findViewById(R.id.songname);
		singer = (TextView) findViewById(R.id.singer);
		currTime = (TextView) findViewById(R.id.current_time);
		totalTime = (TextView) findViewById(R.id.total_time);
		message = (TextView) findViewById(R.id.message);
		progress = (ProgressBar) findViewById(R.id.progressBar);
		mediaController = (ImageView) findViewById(R.id.mediaController);
		mediaController.setOnClickListener(this);

		loadProgress = (ProgressBar) findViewById(R.id.media_loading_progress);
		// Setting a listener, even a null one, makes the indicator clickable, so taps on it are
		// not passed through to views beneath it.
		loadProgress.setOnClickListener(null);
	}

	/**
	 * Prepares asynchronously while the loading indicator shows; onPrepared decides whether to
	 * start.
	 */
	public void prepare(){
		try {
			showLoadingProgress();
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void start(){
		try{
			// After completion, start prepares again; onPrepared then calls start with the flag
			// cleared and playback begins.
			if(isPlayComplemented){
				isPlayComplemented = false;
				prepare();
			}else{
				closeLoadingProgress();
				// Without granted focus, the loading indicator still closes but playback, the
				// button image and the refresh loop are left unchanged.
				if (requestAudioFocus()) {
					mediaController.setBackgroundResource(R.drawable.btn_crplay);
					mediaPlayer.start();
					crHander.sendEmptyMessage(UPDATE_TIME);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Exceptions are printed and swallowed, so a null or released player still gets the pause
	 * image.
	 */
	public void pause(){
		try{
			mediaController.setBackgroundResource(R.drawable.btn_crpase);
			mediaPlayer.pause();
			crHander.removeMessages(UPDATE_TIME);//停止更新播放时间
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public void stop(){
		try{
			mediaController.setBackgroundResource(R.drawable.btn_crpase);
			mediaPlayer.stop();
			crHander.removeMessages(UPDATE_TIME);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Clearing the preference flag first makes a later onPrepared for this instance discard its
	 * player instead of starting it.
	 */
	public void release(){
		try {
			SharedPreferencesUtil.setConfig(context, "imusic", uuid.toString(), false);
			if(mediaPlayer != null){
				mediaPlayer.reset();
				stop();
				mediaPlayer.release();
				mAm.abandonAudioFocus(afChangeListener);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setMessage(String msg){
		// Null or blank messages are ignored; otherwise the time row is hidden and the message
		// shown in its place.
		if(msg != null && msg.trim().length()>0){
			findViewById(R.id.time_layout).setVisibility(View.GONE);
			message.setVisibility(View.VISIBLE);
			message.setText(msg);
		}
	}

	public void setSongName(String name){
		songName.setText(name);
	}

	public void setSinger(String s){
		singer.setText(s);
	}

	public void setProgress(int pro){
		progress.setProgress(pro);
	}

	public void setPlayCurrentTime(String current){
		currTime.setText(current);
	}

	public void setPlayTotalTime(String total){
		totalTime.setText(total);
	}

	public void showLoadingProgress(){
		findViewById(R.id.media_loading_progress).setVisibility(View.VISIBLE);
	}

	public void closeLoadingProgress(){
		findViewById(R.id.media_loading_progress).setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		 if(R.id.mediaController == v.getId()){
			 SharedPreferencesUtil.setConfig(context, "imusic", "controllerClicked", true);
			 // isPlayErrored is only ever set to true here, so after the first fatal error every
			 // click re-enables auto-start and replays sourcUrl.
			 if(isPlayErrored){//播放出错后播放器已释放,重新播放铃音
				 SharedPreferencesUtil.setConfig(context, "imusic", uuid.toString(), true);
				 play(sourcUrl);
			 }else{
				 // A null player means onPrepared dropped it, so the URL is played again.
				 if(mediaPlayer == null){
					 play(sourcUrl);
				 }else{
					if(this.mediaPlayer.isPlaying()){
						pause();
					}else{
						start();
					}
				 }
			 }
	     }
	}

	/**
	 * Uses the looper of the thread that constructs the view; its only job is running updateTime
	 * for UPDATE_TIME.
	 */
	private Handler crHander = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case UPDATE_TIME:
					  updateTime();
					  break;
				default:
					 break;
			}
			super.handleMessage(msg);
		}
	};

	public boolean isPlaying(){
		return this.mediaPlayer.isPlaying();
	}
}
