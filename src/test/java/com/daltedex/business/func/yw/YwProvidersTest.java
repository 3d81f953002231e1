/*
 * Checks under Robolectric that, once the business base is initialized, the id provider returns
 * the Davinci ids from the yw section of the account config and the state provider reports wf open
 * and vip2 off.
 */
package com.daltedex.business.func.yw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.daltedex.business.bbase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class YwProvidersTest {

    @Test
    public void idsAndSwitchesComeFromTheAccountConfig() {
        // Runs before the providers are built and before bbase.config() is read, so both the
        // providers and the expected values come from the same initialized config.
        bbase.setup.initialize(RuntimeEnvironment.getApplication(), null);
        YwDavinciProvider ids = new YwDavinciProvider();
        YwStateProvider states = new YwStateProvider();

        // The expected ids are read from the config itself, so these checks only prove the two
        // providers and the config agree; the next line adds that the wf id is a positive number.
        assertEquals(bbase.config().getYw().getWf().getDavinciId(), ids.getWfId());
        assertEquals(bbase.config().getYw().getBt().getDavinciId(), ids.getBtId());
        assertTrue(ids.getWfId() > 0);
        assertTrue(states.isWfOpen());
        assertFalse(states.isVip2());
    }
}
