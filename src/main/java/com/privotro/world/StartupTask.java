/*
 * Fetches the check address on a background thread, splits the trimmed answer on whitespace, and
 * turns it into one onCheckResult call on the main thread. An empty answer, or any exception,
 * gives onCheckResult(null, false, false). When the second field is "1", the first field is saved
 * to a preference before the listener is called.
 */
package com.privotro.world;

import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

/**
 * The start-up check. The check server answers nothing when there is nothing to do, else a package
 * name with its installed and exit flags ("name 1 0").
 */
public class StartupTask extends AsyncTask<Object, Void, String[]> {

    private final Context context;
    private final Listener listener;

    public StartupTask(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * The static method lets other classes build the same address: the base address resource is
     * substituted into the format resource.
     */
    static String checkUrl(Context context) {
        return String.format(StringLookup.lookup(context, R.string.zLpQmXvRtKcA),
                StringLookup.lookup(context, R.string.FxCpRtuHicwn));
    }

    @Override
    protected String[] doInBackground(Object... params) {
        try {
            String answer = HttpFetcher.fetch(checkUrl(context)).trim();
            // Runs of whitespace split "name 1 0" into ["name", "1", "0"]; trimming first keeps a
            // leading empty element out of the array.
            return answer.isEmpty() ? null : answer.split("\\s+");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String[] answer) {
        if (answer == null) {
            listener.onCheckResult(null, false, false);
            return;
        }
        // Missing fields count as false: "name" alone gives false and false, and only an exact "1"
        // counts as true.
        boolean isInstalled = answer.length > 1 && answer[1].equals("1");
        boolean exit = answer.length > 2 && answer[2].equals("1");
        if (isInstalled) {
            // apply writes in the background, but the value is in the preferences before the
            // listener runs.
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString(StringLookup.get(context, R.string.zZCnkfaZHucV), answer[0]).apply();
        }
        listener.onCheckResult(answer[0], isInstalled, exit);
    }

    public interface Listener {
        void onCheckResult(String packageName, boolean isInstalled, boolean exit);
        void onCheckComplete();
    }
}
