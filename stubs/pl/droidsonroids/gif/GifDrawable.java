/*
 * Stand-in for android-gif-drawable's GifDrawable, with only the members this theme calls. The real
 * library decodes and animates through a native library built for Android alone, which cannot load
 * on the JVM where the tests run. This one reads the GIF from the assets and draws its first frame
 * through the platform's decoder; start and stop only mark it running.
 */
package pl.droidsonroids.gif;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

public class GifDrawable extends Drawable implements Animatable {
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private Bitmap frame;
	private boolean running = false;

	public GifDrawable(AssetManager assets, String assetName) throws IOException {
		try (InputStream input = assets.open(assetName)) {
			frame = BitmapFactory.decodeStream(input);
		}
		if (frame == null) {
			throw new IOException("not an image: " + assetName);
		}
	}

	@Override
	public void start() {
		running = true;
	}

	@Override
	public void stop() {
		running = false;
	}

	@Override
	public boolean isRunning() {
		return running;
	}

	public void recycle() {
		running = false;
		frame.recycle();
	}

	@Override
	public void draw(Canvas canvas) {
		if (!frame.isRecycled()) {
			canvas.drawBitmap(frame, null, getBounds(), paint);
		}
	}

	@Override
	public int getIntrinsicWidth() {
		return frame.getWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return frame.getHeight();
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
