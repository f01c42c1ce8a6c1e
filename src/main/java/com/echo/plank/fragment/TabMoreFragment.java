/*
 * Runs the "more" tab. Its header shows the signed-in account's name, slogan and avatar, or a
 * not-signed-in text and default avatar. Rows on the tab open other activities or copy contact ids
 * to the clipboard. AndroidAnnotations generates a subclass that binds the annotated views and
 * click handlers. init fills the header after the views are bound and again on every onResume, so
 * the header follows logins and logouts made elsewhere.
 */
package com.echo.plank.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.echo.plank.R;
import com.echo.plank.SettingActivity;
import com.echo.plank.activity.CollectionPostListActivity;
import com.echo.plank.activity.PostActivity;
import com.echo.plank.activity.PostListActivity;
import com.echo.plank.activity.PrivateMaopaoListActivity;
import com.echo.plank.util.ClipUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.bradadex.program.app.LoginActivity_;
import net.bradadex.program.app.MyApp;
import net.bradadex.program.maopao.model.AccountInfo;
import net.bradadex.program.maopao.model.UserObject;
import net.bradadex.program.maopao.user.UserDetailActivity_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * 更多
 */
@EFragment(R.layout.fragment_tab_more)
public class TabMoreFragment extends Fragment {
    /**
     * The generated subclass assigns these fields, which is why they are package-private rather
     * than private.
     */
    @ViewById(R.id.userHeadIconImageView)
    ImageView userHeadImageView;
    @ViewById(R.id.userNameTextView)
    TextView userNameTextView;
    @ViewById(R.id.userInfoTextView)
    TextView userInfoTextView;

    @AfterViews
    void init() {
        // The header is filled for a logged-in account; otherwise it shows the layout's defaults.
        if (AccountInfo.isLogin(getActivity())) {
            // The stored UserObject supplies the name, slogan and avatar URL for
            // setControlContent.
            UserObject userObject = AccountInfo.loadAccount(getActivity());
            setControlContent(userObject);
        } else {
            // The else branch resets all three views explicitly, so a name or avatar from an
            // earlier account does not stay on screen after logout.
            userNameTextView.setText(R.string.plank_not_signed_in);
            userInfoTextView.setText("");
            userHeadImageView.setImageResource(R.drawable.plank_avatar);
        }
    }

    /**
     * Back from signing in or out, the header follows the account.
     */
    @Override
    public void onResume() {
        super.onResume();
        // On first display init runs twice, once from @AfterViews and once here; both runs only
        // set view content.
        init();
    }

    @Click(R.id.userNameTextView)
    void showUser() {
        // This check uses MyApp.sUserObject, while init uses AccountInfo.isLogin. A user with a
        // non-empty global key opens their detail page, and anyone else is sent to the login
        // screen.
        if (MyApp.sUserObject != null && !TextUtils.isEmpty(MyApp.sUserObject.global_key)) {
            UserDetailActivity_
                    .intent(this)
                    .globalKey(MyApp.sUserObject.global_key)
                    .start();
        } else {
            Intent intent = new Intent(getActivity(), LoginActivity_.class);
            getActivity().startActivity(intent);
        }
    }

    @Click(R.id.privateMaopaoLinearLayout)
    void showPrivateMaopao() {
        Intent intent = new Intent(getActivity(), PrivateMaopaoListActivity.class);
        startActivity(intent);
    }

    @Click(R.id.collectionsLinearLayout)
    void showCollections() {
        Intent intent = new Intent(getActivity(), CollectionPostListActivity.class);
        startActivity(intent);
    }

    @Click(R.id.fitNewsLinearLayout)
    void showFitNews() {
        Intent intent = new Intent(getActivity(), PostListActivity.class);
        startActivity(intent);
    }

    @Click(R.id.contributorLinearLayout)
    void showContributorList() {
        Intent intent = new Intent(getActivity(), PostActivity.class);
        // The contributor post opens with image clicks enabled, unlike the thanks page in
        // settings, which enables links.
        intent.putExtra("title", getString(R.string.contributor_list));
        intent.putExtra("enableImageClick", true);
        intent.putExtra("url", "http://plank.example/?json=get_post&post_id=207");
        startActivity(intent);
    }

    @Click(R.id.settingsLinearLayout)
    void showSettings() {
        Intent intent = new Intent(getActivity(), SettingActivity.class);
        startActivity(intent);
    }

    @Click(R.id.contactMeTextView)
    void contactMe() {
        // Each copy row uses its own clipboard label and toast text; the copied ids are fixed
        // strings.
        ClipUtil.clip(getActivity(), "weixin", "example_wx");
        Toast.makeText(getActivity(), getString(R.string.clip_weixin_prompt), Toast.LENGTH_SHORT).show();
    }

    @Click(R.id.followUsLinearLayout)
    void followUs() {
        ClipUtil.clip(getActivity(), "offical_weixin", "example_gzh");
        Toast.makeText(getActivity(), getString(R.string.clip_offical_weixin_prompt), Toast.LENGTH_SHORT).show();
    }

    @Click(R.id.joinQQGroupLinearLayout)
    void joinQQGroup() {
        // The QQ group id here is a different fixed string from the one copied by the settings
        // screen.
        ClipUtil.clip(getActivity(), "qq_group", "100000002");
        Toast.makeText(getActivity(), getString(R.string.clip_qq_group_prompt), Toast.LENGTH_SHORT).show();
    }

    private void setControlContent(UserObject userObject) {
        userNameTextView.setText(userObject.name);
        userInfoTextView.setText(userObject.slogan);
        // ImageLoader loads the avatar URL into the image view without blocking this call.
        ImageLoader.getInstance().displayImage(userObject.avatar, userHeadImageView);
    }
}
