// Stand-in for the Android support library's GridLayoutManager: a number of columns.
package android.support.v7.widget;

import android.content.Context;

public class GridLayoutManager extends RecyclerView.LayoutManager {

    public GridLayoutManager(Context context, int spanCount) {
        // Unlike the library, a span count below 1 is not rejected here.
        super(spanCount);
    }
}
