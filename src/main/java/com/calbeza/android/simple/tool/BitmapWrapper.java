/*
 * Holds one mutable Android Bitmap, loaded from a drawable resource by id or name or passed in
 * directly, and lets callers scale or rotate it in place. The name and sizing constructors first
 * delegate to the id constructor and then scale. A failed load leaves the field null, and the
 * sizing constructors then cannot proceed. getWidth, getHeight and isEmpty treat a null bitmap as
 * empty with zero size.
 */
package com.calbeza.android.simple.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;

import com.calbeza.android.simple.app.AppUtil;

public final class BitmapWrapper {
        public Bitmap bitmap;

        public BitmapWrapper(Context lctx, int resId) {
            try {
				// Ids of zero or below mean no image; any load or cast failure is swallowed and
				// also leaves bitmap null.
				if (resId > 0) {
					setBitmapFromDrawable((BitmapDrawable) lctx.getResources()
					        .getDrawable(resId));
				} else {
					bitmap = null;
				}
            } catch (Exception e) {
            }
        }
        
        public BitmapWrapper(Context lctx, String resName) {
            this(lctx, AppUtil.getDrawableId(lctx, resName));
        }

        public BitmapWrapper(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		public int getWidth() {
            return bitmap == null ? 0 : bitmap.getWidth();
        }

        /**
         * Replaces the field with a filtered copy stretched to exactly w by h and returns it; e.g.
         * 100x50 to 200x100 gives factors 2.0 and 2.0, and the aspect ratio is not kept.
         */
        public Bitmap scaleBitmap(int w, int h) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            Matrix matrix = new Matrix();
            float scaleWidth = ((float) w / width);
            float scaleHeight = ((float) h / height);
            matrix.postScale(scaleWidth, scaleHeight);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix,
                    true);
            return bitmap;

        }

        public Bitmap setBitmapFromDrawable(BitmapDrawable bitmapDrawable) {
            bitmap = bitmapDrawable.getBitmap();
            return bitmap;
        }

        public void rotateBitmap(int angle) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            Matrix matrix = new Matrix();
            matrix.postRotate(angle);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix,
                    true);
        }

        public BitmapWrapper(Context lctx, int resId, int height) {
			this(lctx, resId);
			// Keeps the aspect ratio: a 200x100 image asked for height 50 gets width 200*50/100 =
			// 100, in integer math.
			scaleBitmap(bitmap.getWidth() * height / bitmap.getHeight(), height);
		}
        
        public int getHeight() {
            return bitmap == null ? 0 : bitmap.getHeight();
        }

		public BitmapWrapper(Context lctx, int resId, int width, int height) {
			this(lctx, resId);
			// A width or height of zero or less keeps that side's original size.
			scaleBitmap(width > 0 ? width : bitmap.getWidth(), height > 0 ? height : bitmap.getHeight());
		}

		public boolean isEmpty() {
            return bitmap == null ? true : false;
        }
    }
