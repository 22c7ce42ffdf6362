/*
 * Builds a menu entry from an inflated layout holding one icon and one label, and gives it a
 * pressed look. On touch-down the icon swaps to a pressed image and the label turns a highlight
 * color; on release or cancel both go back. A release that lands inside the view's bounds then
 * calls the registered DoClick callback. Constructors given only one image derive the pressed
 * image by tinting that image's alpha mask. Each setClickEffect overload ends in a
 * setOnTouchListener call, so a later call replaces an earlier effect.
 */
package com.fenberen.mengwen.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenberen.mengwen.R;

public class PopMenuItem extends LinearLayout {

	private Context context;//上下文
	private ImageView imageView;//图片
	private TextView textView;//文字
	private DoClick click;
	
	/**
	 * Every public constructor reaches this one and then calls initView before any setter, because
	 * the setters use imageView and textView, which initView assigns.
	 */
	private PopMenuItem(Context context) {
		super(context);
	}
	
	public PopMenuItem(Context context, Bitmap image, CharSequence text) {
		this(context);
		initView(context);
		setImageBitmap(image);
		setText(text);
		// The pressed image is generated from image by getAlphaBitmap, so only the normal image
		// has to be supplied.
		setClickEffect(image);
	}
	
	public PopMenuItem(Context context, Bitmap selectedImage, Bitmap disImage, CharSequence text) {
		this(context);
		initView(context);
		// Shows the normal-state image first; selectedImage appears only while the item is
		// pressed.
		setImageBitmap(disImage);
		setText(text);
		setClickEffect(selectedImage,disImage);
	}
	
	public PopMenuItem(Context context, int imageId, CharSequence text) {
		this(context);
		initView(context);
		setImageResource(imageId);
		setText(text);
		// setClickEffect(int) decodes the same resource into a Bitmap, so after the first release
		// the icon shows that decoded bitmap rather than the resource set above.
		setClickEffect(imageId);
	}
	
	public PopMenuItem(Context context, int selectedImageId, int disImageId, CharSequence text) {
		this(context);
		initView(context);
		setImageResource(disImageId);
		setText(text);
		setClickEffect(selectedImageId,disImageId);
	}
	
	/**
	 * 网格菜单用：图标按给定边长显示，文字在图标下方
	 */
	public PopMenuItem(Context context, int imageId, CharSequence text, int imageSize) {
		// Reuses the three-argument constructor, then stacks icon over text and forces the icon to
		// an imageSize by imageSize square, e.g. 48 by 48 px when imageSize is 48.
		this(context, imageId, text);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		imageView.setLayoutParams(new LinearLayout.LayoutParams(imageSize, imageSize));
	}
	
	/**
	 * 初始化视图
	 * @param context 上下文
	 */
	private void initView(Context context) {
		// Kept so setClickEffect(int) can reach resources to decode drawables.
		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflates with this as the root, so the layout's views become children of this
		// LinearLayout and the findViewById calls below can find them.
		inflater.inflate(R.layout.pop_menu_item, this);
		imageView = (ImageView) findViewById(R.id.cr_menu_icon);//找到指定控件
		textView = (TextView) findViewById(R.id.cr_menu_text);//找到指定控件
	}
	
	/**
	 * 设置图片
	 * 
	 * @param id
	 */
	public void setImageResource(int id) {
		imageView.setImageResource(id);
	}
	
	/**
	 * 设置图片
	 * 
	 * @param bitmap
	 */
	public void setImageBitmap(Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
	}

	/**
	 * 设置文字
	 * 
	 * @param text 
	 */
	public void setText(CharSequence text) {
		textView.setText(text);
	}
	
	/**
	 * 设置文字
	 * 
	 * @param id 
	 */
	public void setText(int id) {
		textView.setText(id);
	}

	/**
	 * 设置文字颜色
	 * 
	 * @param color 
	 */
	public void setTextColor(int color) {
		textView.setTextColor(color);
	}
	
	/**
	 * 
	 * 设置按下和抬起时的图片
	 * 
	 * @param selected 按下时的图片
	 * @param disImage 正常状态的图片
	 * */
	public void setClickEffect(final int selected, final int disImage) {
		
		this.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					PopMenuItem.this.setImageResource(selected);
					PopMenuItem.this.setTextColor(Color.parseColor("#524DDB"));
					// Returning true for DOWN claims the gesture, so this listener goes on to
					// receive the matching UP or CANCEL.
					return true;
				case MotionEvent.ACTION_UP:
					PopMenuItem.this.setImageResource(disImage);
					PopMenuItem.this.setTextColor(Color.parseColor("#222222"));
					// Only a release within 0..width and 0..height, in view-local coordinates,
					// counts as a click; lifting at x = -5 after dragging off restores the idle
					// look without firing the callback.
					if(event.getX() <= PopMenuItem.this.getWidth() && event.getX() >= 0
						   && event.getY() <= PopMenuItem.this.getHeight() && event.getY() >= 0){	
						//响应作用到PopMenuItem
						if(PopMenuItem.this.click != null)
							PopMenuItem.this.click.onClick();
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					PopMenuItem.this.setImageResource(disImage);
					PopMenuItem.this.setTextColor(Color.parseColor("#222222"));
					break;
				}
				// UP and CANCEL return false, so the view's own onTouchEvent still runs after this
				// listener.
				return false;
			}
		});
	}
	
	/**
	 * 
	 * 设置按下和抬起时的图片
	 * 
	 * @param selected 按下时的图片
	 * @param disImage 正常状态的图片
	 * */
	public void setClickEffect(final Bitmap selected, final Bitmap disImage) {
		
		this.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					// Mirrors the resource-id overload, swapping bitmaps instead of drawable
					// resources.
					PopMenuItem.this.setTextColor(Color.parseColor("#524DDB"));
					PopMenuItem.this.setImageBitmap(selected);
					return true;
				case MotionEvent.ACTION_UP:
					PopMenuItem.this.setImageBitmap(disImage);
					PopMenuItem.this.setTextColor(Color.parseColor("#222222"));
					if(event.getX() <= PopMenuItem.this.getWidth() && event.getX() >= 0
					   && event.getY() <= PopMenuItem.this.getHeight() && event.getY() >= 0){	
						//响应作用到PopMenuItem
						if(PopMenuItem.this.click != null)
							PopMenuItem.this.click.onClick();
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					PopMenuItem.this.setImageBitmap(disImage);
					PopMenuItem.this.setTextColor(Color.parseColor("#222222"));
					break;
				}
				return false;
			}
		});
	}
	
	/**
	 * 没有选中状态图的处理
	 * 
	 * @param image
	 * */
	public void setClickEffect(Bitmap image) {
		// The pressed image has the size of image and the highlight color wherever image is
		// opaque, so only the icon's silhouette shows while pressed.
		Bitmap selected = getAlphaBitmap(image, Color.parseColor("#524DDB"));
		setClickEffect(selected, image);
	}
	
	/**
	 * 
	 * 由资源图片生成按下效果
	 * 
	 * @param image 图片资源id
	 * */
	public void setClickEffect(int image) {
		// Decodes the resource into a Bitmap so the tinted pressed image can be derived from it.
		Bitmap _image = BitmapFactory.decodeResource(this.context.getResources(), image);
		setClickEffect(_image);
	}
	
	//分发
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Simply forwards to LinearLayout, so touch delivery to the listeners above is unchanged.
		return super.dispatchTouchEvent(ev);	
	}
	
	/**
	 * 获取alpha通道图
	 * 
	 * @param mBitmap
	 * @return mAlphaBitmap
	 * */
	public static Bitmap getAlphaBitmap(Bitmap mBitmap, int mColor){
		// ARGB_8888 output starts fully transparent, so pixels outside the source's alpha stay
		// clear.
		Bitmap mAlphaBitmap = Bitmap.createBitmap(mBitmap.getWidth(),mBitmap.getHeight(),Bitmap.Config.ARGB_8888);
		//新建一个相同大小的Bitmap
		
		Canvas mCanvas = new Canvas(mAlphaBitmap);
		Paint mPaint = new Paint();//新建paint
		mPaint.setColor(mColor);
		// extractAlpha returns a mask; drawing a mask with a Paint fills it with the paint's
		// color, scaled by each pixel's alpha.
		Bitmap alpha = mBitmap.extractAlpha();
		//这个函数是用来获取图像的alpha信息的
		
		mCanvas.drawBitmap(alpha,0,0,mPaint);
		//用指定颜色的笔将alpha信息的图片在mCanvas上面画出来。这样就不会影响原图了
		return mAlphaBitmap;
	}
	
	/**
	 * Callback fired only from the touch listeners, on an in-bounds release.
	 */
	public interface DoClick {
		void onClick();
	}
	
	//设置click
	public void setOnClickListener(DoClick click){
		// Overloads View's setOnClickListener with a DoClick argument; passing null turns the
		// callback off, since both listeners check for null.
		this.click = click;
	}
	
}
