// Stand-in for an obfuscated third-party SDK that no registry serves: a(Context) starts it with
// the app, b(Context) opens its screen, here a plain dialog that names it a stand-in.
package org.b.a;

import android.app.AlertDialog;
import android.content.Context;

public class a_2 {
    public static void a(Context context) {
    }

    public static void b(Context context) {
        new AlertDialog.Builder(context).setMessage("Third-party SDK stand-in").setPositiveButton(android.R.string.ok, null).show();
    }
}
