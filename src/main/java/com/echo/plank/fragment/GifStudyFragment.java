/*
 * Shows one workout's action gifs as swipeable pages, with a tab strip whose tabs show an index, a
 * name and a preview image. init parses the workout file named by the workoutName argument, gives
 * a GifPagerAdapter to the pager, then gives the pager to the indicator. onPageSelected keeps
 * currentActionIndex on the selected page. A click on a page's action name opens PostActivity with
 * that action's description post. Each page decodes its gif from files/gif, and destroyItem
 * recycles it when the page is dropped.
 */
package com.echo.plank.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.echo.plank.R;
import com.echo.plank.activity.PostActivity;
import com.echo.plank.model.ActionGifInfo;
import com.echo.plank.model.WorkoutInfo;
import com.echo.plank.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewPagerIndicator.lib.CustomTabIndicatorAdapter;
import com.viewPagerIndicator.lib.CustomTabPageIndicator;

import java.io.IOException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

@EFragment(R.layout.fragment_gif_study)
public class GifStudyFragment extends Fragment implements View.OnClickListener, ViewPager.OnPageChangeListener {
    @FragmentArg
    String workoutName;

    @ViewById
    CustomTabPageIndicator pageIndicator;
    @ViewById
    ViewPager viewPager;
    private WorkoutInfo workoutInfo;

    /**
     * Starts at 0 to match the pager's first page before any selection event arrives.
     */
    private int currentActionIndex = 0;

    @AfterViews
    public void init() {
        // A null result makes both getCount and getTabCount return 0, so no pages or tabs are
        // built.
        workoutInfo = Util.parseWorkoutJsonFile(getActivity(), workoutName, WorkoutInfo.class);
        viewPager.setAdapter(new GifPagerAdapter());

        pageIndicator.setViewPager(viewPager);
        pageIndicator.setOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        currentActionIndex = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View sender) {
        onActionNameTextViewClick();
    }

    private void onActionNameTextViewClick() {
        // Uses the action tracked by onPageSelected rather than the view that was clicked.
        String actionName = workoutInfo.getActionGifInfos().get(currentActionIndex).getName();

        String desUrl = workoutInfo.getActionGifInfos().get(currentActionIndex).getDescUrl();

        Intent intent = new Intent(getActivity(), PostActivity.class);
        // The title string is formatted with the action name.
        intent.putExtra("title", getString(R.string.gif_desc_title, actionName));
        intent.putExtra("enableImageClick", true);
        // descUrl goes into the query as the post id.
        intent.putExtra("url", String.format("http://plank-posts.example/?json=get_post&post_id=%s", desUrl));
        startActivity(intent);

    }

    private class GifPagerAdapter extends PagerAdapter implements CustomTabIndicatorAdapter {

        @Override
        public int getCount() {
            if (workoutInfo != null) {
                return workoutInfo.getActionGifInfos().size();
            }
            return 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.gif_page, container, false);
            GifImageView gifImageView = (GifImageView) view.findViewById(R.id.gifImageView);

            ActionGifInfo actionGifInfo = workoutInfo.getActionGifInfos().get(position);
            // Stays null if the file cannot be read, for instance before its download has
            // finished. The image view then gets no drawable, while the texts still show.
            GifDrawable gifDrawable = null;
            try {
                gifDrawable = new GifDrawable(getActivity().getFilesDir() + "/gif/" + actionGifInfo.getGifName());
            } catch (IOException e) {
                e.printStackTrace();
            }
            gifImageView.setImageDrawable(gifDrawable);

            TextView actionNameTextView = (TextView) view.findViewById(R.id.actionNameTextView);
            actionNameTextView.setText(actionGifInfo.getName());
            actionNameTextView.setOnClickListener(GifStudyFragment.this);

            // With descriptions off, the name loses its compound drawables and stops taking
            // clicks. setOnClickListener above makes the view clickable, so setClickable(false)
            // must come after it.
            if (!workoutInfo.isShowGifDesc()) {
                actionNameTextView.setCompoundDrawables(null, null, null, null);
                actionNameTextView.setClickable(false);
            }

            RelativeLayout gifDescRelativeLayout = (RelativeLayout) view.findViewById(R.id.gifDescRelativeLayout);
            // The description box is hidden when isShowGifDesc is true; otherwise it stays and
            // shows the body part.
            if (workoutInfo.isShowGifDesc()) {
                gifDescRelativeLayout.setVisibility(View.GONE);
            } else {
                TextView partTextView = (TextView) view.findViewById(R.id.partTextView);
                partTextView.setText(actionGifInfo.getBodyPart());
            }
            // Index 0 puts the page first among the container's children. The view itself is
            // returned as the page key, and isViewFromObject compares against it by identity.
            container.addView(view, 0);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Removes the page's view and releases its gif; instantiateItem builds both again.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            // If loading failed the drawable is null, and the instanceof check then skips the
            // recycle.
            GifImageView gifImageView = (GifImageView) ((View) object).findViewById(R.id.gifImageView);
            if (gifImageView.getDrawable() instanceof GifDrawable) {
                ((GifDrawable) gifImageView.getDrawable()).recycle();
            }
        }

        @Override
        public View getTabView(int position, ViewGroup parentView) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.gif_preview_item, parentView, false);
            TextView indexTextView = (TextView) view.findViewById(R.id.indexTextView);
            TextView titleTextView = (TextView) view.findViewById(R.id.titleTextView);
            ImageView previewImageView = (ImageView) view.findViewById(R.id.previewImageView);
            ActionGifInfo actionGifInfo = workoutInfo.getActionGifInfos().get(position);
            // Tabs number from 1, so position 0 shows 1.
            indexTextView.setText("" + (position + 1));
            titleTextView.setText(actionGifInfo.getName());
            // The preview image name is appended to the media host as the path.
            ImageLoader.getInstance().displayImage(String.format("http://plank-media.example/%s", actionGifInfo.getGifPreviewImageName()), previewImageView);
            return view;
        }

        @Override
        public int getTabCount() {
            // Same count as getCount, so each page has exactly one tab.
            if (workoutInfo != null) {
                return workoutInfo.getActionGifInfos().size();
            }
            return 0;
        }

    }
}
