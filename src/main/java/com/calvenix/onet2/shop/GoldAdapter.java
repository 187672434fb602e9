/*
 * Shows store coin packs, each a SkuDetails entry, as rows in a RecyclerView and passes taps to a
 * ClickListener given by the owner. onCreateViewHolder inflates one row, attaches tap and
 * long-press handlers, and wraps the row in a GoldHolder. The handlers find the row's current
 * adapter position through the stored RecyclerView. onBindViewHolder then calls the holder's bind
 * to fill in the coin amount and price for that position. The product list is read on every bind
 * and click, so the RecyclerView passed in should be the one showing this adapter.
 */
package com.calvenix.onet2.shop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.calvenix.onet2.GameUtils;
import com.calvenix.onet2.R;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

public class GoldAdapter extends RecyclerView.Adapter<GoldAdapter.GoldBaseHolder> {
    private ClickListener clickListener = null;
    private List<SkuDetails> items = null;
    private RecyclerView recyclerView;

    /**
     * The list is kept by reference, not copied, so later changes to it show up on the next bind
     * or click.
     */
    public GoldAdapter(Context context, List<SkuDetails> products, RecyclerView recyclerView, ClickListener clickListener) {
        this.items = products;
        this.recyclerView = recyclerView;
        this.clickListener = clickListener;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        // A null list and an empty one both give zero rows, so the adapter can be built before any
        // products have arrived.
        if (items == null) return 0;
        if (items.size() <= 0) return 0;
        return items.size();
    }

    @Override
    public GoldAdapter.GoldBaseHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; parent still supplies
        // the layout params.
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.shop_gold_item, parent, false);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is looked up when the click happens rather than captured here,
                // because one holder is reused for different items as rows scroll.
                int position = recyclerView.getChildAdapterPosition(itemView);
                clickListener.onItemClicked(position, items.get(position));
            }
        });
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = recyclerView.getChildAdapterPosition(itemView);
                // Returning true consumes the long press, so the same touch does not also deliver
                // a normal click.
                clickListener.onItemLongClicked(position);
                return true;
            }
        });
        return new GoldHolder(itemView);
    }

    @Override
    public void onBindViewHolder(GoldAdapter.GoldBaseHolder holder, int position) {
        holder.bind(position);
    }

    public interface ClickListener {
        void onItemClicked(int position, SkuDetails itemInfo);

        boolean onItemLongClicked(int position);
    }

    /**
     * Base ViewHolder for our {@link RecyclerView.Adapter}.
     */
    public abstract class GoldBaseHolder extends RecyclerView.ViewHolder {
        public GoldBaseHolder(View itemView) {
            super(itemView);
        }

        public abstract void bind(int position);
    }

    public class GoldHolder extends GoldAdapter.GoldBaseHolder {
        public LinearLayout buyButton;
        public TextView titleView;
        public TextView priceView;
        public AppCompatImageView typeIcon;
        public AppCompatImageView priceIcon;

        /**
         * Child views are looked up once per holder, so bind only has to set text on reuse; bind
         * changes only titleView and priceView.
         */
        public GoldHolder(View itemView) {
            super(itemView);
            buyButton = (LinearLayout) itemView.findViewById(R.id.btnBuy);

            titleView = (TextView) itemView.findViewById(R.id.txtTit);
            priceView = (TextView) itemView.findViewById(R.id.txtPrice);
            typeIcon = (AppCompatImageView) itemView.findViewById(R.id.imgType);
            priceIcon = (AppCompatImageView) itemView.findViewById(R.id.imgPrice);
        }

        @Override
        public void bind(int position) {
            SkuDetails itemInfo = items.get(position);

            // The title shows the coin amount GameUtils derives from itemInfo.getSku(). The price text
            // is itemInfo.getPrice() unchanged.
            int coinCount = GameUtils.getCoinPrice(itemInfo.getSku());

            // Joining with an empty string turns the int into text; passing a bare int to setText
            // would be read as a string resource id.
            titleView.setText("" + coinCount);
            priceView.setText(itemInfo.getPrice());

        }
    }

}
