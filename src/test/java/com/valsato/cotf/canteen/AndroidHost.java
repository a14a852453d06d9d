package com.valsato.cotf.canteen;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.valsato.cotf.canteen.service.HYMqttService;

import androidx.test.platform.app.InstrumentationRegistry;

import org.eclipse.paho.android.service.MqttService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does for the app what Android does on a terminal and Robolectric leaves out: bound services hand
 * their binders to whoever binds them (PluginActivity binds HYMqttService, MqttAndroidClient binds
 * paho's MqttService).
 */
public class AndroidHost {

    public static void bindServices() {
        bind(HYMqttService.class);
        bind(MqttService.class);
    }

    /** Binds the services, launches CanteenActivity as the launcher does and lets the main looper run. */
    public static ActivityController<CanteenActivity> launchCanteen() {
        bindServices();
        // A touch screen starts in touch mode: no view takes the focus, so the card reader's keys
        // reach the activity.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        ActivityController<CanteenActivity> controller = Robolectric.buildActivity(CanteenActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static void bind(Class<? extends Service> type) {
        Service service = Robolectric.setupService(type);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName(RuntimeEnvironment.getApplication(), type), service.onBind(intent));
    }
}
