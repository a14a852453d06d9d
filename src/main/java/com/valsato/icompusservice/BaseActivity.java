package com.valsato.icompusservice;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
    /**
     * Makes the calling activity's class the one relaunched after an uncaught crash; the handler
     * is a singleton, so the most recent caller wins.
     */
    public void setCrashConfig(){
        CrashHandler.getInstance().init(this,getClass());
    }
    /**
     * Starts both services, which watch and restart each other; only ServiceFirst gets the "send"
     * extra, set to false.
     */
    public void startMonitorService(){
        Intent intent = new Intent(BaseActivity.this, ServiceFirst.class);
        intent.putExtra("send",false);
        startService(intent);
        startService(new Intent(BaseActivity.this, ServiceSecond.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((CatchApplication)getApplication()).addActivity(BaseActivity.this);
    }
    public void stopMonitorService(){
        stopService(new Intent(BaseActivity.this, ServiceFirst.class));
        stopService(new Intent(BaseActivity.this, ServiceSecond.class));
    }

    /**
     * Unregisters from the application before super.onDestroy, mirroring the registration done in
     * onCreate.
     */
    @Override
    protected void onDestroy() {
        ((CatchApplication)getApplication()).removeActivity(BaseActivity.this);
        super.onDestroy();
    }
}
