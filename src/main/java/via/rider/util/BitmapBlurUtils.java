/*
 * Blurs a bitmap with the RenderScript blur intrinsic. The source is wrapped in an input
 * allocation, blurred into an output allocation of the same type, and copied into a mutable copy
 * of the source. Every RenderScript object created is destroyed in the finally block, whether or
 * not the blur succeeded.
 */
package via.rider.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;

import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import via.rider.infra.logging.ViaLogger;

public class BitmapBlurUtils {

    private static final ViaLogger logger = ViaLogger.getLogger(BitmapBlurUtils.class);

    /**
     * Returns a blurred copy of the bitmap, or the original bitmap if blurring fails.
     */
    public static Bitmap blurBitmap(Context context, Bitmap bitmap, int radius) {
        // Start time for the debug log of blur duration in milliseconds.
        long l1=SystemClock.elapsedRealtime();
        RenderScript renderScript = null;
        Allocation tempAlloc = null;
        Allocation outAlloc = null;
        ScriptIntrinsicBlur theIntrinsic = null;
        try {
            // The copy is mutable so copyTo can write the blurred pixels into it; the caller's
            // bitmap itself is not written.
            Bitmap outputBitmap = bitmap.copy(bitmap.getConfig(), true);

            renderScript = RenderScript.create(context);
            tempAlloc = Allocation.createFromBitmap(renderScript, bitmap, Allocation.MipmapControl.MIPMAP_NONE,
                    Allocation.USAGE_SCRIPT);
            outAlloc = Allocation.createTyped(renderScript, tempAlloc.getType());

            // Uses 4-channel 8-bit elements; if they do not match the bitmap's allocation, the
            // call throws and the catch returns the original.
            theIntrinsic = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
            // RenderScript accepts radii above 0 and up to 25. Other values throw, which also
            // lands in the catch and returns the original bitmap.
            theIntrinsic.setRadius(radius);
            theIntrinsic.setInput(tempAlloc);
            theIntrinsic.forEach(outAlloc);
            outAlloc.copyTo(outputBitmap);
            logger.debug("Blur time " + (SystemClock.elapsedRealtime() - l1));
            return outputBitmap;
        } catch (Exception e){
            logger.error("Exception " + e);
            return bitmap;
        } finally {
            if (theIntrinsic != null) theIntrinsic.destroy();
            if (outAlloc != null) outAlloc.destroy();
            if (tempAlloc != null) tempAlloc.destroy();
            if (renderScript != null) renderScript.destroy();
        }
    }
}
