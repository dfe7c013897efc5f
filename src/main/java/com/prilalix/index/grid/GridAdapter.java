/*
 * Fills a grid of function entries, each cell showing the item's name, its icon and a NEW marker
 * when the item's flag asks for one. Cells are reused through convertView, and child views come
 * from ViewHolder's per-cell cache.
 */
package com.prilalix.index.grid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.net.dacaishen.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prilalix.model.FunctionItem;
import com.prilalix.common.net.VolleyNetwork;

import java.util.List;

public class GridAdapter extends BaseAdapter {

	private Context context;
	private List<FunctionItem> items;

	public GridAdapter(Context context, List<FunctionItem> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids stay stable only while the list order does.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_grid_view, parent, false);
		}
		final FunctionItem item = items.get(position);
		TextView tvItem = ViewHolder.findCachedView(convertView, R.id.tv_item);
		ImageView ivItem = ViewHolder.findCachedView(convertView, R.id.iv_item);
		ImageView ivNew = ViewHolder.findCachedView(convertView, R.id.iv_new);
		tvItem.setText(item.getName());

		final String iconUrl = item.getIconUrl();
		// When offline, only the placeholder image is set and no icon request is made. The NEW
		// marker is hidden, as in a new cell.
		if (!VolleyNetwork.isNetworkConnected(context)) {
			ivItem.setImageResource(R.drawable.icon_function_load);
			ivNew.setVisibility(View.GONE);
		} else {
			// The marker is set in both branches because a reused cell may still show it from an
			// earlier item. A null flag also hides it.
			if (!"".equals(item.getFlag()) && "NEW".equalsIgnoreCase(item.getFlag())) {
				ivNew.setVisibility(View.VISIBLE);
			} else {
				ivNew.setVisibility(View.GONE);
			}
			// Loading, an empty URL and failure all show the same local image. Loaded icons are
			// cached in memory and on disk, so a revisited icon need not be fetched again.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.icon_function_load).showImageForEmptyUri(R.drawable.icon_function_load).showImageOnFail(R.drawable.icon_function_load)
					.cacheInMemory(true).cacheOnDisk(true).build();
			ImageLoader.getInstance().displayImage(iconUrl, ivItem, options);
		}
		return convertView;
	}

}
