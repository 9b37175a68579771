// Stand-in for the Android support library's AlertDialog.Builder (android.support.v7.app.d.a),
// built on the framework's AlertDialog.
package android.support.v7.app.d;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class a {
    private final AlertDialog.Builder builder;

    public a(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    /** setTitle */
    public a a(CharSequence title) {
        builder.setTitle(title);
        return this;
    }

    /** setMessage */
    public a b(CharSequence message) {
        builder.setMessage(message);
        return this;
    }

    /** setItems */
    public a a(CharSequence[] items, DialogInterface.OnClickListener listener) {
        builder.setItems(items, listener);
        return this;
    }

    /** setPositiveButton */
    public a a(CharSequence text, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(text, listener);
        return this;
    }

    /** setNegativeButton */
    public a b(CharSequence text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
        return this;
    }

    /** create */
    public AlertDialog b() {
        // Returns the framework's android.app.AlertDialog, where the support library's builder
        // returns its own AlertDialog class.
        return builder.create();
    }

    /** show */
    public AlertDialog c() {
        return builder.show();
    }
}
