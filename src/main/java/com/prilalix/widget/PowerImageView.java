/*
 * ImageView that plays a GIF through Movie from the resource referenced in its XML attributes. The
 * constructor finds that resource id, decodes the movie and its size, and without autoPlay loads a
 * play button and listens for its own clicks. onDraw then loops frames endlessly, plays one pass
 * after a click, or shows the first frame under the play button; onMeasure forces the GIF size.
 */
package com.prilalix.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import cn.net.dacaishen.R;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

/**
 *  图片gif显示类
 *
 */
public class PowerImageView extends ImageView implements View.OnClickListener{
	private Movie movie;
	private long startTime;
	private int height ;
	private int width ;
	private int movieResId;
	private boolean autoPlay;
	private Bitmap playButton;
	private boolean playing;
	private TypedArray typedArray; 
	
	
	
	
	public PowerImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		typedArray = context.obtainStyledAttributes(attrs, lib.res.attrs.R.styleable.PowerImageView);
		movieResId = getResourceId(typedArray, context, attrs);
		
		if (movieResId != 0) {
			// 读取gif图片流
			InputStream is = getResources().openRawResource(movieResId);
			movie = Movie.decodeStream(is);
			// 判断所显示的gif文件是否存在
			if (null != movie) {
				// Attribute index 0 of the styleable is read as the autoPlay flag, false when
				// unset.
				autoPlay = typedArray.getBoolean(0, false);
				if (null != typedArray) {
					typedArray.recycle();
				}
				
				// 从文件流中获取到gif图片的分辨率
				Bitmap bitmap = BitmapFactory.decodeStream(is);
				width = bitmap.getWidth();
				height = bitmap.getHeight();
				bitmap.recycle();
				
				if (!autoPlay) {
					playButton = BitmapFactory.decodeResource(getResources(), R.drawable.start_play);
					setOnClickListener(this);
				}
			}
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// When no movie was decoded, the attributes are recycled here instead of in the success
		// branch.
		if (null == movie) {
			typedArray.recycle();
		}
	}
	
	public PowerImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public PowerImageView(Context context) {
		super(context);
	}
	
	private int getResourceId(TypedArray array, Context context,
			AttributeSet attrs) {
		TypedValue value = null;
		int i = 0;
		try {
			// mValue is internal to TypedArray and read by reflection; its resourceId becomes the
			// movie id, and any failure leaves 0, which the constructor treats as no movie.
			Field field = TypedArray.class.getDeclaredField("mValue");
			field.setAccessible(true);
			value = (TypedValue) field.get(array);
			i = value.resourceId;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return i;
	}
	
	/**
	 * 根据帧率绘制视图
	 * 
	 * @param canvas
	 * @return 是否绘制完成
	 */
	private boolean drawFrame(Canvas canvas) {
		long currentTime = SystemClock.uptimeMillis();
		// A startTime of 0 marks a new pass: the first frame sets it and reaching the full
		// duration clears it again.
		if (0 == startTime) {
			startTime = currentTime;
		}
		
		// 获取到图片的共计时间
		int movieTime = movie.duration();
		// A zero duration is treated as 1000 ms so the modulo below never divides by zero.
		if (0 == movieTime) {
			movieTime = 1000;
		}
		
		// 获取到当前帧率时间
		int frameTime = (int) ((currentTime - startTime) % movieTime);
		// 设置gif电影的帧率时间
		movie.setTime(frameTime);
		
		// 绘制当前帧率图片
		movie.draw(canvas, 0, 0);
		
		// 判断是否绘制完成
		boolean drawFinished = false;
		// Example: with a 2000 ms movie, a frame drawn 2100 ms after start shows time 100 and
		// reports the pass finished, clearing startTime.
		if (currentTime - startTime >= movieTime) {
			startTime = 0;
			drawFinished = true;
		}
		
		return drawFinished;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 设置控件的大小
		if (movie != null) {
			setMeasuredDimension(width, height);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 如果非gif动图，则用默认绘制方法
		if (null == movie) {
			super.onDraw(canvas);
		} else {
			// 是否自动播放
			if (autoPlay) {
				drawFrame(canvas);
				invalidate();
			 // 是否播放中
			} else {
				if (playing) {
					if (drawFrame(canvas)) {
						// After one full pass playing stops; the invalidate below still asks for
						// one more draw, which shows the first frame and the play button.
						playing = false;
					}
					
					invalidate();
				} else {
					// 播放第一帧
					movie.setTime(0);
					movie.draw(canvas, 0, 0);
					
					// 绘制开始按钮
					int left = (width - playButton.getWidth()) / 2;
					// The button is centered on the GIF's own size, e.g. width 200 and a 60 px
					// button give left 70.
					int top = (height - playButton.getHeight()) / 2;
					canvas.drawBitmap(playButton, left, top, null);
				}
			}
		}
	}

	/**
	 *  释放gif资源
	 */
	public void release() {
		if(null != movie) {
			movie = null;
		}
		
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == getId()) {
			playing = true;
			invalidate();
		}		
	}
}
