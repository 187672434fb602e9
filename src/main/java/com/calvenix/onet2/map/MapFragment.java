/*
 * Shows the campaign level map. onCreateView inflates the layout, wires the back and score
 * buttons, sets up a four-column grid and starts a banner ad. onViewCreated then resolves the host
 * activity as the iPLayingListener and loads the campaign JSON on a background task. When that
 * task returns, its callback builds a MapJsonAdapter over the level array, swaps the progress bar
 * for the grid and scrolls to the requested level. A null result sends the user back to the menu
 * instead. Tapping a level parses its JSON into a MapItem and asks the host to open gameplay.
 */
package com.calvenix.onet2.map;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvenix.onet2.GameUtils;
import com.calvenix.onet2.MainApp;
import com.calvenix.onet2.R;
import com.calvenix.onet2.ads.BannerAdHelper;
import com.calvenix.onet2.view.CustomProgressBar;
import com.calvenix.onet2.view.GridSpacingDecoration;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

public class MapFragment extends Fragment {
    /**
     * Set by casting the host activity in onViewCreated; it stays null if the activity does not
     * implement the interface, so callers check it first.
     */
    private iPLayingListener listener;
    private FrameLayout backButton = null;
    private LinearLayout scoreButton = null;
    private TextView scoreText = null;
    private CustomProgressBar progressBar = null;
    private RecyclerView recyclerView = null;
    private MapJsonAdapter adapter = null;
    private View rootView;

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    private BannerAdHelper adLoader;

    public MapFragment() {
    }

    /**
     * Pass -1 to focus the player's highest reached level; any other value is taken as a 1-based
     * level number to scroll to.
     */
    public static MapFragment newInstance(int gameLevel) {
        MapFragment fragment = new MapFragment();
        Bundle args = new Bundle();
        args.putInt("level", gameLevel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("MapFragment", "onDestroy");
        // The ad helper is destroyed and dropped with the fragment so it does not outlive it.
        if (adLoader != null) {
            adLoader.destroy();
            adLoader = null;
        }
    }

    @Override
    public void onPause() {
        Log.i("MapFragment", "onPause");
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_map, null);
        backButton = rootView.findViewById(R.id.btnBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.showMenuFragment();
                }
            }
        });

        scoreButton = rootView.findViewById(R.id.btnScore);
        scoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onHighScore();
                }
            }
        });

        scoreText = rootView.findViewById(R.id.txtCurrentScore);
        int totalScore = MainApp.getPlayerData().getTotalScore();
        scoreText.setText("" + totalScore);

        // The grid's size argument is a sample string's width at the small text size plus an
        // icon-button dimension, and it is passed to GridSpacingDecoration together with the
        // column count.
        int textSize = getResources().getDimensionPixelSize(R.dimen.small_textsize);
        int padding = getResources().getDimensionPixelSize(R.dimen.icon_square_button_2);
        TextPaint paint = new TextPaint();
        paint.setTextSize(textSize);
        int largeSize = (int) StaticLayout.getDesiredWidth(getString(R.string.str_map_item_default_width), paint);
        int minSize = padding + largeSize;

        // init map level grid
        progressBar = rootView.findViewById(R.id.progressBar);
        recyclerView = rootView.findViewById(R.id.recycleMap);

        // Four columns; the decoration is given the same count so both agree on the layout.
        GridLayoutManager glm = new GridLayoutManager(getActivity(), 4);
        recyclerView.setLayoutManager(glm);
        GridSpacingDecoration dividerItemDecoration = new GridSpacingDecoration(4, minSize);

        recyclerView.addItemDecoration(dividerItemDecoration);
        adLoader = new BannerAdHelper(getActivity(), rootView.findViewById(R.id.layout_ad));
        adLoader.loadAd();
        Log.d("MapFragment", "onCreateView");
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Log.d("MapFragment", "onViewCreated");
        try {
            // A host that does not implement iPLayingListener throws ClassCastException here,
            // which is caught and printed, leaving listener null.
            listener = (iPLayingListener) getActivity();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        androidx.core.util.Consumer<JSONArray> callback = new androidx.core.util.Consumer<JSONArray>() {
            @Override
            public void accept(JSONArray levelArray) {
                // Null arrives when the fragment was gone before loading or the campaign could not
                // be loaded.
                if (levelArray == null){
                    // go back to main menu
                    if (listener != null)
                        listener.showMenuFragment();
                    return;
                }
                adapter = new MapJsonAdapter(getActivity(), levelArray, recyclerView, clickListener);
                recyclerView.setAdapter(adapter);

                recyclerView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);

                // The level argument exists only when the fragment was created through
                // newInstance.
                int gameLevel = getArguments().getInt("level");
                if (gameLevel == -1)
                    gameLevel = MainApp.getPlayerData().getMaxLevel();
                // scroll to focus level
                recyclerView.scrollToPosition(gameLevel - 1);
            }
        };

        // The string parameter is not read by the task.
        GameUtils.executeTask(new LoadCampaignTask(this, callback), new String[]{""});
    }

    private static class LoadCampaignTask extends AsyncTask<String, Void, JSONArray> {
        /**
         * The weak reference lets the fragment be collected while the campaign loads in the
         * background.
         */
        private WeakReference<MapFragment> fragmentRef;
        private androidx.core.util.Consumer<JSONArray> callback;

        private LoadCampaignTask(MapFragment context, androidx.core.util.Consumer<JSONArray> callback) {
            fragmentRef = new WeakReference<>(context);
            this.callback = callback;
        }

        @Override
        protected JSONArray doInBackground(String... params) {
            MapFragment fragment = fragmentRef.get();
            // Returning null here makes the callback send the user back to the menu.
            if (fragment == null)
                return null;
            long currTime = System.currentTimeMillis();
            // The campaign is read off the main thread and the load time is logged.
            JSONArray levelArray = GameUtils.loadCampaign(fragment.getContext());
            Log.d("Dev1247", "load campaign time" + (System.currentTimeMillis() - currTime));
            return levelArray;
        }

        @Override
        protected void onPostExecute(JSONArray result) {
            super.onPostExecute(result);
            // Exceptions from the UI update and the callback are caught and printed rather than
            // propagated.
            try {
                MapFragment fragment = fragmentRef.get();
                if (fragment.progressBar != null)
                    fragment.progressBar.setVisibility(View.GONE);
                callback.accept(result);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i("MapFragment", "onActivityCreated()");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i("MapFragment", "onPause");
    }

    public void showMenu(){
        listener.showMenuFragment();
    }

    /**
     * Given to the adapter: a tap converts the level JSON into a MapItem for the host, and a long
     * click returns false and does nothing else.
     */
    private MapJsonAdapter.ClickListener clickListener = new MapJsonAdapter.ClickListener() {
        @Override
        public void onItemClicked(JSONObject levelConfig) {
            if (listener!=null){
                MapItem item = GameUtils.parseLevelConfig(levelConfig);
                listener.showGamePlayFragment(item);
            }
        }

        @Override
        public boolean onItemLongClicked(int index) {
            return false;
        }
    };

    /**
     * Must be implemented by the hosting activity, which switches between the map, gameplay, menu
     * and high-score screens.
     */
    public interface iPLayingListener {
        void showGamePlayFragment(MapItem item);

        void showMenuFragment();

        void onHighScore();
    }
}
