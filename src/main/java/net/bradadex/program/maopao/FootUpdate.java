package net.bradadex.program.maopao;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.echo.plank.R;

/**
 * The footer of a paged list: a spinner while the next page loads, a tap-to-retry text when it
 * failed, nothing otherwise.
 */
public class FootUpdate {

    private View mLoading;
    private View mFail;

    public interface LoadMore {
        void loadMore();
    }

    public void init(ListView listView, LayoutInflater inflater, final LoadMore loadMore) {
        View footer = inflater.inflate(R.layout.foot_update, listView, false);
        mLoading = footer.findViewById(R.id.footLoading);
        mFail = footer.findViewById(R.id.footFail);
        mFail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                loadMore.loadMore();
            }
        });
        listView.addFooterView(footer, null, false);
        dismiss();
    }

    public void showLoading() {
        mLoading.setVisibility(View.VISIBLE);
        mFail.setVisibility(View.GONE);
    }

    public void showFail() {
        mLoading.setVisibility(View.GONE);
        mFail.setVisibility(View.VISIBLE);
    }

    public void dismiss() {
        mLoading.setVisibility(View.GONE);
        mFail.setVisibility(View.GONE);
    }
}
