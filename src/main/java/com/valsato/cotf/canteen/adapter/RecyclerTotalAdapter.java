/*
 * Lists Bean entries with the newest first, showing the teacher's user name and the time and
 * status of the current shop account. addBean puts new entries on top and keeps at most 100.
 * Tapping a row highlights it through position and passes its bean to onItemClickListener, if one
 * was set before the row was bound.
 */
package com.valsato.cotf.canteen.adapter;

import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valsato.cotf.canteen.R;
import com.valsato.cotf.canteen.bean.Bean;
import com.valsato.cotf.canteen.bean.ShopAccount;
import com.valsato.cotf.canteen.util.LogUtils;

import java.util.List;

public class RecyclerTotalAdapter extends RecyclerView.Adapter<RecyclerTotalAdapter.MyViewHolder> {

    private List<Bean> beans;

    /**
     * Index of the highlighted row, or -1 for none.
     */
    private int position = -1;

    public RecyclerTotalAdapter(List<Bean> beans) {
        this.beans = beans;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LogUtils.d("FirstAdapter ", "  onCreateViewHolder ==>   " + i);
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycler_view_time_first_spare, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, final int i) {
        LogUtils.d("FirstAdapter ", "  onBindViewHolder ==> onBindViewHolder  ==> " + i);
        myViewHolder.textCardNo.setText(beans.get(i).getTeacherBean().userName);

        String time = beans.get(i).getCurrentShopAccount().time;
        LogUtils.d("FirstAdapter ", "  onBindViewHolder ==> onBindViewHolder time ==> " + time);
        myViewHolder.textCardTime.setText(time);
        // Row 0 uses the select colour for all three texts, and every other row uses dark white.
        if (i == 0) {
            myViewHolder.textCardStatus.setTextColor(ContextCompat.getColor(myViewHolder.textCardNo.getContext(), R.color.color_fragment_text_select));
            myViewHolder.textCardTime.setTextColor(ContextCompat.getColor(myViewHolder.textCardNo.getContext(), R.color.color_fragment_text_select));
            myViewHolder.textCardNo.setTextColor(ContextCompat.getColor(myViewHolder.textCardNo.getContext(), R.color.color_fragment_text_select));
        } else {
            myViewHolder.textCardStatus.setTextColor(ContextCompat.getColor(myViewHolder.textCardNo.getContext(), R.color.color_dark_white));
            myViewHolder.textCardTime.setTextColor(ContextCompat.getColor(myViewHolder.textCardNo.getContext(), R.color.color_dark_white));
            myViewHolder.textCardNo.setTextColor(ContextCompat.getColor(myViewHolder.textCardNo.getContext(), R.color.color_dark_white));
        }
        // A Success row that is not the last one has its status colour reset to dark white, even
        // in row 0. So with three rows, row 0 keeps the select colour only for name and time,
        // while a single-row list keeps it for the status too. Failure always uses the failure
        // colour.
        if (beans.get(i).getCurrentShopAccount().status == ShopAccount.Account_Status.Success) {
            myViewHolder.textCardStatus.setText(R.string.card_success);
            if (i < beans.size() - 1) {
                myViewHolder.textCardStatus.setTextColor(ContextCompat.getColor(myViewHolder.textCardNo.getContext(), R.color.color_dark_white));
            }
        } else {
            myViewHolder.textCardStatus.setText(R.string.card_error);
            myViewHolder.textCardStatus.setTextColor(ContextCompat.getColor(myViewHolder.textCardNo.getContext(), R.color.color_fragment_text_failure));
        }

        myViewHolder.itemView.setBackgroundColor(ContextCompat.getColor(myViewHolder.itemView.getContext(), R.color.color_translate));
        if (i == position) {
            myViewHolder.itemView.setBackgroundColor(ContextCompat.getColor(myViewHolder.itemView.getContext(), R.color.color_fragment_top_card));
        } else {
            myViewHolder.itemView.setBackgroundColor(ContextCompat.getColor(myViewHolder.itemView.getContext(), R.color.color_translate));
        }

        // Rows bound before setOnItemClickListener get no click handler until they are rebound.
        if (onItemClickListener != null) {
            myViewHolder.itemView.setOnClickListener((v) -> {
                // notifyDataSetChanged rebinds every row, so the row that was highlighted before
                // goes back to transparent.
                position = i;
                notifyDataSetChanged();
                onItemClickListener.onClick(beans.get(i));
            });
        }
    }

    /**
     * Every index shifts by one, so the highlight is cleared. The 101st entry pushes out the
     * oldest one at the end. The list passed to the constructor changes too.
     */
    public void addBean(Bean bean) {
        this.beans.add(0, bean);
        position = -1;
        if (beans.size() > 100) {
            beans.remove(beans.size() - 1);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return beans.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        protected TextView textCardNo;
        protected TextView textCardTime;
        protected TextView textCardStatus;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            textCardNo = itemView.findViewById(R.id.text_card_NO);
            textCardTime = itemView.findViewById(R.id.text_card_time);
            textCardStatus = itemView.findViewById(R.id.text_card_status);
            textCardNo.getPaint().setFakeBoldText(true);
            textCardTime.getPaint().setFakeBoldText(true);
            textCardStatus.getPaint().setFakeBoldText(true);

        }
    }

    public OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onClick(Bean bean);
    }

}
