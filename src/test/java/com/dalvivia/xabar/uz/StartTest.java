package com.dalvivia.xabar.uz;

import static org.junit.Assert.*;

import android.widget.ListView;

import com.dalvivia.host.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(HostRunner.class)
public class StartTest {

    @Test
    public void mainActivityShowsToolbarAndDrawer() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(activity.mToolbar);
        ListView drawer = (ListView) activity.findViewById(R.id.lv_navigation_drawer);
        assertEquals(11, drawer.getAdapter().getCount());
    }
}
