package ovh.oft.sim.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Works out how many columns of a given width fit the screen.
 */
public class ColumnCalculator {
    public int getColumnCount(Context context, int columnWidthDp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float screenWidthDp = displayMetrics.widthPixels / displayMetrics.density;
        // For example, 1080 px at density 3 is 360 dp, and 360 / 150 gives 2 columns. At least 1
        // is returned, even when a column is wider than the screen.
        return Math.max(1, (int) (screenWidthDp / columnWidthDp));
    }
}
