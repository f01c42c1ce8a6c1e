/*
 * Shows a photo passed in the intent's photo and thumbnail extras through a PhotoFragment, and for
 * http or https photos offers a menu item that copies the downloaded file into RongCloud/Image on
 * external storage. onCreate sets the layout before initView picks up the fragment, and initView
 * must run before initData hands that fragment the URIs. The fragment's download callback fills
 * mDownloaded, which the save item waits for.
 */
package com.echo.plank.rongCloud;

import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.echo.plank.R;

import io.rong.imkit.tools.PhotoFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import net.bradadex.program.maopao.BaseToolBarActivity;

public class PhotoActivity extends BaseToolBarActivity {
    PhotoFragment mPhotoFragment;

    Uri mUri;
    /**
     * Null until the fragment reports a finished download; onDownloadError leaves it null, so
     * pressing save keeps showing the wait message.
     */
    Uri mDownloaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.de_ac_photo);
		//noinspection ConstantConditions
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initView();

        initData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.icon) {
            // Save pressed before the download finished only shows a wait message.
            if (mDownloaded == null) {
                Toast.makeText(this, "正在下载，请稍后保存！", Toast.LENGTH_SHORT).show();
                return true;
            }

            File sdCardDir = Environment.getExternalStorageDirectory();//获取SDCard目录
            File dir = new File(sdCardDir, "RongCloud/Image");
            if (!dir.exists()) {
                dir.mkdirs();
            }

            File resfile = new File(mDownloaded.getPath());
            String nameFile = resfile.getName();
            // Appends .jpg to the downloaded file's name, so a cached file named abc is saved as
            // abc.jpg.
            nameFile += ".jpg";

            File destFile = new File(dir.getAbsolutePath(), nameFile);
            // An existing file with that name is taken as already saved and reported as a success
            // without copying.
            if (destFile.exists()) {
                Toast.makeText(this, "文件保存成功！", Toast.LENGTH_SHORT).show();
                return true;
            }

            copyFile(resfile.getAbsolutePath(), destFile.getAbsolutePath());
        } else if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    public void copyFile(String srcName, String destName) {

        try {
            //see if source file is exits
            File sourceFile = new File(srcName);
            // A missing source returns without showing any message.
            if (!sourceFile.exists()) {
                return;
            }

            InputStream inputStream = new FileInputStream(srcName);
            FileOutputStream outputStream = new FileOutputStream(destName);
            int byteReaded;
            int byteSum = 0;
            byte[] buffer = new byte[1444];

            // Copies in chunks until read returns -1 at the end of the stream; byteSum only keeps
            // a running total for printing.
            while ((byteReaded = inputStream.read(buffer)) != -1) {
                byteSum += byteReaded;
                System.out.println(byteSum);
                outputStream.write(buffer, 0, byteReaded);
            }

            inputStream.close();
            outputStream.close();

            Toast.makeText(this, "文件保存成功！", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(this, "文件保存出错！", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // startsWith("http") matches both http and https, so the menu is inflated for those URIs
        // but not for local ones such as file or content.
        if (mUri != null
                && mUri.getScheme() != null
                && mUri.getScheme().startsWith("http")) {
            getMenuInflater().inflate(R.menu.de_fix_username, menu);
            return super.onCreateOptionsMenu(menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    protected void initView() {
        // Takes the first attached fragment; an empty list throws IndexOutOfBoundsException and a
        // fragment of another type throws ClassCastException.
        mPhotoFragment = (PhotoFragment) getSupportFragmentManager().getFragments().get(0);

    }

    protected void initData() {
        Uri photo = getIntent().getParcelableExtra("photo");
        Uri thumb = getIntent().getParcelableExtra("thumbnail");
        mUri = photo;

        // Without a photo the fragment is never initialised, and with mUri null no menu appears.
        if (photo != null) {
            mPhotoFragment.initPhoto(photo, thumb, new PhotoFragment.PhotoDownloadListener() {
                @Override
                public void onDownloaded(Uri uri) {
                    mDownloaded = uri;
                }

                @Override
                public void onDownloadError() {

                }
            });
        }
    }
}
