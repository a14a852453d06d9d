package com.valsato.cotf.updatelib;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.valsato.cotf.canteen.AndroidHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateLibTest {

    private final List<Integer> statuses = new CopyOnWriteArrayList<>();
    private final HYDownloadManagerInterface listener = new HYDownloadManagerInterface() {
        @Override
        public void downloadStatus(int downloadStatus) {
            statuses.add(downloadStatus);
        }

        @Override
        public void installStatus(int installStatus) {
            fail("no install was asked for");
        }
    };

    @Test
    public void downloadIsEnqueuedAndItsStatusReported() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String url = "http://cdn.updates.example/apps/canteen.apk";
        File apk = new File(app.getCacheDir(), "canteen.apk");

        HYDownloadManager.startDownloadWithUrlAndStorePath(app, url, apk.getPath(), false, "com.valsato.cotf.canteen", listener);
        ServiceController<HYDownloadManager> service = runStartedService();
        DownloadManager downloads = (DownloadManager) service.get().getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        DownloadManager.Request request = shadowOf(downloads).getRequest(0);
        assertEquals(Uri.parse(url), shadowOf(request).getUri());
        assertEquals(Uri.fromFile(apk), shadowOf(request).getDestination());
        assertTrue(statuses.isEmpty());

        shadowOf(request).setStatus(DownloadManager.STATUS_PENDING);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        AndroidHost.until("first status reported", 10_000, () -> statuses.size() >= 1);
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        AndroidHost.until("second status reported", 10_000, () -> statuses.size() >= 2);
        assertEquals(DownloadManager.STATUS_RUNNING, (int) statuses.get(0));
        assertEquals(DownloadManager.STATUS_SUCCESSFUL, (int) statuses.get(1));

        assertTrue(apk.createNewFile());
        HYDownloadManager.startDownloadWithUrlAndStorePath(app, url, apk.getPath(), false, "com.valsato.cotf.canteen", listener);
        assertEquals(DownloadManager.STATUS_SUCCESSFUL, (int) statuses.get(2));
        runStartedService();
        assertEquals(1, shadowOf(downloads).getRequestCount());
        service.destroy();

        // Restarted by the system after it was killed, the service gets no intent and asks for nothing.
        ServiceController<HYDownloadManager> restarted = Robolectric.buildService(HYDownloadManager.class).create();
        restarted.get().onStartCommand(null, 0, 2);
        restarted.destroy();
        assertEquals(1, shadowOf(downloads).getRequestCount());
    }

    @Test
    public void shellCommandReturnsExitCodeAndOutput() {
        ShellUtils.CommandResult ok = ShellUtils.execCommand(new String[]{"echo one", "echo two"}, false);
        assertEquals(0, ok.result);
        assertEquals("one\ntwo", ok.successMsg);

        ShellUtils.CommandResult failed = ShellUtils.execCommand(new String[]{"echo out", "echo bad >&2", "exit 3"}, false);
        assertEquals(3, failed.result);
        assertEquals("out", failed.successMsg);
        assertEquals("bad", failed.errorMsg);
    }

    private ServiceController<HYDownloadManager> runStartedService() {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(HYDownloadManager.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildService(HYDownloadManager.class, started).create().startCommand(0, 1);
    }
}
