/*
 * Runs the home screen from a cleared day. It dismisses the first-run guide mask, taps add to
 * record one full cup, then opens that drink from the grid, chooses the second option in the edit
 * dialog and confirms. After each step it checks the store's list of today's drinks and the
 * progress text.
 */
package com.gallarel.drinkclock.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltedex.business.utils.SdkPrefs;
import com.gallarel.drinkclock.AppTestBase;
import com.gallarel.drinkclock.MainActivity;
import com.gallarel.drinkclock.R;
import com.gallarel.drinkclock.Settings;
import com.gallarel.drinkclock.refactoring.dao.db.bean.DwDrinking;
import com.gallarel.drinkclock.refactoring.p.ui.view.GuideMaskView;
import com.gallarel.drinkclock.refactoring.repository.StoreHub;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class HomeFragmentTest extends AppTestBase {

    @Test
    public void guideThenTapRecordsADrinkAndAnEditUpdatesIt() {
        clearDrinks(System.currentTimeMillis());
        presetCup();
        Settings.setFirstClickAdd(false);
        // Refreshing after the drinks are cleared makes the shown total start from zero, not from
        // an earlier test's amount.
        Settings.refreshDrankAmount();
        Settings.setShowDailyFillDialog(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(1000);

        // The first-run guide mask covers home until tapped, then hands on to the SDK's guide.
        ViewGroup root = activity.findViewById(R.id.rl_home_root);
        GuideMaskView mask = findMask(root);
        mask.performClick();
        // The long idle gives the mask's removal and the SDK guide's flag time to happen before
        // they are checked.
        idle(1500);
        assertEquals(null, findMask(root));
        assertTrue(SdkPrefs.getInstance().getBoolean("bbase_feature_guide_shown", false));

        activity.findViewById(R.id.add_drinking).performClick();
        idle(500);
        List<DwDrinking> today = StoreHub.getInstance().getDrinkingStore().getTodayDrinkings();
        assertEquals(1, today.size());
        // One full 300 ml preset cup shows as "300", with no decimals.
        assertEquals("300", ((TextView) activity.findViewById(R.id.progress_text)).getText().toString());

        RecyclerView grid = activity.findViewById(R.id.drinking_container);
        grid.getChildAt(0).performClick();
        // btn2 sets the drink's share (the store then holds 0.5) and the ok button saves it. The
        // drink is replaced, not added: the count stays 1 and the text drops to 300 × 0.5 = 150.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_editdrank_dialog_ok).performClick();
        idle(500);
        today = StoreHub.getInstance().getDrinkingStore().getTodayDrinkings();
        assertEquals(1, today.size());
        assertEquals(0.5f, today.get(0).getDrankPercent(), 0f);
        assertEquals("150", ((TextView) activity.findViewById(R.id.progress_text)).getText().toString());
        assertFalse(activity.isFinishing());
    }

    /**
     * Searches only the direct children of root, and returns null once the mask has been removed.
     */
    private static GuideMaskView findMask(ViewGroup root) {
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof GuideMaskView) {
                return (GuideMaskView) root.getChildAt(i);
            }
        }
        return null;
    }
}
