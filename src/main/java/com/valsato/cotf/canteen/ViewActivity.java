/*
 * Drives a card-swipe screen: it sets up a full-screen, always-on window, builds card numbers from
 * key events sent by the card reader, and passes each finished number to the subclass through
 * loadCurrentCardInfo. On success it swaps frame_layout_second to the card fragment, and
 * handlerDelay later swaps it back to fragmentHomeSecond. handlerDelay also hides the timed toast
 * panels. Message code 1 is the return to the home fragment, 2 hides the plain toast and 3 hides
 * the refresh panel, and each code is tied to the method that posts it. Subclasses supply the
 * actual card lookup.
 */
package com.valsato.cotf.canteen;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.valsato.cotf.canteen.base.Constants;
import com.valsato.cotf.canteen.bean.Bean;
import com.valsato.cotf.canteen.util.DeviceUuid;
import com.valsato.cotf.canteen.util.DeviceUtil;
import com.valsato.cotf.canteen.util.LogUtils;
import com.valsato.cotf.canteen.weight.view.FuncDialog;

public abstract class ViewActivity extends PluginActivity {

    private ConstraintLayout constraintRefresh;

    private TextView textToast;
    private TextView textRefreshState;
    private TextView textRefreshResult;
    /**
     * lastTime and clickTimes count quick taps on the exit text; five in a row open the function
     * dialog.
     */
    private long lastTime;
    private int clickTimes;
    private FuncDialog funcDialog;
    private Fragment fragmentFirst;
    protected HomeFragment fragmentHomeFirst;
    protected HomeFragment fragmentHomeSecond;
    private Fragment fragmentSecond;
    protected CardSecondFragment fragmentCardSecond;

    protected Bean bean;

    /**
     * Time of the last Enter or the last rejected key, used to debounce swipes that come in too
     * quickly.
     */
    private long betweenTime;

    {
        // These fragments are never added, so fragmentSecond is non-null the first time
        // showFragmentSecond calls hide() on it.
        fragmentFirst = new Fragment();
        fragmentSecond = new Fragment();
    }


    /**
     * The what codes are 1 to return the second frame to fragmentHomeSecond, 2 to clear the plain
     * toast and 3 to hide the refresh panel; each is posted with a delay by delayBack, showToast
     * or showRefreshToast.
     */
    protected Handler handlerDelay = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    switchFragment(fragmentHomeSecond, 1);
                    break;
                case 2:
                    textToast.setText("");
                    textToast.setVisibility(View.GONE);
                    break;
                case 3:
                    textRefreshState.setText("");
                    textRefreshResult.setText("");
                    constraintRefresh.setVisibility(View.GONE);
                    break;
            }
        }
    };
    /**
     * Characters collect here across key presses until Enter, and showCardInfo empties it again.
     */
    private String cardNO = "";
    private boolean complete = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs full screen with the screen kept on, so the swipe page stays visible without a
        // touch.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_canteen);
        initViews();
    }

    private void initViews() {
        // Taps at 0, 300, 600, 900 and 1200 ms raise clickTimes from 1 to 5, and the fifth tap
        // opens the dialog. A gap over 500 ms resets both values, and that tap is not counted.
        // clickTimes is not reset after the dialog opens, so further quick taps call
        // showFuncDialog again.
        findViewById(R.id.text_exit).setOnClickListener((View v) -> {
            long nowTime = System.currentTimeMillis();
            if (lastTime == 0) {
                lastTime = nowTime;
                clickTimes++;
            } else {
                if (nowTime - lastTime > 500) {
                    lastTime = 0L;
                    clickTimes = 0;
                } else {
                    lastTime = nowTime;
                    clickTimes++;
                    if (clickTimes >= 5) {
                        showFuncDialog();
                    }
                }
            }
        });

        textToast = findViewById(R.id.text_second_toast);
        textRefreshState = findViewById(R.id.text_refresh_toast_state);
        textRefreshResult = findViewById(R.id.text_refresh_toast_result);
        constraintRefresh = findViewById(R.id.constraint_refresh_toast);
        textToast.getPaint().setFakeBoldText(true);

        fragmentHomeFirst = new HomeFragment();
        fragmentHomeSecond = new HomeFragment();
        // The home fragment is shown in the second frame with type 1, so no arguments are attached
        // and no delayed return is scheduled.
        switchFragment(fragmentHomeSecond, 1);

        fragmentCardSecond = CardSecondFragment.getInstance();

        TextView device = findViewById(R.id.text_device);
        // A long press toggles the label between the device id and empty text.
        device.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (TextUtils.isEmpty(device.getText().toString())) {
                    device.setText(DeviceUuid.getDeviceId(getApplicationContext()));
                } else {
                    device.setText("");
                }
                return true;
            }
        });
    }


    /**
     * The dialog is created on first use and the same instance is reused after that.
     */
    private void showFuncDialog() {
        if (funcDialog == null) {
            funcDialog = new FuncDialog(this, R.style.dialog);
        }
        funcDialog.show();
    }

    public void touchSwitch() {
        switchFragment(fragmentCardSecond, 2);
    }

    /**
     * Every switch goes through showFragmentSecond, so all swaps target frame_layout_second.
     */
    protected void switchFragment(Fragment fragmentSwitch, int type) {
        showFragmentSecond(fragmentSwitch, type);
    }

    private void showFragmentFirst(Fragment fragmentSwitch, int type) {
        if (fragmentFirst == fragmentSwitch) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.hide(fragmentFirst);
        fragmentFirst = fragmentSwitch;
        if (!fragmentFirst.isAdded()) {
            if (type == 2) {
                putFragmentArguments(bean, fragmentFirst);
            }
            transaction.add(R.id.frame_layout_first, fragmentFirst).show(fragmentFirst).commitAllowingStateLoss();
        } else {
            transaction.show(fragmentFirst).commitAllowingStateLoss();
        }

    }

    /**
     * The current fragment is hidden and the new one is added on its first use or shown again
     * later. Arguments are attached only before that first add, so a fragment that is already
     * added gets no new bean here. With type 2 the return timer restarts even when the fragment is
     * already showing.
     */
    private void showFragmentSecond(Fragment fragmentSwitch, int type) {
        if (fragmentSecond != fragmentSwitch) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.hide(fragmentSecond);
            fragmentSecond = fragmentSwitch;
            if (!fragmentSecond.isAdded()) {
                if (type == 2) {
                    putFragmentArguments(bean, fragmentSecond);
                }
                transaction.add(R.id.frame_layout_second, fragmentSecond).show(fragmentSecond).commitAllowingStateLoss();
            } else {
                transaction.show(fragmentSecond).commitAllowingStateLoss();
            }
        }
        if (type == 2) {
            delayBack();
        }
    }

    /**
     * With a null bean no arguments are set. Readers must use the same "Bean_Key" key.
     */
    private void putFragmentArguments(Bean bean, Fragment fragment) {
        if (bean != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("Bean_Key", bean);
            fragment.setArguments(bundle);
        }
    }

    public void delayBack() {
        // DELAY_TIME is 900000 ms, 15 minutes. Removing the old message first means each new swipe
        // pushes the return back instead of stacking several returns.
        handlerDelay.removeMessages(1);
        handlerDelay.sendEmptyMessageDelayed(1, Constants.Base.DELAY_TIME);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //接收读卡器刷卡回调
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // The keyEventCardId call with an empty string only formats the key for the log; it
            // does not touch cardNO.
            LogUtils.d(TAG, " load ==> onKeyDown ==> ACTION_DOWN==> keyCode = " + keyCode + "  ==> 对应的数字 = " + keyEventCardId("", keyCode));
            //防止快速刷卡
            if (System.currentTimeMillis() - betweenTime <= 1000) {
                betweenTime = System.currentTimeMillis();
                showToast(getString(R.string.card_quick));
                hyXFSpeak(getString(R.string.card_quick));
                return true;
            }
            LogUtils.d(TAG, " keyDown  cardNO ==> " + cardNO);
            // For example, keys 1, 2, 3 and then Enter leave cardNO as "123" and call
            // showCardInfo("123"). Keys other than 0 to 9 and A to F leave cardNO unchanged and
            // still go to super.
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                //这里切换刷卡后的页面
                betweenTime = System.currentTimeMillis();
                showCardInfo(cardNO);
                return true;
            } else {
                complete = false;
                cardNO = keyEventCardId(cardNO, keyCode);
            }
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            LogUtils.d(TAG, "  ==> onKeyDown ==> ACTION_UP");
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Maps the digit keys and A to F to lowercase characters and returns the input unchanged for
     * any other key. The parameter hides the field of the same name, so the caller has to store
     * the result itself.
     */
    private String keyEventCardId(String cardNO, int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_0:
                cardNO += "0";
                break;
            case KeyEvent.KEYCODE_1:
                cardNO += "1";
                break;
            case KeyEvent.KEYCODE_2:
                cardNO += "2";
                break;
            case KeyEvent.KEYCODE_3:
                cardNO += "3";
                break;
            case KeyEvent.KEYCODE_4:
                cardNO += "4";
                break;
            case KeyEvent.KEYCODE_5:
                cardNO += "5";
                break;
            case KeyEvent.KEYCODE_6:
                cardNO += "6";
                break;
            case KeyEvent.KEYCODE_7:
                cardNO += "7";
                break;
            case KeyEvent.KEYCODE_8:
                cardNO += "8";
                break;
            case KeyEvent.KEYCODE_9:
                cardNO += "9";
                break;

            case KeyEvent.KEYCODE_A:
                cardNO += "a";
                break;
            case KeyEvent.KEYCODE_B:
                cardNO += "b";
                break;
            case KeyEvent.KEYCODE_C:
                cardNO += "c";
                break;
            case KeyEvent.KEYCODE_D:
                cardNO += "d";
                break;
            case KeyEvent.KEYCODE_E:
                cardNO += "e";
                break;
            case KeyEvent.KEYCODE_F:
                cardNO += "f";
                break;
        }
        return cardNO;
    }

    /**
     * cardNO is cleared after the load call so the next swipe starts empty. An Enter with no
     * digits before it passes "".
     */
    private void showCardInfo(String cardConversion) {
        LogUtils.d(TAG, " load showCardInfo===》 " + cardConversion);
        complete = true;
        loadCurrentCardInfo(cardConversion, false, 0);
        cardNO = "";
    }

    /**
     * Shows the card fragment with the current bean and starts the delayed return to the home
     * fragment.
     */
    protected void onSuccess() {
        switchFragment(fragmentCardSecond, 2);
    }

    protected void onFailure() {
    }

    protected abstract void updateNow();

    abstract protected void loadCurrentCardInfo(String cardNO, boolean isOut, int mealType);


    /**
     * Removing a pending message 2 first stops an earlier timer from hiding this new text early.
     * The text hides 2 s after the latest call.
     */
    protected void showToast(String resultString) {
        handlerDelay.removeMessages(2);
        textToast.setText(resultString);
        textToast.setVisibility(View.VISIBLE);
        textToast.bringToFront();
        handlerDelay.sendEmptyMessageDelayed(2, 2 * 1000);
    }

    /**
     * Works like showToast but uses code 3, and resultString is parsed as HTML.
     */
    protected void showRefreshToast(String stateString, String resultString) {
        handlerDelay.removeMessages(3);
        constraintRefresh.setVisibility(View.VISIBLE);

        textRefreshState.setText(stateString);
        textRefreshResult.setText(Html.fromHtml(resultString));

        constraintRefresh.bringToFront();
        handlerDelay.sendEmptyMessageDelayed(3, 2 * 1000);
    }

    /**
     * No hide is scheduled here, but a message 2 still pending from an earlier showToast will
     * clear this text.
     */
    protected void showWait(String resultString) {
        textToast.setText(resultString);
        textToast.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        // Dropping every pending message stops delayed switches or hides from running after the
        // activity is destroyed.
        if (handlerDelay != null) {
            handlerDelay.removeCallbacksAndMessages(null);
        }
        DeviceUtil.helpHideSystemBar(this, false);
        super.onDestroy();
    }
}
