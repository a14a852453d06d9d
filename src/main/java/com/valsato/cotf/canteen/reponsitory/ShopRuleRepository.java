/*
 * Forwards a rule-info query map, unchanged, to the API object given at construction.
 */
package com.valsato.cotf.canteen.reponsitory;

import com.valsato.cotf.canteen.api.CanteenApi;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.ResponseBody;

public class ShopRuleRepository {
    private CanteenApi canteenApi;

    public ShopRuleRepository(CanteenApi canteenApi) {
        this.canteenApi = canteenApi;
    }

    public Observable<ResponseBody> loadShopRuleInfo(Map map) {
        return canteenApi.loadShopRuleInfo(map);
    }
}
