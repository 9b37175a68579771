// Stand-in for the Android support library's RecyclerView: a scrolling grid of its adapter's
// items, built on the framework's GridView.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

/**
 * Unlike the library's RecyclerView, which extends ViewGroup, this stub is a GridView, and
 * setLayoutManager keeps only the column count.
 */
public class RecyclerView extends GridView {

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        setNumColumns(layoutManager.columns);
    }

    public void setAdapter(final Adapter adapter) {
        setAdapter(adapter.listAdapter);
    }

    public static class LayoutManager {
        final int columns;

        LayoutManager(int columns) {
            this.columns = columns;
        }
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
                VH holder;
                if (convertView != null) {
                    holder = (VH) convertView.getTag();
                } else {
                    // The library passes getItemViewType(position) here, but this stub always
                    // passes 0.
                    holder = onCreateViewHolder(parent, 0);
                    holder.itemView.setTag(holder);
                }
                onBindViewHolder(holder, position);
                return holder.itemView;
            }
        };

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        /** notifyDataSetChanged */
        public void e() {
            listAdapter.notifyDataSetChanged();
        }
    }
}
