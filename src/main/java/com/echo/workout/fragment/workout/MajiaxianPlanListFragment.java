/*
 * Shows a list of course plans fetched through a presenter, and opens a course screen when a row
 * is tapped. The presenter is created and attached in onViewCreated and asked for data in the
 * AfterViews hook. The hook depends on that presenter already existing. The presenter answers
 * through showMajiaxianPlanList, which stores the response in a field that the inner adapter reads
 * for both its item count and each row. Row views carry their data entity as a tag, so the single
 * click handler can tell which course was tapped.
 */
package com.echo.workout.fragment.workout;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.echo.common.view.DividerItemDecoration;
import com.echo.workout.R;
import com.echo.workout.activity.workout.MajiaxianCourseActivity;
import com.echo.workout.model.ActionsPlanListInfo;
import com.echo.workout.ui.presenter.MajiaxianPlanListPresenter;
import com.echo.workout.ui.viewinterface.MajiaxianPlanListView;
import com.echo.workout.utils.ImageLoaderProxyHelper;
import com.echo.workout.view.LoadingView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(resName = "fragment_actions_plan_list")
public class MajiaxianPlanListFragment extends Fragment implements MajiaxianPlanListView, View.OnClickListener {


    @ViewById(resName = "recycleView")
    RecyclerView recyclerView;

    @ViewById(resName = "progress_wheel")
    LoadingView progressWheel;

    /**
     * Created anew for each view and detached in onDestroyView, so it lives only as long as the
     * fragment's view.
     */
    private MajiaxianPlanListPresenter majiaxianPlanListPresenter;

    /**
     * The last accepted response. It stays null until a response with code 0 arrives, and the
     * adapter reports zero rows until then.
     */
    private ActionsPlanListInfo actionsPlanListInfo;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        majiaxianPlanListPresenter = new MajiaxianPlanListPresenter();
        // Attaching before init runs matters, because the presenter's callback targets this view.
        majiaxianPlanListPresenter.attachView(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching here keeps the presenter from calling showMajiaxianPlanList on widgets that no
        // longer exist.
        majiaxianPlanListPresenter.detachView();
    }

    @AfterViews
    void init() {
        majiaxianPlanListPresenter.getMajiaxianPlanList();
    }

    @Override
    public void showMajiaxianPlanList(ActionsPlanListInfo actionsPlanListInfo) {
        // A null response or a nonzero code is dropped silently, so the loading wheel stays
        // visible and the list stays hidden.
        if (actionsPlanListInfo == null || actionsPlanListInfo.getCode() != 0) {
            return;
        }

        this.actionsPlanListInfo = actionsPlanListInfo;

        progressWheel.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

        // A fresh adapter replaces any earlier one, and it reads the field just stored above.
        recyclerView.setAdapter(new ActionsPlanListAdapter());
    }

    @Override
    public void onClick(View view) {
        // The tag is the entity placed on the row in onBindViewHolder; only row views register
        // this fragment as their click listener.
        final ActionsPlanListInfo.DataEntity dataEntity = (ActionsPlanListInfo.DataEntity) view.getTag();
        MajiaxianCourseActivity.start(getActivity(), dataEntity.getCourse_id(), dataEntity.getCourse_name());
    }

    private class ActionsPlanListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(getActivity()).inflate(R.layout.actions_plan_list_item, parent, false);
            // Every row shares the fragment's onClick instead of having its own listener.
            view.setOnClickListener(MajiaxianPlanListFragment.this);
            return new MajiaxianPlanHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Recycled row views get a new tag on every bind, so a click always resolves to the
            // entity currently shown at that position.
            holder.itemView.setTag(actionsPlanListInfo.getData().get(position));
            final MajiaxianPlanHolder planHolder = (MajiaxianPlanHolder) holder;
            planHolder.update(actionsPlanListInfo.getData().get(position));
        }

        @Override
        public int getItemCount() {
            // Repeats the check from showMajiaxianPlanList, so no row is bound while the data is
            // absent or rejected.
            if (actionsPlanListInfo == null || actionsPlanListInfo.getCode() != 0) {
                return 0;
            }
            return actionsPlanListInfo.getData().size();
        }
    }

    private class MajiaxianPlanHolder extends RecyclerView.ViewHolder {

        ImageView backgroundImageView;
        TextView titleTextView;
        TextView descTextView;

        public MajiaxianPlanHolder(View itemView) {
            super(itemView);

            backgroundImageView = (ImageView) itemView.findViewById(R.id.backgroundImageView);
            titleTextView = (TextView) itemView.findViewById(R.id.titleTextView);
            descTextView = (TextView) itemView.findViewById(R.id.descTextView);
        }

        public void update(ActionsPlanListInfo.DataEntity dataEntity) {
            ImageLoaderProxyHelper.display(
                    getActivity(), dataEntity.getBg_img(), backgroundImageView
            );
            // Splits the duration by 60, so a duration of 135 shows as 2 and 15.
            final int hours = dataEntity.getDuration() / 60;
            final int minutes = dataEntity.getDuration() % 60;

            titleTextView.setText(dataEntity.getCourse_name());
            // The format string receives hours, minutes and action count, in that order.
            descTextView.setText(getString(R.string.actions_plan_desc, hours, minutes, dataEntity.getAction_count()));
        }


    }

    /**
     * Tapping the intro text hands a fixed web address to whatever app handles ACTION_VIEW.
     */
    @Click(resName = "mjxIntroTextView")
    void showWeidian() {
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://weidian.com/item.html?itemID=ITEM_ID&sk=SHARE_KEY&reqid=clickforbonus")));

    }
}
