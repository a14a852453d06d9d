/*
 * Shows locally stored canteen swipe records in a list, lets the user narrow them by a date range
 * and uploads them to the server. onCreate creates the date formats and views, then calls
 * loadData, which switches between io and main threads to fill the active-semester label, device
 * title, record count and list, and keeps the full lists in fields. onSearch, onReset and onPost
 * work only on those kept lists and refuse to run until dataInitComplete is set. Each Rx
 * subscription is added to disposables so onDestroy can cancel it. showToast shows a short message
 * that a delayed handler message hides again.
 */
package com.valsato.cotf.canteen;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.valsato.cotf.canteen.adapter.RecyclerRecordAdapter;
import com.valsato.cotf.canteen.bean.DeviceServerInfoBean;
import com.valsato.cotf.canteen.bean.RecordAccount;
import com.valsato.cotf.canteen.bean.RecordAccountString;
import com.valsato.cotf.canteen.bean.RuleBean;
import com.valsato.cotf.canteen.dao.LocalRecordDao;
import com.valsato.cotf.canteen.exception.ExceptionEngine;
import com.valsato.cotf.canteen.util.DataFormatUtils;
import com.valsato.cotf.canteen.util.DeviceUuid;
import com.valsato.cotf.canteen.util.LogUtils;
import com.valsato.cotf.canteen.util.SPUtils;
import com.valsato.cotf.canteen.weight.LoadingCircularZoom;
import com.valsato.cotf.canteen.weight.RecyclerDividerDecoration;
import com.valsato.cotf.canteen.weight.view.DateDialog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RecordActivity extends BaseRecordActivity {

    private static final String TAG = "RecordActivity";
    /**
     * The message id that mHandler treats as "hide the toast view"; showToast removes and re-sends
     * it.
     */
    private static final int Handler_Delay_Toast = 1;
    private ProgressBar progressBar;
    private TextView textTitle, textData, textCount;
    private EditText editStart, editEnd;
    private View btnStart, btnEnd;
    private TextView mToast, textPost;
    private RecyclerView recyclerContent;

    private RecyclerRecordAdapter contentAdapter;

    /**
     * Every subscription made here is collected so onDestroy can dispose of any still running and
     * stop callbacks from touching views after the activity is gone.
     */
    private List<Disposable> disposables = new ArrayList<>();

    private LocalRecordDao localRecordDao;

    /**
     * Becomes true only when loadData delivers, completes or fails. onSearch, onReset and onPost
     * check it first because the full record lists below are not filled until then. The lists start
     * empty, as loadData also ends without filling them when no rule is stored or a read fails.
     */
    private boolean dataInitComplete;
    private List<RecordAccountString> recordAccountStringsTotal = new ArrayList<>();

    private DateDialog startDialog, endDialog;
    private Pattern pattern;
    /**
     * simpleDateFormat parses semester start and end times. The two "Select" formats parse dates
     * typed or picked in the search fields, one for each form the search pattern accepts.
     */
    private SimpleDateFormat simpleDateFormat, simpleDateFormatSelectFirst, simpleDateFormatSelectSecond;
    /**
     * The handler is created while the activity is being built on the main thread, so
     * handleMessage runs there and may change mToast.
     */
    private Handler mHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == Handler_Delay_Toast) {
                mToast.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Raw records from the last loadData. onSearch filters this list by swipeTime and onPost
     * checks it is not empty before uploading.
     */
    private List<RecordAccount> recordAccountsTotal = new ArrayList<>();
    private LoadingCircularZoom loadingCircularZoom;
    /**
     * Set when an upload starts and cleared by both result callbacks of postLocalRecordToServer.
     */
    private boolean posting;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard closed when the screen opens, even though the date fields can take
        // focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_record_layout);
        BaseApplication.getInstance().addActivity(this);
        localRecordDao = BaseApplication.getInstance().getAppDatabase().localRecordDao();
        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        simpleDateFormatSelectFirst = new SimpleDateFormat("yyyy-MM-dd");
        simpleDateFormatSelectSecond = new SimpleDateFormat("yyyyMMdd");
        dataInitComplete = false;
        initViews();
        // Must run after initViews, because the stream callbacks write to textData, textTitle,
        // textCount, progressBar and contentAdapter.
        loadData();
    }

    /**
     * Each doOnNext that changes a view runs after observeOn(mainThread), and each storage or
     * preference read runs after observeOn(io). Every stage passes its result to the next flatMap,
     * so one missing value stops the whole chain. If getObservableRuleList emits nothing, the
     * chain only completes, and the completion callback still hides the progress bar and sets
     * dataInitComplete.
     */
    private void loadData() {
        try {
            Disposable disposable = Observable.just(1)
                    .subscribeOn(Schedulers.io())
                    .flatMap(integer -> {
                        return getObservableRuleList(System.currentTimeMillis());
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(semesterListBeans -> {
                        // Only the first semester still active today is shown. An empty list
                        // leaves the label untouched.
                        if (semesterListBeans.size() > 0) {
                            String format = semesterListBeans.get(0).getStartDate() + " -- " + semesterListBeans.get(0).getEndDate();
                            textData.setText(String.format(getString(R.string.record_times), format));
                        }
                    })
                    .observeOn(Schedulers.io())
                    .flatMap(semesterListBeans -> {
                        // Device info is stored as JSON text in shared preferences. If it is
                        // absent, it is not parsed.
                        String info = SPUtils.getInstance(getApplication())
                                .getString("SP_DEVICE_SERVER_INFO_KEY");
                        DeviceServerInfoBean deviceServerInfoBean = null;
                        if (!TextUtils.isEmpty(info)) {
                            deviceServerInfoBean = new Gson().fromJson(info, DeviceServerInfoBean.class);
                        }
                        // Falling back to a bean of empty strings keeps the stream going, so the
                        // title below uses the device id instead.
                        if (deviceServerInfoBean == null) {
                            deviceServerInfoBean = new DeviceServerInfoBean("","","","");
                        }
                        return Observable.just(deviceServerInfoBean);
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(deviceBox -> {
                        String title = TextUtils.isEmpty(deviceBox.getDeviceName()) ? DeviceUuid.getDeviceId(getApplicationContext())
                                : deviceBox.getDeviceName();
                        textTitle.setText(String.format(getString(R.string.record_title), title));
                    })
                    .observeOn(Schedulers.io())
                    .flatMap(deviceBox -> {
                        // A null result from the DAO is changed to an empty list so the count and
                        // list stages always get a list.
                        List<RecordAccount> recordAccounts = localRecordDao.queryRecordAll();
                        if (recordAccounts == null) {
                            recordAccounts = new ArrayList<>();
                        }
                        return Observable.just(recordAccounts);
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(recordAccounts -> {
                        textCount.setText(String.format(getString(R.string.record_total), recordAccounts.size()));
                    })
                    .observeOn(Schedulers.io())
                    .flatMap(recordAccounts -> {
                        LogUtils.d(TAG, " loadData flatMap  currentThread = " + Thread.currentThread().getId());
                        // Keeps the raw records for onSearch and onPost before they are turned
                        // into display strings.
                        recordAccountsTotal = recordAccounts;
                        List<RecordAccountString> recordAccountStrings = new ArrayList<>();
                        for (RecordAccount record : recordAccounts) {
                            // Ids and roleTypeDesc become text, and the three amounts go through
                            // DataFormatUtils.formatFloat, so every column the adapter shows is a
                            // string.
                            recordAccountStrings.add(new RecordAccountString(record.id + "", record.accountNumb,
                                    record.cardNum, record.userName, record.department, record.roleTypeDesc + "", DataFormatUtils.formatFloat(record.shopBefore),
                                    DataFormatUtils.formatFloat(record.shopAfter), DataFormatUtils.formatFloat(record.shopRule), record.time, record.periodTypeName));
                        }
                        return Observable.just(recordAccountStrings);
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .filter(recordAccountStrings -> {
                        LogUtils.d(TAG, " loadData filter  currentThread = " + Thread.currentThread().getId());
                        LogUtils.d(TAG, " loadData => " + recordAccountStrings.size());
                        // The full display list is saved even when it is empty, so onReset can
                        // restore it later. Returning false for an empty list skips the adapter
                        // update and goes straight to completion.
                        recordAccountStringsTotal = recordAccountStrings;
                        return recordAccountStrings.size() > 0;
                    })
                    .doOnNext(recordAccountStrings -> {
                        progressBar.setVisibility(View.GONE);
                        contentAdapter.updateBeans(recordAccountStrings);
                    })
                    .subscribe(recordAccountStrings -> {
                                LogUtils.d(TAG, " loadData => subscribe ==> size = " + recordAccountStrings.size());
                                dataInitComplete = true;
                            },
                            throwable -> {
                                LogUtils.e(TAG, " loadData error => throwable " + throwable.getMessage());
                                dataInitComplete = true;
                                progressBar.setVisibility(View.GONE);
                            },
                            () -> {
                                LogUtils.d(TAG, " loadData end  currentThread = " + Thread.currentThread().getId());
                                dataInitComplete = true;
                                progressBar.setVisibility(View.GONE);
                            });
            disposables.add(disposable);

        } catch (Exception e) {
            LogUtils.e(TAG, " loadData error => exception " + e.getMessage());
        }
    }

    /**
     * Reads the rule JSON from shared preferences and emits the list of semesters whose start and
     * end bracket currentMills. If no rule is stored, it emits nothing and just completes.
     */
    private Observable<List<RuleBean.SemesterListBean>> getObservableRuleList(long currentMills) {
        return Observable.just(SPUtils.getInstance(getApplication())
                .getString("SP_SERVER_SHOP_RULE_KEY"))
                .filter(rule -> !TextUtils.isEmpty(rule))
                .flatMap(rule -> {
                    RuleBean ruleBean = new Gson().fromJson(rule, RuleBean.class);
                    return Observable.just(ruleBean);
                })
                .flatMap(ruleBean -> {
                    if (ruleBean.getSemesterList() != null && ruleBean.getSemesterList().size() > 0) {
                        return Observable.fromIterable(ruleBean.getSemesterList())
                                .filter(semesterListBean -> {
                                    long mills;
                                    try {
                                        Date dateStart = simpleDateFormat.parse(semesterListBean.getStartDate());
                                        long start = dateStart.getTime();
                                        LogUtils.d(TAG, " deleteLocalData ==> dateStart = " + dateStart + " start = " + start);
                                        // A semester that starts after now is skipped before its
                                        // end date is parsed.
                                        if (start > currentMills) {
                                            return false;
                                        }
                                        Date dateEnd = simpleDateFormat.parse(semesterListBean.getEndDate());
                                        mills = dateEnd.getTime();
                                        LogUtils.d(TAG, " deleteLocalData ==> dateEnd = " + dateEnd + " end = " + mills);
                                    } catch (Exception e) {
                                        LogUtils.d(TAG, " deleteLocalData ==> " + e.getMessage());
                                        // A semester with a start or end date that will not parse
                                        // as "yyyy-MM-dd HH:mm:ss" is left out, not reported.
                                        return false;
                                    }
                                    // The end bound is inclusive. For example, an end time equal
                                    // to currentMills still counts as active.
                                    return currentMills <= mills;
                                })
                                .toList()
                                .toObservable();
                    }
                    // If there are no semesters, an empty list is emitted so the later loadData
                    // stages still run.
                    return Observable.just(new ArrayList<RuleBean.SemesterListBean>());
                });

    }

    /**
     * Builds a one-row header list with a separate adapter above the scrolling content list. It
     * also compiles the pattern that onSearch uses to check dates.
     */
    private void initViews() {
        List<RecordAccountString> itemTitles = new ArrayList<>();
        progressBar = findViewById(R.id.progress_loading);
        textData = findViewById(R.id.text_time_start_end);
        textTitle = findViewById(R.id.text_record_title);
        textCount = findViewById(R.id.text_total);
        btnStart = findViewById(R.id.image_date_start);
        btnEnd = findViewById(R.id.image_date_end);
        editStart = findViewById(R.id.edit_date_start);
        editEnd = findViewById(R.id.edit_date_end);
        mToast = findViewById(R.id.text_second_toast);
        textPost = findViewById(R.id.text_post);
        loadingCircularZoom = findViewById(R.id.loading_post);

        loadingCircularZoom.setViewColor(ContextCompat.getColor(this, R.color.color_red));
        mToast.setBackgroundColor(ContextCompat.getColor(this, R.color.color_6333));
        RecyclerView recyclerViewTitle = findViewById(R.id.recycler_view_record_title);
        recyclerContent = findViewById(R.id.recycler_view_record);

        String[] strings = getResources().getStringArray(R.array.record_item_title);
        // The header needs at least 11 titles. Index 10 fills the column that loadData fills with
        // record.time, and index 9 fills the one for periodTypeName.
        RecordAccountString recordAccountStringTitle = new RecordAccountString(strings[0], strings[1], strings[2], strings[3], strings[4],
                strings[5], strings[6], strings[7], strings[8], strings[10], strings[9]);
        itemTitles.add(recordAccountStringTitle);

        LinearLayoutManager layoutManagerTitle = new LinearLayoutManager(this);
        layoutManagerTitle.setOrientation(LinearLayoutManager.VERTICAL); // 设置列表方向
        LinearLayoutManager layoutManagerContent = new LinearLayoutManager(this);
        layoutManagerContent.setOrientation(LinearLayoutManager.VERTICAL); //设置列表方向
        recyclerViewTitle.setLayoutManager(layoutManagerTitle);
        recyclerContent.setLayoutManager(layoutManagerContent);
        recyclerContent.addItemDecoration(new RecyclerDividerDecoration(this, LinearLayoutManager.VERTICAL,
                ContextCompat.getDrawable(this, R.drawable.item_decoration))); //添加分割线
        recyclerViewTitle.setAdapter(new RecyclerRecordAdapter(this, itemTitles, false));
        contentAdapter = new RecyclerRecordAdapter(this, new ArrayList<>(), true);
        recyclerContent.setAdapter(contentAdapter);
        recyclerContent.setHasFixedSize(true);

        // Accepts either 4-2-2 digits joined by dashes or exactly 8 digits. These are the two
        // forms formatTime can parse. The pattern checks digit counts only, not real calendar
        // values.
        pattern = Pattern.compile("([0-9]{4}-[0-9]{2}-[0-9]{2})|([0-9]{8})");
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            LogUtils.d(TAG, " onTouchEvent 1 ");
            if (getCurrentFocus() != null) {
                LogUtils.d(TAG, " onTouchEvent 2 ");
                if (getCurrentFocus().getWindowToken() != null) {
                    LogUtils.d(TAG, " onTouchEvent 3 ");
                    mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }

        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDestroy() {
        BaseApplication.getInstance().removeActivity(this);
        for (Disposable disposable : disposables) {
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
            }
        }
        mHandler.removeCallbacksAndMessages(null);
        loadingCircularZoom.stopAnim();
        super.onDestroy();
    }

    public void onClickBack(View view) {
        finish();
    }

    /**
     * The dialog is created once and reused, so its position is worked out from the button's place
     * on screen only on the first open.
     */
    public void onClickShowStartDateDialog(View view) {
        if (startDialog == null) {
            startDialog = new DateDialog(this, R.style.dialog_date);
            int[] location = {0, 0}; //用于获取参照View的原点位置信息
            btnStart.getLocationOnScreen(location);
            // The dialog is anchored at the horizontal centre and bottom edge of the button. For
            // example, a button at (100, 50) that is 40 wide and 30 high gives x = 120 and y = 80.
            int x = location[0] + btnStart.getWidth() / 2; //这里就是你想要给dialog设置的x
            int y = location[1] + btnStart.getHeight();    //这里就是你想要给dialog设置的y
            LogUtils.d(TAG, " onClickShowStartDateDialog ==> x = " + x + "  y = " + y);
            startDialog.setXY(x, y);
            startDialog.setOnDateSelectListener((year, month, day) -> editStart.setText(String.format(getString(R.string.date_format), year, month, day)));
        }
        startDialog.show();
    }

    public void onClickShowEndDateDialog(View view) {
        if (endDialog == null) {
            endDialog = new DateDialog(this, R.style.dialog_date);
            int[] location = {0, 0}; //用于获取参照View的原点位置信息
            btnEnd.getLocationOnScreen(location);
            int x = location[0] + btnEnd.getWidth() / 2; //这里就是你想要给dialog设置的x
            int y = location[1] + btnEnd.getHeight();    //这里就是你想要给dialog设置的y
            LogUtils.d(TAG, " onClickShowEndDateDialog ==> x = " + x + "  y = " + y);
            endDialog.setXY(x, y);
            endDialog.setOnDateSelectListener((year, month, day) -> editEnd.setText(String.format(getString(R.string.date_format), year, month, day)));
        }
        endDialog.show();
    }

    /**
     * Checks both date fields on the main thread, where failures can show a toast, and then
     * filters recordAccountsTotal on a computation thread. A failed check ends the stream with
     * completion only, and that callback hides the progress bar again.
     */
    public void onSearch(View view) {
        if (!dataInitComplete) {
            showToast(getString(R.string.toast_data_init));
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        Disposable disposable = Observable.just(editStart.getEditableText().toString().trim())
                .subscribeOn(AndroidSchedulers.mainThread())
                .filter(startDate -> {
                    if (TextUtils.isEmpty(startDate)) {
                        showToast(getString(R.string.toast_select_date_start));
                        return false;
                    }
                    return true;
                })
                .filter(startDate -> {
                    Matcher m = pattern.matcher(startDate);
                    LogUtils.d(TAG, " onSearch match = " + m.matches());
                    if (!m.matches()) {
                        showToast(getString(R.string.toast_select_date_start_error));
                        return false;
                    }
                    return true;
                })
                .flatMap(startDate -> {
                    return Observable.just(editEnd.getEditableText().toString().trim());
                })
                .filter(endDate -> {
                    if (TextUtils.isEmpty(endDate)) {
                        showToast(getString(R.string.toast_select_date_end));
                        return false;
                    }
                    return true;
                })
                .filter(endDate -> {
                    Matcher m = pattern.matcher(endDate);
                    LogUtils.d(TAG, " onSearch match = " + m.matches());
                    if (!m.matches()) {
                        showToast(getString(R.string.toast_select_date_end_error));
                        return false;
                    }
                    return true;
                })
                .observeOn(Schedulers.computation())
                .flatMap(endDate -> {
                    LogUtils.d(TAG, "  onSearch ==> flatMap ==> thread id = " + Thread.currentThread().getId());
                    List<RecordAccount> recordAccountList = new ArrayList<>();
                    long startTime = formatTime(editStart.getEditableText().toString().trim());
                    // The end date parses to midnight at the start of that day, so adding
                    // 86,400,000 ms lets records from the whole end day match. For example, an end
                    // midnight of E gives a bound of E + 86,400,000.
                    long endTime = formatTime(editEnd.getEditableText().toString().trim()) + 24 * 60 * 60 * 1000;
                    LogUtils.d(TAG, "  onSearch ==> flatMap ==> " + "startTime = " + startTime + "  endTime = " + endTime);
                    for (RecordAccount record : recordAccountsTotal) {
                        // Both bounds are inclusive. If formatTime cannot parse a date, it returns
                        // 0, which for the start means no lower limit.
                        if (record.swipeTime >= startTime && record.swipeTime <= endTime) {
                            recordAccountList.add(record);
                        }
                    }
                    return Observable.just(recordAccountList);
                })
                .flatMap(recordAccountList -> {
                    List<RecordAccountString> recordAccountStrings = new ArrayList<>();
                    for (RecordAccount record : recordAccountList) {
                        // The same columns as loadData: roleTypeDesc and amounts with two decimals.
                        recordAccountStrings.add(new RecordAccountString(
                                record.id + "",
                                record.accountNumb,
                                record.cardNum,
                                record.userName,
                                record.department,
                                record.roleTypeDesc + "",
                                DataFormatUtils.formatFloat(record.shopBefore),
                                DataFormatUtils.formatFloat(record.shopAfter),
                                DataFormatUtils.formatFloat(record.shopRule),
                                record.time,
                                record.periodTypeName));
                    }
                    return Observable.just(recordAccountStrings);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(recordAccountStrings -> {
                            textCount.setText(String.format(getString(R.string.record_total), recordAccountStrings.size()));
                            contentAdapter.updateBeans(recordAccountStrings);
                            LogUtils.d(TAG, " onSearch subscribe ");
                            progressBar.setVisibility(View.GONE);
                        },
                        throwable -> {
                            LogUtils.d(TAG, " onSearch subscribe throwable = " + throwable.getMessage());
                        },
                        () -> {
                            LogUtils.d(TAG, " onSearch subscribe end ");
                            progressBar.setVisibility(View.GONE);
                        });
        disposables.add(disposable);
    }

    /**
     * Turns a search date into epoch milliseconds at local midnight. Text with a dash uses
     * "yyyy-MM-dd", and anything else uses "yyyyMMdd".
     */
    private long formatTime(String time) {
        if (TextUtils.isEmpty(time)) {
            return 0;
        }
        try {
            if (time.contains("-")) {
                return simpleDateFormatSelectFirst.parse(time).getTime();
            }
            return simpleDateFormatSelectSecond.parse(time).getTime();
        } catch (Exception e) {

        }
        // Empty text and text that will not parse both give 0.
        return 0;
    }

    /**
     * Puts back the full display list and count saved by loadData without reading storage again,
     * and clears both date fields.
     */
    public void onReset(View view) {
        if (!dataInitComplete) {
            showToast(getString(R.string.toast_data_init));
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        editStart.setText("");
        editEnd.setText("");
        contentAdapter.updateBeans(recordAccountStringsTotal);
        textCount.setText(String.format(getString(R.string.record_total), recordAccountStringsTotal.size()));
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Needs loaded data and at least one stored record before it switches the post button's text
     * for a loading animation and starts the upload.
     */
    public void onPost(View view) {
        if (!dataInitComplete) {
            showToast(getString(R.string.toast_data_init));
            return;
        }
        if (recordAccountsTotal.size() == 0) {
            showToast(getString(R.string.toast_data_nothing));
            return;
        }
        posting = true;
        loadingCircularZoom.setVisibility(View.VISIBLE);
        loadingCircularZoom.startAnim(300);
        textPost.setVisibility(View.GONE);
        postLocalRecordToServer();
    }

    /**
     * Reads records from the DAO with queryRecordAllByTime(1) and sends them with the
     * postLocalRecordToServer(List) overload. The response code then decides the text shown in
     * textPost.
     */
    private void postLocalRecordToServer() {
        try {
            Disposable disposable = Observable.just(1)
                    .subscribeOn(Schedulers.io())
                    .flatMap(integer -> {
                        List<RecordAccount> recordAccountList = localRecordDao.queryRecordAllByTime(1);
                        // A null DAO result becomes an empty list, which is still passed to the
                        // upload call.
                        if (recordAccountList == null) {
                            recordAccountList = new ArrayList<>();
                        }
                        List<RecordAccount> finalList = recordAccountList;
                        return postLocalRecordToServer(recordAccountList)
                                .doOnNext(resultResponse -> {
                                    LogUtils.d(TAG, " postLocalRecordToServer  resultResponse = " + resultResponse);
                                    // On code 200, the list just sent is marked with
                                    // updateRecords(id, 1). This runs on the io thread before the
                                    // switch to the main thread.
                                    if (resultResponse.code == 200) {
                                        if (finalList != null && finalList.size() > 0) {
                                            for (RecordAccount recordAccount : finalList) {
                                                localRecordDao.updateRecords(recordAccount.id, 1);
                                            }
                                        }
                                    }
                                });
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(resultResponse -> {
                                posting = false;
                                loadingCircularZoom.stopAnim();
                                loadingCircularZoom.setVisibility(View.GONE);
                                textPost.setVisibility(View.VISIBLE);
                                // Any code other than 200 is put into the error message so the
                                // user can see it.
                                if (resultResponse.code == 200) {
                                    textPost.setText(getString(R.string.toast_data_post_success));
                                } else {
                                    textPost.setText(String.format(getString(R.string.toast_data_post_error), resultResponse.code));
                                }
                            },
                            throwable -> {
                                LogUtils.d(TAG, " postLocalRecordToServer  throwable = " + throwable);
                                posting = false;
                                loadingCircularZoom.stopAnim();
                                loadingCircularZoom.setVisibility(View.GONE);
                                textPost.setVisibility(View.VISIBLE);
                                // A stream error is turned into a code by ExceptionEngine and
                                // shown with the same error text as a non-200 response.
                                textPost.setText(String.format(getString(R.string.toast_data_post_error),
                                        ExceptionEngine.handleException(throwable, "").getCode()));
                            });
            disposables.add(disposable);
        } catch (Exception e) {
            LogUtils.d(TAG, " postLocalRecordToServer  Exception = " + e);
        }
    }

    /**
     * A new message replaces the old one. Removing the pending hide first means the view stays
     * visible for a full 1500 ms from the latest call.
     */
    private void showToast(String s) {
        LogUtils.d(TAG, "  showToast =>  content = " + s);
        mHandler.removeMessages(Handler_Delay_Toast);
        mToast.setVisibility(View.VISIBLE);
        mToast.setText(s);
        mHandler.sendEmptyMessageDelayed(Handler_Delay_Toast, 1500);
    }
}
