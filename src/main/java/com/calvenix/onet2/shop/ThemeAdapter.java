/*
 * Binds a list of ShopTheme entries into a RecyclerView, one row per theme, each row as wide as
 * the list's inner width and half as tall. Each bind fills in title, description and price and
 * shows a check mark on the selected id. It then asks ThemeScoreLoader to show or hide the buy
 * controls and ThemeDemoLoader to fill the preview image, after cancelling any task still tagged
 * on the reused row. Taps on the buy button go to ClickListener.onBuyClick, while taps on the row
 * go to onItemClick only for an unlocked theme and to onBuyClick otherwise. The coin count is read
 * from player data once, at construction.
 */
package com.calvenix.onet2.shop;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.calvenix.onet2.MainApp;
import com.calvenix.onet2.R;

import java.util.List;

public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ThemeBaseHolder> {

    public static final String TAG = ThemeAdapter.class.getName();
    private List<ShopTheme> items = null;
    private RecyclerView recyclerView;
    private ClickListener clickListener;
    /**
     * Theme id whose row shows the check mark; bind compares it against each ShopTheme.id.
     */
    private int selectedId = 0;
    private int coins = 0;
    private ThemeScoreLoader scoreLoader;
    private ThemeDemoLoader demoLoader;

    /**
     * Row size in pixels. The 100 defaults are overwritten whenever a holder is created, and bind
     * passes the latest values to the demo loader.
     */
    private int mWidthItemRecyclerView = 100;
    private int mHeighItemRecyclerView = 100;

    /**
     * Redraws every row because the old and new selected rows are not tracked separately; the
     * check mark moves on the next bind.
     */
    public void setSelectedId(int id) {
        selectedId = id;
        int oldCoins = coins;
        notifyDataSetChanged();
    }
    public ThemeAdapter(Context context, List<ShopTheme> items, RecyclerView recyclerView, ClickListener clickListener) {
        this.items = items;
        this.recyclerView = recyclerView;
        this.clickListener = clickListener;
        this.scoreLoader = new ThemeScoreLoader();
        this.demoLoader = new ThemeDemoLoader();
        coins = MainApp.getPlayerData().getCoin();
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (items == null) return 0;
        return items.size() > 0? items.size() : 0;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull ThemeBaseHolder viewHolder, int i) {
        viewHolder.bind(i);

    }

    @NonNull
    @Override
    public ThemeBaseHolder onCreateViewHolder(@NonNull final ViewGroup viewGroup, int i) {
        final View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.shop_theme_item,
                viewGroup, false);
        // Every row is a ThemeViewHolder, and its listeners are attached once per holder here
        // rather than on every bind.
        final ThemeViewHolder rval = new ThemeViewHolder(itemView);
        // The position is looked up when the click happens, not when the listener is made, because
        // one holder is reused for many rows. A row with no position (a refresh not yet laid out,
        // or the row being removed) ignores the tap.
        rval.buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = recyclerView.getChildAdapterPosition(itemView);
                if (position == RecyclerView.NO_POSITION) return;
                clickListener.onBuyClick(position, items.get(position));
            }
        });
        rval.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = recyclerView.getChildAdapterPosition(itemView);
                if (position == RecyclerView.NO_POSITION) return;
                ShopTheme t  = items.get(position);
                // Same unlock value that ThemeScoreLoader uses to decide whether the buy controls
                // are shown.
                int count = MainApp.getPlayerData().getThemeUnlock(t.id);
                // A negative value means the theme is not owned yet
                if (count < 0) {
                    clickListener.onBuyClick(position, items.get(position));
                    return;
                }
                clickListener.onItemClick(position, t);
            }
        });
        return rval;
    }

    /**
     * Lets the adapter call bind without knowing the concrete row type.
     */
    public abstract class ThemeBaseHolder extends RecyclerView.ViewHolder {
        public ThemeBaseHolder(@NonNull View itemView) {
            super(itemView);
        }
        public abstract void bind(int position);
    }

    public class ThemeViewHolder extends ThemeBaseHolder {
        public ConstraintLayout root;
        public LinearLayout buyButton;
        public TextView titleView;
        public FrameLayout descLayout;
        public TextView descView;
        public TextView priceView;
        public FrameLayout thumbLayout;
        public FrameLayout demoLayout;
        public AppCompatImageView priceImage;
        public AppCompatImageView checkedImage;
        public AppCompatImageView backgroundImage;

        public ThemeViewHolder(@NonNull View itemView) {
            super(itemView);
            root = (ConstraintLayout) itemView.findViewById(R.id.rootView);

            // Reads the list's current width, so holders should be created only after the list has
            // been measured. For example, a 1080 px list with 20 px padding on each side gives
            // rows of 1040 x 520.
            mWidthItemRecyclerView = recyclerView.getWidth() - recyclerView.getPaddingLeft() - recyclerView.getPaddingRight();
            mHeighItemRecyclerView = mWidthItemRecyclerView / 2;
            Log.d(TAG, "mWidthItemRecyclerView = " + mWidthItemRecyclerView);
            root.setLayoutParams(new ViewGroup.LayoutParams((int)mWidthItemRecyclerView, (int)mHeighItemRecyclerView));

            buyButton = (LinearLayout) itemView.findViewById(R.id.btnBuy);
            titleView = (TextView) itemView.findViewById(R.id.txtTit);
            descLayout = (FrameLayout) itemView.findViewById(R.id.layoutDes);
            descView = (TextView) itemView.findViewById(R.id.txtDes);
            priceView = (TextView) itemView.findViewById(R.id.txtPrice);
            thumbLayout = (FrameLayout) itemView.findViewById(R.id.layoutThumb);
            demoLayout = (FrameLayout) itemView.findViewById(R.id.layoutDemo);
            backgroundImage = (AppCompatImageView) itemView.findViewById(R.id.imgBackground);
            priceImage = (AppCompatImageView) itemView.findViewById(R.id.imgPrice);
            checkedImage = (AppCompatImageView) itemView.findViewById(R.id.imgChecked);
        }

        @Override
        public void bind(int position) {
            ShopTheme t = items.get(position);
            descView.setText(t.description);
            titleView.setText(t.title);
            priceView.setText(String.valueOf(t.price));
            // INVISIBLE rather than GONE keeps the check mark's space, so the row layout does not
            // shift.
            checkedImage.setVisibility(selectedId == t.id ? View.VISIBLE : View.INVISIBLE);

            // A reused row may still have a task running for the theme it showed before.
            // Cancelling it stops that task's result from reaching this row after the new theme is
            // bound.
            scoreLoader.cancelScoreLoad(root);
            scoreLoader.loadScore(t.id, this);

            // Same for the preview render, whose task is tagged on thumbLayout.
            demoLoader.cancelDemoLoad(thumbLayout);
            demoLoader.loadDemo(String.valueOf(t.id), this, mWidthItemRecyclerView, mHeighItemRecyclerView);

        }

    }

    /**
     * The boolean returned by onItemClick is ignored by this adapter.
     */
    public interface ClickListener {
        void onBuyClick(int position, ShopTheme theme);
        boolean onItemClick(int position, ShopTheme theme);
    }


}
