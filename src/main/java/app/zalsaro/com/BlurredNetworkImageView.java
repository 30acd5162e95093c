/*
 * Runs every photo shown through a box blur: each bitmap handed to setImageBitmap is replaced by a
 * blurred copy while the blur flag is set, and passed on unchanged otherwise.
 */
package app.zalsaro.com;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * A NetworkImageView that blurs every photo it loads, unless setBlur(false) is called, which only
 * premium users get.
 */
public class BlurredNetworkImageView extends NetworkImageView {
    private static final int RADIUS = 4;
    /**
     * Read only when a bitmap arrives, so changing it does not redo a bitmap already on screen.
     */
    private boolean blur = true;

    public BlurredNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBlur(boolean blur) {
        this.blur = blur;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(blur && bm != null ? blur(bm) : bm);
    }

    /** A box blur: each pixel becomes the mean of the square of RADIUS around it, per channel. */
    private static Bitmap blur(Bitmap source) {
        int w = source.getWidth(), h = source.getHeight();
        int[] in = new int[w * h], out = new int[w * h];
        source.getPixels(in, 0, w, 0, 0, w, h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the edges and n counts only the pixels inside it, so a
                // corner pixel averages a 5 by 5 square (n = 25) while an inner one averages 9 by
                // 9 (n = 81), and no darkened border appears.
                for (int dy = Math.max(0, y - RADIUS); dy <= Math.min(h - 1, y + RADIUS); dy++) {
                    for (int dx = Math.max(0, x - RADIUS); dx <= Math.min(w - 1, x + RADIUS); dx++) {
                        int c = in[dy * w + dx];
                        a += c >>> 24; r += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff; n++;
                    }
                }
                out[y * w + x] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
        return Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888);
    }
}
