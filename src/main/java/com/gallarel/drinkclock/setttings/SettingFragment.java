/*
 * Builds the settings tab from its layout. The switch is set from the stored setting; each toggle
 * saves the new value and then asks NotificationScheduler to show the ongoing notification. The
 * personal settings row opens ChangeWeightActivity.
 */
package com.gallarel.drinkclock.setttings;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import com.gallarel.drinkclock.ChangeWeightActivity;
import com.gallarel.drinkclock.R;
import com.gallarel.drinkclock.Settings;
import com.gallarel.drinkclock.fragment.BaseFragment;
import com.gallarel.drinkclock.notification.NotificationScheduler;

/** The settings tab: the ongoing notification switch and the way to the personal settings. */
public class SettingFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_setting, container, false);
        Switch ongoing = root.findViewById(R.id.switch_ongoing_notify);
        // Checked before the listener is attached, so the initial value does not trigger a save or
        // a notification refresh.
        ongoing.setChecked(Settings.isNeedOngoingNotify());
        ongoing.setOnCheckedChangeListener((button, checked) -> {
            // The new value is stored before the notification call runs.
            Settings.setNeedOngoingNotify(checked);
            NotificationScheduler.showOngoingNotification(button.getContext());
        });
        root.findViewById(R.id.rl_personal_settings).setOnClickListener(
                v -> startActivity(new Intent(getContext(), ChangeWeightActivity.class)));
        return root;
    }
}
