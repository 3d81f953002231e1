/*
 * Checks the JSON string MetaData builds from the installer, the Play Store version and the
 * advertising id. With all three set up, each key appears with its value. Without set-up, only the
 * keys passed in appear, each with an empty string.
 */
package com.daltedex.business.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;

import com.daltedex.business.bbase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MetaDataTest {

    @Test
    public void allMetaDataAreInTheJson() {
        Application app = RuntimeEnvironment.getApplication();
        bbase.setup.initialize(app, null);
        PackageInfo play = new PackageInfo();
        play.packageName = "com.android.vending";
        play.versionName = "30.1.2";
        // The Play Store entry must be installed in the shadow package manager before its version
        // can be found by package name; the installer is set separately on the app's own package.
        shadowOf(app.getPackageManager()).installPackage(play);
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        // The advertising id is read from SdkPrefs, so storing it under "advertising_id" is enough
        // to make the gaid key appear.
        SdkPrefs.getInstance().putString("advertising_id", "38400000-8cf0-11bd-b23e-10b96e40000d");

        assertEquals("{\"installer\":\"com.android.vending\",\"gp_version\":\"30.1.2\","
                        + "\"gaid\":\"38400000-8cf0-11bd-b23e-10b96e40000d\"}",
                MetaData.getAllMetaDataString(app));
    }

    @Test
    public void missingValuesAreEmpty() {
        Application app = RuntimeEnvironment.getApplication();

        // Only the two keys passed in are written, in the order given, and neither of their values
        // was set up in this test.
        assertEquals("{\"installer\":\"\",\"gp_version\":\"\"}",
                MetaData.getMetaDataString(app, MetaData.installer, MetaData.gp_version));
    }
}
