/*
 * Robolectric tests of the launch path: the guide pager in WelcomeActy, then the LoadingActy
 * splash, then MainActy. Robolectric records a started activity instead of opening it, so the
 * first test reads each recorded intent and starts the next screen itself. The second test starts
 * WelcomeActy twice to check that a repeated launch skips the guide and goes straight to the
 * splash.
 */
package cn.com.garrania.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.garrania.www.acty.index.MainActy;
import cn.com.garrania.www.acty.welcome.LoadingActy;
import cn.com.garrania.www.acty.welcome.WelcomeActy;
import cn.com.garrania.www.util.ContentData;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Before
    public void setUp() {
        // Every test makes this host call before any screen is built.
        Host.giveRunningTask();
    }

    @Test
    public void firstLaunchShowsTheGuideThenTheSplashThenTheMainScreen() throws Exception {
        WelcomeActy welcome = Host.start(WelcomeActy.class);
        ViewPager pager = (ViewPager) welcome.findViewById(R.id.am_viewPager);
        // The guide has four pages, and the leave button on the first page is hidden.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(View.GONE, pager.getChildAt(0).findViewById(R.id.fz_bn_click).getVisibility());

        // Jumps to the last page, index 3 of 4, without animation. Idling afterwards lets the
        // pager attach that page's fragment before its view is read.
        pager.setCurrentItem(3, false);
        Host.idle();
        View last = ((android.support.v4.app.Fragment) pager.getAdapter().instantiateItem(pager, 3)).getView();
        last.findViewById(R.id.fz_bn_click).performClick();
        assertTrue(welcome.isFinishing());

        // Nothing opens LoadingActy on its own here, so the recorded intent is taken and used to
        // start it.
        Intent splash = shadowOf(welcome).getNextStartedActivity();
        assertEquals(LoadingActy.class.getName(), splash.getComponent().getClassName());
        LoadingActy loading = Host.start(LoadingActy.class, splash);
        assertTrue(new File(ContentData.BASE_PICS).isDirectory());
        // Advancing the main looper's clock by 1.5 s lets the splash's delayed step run, after
        // which MainActy is the next started activity.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(MainActy.class.getName(), shadowOf(loading).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLaterLaunchOfTheSameVersionSkipsTheGuide() {
        Host.start(WelcomeActy.class);
        // The first start above counts as the earlier launch, so this second one must finish at
        // once and hand over to the splash.
        WelcomeActy again = Host.start(WelcomeActy.class);
        assertTrue(again.isFinishing());
        assertEquals(LoadingActy.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
