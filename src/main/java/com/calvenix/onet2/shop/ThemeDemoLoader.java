/*
 * Builds a preview bitmap for each theme id by filling the row's demoLayout with a small grid of
 * DemoBoardView tiles, snapshotting it after layout, and setting the snapshot on the row's
 * backgroundImage. loadDemo serves a stored snapshot when one exists. Otherwise it starts a
 * DemoRenderTask and tags it on thumbLayout, so cancelDemoLoad can stop it when the row is
 * rebound. The background step only parses the id; tile building, snapshot, caching and display
 * all run on the main thread. Blank snapshots are neither stored nor shown, so the next bind of
 * that theme renders again.
 */
package com.calvenix.onet2.shop;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.FrameLayout;

import com.calvenix.onet2.DemoBoardView;
import com.calvenix.onet2.ThemeBackgrounds;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class ThemeDemoLoader {

    /**
     * Maps a theme id string to its snapshot. It has no size limit, and in the code here it is
     * read and written only on the main thread.
     */
    private Map<String, Bitmap> bitmapCache;

    /**
     * ROWS is used as the horizontal count and COLUMNS as the vertical one, so the grid is 8 tiles
     * across and 3 down.
     */
    public static int ROWS = 8;
    public static int COLUMNS = 3;

    public ThemeDemoLoader() {
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = maxMemory / 8;
        bitmapCache = new HashMap<>();
    }

    private Bitmap getCachedBitmap(String themeId) {
        return bitmapCache.get(themeId);
    }

    private void setDemoImage(final ThemeAdapter.ThemeViewHolder holder, int width, Bitmap bitmap) {
        holder.backgroundImage.setImageBitmap(bitmap);
    }

    /**
     * The first snapshot stored for an id is kept; later ones are dropped.
     */
    private void cacheBitmap(String themeId, Bitmap bitmap) {
        if (getCachedBitmap(themeId) == null)
            bitmapCache.put(themeId, bitmap);
    }
    class DemoRenderTask extends AsyncTask<String, Void, Integer> {
        androidx.core.util.Consumer<Bitmap> callback;
        ThemeAdapter.ThemeViewHolder holder;
        int previewWidth;
        int previewHeight;
        private Random random;

        public DemoRenderTask(ThemeAdapter.ThemeViewHolder holder, int previewWidth, int previewHeight, androidx.core.util.Consumer<Bitmap> callback) {
            super();
            this.previewWidth  = previewWidth ;
            this.previewHeight  = previewHeight ;
            this.callback = callback;
            this.holder = holder;
            random = new Random();
        }

        @Override
        protected Integer doInBackground(String... strings) {
            // Only parses the id, so an id that is not numeric throws here.
            return Integer.valueOf(strings[0]);
        }

        public void cancelTask() {
            this.cancel(true);
        }

        @Override
        protected void onPostExecute(final Integer result) {
            super.onPostExecute(result);
            final FrameLayout layout = holder.demoLayout;
            int countX = ROWS;
            int countY = COLUMNS;
            // Integer division sets the tile size: a 1040 x 520 preview gives 130 x 173 px tiles,
            // with any remainder left uncovered.
            int width = this.previewWidth /  countX;
            int height = this.previewHeight / countY;
            DemoBoardView [][] boardViews = new DemoBoardView[countX][countY];
            // One random background is used for the whole preview, while each tile gets its own
            // random value below 30 for setTile.
            int bgid = random.nextInt(ThemeBackgrounds.backgrounds.length);
            for (int x=0;x<countX;x++) {
                for (int y=0;y<countY;y++) {
                    boardViews[x][y] = new DemoBoardView(holder.demoLayout.getContext(), width, height);
                    layout.addView(boardViews[x][y]);
                    boardViews[x][y].setPosition(x,y);
                    boardViews[x][y].setTile(result, random.nextInt(30));
                    boardViews[x][y].setBackgroundDemo(bgid);
                }
            }

            // Render the demo board once laid out, then keep only a scaled snapshot
            layout.post(new Runnable() {
                @Override
                public void run() {
                    layout.buildDrawingCache();

                    // The cache is copied before destroyDrawingCache runs below.
                    Bitmap bitmap = Bitmap.createBitmap(layout.getDrawingCache());
                    int newWidth = 400;
                    int newHeight = 200;
                    // Every snapshot is scaled to a fixed 400 x 200 without filtering, whatever
                    // the row size.
                    bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);

                    layout.destroyDrawingCache();
                    // The tiles are removed so the next render in this row starts from an empty
                    // layout; after this the preview exists only as the bitmap.
                    layout.removeAllViews();

                    // Skip blank snapshots taken before anything was drawn
                    Bitmap defaultBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
                    boolean isReallySame = bitmap.sameAs(defaultBitmap);
                    // The row keeps whatever image it had, and nothing is stored.
                    if (isReallySame) return;

                    cacheBitmap(String.valueOf(result), bitmap);
                    Log.d("FetchThemeDemoTask", "onPostExecute, viewHolderAlbum.layoutMain="+layout.getWidth()+",bitmap ="+bitmap.getWidth());
                    callback.accept(bitmap);
                }
            });
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            this.cancel(true);
        }


    }

    /**
     * The tag is the only handle on a running task, and clearing it makes a second call do
     * nothing. Cancelling stops onPostExecute, but a snapshot runnable that has already been
     * posted still runs.
     */
    public void cancelDemoLoad(FrameLayout layout) {
        DemoRenderTask task = (DemoRenderTask) layout.getTag();
        if (task != null) {
            task.cancelTask();
            layout.setTag(null);
        }
    }

    /**
     * Width and height are the row size from the adapter. On a cache hit the image is set
     * synchronously and no task starts.
     */
    public void loadDemo(final String themeId, final ThemeAdapter.ThemeViewHolder holder, int width, int height) {
        Bitmap bitmap = getCachedBitmap(themeId);
        Log.d("FetchThemeDemoTask", "loadScore, getBitmapFromMemCache="+themeId+", bitmap="+bitmap);
        if (bitmap != null) {
            setDemoImage(holder, Integer.valueOf(themeId), bitmap);
            return;
        }

        androidx.core.util.Consumer<Bitmap> callback = new androidx.core.util.Consumer<Bitmap>() {
            @Override
            public void accept(final Bitmap bitmap) {
                setDemoImage(holder, Integer.valueOf(themeId), bitmap);
            }
        };

        DemoRenderTask task = new DemoRenderTask(holder, width, height, callback);
        // The task is tagged on thumbLayout, where cancelDemoLoad looks, even though the tiles are
        // drawn in demoLayout.
        holder.thumbLayout.setTag(task);
        task.execute(new String[]{themeId});

    }
}
