package com.valsato.cotf.canteen;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.valsato.cotf.canteen.util.DeviceUuid;
import com.valsato.cotf.canteen.weight.view.FuncDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FunctionDialogTest {

    @Test
    public void fiveQuickTapsOpenTheDialogAndLongPressShowsTheDeviceId() throws Exception {
        ActivityController<CanteenActivity> controller = AndroidHost.launchCanteen();
        CanteenActivity activity = controller.get();
        View exit = activity.findViewById(R.id.text_exit);
        String deviceId = DeviceUuid.getDeviceId(activity);

        tap(exit, 4);
        assertNull(ShadowDialog.getLatestDialog());
        Thread.sleep(600);
        tap(exit, 4);
        assertNull(ShadowDialog.getLatestDialog());
        tap(exit, 2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof FuncDialog);
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.deviceId, deviceId),
                ((TextView) dialog.findViewById(R.id.text_title)).getText().toString());

        dialog.findViewById(R.id.btn_jump_record).performClick();
        assertEquals(RecordActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertFalse(dialog.isShowing());

        tap(exit, 6);
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        TextView device = activity.findViewById(R.id.text_device);
        assertTrue(device.performLongClick());
        assertEquals(deviceId, device.getText().toString());
        device.performLongClick();
        assertEquals("", device.getText().toString());
        controller.pause().stop().destroy();
    }

    private static void tap(View view, int times) {
        for (int i = 0; i < times; i++) {
            view.performClick();
        }
    }
}
