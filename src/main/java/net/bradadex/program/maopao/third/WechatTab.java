package net.bradadex.program.maopao.third;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The tab strip of the plank screens: com.echo.common.view.WechatTab under the name their
 * layouts use.
 */
public class WechatTab extends com.echo.common.view.WechatTab {

    public WechatTab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
