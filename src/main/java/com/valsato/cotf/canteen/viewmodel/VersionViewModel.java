/*
 * Polls a remote version descriptor on a fixed interval and passes newer builds to
 * HYUpdateManager. loadVersion fetches a named JSON file through VersionRepository on every online
 * tick. It stores any non-empty redis value in shared preferences and starts the update flow when
 * the remote versionCode is above this build's. Request failures skip that tick, so polling
 * continues. onCleared disposes the pollers and destroys the last update manager created.
 */
package com.valsato.cotf.canteen.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.text.TextUtils;

import com.valsato.cotf.canteen.BaseApplication;
import com.valsato.cotf.canteen.BuildConfig;
import com.valsato.cotf.canteen.api.CanteenApi;
import com.valsato.cotf.canteen.bean.VersionBean;
import com.valsato.cotf.canteen.reponsitory.VersionRepository;
import com.valsato.cotf.canteen.util.LogUtils;
import com.valsato.cotf.canteen.util.RetrofitUtils;
import com.valsato.cotf.canteen.util.SPUtils;
import com.valsato.cotf.updatelib.HYUpdateManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class VersionViewModel extends ViewModel {

    private static final String TAG = "VersionViewModel";

    /**
     * Created in the constructor; loadVersion does not set it.
     */
    private LiveData<VersionBean> versionBeanLiveData;
    private List<Disposable> disposables;
    /**
     * Replaced each time a newer version is found; only the latest instance receives onDestroy in
     * onCleared.
     */
    private HYUpdateManager hyUpdateManager;


    public VersionViewModel(){
        versionBeanLiveData = new MutableLiveData<>();
        this.disposables = new ArrayList<>();
    }




    /**
     * Each call starts another independent poller and adds it to disposables.
     */
    public void loadVersion(){
        LogUtils.d (TAG, "load version ");
        CanteenApi apis = RetrofitUtils.getInterceptorRetrofit("https://cdn.updates.example/apps/version/",0,0,0,false,"").create(CanteenApi.class);
        VersionRepository repository = new VersionRepository(apis);
        // The first tick comes 10 s after subscribing, then every 300 s, so checks happen at 10 s,
        // 310 s, 610 s and so on. Ticks are dropped while there is no network.
        Disposable disposable = Observable.interval(10,300, TimeUnit.SECONDS)
                .filter(aLong -> BaseApplication.getInstance().getNetConnect())
                .subscribeOn(Schedulers.io())
                .flatMap(aLong -> {
                    LogUtils.d (TAG, "load version ==>  VersionPath = canteen-version-nhsyxx.json" );
                    // A failed request only skips this check; the next tick asks again.
                    return repository.loadVersion("canteen-version-nhsyxx.json")
                            .doOnError(throwable -> LogUtils.d (TAG, "loadVersion ==>flatMap ==>  throwable = " + throwable))
                            .onErrorResumeNext(Observable.empty());
                })
                .filter(versionBean -> {
                    LogUtils.d (TAG, "loadVersion ==>filter ==>  data = " + String.valueOf(versionBean));
                    // The filter always passes; it stores a non-empty redis value under
                    // SP_REDIS_KEY. A null or empty value leaves the stored one unchanged.
                    if (!TextUtils.isEmpty(versionBean.redis)){
                        SPUtils.getInstance(BaseApplication.getInstance()).put("SP_REDIS_KEY",versionBean.redis);
                    }
                    return true;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(versionBean -> {
                    LogUtils.d (TAG, "loadVersion ==>doOnNext ==>  versionBean = " + String.valueOf(versionBean));
                    // Only a strictly newer remote build starts an update. For example, a remote
                    // versionCode of 6 against local 5 calls judgeVersion with the file name
                    // "canteen6.apk"; equal codes do nothing.
                    if (BuildConfig.VERSION_CODE<versionBean.versionCode){
                        hyUpdateManager = new HYUpdateManager();
                        hyUpdateManager.judgeVersion(
                                versionBean.versionCode,
                                BuildConfig.VERSION_CODE,
                                versionBean.versionName,
                                BuildConfig.VERSION_NAME,
                                versionBean.url,
                                BaseApplication.getInstance(),
                                "canteen" + versionBean.versionCode + ".apk"
                        );
                    }
                })
                .subscribe(versionBean -> {
                    LogUtils.d (TAG, "loadVersion ==>doOnNext ==>  data = " + String.valueOf(versionBean));
                }, throwable -> {
                    LogUtils.d (TAG, "loadVersion ==>doOnNext ==>  throwable = " + throwable);
                });
        if (disposables!=null){
            disposables.add(disposable);
        }
    }

    @Override
    protected void onCleared() {
        // Disposing stops the interval, so no further checks or update prompts start after the
        // ViewModel is cleared.
        if (disposables!=null&&disposables.size()>0){
            for (Disposable disposable : disposables) {
                if (disposable!=null&&!disposable.isDisposed()){
                    disposable.dispose();
                }
            }
        }
        if (hyUpdateManager!=null){
            hyUpdateManager.onDestroy();
        }
        super.onCleared();
    }
}
