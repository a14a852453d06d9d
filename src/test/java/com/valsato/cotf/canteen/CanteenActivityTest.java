package com.valsato.cotf.canteen;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CanteenActivityTest {

    @Test
    public void startOpensHomeScreen() {
        ActivityController<CanteenActivity> controller = AndroidHost.launchCanteen();

        assertTrue(RuntimeEnvironment.getApplication() instanceof BaseApplication);
        assertNotNull(BaseApplication.getInstance().getAppDatabase());
        View home = controller.get().findViewById(R.id.constraint_root);
        assertNotNull(home);
        assertTrue(home.isShown());
        controller.pause().stop().destroy();
    }
}
