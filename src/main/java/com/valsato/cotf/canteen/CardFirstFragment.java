/*
 * Fragment that shows one account result: the person's photo, identifying text, remaining-times
 * count and account list, plus a short-lived toast and two in-page dialogs built from overlay
 * layouts. The first Bean comes from the fragment arguments and is drawn in onViewCreated. Later
 * Beans arrive as EventCardFirstBean posts on the main thread and go through the same showDetail
 * path. EventBus registration lasts from onCreate to onDestroy, and the shared Handler drives the
 * toast hide timer, so both are released in onDestroy.
 */
package com.valsato.cotf.canteen;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsato.cotf.canteen.adapter.RecyclerDetailAdapter;
import com.valsato.cotf.canteen.bean.Bean;
import com.valsato.cotf.canteen.bean.EventCardFirstBean;
import com.valsato.cotf.canteen.util.BitmapUtil;
import com.valsato.cotf.canteen.util.LogUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CardFirstFragment extends Fragment {

    private static final String TAG = "CardFirstFragment";

    /**
     * Bound to the thread that creates the fragment and used only for the toast hide timer, so
     * clearing all its messages affects nothing else.
     */
    private Handler handler = new Handler();

    private RecyclerView recyclerRecord;

    private ImageView imagePhoto;
    private TextView textName;
    private TextView textDepartment;
    private TextView textRemianingTimes;

    private RelativeLayout rlNoRoot;
    private TextView textNoTitle;
    private TextView textNoConfirm;

    private RelativeLayout rlSimpleRoot;
    private TextView textSimpleTitle;
    private TextView textSimpleCancel;
    private TextView textSimpleConfirm;

    private TextView textViewToast;

    private RecyclerDetailAdapter recyclerDetailAdapter;

    /**
     * Bean passed in the arguments under Bean_Key. It is null when no arguments were set, and then
     * the first view only has its dialogs cleared.
     */
    private Bean bean;

    public static CardFirstFragment getInstance() {
        return new CardFirstFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, " onCreate() ==> 1 ");
        // The guard avoids the EventBus error raised when the same subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (getArguments() != null) {
            bean = (Bean) getArguments().getSerializable("Bean_Key");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, " onCreateView() ==> 2");
        return inflater.inflate(R.layout.fragment_info_first_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, " onViewCreated() ==> 6 ");

        // getView here is the view just returned by onCreateView, so all lookups come from the
        // inflated layout.
        recyclerRecord = getView().findViewById(R.id.recycler_view);
        imagePhoto = getView().findViewById(R.id.image_photo);
        textName = getView().findViewById(R.id.text_name);
        textDepartment = getView().findViewById(R.id.text_department);
        textRemianingTimes = getView().findViewById(R.id.text_remaining_times);
        rlNoRoot = getView().findViewById(R.id.relative_no_root);

        textNoTitle = getView().findViewById(R.id.text_no_title);
        textNoConfirm = getView().findViewById(R.id.text_dialog_no_confirm);

        rlSimpleRoot = getView().findViewById(R.id.relative_simple_root);
        textSimpleTitle = getView().findViewById(R.id.text_simple_title);
        textSimpleCancel = getView().findViewById(R.id.text_dialog_simple_cancel);
        textSimpleConfirm = getView().findViewById(R.id.text_dialog_simple_confirm);
        textSimpleCancel.setText(getString(R.string.card_cancel));
        textSimpleConfirm.setText(getString(R.string.card_yes));

        textViewToast = getView().findViewById(R.id.text_toast);
        textViewToast.setVisibility(View.GONE);

        // Each dialog button only hides its overlay.
        textNoConfirm.setOnClickListener(v -> {
            rlNoRoot.setVisibility(View.GONE);
        });


        textSimpleCancel.setOnClickListener(v -> {
            rlSimpleRoot.setVisibility(View.GONE);

        });

        textSimpleConfirm.setOnClickListener(v -> {
            rlSimpleRoot.setVisibility(View.GONE);
        });

        // Drawn here rather than in onCreate because showDetail needs the views found above.
        showDetail(bean);
        super.onViewCreated(view, savedInstanceState);
    }


    private void showToast(String error) {
        textViewToast.setText(error);
        textViewToast.setVisibility(View.VISIBLE);
        // Clears any pending hide so each new message stays up a full 3000 ms: a toast at 0 s and
        // another at 2 s stays visible until 5 s, not 3 s.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                textViewToast.setVisibility(View.GONE);
            }
        }, 3000);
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

    /**
     * Runs on the main thread because showDetail changes views; a null event is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(EventCardFirstBean event) {

        LogUtils.d(TAG, " onEventBus ==> start ");
        if (null != event) {
            Bean item = event.getBean();
            showDetail(item);
        }
    }

    private void showDetail(Bean item) {
        // Closes any dialog left from the previous result before the new status decides which one,
        // if any, to show.
        dismissDialog();

        if (null != item) {
            // Only Date_Same keeps the current list; any other status, including one not matched
            // here, refreshes the list.
            boolean isUpdate = true;
            if (item.getStatus() == Bean.Account_Status.Success) {
                showToast(getString(R.string.card_success));
            } else if (item.getStatus() == Bean.Account_Status.Error_Times) {
                showNoTimesDialog(getString(R.string.card_remaining_none));
            } else if (item.getStatus() == Bean.Account_Status.Date_Same) {
                // The card number is kept with the confirm dialog as the title's tag.
                showConfirmDialog(getString(R.string.card_same_day), item.getCardBean().cardNO);
                isUpdate = false;
            }

            if (isUpdate) {
                // Adapter, layout manager and divider are created once for each view, including a
                // view rebuilt for this fragment. Later calls only swap data, so the divider is
                // never added twice.
                if (recyclerRecord.getAdapter() == null) {
                    recyclerDetailAdapter = new RecyclerDetailAdapter(item.getAccountList(), 0);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                    recyclerRecord.setLayoutManager(layoutManager);
                    recyclerRecord.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
                    recyclerRecord.setAdapter(recyclerDetailAdapter);
                } else {
                    recyclerDetailAdapter.updateData(item.getAccountList());
                }
                // Jumps back to the first row so a new list always starts at the top.
                recyclerRecord.scrollToPosition(0);
            }

            // The photo and the three text fields are set for every status, even when the list is
            // kept.
            if (!TextUtils.isEmpty(item.getTeacherBean().photo)) {
                try {
                    // A photo string that fails to decode falls back to the default picture rather
                    // than leaving the previous person's photo.
                    Bitmap faceBitmap = BitmapUtil.base64ToBitmap(item.getTeacherBean().photo);
                    imagePhoto.setImageBitmap(faceBitmap);
                } catch (Exception exception) {
                    imagePhoto.setImageResource(R.drawable.default_photo);
                }
            } else {
                imagePhoto.setImageResource(R.drawable.default_photo);
            }
            textName.setText(item.getTeacherBean().user_id);
            textDepartment.setText(item.getTeacherBean().id);
            // The times_balance value fills the format placeholder in card_remaining_times.
            textRemianingTimes.setText(String.format(getString(R.string.card_remaining_times), item.getTeacherBean().times_balance));
        }
    }


    private void dismissDialog() {
        // Each overlay is hidden only if it is visible, so calling this with nothing open changes
        // nothing.
        if (rlSimpleRoot.getVisibility() == View.VISIBLE) {
            rlSimpleRoot.setVisibility(View.GONE);
        }
        if (rlNoRoot.getVisibility() == View.VISIBLE) {
            rlNoRoot.setVisibility(View.GONE);
        }
    }

    private void showNoTimesDialog(String remind) {
        textNoTitle.setText(remind);
        // The title text is replaced even when the dialog is already open, so a repeated result
        // updates it in place.
        if (rlNoRoot.getVisibility() != View.VISIBLE) {
            rlNoRoot.setVisibility(View.VISIBLE);
        }
    }

    public void showConfirmDialog(String remind, String cardId) {
        textSimpleTitle.setText(remind);
        textSimpleTitle.setTag(cardId);
        // As with the other dialog, an already open overlay keeps showing and only its title and
        // tag change.
        if (rlSimpleRoot.getVisibility() != View.VISIBLE) {
            rlSimpleRoot.setVisibility(View.VISIBLE);
        }

    }


    @Override
    public void onPause() {
        Log.d(TAG, " onPause() ==> 7 ");
        super.onPause();
    }


    @Override
    public void onDestroy() {
        // Pairs with the register in onCreate; later posts no longer reach this fragment.
        EventBus.getDefault().unregister(this);

        // Drops a pending hide so the timer does not touch the toast view after destruction.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();

    }
}
