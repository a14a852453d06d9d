package com.valsato.cotf.canteen.weight;

import android.app.Dialog;
import android.content.Context;

/**
 * 确认对话框
 */
public class DialogConfirm extends Dialog {

    public DialogConfirm(Context context) {
        super(context);
    }
}
