/*
 * Robolectric tests of MainActy with nobody signed in. The signed-out header is shown, each of the
 * nine guarded feature buttons answers with the sign-in prompt and starts nothing, one other
 * button reports that it is unfinished, and the sign-in link opens LoginActy. The second test
 * clicks the bottom tabs and checks which ViewFlipper page, tab highlight and bottom bar are
 * showing.
 */
package cn.com.garrania.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.ViewFlipper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import cn.com.garrania.www.acty.index.MainActy;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private MainActy main;

    @Before
    public void setUp() {
        Host.giveRunningTask();
        main = Host.start(MainActy.class);
    }

    @Test
    public void signedOutEveryFeatureAsksToSignIn() {
        assertEquals(View.VISIBLE, main.findViewById(R.id.login).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.logined).getVisibility());
        // The nine buttons that need a signed-in user. Each click must leave no started activity
        // behind.
        int[] features = {R.id.btn_chaxun, R.id.btn_yewu, R.id.btn_zixun, R.id.btn_caozuo, R.id.btn_moren,
                R.id.btn_lanya, R.id.btn_baojing, R.id.btn_jibenxinxi, R.id.btn_biaoguanli};
        for (int id : features) {
            main.findViewById(id).performClick();
            assertEquals("您还未登录,请先登录！", Host.lastDialogText());
            assertNull(Shadows.shadowOf(main).getNextStartedActivity());
        }
        // This button has no sign-in guard; it shows the unfinished-feature message instead.
        main.findViewById(R.id.btn_jifenduihuan).performClick();
        assertEquals("功能待完善", Host.lastDialogText());
        main.findViewById(R.id.tologin).performClick();
        assertEquals("cn.com.garrania.www.acty.index.LoginActy",
                Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theTabsSwitchTheFlipper() {
        ViewFlipper flipper = (ViewFlipper) main.findViewById(R.id.myviewflipper);
        // The first page is kept so the test can compare against it after returning home.
        View home = flipper.getCurrentView();
        main.findViewById(R.id.userCenter).performClick();
        // A page is identified as the parent of a button that lives on it: btn_jibenxinxi on the
        // user center, btn_moren on settings.
        assertEquals(flipper.getCurrentView(), main.findViewById(R.id.btn_jibenxinxi).getParent());
        assertEquals(View.VISIBLE, main.findViewById(R.id.m_btm_layout).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.userCenter_pic_on).getVisibility());
        main.findViewById(R.id.settings).performClick();
        assertEquals(flipper.getCurrentView(), main.findViewById(R.id.btn_moren).getParent());
        // Settings hides the bottom bar, while the user center keeps it visible.
        assertEquals(View.GONE, main.findViewById(R.id.m_btm_layout).getVisibility());
        main.findViewById(R.id.shouye).performClick();
        assertEquals(home, flipper.getCurrentView());
        assertEquals(View.VISIBLE, main.findViewById(R.id.shouye_pic_on).getVisibility());
    }
}
