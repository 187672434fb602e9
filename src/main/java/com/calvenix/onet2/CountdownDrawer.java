package com.calvenix.onet2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Draws countdown text that grows a little on every frame.
 */
public class CountdownDrawer {

    private Context context;
    private String[] labels;
    private float[] textSizes;
    private float[] steps;
    private float[] current;

    /**
     * @param context context
     */
    public CountdownDrawer(Context context) {
        this.context = context;

        labels = new String[2];

        textSizes = new float[2];
        steps = new float[2];
        current = new float[2];

        labels[0] = "GO!";

        this.reset("");
        for (int i = 0; i < 2; i++) {
            steps[i] = textSizes[i] / (float) (60);
        }
    }

    /**
     * Draw countdown text
     * @param canvas canvas
     * @param pedit paint
     * @param index index of text
     */
    public void draw(Canvas canvas, Paint pedit, int index) {
        // Each frame adds textSizes/60, so the full size is reached after 60 frames, e.g. 120 px
        // grows 2 px per frame; without reset it keeps growing.
        current[index] += steps[index];
        if (current[index] > 0f) {
            pedit.setTextSize(current[index]);
        }

        int originx = canvas.getWidth() / 2;
        // ascent is negative, so subtracting half of descent+ascent centres the glyphs vertically
        // on the canvas.
        int originy = (int) ((canvas.getHeight() / 2) - ((pedit.descent() + pedit.ascent()) / 2));

        canvas.drawText(labels[index], originx, originy, pedit);
    }

    /**
     * Reset
     * @param second text of the second label
     */
    public void reset(String second) {

        labels[0] = "GO!";
        labels[1] = second;

        for (int i = 0; i < 2; i++) {
            textSizes[i] = context.getResources().getDimensionPixelSize(R.dimen.countdown_textsize);
            current[i] = 0f;
            steps[i] = textSizes[i] / (float) (60);
        }
    }
}
