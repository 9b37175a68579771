// Stand-in for the Android support library's Fragment (android.support.v4.b.l), built on the
// framework's android.app.Fragment: the framework's lifecycle calls the hooks that the app's
// fragments override.
package android.support.v4.b;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Only these lifecycle hooks are forwarded. Overrides of other hooks under the library's short
 * names, such as onResume, are never called.
 */
public class l extends android.app.Fragment {

    /** onCreateView */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /** onAttach */
    public void a(Context context) {
    }

    /** onCreate */
    public void c(Bundle savedInstanceState) {
    }

    /** onStart */
    public void i() {
    }

    /** onStop */
    public void l() {
    }

    /** onDetach */
    public void p() {
    }

    /** The context the fragment is attached to. */
    public Context b() {
        return getContext();
    }

    /** The host activity. */
    public Activity c() {
        return getActivity();
    }

    /** A string resource's text. */
    public CharSequence a(int resId) {
        return getText(resId);
    }

    /** A string resource. */
    public String b(int resId) {
        return getString(resId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        a(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        c(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        i();
    }

    @Override
    public void onStop() {
        super.onStop();
        l();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        p();
    }
}
