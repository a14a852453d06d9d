package com.valsato.cotf.canteen.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 首页时钟控件(HomeFragment 只持有它，不调用任何方法)
 */
public class ClockView extends View {

    public ClockView(Context context) {
        super(context);
    }

    public ClockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
