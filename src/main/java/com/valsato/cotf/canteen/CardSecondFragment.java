/*
 * Shows the result of each card swipe: a result passed in the arguments and each one later posted
 * on EventBus go through showDetail, which sets the state text, speaks, adds the result to a
 * history list and then fills the detail panel through showItem. A Date_Same result instead opens
 * a choice overlay, and its buttons send the card number back to the host activity with 0 or 1.
 * The toast and the choice panel share one overlay, and each hides itself through delayed Handler
 * messages after 3 or 15 seconds. The photo is read from a cache directory keyed by the MD5 hex of
 * the photo string, or else loaded from that string and saved there. The fragment registers with
 * EventBus in onCreate and unregisters in onDestroy, where it also drops pending messages and
 * releases the speech engine.
 */
package com.valsato.cotf.canteen;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.valsato.cotf.canteen.adapter.RecyclerTotalAdapter;
import com.valsato.cotf.canteen.bean.Bean;
import com.valsato.cotf.canteen.bean.EventCardSecondBean;
import com.valsato.cotf.canteen.bean.EventProgress;
import com.valsato.cotf.canteen.speak.HYITTS;
import com.valsato.cotf.canteen.speak.HYTTS;
import com.valsato.cotf.canteen.util.BitmapUtil;
import com.valsato.cotf.canteen.util.DataFormatUtils;
import com.valsato.cotf.updatelib.FileUtil;
import com.valsato.cotf.canteen.util.LogUtils;
import com.valsato.cotf.canteen.util.MD5Util;
import com.valsato.cotf.canteen.weight.DialogConfirm;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CardSecondFragment extends Fragment {
    private static final String TAG = CardSecondFragment.class.getSimpleName();

    /**
     * The swipe result stored under "Bean_Key" in the arguments. It is shown once the views exist
     * in onViewCreated; without arguments it stays null and nothing shows until an event arrives.
     */
    private Bean bean;
    private RecyclerView recyclerViewTotal;
    private RecyclerTotalAdapter recyclerTotalAdapter;


    private TextView textViewName;
    private TextView textData;
    private TextView textClock;
    private TextView textToastNone;
    private ConstraintLayout constraintLayout;
    private ConstraintLayout constraintSelect;
    private TextView textViewDepartment;
    private TextView textViewCardNO;
    private View textViewCardSelectCancel;
    private View textViewCardSelectOut;
    private View textViewCardSelectInner;

    private TextView textViewRemaining;
    private TextView textViewState;
    private ImageView imagePhoto;

    private TextView textViewToast;
    private ProgressBar progressBar;

    private View btnFresh;

    private DialogConfirm dialogConfirm;

    /**
     * The photo load of the holder shown last. A load that finishes after another holder is shown
     * is no longer this one, and leaves the photo alone.
     */
    private SimpleTarget<Bitmap> photoTarget;

    /**
     * Speech engine built in onCreateView and released in onDestroy; hyXFSpeak does nothing while
     * it is null.
     */
    private HYITTS hyitts;
    public CardSecondFragment() {
        // Required empty public constructor
    }

    public static CardSecondFragment getInstance() {
        return new CardSecondFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, " onCreate() ==> 1 ");
        // EventBus throws if the same subscriber registers twice, so the check keeps a repeated
        // onCreate on this instance from failing.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        if(getArguments()!=null){
            bean = (Bean) getArguments().getSerializable("Bean_Key");
        }
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, " onCreateView() ==> 2");
        // Built here so it exists before onViewCreated shows the first result, which may speak.
        hyitts = new HYTTS(getContext());
        return inflater.inflate(R.layout.fragment_info_second_spare2_layout, container, false);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, " onActivityCreated() ==> 3 ");
    }



    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, " onStart() ==> 4 ");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, " onResume() ==> 5 ");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, " onViewCreated() ==> 6 ");
        // getView() is the view just returned by onCreateView, so every lookup below searches this
        // layout.
        recyclerViewTotal = getView().findViewById(R.id.recycler_view_total);

        textViewName = getView().findViewById(R.id.text_card_NAME);

        textData = getView().findViewById(R.id.textClock_date);
        textClock = getView().findViewById(R.id.textClock_time);
        textToastNone = getView().findViewById(R.id.text_toast_No_time);
        constraintLayout = getView().findViewById(R.id.constraint_toast);
        constraintSelect = getView().findViewById(R.id.constraint_swipe_select);


        textViewDepartment = getView().findViewById(R.id.text_card_DEPARTMENT);
        textViewCardNO = getView().findViewById(R.id.text_card_NO);
        textViewCardSelectCancel = getView().findViewById(R.id.btn_select_cancel);
        textViewCardSelectInner = getView().findViewById(R.id.btn_select_inner);
        textViewCardSelectOut = getView().findViewById(R.id.btn_select_out);
        textViewRemaining = getView().findViewById(R.id.text_remaining_times);
        textViewState = getView().findViewById(R.id.text_card_state);
        imagePhoto = getView().findViewById(R.id.image_photo);
        textViewToast = getView().findViewById(R.id.text_second_toast);
        textViewToast.setVisibility(View.GONE);
        progressBar = getView().findViewById(R.id.progress_loading);

        textToastNone.getPaint().setFakeBoldText(true);
        textData.getPaint().setFakeBoldText(true);
        textClock.getPaint().setFakeBoldText(true);

        textViewName.getPaint().setFakeBoldText(true);
        textViewCardNO.getPaint().setFakeBoldText(true);
        textViewRemaining.getPaint().setFakeBoldText(true);
        textViewDepartment.getPaint().setFakeBoldText(true);
        textViewState.getPaint().setFakeBoldText(true);


        btnFresh = getView().findViewById(R.id.text_update);
        // Returning true claims the whole gesture, so the matching ACTION_UP also comes here and
        // puts back the background swapped on press.
        btnFresh.setOnTouchListener((v, event) -> {
            LogUtils.d(TAG, " btnFresh  onTouchListener ==> ");
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                btnFresh.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.btn_shuaixn_s));
                ((CanteenActivity) getActivity()).updateNow();
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                btnFresh.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.btn_shuaixn_n));
            }
            return true;
        });

        // The two choice buttons read back the card number that showChoose put in their tags, and
        // they differ only in the last argument: 0 for inner, 1 for out. The overlay is hidden
        // first, which also cancels its pending 15-second timeout.
        textViewCardSelectInner.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                dismissToastAll();
                ((CanteenActivity) getActivity()).loadCurrentCardInfo((String) textViewCardSelectInner.getTag(), true, 0);
            }
            return true;
        });


        textViewCardSelectOut.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                dismissToastAll();
                ((CanteenActivity) getActivity()).loadCurrentCardInfo((String) textViewCardSelectOut.getTag(), true, 1);
            }
            return true;
        });

        // Cancel only hides the overlay and cancels its timers; no card lookup is made.
        textViewCardSelectCancel.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                dismissToastAll();
            }
            return true;
        });

        // A drag of the history list, like a tap on one of its rows, calls delayBack on the host,
        // which must be a ViewActivity or the cast throws.
        recyclerViewTotal.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    ((ViewActivity) getActivity()).delayBack();
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        // The overlay consumes every touch that lands on it, so touches don't pass through to the
        // views beneath it while it is up.
        constraintLayout.setOnTouchListener((v, event) -> {
            return true;
        });

        // Shows the argument bean if there is one; later results arrive through
        // onEventBus(EventCardSecondBean).
        showDetail(bean);

        super.onViewCreated(view, savedInstanceState);
    }



    /**
     * Delivered on the main thread, so the progress bar can be changed directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(EventProgress eventProgress) {
        if (eventProgress != null) {
            if (eventProgress.show) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(EventCardSecondBean eventCardSecondBean) {

        LogUtils.d(TAG, " onEventBus ==> start ");
        // An event whose bean is null still reaches showDetail and is dropped there.
        if (eventCardSecondBean != null) {
            Bean bean = eventCardSecondBean.getBean();
            showDetail(bean);
        }

    }


    /**
     * Handles one new swipe result. It clears any overlay and timer, sets the state text and
     * speech for the status, and adds the result to the history unless it is Date_Same, which
     * opens the choice panel instead. It ends with showItem.
     */
    private void showDetail(Bean bean) {
        if (bean == null) {
            return;
        }
        dismissToastAll();
        // Set to false only for Date_Same. A status other than the three below keeps the previous
        // state text but is still added to the history.
        boolean isUpdate = true;
        // An open confirm dialog is closed so that it doesn't stay over the new result.
        if (dialogConfirm != null) {
            dialogConfirm.cancel();
        }
        // Each new result hides the loading bar.
        progressBar.setVisibility(View.GONE);
        if (bean.getStatus() == Bean.Account_Status.Success) {// 成功
            textViewState.setText(getString(R.string.card_success));
            hyXFSpeak(getString(R.string.card_success));
        } else if (bean.getStatus() == Bean.Account_Status.Error_Times) {
            showToast(getString(R.string.card_balance_none));
            hyXFSpeak(getString(R.string.card_balance_none));
            textViewState.setText(getString(R.string.card_error));
        } else if (bean.getStatus() == Bean.Account_Status.Date_Same) {
            textViewState.setText( "- -");
            isUpdate = false;
            showChoose(bean.getCardBean().cardNO);
        }
        if (isUpdate) {
            // The layout manager, divider and adapter are set up on the first result only, with a
            // one-element list. Because of this the divider decoration is never added twice.
            if (recyclerTotalAdapter == null) {
                List<Bean> list = new ArrayList<>();
                list.add(bean);
                recyclerTotalAdapter = new RecyclerTotalAdapter(list);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerViewTotal.setLayoutManager(linearLayoutManager);
                recyclerViewTotal.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
                recyclerViewTotal.setAdapter(recyclerTotalAdapter);
                // Tapping a row shows that earlier result again through showItem, with no speech
                // or toast and without adding it a second time.
                recyclerTotalAdapter.setOnItemClickListener(clickedBean -> {
                    ((ViewActivity) getActivity()).delayBack();
                    showItem(clickedBean);
                });
            } else {
                // Later results are passed to addBean of the adapter built above.
                recyclerTotalAdapter.addBean(bean);
            }
            // Brings position 0 into view after each result is added.
            recyclerViewTotal.scrollToPosition(0);
        }

        // Runs for every status, so a Date_Same card still fills the detail panel while the choice
        // panel is open.
        showItem(bean);
    }

    /**
     * Fills the detail panel for one result, called from showDetail or from a row tap. The photo
     * comes from a file in the Teacher_Photo directory named by the MD5 hex of the photo string.
     * If that file is missing, Glide loads the photo string itself and the bitmap is written to
     * that file. An empty photo string gets the default drawable.
     */
    private void showItem(Bean bean) {
        if (bean.getStatus() == Bean.Account_Status.Success) {// 成功
            textViewState.setText(getString(R.string.card_success));
        } else if (bean.getStatus() == Bean.Account_Status.Error_Times) {
            textViewState.setText(getString(R.string.card_error));
        } else if (bean.getStatus() == Bean.Account_Status.Date_Same) {
            textViewState.setText( "- -");
        }
        boolean isLoadDefaultPhoto = true;
        // Clearing the current target first makes a load started for an earlier result fail the
        // identity check in its callback, so it can't overwrite this result's photo. The target
        // stays null when the default drawable is used.
        photoTarget = null;
        if (TextUtils.isEmpty(bean.getTeacherBean().photo)) {

        } else {
            String path = FileUtil.getSystemFullPathWithFileName("Teacher_Photo");
            File localFile = new File(path);
            if (localFile.exists() && localFile.isDirectory()) {
                File filePhoto = new File(localFile, MD5Util.hexdigest(bean.getTeacherBean().photo));
                if (filePhoto.exists() && filePhoto.isFile()) {
                    Glide.with(getActivity())
                            .asBitmap()
                            .load(filePhoto)
                            .into(photoTarget = new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                    if (photoTarget == this) {
                                        imagePhoto.setImageBitmap(resource);
                                    }
                                }
                            });
                    // A cached file was found and its load has started, so the load-from-string
                    // branch below is skipped.
                    isLoadDefaultPhoto = false;
                }
            }
        }

        // Reached when the photo string is empty, or when the cache directory or the file is
        // missing.
        if (isLoadDefaultPhoto) {
            if (TextUtils.isEmpty(bean.getTeacherBean().photo)) {// 加载默认照片
                imagePhoto.setImageResource(R.drawable.default_photo);
            } else {
                // An exception while starting the request falls back to the default photo.
                try {
                    Glide.with(getActivity())
                            .asBitmap()
                            .load(bean.getTeacherBean().photo)
                            .into(photoTarget = new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                    // The bitmap is cached even when this load is no longer the
                                    // current one, since the file name depends only on the photo
                                    // string.
                                    if (resource != null) {
                                        String path = FileUtil.getSystemFullPathWithFileName("Teacher_Photo");
                                        File localFile = new File(path);
                                        // Creates the cache directory when it doesn't exist yet.
                                        if (!localFile.exists() && !localFile.isDirectory()) {
                                            localFile.mkdirs();
                                        }
                                        File filePhoto = new File(localFile, MD5Util.hexdigest(bean.getTeacherBean().photo));
                                        // An existing file is never overwritten. A failed save
                                        // deletes whatever was written, because the check above
                                        // would otherwise load a partial file as the cached photo.
                                        if (!filePhoto.exists() && !filePhoto.isFile()) {
                                            boolean isSave = FileUtil.saveBitmap(BitmapUtil.decodeBitmap(resource, resource.getWidth(), resource.getHeight(), -1), filePhoto.getAbsolutePath());
                                            LogUtils.d("TeacherViewModel", "  loadTeacher ==> save teacher  success = " + isSave + " ; file.getAbsolutePath() ==> " + filePhoto.getAbsolutePath());
                                            if (!isSave) {
                                                filePhoto.delete();
                                            }
                                        }
                                    }
                                    // Only the load started by the latest showItem call sets the
                                    // image.
                                    if (photoTarget == this) {
                                        imagePhoto.setImageBitmap(resource);
                                    }
                                }
                            });
                } catch (Exception e) {
                    imagePhoto.setImageResource(R.drawable.default_photo);
                }
            }
        }

        // Each text value gets a two-space prefix; the balance is formatted with
        // DataFormatUtils.formatFloat.
        textViewName.setText("  " + bean.getTeacherBean().userName);// 姓名
        textViewDepartment.setText("  " + bean.getTeacherBean().department);//所属部门
        textViewCardNO.setText("  " + bean.getCardBean().cardNO);// 卡编号
        textViewRemaining.setText(DataFormatUtils.formatFloat(bean.getTeacherBean().balance));// 用餐次数

    }


    /**
     * Opens the choice overlay for a Date_Same result and stores the card number in both choice
     * buttons' tags for their touch handlers. Removing any pending ChooseTime first restarts the
     * 15-second timeout instead of stacking it. The toast text is hidden so that only the choice
     * panel shows.
     */
    private void showChoose(String cardNO) {
        constraintLayout.setVisibility(View.VISIBLE);
        constraintSelect.setVisibility(View.VISIBLE);
        textViewCardSelectInner.setTag(cardNO);
        textViewCardSelectOut.setTag(cardNO);
        handler.removeMessages(ChooseTime);
        dismissToast();
        handler.sendEmptyMessageDelayed(ChooseTime, 15000);
    }

    /**
     * Shows the toast on the overlay and closes the choice panel, so the two never show together.
     * A second call within 3 seconds restarts the timer: calls at 0 s and 2 s hide the toast at 5
     * s.
     */
    private void showToast(String text) {
        if (constraintLayout.getVisibility() != View.VISIBLE) {
            constraintLayout.setVisibility(View.VISIBLE);
        }
        if (textToastNone.getVisibility() != View.VISIBLE) {
            textToastNone.setVisibility(View.VISIBLE);
        }
        handler.removeMessages(ToastTime);
        dismissChoose();
        handler.sendEmptyMessageDelayed(ToastTime, 3000);
    }

    /**
     * Hides the toast, the overlay and the choice panel and cancels both timers. It runs before
     * each new result and on every choice-button press.
     */
    private void dismissToastAll() {
        dismissToast();
        dismissToastChoose();
        dismissChoose();
    }

    private void dismissToastChoose() {
        constraintLayout.setVisibility(View.GONE);
    }

    private void dismissChoose() {
        handler.removeMessages(ChooseTime);
        constraintSelect.setVisibility(View.GONE);
    }

    private void dismissToast() {
        handler.removeMessages(ToastTime);
        textToastNone.setVisibility(View.GONE);
    }

    /**
     * Message codes for the two hide timers: ToastTime fires 3000 ms after showToast and
     * ChooseTime 15000 ms after showChoose.
     */
    private final static int ToastTime = 1;
    private final static int ChooseTime = 2;
    /**
     * The no-argument Handler constructor binds it to the looper of the thread that creates the
     * fragment. Each message hides its own panel and then the shared overlay.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ToastTime:
                    dismissToast();
                    dismissToastChoose();
                    break;
                case ChooseTime:
                    dismissChoose();
                    dismissToastChoose();
                    break;
            }
        }
    };


    /**
     * Stops any speech still playing, so a new result cuts off the previous announcement. Empty
     * text or a missing engine skips it.
     */
    protected void hyXFSpeak(String content) {
        if (!TextUtils.isEmpty(content) && hyitts != null) {
            hyitts.stopSpeak();
            hyitts.playText(content);
        }
    }

    @Override
    public void onPause() {
        LogUtils.d(TAG, " onPause() ==> 7 ");
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Unregisters from the bus and drops every pending hide message first, so no late event or
        // timer runs against this fragment once it is destroyed.
        EventBus.getDefault().unregister(this);
        handler.removeCallbacksAndMessages(null);
        if(hyitts != null) {
            hyitts.stopSpeak();
            hyitts.destroy();
        }
        super.onDestroy();
    }
}
