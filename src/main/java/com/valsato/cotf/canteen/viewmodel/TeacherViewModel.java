/*
 * Runs delayed, one-shot syncs of teacher accounts and card records from the canteen server into
 * the local database, and publishes the outcome through LiveData. Each load method builds a
 * CanteenApi for the host in BaseParam and waits the given delay. It checks connectivity, fetches
 * through TeacherRepository and parses the body with Gson, retrying failed requests. It then
 * writes the rows on the io thread, records the server's systemTime in shared preferences, and
 * sets the state and list LiveData on the main thread. Teacher sync also caches each teacher's
 * photo on disk. A sync that still fails after its retries reschedules itself, and onCleared
 * disposes whatever is pending.
 */
package com.valsato.cotf.canteen.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.valsato.cotf.canteen.BaseApplication;
import com.valsato.cotf.canteen.api.CanteenApi;
import com.valsato.cotf.canteen.base.BaseParam;
import com.valsato.cotf.canteen.base.Constants;
import com.valsato.cotf.canteen.bean.CardBean;
import com.valsato.cotf.canteen.bean.HelpResponse;
import com.valsato.cotf.canteen.bean.HelpResponseCard;
import com.valsato.cotf.canteen.bean.TeacherBean;
import com.valsato.cotf.canteen.dao.AccountDao;
import com.valsato.cotf.canteen.dao.CardDao;
import com.valsato.cotf.canteen.dao.TeacherDao;
import com.valsato.cotf.canteen.reponsitory.TeacherRepository;
import com.valsato.cotf.canteen.util.BitmapUtil;
import com.valsato.cotf.updatelib.FileUtil;
import com.valsato.cotf.canteen.util.LogUtils;
import com.valsato.cotf.canteen.util.MD5Util;
import com.valsato.cotf.canteen.util.RetrofitUtils;
import com.valsato.cotf.canteen.util.SPUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

@SuppressWarnings("all")
public class TeacherViewModel extends ViewModel {

    /**
     * Prefix for every line written by writeLogToLocal, so entries come out as "Type_ServerInfo_"
     * followed by the message.
     */
    private String  Type_ServerInfo = "Type_ServerInfo";


    /**
     * Handle of the current teacher chain. loadTeachers disposes and replaces it, so this
     * ViewModel runs at most one teacher sync at a time.
     */
    private Disposable loadTeacherDisposable;
    /**
     * Handle of the current card chain, replaced by loadCards in the same way.
     */
    private Disposable loadCardDisposable;
    private Gson       gson;

    /**
     * Subscriptions for onCleared to dispose. Each load method removes its old handle before
     * adding the new one, so the list holds at most one teacher and one card handle.
     */
    private List<Disposable> disposables;

    private MutableLiveData<List<TeacherBean>> teacherList;
    private MutableLiveData<List<CardBean>>    cardList;
    /**
     * True after a 200 response with data and a non-null account list. False when offline, on a
     * failed or empty response, or after a terminal error.
     */
    private MutableLiveData<Boolean>           teacherState;
    /**
     * True after a 200 response with a non-null result, false otherwise, including when offline or
     * after a terminal error.
     */
    private MutableLiveData<Boolean>           cardState;

    /**
     * DAOs are taken from the application database when the ViewModel is created. The sync chains
     * call them on the io thread.
     */
    private TeacherDao   teacherDao   = BaseApplication.getInstance().getAppDatabase().teacherDao();
    private CardDao      cardDao      = BaseApplication.getInstance().getAppDatabase().cardDao();
    private AccountDao   accountDao   = BaseApplication.getInstance().getAppDatabase().accountDao();
    private TeacherRepository repository;


    public TeacherViewModel(){
        disposables = new ArrayList<>();
        teacherList = new MutableLiveData<>();
        cardList = new MutableLiveData<>();
        teacherState = new MutableLiveData<>();
        cardState = new MutableLiveData<>();
        gson = new Gson();
        repository = new TeacherRepository();
    }


    /**
     * Starts one delayed teacher sync and cancels any earlier one still pending or running.
     * Example: with getDelayTime() of 5000, nothing happens for 5 s, then connectivity is checked
     * and the request is sent. The error handler below mutates the same baseParam, setting its
     * delay, and reuses it.
     */
    public void loadTeachers(BaseParam baseParam) throws Exception {
        LogUtils.d(" ==loadTeachers  loadTeachers ==> start  getHost ==> "+baseParam.getHost());
        LogUtils.d(" ==loadTeachers  loadTeachers ==> start  getDelayTime ==> "+baseParam.getDelayTime());
        // Disposing first stops a pending timer or an in-flight request from delivering stale
        // results after the new chain starts.
        if (loadTeacherDisposable!=null&&!loadTeacherDisposable.isDisposed()){
            loadTeacherDisposable.dispose();
        }
        disposables.remove(loadTeacherDisposable);
        // A new API client is built on every call, so a host changed in baseParam is used from the
        // next sync on.
        CanteenApi canteenApi = RetrofitUtils.getInterceptorRetrofit(baseParam.getHost(),0,0,0,true,null).create(CanteenApi.class);
        LogUtils.d("loadTeachers start ");
        // timer emits a single tick and completes, so each call makes one attempt; further
        // attempts come only from retry and the error handler.
        loadTeacherDisposable = Observable.timer(baseParam.getDelayTime(), TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .switchMap(aLong->{
                    return Observable.just(BaseApplication.getInstance().getNetConnect());
                })
                .observeOn(AndroidSchedulers.mainThread())
                .filter(aBoolean -> {
                    if (!aBoolean){
                        teacherState.setValue(aBoolean);
                    }
                    return aBoolean;
                })
                .observeOn(Schedulers.io())
                .flatMap(aBoolean -> {
                    LogUtils.d ("loadTeachers ===> flatMap ==loadTeachers ");
                    // The try only covers building the request. Network errors arrive later as
                    // onError and are handled by retry, not by this catch.
                    try {
                        writeLogToLocal(Type_ServerInfo,"开始拉去服务器用户："+"时间 = " + new Date());
                        return repository.loadTeachers(canteenApi,baseParam).flatMap(new Function<ResponseBody, ObservableSource<HelpResponse>>() {
                            @Override
                            public ObservableSource<HelpResponse> apply(ResponseBody responseBody) throws Exception {
                                // The body is read fully and decoded with the platform default
                                // charset. An empty body becomes an empty HelpResponse instead of
                                // an error, so the chain still emits and the checks below decide
                                // the outcome.
                                String s = new String(responseBody.bytes());
                                if (TextUtils.isEmpty(s)){
                                    return Observable.just(new HelpResponse());
                                }
                                return Observable.just(s).switchMap(new Function<String, ObservableSource<HelpResponse>>() {
                                    @Override
                                    public ObservableSource<HelpResponse> apply(String s) throws Exception {
                                        LogUtils.d ("loadTeachers ===> flatMap ==loadTeachers  success  s ==> " + s);
                                        // Malformed JSON is caught and replaced with an empty
                                        // HelpResponse. Parse failures therefore never trigger
                                        // retry; only request errors do.
                                        try{
                                            HelpResponse helpResponse = gson.fromJson(s,HelpResponse.class);
                                            LogUtils.d ("loadTeachers ===> flatMap ==loadTeachers  success  helpResponse ==> " + helpResponse);
                                            return Observable.just(helpResponse);
                                        }catch (Exception e){
                                            return Observable.just(new HelpResponse());
                                        }
                                    }
                                });
                            }
                        });
                    }catch (Exception e){
                        LogUtils.e ("loadTeachers ===> flatMap ==loadTeachers  Exception  s ==> " + e);
                        return Observable.just(new HelpResponse());
                    }
                })
                .retry(3)
                .doOnNext(helpResponse -> {
                    // Rows are written only for code 200 with non-null data. This step runs on the
                    // io thread, so the DAO calls stay off the main thread.
                    if (helpResponse!=null&&helpResponse.code == 200&&helpResponse.data!=null){
                        writeLogToLocal(Type_ServerInfo,"开始拉去服务器用户： 成功 ");
                        List<TeacherBean> teacherBeans = helpResponse.data.accountList;
                        if (teacherBeans!=null&&teacherBeans.size()>0){
                            // A DAO exception ends the loop early but keeps rows already written.
                            // The exception is logged, not rethrown, so the chain goes on and the
                            // sync time is still stored.
                            try{
                                LogUtils.d ("loadTeachers ==> switchMap ==> insert teachers info -->start ");
                                for (TeacherBean newBean : teacherBeans){
                                    LogUtils.d ("loadTeachers ==> switchMap ==> insert teachers server teacher " + newBean);
                                    // When a row with this user_id already exists, deleteTeacher
                                    // runs before insertTeacher; new teachers are only inserted.
                                    TeacherBean localTeacher = teacherDao.loadTeacherBean(newBean.user_id);
                                    if (localTeacher != null){
                                        LogUtils.d ("loadTeachers ==> switchMap ==> delete teachers server localTeacher " + localTeacher);
                                        teacherDao.deleteTeacher(newBean);
                                    }
                                    LogUtils.d ("loadTeachers ==> switchMap ==> insert teachers server localTeacher " + localTeacher);
                                    teacherDao.insertTeacher(newBean);
                                    LogUtils.d ("loadTeachers ==> calculate  the teacher times == > " + newBean);
                                }
                            }catch (Exception e){
                                LogUtils.e ("loadTeachers ==> switchMap ==> e = " +  e);
                            }
                        }
                        // The server's systemTime is stored whenever data is present, even when
                        // accountList is null or empty.
                        SPUtils.getInstance("SP_TABLE_INFO",
                                BaseApplication.getInstance())
                                .put("SP_TEACHER_SYNC_TIME_KEY", helpResponse.data.systemTime);
                    }else{
                        writeLogToLocal(Type_ServerInfo,"开始拉去服务器用户： 失败 ");
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .switchMap(new Function<HelpResponse, ObservableSource<ArrayList<TeacherBean>>>() {
                    @Override
                    public ObservableSource<ArrayList<TeacherBean>> apply(HelpResponse helpResponse) throws Exception {
                        // Maps the response to the list to publish. For example, a 200 response
                        // with data but a null accountList first sets teacherState to true, then
                        // falls through, sets it to false and emits an empty list.
                        if (helpResponse!=null&&helpResponse.code == 200){
                            if (helpResponse.data!=null){
                                teacherState.setValue(true);
                                ArrayList<TeacherBean> accountList = helpResponse.data.accountList;
                                if (accountList!=null){
                                    return Observable.just(accountList);
                                }
                            }
                        }
                        teacherState.setValue(false);
                        return Observable.just(new ArrayList<>());
                    }
                })
                .doOnNext(new Consumer<ArrayList<TeacherBean>>() {
                    @Override
                    public void accept(ArrayList<TeacherBean> teacherBeans) throws Exception {
                        //保存教职工照片
                        if (teacherBeans!=null&&teacherBeans.size()>0){
                            for (TeacherBean teacherBean : teacherBeans) {
                                if (teacherBean!=null&&!TextUtils.isEmpty(teacherBean.photo)){
                                    LogUtils.d ("TeacherViewModel", "  dteacherBean  ==> " + teacherBean.photo);
                                    try{
                                        final String path = FileUtil.getSystemFullPathWithFileName("Teacher_Photo");
                                        File dir = new File(path);
                                        // The directory is created only when the path does not
                                        // exist yet.
                                        if (!dir.exists()) {
                                            if (!dir.isDirectory()){
                                                dir.mkdirs();
                                            }
                                        }
                                        LogUtils.d ("TeacherViewModel", "  dir.isDirectory()  ==> " + dir.isDirectory());
                                        // The file is named by the MD5 hex digest of the photo
                                        // URL. The same URL maps to the same file, and a changed
                                        // URL starts a new download.
                                        final File file = new File(dir, MD5Util.hexdigest(teacherBean.photo));
                                        // Any existing file is treated as already saved and
                                        // skipped, including an empty placeholder whose download
                                        // is still running.
                                        if (!file.exists()&&!file.isFile()){
                                            LogUtils.d ("TeacherViewModel", "   start download pic  url = " + teacherBean.photo);
                                            // The empty placeholder is created before the download
                                            // starts, so a sync that runs while Glide is still
                                            // loading does not request the same photo again.
                                            file.createNewFile();
                                            Glide.with(BaseApplication.getInstance())
                                                    .asBitmap()
                                                    .load(teacherBean.photo)
                                                    .into(new SimpleTarget<Bitmap>() {
                                                        @Override
                                                        public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                                                            if (bitmap!=null){
                                                                // The loaded bitmap passes through
                                                                // BitmapUtil.decodeBitmap at its own size with the
                                                                // given colour and is saved to the placeholder path.
                                                                // A failed save deletes the file, so the next sync
                                                                // tries the photo again.
                                                                boolean isSave = FileUtil.saveBitmap(BitmapUtil.decodeBitmap(bitmap,bitmap.getWidth(),bitmap.getHeight(), Color.parseColor("#EAEAEA")),file.getAbsolutePath());
                                                                LogUtils.d ("TeacherViewModel", "  loadTeacher ==> save teacher  success = " + isSave +" ; file.getAbsolutePath() ==> "+file.getAbsolutePath());
                                                                if (!isSave){
                                                                    file.delete();
                                                                }
                                                            }else {
                                                                LogUtils.d ("TeacherViewModel", "  loadTeacher ==> save teacher  glide download pic  failure ==> bitmap == null ");
                                                                file.delete();
                                                            }
                                                        }

                                                        @Override
                                                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                                            // The empty file would pass for a saved photo at the next sync.
                                                            file.delete();
                                                        }
                                                    });
                                        }else {
                                            LogUtils.d ("TeacherViewModel", "  pic have exists ==>path = " + file.getPath());
                                        }
                                    }catch (Exception e){
                                        LogUtils.e ("TeacherViewModel", "  do save the  teacher photo exception  ==> " + e);
                                    }
                                }
                            }
                        }
                    }
                })
                .subscribe(arrayList -> {
                    LogUtils.d ("subscribe  success loadTeachers ==>success ==>  " + String.valueOf(arrayList));
                    if (arrayList!=null){
                        teacherList.setValue(arrayList);
                    }
                },throwable -> {
                    LogUtils.e ("subscribe  exception ==> " + throwable);
                    teacherState.setValue(false);
                    baseParam.setDelayTime((int) Constants.Request_Param.interval_time);
                    loadTeachers(baseParam);
                    writeLogToLocal(Type_ServerInfo,"开始拉去服务器用户： 失败 异常信息： "+throwable.getMessage());
                },()->{
                    LogUtils.d ("subscribe  complete loadTeachers ==> end  ");
                });
        disposables.add(loadTeacherDisposable);
    }




    /**
     * Card counterpart of loadTeachers with the same delay, connectivity check, retry and
     * rescheduling. It differs after the write: cardState is set in its own step, and the sync
     * time and list are published on the main thread.
     */
    public void loadCards(BaseParam baseParam) throws Exception {
        if (loadCardDisposable!=null&&!loadCardDisposable.isDisposed()){
            loadCardDisposable.dispose();
        }
        disposables.remove(loadCardDisposable);
        LogUtils.d ("loadCards ===> flatMap ==loadCards  loadCards ==> start  getHost ==> "+baseParam.getHost());
        LogUtils.d ("loadCards ===> flatMap ==loadCards  loadCards ==> start  getDelayTime ==> "+baseParam.getDelayTime());
        CanteenApi canteenApi = RetrofitUtils.getInterceptorRetrofit(baseParam.getHost(),0,0,0,true,null).create(CanteenApi.class);
        // A single delayed tick, as in loadTeachers. Retry and the error handler are the only
        // sources of further attempts.
        loadCardDisposable = Observable.timer(baseParam.getDelayTime(),TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .switchMap(aLong -> Observable.just(BaseApplication.getInstance().getNetConnect()))
                .observeOn(AndroidSchedulers.mainThread())
                .filter(aBoolean -> {
                    if (!aBoolean){
                        cardState.setValue(aBoolean);
                    }
                    return aBoolean;
                })
                .observeOn(Schedulers.io())
                .flatMap(aBoolean -> {
                    try{
                        writeLogToLocal(Type_ServerInfo,"开始拉去服务器卡片数据："+"时间 = " + new Date());
                        return repository.loadCards(canteenApi,baseParam).flatMap(new Function<ResponseBody, ObservableSource<HelpResponseCard>>() {
                            @Override
                            public ObservableSource<HelpResponseCard> apply(ResponseBody responseBody) throws Exception {
                                // The body is read fully; an empty body gives an empty
                                // HelpResponseCard, so the checks below decide the outcome.
                                String cardBody =  new String(responseBody.bytes());
                                LogUtils.d ("loadCards ===> flatMap ==loadCards  teacherBody ==> "+cardBody);
                                if (TextUtils.isEmpty(cardBody)){
                                    return Observable.just(new HelpResponseCard());
                                }
                                return Observable.just(cardBody).switchMap(new Function<String, ObservableSource<HelpResponseCard>>() {
                                    @Override
                                    public ObservableSource<HelpResponseCard> apply(String s) throws Exception {
                                        try{
                                            // Parsing errors become an empty HelpResponseCard and
                                            // reach the failure branch without triggering retry.
                                            HelpResponseCard helpResponseCard = gson.fromJson(cardBody,HelpResponseCard.class);
                                            return Observable.just(helpResponseCard);
                                        }catch (Exception e){
                                            return Observable.just(new HelpResponseCard());
                                        }
                                    }
                                });
                            }
                        });
                    }catch (Exception e){
                        LogUtils.e ("loadCards ===> flatMap ==Exception  e ==> "+e);
                        return Observable.just(new HelpResponseCard());
                    }
                })
                .retry(3)
                .doOnNext(helpResponseCard -> {
                    // Rows are written on the io thread only for code 200 with a non-null result.
                    if (helpResponseCard!=null&&helpResponseCard.code == 200&&helpResponseCard.result!=null) {
                        writeLogToLocal(Type_ServerInfo,"开始拉去服务器卡片数据： 成功 ");
                        List<CardBean> cardBeans = helpResponseCard.result.cardList;
                        // A DAO exception stops the loop and keeps rows already written. It is
                        // logged, so the chain still publishes the response.
                        try{
                            if (cardBeans!=null&&cardBeans.size()>0){
                                for (CardBean newCard : cardBeans) {
                                    LogUtils.d ("loadCard ===> update start " + newCard);
                                    // When a card with this cardNO already exists, deleteCard runs
                                    // before insertCard; new cards are only inserted.
                                    CardBean cardBean = cardDao.loadCardBean(newCard.cardNO);
                                    if (cardBean!=null){
                                        LogUtils.d ("loadCard ===> insert  local");
                                        LogUtils.d ("loadCard ===> insert  local result = " + cardDao.deleteCard(newCard));
                                    }
                                    LogUtils.d ("loadCard ===> update  local");
                                    LogUtils.d ("loadCard ===> update  local result = " + cardDao.insertCard(newCard));
                                }
                            }
                        }catch (Exception e){
                            LogUtils.e ("loadCard ===> insert exception ==> e = " + e);
                        }
                    }else if (helpResponseCard!=null){
                        writeLogToLocal(Type_ServerInfo,"开始拉去服务器卡片数据： 失败 code = " + helpResponseCard.code);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(helpResponseCard -> {
                    // Publishes true only for code 200 with a result; any other response publishes
                    // false.
                    if (helpResponseCard!=null&&helpResponseCard.code == 200){
                        if (helpResponseCard.result!=null){
                            cardState.setValue(true);
                        }else{
                            cardState.setValue(false);
                        }
                    }else {
                        cardState.setValue(false);
                    }
                })
                .subscribe(helpResponseCard -> {
                    LogUtils.d ("loadCard ===> success => " + String.valueOf(helpResponseCard));
                    // The sync time and list are stored only on success. Unlike the teacher flow,
                    // a failed response leaves the previously published card list in place.
                    if (helpResponseCard!=null&&helpResponseCard.result!=null&&helpResponseCard.code == 200){
                        List<CardBean> cardBeans = helpResponseCard.result.cardList;
                        //同步时间点
                        SPUtils.getInstance("SP_TABLE_INFO",BaseApplication.getInstance())
                                .put("SP_CARD_SYNC_TIME_KEY", helpResponseCard.result.systemTime);
                        if (cardBeans!=null){
                            cardList.setValue(cardBeans);
                        }
                    }
                },throwable -> {
                    LogUtils.e ("loadCard ===> throwable => " + throwable);
                    cardState.setValue(false);
                    // As in loadTeachers, the failure is published, the delay is set to
                    // interval_time and a new card sync is scheduled.
                    baseParam.setDelayTime((int) Constants.Request_Param.interval_time);
                    loadCards(baseParam);
                    writeLogToLocal(Type_ServerInfo,"开始拉去服务器卡片数据： 失败 异常信息： "+throwable.getMessage());
                },() ->
                    LogUtils.d ("loadCard ===> end ")
                );
        disposables.add(loadCardDisposable);
    }


    public LiveData<List<TeacherBean>> getTeacherList(){
        return teacherList;
    }


    public LiveData<List<CardBean>> getCardList() {
        return cardList;
    }

    /**
     * Returns the mutable type, so callers can also set the teacher state.
     */
    public MutableLiveData<Boolean> getTeacherState() {
        return teacherState;
    }

    /**
     * Returns the mutable type, so callers can also set the card state.
     */
    public MutableLiveData<Boolean> getCardState() {
        return cardState;
    }

    @Override
    protected void onCleared() {
        // Disposing the current handles stops pending timers and in-flight requests. A disposed
        // chain delivers no error, so it schedules no further attempt.
        if (disposables!=null&&disposables.size()>0){
            for (Disposable disposable:disposables){
                if (disposable!=null&&!disposable.isDisposed()){
                    disposable.dispose();
                }
            }
        }
        super.onCleared();
    }

    /**
     * Appends "type_message" through FileUtil. It is called from both io and main thread steps.
     */
    private void writeLogToLocal(String type,String s){
        FileUtil.writeContentToFile(type+"_"+s);
    }
}
