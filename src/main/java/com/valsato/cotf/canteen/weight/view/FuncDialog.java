/*
 * Builds a centred modal dialog that shows this device's id and offers three buttons: open the
 * record screen, quit the whole app, or just close. Touching outside does not dismiss it, so the
 * user must press one of the buttons.
 */
package com.valsato.cotf.canteen.weight.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.TextView;

import com.valsato.cotf.canteen.BaseApplication;
import com.valsato.cotf.canteen.R;
import com.valsato.cotf.canteen.RecordActivity;
import com.valsato.cotf.canteen.util.DeviceUuid;

public class FuncDialog extends Dialog {

    private TextView textDevice;
    private Button btnDetermine;

    public FuncDialog(Context context) {
        this(context, 0);
    }

    public FuncDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_login_layout);
        this.getWindow().getAttributes().gravity = Gravity.CENTER;
        this.getWindow().getDecorView().setPadding(0, 0, 0, 0);

        setCanceledOnTouchOutside(false);

        initViews();
    }

    private void initViews(){
        textDevice = findViewById(R.id.text_title);
        // The deviceId string resource is used as a format pattern, and the device id is its
        // single argument.
        textDevice.setText(String.format(getContext().getResources().getString(R.string.deviceId), DeviceUuid.getDeviceId(getContext())));
        btnDetermine = findViewById(R.id.btn_jump_record);

        btnDetermine.setOnClickListener(view -> {
            // The record screen is started from the dialog's context before the dialog dismisses
            // itself.
            getContext().startActivity(new Intent(getContext(), RecordActivity.class));
            dismiss();
        });

        // Ends the process. It dismisses the dialog, asks the application to finish every activity
        // it tracks, then calls System.exit(0). No code after the exit call runs.
        findViewById(R.id.btn_back_home).setOnClickListener(view -> {
            dismiss();
            BaseApplication.getInstance().removeAllActivity();
            System.exit(0);
        });

        findViewById(R.id.btn_cancel).setOnClickListener(view -> dismiss());
    }
}
