/*
 * Shows RecordAccountString records with eleven text fields per row. When canClick is true,
 * tapping a row highlights it: selectPosition holds the chosen index and only the old and new rows
 * are refreshed. updateBeans refills the list in place and clears the selection.
 */
package com.valsato.cotf.canteen.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valsato.cotf.canteen.R;
import com.valsato.cotf.canteen.bean.RecordAccountString;
import com.valsato.cotf.canteen.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class RecyclerRecordAdapter extends RecyclerView.Adapter<RecyclerRecordAdapter.MyViewHolder> {
    private static final String TAG = "RecyclerRecordAdapter";
    private List<RecordAccountString> beans;
    private LayoutInflater mLayoutInflater;
    private boolean canClick;
    /**
     * -1 means no row is selected.
     */
    private int selectPosition = -1;

    public RecyclerRecordAdapter(Context context, List<RecordAccountString> beans, boolean canClick) {
        this.beans = beans;
        this.canClick = canClick;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LogUtils.d(TAG, " onCreateViewHolder ==> i = " + i);
        View view = mLayoutInflater.inflate(R.layout.recycler_item_record_layout, viewGroup, false);
        return new MyViewHolder(view, canClick);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, int i) {
        LogUtils.d(TAG, " onBindViewHolder ==> i = " + i);
        myViewHolder.textId.setText(beans.get(i).id);
        myViewHolder.textAccountId.setText(beans.get(i).accountNumb);
        myViewHolder.textCardNo.setText(beans.get(i).cardNum);
        myViewHolder.textUserName.setText(beans.get(i).userName);
        myViewHolder.textDepart.setText(beans.get(i).department);
        myViewHolder.textRoleType.setText(beans.get(i).roleType);
        myViewHolder.textShopBef.setText(beans.get(i).shopBefore);
        myViewHolder.textShopAfter.setText(beans.get(i).shopAfter);
        myViewHolder.textShopRule.setText(beans.get(i).shopRule);
        myViewHolder.textShopTime.setText(beans.get(i).time);
        myViewHolder.textShopRuleName.setText(beans.get(i).shopRuleName);
        // The background is set only for clickable lists. For others the holder constructor
        // already set a fixed colour.
        if (canClick) {
            if (selectPosition == i) {
                myViewHolder.root.setBackgroundColor(ContextCompat.getColor(myViewHolder.root.getContext(), R.color.color_6333));
            } else {
                myViewHolder.root.setBackgroundColor(ContextCompat.getColor(myViewHolder.root.getContext(), R.color.color_translate));
            }
        }
        // For example, with row 2 selected, a tap on row 5 sets selectPosition to 5 and rebinds
        // rows 2 and 5, so row 2 turns transparent and row 5 is highlighted. A tap on the row that
        // is already selected does nothing. i is the position at bind time, and data changes
        // rebind every row through notifyDataSetChanged.
        myViewHolder.root.setOnClickListener(v -> {
            if (selectPosition != i) {
                int lastPosition = selectPosition;
                selectPosition = i;
                notifyItemChanged(lastPosition);
                notifyItemChanged(i);
            }
        });
    }

    public void updateBeans(List<RecordAccountString> records) {
        // Fills the existing list in place, so the list passed to the constructor changes too. The
        // selection is cleared, as its index means another record in the new data.
        selectPosition = -1;
        if (beans == null) {
            beans = new ArrayList<>();
        }
        // Passing the adapter's own list leaves it empty, since clear() runs before addAll().
        beans.clear();
        beans.addAll(records);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return beans.size();
    }

    /**
     * The canClick flag fixes each holder's clickable state and, when the list is not clickable,
     * its background.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {

        private View root;

        protected TextView textId;
        protected TextView textAccountId;
        protected TextView textCardNo;
        protected TextView textUserName;
        protected TextView textDepart;
        protected TextView textRoleType;
        protected TextView textShopBef;
        protected TextView textShopAfter;
        protected TextView textShopRule;
        protected TextView textShopTime;
        protected TextView textShopRuleName;

        public MyViewHolder(@NonNull View itemView, boolean canClick) {
            super(itemView);
            root = itemView.findViewById(R.id.constraint_record);

            textId = itemView.findViewById(R.id.text_record_subtitle_id);
            textAccountId = itemView.findViewById(R.id.text_record_subtitle_account_id);
            textCardNo = itemView.findViewById(R.id.text_record_subtitle_cardNo);
            textUserName = itemView.findViewById(R.id.text_record_subtitle_Name);
            textDepart = itemView.findViewById(R.id.text_record_subtitle_depart);
            textRoleType = itemView.findViewById(R.id.text_record_subtitle_roleType);
            textShopBef = itemView.findViewById(R.id.text_record_subtitle_shop_before);
            textShopAfter = itemView.findViewById(R.id.text_record_subtitle_shop_after);
            textShopRule = itemView.findViewById(R.id.text_record_subtitle_shop_rule);
            textShopTime = itemView.findViewById(R.id.text_record_subtitle_shop_time);
            textShopRuleName = itemView.findViewById(R.id.text_record_subtitle_shop_rule_name);

            root.setClickable(canClick);
            if (!canClick) {
                root.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.color_total_newest));
            }
        }
    }
}
