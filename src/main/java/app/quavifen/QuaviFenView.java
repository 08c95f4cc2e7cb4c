/*
 * Builds and tears down a full-screen translucent overlay window that shows the waiting state. It
 * holds a centered panel with a background image chosen by the client's language, a close button,
 * a three-frame looping loading animation and a status line. The constructor only reads the
 * display size into integer scale factors. show creates every view and adds the root to the
 * WindowManager, setStatusText rewrites the status line, and dismiss removes everything and nulls
 * the view fields. The destroyed flag lets dismiss run once per show, and dismiss expects show to
 * have run first.
 */
package app.quavifen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import kr.co.rennovel.common.AppConfig;

/**
 * Overlay window that shows the QuaviFen waiting state.
 */
public class QuaviFenView {
    private RelativeLayout rootLayout;
    private RelativeLayout contentLayout;
    private ImageView backgroundImage;
    private ImageView closeButton;
    private ImageView loadingImage;
    private TextView statusText;
    /**
     * This is false until dismiss completes. show resets it, so each show allows one dismiss.
     */
    private boolean destroyed = false;
    int scaleX = 1;
    int scaleY = 1;
    private Context context;
    private QuaviFenClient client;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;

    public QuaviFenView(Context context, QuaviFenClient client) {
        this.context = context;
        this.client = client;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The window does not take key focus, so key input stays with the window below. It keeps
        // the screen on while waiting and may lay out over the whole screen.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.windowAnimations = 0;
        Display defaultDisplay = ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        defaultDisplay.getMetrics(metrics);
        // Sizes are laid out for a 320x480 screen and scaled from there
        scaleX = metrics.widthPixels / 320;
        // This is integer division. A 1080x1920 screen gives scaleX 3 and scaleY 4, so the panel
        // becomes 828x716 pixels. Fractions are dropped, and a side under 320 or 480 pixels gives
        // 0 on that axis.
        scaleY = metrics.heightPixels / 480;
    }

    public void show() {
        destroyed = false;
        rootLayout = new RelativeLayout(context);
        // Alpha 150 of 255 dims whatever lies behind the overlay.
        rootLayout.setBackgroundColor(Color.argb(150, 0, 0, 0));
        contentLayout = new RelativeLayout(context);
        // Sizes are in 320x480 units times the scale. The 260x163 background centered in the
        // 276x179 panel leaves 8 units on each side, and the 36x36 close button sits in the
        // panel's top right corner.
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(scaleX * 276, scaleY * 179);
        contentParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rootLayout.addView(contentLayout, contentParams);
        backgroundImage = new ImageView(context);
        try {
            // The background depends on the language, e.g. "bg_quavifen_ko.png" by default; a
            // missing asset leaves the image empty but the overlay still opens.
            String name = String.format("bg_quavifen_%s.png", client.getLanguage());
            Bitmap bitmap = BitmapLoader.loadFromAssets(context.getAssets(), name);
            backgroundImage.setImageBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RelativeLayout.LayoutParams backgroundParams = new RelativeLayout.LayoutParams(scaleX * 260, scaleY * 163);
        backgroundParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        backgroundImage.setLayoutParams(backgroundParams);
        contentLayout.addView(backgroundImage);
        closeButton = new ImageView(context);
        try {
            Bitmap bitmap = BitmapLoader.loadFromAssets(context.getAssets(), "btn_quavifen_close.png");
            closeButton.setImageBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(scaleX * 36, scaleY * 36);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeButton.setLayoutParams(closeParams);
        contentLayout.addView(closeButton);
        loadingImage = new ImageView(context);
        AnimationDrawable animation = new AnimationDrawable();
        try {
            // All three frames load before any is added, so a failure on any one leaves the
            // animation with no frames while the overlay still opens.
            Bitmap[] frames = {BitmapLoader.loadFromAssets(context.getAssets(), "icon_quavifen_loading01.png"),
                    BitmapLoader.loadFromAssets(context.getAssets(), "icon_quavifen_loading02.png"),
                    BitmapLoader.loadFromAssets(context.getAssets(), "icon_quavifen_loading03.png")};
            BitmapDrawable frame1 = new BitmapDrawable(frames[0]);
            BitmapDrawable frame2 = new BitmapDrawable(frames[1]);
            BitmapDrawable frame3 = new BitmapDrawable(frames[2]);
            animation.addFrame(frame1, 500);
            animation.addFrame(frame2, 500);
            animation.addFrame(frame3, 500);
            animation.setOneShot(false);
        } catch (Exception e) {
            AppConfig.logger.debug("Quavifen=", e.getMessage());
            e.printStackTrace();
        }
        RelativeLayout.LayoutParams loadingParams = new RelativeLayout.LayoutParams(scaleX * 211, scaleY * 16);
        loadingParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The bar sits 62 units below the panel top. The status text at 82 starts 4 units below
        // the 16-unit bar.
        loadingParams.topMargin = scaleY * 62;
        loadingParams.rightMargin = scaleX * 8;
        loadingImage.setLayoutParams(loadingParams);
        loadingImage.setImageDrawable(animation);
        loadingImage.invalidate();
        // The start is posted to the view's queue, so it runs after show has returned and the
        // window has been added.
        loadingImage.post(new AnimationStarter(animation));
        contentLayout.addView(loadingImage);
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        textParams.topMargin = scaleY * 82;
        textParams.rightMargin = scaleX * 8;
        statusText = new TextView(context);
        // The pixel size follows the width scale only, e.g. 36 pixels at scaleX 3.
        statusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleX * 12);
        statusText.setTextColor(Color.GRAY);
        statusText.setText("Conntect QuaviFen...");
        contentLayout.addView(statusText, textParams);
        // The root is attached only after all its children are in place.
        windowManager.addView(rootLayout, layoutParams);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing ends the wait through setComplete, which dismisses this view and reports
                // completion; the QuaviFenCallback is not called.
                if (QuaviFenView.this.client != null) {
                    QuaviFenView.this.client.setComplete();
                }
            }
        });
    }

    /**
     * statusText is null before the first show and after dismiss, so updates made then are
     * dropped.
     */
    public void setStatusText(String text) {
        TextView statusText = this.statusText;
        if (statusText == null) {
            return;
        }
        statusText.setText(text);
    }

    public void dismiss() {
        // Repeated calls return here, because the client's cleanUp may call dismiss more than once
        // per show.
        if (destroyed) {
            return;
        }
        // A missing asset leaves its image without a drawable.
        if (backgroundImage.getDrawable() != null) {
            // Detaching the drawable callbacks unlinks the drawables from their views before the
            // views are dropped.
            backgroundImage.getDrawable().setCallback(null);
        }
        if (closeButton.getDrawable() != null) {
            closeButton.getDrawable().setCallback(null);
        }
        // There is no null check here, because show always sets the animation as this image's
        // drawable, even when it has no frames.
        loadingImage.getDrawable().setCallback(null);
        backgroundImage.destroyDrawingCache();
        closeButton.destroyDrawingCache();
        loadingImage.destroyDrawingCache();
        contentLayout.destroyDrawingCache();
        rootLayout.destroyDrawingCache();
        backgroundImage.setBackground(null);
        closeButton.setBackground(null);
        loadingImage.setBackground(null);
        // Children leave the panel and the panel leaves the root before the root leaves the window
        // manager. The fields are then nulled, so the next show builds fresh views.
        contentLayout.removeView(backgroundImage);
        contentLayout.removeView(closeButton);
        contentLayout.removeView(loadingImage);
        contentLayout.removeView(statusText);
        rootLayout.removeView(contentLayout);
        windowManager.removeView(rootLayout);
        backgroundImage = null;
        closeButton = null;
        loadingImage = null;
        statusText = null;
        contentLayout = null;
        rootLayout = null;
        destroyed = true;
    }

    /**
     * This carries the drawable into the posted Runnable. Being static, it holds no reference to
     * the view object.
     */
    static class AnimationStarter implements Runnable {
        private AnimationDrawable animation;

        public AnimationStarter(AnimationDrawable animation) {
            this.animation = animation;
        }

        @Override
        public void run() {
            animation.start();
        }
    }
}
