package com.prilalix.widget.swipelist;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list whose rows slide left to show a menu that the SwipeMenuCreator fills. A click on a menu
 * item reaches the OnMenuItemClickListener with the row's position, its menu and the item's index,
 * and slides the row back. A row opens when slid past half its menu's width; touching another row
 * closes it.
 */
public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener menuItemClickListener;
	private final int touchSlop;
	private float downX;
	private float downY;
	private int startScroll;
	private boolean swiping;
	private Row touchRow;
	private Row openRow;

	public SwipeMenuListView(Context context) {
		this(context, null);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		menuItemClickListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return track(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!track(ev)) {
			return super.onTouchEvent(ev);
		}
		// A slide is no click or scroll for the list.
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
		return true;
	}

	/** Follows a horizontal slide over a row; true while the slide takes the events. */
	private boolean track(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			swiping = false;
			View child = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
			touchRow = child instanceof Row ? (Row) child : null;
			if (openRow != null && openRow != touchRow) {
				openRow.scrollTo(0, 0);
				openRow = null;
			}
			startScroll = touchRow == null ? 0 : touchRow.getScrollX();
			return false;
		case MotionEvent.ACTION_MOVE:
			float dx = downX - ev.getX();
			if (!swiping && touchRow != null && Math.abs(dx) > touchSlop
					&& Math.abs(dx) > Math.abs(ev.getY() - downY)) {
				swiping = true;
			}
			if (swiping) {
				touchRow.slideTo((int) (startScroll + dx));
			}
			return swiping;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!swiping) {
				return false;
			}
			swiping = false;
			openRow = touchRow.settle() ? touchRow : null;
			return true;
		default:
			return swiping;
		}
	}

	/** A row: the adapter's view, with the menu laid out beyond its right edge. */
	final class Row extends ViewGroup {
		View content;
		final SwipeMenu menu = new SwipeMenu();
		final LinearLayout menuView;
		int position;

		Row(View content) {
			super(SwipeMenuListView.this.getContext());
			setContent(content);
			menuView = new LinearLayout(getContext());
			if (menuCreator != null) {
				menuCreator.create(menu);
			}
			for (int i = 0; i < menu.getMenuItems().size(); i++) {
				SwipeMenuItem item = menu.getMenuItems().get(i);
				ImageView button = new ImageView(getContext());
				button.setImageDrawable(item.getIcon());
				button.setBackgroundDrawable(item.getBackground());
				button.setScaleType(ImageView.ScaleType.CENTER);
				final int index = i;
				button.setOnClickListener(view -> {
					scrollTo(0, 0);
					openRow = null;
					if (menuItemClickListener != null) {
						menuItemClickListener.onMenuItemClick(position, menu, index);
					}
				});
				menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
			}
			addView(menuView);
		}

		void setContent(View view) {
			if (content != null) {
				removeView(content);
			}
			content = view;
			if (view.getLayoutParams() == null) {
				view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
			addView(view, 0);
		}

		void slideTo(int x) {
			scrollTo(Math.max(0, Math.min(x, menuView.getWidth())), 0);
		}

		/** Opens or closes the menu by how far it was slid; true when it is left open. */
		boolean settle() {
			boolean open = getScrollX() * 2 > menuView.getWidth();
			scrollTo(open ? menuView.getWidth() : 0, 0);
			return open;
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			content.measure(widthMeasureSpec,
					getChildMeasureSpec(heightMeasureSpec, 0, content.getLayoutParams().height));
			int height = content.getMeasuredHeight();
			menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			setMeasuredDimension(content.getMeasuredWidth(), height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			int width = r - l;
			content.layout(0, 0, width, b - t);
			menuView.layout(width, 0, width + menuView.getMeasuredWidth(), b - t);
		}
	}

	/** Hands the rows of the given adapter on, each inside a Row. */
	private final class MenuAdapter extends BaseAdapter {
		final ListAdapter adapter;

		MenuAdapter(ListAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			return adapter.getItemViewType(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Row row = (Row) convertView;
			View content = adapter.getView(position, row == null ? null : row.content, parent);
			if (row == null) {
				row = new Row(content);
			} else if (content != row.content) {
				row.setContent(content);
			}
			if (row == openRow && row.position != position) {
				openRow = null;
			}
			if (row != openRow) {
				row.scrollTo(0, 0);
			}
			row.position = position;
			return row;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			adapter.unregisterDataSetObserver(observer);
		}
	}
}
