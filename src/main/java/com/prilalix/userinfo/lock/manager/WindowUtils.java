package com.prilalix.userinfo.lock.manager;

import android.content.Context;
import android.view.WindowManager;

/**
 * The Class WindowUtils.
 * 
 * @ClassName: WindowUtils
 * @Description: Window工具类
 */
public class WindowUtils
{

	/**
	 * <p>
	 * Title: getScreenSize
	 * </p>
	 * <p>
	 * Description: 获取屏幕宽，高
	 * </p>
	 * 
	 * @param context
	 *            上下文对象
	 * @return 宽，高数组
	 */
	@SuppressWarnings("deprecation")
	public static int[] getScreenSize(Context context)
	{
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		int[] size = new int[2];

		// Index 0 holds the width and index 1 the height, in pixels of the default display. Both
		// follow the current orientation.
		size[0] = wm.getDefaultDisplay().getWidth();
		size[1] = wm.getDefaultDisplay().getHeight();

		return size;
	}
}
