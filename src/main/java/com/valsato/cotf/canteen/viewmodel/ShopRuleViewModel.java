/*
 * Fetches shop rules for the configured school from the server root URL and publishes them through
 * a LiveData field. The constructor builds the API and the repository once. Each
 * loadShopRuleFromServer call starts its own chain: the request is made on an io thread, the reply
 * is parsed with Gson and the result is set on the main thread. onCleared disposes every chain
 * still running.
 */
package com.valsato.cotf.canteen.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.valsato.cotf.canteen.api.CanteenApi;
import com.valsato.cotf.canteen.base.Constants;
import com.valsato.cotf.canteen.bean.DataResponseRuleBean;
import com.valsato.cotf.canteen.reponsitory.ShopRuleRepository;
import com.valsato.cotf.canteen.util.HostUtil;
import com.valsato.cotf.canteen.util.LogUtils;
import com.valsato.cotf.canteen.util.RetrofitUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Retrofit;

public class ShopRuleViewModel extends ViewModel {

    /**
     * Gets one value per request that runs to an end: the parsed reply, or a blank bean when the
     * body is empty or the request fails.
     */
    private MutableLiveData<DataResponseRuleBean> ruleBeanLiveData;

    private List<Disposable> disposables;

    private ShopRuleRepository shopRuleRepository;

    private static final String TAG = "ShopRuleViewModel";

    public ShopRuleViewModel() {

        ruleBeanLiveData = new MutableLiveData<>();
        disposables = new ArrayList<>();
        Retrofit retrofit = RetrofitUtils.getInterceptorRetrofit(Constants.Server_Param.ROOT_URL, 0, 0, 0, false, "");
        CanteenApi canteenApi = retrofit.create(CanteenApi.class);
        shopRuleRepository = new ShopRuleRepository(canteenApi);
    }

    /**
     * Calls are not deduplicated: each adds a new chain to the list, overlapping requests run side
     * by side, and their results arrive in completion order.
     */
    public void loadShopRuleFromServer() {

        try {
            Map map = new HashMap<>();
            map.put("schoolId", HostUtil.schoolId());


            Gson gson = new Gson();
            // just(1) only gives the chain a starting item, so the repository request is made on
            // the io thread.
            Disposable disposable = Observable.just(1)
                    .subscribeOn(Schedulers.io())
                    .flatMap(integer -> shopRuleRepository.loadShopRuleInfo(map))
                    .flatMap(responseBody -> {
                        String resultString = new String(responseBody.bytes());
                        LogUtils.d(TAG, " loadShopRuleFromServer ==> result = " + resultString);
                        if (!TextUtils.isEmpty(resultString)) {
                            // A body of literal JSON null makes just receive null, which RxJava
                            // rejects with an exception. That exception lands in the error handler
                            // and yields a blank bean.
                            return Observable.just(gson.fromJson(resultString, DataResponseRuleBean.class));
                        } else {
                            return Observable.just(new DataResponseRuleBean());
                        }

                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(dataResponseRuleBean -> {
                        LogUtils.d(TAG, " loadShopRuleFromServer ==> subscribe ==> dataResponseRuleBean = " + String.valueOf(dataResponseRuleBean));
                        ruleBeanLiveData.setValue(dataResponseRuleBean);
                    }, throwable -> {
                        LogUtils.d(TAG, " loadShopRuleFromServer ==> subscribe ==> throwable = " + throwable.getMessage());
                        ruleBeanLiveData.setValue(new DataResponseRuleBean());
                    }, () -> LogUtils.d(TAG, " loadShopRuleFromServer ==> subscribe ==> end "));
            disposables.add(disposable);
        } catch (Exception e) {
            LogUtils.d(TAG, " loadShopRuleFromServer ==>  Exception = " + e.getMessage());
        }
    }


    public LiveData<DataResponseRuleBean> getRuleBeanLiveData() {
        return ruleBeanLiveData;
    }


    @Override
    protected void onCleared() {
        if (disposables != null && disposables.size() > 0) {
            for (Disposable disposable : disposables) {
                if (disposable != null && !disposable.isDisposed()) {
                    disposable.dispose();
                }
            }
        }
        super.onCleared();
    }
}
