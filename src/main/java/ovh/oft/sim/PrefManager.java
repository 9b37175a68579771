/*
 * Stores one boolean, whether this is the first launch, in a private shared-preferences file. Each
 * instance opens the file once and reuses a single editor for every write.
 */
package ovh.oft.sim;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefManager {
    // Shared preferences file name
    private static final String PREF_NAME = "slider-welcome";
    private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";
    int mode = Context.MODE_PRIVATE;
    Context context;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    public PrefManager(Context context) {
        this.context = context;
        prefs = this.context.getSharedPreferences(PREF_NAME, mode);
        editor = prefs.edit();
    }

    public void setFirstTimeLaunch(boolean isFirstTime) {
        editor.putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime);
        editor.commit();
    }

    public boolean isFirstTimeLaunch() {
        // The default of true means a fresh install counts as a first launch until
        // setFirstTimeLaunch(false) has been committed.
        return prefs.getBoolean(IS_FIRST_TIME_LAUNCH, true);
    }
}
