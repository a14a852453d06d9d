/*
 * Application subclass that, on start, sets logging from the build flag, opens the Room database
 * and stores itself as the static instance. It also holds a process-wide network-connected flag
 * that other code sets and reads.
 */
package com.valsato.cotf.canteen;

import com.valsato.cotf.canteen.dao.AppDatabase;
import com.valsato.cotf.canteen.util.LogUtils;
import com.valsato.icompusservice.CatchApplication;

public class BaseApplication extends CatchApplication {


    private static BaseApplication instance;

    private boolean netConnect;

    private AppDatabase mAppDatabase;

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.init(BuildConfig.LogOpen);

        // The database is opened before instance is assigned, so getAppDatabase already has a
        // value when getInstance returns this object.
        initDatabase();
        instance = this;
    }

    public static BaseApplication getInstance() {
        if (null == instance) {
            instance = new BaseApplication();
        }
        return instance;
    }

    public Boolean getNetConnect() {
        return netConnect;
    }

    /**
     * The field is a primitive boolean, so a null argument throws NullPointerException on
     * unboxing; until first set, getNetConnect returns false.
     */
    public void setNetConnect(Boolean netConnect) {
        this.netConnect = netConnect;
    }

    private void initDatabase() {
        mAppDatabase = AppDatabase.initRoomDatabase(this);
    }

    public AppDatabase getAppDatabase() {
        return mAppDatabase;
    }

}
