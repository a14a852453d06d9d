package com.valsato.cotf.canteen;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.valsato.cotf.canteen.service.HYMqttService;

import org.eclipse.paho.android.service.MqttService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CanteenActivityTest {

    @Test
    public void startOpensHomeScreen() {
        // As Android does: bound services hand their binders to whoever binds them.
        bind(HYMqttService.class);
        bind(MqttService.class);

        ActivityController<CanteenActivity> controller = Robolectric.buildActivity(CanteenActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        CanteenActivity activity = controller.get();

        assertTrue(RuntimeEnvironment.getApplication() instanceof BaseApplication);
        assertNotNull(BaseApplication.getInstance().getAppDatabase());
        View home = activity.findViewById(R.id.constraint_root);
        assertNotNull(home);
        assertTrue(home.isShown());
        controller.pause().stop().destroy();
    }

    private static void bind(Class<? extends Service> type) {
        Service service = Robolectric.setupService(type);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName(RuntimeEnvironment.getApplication(), type), service.onBind(intent));
    }
}
