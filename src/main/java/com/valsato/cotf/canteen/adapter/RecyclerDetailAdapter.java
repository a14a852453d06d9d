/*
 * Shows a list of ShopAccount entries as rows with card number, time and a success or error
 * status. type 1 turns the number and time black, and the first row's status is always orange.
 * updateData swaps in a new list and redraws every row.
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
import com.valsato.cotf.canteen.bean.ShopAccount;
import com.valsato.cotf.canteen.util.LogUtils;

import java.util.List;

public class RecyclerDetailAdapter extends RecyclerView.Adapter<RecyclerDetailAdapter.MyViewHolder> {
    private List<ShopAccount> shopAccounts;
    /**
     * With 1 the text is black. Any other value keeps the layout's colours for number and time and
     * gives the status a dark white colour.
     */
    private int type;

    public RecyclerDetailAdapter(List<ShopAccount> shopAccounts, int type) {
        this.shopAccounts = shopAccounts;
        this.type = type;
        // Reads size() at once, so a null list throws here.
        LogUtils.d("FirstAdapter ", "  RecyclerFirstAdapter ==> shopAccounts  ==> " + shopAccounts.size());
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LogUtils.d("FirstAdapter ", "  onCreateViewHolder ==>   " + i);
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycler_view_time_first, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, int i) {
        LogUtils.d("FirstAdapter ", "  onBindViewHolder ==> onBindViewHolder  ==> " + i);

        myViewHolder.textCardNo.setText(shopAccounts.get(i).cardNum);
        myViewHolder.textCardTime.setText(shopAccounts.get(i).time);

        if (type == 1) {
            myViewHolder.textCardNo.setTextColor(ContextCompat.getColor(myViewHolder.textCardNo.getContext(), R.color.color_black));
            myViewHolder.textCardTime.setTextColor(ContextCompat.getColor(myViewHolder.textCardNo.getContext(), R.color.color_black));
        }
        // Any status other than Success shows the error text.
        if (shopAccounts.get(i).status == ShopAccount.Account_Status.Success) {
            myViewHolder.textCardStatus.setText(R.string.card_success);
        } else {
            myViewHolder.textCardStatus.setText(R.string.card_error);
        }

        // The status colour is set on every bind, so a recycled holder does not keep the orange
        // from row 0.
        if (i == 0) {
            myViewHolder.textCardStatus.setTextColor(ContextCompat.getColor(myViewHolder.textCardNo.getContext(), R.color.color_orange));
        } else {
            if (type == 1) {
                myViewHolder.textCardStatus.setTextColor(ContextCompat.getColor(myViewHolder.textCardNo.getContext(), R.color.color_black));
            } else {
                myViewHolder.textCardStatus.setTextColor(ContextCompat.getColor(myViewHolder.textCardNo.getContext(), R.color.color_dark_white));
            }
        }
    }

    /**
     * Replaces the list reference rather than copying into it, then rebinds every row.
     */
    public void updateData(List<ShopAccount> shopAccounts) {
        this.shopAccounts = shopAccounts;
        LogUtils.d("FirstAdapter ", " updateData  ==> shopAccounts size  ==> " + shopAccounts.size());
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return shopAccounts.size();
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
        }
    }
}
