/*
 * Uploads locally stored shop account rows to a server and deletes them from the local database
 * once the server accepts them, reporting outcomes through two LiveData fields. postLocalAccount
 * builds one RxJava chain: it waits a delay, checks the network, reads the rows through the DAO,
 * posts them through the repository and then deletes the accepted rows. The chain switches between
 * io and main threads, so every LiveData value is set on the main thread. A failed chain calls
 * postLocalAccount again, and each call first disposes the previous chain.
 */
package com.valsato.cotf.canteen.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.valsato.cotf.canteen.BaseApplication;
import com.valsato.cotf.canteen.api.CanteenApi;
import com.valsato.cotf.canteen.base.BaseParam;
import com.valsato.cotf.canteen.base.Constants;
import com.valsato.cotf.canteen.bean.HelpResponseAccount;
import com.valsato.cotf.canteen.bean.ShopAccount;
import com.valsato.cotf.canteen.dao.AccountDao;
import com.valsato.cotf.canteen.exception.ApiException;
import com.valsato.cotf.canteen.exception.ExceptionEngine;
import com.valsato.cotf.canteen.reponsitory.AccountRepository;
import com.valsato.cotf.updatelib.FileUtil;
import com.valsato.cotf.canteen.util.LogUtils;
import com.valsato.cotf.canteen.util.RetrofitUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;

public class AccountViewModel extends ViewModel {

    /**
     * Prefix for every entry this class writes to the local log file; writeLogToLocal joins it to
     * the text with an underscore.
     */
    private String Type_AccountInfo = "Type_AccountInfo";

    private AccountRepository accountRepository;

    /**
     * Gets each upload outcome: an empty code-200 result when nothing is stored, the server reply
     * (parsed or blank), or an error result carrying the mapped exception.
     */
    private MutableLiveData<HelpResponseAccount> responseAccountLiveData;

    /**
     * Set to false only when the network check fails. Set to true when a run ends without an error
     * reaching the subscriber, so a server reply with another code still ends in true.
     */
    private MutableLiveData<Boolean> accountPostResult;

    private List<Disposable> disposables;

    private Gson gson = new Gson();

    private AccountDao accountDao;

    /**
     * Chain started by the latest call. The next call disposes it first, cancelling a pending
     * delay or request.
     */
    private Disposable curDisposable;

    //按照规定的格式获取
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public AccountViewModel() {
        accountRepository = new AccountRepository();
        responseAccountLiveData = new MutableLiveData<>();
        accountPostResult = new MutableLiveData<>();
        disposables = new ArrayList<>();
        accountDao = BaseApplication.getInstance().getAppDatabase().accountDao();
    }


    /**
     * Schedules one upload run after baseParam's delay in milliseconds. Rows are deleted only
     * after a code-200 reply with a non-empty list, so rejected or failed uploads leave them
     * stored for a later run. On error, baseParam's delay is overwritten and the same object is
     * reused for the restarted run.
     */
    public void postLocalAccount(BaseParam baseParam) throws Exception {

        if (curDisposable != null && !curDisposable.isDisposed()){
            curDisposable.dispose();
        }
        // On the first call curDisposable is null and nothing is removed; later this drops the old
        // chain, so the list never holds more than one entry.
        disposables.remove(curDisposable);

        LogUtils.d(" ==postLocalAccount  postLocalAccount ==> start " + " getHost ==> " + baseParam.getHost());

        LogUtils.d(" ==postLocalAccount  postLocalAccount ==> start " + " getDelayTime ==> " + baseParam.getDelayTime());

        Retrofit retrofit = RetrofitUtils.getDefaultRetrofit(baseParam.getHost(), 0, 0, 0);

        CanteenApi canteenApi = retrofit.create(CanteenApi.class);

        try {

            // Set when this run stops for want of a network, so that its completion keeps the
            // false posted for it.
            final boolean[] offline = {false};
            // The timer emits once and then completes, so a run filtered out at any stage below
            // still reaches the completion handler, without an item.
            curDisposable = Observable.timer(baseParam.getDelayTime(), TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .switchMap(aLong -> Observable.just(BaseApplication.getInstance().getNetConnect()))
                    .observeOn(AndroidSchedulers.mainThread())
                    .filter(netconnect -> {
                        if (!netconnect) {
                            offline[0] = true;
                            accountPostResult.setValue(netconnect);
                        }
                        return netconnect;
                    })
                    .observeOn(Schedulers.io())
                    .flatMap(netconnect -> {
                        List<ShopAccount> shopAccounts;
                        // If the log write after a successful load throws, the loaded rows are
                        // replaced by an empty list too, so the run reports nothing to upload and
                        // the rows stay stored.
                        try {
                            shopAccounts = accountDao.loadShopAccount();

                            String shopAccountInfo = "";
                            if (shopAccounts != null) {
                                shopAccountInfo = new Gson().toJson(shopAccounts);
                            }
                            shopAccountInfo = simpleDateFormat.format(new Date()) + "  :" + shopAccountInfo;
                            writeLogToLocal(Type_AccountInfo, "开始上传流水，" + shopAccountInfo);
                        } catch (Exception e) {
                            LogUtils.d(" AccountViewModel  postLocalAccount ==> shopAccounts ==e =>" + e);
                            e.printStackTrace();
                            shopAccounts = new ArrayList<>();
                        }
                        return Observable.just(shopAccounts);
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .filter(shopAccounts -> {
                        if (shopAccounts != null && shopAccounts.size() > 0) {
                            LogUtils.d(" AccountViewModel  postLocalAccount ==> shopAccounts>0  ");
                            return true;
                        } else {
                            LogUtils.d(" AccountViewModel  postLocalAccount ==> shopAccounts ==0 nothing ");
                            HelpResponseAccount helpResponseAccount = new HelpResponseAccount();
                            helpResponseAccount.code = 200;
                            helpResponseAccount.shopAccounts = new ArrayList<>();
                            responseAccountLiveData.setValue(helpResponseAccount);
                            accountPostResult.setValue(true);
                            return false;
                        }
                    })
                    .observeOn(Schedulers.io())
                    .flatMap(shopAccounts -> {
                                LogUtils.d(" AccountViewModel  postLocalAccount ==> flatMap  ");
                                // This catch covers only exceptions thrown while the request
                                // observable is built; errors from the request itself flow down to
                                // retry.
                                try {
                                    return accountRepository.postLocalAccount(canteenApi, baseParam, shopAccounts)
                                            .flatMap(responseBody -> {
                                                String resultString = new String(responseBody.bytes());
                                                if (!TextUtils.isEmpty(resultString)) {
                                                    try {
                                                        // A reply of literal JSON null parses to null, and
                                                        // the assignment below then throws, so it ends up as
                                                        // a blank result like any other parse failure.
                                                        HelpResponseAccount helpResponseAccount = gson.fromJson(resultString, HelpResponseAccount.class);
                                                        // The list that was sent is attached, not one from
                                                        // the reply, so the later delete uses the ids of the
                                                        // posted local rows.
                                                        helpResponseAccount.shopAccounts = shopAccounts;
                                                        return Observable.just(helpResponseAccount);
                                                    } catch (Exception e) {
                                                        LogUtils.e(" AccountViewModel  postLocalAccount ==> flatMap   e ==> " + e);
                                                        return Observable.just(new HelpResponseAccount());
                                                    }
                                                } else {
                                                    LogUtils.e(" AccountViewModel  postLocalAccount ==> flatMap  load nothing ! ");
                                                    return Observable.just(new HelpResponseAccount());
                                                }
                                            });
                                } catch (Exception e) {
                                    LogUtils.e(" AccountViewModel  postLocalAccount ==>Exception e " + e);
                                    writeLogToLocal(Type_AccountInfo, "上传流水结束，流水数据,异常 exception = " + e.getMessage());
                                    return Observable.just(new HelpResponseAccount());
                                }
                            }

                    )
                    .retry(2)
                    .observeOn(AndroidSchedulers.mainThread())
                    .filter(helpResponseAccount -> {
                        LogUtils.d(" AccountViewModel  postLocalAccount ==> helpResponseAccount = " + String.valueOf(helpResponseAccount));
                        if (helpResponseAccount == null || helpResponseAccount.shopAccounts == null || helpResponseAccount.shopAccounts.size() <= 0
                                || helpResponseAccount.code != 200) {
                            responseAccountLiveData.setValue(helpResponseAccount);
                            return false;
                        }
                        return true;
                    })
                    .observeOn(Schedulers.io())
                    .doOnNext(helpResponseAccount -> {
                        writeLogToLocal(Type_AccountInfo, "上传流水结束，流水数据：" + String.valueOf(helpResponseAccount));
                        List ids = new ArrayList<>();
                        for (ShopAccount shopAccount : helpResponseAccount.shopAccounts) {
                            ids.add(shopAccount.id);
                        }
                        accountDao.deleteAccountByIds(ids);
                        writeLogToLocal(Type_AccountInfo, "上传流水结束，删除本地流水数据：" + ids);
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(responseAccount -> {
                        LogUtils.d(" AccountViewModel  postLocalAccount ==> subscribe  success ==> response = " + String.valueOf(responseAccount));
                        responseAccountLiveData.setValue(responseAccount);
                        accountPostResult.setValue(true);

                    }, throwable -> {
                        LogUtils.e(" AccountViewModel  postLocalAccount ==> subscribe  error ==> throwable = " + throwable);
                        // On failure, Error_code (10001) and the mapped exception are published. A
                        // new upload is then scheduled with interval_time_push as its delay.
                        ApiException e = ExceptionEngine.handleException(throwable, "");
                        HelpResponseAccount helpResponseAccount = new HelpResponseAccount();
                        helpResponseAccount.exception = e;
                        helpResponseAccount.code = HelpResponseAccount.ERROR_CODE.Error_code;
                        responseAccountLiveData.setValue(helpResponseAccount);
                        baseParam.setDelayTime((int) Constants.Request_Param.interval_time_push);
                        // The restarted run disposes and unlists this finished chain before
                        // tracking its own, and the log line below is written after it is
                        // scheduled.
                        postLocalAccount(baseParam);
                        writeLogToLocal(Type_AccountInfo, "上传流水结束，流水数据,异常 throwable = " + throwable.getMessage());
                    }, () -> {
                        LogUtils.d(" AccountViewModel  postLocalAccount ==> subscribe  end = ");
                        if (!offline[0]) {
                            accountPostResult.setValue(true);
                        }
                    });
            disposables.add(curDisposable);
        } catch (Exception e) {
            LogUtils.d(" AccountViewModel  postLocalAccount ==> subscribe e = " + e);
        }

    }


    public LiveData<HelpResponseAccount> getResponseAccountLiveData() {
        return responseAccountLiveData;
    }

    public MutableLiveData<Boolean> getAccountPostResult() {
        return accountPostResult;
    }

    /**
     * Disposes the chain this model started last. It may have finished already, and disposing it
     * then has no effect.
     */
    @Override
    protected void onCleared() {
        // Because each postLocalAccount call removes the previous chain before adding its own,
        // this disposes at most the chain from the latest call.
        if (disposables != null) {
            for (Disposable disposable : disposables) {
                if (disposable != null && !disposable.isDisposed()) {
                    disposable.dispose();
                }
            }
        }
        super.onCleared();
    }

    private void writeLogToLocal(String type, String logInfo) {
        FileUtil.writeContentToFile(type + "_" + logInfo);
    }
}
