/*
 * Adapter that shows service messages in a list, one recycled row per message, with the row's
 * child views cached in a ViewHolder. For each row, getView formats the message date, colours the
 * title by read state, picks a pin or unread-dot marker, and shows either a picture or the text
 * content. Pictures load through a Volley ImageLoader that each adapter builds with its own
 * VolleyBitmapCache, on a static request queue created by the first adapter. The caller's list is
 * kept by reference, so changes to it show up once the adapter is notified that its data changed.
 */
package com.prilalix.index.messagecenter.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.net.dacaishen.R;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.prilalix.index.messagecenter.model.ServiceMessage;
import com.prilalix.widget.VolleyBitmapCache;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人服务消息列表适配器
 */
public class PersonalServiceAdapter extends BaseAdapter{

	/**
	 * Used to inflate rows and to look up colour resources.
	 */
	private Activity activity;
	
	private List<ServiceMessage> messages;
	
	/**
	 * Created from the application context on the first constructor call and reused by every later
	 * instance.
	 */
	private static RequestQueue sharedRequestQueue;
	
	private RequestQueue requestQueue;
	
	private ImageLoader imageLoader;
	
	/**
	 * A null list is replaced with an empty one, so getCount and getView never see null. Each
	 * adapter builds its own image loader on one Volley request queue shared by all adapters.
	 */
	public PersonalServiceAdapter(Activity activity,List<ServiceMessage> messages){
		this.activity = activity;
		if(messages != null){
			this.messages = messages;
		}else{
			this.messages = new ArrayList<ServiceMessage>();
		}
		
		if(sharedRequestQueue == null){
			sharedRequestQueue = Volley.newRequestQueue(activity.getApplicationContext());
		}
		requestQueue = sharedRequestQueue;
		imageLoader = new ImageLoader(requestQueue, new VolleyBitmapCache());
	}
	
	/**
	 * Joins the date parts with Chinese date units, and each space in the third part becomes "日 ".
	 * For example, "A-B-C D" splits to ["A","B","C D"] and becomes "A年B月C日 D". Parts after the
	 * third are dropped, and fewer parts give a shorter string.
	 */
	String formatDate(String[] strArr) {
		StringBuilder timeStr = new StringBuilder();
		for (int i=0;i<strArr.length;i++) {
			if (i == 0) {
				timeStr.append(strArr[i]).append("年");
			} else if (i == 1) {
				timeStr.append(strArr[i]).append("月");
			} else if (i == 2) {
				timeStr.append(strArr[i].replace(" ", "日 "));
			}
		}
		return timeStr.toString();
	}
	
	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		ServiceMessage serviceMessage = messages.get(position);
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(activity);
			convertView = inflater.inflate(R.layout.list_item_personal_service, null);
			holder = new ViewHolder();
			// The holder is stored as the row's tag so that a recycled row skips the findViewById
			// lookups.
			convertView.setTag(holder);
			holder.timeView = (TextView) convertView.findViewById(R.id.personal_service_tv_send_time);
			holder.titleView = (TextView) convertView.findViewById(R.id.personal_service_tv_title);
			holder.contentView = (TextView) convertView.findViewById(R.id.personal_service_tv_content);
			holder.picView = (NetworkImageView) convertView.findViewById(R.id.personal_service_iv_pic);
			holder.picLayout = (RelativeLayout) convertView.findViewById(R.id.personal_service_ll_pic);
			holder.topMarkView = (ImageView) convertView.findViewById(R.id.personal_service_iv_top_mark);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 处理时间
		String date = serviceMessage.getDate();
		String timeStr = formatDate(date.split("-"));
		holder.timeView.setText(timeStr);
		// 标题
		holder.titleView.setText(serviceMessage.getTitle());
		// 置顶标记
		String topMark = serviceMessage.getTopMark();
		// 已读和未读
		if ("1".equals(serviceMessage.getStatus()) || "1".equals(serviceMessage.getReadFlag())) {
			// A row counts as read when status or readFlag is "1". Every branch below sets the
			// marker's visibility, because a recycled row would otherwise keep the previous row's
			// state.
			holder.titleView.setTextColor(activity.getResources().getColor(R.color.xcs_index_service_text_title_read));
			if ("1".equals(topMark)) {// 置顶
				holder.topMarkView.setVisibility(View.VISIBLE);
				holder.topMarkView.setBackgroundResource(R.drawable.xcs_index_top_mark_read);
			} else {
				holder.topMarkView.setVisibility(View.GONE);
			}
		} else {
			holder.titleView.setTextColor(activity.getResources().getColor(R.color.xcs_index_service_text_title));
			if ("1".equals(topMark)) {// 置顶
				holder.topMarkView.setVisibility(View.VISIBLE);
				holder.topMarkView.setBackgroundResource(R.drawable.xcs_index_top_mark);
			} else {
				// An unread row that is not pinned shows an unread dot, so every unread row has a
				// marker.
				holder.topMarkView.setVisibility(View.VISIBLE);
				holder.topMarkView.setBackgroundResource(R.drawable.message_no_read_point);
			}
		}
		// 图片内容部分
		if(!"".equals(serviceMessage.getPicUrl())){
			// Any picUrl other than the empty string, null included, takes this picture branch.
			holder.contentView.setVisibility(View.GONE);
			holder.picLayout.setVisibility(View.VISIBLE);
			// The same placeholder is shown while loading and when loading fails.
			holder.picView.setDefaultImageResId(R.drawable.pic_loading);
			holder.picView.setErrorImageResId(R.drawable.pic_loading);
			String picUrl = serviceMessage.getPicUrl();
			holder.picView.setImageUrl(picUrl, imageLoader);
		} else if ("".equals(serviceMessage.getPicUrl())) { 
			// Rows whose picUrl is empty are text-only: the picture area is hidden and the content
			// is shown.
			holder.contentView.setVisibility(View.VISIBLE);
			holder.picLayout.setVisibility(View.GONE);
			holder.contentView.setText(serviceMessage.getContent());
		} else {
			holder.contentView.setVisibility(View.GONE);
			holder.picView.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	/**
	 * Holds the child views of one inflated row.
	 */
	static class ViewHolder {
		TextView timeView;
		TextView titleView;
		TextView contentView;
		NetworkImageView picView;
		RelativeLayout picLayout;
		ImageView topMarkView;
	}

}
