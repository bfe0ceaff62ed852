/*
 * Loads a logo with Picasso into an ImageView and, when loading is done, changes the header around
 * it. Success gives the container a white background. Failure hides the image, shows the title
 * text and the optional divider's replacement styling, and sets a grey background. Picasso loads
 * asynchronously, so each callback first asks FragmentUtils.isFragmentAttached about the fragment
 * and changes views only when that check passes.
 */
package com.ralvebex.android.utils;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvebex.android.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class ImageLoaderUtils {
    /**
     * Convenience overload that passes a null divider, so the error path leaves divider visibility
     * alone.
     */
    public static void loadLogoImageWithTextFallback(final Context context,
                                                     final Fragment fragment, final View titleContainer, final ImageView imageView,
                                                     final TextView titleText, final Uri logoUri) {
        loadLogoImageWithTextFallback(context, fragment, titleContainer, imageView,
                titleText, null, logoUri);
    }

    public static void loadLogoImageWithTextFallback(final Context context,
                                                     final Fragment fragment, final View titleContainer, final ImageView imageView,
                                                     final TextView titleText, @Nullable final View titleDivider, final Uri logoUri) {
        // The callback may run after the fragment is gone, which is why both paths recheck
        // attachment before touching views or resolving colours through the context.
        Picasso.with(context).load(logoUri).into(imageView, new Callback() {
            @Override
            public void onSuccess() {
                if (FragmentUtils.isFragmentAttached(fragment)) {
                    titleContainer.setBackgroundColor(
                            ContextCompat.getColor(context, R.color.white)
                    );
                }
            }

            @Override
            public void onError() {
                if (FragmentUtils.isFragmentAttached(fragment)) {
                    // INVISIBLE keeps the image's layout space, so the fallback title shows
                    // without the header changing size; the divider uses GONE and gives up its
                    // space.
                    imageView.setVisibility(View.INVISIBLE);
                    titleText.setVisibility(View.VISIBLE);
                    if (titleDivider != null) {
                        titleDivider.setVisibility(View.GONE);
                    }
                    titleContainer.setBackgroundColor(
                            ContextCompat.getColor(context, R.color.grey_text)
                    );
                }
            }
        });
    }
}
