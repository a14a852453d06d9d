/*
 * Shows the home layout and makes its root a switch: a press anywhere calls the host
 * ViewActivity's touchSwitch, and holding the press ends the whole process. newInstance puts two
 * strings in the arguments, and onCreate reads them back into fields. When the view is created,
 * the current time is formatted and split into hour, minute and second, which are only logged.
 */
package com.valsato.cotf.canteen;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.valsato.cotf.canteen.weight.ClockView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HomeFragment extends Fragment implements View.OnLongClickListener {
    private static final String TAG = HomeFragment.class.getSimpleName();
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private ClockView clockView;

    public HomeFragment() {
        // Required empty public constructor
    }

    /**
     * The strings go into the arguments Bundle, so they are restored when the fragment is
     * re-created; either one may be null.
     */
    public static HomeFragment newInstance(String param1, String param2) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, " onCreate() ==> 1 ");
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, " onCreateView() ==> 2 ");
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, " onActivityCreated() ==> 3 ");
    }

    /**
     * "HH:mm:ss" always gives eight characters, and the fixed substring offsets in onViewCreated
     * rely on that.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");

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
        Date date = new Date(System.currentTimeMillis());
        String currentTime = simpleDateFormat.format(date);
        // The fields are read by position: for 09:05:30, characters 0-1 give 9, 3-4 give 5 and 6-7
        // give 30.
        int hour = Integer.valueOf(currentTime.substring(0, 2));
        int min = Integer.valueOf(currentTime.substring(3, 5));
        int second = Integer.valueOf(currentTime.substring(6, 8));
        Log.d("Date", "hour is " + hour + ",min is " + min + " and second is " + second);
        ConstraintLayout constraintLayout = getView().findViewById(R.id.constraint_root);
        // The switch fires on press. The touch goes on to the root, so that holding it is a long
        // click. The host must be a ViewActivity or the cast throws.
        constraintLayout.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                ((ViewActivity) getActivity()).touchSwitch();
            }
            return false;
        });
        constraintLayout.setOnLongClickListener(this);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public boolean onLongClick(View view) {
        // Ends the whole process, not just this screen, so a long press on the root quits the app.
        System.exit(0);
        return true;
    }
}
