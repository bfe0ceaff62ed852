/*
 * Bitmap helpers. One draws centered, semi-transparent white text onto a drawable resource and
 * returns it; the other writes a bitmap to a temp JPEG file.
 */
package com.ralvebex.android.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.NonNull;

import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.ralvebex.android.RalveBexApplication;
import com.ralvebex.android.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils
{
    private static final int BUFFER_SIZE = 8192; // In bytes.

    /**
     * Sizes and offsets are given in dp and scaled by the display density. The same decoded bitmap
     * that is drawn on is returned.
     */
    public static Bitmap drawTextToBitmap(@NonNull Context context,
                                          int gResId,
                                          @NonNull String text)
    {
        Resources resources = context.getResources();
        float scale = resources.getDisplayMetrics().density;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Canvas needs a mutable bitmap and throws for an immutable one, so decoding with
        // inMutable is required before new Canvas.
        options.inMutable = true;
        Bitmap bitmap = BitmapFactoryInstrumentation.decodeResource(resources, gResId, options);

        Canvas canvas = new Canvas(bitmap);

        // new antialised Paint
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.rgb(255, 255, 255));
        // Set after setColor, this overrides the color's full alpha, giving 178 of 255, or about
        // 70% opacity.
        paint.setAlpha(178);
        paint.setTypeface(RalveBexApplication.OPEN_SANS_COND_BOLD);
        // text size in pixels

        paint.setTextSize((int) (18 * scale));

        // Draw the text at the vertical center of the bitmap; the save location icons get a downward bias.
        float yPosition = (bitmap.getHeight() / 2);
        if ((gResId == R.drawable.location_save_icon)
            || (gResId == R.drawable.location_save_icon_green))
        {
            // The save icons push the text down 7 dp, for example 14 px at density 2.0.
            yPosition += (scale * 7);
        }
        // With CENTER alignment, x is the horizontal midpoint. y is the text baseline, not the
        // vertical center of the glyphs.
        canvas.drawText(text, bitmap.getWidth() / 2, yPosition, paint);

        return bitmap;
    }

    /**
     * Writes a quality-100 JPEG to a new temp file. When the file can't be created or written
     * whole, the trace is printed, the file is deleted and null is returned.
     */
    public static File writeBitmapToTempFile(Bitmap bitmap)
    {
        File file = null;
        FileOutputStream fOut = null;
        BufferedOutputStream bOut = null;
        try
        {
            file = File.createTempFile("tmp", ".jpeg");
            fOut = new FileOutputStream(file);
            bOut = new BufferedOutputStream(fOut, BUFFER_SIZE);
            // A false return from compress is turned into an IOException so it reaches the same
            // delete-and-return-null path.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bOut))
            {
                throw new IOException("The bitmap could not be written to " + file);
            }
            bOut.flush();
        } catch (IOException e)
        {
            e.printStackTrace();
            if (file != null)
            {
                file.delete();
                file = null;
            }
        } finally
        {
            // Each flush and close has its own try, so a failure in one still lets the next run.
            // The buffered stream is closed before the file stream beneath it.
            if (bOut != null)
            {
                try
                {
                    bOut.flush();
                } catch (IOException e1)
                {
                    e1.printStackTrace();
                }
                try
                {
                    bOut.close();
                } catch (IOException e1)
                {
                    e1.printStackTrace();
                }
            }
            if (fOut != null)
            {
                try
                {
                    fOut.close();
                } catch (IOException e1)
                {
                    e1.printStackTrace();
                }
            }
        }
        return file;
    }
}
