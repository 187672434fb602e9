/*
 * Draws one board tile as a custom view and works out where it sits and where match paths cross
 * it. setPosition packs the cell into the view id and places it by FrameLayout margins. setKind,
 * updateKind, remove and show move the cell between holding a tile and being empty, and the state
 * setters add a coloured overlay. onDraw reads the shared static theme colours unless
 * setBackgroundDemo chose a theme for this view.
 */
package com.calvenix.onet2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * One board cell. Play cells are counted from 1 and placed in a FrameLayout below the option bar,
 * inside the tile margins; border cells (column or row 0 and one past the last) are never shown,
 * they give the path searches a ring around the board. The shop's preview uses the same view for a
 * grid counted from 0 (setTile). Placeholder art: each kind is a plain shape in its own colour on
 * a tile; the skin turns the palette and switches between filled, outlined and dotted shapes.
 */
public class DemoBoardView extends View {
    // Theme colours shared by every cell, set by GamePlayView.applyTheme for each board.
    public static int themeBackground = ThemeBackgrounds.backgrounds[0];
    public static int themeTileColor = ThemeBackgrounds.tileColors[0];
    public static int themeLineColor = ThemeBackgrounds.lineColors[0];

    // Hue, saturation and value of the ten kind colours: red, orange, gold, green, teal, sky,
    // blue, violet, pink, brown. Kind k takes colour k % 10 and shape k % 8, so each of the 40
    // kinds differs from every other in colour or shape.
    private static final float[][] COLOURS = {
            {0, 0.85f, 0.9f}, {30, 0.9f, 1f}, {50, 1f, 0.8f}, {120, 0.75f, 0.65f}, {175, 1f, 0.6f},
            {200, 0.8f, 1f}, {230, 0.85f, 0.75f}, {275, 0.7f, 0.8f}, {320, 0.55f, 1f}, {25, 0.75f, 0.45f}};

    /**
     * Overlay states; onDraw tints the whole cell in a colour of its own for each state other than
     * NORMAL.
     */
    private static final int NORMAL = 0;
    private static final int SELECTED = 1;
    private static final int HINT = 2;
    private static final int MATCHED = 3;

    private int col;
    private int row;
    private int cellWidth;
    private int cellHeight;
    private int marginX;
    private int marginY;
    // pixel position of column 1, row 1
    private int originX;
    private int originY;
    // -1 left or top border, 1 right or bottom border, 0 play cell
    private int borderX;
    private int borderY;
    /**
     * True while the cell holds a tile; when it is false, onDraw draws nothing and show() keeps
     * the view hidden.
     */
    private boolean checkOn;
    private int kind;
    private int skin;
    private int state = NORMAL;
    // theme index set by setBackgroundDemo, -1 to use the shared theme colours
    private int demoTheme = -1;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final Path path = new Path();

    /**
     * Stores the cell but neither places it nor sets its id; only setPosition does both.
     */
    public DemoBoardView(Context context, int col, int row, int width, int height) {
        this(context, width, height);
        this.col = col;
        this.row = row;
    }

    public DemoBoardView(Context context, int width, int height) {
        super(context);
        cellWidth = width;
        cellHeight = height;
        Resources res = context.getResources();
        // Half of each tile margin dimension goes on either side of the board, so the play grid
        // starts marginX from the left and marginY below the option bar.
        marginX = res.getDimensionPixelSize(R.dimen.tile_margin_space_horizontal) / 2;
        marginY = res.getDimensionPixelSize(R.dimen.tile_margin_space_vertical) / 2;
        originX = marginX;
        originY = res.getDimensionPixelSize(R.dimen.option_view_height) + marginY;
        // hidden until show() reveals it
        setVisibility(INVISIBLE);
    }

    /**
     * The border setters only mark a side, and nothing resets borderX or borderY, so a cell stays
     * a border cell once marked.
     */
    public void setBorderLeft() {
        borderX = -1;
    }

    public void setBorderRight() {
        borderX = 1;
    }

    public void setBorderTop() {
        borderY = -1;
    }

    public void setBorderBottom() {
        borderY = 1;
    }

    /**
     * The view id is the packed tile id col + row * GamePlayView.idStride, which onClick decodes.
     */
    public void setPosition(int col, int row) {
        this.col = col;
        this.row = row;
        // The packing can be undone unambiguously only while col stays below idStride, since col
        // is then id % idStride.
        setId(col + row * GamePlayView.idStride);
        place();
    }

    private void place() {
        // Column 1 lands at originX, so column c starts (c - 1) cell widths further right; for
        // example, originX 10, width 40 and col 3 give leftMargin 90.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(cellWidth, cellHeight, Gravity.TOP | Gravity.LEFT);
        params.leftMargin = originX + (col - 1) * cellWidth;
        params.topMargin = originY + (row - 1) * cellHeight;
        setLayoutParams(params);
    }

    public boolean getCheckOn() {
        return checkOn;
    }

    public int getKind() {
        return kind;
    }

    /**
     * Centre of the cell in the board's pixels, where match paths turn. Border cells lie in the
     * middle of the margin around the board.
     */
    public int getXPath() {
        int left = originX + (col - 1) * cellWidth;
        if (borderX < 0) {
            // The left margin spans 0 to marginX because originX equals marginX in the board
            // layout, so its middle is marginX / 2.
            return marginX / 2;
        } else if (borderX > 0) {
            // For the right border, left is where the last play column ends, so adding half a
            // margin lands mid-margin; with marginX 10, width 40 and 6 columns, col 7 gives 10 +
            // 240 + 5 = 255.
            return left + marginX / 2;
        }
        return left + cellWidth / 2;
    }

    public int getYPath() {
        int top = originY + (row - 1) * cellHeight;
        if (borderY < 0) {
            // originY already includes one marginY, so this is the middle of the gap between the
            // option bar and row 1.
            return originY - marginY / 2;
        } else if (borderY > 0) {
            return top + marginY / 2;
        }
        return top + cellHeight / 2;
    }

    public GridPoint getXandY() {
        return new GridPoint(col, row);
    }

    public void markSelected() {
        setState(SELECTED);
    }

    public void setMatched() {
        setState(MATCHED);
    }

    public void setHint() {
        setState(HINT);
    }

    public void setNormal() {
        setState(NORMAL);
    }

    public void resetState() {
        setState(NORMAL);
    }

    private void setState(int state) {
        this.state = state;
        invalidate();
    }

    public void remove() {
        checkOn = false;
        // The state is reset without invalidate() because the view is hidden; setKind or
        // updateKind redraws it before it shows again.
        state = NORMAL;
        setVisibility(INVISIBLE);
    }

    public void show() {
        if (checkOn) {
            setVisibility(VISIBLE);
        }
    }

    public void setKind(int skin, int kind) {
        this.skin = skin;
        this.kind = kind;
        // Marks the cell occupied but leaves visibility alone, so a hidden cell still needs show()
        // or updateKind to appear.
        checkOn = true;
        state = NORMAL;
        invalidate();
    }

    /**
     * Like setKind, and an emptied cell that a tile slides into is shown again.
     */
    public void updateKind(int skin, int kind) {
        if (!checkOn) {
            setVisibility(VISIBLE);
        }
        setKind(skin, kind);
    }

    /**
     * A preview tile of the shop: the grid counts from 0 without margins, and it shows at once.
     */
    public void setTile(int theme, int kind) {
        // With originX equal to cellWidth, place() puts column c at c * cellWidth, so column 0
        // sits at the left edge; for example, width 30 and col 2 give 60.
        originX = cellWidth;
        originY = cellHeight;
        place();
        setKind(theme, kind);
        setVisibility(VISIBLE);
    }

    public void setBackgroundDemo(int theme) {
        demoTheme = theme;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!checkOn) {
            return;
        }
        float width = getWidth();
        float height = getHeight();
        // For a 48 by 48 cell this gives inset 2 and corner 8.
        float inset = Math.max(1f, Math.min(width, height) / 24f);
        float corner = Math.min(width, height) / 6f;
        // tile body, raised face and outline in the theme's colours
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(demoTheme >= 0 ? ThemeBackgrounds.backgrounds[demoTheme] : themeBackground);
        rect.set(inset, inset, width - inset, height - inset);
        canvas.drawRoundRect(rect, corner, corner, paint);
        paint.setColor(demoTheme >= 0 ? ThemeBackgrounds.tileColors[demoTheme] : themeTileColor);
        // The face is the body shrunk by a further 2 * inset on the right and bottom, so the body
        // shows as a ledge there; in a 48 px cell the body runs 2 to 46 and the face 2 to 42.
        rect.set(inset, inset, width - inset * 3, height - inset * 3);
        canvas.drawRoundRect(rect, corner, corner, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(inset);
        paint.setColor(demoTheme >= 0 ? ThemeBackgrounds.lineColors[demoTheme] : themeLineColor);
        canvas.drawRoundRect(rect, corner, corner, paint);

        // rect still holds the face, so the shape is centred on the face with a radius of 0.32 of
        // its shorter side; a 40 px face gives 12.8.
        drawKind(canvas, rect.centerX(), rect.centerY(), Math.min(rect.width(), rect.height()) * 0.32f);

        if (state != NORMAL) {
            int colour = state == SELECTED ? 0xFFFFB300 : state == HINT ? 0xFF00B8D4 : 0xFF43A047;
            paint.setStyle(Paint.Style.FILL);
            // The mask keeps the RGB and turns the full alpha into 0x55, so the tint is
            // translucent while the border drawn next uses the opaque colour.
            paint.setColor(colour & 0x55FFFFFF);
            rect.set(inset, inset, width - inset, height - inset);
            canvas.drawRoundRect(rect, corner, corner, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(inset * 2);
            paint.setColor(colour);
            canvas.drawRoundRect(rect, corner, corner, paint);
        }
    }

    private void drawKind(Canvas canvas, float cx, float cy, float r) {
        float[] hsv = COLOURS[kind % COLOURS.length];
        // Each skin turns the hue by 24 degrees, wrapping at 360; for example, kind 13 (green, hue
        // 120) with skin 4 gives hue 216.
        paint.setColor(Color.HSVToColor(new float[]{(hsv[0] + skin * 24) % 360, hsv[1], hsv[2]}));
        // Style 0 is filled with a darker rim, style 1 is outlined with stroke width r / 4, and
        // style 2 is filled with a rim and a white centre dot; skin 4 gives style 1.
        int style = skin % 3;
        paint.setStyle(style == 1 ? Paint.Style.STROKE : Paint.Style.FILL);
        paint.setStrokeWidth(r / 4);
        path.reset();
        switch (kind % 8) {
            case 0:
                path.addCircle(cx, cy, r, Path.Direction.CW);
                break;
            case 1:
                path.addRect(cx - r * 0.85f, cy - r * 0.85f, cx + r * 0.85f, cy + r * 0.85f, Path.Direction.CW);
                break;
            case 2:
                polygon(cx, cy + r * 0.15f, r * 1.1f, 3, 1f);
                break;
            case 3:
                polygon(cx, cy, r * 1.1f, 4, 1f);
                break;
            case 4:
                polygon(cx, cy, r * 1.1f, 5, 0.45f);
                break;
            case 5:
                polygon(cx, cy, r, 6, 1f);
                break;
            case 6:
                // A plus sign whose arms are 2a wide, with its twelve corners traced clockwise
                // from the top arm.
                float a = r * 0.35f;
                path.moveTo(cx - a, cy - r);
                path.lineTo(cx + a, cy - r);
                path.lineTo(cx + a, cy - a);
                path.lineTo(cx + r, cy - a);
                path.lineTo(cx + r, cy + a);
                path.lineTo(cx + a, cy + a);
                path.lineTo(cx + a, cy + r);
                path.lineTo(cx - a, cy + r);
                path.lineTo(cx - a, cy + a);
                path.lineTo(cx - r, cy + a);
                path.lineTo(cx - r, cy - a);
                path.lineTo(cx - a, cy - a);
                path.close();
                break;
            default:
                // hourglass
                path.moveTo(cx - r * 0.85f, cy - r);
                path.lineTo(cx + r * 0.85f, cy - r);
                path.lineTo(cx, cy);
                path.lineTo(cx + r * 0.85f, cy + r);
                path.lineTo(cx - r * 0.85f, cy + r);
                path.lineTo(cx, cy);
                path.close();
                break;
        }
        canvas.drawPath(path, paint);
        if (style != 1) {
            // a darker rim keeps light colours visible on a light face
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(Math.max(1f, r / 10));
            paint.setColor(Color.HSVToColor(new float[]{(hsv[0] + skin * 24) % 360, hsv[1], hsv[2] * 0.55f}));
            canvas.drawPath(path, paint);
        }
        if (style == 2) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, r / 4, paint);
        }
    }

    /**
     * A regular polygon (inner 1) or star (inner below 1) with its first point straight up.
     */
    private void polygon(float cx, float cy, float r, int points, float inner) {
        // A star needs an inner point between each pair of outer points, so it takes twice the
        // steps; five points give ten.
        int steps = inner < 1f ? points * 2 : points;
        for (int i = 0; i < steps; i++) {
            // Starts at -90 degrees, which points up because canvas y grows downward; the steps
            // then go clockwise.
            double angle = -Math.PI / 2 + i * 2 * Math.PI / steps;
            float radius = (inner < 1f && i % 2 == 1) ? r * inner : r;
            float x = cx + (float) (radius * Math.cos(angle));
            float y = cy + (float) (radius * Math.sin(angle));
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        path.close();
    }
}
