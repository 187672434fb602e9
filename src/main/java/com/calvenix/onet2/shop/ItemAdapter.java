/*
 * Lists coin-priced packs of shuffles or helps, each a ShopCounters entry, as RecyclerView rows
 * and reports taps to a ClickListener. onCreateViewHolder builds the holder first, then puts the
 * same handler on its buy button and on its root layout. Each handler resolves the row's current
 * adapter position through the stored RecyclerView and passes on the list entry at that position.
 * bind fills in the icon, the price and the granted amount from that entry.
 */
package com.calvenix.onet2.shop;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.calvenix.onet2.R;

import java.util.List;

public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ItemBaseHolder> {
    /**
     * Log tag taken from the class's canonical name.
     */
    public static final String TAG = ItemAdapter.class.getCanonicalName();
    private ClickListener clickListener = null;
    private List<ShopCounters> items = null;
    private RecyclerView recyclerView;

    /**
     * The list is kept by reference, so changes made to it later are seen on the next bind or
     * click.
     */
    public ItemAdapter(Context context, List<ShopCounters> products, RecyclerView recyclerView, ClickListener clickListener) {
        this.items = products;
        this.recyclerView = recyclerView;
        // getWidth reports 0 if the RecyclerView has not been laid out yet.
        Log.d(TAG, "mWidthItemRecyclerView = " + recyclerView.getWidth());
        this.clickListener = clickListener;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        // A null list and an empty one both give zero rows.
        if (items == null) return 0;
        if (items.size() <= 0) return 0;
        return items.size();
    }

    @Override
    public ItemAdapter.ItemBaseHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; parent only supplies the
        // layout params.
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.shop_item_item, parent, false);
        // The holder is made before the listeners are set, because they attach to its buyButton
        // and rootView rather than to the whole row.
        ItemHolder itemHolder = new ItemHolder(itemView);
        itemHolder.buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is resolved at click time, because holders are reused for other
                // items as the list scrolls.
                int position = recyclerView.getChildAdapterPosition(itemView);
                clickListener.onItemClicked(position, items.get(position));
            }
        });
        // The root layout gets the same handler as the buy button, so a tap on either one reports
        // the same item.
        itemHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = recyclerView.getChildAdapterPosition(itemView);
                clickListener.onItemClicked(position, items.get(position));
            }
        });
        return itemHolder;
    }

    @Override
    public void onBindViewHolder(ItemAdapter.ItemBaseHolder holder, int position) {
        holder.bind(position);
    }

    public interface ClickListener {
        void onItemClicked(int position, ShopCounters itemInfo);

        boolean onItemLongClicked(int position);
    }

    /**
     * Base ViewHolder for our {@link RecyclerView.Adapter}.
     */
    public abstract class ItemBaseHolder extends RecyclerView.ViewHolder {
        public ItemBaseHolder(View itemView) {
            super(itemView);
        }

        public abstract void bind(int position);
    }

    public class ItemHolder extends ItemAdapter.ItemBaseHolder {
        public LinearLayout buyButton;
        public LinearLayout rootView;
        public TextView titleView;
        public TextView priceView;
        public AppCompatImageView typeIcon;
        public AppCompatImageView priceIcon;

        public ItemHolder(View itemView) {
            super(itemView);
            // rootView is the row's LinearLayout found by R.id.rootView; it is kept so
            // onCreateViewHolder can attach a click handler to it.
            rootView = (LinearLayout) itemView.findViewById(R.id.rootView);
            buyButton = (LinearLayout) itemView.findViewById(R.id.btnBuy);

            titleView = (TextView) itemView.findViewById(R.id.txtTit);
            priceView = (TextView) itemView.findViewById(R.id.txtPrice);
            typeIcon = (AppCompatImageView) itemView.findViewById(R.id.imgType);
            priceIcon = (AppCompatImageView) itemView.findViewById(R.id.imgPrice);
        }

        @Override
        public void bind(int position) {
            ShopCounters itemInfo = items.get(position);

            // The amount granted is shown with a leading "+". For example, amount 3 shows "+3".
            typeIcon.setImageResource(itemInfo.iconRes);
            // String.valueOf is needed here because setText with a bare int would be read as a
            // string resource id.
            priceView.setText(String.valueOf(itemInfo.price));

            titleView.setText("+" + String.valueOf(itemInfo.amount));

        }
    }

}
