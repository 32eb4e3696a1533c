package raldevel.onlineshopping.all;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ogury.ed.OguryBannerAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExitBannerTest {

    @Test
    public void exitDialogShowsTheExitBannerServedByTheNetworkOfTheAppsRules() {
        welcome home = Robolectric.buildActivity(welcome.class).setup().get();
        home.onBackPressed();
        shadowOf(getMainLooper()).idle();
        Fragment dialog = home.getSupportFragmentManager().findFragmentByTag("exit");
        ViewGroup placementView = (ViewGroup) ((ViewGroup) dialog.getView().findViewById(R.id.banner_view)).getChildAt(0);
        assertTrue(placementView.getChildAt(0) instanceof OguryBannerAdView);
    }
}
