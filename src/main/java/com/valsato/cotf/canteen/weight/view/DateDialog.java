/*
 * Shows a date picker in a dialog placed near a screen point and reports each date the user picks.
 * Callers set the anchor with setXY and set a listener before the dialog is first shown, because
 * onCreate reads x and y once to place the window. Every change in the picker reaches the listener
 * with a month numbered from 1.
 */
package com.valsato.cotf.canteen.weight.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.DatePicker;

import com.valsato.cotf.canteen.R;
import com.valsato.cotf.canteen.util.LogUtils;

import java.util.Calendar;

public class DateDialog extends Dialog {

    private final String TAG = "DateDialog";
    private OnDateSelectListener onDateSelectListener;

    /**
     * Anchor point in window coordinates, set by setXY. Both stay 0 if setXY is never called.
     */
    private int x, y;

    public DateDialog(Context context) {
        this(context, 0);
    }

    public DateDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setXY(int left, int bottom) {
        this.x = left;
        this.y = bottom;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_date_select_layout);

        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        // The window's top-left corner goes 200 pixels left of the anchor and 10 pixels below it.
        // For example, setXY(500, 300) puts the dialog at (300, 310). These offsets count from the
        // top-left only because of the TOP|LEFT gravity set below.
        params.x = this.x - 200;//设置x坐标
        params.y = this.y + 10;//设置y坐标
        params.gravity = Gravity.TOP | Gravity.LEFT;

        this.getWindow().setAttributes(params);
        this.getWindow().getDecorView().setPadding(0, 0, 0, 0);

        setCanceledOnTouchOutside(true);

        initViews();
    }

    private void initViews() {

        DatePicker datePicker = findViewById(R.id.date_picker);

        datePicker.setCalendarViewShown(true);

        ViewGroup.LayoutParams layoutParams = datePicker.getLayoutParams();
        // Fixed width in pixels, which replaces whatever width the layout gave the picker.
        layoutParams.width = 400;
        datePicker.setLayoutParams(layoutParams);

        Calendar calendar = Calendar.getInstance();

        // The picker starts at today's date in the default time zone. The callback fires on every
        // change in the picker; there is no separate confirm step.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), (view, y, m, d) -> {
                    // Calendar months run from 0 to 11, so the listener gets 1 to 12. For example,
                    // March arrives as 2 and is passed on as 3.
                    m += 1;
                    LogUtils.d(TAG, "  initViews ==> y = " +y
                            + "  m = " + m + " d = " + d);
                    // A null listener is allowed, and then changes are only logged.
                    if (onDateSelectListener != null)
                        onDateSelectListener.onDateSelect(y, m, d);
                });
    }

    public void setOnDateSelectListener(OnDateSelectListener onDateSelectListener) {
        this.onDateSelectListener = onDateSelectListener;
    }

    public interface OnDateSelectListener{
        void onDateSelect(int y, int m, int d);
    }
}
