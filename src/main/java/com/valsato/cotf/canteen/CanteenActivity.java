/*
 * Runs a card-swipe payment screen that charges a user's balance by meal period and keeps local
 * data in step with a server. onCreate attaches LiveData observers, then starts an upload of
 * pending ShopAccount rows and downloads of card and account lists, then prunes old log files and
 * record rows on an io thread. A swipe enters through loadCurrentCardInfo, and queryAndPostCard
 * carries it through one RxJava chain. That chain switches between io for database work and the
 * main thread for toasts, speech and EventBus posts, and ends by storing a ShopAccount and a
 * RecordAccount. A manual refresh (updateNow) sets the updateNow flag and starts a rule reload and
 * an upload; the upload result starts both downloads. The state observers then share teacherMove,
 * cardMove and the inherited ruleState so that a single summary toast appears. Every subscription
 * is added to disposables and disposed in onDestroy.
 */
package com.valsato.cotf.canteen;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.valsato.cotf.canteen.base.BaseParam;
import com.valsato.cotf.canteen.base.Constants;
import com.valsato.cotf.canteen.bean.Bean;
import com.valsato.cotf.canteen.bean.CardBean;
import com.valsato.cotf.canteen.bean.DeviceServerInfoBean;
import com.valsato.cotf.canteen.bean.EventCardSecondBean;
import com.valsato.cotf.canteen.bean.EventProgress;
import com.valsato.cotf.canteen.bean.HelpResponseAccount;
import com.valsato.cotf.canteen.bean.RecordAccount;
import com.valsato.cotf.canteen.bean.RuleBean;
import com.valsato.cotf.canteen.bean.ShopAccount;
import com.valsato.cotf.canteen.bean.TeacherBean;
import com.valsato.cotf.canteen.dao.AccountDao;
import com.valsato.cotf.canteen.dao.CardDao;
import com.valsato.cotf.canteen.dao.LocalRecordDao;
import com.valsato.cotf.canteen.dao.TeacherDao;
import com.valsato.cotf.canteen.util.DataFormatUtils;
import com.valsato.cotf.updatelib.FileUtil;
import com.valsato.cotf.canteen.util.HostUtil;
import com.valsato.cotf.canteen.util.LogUtils;
import com.valsato.cotf.canteen.util.NetStateUtils;
import com.valsato.cotf.canteen.util.SPUtils;
import com.valsato.cotf.canteen.util.TimeUtil;
import com.valsato.cotf.canteen.util.UUIDUtil;
import com.valsato.cotf.canteen.viewmodel.AccountViewModel;
import com.valsato.cotf.canteen.viewmodel.TeacherViewModel;
import com.valsato.cotf.canteen.viewmodel.VersionViewModel;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;

public class CanteenActivity extends ViewActivity {

    /**
     * Tag passed to every LogUtils call in this class.
     */
    private static final String TAG = CanteenActivity.class.getSimpleName();
    /**
     * True only from a manual refresh in updateNow() until toast() runs; while false, the download
     * and upload state observers ignore their results, so background syncs never produce the
     * summary toast.
     */
    private boolean updateNow = false;
    /**
     * Outcome of the account download during the current manual refresh; a null LiveData value is
     * stored as false. showToast reads it together with cardState to pick the message.
     */
    private boolean teacherState;
    private boolean cardState;
    /**
     * Set when the account download has reported during the current refresh. The summary is shown
     * only once both teacherMove and cardMove are true and the rule reload is no longer in
     * progress; toast() clears both.
     */
    private boolean teacherMove;
    private boolean cardMove;

    private TeacherViewModel teacherViewModel;
    private AccountViewModel accountViewModel;
    private VersionViewModel versionViewModel;
    private AccountDao accountDao;
    private TeacherDao teacherDao;
    private CardDao cardDao;
    /**
     * Latest upload response delivered by observerAccount; it stays null until one arrives.
     * showToast uses its code and the size of its shopAccounts list.
     */
    private HelpResponseAccount helpResponseAccount;
    private LocalRecordDao recordDao;
    /**
     * Every subscription this class starts is appended here so onDestroy can dispose whatever is
     * still running.
     */
    private List<Disposable> disposables;
    /**
     * Full timestamp used for ShopAccount.time. timeFormat gives zero-padded 24-hour HH:mm:ss
     * strings, so plain string comparison orders them the same as clock time, which
     * checkCurrentShopType and isSameTimeShop rely on.
     */
    private SimpleDateFormat simpleDateFormat;
    private SimpleDateFormat timeFormat;
    /**
     * Prefix that writeLogToLocal puts in front of every swipe log line written by this class.
     */
    private String Type_CardInfo = "Type_CardInfo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All three ViewModels are scoped to this activity, so their LiveData survives
        // configuration changes while the observers below are bound to this lifecycle.
        teacherViewModel = ViewModelProviders.of(this).get(TeacherViewModel.class);
        accountViewModel = ViewModelProviders.of(this).get(AccountViewModel.class);
        versionViewModel = ViewModelProviders.of(this).get(VersionViewModel.class);
        // The four DAOs all come from the single application database and are only called inside
        // io-scheduled stages.
        accountDao = BaseApplication.getInstance().getAppDatabase().accountDao();
        teacherDao = BaseApplication.getInstance().getAppDatabase().teacherDao();
        cardDao = BaseApplication.getInstance().getAppDatabase().cardDao();
        recordDao = BaseApplication.getInstance().getAppDatabase().localRecordDao();
        disposables = new ArrayList<>();
        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        timeFormat = new SimpleDateFormat("HH:mm:ss");

        // Observers are attached before any request starts. The requests are started next, and the
        // cleanup runs last and independently.
        observerInfo();
        updateInfo();
        deleteLocalData();
    }

    /**
     * Starts two independent io jobs. The first deletes log files older than one year. The second
     * deletes record rows older than the server-configured retention. Neither job blocks the UI,
     * and neither job's failure affects the other.
     */
    private void deleteLocalData() {
//        删除log日志
        Disposable subscribe = Observable.just(1)
                .subscribeOn(Schedulers.io())
                .doOnNext(integer -> {
                    // The cutoff day string is computed in the GMT+8 zone whatever the device zone
                    // is, so it matches file names written in that zone.
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
                    formatter.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                    Calendar calendar = Calendar.getInstance();
                    // One calendar year before now, formatted as eight digits yyyyMMdd.
                    calendar.add(Calendar.YEAR, -1);
                    String limitTime = formatter.format(calendar.getTime());
                    LogUtils.d(TAG, "  deleteLogFiles ==> limitTime = " + limitTime);
                    //获取过期时间
                    String limitDateStr = fileName(limitTime);
                    String path = FileUtil.getSystemDownloadDirectory();
                    File lastDataFile = new File(path);
                    // If the download directory is missing or is not a directory, nothing is
                    // deleted and the job ends quietly.
                    if (lastDataFile.exists() && lastDataFile.isDirectory()) {
                        File[] files = lastDataFile.listFiles();
                        // File.listFiles returns null on an I/O error, so both the null case and
                        // the empty case skip the loop.
                        if (files != null && files.length > 0) {
                            for (File file : files) {
                                if (file.exists() && file.isFile()) {
                                    String fileName = file.getName();
                                    // Because the date part has a fixed width of eight digits,
                                    // comparing the names as strings orders them by date. A log
                                    // file whose day is before the cutoff sorts lower and is
                                    // deleted. The file for the cutoff day itself gives 0 and is
                                    // kept.
                                    if (fileName.startsWith("log-") && fileName.compareTo(limitDateStr) < 0) {
                                        //文件在限制日期之前，删除文件
                                        file.delete();
                                    }
                                }
                            }
                        }
                    }
                })
                .subscribe(integer -> {
                }, throwable -> {
                });
        // The success and error consumers above are empty, so a failed delete or listing leaves no
        // trace.
        disposables.add(subscribe);

//        删除流水表
        long currentTime = System.currentTimeMillis();
        Disposable delete = Observable.just(1)
                .subscribeOn(Schedulers.io())
                .flatMap(integer -> getObservableRuleList(currentTime))
                .doOnNext(limitTime -> {
                    LogUtils.d(TAG, " deleteLocalData => semesterListBeans  time = " + limitTime);
                    // The cutoff passed here is an epoch-millisecond value; rows older than it are
                    // removed by the DAO.
                    recordDao.deleteRecordBeforeTime(limitTime);
                    LogUtils.d(TAG, " deleteLocalData => semesterListBeans  delete end");
                })
                .subscribe(integer -> {
                }, throwable -> {
                    LogUtils.d(TAG, " deleteLocalData 2 ==> throwable = " + throwable.getMessage());
                });
        disposables.add(delete);
    }


    /**
     * Emits at most one value: currentTime moved back by the server's saveTime in months, as epoch
     * milliseconds. The default is 12 months when saveTime is zero or negative. For example,
     * saveTime 3 moves back three calendar months. Calendar.add clamps the day, so the 31st of a
     * month lands on the last day of a shorter month.
     */
    private Observable<Long> getObservableRuleList(long currentTime) {
        // Observable.just reads the preference when this method is called. Here that happens
        // inside deleteLocalData's flatMap, so the read runs on the io thread.
        return Observable.just(SPUtils.getInstance(getApplication()).getString("SP_DEVICE_SERVER_INFO_KEY"))
                .filter(s -> !TextUtils.isEmpty(s))
                .flatMap(s -> Observable.just(new Gson().fromJson(s, DeviceServerInfoBean.class)))
                .flatMap(serverInfoBean -> {
                    LogUtils.d(TAG, " getObservableRuleList ==> serverInfoBean.getSaveTim = " + serverInfoBean.getSaveTime());
                    // Retention falls back to 12 months unless the server supplies a positive
                    // value.
                    int month = 12;
                    if (serverInfoBean.getSaveTime() > 0) {
                        month = serverInfoBean.getSaveTime();
                    }
                    //根据保存月份和当前时间戳清除保存时间之前的数据
                    Date now = new Date(currentTime);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(now);
                    // A negative amount moves the calendar backwards by month units, across year
                    // boundaries as needed.
                    calendar.add(Calendar.MONTH, 0 - month);
                    Date insertDate = calendar.getTime();
                    LogUtils.d(TAG, " getObservableRuleList ==> limitDate = " + insertDate);
                    return Observable.just(insertDate.getTime());
                });
    }

    /**
     * Builds a name of the form "log-" plus the given date string plus ".txt", for example "log-"
     * followed by eight digits and then ".txt".
     */
    private String fileName(String insertDate) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("log-")
                .append(insertDate)
                .append(".txt");
        return stringBuilder.toString();
    }

    /**
     * Each observer is registered with this activity as lifecycle owner, so LiveData stops
     * delivering to it after destruction.
     */
    private void observerInfo() {
        observerTeachers();
        observerTeachersState();
        observerCards();
        observerCardsState();
        observerAccount();
        observerAccountState();
    }

    /**
     * Startup sync runs in this order: the version check first, then the upload and the two
     * downloads, each with a delay value of 5000. The delay is passed on through BaseParam.
     */
    private void updateInfo() {
        checkVersion();
        postAccount(5000);
        updateCards(5000);
        updateTeachers(5000);
    }

    /**
     * Called for a manual refresh. When offline it only reports how many ShopAccount rows are
     * still waiting to be uploaded, and it returns without setting updateNow. When online it
     * starts the refresh chain: rule reload plus upload, with the upload result later triggering
     * both downloads.
     */
    @Override
    protected void updateNow() {
        LogUtils.d(TAG, " updateNow() ");
        //无网络
        if (!NetStateUtils.isNetworkConnected(getApplicationContext())) {
            Disposable disposable = Observable.just(1)
                    .subscribeOn(Schedulers.io())
                    .flatMap(integer -> {
                        // A null result from the DAO counts as zero pending rows.
                        List<ShopAccount> accounts = accountDao.loadShopAccount();
                        if (accounts == null) {
                            accounts = new ArrayList<>();
                        }
                        int size = accounts.size();
                        return Observable.just(size);
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(size -> {
                        // The count is wrapped in a coloured font tag between two localized halves
                        // of the sentence.
                        String content = getString(R.string.fresh_post_left_1)
                                + "<font color= \"#4562e9\">"
                                + String.valueOf(size)
                                + "</font>"
                                + getString(R.string.fresh_post_left_2);
                        showRefreshToast(getString(R.string.net_error), content);
                    }, throwable -> {
                    });
            disposables.add(disposable);
            return;
        }
        // The refreshing notice is shown before any request starts; the final result replaces it
        // through toast().
        showRefreshToast(getString(R.string.refreshing), "");
        // updateNow must be true before the upload starts. Otherwise observerAccountState would
        // not start the downloads, and the state observers would ignore them.
        updateNow = true;
        // The rule reload marks ruleState as in progress first, so the download observers hold
        // back the summary until the rules are done.
        loadShopRule();
        postAccount(0);
    }

    private void loadShopRule() {
        // While ruleState is Fresh_Ing, the two state observers only record their results. If
        // dealFreshShopRuleToast runs after both downloads have reported, it shows the summary.
        ruleState = PluginActivity.Fresh_State.Fresh_Ing;
        loadServerShopRule();
    }

    private void checkVersion() {
        versionViewModel.loadVersion();

    }

    /**
     * Builds the upload request for pending ShopAccount rows and passes it to AccountViewModel.
     * The result arrives later through getAccountPostResult and getResponseAccountLiveData. If the
     * ViewModel call throws, the method calls itself again with a delay of 2000.
     */
    private void postAccount(int delayTime) {
        Map<String, Object> params = new HashMap<>();
        params.put("schoolId", HostUtil.schoolId());
        params.put("sign", Constants.Request_Param.Sign);
        BaseParam baseParam = new BaseParam(Constants.Server_Param.ROOT_URL + "sync/upload/fundflow", params);
        baseParam.setHost(Constants.Server_Param.ROOT_URL);
        // Upload requests use interval_time_push, while both downloads use interval_time.
        baseParam.setInterval_time(Constants.Request_Param.interval_time_push);
        baseParam.setDelayTime(delayTime);
        try {
            accountViewModel.postLocalAccount(baseParam);
        } catch (Exception e) {
            postAccount(2000);
        }
    }

    /**
     * Card list download, with the same parameters and retry-on-throw pattern as postAccount. Its
     * completion is reported through getCardState.
     */
    private void updateCards(int delayTime) {
        Map<String, Object> params = new HashMap<>();
        params.put("schoolId", HostUtil.schoolId());
        params.put("sign", Constants.Request_Param.Sign);
        BaseParam baseParam = new BaseParam(Constants.Server_Param.ROOT_URL + "sync/download/card", params);
        baseParam.setHost(Constants.Server_Param.ROOT_URL);
        baseParam.setInterval_time(Constants.Request_Param.interval_time);
        baseParam.setDelayTime(delayTime);
        try {
            teacherViewModel.loadCards(baseParam);
        } catch (Exception e) {
            updateCards(2000);
        }
    }

    /**
     * Account list download, which fills the TeacherBean data that swipes are checked against.
     * Completion is reported through getTeacherState.
     */
    private void updateTeachers(int delayTime) {
        Map<String, Object> params = new HashMap<>();
        params.put("schoolId", HostUtil.schoolId());
        params.put("sign", Constants.Request_Param.Sign);
        BaseParam baseParam = new BaseParam(Constants.Server_Param.ROOT_URL + "sync/download/account", params);
        baseParam.setHost(Constants.Server_Param.ROOT_URL);
        baseParam.setInterval_time(Constants.Request_Param.interval_time);
        baseParam.setDelayTime(delayTime);
        try {
            teacherViewModel.loadTeachers(baseParam);
        } catch (Exception e) {
            updateTeachers(2000);
        }
    }

    private void observerTeachers() {
        // The downloaded list is only logged here; swipe lookups read the DAOs, not this LiveData.
        teacherViewModel.getTeacherList().observe(this, itemTeachers -> {
            LogUtils.d(TAG, "observerTeachers==> getTeacherList ==> " + itemTeachers);
        });
    }

    private void observerTeachersState() {
        // Whichever of the two download reports arrives second shows the summary, and only if the
        // rule reload has also finished. Reports outside a manual refresh are dropped.
        teacherViewModel.getTeacherState().observe(this, aBoolean -> {
            if (updateNow) {
                LogUtils.d(TAG, " observerTeachersState =》 end  cardMove = " + cardMove);
                // A null value is treated as a failed download.
                teacherState = aBoolean == null ? false : aBoolean;
                teacherMove = true;
                if (cardMove && ruleState != PluginActivity.Fresh_State.Fresh_Ing) {
                    toast();
                }
            }
        });
    }

    private void observerCardsState() {
        // Mirror of observerTeachersState for the card download, using cardMove and cardState.
        teacherViewModel.getCardState().observe(this, aBoolean -> {
            if (updateNow) {
                LogUtils.d(TAG, " observerCardsState =》 end  teacherMove = " + teacherMove);
                cardState = aBoolean == null ? false : aBoolean;
                cardMove = true;
                if (teacherMove && ruleState != PluginActivity.Fresh_State.Fresh_Ing) {
                    toast();
                }
            }
        });
    }

    @Override
    protected void dealFreshShopRuleToast() {
        // Shows the summary only if a manual refresh is running and both downloads have already
        // reported. This covers the order where the rules finish last.
        if (updateNow && teacherMove && cardMove) {
            toast();
        }
    }

    /**
     * The flags are cleared before the toast is built, so a repeated state emission cannot show
     * the summary twice. updateNow goes false last, which ends the refresh.
     */
    private void toast() {
        teacherMove = false;
        cardMove = false;
        showToast();
        updateNow = false;
    }

    //    刷新结果显示
    private void showToast() {
        // Counts the rows still pending on io, then on the main thread picks one message from
        // three outcomes: account download (teacherState), card download (cardState) and upload
        // (helpResponseAccount). A null response gives a plain message without counts. Code 200
        // gives the uploaded total. Any other code gives a total of "0". The pending count is
        // shown in both of the last two cases.
        Disposable disposable = Observable.just(1)
                .subscribeOn(Schedulers.io())
                .flatMap(integer -> {
                    // Concatenating onto an empty string turns the count into text; for example, 3
                    // pending rows give "3".
                    String left = "";
                    List<ShopAccount> accounts = accountDao.loadShopAccount();
                    if (accounts != null) {
                        left = left + accounts.size();
                    } else {
                        left = left + 0;
                    }
                    return Observable.just(left);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(left -> {
                    LogUtils.d(TAG, " showToast ==>  teacherState = " + teacherState
                            + "   cardState = " + cardState + "  ");
                    if (helpResponseAccount != null) {
                        LogUtils.d(TAG, " showToast ==>  helpResponseAccount.code = " + helpResponseAccount.code);
                    }
                    if (teacherState) {
                        if (cardState) {
                            if (helpResponseAccount != null) {
                                // Only code 200 counts as a successful upload; the total is the
                                // number of accounts in the response.
                                if (helpResponseAccount.code == 200) {
                                    String total = "";
                                    if (helpResponseAccount.shopAccounts != null) {
                                        total = total + helpResponseAccount.shopAccounts.size();
                                    } else {
                                        total = total + 0;
                                    }
                                    showTotalToast(getString(R.string.fresh_success), total, left);
                                } else {
                                    showTotalToast(getString(R.string.fresh_card_user_success_account_failure)
                                            , "0", left);
                                }
                            } else {
                                // No upload response has arrived yet, so no totals can be shown.
                                showToast(getString(R.string.fresh_success));
                            }
                        } else {
                            if (helpResponseAccount != null) {
                                if (helpResponseAccount.code == 200) {
                                    String total = "";
                                    if (helpResponseAccount.shopAccounts != null) {
                                        total = total + helpResponseAccount.shopAccounts.size();
                                    } else {
                                        total = total + 0;
                                    }
                                    showTotalToast(getString(R.string.fresh_teacher_account_success_card_failure)
                                            , total, left);
                                } else {
                                    showTotalToast(getString(R.string.fresh_user_success_account_card_failure)
                                            , "0", left);
                                }
                            } else {
                                showToast(getString(R.string.fresh_user_success_card_failure));
                            }
                        }
                    } else {
                        if (cardState) {
                            if (helpResponseAccount != null) {
                                if (helpResponseAccount.code == 200) {
                                    String total = "";
                                    if (helpResponseAccount.shopAccounts != null) {
                                        total = total + helpResponseAccount.shopAccounts.size();
                                    } else {
                                        total = total + 0;
                                    }
                                    showTotalToast(getString(R.string.fresh_card_account_success_teacher_failure)
                                            , total, left);
                                } else {
                                    showTotalToast(getString(R.string.fresh_card_success_account_user_failure)
                                            , "0", left);
                                }
                            } else {
                                showToast(getString(R.string.fresh_card_success_user_failure));
                            }
                        } else {
                            if (helpResponseAccount != null) {
                                if (helpResponseAccount.code == 200) {
                                    String total = "";
                                    if (helpResponseAccount.shopAccounts != null) {
                                        total = total + helpResponseAccount.shopAccounts.size();
                                    } else {
                                        total = total + 0;
                                    }
                                    showTotalToast(getString(R.string.fresh_account_success_card_user_failure)
                                            , total, left);
                                } else {
                                    // Every part of the refresh failed, but the upload counts are
                                    // still shown.
                                    showTotalToast(getString(R.string.fresh_failure), "0", left);
                                }
                            } else {
                                showToast(getString(R.string.fresh_failure));
                            }
                            showToast(getString(R.string.fresh_failure));
                        }
                    }
                })
                .subscribe(s -> {
                }, throwable -> {
                });
        disposables.add(disposable);
    }

    /**
     * Builds two HTML fragments separated by two spaces: the uploaded total and the number still
     * pending. For example, total "5" and left "2" put 5 and 2 in coloured font tags between their
     * localized text halves.
     */
    private void showTotalToast(String title, String total, String left) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(getString(R.string.fresh_post_total_1)
                + "<font color= \"#4562e9\">"
                + total
                + "</font>"
                + getString(R.string.fresh_post_total_2));
        stringBuilder.append("  ");
        stringBuilder.append(getString(R.string.fresh_post_left_1)
                + "<font color= \"#4562e9\">"
                + left
                + "</font>"
                + getString(R.string.fresh_post_left_2));
        LogUtils.d(TAG, "  showTotalToast ==> toast content = " + stringBuilder.toString());
        showRefreshToast(title, stringBuilder.toString());

    }

    private void observerCards() {
        teacherViewModel.getCardList().observe(this, itemCards -> {
            LogUtils.d(TAG, "observerCard==> getCards ==> " + itemCards);
        });
    }

    private void observerAccount() {
        // Only stores the latest response; showToast reads it when the refresh summary is built.
        accountViewModel.getResponseAccountLiveData().observe(this, responseAccount -> {
//            普通流水响应
            LogUtils.d(TAG, "  observerAccount ==> helpResponseAccount " + responseAccount);
            helpResponseAccount = responseAccount;
        });
    }

    private void observerAccountState() {
        // During a manual refresh, both downloads start once the upload reports, whether it
        // succeeded or not. Outside a refresh the result is only logged.
        accountViewModel.getAccountPostResult().observe(this, aBoolean -> {
//            上传普通流水结果
            LogUtils.d(TAG, " observerAccountState ==>  " + aBoolean);
            LogUtils.d(TAG, " observerAccountState ==> updateNow " + updateNow);
            if (updateNow) {
                updateTeachers(0);
                updateCards(0);
            }
        });
    }

    /**
     * Entry point for one swipe. An empty card number fails at once with a card_error toast. Any
     * other number is logged and handed to queryAndPostCard together with isOut and mealType.
     */
    @Override
    protected void loadCurrentCardInfo(String cardNO, boolean isOut, int mealType) {
        LogUtils.d(TAG, " loadCurrentCardInfo == >cardNO = " + cardNO);
        if (!TextUtils.isEmpty(cardNO)) {
            // EventProgress(false) is posted as the swipe starts; the rejection branches in
            // queryAndPostCard post EventProgress(true).
            EventBus.getDefault().post(new EventProgress(false));
            // 记录刷卡日志
            StringBuilder logCard = new StringBuilder();
            logCard.append("开始刷卡，卡号：")
                    .append(cardNO)
                    .append(" ")
                    .append("时间 = ")
                    .append(new Date());
            // The swipe is logged before any lookup, so even swipes that later fail leave a line
            // in the log file.
            writeLogToLocal(Type_CardInfo, logCard.toString());

            queryAndPostCard(cardNO, isOut, mealType);
        } else {
            // 记录刷卡日志
            StringBuilder logCard = new StringBuilder();
            logCard.append("开始刷卡，卡号：")
                    .append(cardNO)
                    .append(" ")
                    .append("，刷卡失败");
            writeLogToLocal(Type_CardInfo, logCard.toString());
            onFailure();
            showToast(getString(R.string.card_error));
        }

    }

    /**
     * The log line is written as "type_message" on io.
     */
    private void writeLogToLocal(String type, String s) {
        // Each call starts its own io subscription. Separate writes may run on different pool
        // threads, so their order in the file is not guaranteed. Write errors are swallowed by the
        // empty error consumer.
        Disposable disposable = Observable.just(type + "_" + s)
                .subscribeOn(Schedulers.io())
                .doOnNext(s1 -> FileUtil.writeContentToFile(s1))
                .subscribe(s1 -> {
                }, throwable -> {
                });
        disposables.add(disposable);
    }


    /**
     * A single swipe pipeline. Each filter that rejects reports the failure itself, because a
     * filtered-out value ends the chain with completion and the final success consumer never runs.
     * observeOn switches alternate: database stages run on io, and toasts, speech and EventBus
     * posts run on the main thread.
     */
    private void queryAndPostCard(String cardNO, boolean isOut, int mealType) {
        // Observable.just reads the stored shop rule right away on the calling thread; subscribeOn
        // does not move that read.
        Disposable disposable = Observable.just(SPUtils.getInstance(getApplication()).getString("SP_SERVER_SHOP_RULE_KEY"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(s -> {
                    LogUtils.d(TAG, " queryAndPostCard ==> s = " + s);
                    // With no stored rule, the swipe stops after a toast, and no
                    // EventProgress(true) is posted.
                    if (TextUtils.isEmpty(s)) {
                        showToast(getString(R.string.toast_no_rule));
                        return false;
                    }
                    return true;
                })
                .observeOn(Schedulers.io())
                .flatMap(s -> {
                    // A DAO exception is logged and handled the same way as an unknown card.
                    CardBean cardBean = null;
                    try {
                        cardBean = cardDao.loadCardBean(cardNO);
                        StringBuilder logCard = new StringBuilder();
                        logCard.append("开始刷卡，卡号：")
                                .append(cardNO)
                                .append("，本地卡片信息：")
                                .append(cardBean == null ? "null" : cardBean);
                        writeLogToLocal(Type_CardInfo, logCard.toString());
                    } catch (Exception e) {
                        LogUtils.d(TAG, " queryAndPostCard queryAndPostCard ==> query Exception  " + e);
                    }
                    if (cardBean == null) {
                        // RxJava 2 does not allow null items, so an unknown card is sent on as an
                        // empty CardBean and rejected by the next filter through its empty
                        // user_id.
                        return Observable.just(new CardBean());
                    }
                    return Observable.just(cardBean);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .filter(cardBean -> {
                    // A card with no user_id cannot be charged: failure callback, toast, speech
                    // and progress end.
                    if (cardBean == null || TextUtils.isEmpty(cardBean.user_id)) {
                        LogUtils.d(TAG, " queryAndPostCard load card filter failure ==>cardBean == null  ");
                        onFailure();
                        showToast(getString(R.string.card_invalid));
                        hyXFSpeak(getString(R.string.card_invalid));
                        EventBus.getDefault().post(new EventProgress(true));
                        return false;
                    }
                    LogUtils.d(TAG, " queryAndPostCard load card success ==>cardBean = " + String.valueOf(cardBean));
                    return true;
                })
                .observeOn(Schedulers.io())
                .flatMap(cardBean -> {
                    LogUtils.d(TAG, " queryAndPostCard load card flatMap start ==>cardBean = " + String.valueOf(cardBean));
                    Bean bean = new Bean();
                    bean.setCardBean(cardBean);
                    try {
                        // The user is looked up by the card's user_id. If none is found, the Bean
                        // leaves this stage without a TeacherBean and the next filter rejects it
                        // as unbound.
                        TeacherBean teacherBean = teacherDao.loadTeacherBean(cardBean.user_id);
                        LogUtils.d(TAG, " queryAndPostCard load card flatMap success ==>teacherBean = " + teacherBean);
                        StringBuilder logCard = new StringBuilder();
                        logCard.append("开始刷卡，卡号：").append(cardNO)
                                .append("，本地卡片对应的用户信息：")
                                .append(teacherBean == null ? "null" : teacherBean);
                        writeLogToLocal(Type_CardInfo, logCard.toString());
                        if (teacherBean != null) {
                            bean.setTeacherBean(teacherBean);
                            // Pending ShopAccount rows for this card have not been uploaded yet,
                            // so their amounts are subtracted from the stored balance. For
                            // example, a stored 20.00 with pending rows of 5.50 and 3.00 gives
                            // 11.50, passed through formatFloatLeft(2, ...) after each
                            // subtraction.
                            List<ShopAccount> shopAccountList = accountDao.loadShopAccountByCardNum(cardNO);
                            if (shopAccountList != null && shopAccountList.size() > 0) {
                                LogUtils.d(TAG, " queryAndPostCard ==>  " + shopAccountList.size());
                                LogUtils.d(TAG, " queryAndPostCard ==> teacher 表中余额为： teacherBean.balance  = " + teacherBean.balance);
                                for (ShopAccount account : shopAccountList) {
                                    teacherBean.balance = teacherBean.balance - account.balance;
                                    teacherBean.balance = DataFormatUtils.formatFloatLeft(2, teacherBean.balance);
                                }
                                LogUtils.d(TAG, " queryAndPostCard ==> teacher 表减去流水表后余额为： teacherBean.balance  = " + teacherBean.balance);
                            }
                            LogUtils.d(TAG, " queryAndPostCard ==> teacherBean  " + teacherBean);
                            return Observable.just(bean);
                        }
                    } catch (Exception e) {
                        LogUtils.d(TAG, " queryAndPostCard load card flatMap exception ==>e = " + e);
                    }
                    LogUtils.d(TAG, "  queryAndPostCard load card flatMap teacher ==null  ");
                    return Observable.just(bean);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .filter(bean -> {
                    // Only a card with status 1 that has a matching user passes. Any other card
                    // status, or a missing card, sets Card_Refuse, speaks and toasts, and then
                    // ends the chain.
                    if (bean.getCardBean() != null) {
                        if (bean.getCardBean().status == 1) {
                            if (bean.getTeacherBean() != null) {
                                LogUtils.d(TAG, " queryAndPostCard load card flatMap filter teacher => " + bean.getTeacherBean());
                                return true;
                            } else {
                                LogUtils.d(TAG, "  load card flatMap filter teacher == null  ");
                                showToast(getString(R.string.card_unBind));
                                hyXFSpeak(getString(R.string.card_unBind));
                                onFailure();
                                EventBus.getDefault().post(new EventProgress(true));
                                return false;
                            }
                        } else {
                            bean.setStatus(Bean.Account_Status.Card_Refuse);
                            showToast(getString(R.string.card_abnormal));
                            hyXFSpeak(getString(R.string.card_abnormal));
                        }
                    } else {
                        bean.setStatus(Bean.Account_Status.Card_Refuse);
                        hyXFSpeak(getString(R.string.card_invalid));
                        showToast(getString(R.string.card_invalid));
                    }
                    EventBus.getDefault().post(new EventProgress(true));
                    return false;
                })
                .observeOn(Schedulers.io())
                .doOnNext(bean -> {
                    // A user status other than 1 skips pricing and becomes User_Delete, which the
                    // final consumer reports.
                    if (bean.getTeacherBean().status == 1) {
//                        计算该用户当前出现的消费类型和相应的充值限额
                        Bean.ShopRuleInfo ruleInfo = checkCurrentShopType();
                        setPriceByRoleType(bean.getTeacherBean().roleType, ruleInfo);
                        LogUtils.d(TAG, "  queryAndPostCard ==>  ShopRuleInfo = " + ruleInfo);
                        bean.setShopRuleInfo(ruleInfo);

                        // The full price is charged only for an isOut swipe with a non-zero
                        // mealType. Otherwise the subsidy is deducted. For example, price 12 and
                        // providerPrice 4 cost 8, or 12 in that isOut case.
                        float currentCost;
                        if (isOut) {
                            if (mealType == 0) {
                                currentCost = ruleInfo.price - ruleInfo.providerPrice;
                            } else {
                                currentCost = ruleInfo.price;
                            }
                        } else {
                            currentCost = ruleInfo.price - ruleInfo.providerPrice;
                        }

                        LogUtils.d(TAG, " queryAndPostCard ==> 当前用户余额 " + bean.getTeacherBean() + "");
                        LogUtils.d(TAG, " queryAndPostCard ==> 当前需要消费的金额 " + currentCost);
                        // The check is made against the balance reduced by pending rows. A
                        // shortfall gives Error_Times, which is still recorded below but never
                        // deducted.
                        if (bean.getTeacherBean().balance - currentCost >= 0) {
                            if (ruleInfo.dataCorrect) {
                                // Success when this user has no earlier swipe in the same period
                                // today, or the swipe is isOut, or the period does not allow
                                // canOut. Only an in-period repeat with canOut true and isOut
                                // false becomes Date_Same.
                                if (!isSameTimeShop(bean.getTeacherBean().user_id,
                                        bean.getShopRuleInfo().shopTimeType,
                                        bean.getShopRuleInfo().shopTimeStart, bean.getShopRuleInfo().shopTimeEnd)
                                        || isOut || !bean.getShopRuleInfo().canOut) {
                                    LogUtils.d(TAG, " queryAndPostCard ==> isSameTimeShop ==> false ");
                                    bean.setStatus(Bean.Account_Status.Success);
                                } else {
                                    LogUtils.d(TAG, " queryAndPostCard ==> isSameTimeShop ==> true ");
                                    bean.setStatus(Bean.Account_Status.Date_Same);
                                }
                            } else {
                                // dataCorrect is false when the shop rule is missing or has no
                                // periods; such a swipe is stopped by the next filter.
                                bean.setStatus(Bean.Account_Status.Data_Error);
                            }
                        } else {
                            bean.setStatus(Bean.Account_Status.Error_Times);
                        }
                    } else {
                        bean.setStatus(Bean.Account_Status.User_Delete);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .filter(bean -> {
                    // Data_Error ends the swipe here with speech and a toast; no record is
                    // written.
                    if (bean.getStatus() == Bean.Account_Status.Data_Error) {
                        hyXFSpeak(getString(R.string.data_error));
                        showToast(getString(R.string.data_error));
                        return false;
                    }
                    return true;
                })
                .observeOn(Schedulers.io())
                .doOnNext(bean -> {
                    // The full Bean is logged before any record is built, so every outcome that
                    // reaches this stage is traced.
                    LogUtils.d(TAG, " doOnNext load card flatMap doOnNext bean => " + String.valueOf(bean));

                    // 记录当次刷卡结果
                    StringBuilder logCard = new StringBuilder();
                    logCard.append("开始刷卡，卡号：")
                            .append(cardNO)
                            .append("，该卡刷卡结果信息：")
                            .append(String.valueOf(bean));
                    writeLogToLocal(Type_CardInfo, logCard.toString());

                    // A ShopAccount is built for these three outcomes so the result screen can
                    // show it. User_Delete falls through with no account attached.
                    if (bean.getStatus() == Bean.Account_Status.Success
                            || bean.getStatus() == Bean.Account_Status.Date_Same
                            || bean.getStatus() == Bean.Account_Status.Error_Times) {
                        String id = UUIDUtil.getUUID();
                        String userId = bean.getTeacherBean().user_id;
                        String cardNum = bean.getCardBean().cardNO;
                        Date now = new Date();
                        String time = simpleDateFormat.format(now);
                        float providerPrice = bean.getShopRuleInfo().providerPrice;
                        float balance;
                        if (isOut) {
                            if (mealType == 0) {
                                // The charge uses the same rule as currentCost above, so the
                                // amount checked and the amount recorded match.
                                balance = bean.getShopRuleInfo().price - bean.getShopRuleInfo().providerPrice;
                            } else {
                                balance = bean.getShopRuleInfo().price;
                            }
                        } else {
                            balance = bean.getShopRuleInfo().price - bean.getShopRuleInfo().providerPrice;
                        }
                        int roleType = bean.getTeacherBean().roleType;
                        // The photo is named after the row id, card number and user id, so each
                        // swipe's image file is unique and can be linked to its row.
                        String photo = id + "_" + cardNum + "_" + userId + ".jpg";
                        LogUtils.d("id = " + id + "  userId = " + userId + "  cardNum" +
                                " = " + cardNum + "  providerPrice = " + providerPrice + "  time = " + time + "  balance = " + balance + "" +
                                "  roleType = " + roleType + "  photo = " + photo);
                        // The photo is saved to the cache directory whatever the status. The
                        // result is only logged and does not affect the stored row.
                        boolean saveBitmap = FileUtil.saveBitmap(getPhoto(), getCacheDir().getAbsolutePath() + "/" + photo);
                        ShopAccount shopAccount = new ShopAccount(id, userId, cardNum,
                                time, photo, now.getTime(), balance, providerPrice, roleType, mealType);
                        // Only Success deducts and is stored. Date_Same and Error_Times get
                        // Failure status and stay in memory for display.
                        if (bean.getStatus() == Bean.Account_Status.Success) {
                            TeacherBean teacherBean = bean.getTeacherBean();
                            // The deduction changes only the in-memory TeacherBean. The teacher
                            // table is not written here; on the next swipe, the pending-row
                            // subtraction above is what keeps the balance current.
                            teacherBean.balance = teacherBean.balance - balance;
                            teacherBean.balance = DataFormatUtils.formatFloatLeft(2, teacherBean.balance);
                            LogUtils.d(TAG, "  doOnNext  ==> balance  1 = " + teacherBean.balance);

                            try {
                                // If this insert throws, the row is marked Failure and the record
                                // copy, the period tag and the push are all skipped.
                                accountDao.insertAccount(shopAccount);
                                shopAccount.status = ShopAccount.Account_Status.Success;
                                //                                记录添加流水情况
                                StringBuilder logCard1 = new StringBuilder();
                                logCard1.append("开始刷卡，卡号：")
                                        .append(cardNO)
                                        .append("，")
                                        .append("添加流水成功 ")
                                        .append(shopAccount);
                                writeLogToLocal(Type_CardInfo, logCard1.toString());

                                try {
//                                    消费成功后，流水添加到本地
                                    RecordAccount recordAccount = new RecordAccount();
                                    recordAccount.accountNumb = shopAccount.id;
                                    recordAccount.cardNum = shopAccount.cardNum;
                                    recordAccount.userName = teacherBean.userName;
                                    recordAccount.userId = teacherBean.user_id;
                                    recordAccount.department = teacherBean.department;
                                    recordAccount.roleTypeDesc = teacherBean.roleTypeDesc;
                                    recordAccount.roleType = teacherBean.roleType;
                                    // The balance before is rebuilt by adding the charge back. For
                                    // example, an after-balance of 3.50 and a charge of 8 give a
                                    // before-balance of 11.50.
                                    recordAccount.shopBefore = DataFormatUtils.formatFloatLeft(2, teacherBean.balance + balance);
                                    recordAccount.shopAfter = DataFormatUtils.formatFloatLeft(2, teacherBean.balance);
                                    recordAccount.shopRule = DataFormatUtils.formatFloatLeft(2, balance);
                                    recordAccount.time = shopAccount.time;
                                    recordAccount.swipeTime = shopAccount.swipeTime;
                                    recordAccount.mealType = mealType;
                                    recordAccount.periodType = bean.getShopRuleInfo().shopTimeType;
                                    recordAccount.periodTypeName = bean.getShopRuleInfo().shopTimeTypeName;

                                    // A failed record insert is only logged; the ShopAccount row
                                    // is already stored and will still be uploaded.
                                    recordDao.insertRecord(recordAccount);
                                    LogUtils.d(TAG, " queryAndPostCard   insert record to local success ==> recordAccount ==> " + recordAccount);
                                } catch (Exception e) {
                                    LogUtils.e(TAG, " queryAndPostCard  error ==> " + e.getMessage());
                                }


                                // The key userId-periodType is the same one isSameTimeShop reads.
                                // Storing the swipe time locally and pushing it lets a later swipe
                                // in this period be detected as Date_Same.
                                String cardTag = userId + "-" + bean.getShopRuleInfo().shopTimeType;
                                LogUtils.d(TAG, " queryAndPostCard success ==> " + cardTag);
                                SPUtils.getInstance(getApplication()).put(cardTag, now.getTime());

//                                将刷卡时间推送到redis服务器
                                pushCardDateToRedis(cardTag, now.getTime());
                            } catch (Exception e) {
                                LogUtils.e(TAG, " doOnNext save account exception ==> " + e);
                                shopAccount.status = ShopAccount.Account_Status.Failure;
//                                记录添加流水情况
                                StringBuilder logCard1 = new StringBuilder();
                                logCard1.append("开始刷卡，卡号：")
                                        .append(cardNO)
                                        .append("，")
                                        .append("添加流水失败 ")
                                        .append(shopAccount);
                                writeLogToLocal(Type_CardInfo, logCard1.toString());

                            }
                        } else {
                            shopAccount.status = ShopAccount.Account_Status.Failure;
                        }
                        LogUtils.d(TAG, " doOnNext save bitmap result ==> " + saveBitmap);
                        bean.setCurrentShopAccount(shopAccount);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bean -> {
                    LogUtils.d(TAG, " load queryAndPostCard ==> query success  " + String.valueOf(bean));
                    if (bean.getStatus() == Bean.Account_Status.User_Delete) {
                        showToast(getString(R.string.card_user_deleted));
                        hyXFSpeak(getString(R.string.card_user_deleted));
                        EventBus.getDefault().post(new EventProgress(true));
                    } else {
                        if (bean.getStatus() == Bean.Account_Status.Success) {
                            postAccount(0);
                        }
                        this.bean = bean;
                        onSuccess();
                        EventCardSecondBean eventCardSecondBean = new EventCardSecondBean(bean);
                        EventBus.getDefault().post(eventCardSecondBean);
                    }
                }, throwable -> {
                    LogUtils.d(TAG, " queryAndPostCard ==> query throwable  " + throwable);
                    onFailure();
                    showToast(getString(R.string.card_bad));
                    EventBus.getDefault().post(new EventProgress(true));
                }, () -> {
                    LogUtils.d(TAG, " queryAndPostCard ==> query end  ");
                });
        disposables.add(disposable);
    }

    /**
     * Replaces ruleInfo.providerPrice with the price from the first subsidy entry for this
     * roleType that has a period of type ruleInfo.shopTimeType. With no stored rule or no match,
     * the value from checkCurrentShopType is kept. The stored JSON is parsed again on every call.
     */
    private void setPriceByRoleType(int roleType, Bean.ShopRuleInfo ruleInfo) {
        String rule = SPUtils.getInstance(getApplication()).getString("SP_SERVER_SHOP_RULE_KEY");
        if (TextUtils.isEmpty(rule)) {
            return;
        }
        RuleBean ruleBean = new Gson().fromJson(rule, RuleBean.class);
        if (ruleBean != null && ruleBean.getSubsidyList() != null && ruleBean.getSubsidyList().size() > 0) {
            for (RuleBean.SubsidyListBean subsidyListBean : ruleBean.getSubsidyList()) {
                if (subsidyListBean.getRoleType() == roleType) {
                    if (subsidyListBean.getPeriodList() != null && subsidyListBean.getPeriodList().size() > 0) {
                        boolean hasPrice = false;
                        for (RuleBean.PeriodListBeanX periodListBeanX : subsidyListBean.getPeriodList()) {
                            if (periodListBeanX.getType() == ruleInfo.shopTimeType) {
                                hasPrice = true;
                                ruleInfo.providerPrice = periodListBeanX.getPrice();
                                break;
                            }
                        }
                        // The outer loop stops only once a price is found, so a later entry for
                        // the same roleType can still supply one.
                        if (hasPrice) {
                            break;
                        }
                    }
                }
            }

        }

    }

    /**
     * Returns true when the user's last swipe for this period type was today and, if the period
     * has a window, falls inside it. The last swipe time comes first from the inherited
     * getDateByCard, and from the local preference only when that returns nothing.
     */
    private boolean isSameTimeShop(String userId, int shopTimeType, String startTime, String endTime) {
//        先在redis缓存中找，没有再用本地缓存
        LogUtils.d(TAG, "  isSameTimeShop ==> params ==> userId = " + userId + "  startTime= "
                + startTime + " endTime = " + endTime);
        // Without a user id there is no key to look up, so the swipe counts as the first in this
        // period.
        if (TextUtils.isEmpty(userId)) {
            return false;
        }

        long oldTime = 0;
        String cardTag = userId + "-" + shopTimeType;
        List<String> time = getDateByCard(cardTag);
        if (time == null || time.size() == 0) {
            oldTime = SPUtils.getInstance(getApplication()).getLong(cardTag);
            LogUtils.d(TAG, "  isSameTimeShop == > from local time " + oldTime);
        } else {
            String s = time.get(0);
            if (!TextUtils.isEmpty(s)) {
                // A non-numeric value makes Long.valueOf throw. That exception ends the swipe
                // chain in its error handler.
                oldTime = Long.valueOf(s);
            }
            LogUtils.d(TAG, "  isSameTimeShop == > from redis time " + oldTime);
        }

        // No earlier swipe is known, so this counts as the first in the period.
        if (oldTime <= 0) {
            return false;
        }
        // A swipe on another day never blocks, whatever its time of day.
        boolean isSameDay = TimeUtil.isSameDay(new Date(), new Date(oldTime));
        LogUtils.d(TAG, "  isSameTimeShop ==> isSameDay = " + isSameDay);
        if (!isSameDay) {
            return false;
        }
        if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
            // Both ends of the window are inclusive. For example, a window "11:00:00" to
            // "13:00:00" with an earlier swipe at "12:15:30" returns true. A window whose start
            // sorts after its end never matches.
            String oldTimes = timeFormat.format(new Date(oldTime));
            LogUtils.d(TAG, " isSameTimeShop ==> oldTime = " + oldTimes
                    + "  startTime = " + startTime + "  endTime = " + endTime);
            LogUtils.d(TAG, " isSameTimeShop ==> not empty start  = "
                    + (oldTimes.compareTo(startTime) >= 0)
                    + "  end = " + (oldTimes.compareTo(endTime) <= 0));
            if (oldTimes.compareTo(startTime) >= 0 && oldTimes.compareTo(endTime) <= 0) {
                return true;
            }
        } else {
            // With no window, any earlier swipe today counts, and the same-day check above has
            // already passed.
            LogUtils.d(TAG, " isSameTimeShop start and end is empty time = " + oldTime);
            Date oldDate = new Date(oldTime);
            LogUtils.d(TAG, " isSameTimeShop start and end is empty date = " + oldDate);
            if (TimeUtil.isSameDay(oldDate, new Date())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Picks the meal period for the current time from the stored rule. The first period whose type
     * is not 4 and whose inclusive window contains now wins and stops the scan. A type-4 period
     * seen before that is kept as a fallback. If nothing is picked, the last period in the list is
     * used. A missing rule or empty period list returns dataCorrect false with type 4.
     */
    private Bean.ShopRuleInfo checkCurrentShopType() {
        Bean.ShopRuleInfo shopRuleInfo = new Bean.ShopRuleInfo();
        shopRuleInfo.shopTimeType = 4;
        String shopRule = SPUtils.getInstance(getApplication()).getString("SP_SERVER_SHOP_RULE_KEY");
        LogUtils.d(TAG, " checkCurrentShopType shopRule =>  " + shopRule);
        if (TextUtils.isEmpty(shopRule)) {
            shopRuleInfo.dataCorrect = false;
            return shopRuleInfo;
        }
        RuleBean ruleBean = new Gson().fromJson(shopRule, RuleBean.class);
        if (ruleBean == null || ruleBean.getPeriodList() == null || ruleBean.getPeriodList().size() == 0) {
            shopRuleInfo.dataCorrect = false;
            return shopRuleInfo;
        }

        Date now = new Date();
        String currentTime = timeFormat.format(now);
        LogUtils.d(TAG, " checkCurrentTimes ==> currentTime = " + currentTime);
        RuleBean.PeriodListBean periodInfo = null;
        for (int i = 0; i < ruleBean.getPeriodList().size(); i++) {
            RuleBean.PeriodListBean time = ruleBean.getPeriodList().get(i);
            if (time != null) {
                if (time.getType() != 4) {
                    LogUtils.d(TAG, " checkCurrentTimes ==> timeStart = " + time.getStartTime()
                            + "  timeEnd = " + time.getEndTime());
                    if (!TextUtils.isEmpty(time.getStartTime())
                            && !TextUtils.isEmpty(time.getEndTime())) {
                        // For example, with periods 06:00-09:00, 11:00-13:00 and a type-4 entry:
                        // at 12:00 the second is picked; at 10:00 the type-4 entry is.
                        if (time.getStartTime().compareTo(currentTime) <= 0 &&
                                time.getEndTime().compareTo(currentTime) >= 0) {
                            periodInfo = time;
                            break;
                        }
                    }
                } else {
                    periodInfo = time;
                }
            }
        }
        if (periodInfo == null) {
            periodInfo = ruleBean.getPeriodList().get(ruleBean.getPeriodList().size() - 1);
        }
        if (periodInfo != null) {
            shopRuleInfo.shopTimeStart = periodInfo.getStartTime();
            shopRuleInfo.shopTimeEnd = periodInfo.getEndTime();
            shopRuleInfo.shopTimeType = periodInfo.getType();
            shopRuleInfo.shopTimeTypeName = periodInfo.getTypeDesc();
            shopRuleInfo.price = periodInfo.getPrice();
            // Only the value 1 enables canOut; every other value disables it.
            shopRuleInfo.canOut = periodInfo.isCanOut() != 1 ? false : true;
            LogUtils.d(TAG, " checkCurrentTimes ==> shopRuleInfo = " + shopRuleInfo);
        }
        return shopRuleInfo;
    }

    /**
     * Uploads local RecordAccount rows returned by queryRecordAllByTime(1). On response code 200,
     * each row's id is passed to updateRecords with 1. Other codes leave the rows unchanged. An
     * empty list is still posted.
     */
    @Override
    protected void postLocalRecord() {
//        上传本地流水到服务器
        try {
            Disposable subscribe = Observable.just(1)
                    .subscribeOn(Schedulers.io())
                    .flatMap(i -> {
                        List<RecordAccount> list = recordDao.queryRecordAllByTime(1);
                        if (list == null) {
                            list = new ArrayList<>();
                        }
                        List<RecordAccount> finalList = list;
                        // finalList is the same list, captured as effectively final so the lambda
                        // below can mark each row after the server replies.
                        return postLocalRecordToServer(list)
                                .doOnNext(resultResponse -> {
                                    LogUtils.d(TAG, " postLocalRecord  resultResponse = " + resultResponse);
                                    if (resultResponse.code == 200) {
                                        if (finalList != null && finalList.size() > 0) {
                                            for (RecordAccount recordAccount : finalList) {
                                                recordDao.updateRecords(recordAccount.id, 1);
                                            }
                                        }
                                    }
                                });
                    })
                    .subscribe(resultResponse -> {
                        LogUtils.d(TAG, " postLocalRecord  subscribe resultResponse = " + String.valueOf(resultResponse));
                    }, throwable -> {
                        LogUtils.d(TAG, " postLocalRecord  subscribe throwable = " + throwable);
                    });
            disposables.add(subscribe);
        } catch (Exception e) {
            LogUtils.d(TAG, " postLocalRecord  subscribe e = " + e);
        }
    }

    /**
     * Both downloads start at once with delay 0; during a manual refresh, their reports also feed
     * the summary toast.
     */
    @Override
    protected void updateLocalData() {
        updateTeachers(0);
        updateCards(0);
    }


    /**
     * Pending rows are uploaded as soon as the network changes, with no delay.
     */
    @Override
    protected void netChanged() {
        postAccount(0);
    }

    /**
     * Running subscriptions are disposed before the superclass tears down, so no later stage
     * touches a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        if (disposables != null && disposables.size() > 0) {
            for (Disposable disposable : disposables) {
                if (disposable != null && !disposable.isDisposed()) {
                    disposable.dispose();
                }
            }
        }
        super.onDestroy();

    }
}
