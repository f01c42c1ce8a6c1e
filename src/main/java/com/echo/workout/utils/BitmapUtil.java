/*
 * Resizes bitmaps in two independent ways: scale stretches an in-memory bitmap to an exact size,
 * while scal re-encodes a large image file on disk as a smaller, orientation-corrected JPEG. The
 * two methods share no state.
 */
package com.echo.workout.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

public class BitmapUtil {
    /**
     * Width and height are scaled independently, so the aspect ratio is not kept; for example,
     * 400x200 to 100x100 uses factors 0.25 and 0.5. A null bitmap or a non-positive target size
     * returns null.
     */
    public static Bitmap scale(Bitmap bitmap, int newWidth, int newHeight) {
        Bitmap newbmp = null;
        if (bitmap != null && newWidth > 0 && newHeight > 0) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            float scaleWidth = ((float) newWidth) / width;
            float scaleHeight = ((float) newHeight) / height;
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
            newbmp = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        }
        return newbmp;
    }

    /**
     * Returns true only after a file of at least 200 KB has been written to savePath as a JPEG.
     * Paths that Global.isGif reports, and smaller files, return false without writing anything.
     * Decode, EXIF and stream errors propagate as exceptions.
     */
    public static boolean scal(String srcPath, String savePath) throws Exception {
        File file = new File(srcPath);
        if (Global.isGif(srcPath))
            return false;
        long fileSize = file.length();
        if(fileSize >= 200*1024){
            Matrix matrix = new Matrix();
            ExifInterface exifInterface = new ExifInterface(srcPath);
            // The EXIF orientation becomes a rotation on the matrix, which is applied when the
            // bitmap is created below, so the saved JPEG is upright. Any other orientation value
            // leaves the matrix unrotated.
            switch (exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.postRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.postRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.postRotate(270);
                break;
            default:
                break;
            }
            // First pass only reads the image bounds
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(srcPath, opts);
            double height = opts.outHeight;
            double width = opts.outWidth;
            
            // Shrink by the square root of how many times the file exceeds 200 KB
            double now = fileSize/204800.0f;
            double ss = Math.sqrt(now);
            opts.outHeight = (int)(height/ss);
            opts.outWidth = (int)(width/ss);
            // Adding 0.5 before the int cast rounds to the nearest integer, so 1.3 gives 1 and 1.6
            // gives 2. ss is at least 1 here because the file is at least 200 KB.
            opts.inSampleSize = (int)(ss + 0.5);
            // This flag must be cleared before the second decode; otherwise decodeFile would again
            // return only the bounds and no pixels.
            opts.inJustDecodeBounds = false;
            
            Bitmap bitmap = BitmapFactory.decodeFile(srcPath, opts);
            // Takes a region from the origin sized by the target dimensions computed above, and
            // applies the rotation matrix.
            Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, opts.outWidth, opts.outHeight, matrix, true);
            
            FileOutputStream out = new FileOutputStream(new File(savePath));
            // The output is always a JPEG at quality 50, whatever the source format was.
            result.compress(Bitmap.CompressFormat.JPEG, 50, out);
            out.close();
            
            Log.d("", "sss ok " + file.length());   
            
            // Both bitmaps are recycled once the JPEG is written, because neither is returned to
            // the caller.
            if (!result.isRecycled()) {
                result.recycle();
            }
            
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            } 
        } else {
            return false;
        }

        return true;
    }

}
