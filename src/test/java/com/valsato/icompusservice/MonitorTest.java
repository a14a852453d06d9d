package com.valsato.icompusservice;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.valsato.cotf.canteen.AndroidHost;
import com.valsato.cotf.canteen.CanteenActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

import static com.valsato.cotf.canteen.AndroidHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MonitorTest.ShadowBinderActivityManager.class)
public class MonitorTest {

    /** On a device the running services come through Binder as an ArrayList, which the monitors cast to. */
    @Implements(ActivityManager.class)
    public static class ShadowBinderActivityManager extends ShadowActivityManager {
        @Implementation
        @Override
        protected List<ActivityManager.RunningServiceInfo> getRunningServices(int maxNum) {
            return new ArrayList<>(super.getRunningServices(maxNum));
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Service> monitors = new ArrayList<>();
    private Thread.UncaughtExceptionHandler originalHandler;

    @Before
    public void setUp() {
        originalHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @After
    public void tearDown() {
        for (Service monitor : monitors) {
            ((ScheduledExecutorService) ReflectionHelpers.getField(monitor, "executorService")).shutdownNow();
        }
        Thread.setDefaultUncaughtExceptionHandler(originalHandler);
    }

    @Test
    public void bootAndLauncherBroadcastsBringTheAppForwardUnlessItIsOnTop() {
        foreground("com.other.launcher");
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertLaunched();

        foreground(app.getPackageName());
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        foreground("com.other.launcher");
        ServiceFirst first = Robolectric.buildService(ServiceFirst.class, new Intent().putExtra("send", false)).create().get();
        monitors.add(first);
        first.onStartCommand(new Intent(), 0, 1);
        assertLaunched();
        first.onStartCommand(new Intent(), 0, 2);
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void monitorServicesRestartTheirPartnerOnlyWhenItIsNotRunning() throws Exception {
        ServiceController<ServiceFirst> first = Robolectric.buildService(ServiceFirst.class);
        running(first.get(), ServiceSecond.class);
        monitors.add(first.create().get());
        Thread.sleep(1500);
        assertFalse(startedService(ServiceSecond.class, 0));
        running(first.get());
        assertTrue(startedService(ServiceSecond.class, 3000));

        ServiceSecond second = Robolectric.buildService(ServiceSecond.class).create().get();
        monitors.add(second);
        assertTrue(startedService(ServiceFirst.class, 3000));
        assertEquals(Service.START_STICKY, second.onStartCommand(null, 0, 1));
    }

    @Test
    public void canteenStartsMonitorsAndItsCrashHandlerSchedulesARestart() throws Exception {
        ActivityController<CanteenActivity> controller = AndroidHost.launchCanteen();
        Intent first = shadowOf(app).getNextStartedService();
        assertEquals(ServiceFirst.class.getName(), first.getComponent().getClassName());
        assertFalse(first.getBooleanExtra("send", true));
        assertEquals(ServiceSecond.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertSame(CrashHandler.getInstance(), handler);
        long before = System.currentTimeMillis();
        handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        AndroidHost.until("process killed", 10_000, () -> ShadowProcess.wasKilled(Process.myPid()));
        long after = System.currentTimeMillis();
        AlarmManager alarms = (AlarmManager) controller.get().getSystemService(Context.ALARM_SERVICE);
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
        assertEquals(1, scheduled.size());
        ShadowAlarmManager.ScheduledAlarm alarm = scheduled.get(0);
        assertEquals(AlarmManager.RTC, alarm.getType());
        assertTrue(alarm.getTriggerAtMs() >= before + 500 && alarm.getTriggerAtMs() <= after + 500);
        assertEquals(CanteenActivity.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // Its first sync timer runs on a real scheduler: left alive, it would reach a later test's server.
        controller.pause().stop().destroy();
    }

    private void assertLaunched() {
        idle();
        Intent launched = shadowOf(app).getNextStartedActivity();
        assertEquals(CanteenActivity.class.getName(), launched.getComponent().getClassName());
    }

    private void foreground(String packageName) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(packageName, packageName + ".Main");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    private void running(Context context, Class<?>... services) {
        List<ActivityManager.RunningServiceInfo> infos = new ArrayList<>();
        for (Class<?> service : services) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, service);
            infos.add(info);
        }
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setServices(infos);
    }

    private boolean startedService(Class<?> service, long waitMs) throws InterruptedException {
        long end = System.currentTimeMillis() + waitMs;
        do {
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                if (intent.getComponent().getClassName().equals(service.getName())) {
                    return true;
                }
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return false;
    }
}
