/*
 * RecyclerView adapter that draws one cell per entry of the campaign JSON array. Each cell shows
 * the level number from its "game_level" field and starts out locked. ScoreCache then fills in the
 * score and unlocks the cell once the stored score is known. Clicks find the cell's current
 * adapter position and pass that level's JSONObject to the ClickListener, while long clicks pass
 * only the position.
 */
package com.calvenix.onet2.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.calvenix.onet2.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class MapJsonAdapter extends RecyclerView.Adapter<MapJsonAdapter.BaseViewHolder> {
    private Context context = null;
    private JSONArray levels = null;
    private RecyclerView recyclerView = null;
    private ClickListener listener;
    /**
     * One cache per adapter, so scores loaded while scrolling are kept for as long as the adapter
     * lives.
     */
    private ScoreCache scoreCache;

    public MapJsonAdapter(Context context, JSONArray levelConfig, RecyclerView recyclerView, ClickListener clickListener) {
        this.context = context;
        this.levels = levelConfig;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.recyclerView = recyclerView;
        listener = clickListener;
        scoreCache = new ScoreCache();
    }

    @Override
    public int getItemCount() {
        // The array is used as given, so its length is the item count.
        return levels.length();
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder baseViewHolder, int i) {
        baseViewHolder.bind(i);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.map_item, viewGroup, false);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time rather than at bind time because views are
                // recycled across positions; if it is -1 during a layout change, levels.get throws
                // and the exception is caught.
                int position = recyclerView.getChildAdapterPosition(itemView);
                try {
                    JSONObject levelConfig = (JSONObject)levels.get(position);
                    listener.onItemClicked(levelConfig);
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });

        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                int position = recyclerView.getChildAdapterPosition(itemView);
                // The listener's return value is ignored and the long click is always reported as
                // consumed.
                listener.onItemLongClicked(position);
                return true;
            }
        });

        // Every cell uses LevelViewHolder whatever the view type.
        return new LevelViewHolder(itemView);
    }

    /**
     * Lets a cell fill itself from its adapter position alone.
     */
    public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

        public BaseViewHolder(View view) {
            super(view);
        }

        public abstract void bind(int position);
    }

    public class LevelViewHolder extends BaseViewHolder {
        public LinearLayout rootLayout = null;
        public LinearLayout scoreLayout = null;
        public TextView levelText = null;
        public TextView scoreText = null;
        public AppCompatImageView lockIcon = null;
        View itemView;

        public LevelViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            rootLayout = itemView.findViewById(R.id.rootView);
            scoreLayout = itemView.findViewById(R.id.layoutScore);
            levelText = itemView.findViewById(R.id.txtLevel);
            scoreText = itemView.findViewById(R.id.txtScore);
            lockIcon = itemView.findViewById(R.id.imgLock);
        }

        @Override
        public void bind(int position) {
            // Starts disabled and locked so a recycled view never shows the previous level's state
            // while its score loads.
            rootLayout.setEnabled(false);    // disable first
            int gameLevel = 1;
            try {

                JSONObject levelConfig = (JSONObject)levels.get(position);
                // A malformed entry leaves gameLevel at 1, which ScoreCache always shows as
                // unlocked.
                gameLevel = levelConfig.getInt("game_level");
            }catch (Exception ex){
                ex.printStackTrace();
            }
            lockIcon.setVisibility(View.VISIBLE);
            scoreLayout.setVisibility(View.INVISIBLE);
            levelText.setText("" + gameLevel);

            // A score load still tied to this recycled view is cancelled first, so its late result
            // cannot overwrite the level now bound.
            scoreCache.cancelScoreLoad(rootLayout);
            scoreCache.loadScore(String.valueOf(gameLevel), this);
        }
    }

    public interface ClickListener{
        void onItemClicked(JSONObject levelConfig);
        boolean onItemLongClicked(int index);
    }
}
