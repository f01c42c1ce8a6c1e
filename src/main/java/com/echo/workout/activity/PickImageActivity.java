package com.echo.workout.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.echo.workout.constant.Constant;
import com.echo.workout.utils.BitmapUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 选择照片: lets the user pick a photo, copies it into the cache folder, shrinks it with
 * BitmapUtil.scal when it is large, and returns its path in the extra
 * Constant.LABELE_IAMGE_PATH with RESULT_OK. Anything else returns RESULT_CANCELED.
 */
public class PickImageActivity extends Activity {
    private static final int REQUEST_PICK_PHOTO = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK_PHOTO);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            String name = "photo_" + System.currentTimeMillis();
            File picked = new File(getCacheDir(), name);
            File scaled = new File(getCacheDir(), name + ".jpg");
            try (InputStream in = getContentResolver().openInputStream(data.getData());
                 OutputStream out = new FileOutputStream(picked)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                out.close();
                // scal writes nothing for GIFs and photos under 200 KB; those go back as picked.
                String path = BitmapUtil.scal(picked.getPath(), scaled.getPath()) ? scaled.getPath() : picked.getPath();
                setResult(RESULT_OK, new Intent().putExtra(Constant.LABELE_IAMGE_PATH, path));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        finish();
    }
}
