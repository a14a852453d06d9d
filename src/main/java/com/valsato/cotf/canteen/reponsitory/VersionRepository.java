package com.valsato.cotf.canteen.reponsitory;

import com.valsato.cotf.canteen.api.CanteenApi;
import com.valsato.cotf.canteen.bean.VersionBean;

import io.reactivex.Observable;

public class VersionRepository {
    private CanteenApi canteenApi;

    public VersionRepository(CanteenApi canteenApi) {
        this.canteenApi = canteenApi;
    }

    /**
     * Passes url straight to the API; nothing is cached here.
     */
    public Observable<VersionBean> loadVersion(String url) {
        return canteenApi.checkVersion(url);
    }
}
