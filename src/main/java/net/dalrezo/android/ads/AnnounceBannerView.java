/*
 * Draws the cached announcement as a banner of absolutely positioned images. It parses
 * announce.plist with AnnounceData, scales the plist's canvas coordinates to this view's size and
 * adds UB images (clickable) and UI images (static). When the plist is missing, invalid or empty,
 * or when any step throws, it falls back to a bundled default drawable. setup() must be called
 * after the view has layout params.
 */
package net.dalrezo.android.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import net.dalrezo.android.R;
import net.dalrezo.android.ui.ColorFilterImageView;
import net.dalrezo.android.ui.GameSettings;
import net.dalrezo.text.PlistParser;

public class AnnounceBannerView
	extends AbsoluteLayout
{
	public static final String TAG = AdManager.class.getSimpleName();

	public GameSettings getAppInfo() {
		return appInfo;
	}

	protected GameSettings appInfo;

	public AnnounceBannerView(Context context) {
		super(context);
	}

	/**
	 * These values are set by loadAnnounce or showDefaultBanner before any call to
	 * createLayoutParams.
	 */
	private float scaleX, scaleY, offsetX = 0.0f, offsetY = 0.0f;

	/**
	 * Converts canvas units to pixels; with scaleX 2 and offsetX 0, a width of 50 at x 10 becomes
	 * 100 px wide at x 20.
	 */
	private AbsoluteLayout.LayoutParams createLayoutParams(float width, float height, float x, float y)
	{
		return new AbsoluteLayout.LayoutParams(
			roundPx(scaleX * width),
			roundPx(scaleY * height),
			roundPx(scaleX * x + offsetX),
			roundPx(scaleY * y + offsetY)
		);
	}

	/**
	 * Rounds half up for non-negative values: 2.5 gives 3 and 2.4 gives 2.
	 */
	private int roundPx(float px) {
		return (int)(0.5f + px);
	}

	public void setup(GameSettings app, AdManager manager)
	{
		this.appInfo = app;

		// The fallback image is chosen by orientation before loading, so showDefaultBanner has it
		// ready.
		defaultImageRes = getAppInfo().isLandscapeDefault() ?
			R.drawable.announce_banner_default_l
			:
			R.drawable.announce_banner_default_p;

		if (! loadAnnounce(manager))
			showDefaultBanner();
	}

	/**
	 * Returns null when the canonical path leaves parent (for example "../x"), when
	 * canonicalization fails, or when the file does not exist. The separator is appended so that a
	 * sibling such as "cache2" does not match the prefix "cache".
	 */
	protected static File resolveFile(File parent, String name) {
		File file = new File(parent, name);
		try {
			String base = parent.getCanonicalPath();
			if (!base.endsWith(File.separator))
				base += File.separator;
			if (!file.getCanonicalPath().startsWith(base))
				return null;
		} catch (IOException e) {
			return null;
		}
		if (file.exists())
			return file;
		else
			return null;
	}

	private boolean loadAnnounce(AdManager manager)
	{
		clearViews();

		Context context = getAppInfo().getContext();

		File dir = manager.getCacheDir();
		try {
			// Holding statusLock keeps the downloader from replacing the plist while it is being
			// read.
			synchronized (manager.getStatusLock()) {
				File plistFile = resolveFile(dir, "announce.plist");
				if (plistFile == null || !plistFile.exists())
					return false;
				InputStream in = new FileInputStream(plistFile);
				List plist;
				try {
					PlistParser parser = new PlistParser(in);
					plist = (List)parser.parse();
				}
				finally {
					in.close();
				}
				AnnounceData data = new AnnounceData(appInfo);
				if (! data.parse(plist))
					return false;
				if (data.items.size() == 0)
					return false;

				ViewGroup.LayoutParams layout = getLayoutParams();
				int cnvW = layout.width;
				int cnvH = layout.height;

				// The int view size divided by the float canvas size gives a float scale; a view
				// of 640x100 with a canvas of 320x50 gives a scale of 2 on each axis.
				this.scaleX = data.canvasWidth > 0 ? cnvW / data.canvasWidth : 1.0f;
				this.scaleY = data.canvasHeight > 0 ? cnvH / data.canvasHeight : 1.0f;

				offsetX = offsetY = 0.0f;
				// In landscape, when the horizontal scale exceeds 95% of the vertical one, both
				// axes use the vertical scale and the content is right-aligned. A view of 1000x100
				// with a canvas of 480x50 gives scaleX about 2.08, which is more than 1.9, so
				// scaleX becomes 2 and offsetX becomes 1000-960=40. Portrait mirrors this and
				// bottom-aligns with offsetY.
				if (getAppInfo().isLandscapeDefault()) {
					if (this.scaleX > this.scaleY * 0.95) {
						offsetX = cnvW - data.canvasWidth*this.scaleY;
						this.scaleX = this.scaleY;
					}
				} else {
					if (this.scaleY > this.scaleX * 0.95) {
						offsetY = cnvH - data.canvasHeight*this.scaleX;
						this.scaleY = this.scaleX;
					}
				}

				// If an image fails to load, getWidth throws, the catch returns false, and setup
				// shows the default banner.
				for (Object item0 : data.items) {
					List item = (List)item0;
					String key = DataUtils.getString(item, 0);
					if (key.equals("UB")) {
						String fileKey = DataUtils.getString(item, 3);
						Bitmap bitmap = manager.loadBitmap(fileKey, data, dir);
						ImageView view = new ColorFilterImageView(context);
						view.setScaleType(ImageView.ScaleType.FIT_XY);
						view.setImageBitmap(bitmap);
						// The link is looked up by the key at index 4 among the AS/AU entries.
						List action = (List)data.links.get(DataUtils.getString(item, 4));
						view.setOnClickListener(new BannerClickListener(this, action));
						addView(view, createLayoutParams(
							bitmap.getWidth(),
							bitmap.getHeight(),
							(float)DataUtils.getDouble(item, 1),
							(float)DataUtils.getDouble(item, 2)
						));
					}
					else if (key.equals("UI")) {
						String fileKey = DataUtils.getString(item, 3);
						Bitmap bitmap = manager.loadBitmap(fileKey, data, dir);
						ImageView view = new ImageView(context);
						view.setScaleType(ImageView.ScaleType.FIT_XY);
						view.setImageBitmap(bitmap);
						addView(view, createLayoutParams(
							bitmap.getWidth(),
							bitmap.getHeight(),
							(float)DataUtils.getDouble(item, 1),
							(float)DataUtils.getDouble(item, 2)
						));
					}
					else {
						getAppInfo().logDebug(TAG, "unknown item: "+key);
					}
				}

				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Only AU entries act, opening the URL at index 2; other kinds are logged. Any exception is
	 * printed, and the tap does nothing more.
	 */
	protected void handleAction(List action) {
		try {
			String item = DataUtils.getString(action, 0);
			if (item.equals("AU")) {
				String url = DataUtils.getString(action, 2);
				getAppInfo().openUrl(url);
			}
			else {
				getAppInfo().logDebug(TAG, "unknown item: "+item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private int defaultImageRes;

	private void clearViews() {
		removeAllViews();
	}

	/**
	 * Stretches the drawable's intrinsic size to fill the view, scaling each axis on its own: a
	 * 320x50 drawable in a 640x100 view gets a scale of 2 on each axis and sits at 0,0.
	 */
	private void showDefaultBanner()
	{
		clearViews();

		Context context = appInfo.getContext();

		Drawable drawable = context.getResources().getDrawable(defaultImageRes);
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();

		ViewGroup.LayoutParams layout = getLayoutParams();
		int cnvW = layout.width;
		int cnvH = layout.height;

		this.scaleX = (float)cnvW / w;
		this.scaleY = (float)cnvH / h;
		this.offsetX = this.offsetY = 0.0f;

		ImageView view = new ColorFilterImageView(context);
		view.setImageResource(defaultImageRes);
		view.setOnClickListener(new DefaultBannerClickListener(this));
		addView(view, createLayoutParams(w, h, 0, 0));
	}
}
