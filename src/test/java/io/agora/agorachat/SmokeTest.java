package io.agora.agorachat;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;

import io.agora.agorachat.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rooms = activity.findViewById(R.id.recycler_rooms);
        Waits.until(() -> rooms.getAdapter().getItemCount() >= 0 && !((android.support.v4.widget.SwipeRefreshLayout) activity.findViewById(R.id.swipe)).isRefreshing());
        assertEquals(0, rooms.getAdapter().getItemCount());
    }
}
