package net.bradadex.program.maopao.common.umeng;

import com.umeng.analytics.MobclickAgent;

import net.bradadex.program.maopao.BaseToolBarActivity;

/**
 * A toolbar screen whose visits the Umeng analytics count.
 */
public class UmengToolBarActivity extends BaseToolBarActivity {

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
