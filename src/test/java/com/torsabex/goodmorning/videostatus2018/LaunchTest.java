package com.torsabex.goodmorning.videostatus2018;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;

import com.torsabex.goodmorning.videostatus2018.activities.others.DashboardActivity;
import com.torsabex.goodmorning.videostatus2018.activities.others.F_MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import videoserver.VideoServer;

/** The app's start: splash to dashboard, and the dashboard's way to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private VideoServer server;

    @Before
    public void startServer() throws Exception {
        server = AppRun.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Launch: the splash asks for storage, the user allows, the dashboard opens. */
    @Test
    public void launchReachesDashboard() throws Exception {
        AppRun.launch();
        AppRun.idleFor(3500);
        Intent next = AppRun.nextStarted();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Video Status on the dashboard opens the main screen with its five tabs. */
    @Test
    public void videoStatusOpensMainScreenWithFiveTabs() throws Exception {
        DashboardActivity dashboard = AppRun.open(new Intent(org.robolectric.RuntimeEnvironment.getApplication(),
                DashboardActivity.class));
        dashboard.findViewById(R.id.lyVdsStatus).performClick();
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(F_MainActivity.class.getName(), next.getComponent().getClassName());
        F_MainActivity main = AppRun.open(next);
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
        assertEquals(5, tabs.getTabCount());
        String[] titles = {"Categories", "Latest", "Popular", "More Apps", "Downloads"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], String.valueOf(tabs.getTabAt(i).getText()));
        }
    }
}
