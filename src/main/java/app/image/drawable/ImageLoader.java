/*
 * Builds a Drawable for a view from an image-table entry and attaches it as soon as the loader is
 * constructed. The constructor stores its inputs and calls apply. apply clears the background,
 * reapplies layout params, obtains the drawable through getDrawable and attaches it according to
 * the entry's type. getDrawable builds the drawable lazily in prepareDrawable, which reads texts
 * from AppConfig.images and loads each bitmap through loadBitmap. loadBitmap chooses the storage
 * source from the global AppConfig.images.source setting.
 */
package app.image.drawable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.network.AppInfo;
import app.resource.ImageTable.ImageEntry;
import app.resource.ImageTable.ImageSource;
import app.resource.ImageTable.ImageType;
import kr.co.rennovel.common.AppConfig;

public class ImageLoader implements DrawableBinder {
	
	// input
	private Context context;
	private View view;
	/**
	 * The entry's type selects how the drawable is built and attached, and its key looks up the
	 * image texts and the content description.
	 */
	private ImageEntry imageSpec;
	
	// output
	private Drawable drawable = null;
	
	public ImageLoader(Context context, View view, ImageEntry src) {
		this.context = context;
		this.view = view;
		this.imageSpec = src;
		
		// apply runs inside the constructor, so every field must already be assigned and the view
		// changes on construction.
		apply();
	}
	
	public ImageLoader(Context context, View view, String imageId) {
		this(context, view, AppConfig.images.find(imageId));
	}
	
	private void prepareDrawable() throws Exception {
		int type = imageSpec.type;
		String desc = AppConfig.images.getVoice(imageSpec.key);
		String path;
		String[] paths;
		Bitmap bitmap;
		Bitmap bitmap2;
		
		// The description is set before the type dispatch, so types that build no drawable, such
		// as rotation, still get it.
		view.setContentDescription(desc);
		
		// Image
		if (type == ImageType.IMAGE.getValue() || type == ImageType.BACKGROUND.getValue()) {
			// The key's text names a file under image/; for example, bg.png loads image/bg.png.
			path = "image/" + AppConfig.images.getText(imageSpec.key);
			
			bitmap = loadBitmap(context, path);
			drawable = new BitmapDrawable(bitmap);
			
		}
		
		// Selector
		else if (type == ImageType.SELECTOR.getValue()) {
			paths = AppConfig.images.getTexts(imageSpec.key);

			StateListDrawable state = new StateListDrawable();
			
			path = "image/" + paths[0];
			bitmap = loadBitmap(context, path);
			// Negated state ids match only when the view is none of focused, pressed or selected.
			// This entry comes first because StateListDrawable uses the first matching entry.
			state.addState(new int[] { 
					-android.R.attr.state_focused
				,	-android.R.attr.state_pressed
				,	-android.R.attr.state_selected }
				, new BitmapDrawable(bitmap));
			
			// A second path, if present, serves pressed, focused and selected alike, and any
			// further paths are ignored.
			if (paths.length > 1) {
				path = "image/" + paths[1];
				bitmap2 = loadBitmap(context, path);
				state.addState(new int[] { android.R.attr.state_pressed }, new BitmapDrawable(bitmap2));
				state.addState(new int[] { android.R.attr.state_focused}, new BitmapDrawable(bitmap2));
				state.addState(new int[] { android.R.attr.state_selected }, new BitmapDrawable(bitmap2));
			}
			drawable = state;
		}
		
		// Rotation
		else if (type == ImageType.ROTATE.getValue()) {
			 
		}
		
		// Frame Animation
		else if (type == ImageType.FRAME.getValue()) {
			paths = AppConfig.images.getTexts(imageSpec.key);

			AnimationDrawable anim = new AnimationDrawable();
			// Each path becomes one 500 ms frame, so three paths loop every 1.5 seconds because
			// one-shot is off.
			for (int i = 0; i < paths.length; i++) {
				path = "image/" + paths[i];
				bitmap = loadBitmap(context, path);
				anim.addFrame(new BitmapDrawable(bitmap), 500);
			}
			anim.setOneShot(false);
			drawable = anim;
		}
		
		// Motion
		else if (type == ImageType.MOTION_H.getValue() || type == ImageType.MOTION_V.getValue()) {

			path = "image/" + AppConfig.images.getText(imageSpec.key);
			bitmap = loadBitmap(context, path);
			drawable = new BitmapDrawable(bitmap);
		}
		
		// Solid color
		else if (type == ImageType.COLOR.getValue()) {
			// For COLOR the text is a colour string such as #FF0000; Color.parseColor throws on an
			// unknown format, and apply catches that.
			path = AppConfig.images.getText(imageSpec.key);
			view.setBackgroundColor(Color.parseColor(path));

			// The background set just above becomes the cached drawable.
			drawable = view.getBackground();
		}
	}
	
	public static ImageLoader create(Context context, View view, String src) {
		return new ImageLoader(context, view, src);
	}
	
	private Bitmap loadBitmap(Context ctx, String path) throws Exception {
		Bitmap bitmap = null;
		int resID;
		
		// The source is global, so every image in the app loads from the same place.
		if (AppConfig.images.source == ImageSource.ASSET) {
			bitmap = BitmapLoader.loadAsset(ctx.getAssets(), path);
		} else if (AppConfig.images.source == ImageSource.EXTERNAL) {
			bitmap = BitmapLoader.loadExternal(path);
		} else if (AppConfig.images.source == ImageSource.URL) {
			bitmap = BitmapLoader.loadUrl(path);
		} else if (AppConfig.images.source == ImageSource.FILES) {
			// For FILES, image/a.png resolves to <filesDir>/resource/image/a.png.
			bitmap = BitmapLoader.loadFromFiles(ctx, "/resource/" + path);
		} else {
			AppInfo app = new AppInfo(ctx);
			// A resource is named by the file name without the image folder and extension.
			String name = path.substring(path.lastIndexOf('/') + 1);
			// A resource is looked up by name; for example, image/btn_ok.png gives btn_ok.
			// getIdentifier returns 0 when nothing matches, which leads to the exception below.
			resID = context.getResources().getIdentifier(name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name, "drawable", app.getPackageName());
			if (resID > 0) {
				bitmap = BitmapLoader.loadResource(ctx.getResources(), resID);
			} else {
				throw new Exception("Res NotFoundException : [Image id : " + imageSpec.key + ", path : " + path + "]");
			}
		}
		
		return bitmap;
	}
	
	public void apply() {
		// The background is cleared before getDrawable, so the COLOR case, which paints the
		// background inside prepareDrawable on first build, ends up with its colour.
		view.setBackgroundDrawable(null);

		// When params are returned, setting them again triggers a layout request on the view.
		ViewGroup.LayoutParams params = resolveLayoutParams();
		if (params != null) {
			view.setLayoutParams(params);
		}
		
		try {
			Drawable dr = getDrawable();
			int type = imageSpec.type;

			// Attach image to view
			if (type == ImageType.IMAGE.getValue() && view instanceof ImageView) {
				((ImageView)view).setImageDrawable(dr);
			}
			
			// Attach selector to view
			else if (type == ImageType.SELECTOR.getValue()) {
				// A selector becomes content for an ImageView and a background for a Button or any
				// other view.
				if (view instanceof ImageView) {
					ImageView imgView = (ImageView)view;
					imgView.setImageDrawable(dr);
				} else if (view instanceof Button) {
					Button btn = (Button)view;
					btn.setBackgroundDrawable(dr);
				} else {
					view.setBackgroundDrawable(dr);
				}
			}
			
			// Rotation: nothing to attach
			else if (type == ImageType.ROTATE.getValue()) {
				
			}

			// Attach frame to view
			else if (type == ImageType.FRAME.getValue()) {
				((ImageView)view).setImageDrawable(dr);
				((ImageView)view).post(new AnimationStarter((AnimationDrawable)dr));
			}
			
			// Motion
			else if (type == ImageType.MOTION_H.getValue() || type == ImageType.MOTION_V.getValue()) {
				Animation anim = null;
				
				// TranslateAnimation takes absolute pixels: MOTION_H shifts x from 0 to 2, and
				// MOTION_V shifts y.
				if (type == ImageType.MOTION_H.getValue())
					anim = new TranslateAnimation(0, 2, 0, 0);
				else	anim = new TranslateAnimation(0, 0, 0, 2);
				
				// Each 200 ms pass repeats forever, restarting from the origin each time.
				anim.setDuration(200);
				anim.setRepeatCount(Animation.INFINITE);
				// Absolute-pixel deltas do not depend on these sizes.
				anim.initialize(10, 10, 10, 10);
				((ImageView)view).startAnimation(anim);
				((ImageView)view).setImageDrawable(dr);
			}
			
			// Just color no image
			else if (type == ImageType.COLOR.getValue()) {
			
			}
			
			//Background
			else {
				// This branch is reached by BACKGROUND and also by IMAGE when the view is not an
				// ImageView.
				view.setBackgroundDrawable(dr);
			}
		} catch (Exception e) {
			// Any failure while building or attaching is printed and swallowed, and the view is
			// still invalidated with its background cleared.
			e.printStackTrace();
		}
			
		view.invalidate();
	}
	
	public Drawable getDrawable() throws Exception {
		// The drawable is cached after the first build; a type that leaves it null, such as
		// rotation, rebuilds on every call.
		if (drawable == null) prepareDrawable();
		return drawable;
	}
	
	public ViewGroup.LayoutParams resolveLayoutParams() {
		ViewGroup.LayoutParams params = null;
		
		// Frame layout
		if (view.getLayoutParams() instanceof FrameLayout.LayoutParams) {
			FrameLayout.LayoutParams f = (FrameLayout.LayoutParams)view.getLayoutParams();
			params = f == null ? new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) : f;
		}
		// Linear layout
		else if (view.getLayoutParams() instanceof LinearLayout.LayoutParams) {
			LinearLayout.LayoutParams f = (LinearLayout.LayoutParams)view.getLayoutParams();
			params = f == null ? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) : f;
		}
		else if (view.getLayoutParams() instanceof ViewGroup.LayoutParams) {
			// Any other params type is returned unchanged.
			params = view.getLayoutParams();
		}
		
		return params;
	}

	
	/**
	 * The frame animation is started through a posted Runnable, so start runs from the view's
	 * message queue after setImageDrawable has attached it.
	 */
	private static class AnimationStarter implements Runnable {
		private AnimationDrawable drawable;
		
		public AnimationStarter(AnimationDrawable drawable) {
			this.drawable = drawable;
		}
		
		@Override public void run() {
			drawable.start();
		}
	}
}
