/*
 * Shows a MAC string passed in the "mac" extra as text and as an image from CodeEncoder. The text
 * is displayed even when encoding yields nothing.
 */
package com.ralvivan.speedtest.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvivan.CodeEncoder;
import com.ralvivan.speedtest.R;

public class TwoCodeActivity extends Activity {

    ImageView codeImage;
    TextView macText;
    CodeEncoder encoder = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_twocode);

        encoder = new CodeEncoder();
        codeImage = (ImageView) findViewById(R.id.code_img);
        macText = (TextView) findViewById(R.id.textView_mac);
        String Mac = getIntent().getStringExtra("mac");

        macText.setText(Mac);
        showCode(Mac);
    }

    /**
     * Skips encoding for a null or empty string. Any exception from the encoder is printed, and
     * the ImageView keeps its layout content because a bitmap is set only when one was produced.
     */
    public void showCode(String mac) {
        Bitmap bmp = null;
        try {
            if (mac != null && !"".equals(mac)) {
                bmp = encoder.encode(mac);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (bmp != null) {
            codeImage.setImageBitmap(bmp);
        }
    }
}
