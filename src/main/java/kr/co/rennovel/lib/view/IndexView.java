/*
 * Draws a vertical index bar of labels and turns touches on it into an index number for a
 * listener. Both onDraw and onTouchEvent pick the same label array from the screen orientation and
 * the language field, and split the measured height into rows the same way. The two selections
 * must therefore stay in step. In landscape the shorter label set is used, and touched rows are
 * renumbered to the positions of the portrait index.
 */
package kr.co.rennovel.lib.view;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import kr.co.rennovel.common.AppConfig;

public class IndexView extends View {
    /**
     * Taken from AppConfig when the view is created; only "en" selects the English sets, and any
     * other value selects the Korean ones.
     */
    public String language = AppConfig.language;
    private IndexTouchListener indexTouchListener;
    DisplayMetrics displayMetrics;
    Configuration configuration;

    public static final String[] KOREAN_INDEX_LABELS = { "#", "ㄱ", "ㄴ",
            "ㄷ", "ㄹ", "ㅁ", "ㅂ", "ㅅ", "ㅇ", "ㅈ", "ㅊ", "ㅋ", "ㅌ", "ㅍ", "ㅎ", "a-z" };

    public static final String[] ENGLISH_PAIR_LABELS = { "#", "a-b", "c-d",
            "e-f", "g-h", "i-j", "k-l", "m-n", "o-p", "q-r", "s-t", "u-v",
            "w-x", "y-z", "ㄱ-ㅎ" };

    public static final String[] LANDSCAPE_KOREAN_LABELS = { "#", "a-z", "ㄱ",
            "ㄷ", "ㅁ", "ㅅ", "ㅈ", "ㅋ", "ㅍ", };

    public static final String[] LANDSCAPE_ENGLISH_LABELS = { "#", "a-d",
            "e-h", "i-l", "m-p", "q-t", "u-x", "y-z", "ㄱ-ㅎ" };


    public IndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        Resources resources = context.getResources();
        displayMetrics = resources.getDisplayMetrics();
        // ARGB value with alpha 0x44, so the bar is a mostly transparent white.
        setBackgroundColor(0x44ffffff);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint textPaint = new Paint();
        // The color string is read from the config on every draw; Color.parseColor throws
        // IllegalArgumentException if it cannot parse it.
        textPaint.setColor(Color.parseColor(AppConfig.config
                .getString("fgcolor_indexing")));
        textPaint.setTextSize((int) (TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 12, displayMetrics)));
        textPaint.setTextAlign(Paint.Align.CENTER);

        // With center alignment this is the x of each label's center, i.e. the middle of the view.
        int fontWidth = getMeasuredWidth() / 2;
        configuration = getContext().getResources().getConfiguration();
        String[] l_indexs;
        int orientation = configuration.orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (language.equals("en")) {
                l_indexs = LANDSCAPE_ENGLISH_LABELS;
            } else {
                l_indexs = LANDSCAPE_KOREAN_LABELS;
            }
        } else {
            if (language.equals("en")) {
                l_indexs = ENGLISH_PAIR_LABELS;
            } else {
                l_indexs = KOREAN_INDEX_LABELS;
            }
        }

        // Height is divided into length + 1 rows and row i's baseline sits at (i + 1) *
        // fontHeight. For example, a height of 800 with the 16 Korean labels gives 800 / 17 = 47,
        // so baselines run from 47 to 752.
        int fontHeight = getMeasuredHeight() / (l_indexs.length + 1);


        for (int i = 0; i < l_indexs.length; i++) {
            canvas.drawText(String.valueOf(l_indexs[i]), fontWidth,
                    fontHeight + (fontHeight * i), textPaint);
        }

        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The result of super.onTouchEvent is ignored and true is always returned, so the view
        // receives the whole gesture. The listener fires on every event, including moves, and may
        // get the same index repeatedly.
        super.onTouchEvent(event);
        configuration = getContext().getResources().getConfiguration();
        String[] l_indexs;
        int orientation = configuration.orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (language.equals("en")) {
                l_indexs = LANDSCAPE_ENGLISH_LABELS;
            } else {
                l_indexs = LANDSCAPE_KOREAN_LABELS;
            }
        } else {
            if (language.equals("en")) {
                l_indexs = ENGLISH_PAIR_LABELS;
            } else {
                l_indexs = KOREAN_INDEX_LABELS;
            }
        }

        int fontHeight = getMeasuredHeight() / (l_indexs.length + 1);

        // A touch between row i's top and its baseline maps to i; with fontHeight 47, y = 100
        // gives 100 / 47 = 2.
        int idx = (int) event.getY() / fontHeight;
        // Touches in the spare bottom slot or below it clamp to the last label, and negative y
        // clamps to 0.
        if(idx >= l_indexs.length){
            idx = l_indexs.length-1;
        }
        else if (idx < 0){
            idx = 0;
        }
        // Map the condensed landscape rows onto the positions of the full index
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (idx == 3) {
                idx = 4;
            } else if (idx == 4) {
                idx = 6;
            } else if (idx == 5) {
                idx = 8;
            } else if (idx == 6) {
                idx = 10;
            } else if (idx == 7) {
                idx = 12;
            } else if (idx == 8) {
                idx = 14;
            }
        }

        if (indexTouchListener != null) {
            indexTouchListener.onIndexTouched(idx);
        }

        return true;
    }

    public void setOnIndexTouchListener(IndexTouchListener l) {
        indexTouchListener = l;
    }

    /**
     * The offset is in portrait numbering, even when the touch came from the landscape layout.
     */
    public interface IndexTouchListener {
        void onIndexTouched(int offset);
    }
}
