// Stand-in for the Android support library's AppCompatActivity, built on the framework's
// Activity: the toolbar as action bar, and the fragment manager under the library's short names.
package android.support.v7.app;

import android.app.Activity;
import android.support.v4.b.l;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends Activity {

    /** setSupportActionBar */
    public void a(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    /** getSupportActionBar */
    public ActionBar f() {
        // This is never null here, though the library gives null without an action bar; setTitle
        // then fails on the framework's null.
        return new ActionBar();
    }

    /** getSupportFragmentManager */
    public FragmentManager e() {
        return new FragmentManager();
    }

    public class ActionBar {
        /** setTitle */
        public void a(CharSequence title) {
            getActionBar().setTitle(title);
        }
    }

    public class FragmentManager {
        /** beginTransaction */
        public FragmentTransaction a() {
            return new FragmentTransaction(getFragmentManager().beginTransaction());
        }
    }

    public static class FragmentTransaction {
        private final android.app.FragmentTransaction transaction;

        FragmentTransaction(android.app.FragmentTransaction transaction) {
            this.transaction = transaction;
        }

        /** replace */
        public FragmentTransaction a(int containerViewId, l fragment) {
            transaction.replace(containerViewId, fragment);
            return this;
        }

        /** addToBackStack */
        public FragmentTransaction a(String name) {
            transaction.addToBackStack(name);
            return this;
        }

        /** commit */
        public int a() {
            return transaction.commit();
        }
    }
}
