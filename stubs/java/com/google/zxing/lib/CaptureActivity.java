/*
 * Stands in for the QR scanner screen com.google.zxing.lib.CaptureActivity (a camera module no
 * registry serves). The camera is a device: this screen decodes the QR code in the image file
 * named by the system property "qr.image" with zxing, and returns it as the scanner does.
 */
package com.google.zxing.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String text = decode(System.getProperty("qr.image"));
        if (text == null) {
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            // The beacon password QR (request 101) is read as bytes, every other scan as text.
            if (getIntent().getIntExtra("ZXING_REQUEST_CODE", 0) == 101) {
                data.putExtra("ZXING_RESULT", text.getBytes(StandardCharsets.UTF_8));
            } else {
                data.putExtra("ZXING_RESULT", text);
            }
            setResult(RESULT_OK, data);
        }
        finish();
    }

    private static String decode(String path) {
        if (path == null) {
            return null;
        }
        try {
            BufferedImage image = ImageIO.read(new File(path));
            if (image == null) {
                return null;
            }
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(image)));
            return new MultiFormatReader().decode(bitmap).getText();
        } catch (Exception e) {
            return null;
        }
    }
}
