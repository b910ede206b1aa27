/*
 * Each download call starts a new AsyncTask that fetches and decodes the URL on a worker thread.
 * When a reflection view was given, the reflection is built on that thread too, and both bitmaps
 * come back to the main thread in onPostExecute. Every task of one downloader shares the
 * reflection view, while each task has its own target ImageView.
 */
package com.dalravel.tv.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches an image URL on a worker thread and shows it in an ImageView; made with a reflection
 * view, it also shows the bitmap's mirrored, fading lower part there. A failed load leaves both
 * views as they are.
 */
public class ImageDownloader2 {

	private ImageView mReflection;

	public ImageDownloader2() {
	}

	public ImageDownloader2(ImageView reflection) {
		mReflection = reflection;
	}

	public void download(String url, ImageView imageView) {
		new DownloadTask(imageView).execute(url);
	}

	private class DownloadTask extends AsyncTask<String, Void, Bitmap[]> {
		private ImageView mImageView;

		DownloadTask(ImageView imageView) {
			mImageView = imageView;
		}

		@Override
		protected Bitmap[] doInBackground(String... params) {
			// params[0] is the single URL passed by download.
			Bitmap bitmap = downloadBitmap(params[0]);
			if (bitmap == null) {
				// Returning null makes onPostExecute return without touching either view.
				return null;
			}
			// The reflection is built off the main thread. result[1] is left null when there is no
			// reflection view, and it is read only when there is one.
			Bitmap reflected = mReflection != null ? createReflectedImage(bitmap) : null;
			return new Bitmap[] { bitmap, reflected };
		}

		@Override
		protected void onPostExecute(Bitmap[] result) {
			if (result == null) {
				return;
			}
			mImageView.setImageBitmap(result[0]);
			if (mReflection != null) {
				mReflection.setImageBitmap(result[1]);
			}
		}
	}

	private static Bitmap downloadBitmap(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// The timeouts are 6 s to connect and 10 s between reads. A timeout lands in the catch
			// and yields null.
			conn.setConnectTimeout(6000);
			conn.setReadTimeout(10000);
			InputStream is = conn.getInputStream();
			// decodeStream returns null for data it cannot decode, which also ends as no update.
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * The lower part of the bitmap (120 pixels at most) flipped upside down, fading out downwards.
	 */
	private static Bitmap createReflectedImage(Bitmap originalBitmap) {
		int width = originalBitmap.getWidth();
		int height = originalBitmap.getHeight();
		// For example, a 200-pixel-high bitmap gives rows 80 to 199, and a 90-pixel one gives all
		// 90 rows.
		int reflectionHeight = Math.min(120, height);

		Matrix matrix = new Matrix();
		// A vertical flip, so the slice's bottom row becomes the reflection's top row.
		matrix.preScale(1, -1);
		Bitmap reflectionImage = Bitmap.createBitmap(originalBitmap, 0,
				height - reflectionHeight, width, reflectionHeight, matrix, false);
		Bitmap finalReflection = Bitmap.createBitmap(width, reflectionHeight,
				Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(finalReflection);
		canvas.drawBitmap(reflectionImage, 0, 0, null);
		Paint shaderPaint = new Paint();
		shaderPaint.setShader(new LinearGradient(0, 0, 0, reflectionHeight,
				0x70ffffff, 0x00ffffff, Shader.TileMode.MIRROR));
		// DST_IN keeps the drawn reflection scaled by the gradient's alpha, from 0x70 at the top
		// to 0 at the bottom. The white colour has no effect.
		shaderPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawRect(0, 0, width, reflectionHeight, shaderPaint);
		return finalReflection;
	}
}
