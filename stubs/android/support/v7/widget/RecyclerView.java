/*
 * Stand-in for the support library's RecyclerView, which no registry here serves: a GridView
 * that shows the adapter's items in the layout manager's columns, binding each row as it comes
 * into view. Only the members that the app calls.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

public class RecyclerView extends GridView {

	public RecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLayoutManager(LayoutManager layoutManager) {
		setNumColumns(layoutManager.spanCount);
	}

	public void setAdapter(Adapter adapter) {
		setAdapter(adapter.listAdapter);
	}

	public int getChildAdapterPosition(View child) {
		return getPositionForView(child);
	}

	public static class LayoutManager {
		int spanCount = 1;
	}

	public static class ViewHolder {
		public final View itemView;

		public ViewHolder(View itemView) {
			this.itemView = itemView;
		}
	}

	public abstract static class Adapter<VH extends ViewHolder> {
		final BaseAdapter listAdapter = new BaseAdapter() {

			@Override
			public int getCount() {
				return getItemCount();
			}

			@Override
			public Object getItem(int position) {
				return position;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			@SuppressWarnings("unchecked")
			public View getView(int position, View convertView, ViewGroup parent) {
				// viewType is always 0 here; the real RecyclerView passes
				// getItemViewType(position).
				VH holder = convertView == null ? onCreateViewHolder(parent, 0) : (VH) convertView.getTag();
				holder.itemView.setTag(holder);
				onBindViewHolder(holder, position);
				return holder.itemView;
			}
		};

		public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

		public abstract void onBindViewHolder(VH holder, int position);

		public abstract int getItemCount();

		public void notifyDataSetChanged() {
			listAdapter.notifyDataSetChanged();
		}
	}
}
