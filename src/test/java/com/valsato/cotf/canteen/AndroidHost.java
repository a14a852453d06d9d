package com.valsato.cotf.canteen;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;

import com.valsato.cotf.canteen.service.HYMqttService;

import androidx.test.platform.app.InstrumentationRegistry;

import org.eclipse.paho.android.service.MqttService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Does for the app what Android does on a terminal and Robolectric leaves out: bound services hand
 * their binders to whoever binds them (PluginActivity binds HYMqttService, MqttAndroidClient binds
 * paho's MqttService), and a speech engine reports that it is ready.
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
        idle();
        return controller;
    }

    /** Lets the main looper run, for up to millis, until the condition holds. */
    public static void until(String what, long millis, BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for: " + what);
    }

    /** Android's engine reports onInit once it is bound; Robolectric's shadow never does. */
    public static TextToSpeech readyLastSpeaker() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts;
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap: a finger put down on the view and lifted, then the main looper run. */
    public static void touch(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 0, 0, 0));
        idle();
    }

    /** Runs work off the main thread (the test's thread), as Room requires of database calls. */
    public static <T> T offMain(Callable<T> work) {
        FutureTask<T> task = new FutureTask<>(work);
        new Thread(task).start();
        try {
            return task.get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void bind(Class<? extends Service> type) {
        Service service = Robolectric.setupService(type);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName(RuntimeEnvironment.getApplication(), type), service.onBind(intent));
    }
}
