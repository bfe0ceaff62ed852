package com.ralvebex.android.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.ralvebex.android.R;

import io.card.payment.CardIOActivity;

/**
 * Shows the card photo that card.io captured. "Use photo" returns RESULT_OK with the extras it was
 * started with (the image bytes and the original request code), "Retake" returns
 * RESULT_FIRST_USER with the original request code so the caller opens the camera again, and
 * Back cancels.
 */
public class ScanCardPreviewActivity extends AppCompatActivity {

    private static final String ORIGINAL_REQUEST_CODE = "com.ralvebex.android.EXTRA.ORIGINAL_REQUEST_CODE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        byte[] image = getIntent().getByteArrayExtra(CardIOActivity.EXTRA_CAPTURED_CARD_IMAGE);
        Bitmap bitmap = image != null ? BitmapFactory.decodeByteArray(image, 0, image.length) : null;
        // Without a photo there is nothing to confirm.
        if (bitmap == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        setContentView(R.layout.activity_scan_card_preview);
        setTitle(R.string.scan_preview_title);
        int logo = getIntent().getIntExtra("com.ralvebex.android.EXTRA.LOGO_RES_ID", 0);
        if (logo != 0 && getSupportActionBar() != null) {
            getSupportActionBar().setLogo(logo);
            getSupportActionBar().setDisplayUseLogoEnabled(true);
        }

        ((ImageView) ButterKnife.findById(this, R.id.image_card_preview)).setImageBitmap(bitmap);

        ButterKnife.findById(this, R.id.button_use_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putExtras(getIntent()));
                finish();
            }
        });

        ButterKnife.findById(this, R.id.button_retake_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra(ORIGINAL_REQUEST_CODE, getIntent().getIntExtra(ORIGINAL_REQUEST_CODE, 0));
                setResult(RESULT_FIRST_USER, data);
                finish();
            }
        });
    }
}
