/*
 * Paint subclass that tracks text size in a static field shared by every instance and forces a
 * stored alpha onto every color it receives.
 */
package com.calbeza.android.simple.tool;

import android.graphics.Paint;

public class TextPaint extends Paint {
		public static float defaultTextSize = 16;
		int alphaBits = 0xFF000000;

		public TextPaint() {
			super();
			super.setTextSize(defaultTextSize);
		}

        public  void setBaseTextSize(int size) {
                super.setTextSize(size);
                  // Updates the shared default, so getTextSize on every instance and each later
                  // TextPaint report this size.
                  defaultTextSize = size;
        }

        @Override
                public float getTextSize() {
                return defaultTextSize;
        }

    @Override
    public void setAlpha(int a) {
        // E.g. a=128 stores 0x80000000, so a later setColor(0xFF336699) becomes 0x80336699.
        alphaBits = (a & 0xff) << 24;
        alphaBits &= ~0xffffff;
        super.setAlpha(a);
        super.setTextSize(defaultTextSize);
    }

    @Override
    public void setColor(int argb ) {
        // The stored alpha bits replace the color's alpha, so while they are 0xFF000000 every color draws
        // opaque.
        super.setColor(alphaBits | (argb & 0xffffff));
    }


};
