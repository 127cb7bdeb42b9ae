/*
 * Launches the activity through Host without calling grantStorage. It requires the list adapter to
 * gain an item within 10000 ms and the panel BNwZOouDaCYG to start hidden.
 */
package com.privotro.world;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launchShowsTheTopList() throws Exception {
        Host host = new Host();
        StorageDirs activity = host.launch();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.bifpbARIAFAJ);
        // pump reports whether the condition came true before the timeout, so a list that never
        // loads fails here.
        assertTrue(host.pump(() -> list.getAdapter().getItemCount() > 0, 10000));
        assertEquals(View.GONE, activity.findViewById(R.id.BNwZOouDaCYG).getVisibility());
    }
}
