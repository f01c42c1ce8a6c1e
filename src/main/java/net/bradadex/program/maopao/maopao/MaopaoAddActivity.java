package net.bradadex.program.maopao.maopao;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.echo.plank.R;
import com.echo.workout.activity.PickImageActivity;
import com.echo.workout.constant.Constant;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import cz.msebera.android.httpclient.Header;

import net.bradadex.program.maopao.BaseToolBarActivity;
import net.bradadex.program.maopao.common.network.MyAsyncHttpClient;
import net.bradadex.program.maopao.util.QiniuUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.ViewById;

import org.json.JSONObject;

/**
 * Writes a maopao: a text and an image, either the screenshot shared by a training or challenge
 * (shareImgPath) or one the user picks (PickImageActivity); the image goes to Qiniu first and the
 * maopao names its URL.
 */
@EActivity(R.layout.activity_maopao_add)
@OptionsMenu(R.menu.maopao_add)
public class MaopaoAddActivity extends BaseToolBarActivity {

    static final int RESULT_PICK_IMAGE = 1;

    @Extra
    String shareImgPath;
    @Extra
    boolean isSharing;

    @ViewById
    EditText message;
    @ViewById
    ImageView image;

    private String mImagePath;

    @AfterViews
    void init() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(isSharing ? R.string.maopao_share : R.string.maopao_add);
        if (shareImgPath != null) {
            showImage(shareImgPath);
        }
    }

    @Click
    void addImage() {
        startActivityForResult(new Intent(this, PickImageActivity.class), RESULT_PICK_IMAGE);
    }

    @OnActivityResult(RESULT_PICK_IMAGE)
    void onResultPickImage(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            showImage(data.getStringExtra(Constant.LABELE_IAMGE_PATH));
        }
    }

    private void showImage(String path) {
        mImagePath = path;
        image.setVisibility(View.VISIBLE);
        ImageLoader.getInstance().displayImage("file://" + path, image);
    }

    @OptionsItem
    void action_send() {
        final String content = message.getText().toString().trim();
        if (content.isEmpty() && mImagePath == null) {
            Toast.makeText(this, R.string.maopao_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        if (mImagePath == null) {
            send(content, "");
            return;
        }
        QiniuUtil.upLoadFile(mImagePath, false, new QiniuUtil.UploadListener() {
            @Override
            public void onSuccess(String url) {
                send(content, url);
            }

            @Override
            public void onFail(Exception e) {
                Toast.makeText(MaopaoAddActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void send(String content, String imageUrl) {
        RequestParams params = new RequestParams("content", content, "image", imageUrl);
        MyAsyncHttpClient.createClient(this).post(MaopaoListFragment.MAOPAO_URL, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (response.optInt("code", -1) == 0) {
                    Toast.makeText(MaopaoAddActivity.this, R.string.maopao_sent, Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(MaopaoAddActivity.this, response.optString("msg"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Toast.makeText(MaopaoAddActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
