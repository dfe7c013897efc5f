/*
 * Signature pad that draws finger strokes as line segments into an offscreen white bitmap the size
 * of the display, which onDraw copies to the screen. onTouchEvent sets the start point on down,
 * draws each historical and current move point through lineTo, which reports each point to the
 * TouchDrawListener, and notifies on touch-up. After 1500 segments it stops taking touches. clear
 * recycles and rebuilds the buffer, while recycleBuffer only frees it, so onDraw shows nothing
 * until a bitmap is set again.
 */
package com.prilalix.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

/**
 * 功能：真实笔迹画板
 */
public class QDWordPadView extends View {
	/** 画笔 */
	private Paint paint;
	/** 上一步所在点 */
	public float lastX, lastY;
	/** 路径 */
	private Path path;
	/** 缓存bitmap */
	private Bitmap bufferBitmap;
	/** 缓存Canvas */
	private Canvas bufferCanvas;
	/** 屏幕宽度 */
	private int width;
	/** 屏幕高度 */
	private int height;
	/** 点数量 */
	private int pointCount = 0;
	boolean enabled = true;
	/** 回调接口 */
	private TouchDrawListener touchListener;
	private Context context;

	/**
	 * 功能：画板触屏接口
	 */
	public static interface TouchDrawListener {

		/**
		 * 功能：画板移动时，更新的点
		 * 
		 * @param x
		 *            X坐标
		 * @param y
		 *            Y坐标
		 */
		public void onMove(float x, float y);

		/**
		 * 功能：当手指离开画板时的回调
		 */
		public void onTouchUp();
	}

	public QDWordPadView(Context context) {
		super(context);
		this.context = context;
		// Any Context with a window service works here, unlike the two-argument constructor.
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();
		initView();
		initBuffer();
	}

	/**
	 * This constructor sizes the buffer to the display; the context must be an Activity
	 * because of the cast.
	 */
	public QDWordPadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		WindowManager wm = ((Activity) context).getWindowManager();
		Display display = wm.getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();
		initView();
		initBuffer();
	}

	/**
	 * 功能：设置起始点
	 * 
	 * @param x
	 *            X坐标
	 * @param y
	 *            Y坐标
	 */
	private void moveTo(float x, float y) {
		lastX = x;
		lastY = y;
	}

	/**
	 * 功能：画板绘制线条
	 * 
	 * @param x
	 *            X坐标
	 * @param y
	 *            Y坐标
	 */
	private void lineTo(float x, float y) {
		// Coordinates are truncated to whole pixels, e.g. (10.7, 4.2) becomes (10, 4).
		int a = (int) lastX;
		int b = (int) lastY;
		int c = (int) x;
		int d = (int) y;

		bufferCanvas.drawLine(a, b, c, d, paint);

		// Each segment counts toward the 1500 cap in onTouchEvent, historical points included.
		pointCount++;
		lastX = x;
		lastY = y;
		if (touchListener != null) {
			touchListener.onMove(lastX, lastY);
		}
	}

	/**
	 * 功能：初始化画板
	 */
	private void initView() {
		initPaint();
		path = new Path();
	}

	/**
	 * 功能：初始化画笔
	 */
	private void initPaint() {
		paint = new Paint(Paint.DITHER_FLAG);
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(10);
	}

	/**
	 * 功能：当手指离开画板时的回调
	 */
	private void notifyTouchUp() {
		if (touchListener != null) {
			touchListener.onTouchUp();
		}
	}

	/**
	 * 功能：初始化画板缓存
	 */
	private void initBuffer() {
		pointCount = 0;
		// A live bitmap is kept as it is and only pointCount resets, so clear must recycle first
		// for the pad to be wiped.
		if (bufferBitmap == null || bufferBitmap.isRecycled()) {
			// ARGB_4444 takes 2 bytes per pixel, e.g. a 1080 by 1920 display needs about 4.1 MB.
			bufferBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
			bufferCanvas = new Canvas(bufferBitmap);
			bufferCanvas.drawColor(Color.WHITE);
		}
		initPaint();
	}

	/**
	 * 功能：清除画板
	 */
	public void clear() {
		if (bufferBitmap != null && !bufferBitmap.isRecycled()) {
			bufferBitmap.recycle();
			bufferBitmap = null;
		}
		initBuffer();
		invalidate();
	}

	/**
	 * 功能：回收画板
	 */
	public void recycleBuffer() {
		if (bufferBitmap != null && !bufferBitmap.isRecycled()) {
			bufferBitmap.recycle();
			bufferBitmap = null;
		}
	}

	/**
	 * 功能：获取画板图片
	 * 
	 * @return 画板bitmap
	 */
	public Bitmap getBufferBitmap() {
		return bufferBitmap;
	}

	/* (non-Javadoc)
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if (bufferBitmap != null && !bufferBitmap.isRecycled()) {
			canvas.drawBitmap(bufferBitmap, 0, 0, paint);
			canvas.drawPath(path, paint);
		}
	}

	/* (non-Javadoc)
	 * @see android.view.View#onMeasure(int, int)
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * 功能：监听画板触碰事件，绘制图形
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Once pointCount reaches 1500, returning false refuses the touch stream, so no more
		// strokes are drawn until clear resets the count.
		if (pointCount < 1500) {
			float x = event.getX();
			float y = event.getY();

			switch (event.getAction()) {
			// Down only records the start point; no segment is drawn until the first move.
			case MotionEvent.ACTION_DOWN:
				moveTo(x, y);
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				int historySize = event.getHistorySize();
				// Batched historical points are drawn first, in order, so fast strokes keep their
				// shape instead of jumping to the latest point.
				for (int i = 0; i < historySize; i++) {
					float hx = event.getHistoricalX(i);
					float hy = event.getHistoricalY(i);
					lineTo((int) hx, (int) hy);
					invalidate();
				}
				lineTo(x, y);
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				notifyTouchUp();
				invalidate();
				break;
			}

			return true;
		} else {
			return false;
		}
	}

	/**
	 * Only the field is replaced, not bufferCanvas, so lineTo keeps drawing into the canvas made
	 * in initBuffer.
	 */
	public void setBufferBitmap(Bitmap bufferBitmap) {
		this.bufferBitmap = bufferBitmap;
	}

	public void setOnTouchEventListener(TouchDrawListener touchListener) {
		this.touchListener = touchListener;
	}
}
