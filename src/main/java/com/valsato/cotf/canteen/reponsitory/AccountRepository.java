/*
 * Prepares and sends an upload of locally stored shop accounts. It copies schoolId and sign from
 * the request headers, adds the device id, and turns each account's photo from a cache file name
 * into a JPEG data URI. It then serializes the list to JSON under paramsStr and hands the map to
 * the API. The accounts passed in are changed in place, so afterwards their photo fields no longer
 * name files.
 */
package com.valsato.cotf.canteen.reponsitory;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.valsato.cotf.canteen.BaseApplication;
import com.valsato.cotf.canteen.api.CanteenApi;
import com.valsato.cotf.canteen.base.BaseParam;
import com.valsato.cotf.canteen.bean.ShopAccount;
import com.valsato.cotf.canteen.util.DeviceUuid;
import com.valsato.cotf.updatelib.FileUtil;
import com.valsato.cotf.canteen.util.LogUtils;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

public class AccountRepository {

    public Observable<ResponseBody> postLocalAccount(@NonNull CanteenApi canteenApi,
                                                     @NonNull BaseParam baseParam,
                                                     @NonNull List<ShopAccount> accounts) {
        Map<String, String> map = new HashMap<>();
        // The header value is cast to String, and a missing header puts a null value into the map.
        map.put("schoolId", (String) baseParam.getHeaders().get("schoolId"));
        map.put("sign", (String) baseParam.getHeaders().get("sign"));
        map.put("deviceId", DeviceUuid.getDeviceId(BaseApplication.getInstance()));
        for (ShopAccount account : accounts) {
            try {
                // The photo field is read as a file name under the app cache directory, so "a.jpg"
                // reads cacheDir + "/a.jpg".
                String base64Str = FileUtil.fileToBase64(BaseApplication.getInstance().getCacheDir().getAbsolutePath() + "/" + account.photo);
                if (!TextUtils.isEmpty(base64Str)) {
                    // Each '+' in the Base64 text becomes %2B, so a form decoder that turns '+'
                    // into a space still gives back '+'.
                    account.photo = "data:image/jpeg;base64," + base64Str.replace("+", "%2B");
                    LogUtils.d(" AccountViewModel doOnNext set photo ==> " + account.photo);
                } else {
                    account.photo = "";
                }
            } catch (Exception e) {
                LogUtils.e(" AccountViewModel doOnNext save account exception ==> " + e);
                // A failed read clears the photo just like an empty one, so a cache file name is
                // never uploaded.
                account.photo = "";
            }
        }
        // Only fields marked @Expose are written.
        String paramsStr =
                new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(accounts);
        // This must come after the loop, because the JSON is taken from the accounts whose photos
        // were already rewritten.
        map.put("paramsStr", paramsStr);
        LogUtils.d("AccountResponsitory", " postLocalAccount ==> map = " + map);
        return canteenApi.postShopAccount(map);
    }
}
