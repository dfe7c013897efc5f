package com.prilalix.common.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.prilalix.xqd.common.callback.ResultCallback;

public class DialogUtils {
	
	/**
	 * Shared by all callers. showProgress creates a dialog only while this is null, so close it
	 * through dismissProgress, which clears it.
	 */
	public static ProgressDialog progressDialog;
	
	/**
	 * 取消进度对话框
	 */
	public static synchronized void dismissProgress() {
		
		// A dialog that is not showing is not dismissed, but the field is always cleared.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
	}
	
	/**
	 * 显示进度对话框
	 * @param context
	 * @param message
	 */
	public static void showProgress(Context context, final String message) {
		
		if (context != null) {
			
			synchronized (context) {
				// A dialog that is already held makes this call a no-op, so repeated calls do not
				// stack dialogs.
				if (progressDialog == null) {
					progressDialog = ProgressDialog.show(context, null, message);
				}
			}
		}
	}

	/**
	 * 显示提示框
	 * @param context 上下文对象
	 * @param title 窗口标题
	 * @param message 提示消息
	 * @param confirm 确认按钮标签
	 * @param cancel 取消按钮标签
	 * @param callback 回调对象
	 * @param cancelable 是否可取消
	 */
	public static void showAlert(
			Context context, final String title, final String message, 
			final String confirm, final String cancel, 
			final ResultCallback callback, final boolean cancelable) {
		
		// A null title or button label leaves that part out. Touching outside never cancels, and
		// the back key follows cancelable.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		
		if (title != null) {
			builder.setTitle(title);
		}
		
		builder.setMessage(message);
		
		if (confirm != null) {
			builder.setPositiveButton(confirm, new ConfirmClickListener(callback));
		}
		
		if (cancel != null) {
			builder.setNegativeButton(cancel, new CancelClickListener(callback));
		}
		
		Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(cancelable);
		dialog.show();
	}
	
	
	/**
	 * 显示提示框
	 * @param context 上下文对象
	 * @param title 窗口标题
	 * @param message 提示消息
	 * @param confirm 确认按钮标签
	 * @param cancel 取消按钮标签
	 * @param callback 回调对象
	 * @param cancelable 是否可取消及可点击外框取消
	 * @param view 自定义视图
	 */
	public static void showAlertWithView(
			Context context, final String title, final String message, 
			final String confirm, final String cancel, 
			final ResultCallback callback, final boolean cancelable,
			View view) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		
		if (title != null) {
			builder.setTitle(title);
		}
		
		builder.setMessage(message);
		
		if (confirm != null) {
			builder.setPositiveButton(confirm, new ViewConfirmClickListener(callback));
		}
		
		if (cancel != null) {
			builder.setNegativeButton(cancel, new ViewCancelClickListener(callback));
		}
		
		builder.setView(view);
		Dialog dialog = builder.create();
		dialog.setCancelable(cancelable);
		// Here touching outside follows cancelable as well.
		dialog.setCanceledOnTouchOutside(cancelable);
		
		dialog.show();
	}
	
	
	/**
	 * 显示提示框
	 * @param cancel 取消按钮标签
	 * @param confirm 确认按钮标签
	 * @param listener 两个按钮的点击监听器
	 */
	public static void showAlert(
			Context context, final String title, final String message, 
			final String cancel, final String confirm, 
			final DialogInterface.OnClickListener listener, final boolean cancelable) {
		show(context, title, message, confirm, cancel, listener, cancelable, false, null);
	}

	/**
	 * 显示带自定义视图的提示框
	 * @param confirm 确认按钮标签
	 * @param cancel 取消按钮标签
	 * @param listener 两个按钮的点击监听器
	 */
	public static void showAlertWithView(
			Context context, final String title, final String message, 
			final String confirm, final String cancel, 
			final DialogInterface.OnClickListener listener, final boolean cancelable,
			View view) {
		show(context, title, message, confirm, cancel, listener, cancelable, cancelable, view);
	}

	private static void show(Context context, String title, String message, String confirm, String cancel,
			DialogInterface.OnClickListener listener, boolean cancelable, boolean canceledOnTouchOutside,
			View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		
		if (title != null) {
			builder.setTitle(title);
		}
		
		builder.setMessage(message);
		
		if (confirm != null) {
			builder.setPositiveButton(confirm, listener);
		}
		
		if (cancel != null) {
			builder.setNegativeButton(cancel, listener);
		}
		
		builder.setView(view);
		Dialog dialog = builder.create();
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
		dialog.show();
	}
	
	
	/**
	 * 显示进度对话框
	 * @param context
	 * @param message
	 * @param cancelable 是否可取消
	 * @param canceledOnTouchOutside 是否可点击外框取消
	 * @param cancelListener 取消监听器
	 */
	public static void showProgressWithCancel(Context context, final String message, 
			final boolean cancelable, final boolean canceledOnTouchOutside, DialogInterface.OnCancelListener cancelListener) {
		
		if (context != null) {
			
			synchronized (context) {
				// Unlike showProgress, this always builds a new dialog, closing any held one first.
				dismissProgress();
				progressDialog = new ProgressDialog(context);
				progressDialog.setTitle(null);
				progressDialog.setMessage(message);
				progressDialog.setCancelable(cancelable);
				progressDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
				progressDialog.setOnCancelListener(cancelListener);
				progressDialog.show();
			}
		}
	}
	
	
	/**
	 * 显示带自定义视图的提示框，点击视图打开帮助中心页面
	 */
	public static void showAlertWithViewAndHelp(
			Context context, final String title, final String message, 
			final String confirm, final String cancel, 
			final ResultCallback callback, final boolean cancelable,
			View view) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		
		if (title != null) {
			builder.setTitle(title);
		}
		
		builder.setMessage(message);
		
		if (confirm != null) {
			builder.setPositiveButton(confirm, new ConfirmWithViewClickListener(callback));
		}
		
		if (cancel != null) {
			builder.setNegativeButton(cancel, new CancelWithViewClickListener(callback));
		}
		
		// view must not be null. Its tag must be a String URL, which HelpCenterClickListener reads
		// on click.
		view.setOnClickListener(new HelpCenterClickListener(context));
		builder.setView(view);
		
		Dialog dialog = builder.create();
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(cancelable);
		
		dialog.show();
	}
}
