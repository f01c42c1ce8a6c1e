package com.echo.workout.fragment.diet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.echo.common.view.DividerItemDecoration;
import com.echo.workout.R;
import com.echo.workout.activity.PickImageActivity;
import com.echo.workout.activity.h5.WebViewActivity;
import com.echo.workout.constant.Constant;
import com.echo.workout.fragment.diet.holder.DietBaseHolder;
import com.echo.workout.fragment.diet.holder.DietExplainHolder;
import com.echo.workout.fragment.diet.holder.DietNotUploadHolder;
import com.echo.workout.fragment.diet.holder.DietRecommendHolder;
import com.echo.workout.fragment.diet.holder.DietRecommendTitleHolder;
import com.echo.workout.fragment.diet.holder.DietRemarkTitleHolder;
import com.echo.workout.fragment.diet.holder.DietSkippedHolder;
import com.echo.workout.fragment.diet.holder.DietUploadHolder;
import com.echo.workout.model.DailyDietInfo;
import com.echo.workout.ui.presenter.DietPresenter;
import com.echo.workout.ui.viewinterface.DietView;
import com.echo.workout.utils.MaterialDialogUtil;
import com.echo.workout.utils.ToastUtil;
import com.echo.workout.utils.Utils;
import com.echo.workout.view.LoadingView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringArrayRes;

@EFragment(resName = "diet_layout")
public class DietFragment extends Fragment implements DietView {

    private static final int REQUEST_PICK_PHOTO = 4;
    /**
     * Base for the image-pick request code: dayIndex is added, so the fragment for dayIndex 2 uses
     * 1002 and only handles results carrying that code.
     */
    private static final int REQUEST_CODE_LABEL = 1000;

    @StringArrayRes(resName = "diet_recommend_list")
    public String[] recommendTimes;
    @ViewById(resName = "progress_wheel")
    LoadingView progressWheel;
    @ViewById(resName = "recycleView")
    RecyclerView recyclerView;

    @FragmentArg
    String day;
    @FragmentArg
    int dayIndex;
    /**
     * 0 means the shown day is today. Non-zero days cannot be unsigned, and a negative value shows
     * unsigned meals with the not-uploaded layout instead of the recommendation layout.
     */
    @FragmentArg
    public int compareToToday;
    private MaterialDialog signDialog;
    private DailyDietInfo dailyDietInfo;
    private DietPresenter dietPresenter;

    private String scaledDietImageName;
    /**
     * The meal waiting for a picked image between sign and onActivityResult; it is saved in the
     * bundle so it survives recreation while the picker is open.
     */
    public DailyDietInfo.DataEntity.InfosEntity currentItemInfosEntity;

    /**
     * Query suffixes appended to image URLs to request scaled images sized to the views.
     */
    public String largeImageScaleMode;
    public String smallImageScaleMode;
    /**
     * One title row, five meal rows and one explanation row.
     */
    private static final int ITEM_COUNT = 7;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restoring both objects lets init skip the network load after recreation when the
        // restored load succeeded, and keeps the entity that an incoming label result refers to.
        if (savedInstanceState != null) {
            currentItemInfosEntity = (DailyDietInfo.DataEntity.InfosEntity) savedInstanceState
                    .getSerializable("entity");
            dailyDietInfo = (DailyDietInfo) savedInstanceState.getSerializable("info");
        }
        // Integer arithmetic gives a 3:2 box; for example, a 1080-pixel-wide screen yields
        // "?imageView2/0/w/1080/h/720".
        largeImageScaleMode = "?imageView2/0/w/" + Utils.getScreenWidth(getActivity()) + "/h/" +
                Utils.getScreenWidth(getActivity()) * 2 / 3;

        smallImageScaleMode = "?imageView2/0/w/" + getResources().getDimensionPixelSize(R.dimen
                .small_recommend_image_width) + "/h/" + getResources().getDimensionPixelSize(R.dimen
                .small_recommend_image_height);

        dietPresenter = new DietPresenter();
        // Presenter results reach this fragment until onDestroy detaches it.
        dietPresenter.attachView(this);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @AfterViews
    void init() {
        // Load from the presenter when nothing or a failed load was restored; otherwise build the
        // list straight away.
        if(dailyDietInfo == null || dailyDietInfo.getCode() != 0) {
            progressWheel.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            dietPresenter.getDailyDietInfo(day);
        } else {
            progressWheel.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setAdapter(new DietAdapter());
            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL, R.drawable.diet_recycler_divider));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dietPresenter.detachView();
    }

    public void unSign(final DailyDietInfo.DataEntity.InfosEntity entity) {
        // Uploaded images can only be removed on today's page; on other days the request is
        // ignored without feedback.
        if(compareToToday != 0) return;
        MaterialDialogUtil.showDialog(getActivity(), getString(R.string.delete), getString(R.string.diet_delete_uploaded_image),
                new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dietPresenter.unSign(entity);
                    }
                });
    }

    public void unSkip(final DailyDietInfo.DataEntity.InfosEntity entity) {
        // A skipped meal is undone with the same presenter unSign call used for removing an
        // upload.
        MaterialDialogUtil.showDialog(getActivity(), R.string.cancel, R.string.diet_cancel_skip,
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dietPresenter.unSign(entity);
                    }
                });
    }


    public void skip(final DailyDietInfo.DataEntity.InfosEntity entity) {
        MaterialDialogUtil.showDialog(getActivity(), getString(R.string.pass_title), getString(R
                        .string.pass_desc),
                new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dietPresenter.skip(entity);
                    }
                });
    }

    public void showSignDetail(DailyDietInfo.DataEntity.InfosEntity infosEntity) {
    }

    public void showRecommendFoodPage(DailyDietInfo.DataEntity.InfosEntity infosEntity) {
        // Opens the recommended food's web page in WebViewActivity, keyed by the entity's
        // recommended food id.
        String url = String.format("http://web.dietsite.example/food/food?foodId=%d", infosEntity.getRecommendFoodId());
        WebViewActivity.start(getActivity(), getString(R.string.recommend_food), url);
    }

    public void sign(final DailyDietInfo.DataEntity.InfosEntity infosEntity) {
        // Remembered so that the image result, which carries only a path, can be applied to this
        // meal.
        currentItemInfosEntity = infosEntity;
        startActivityForResult(new Intent(getActivity(), PickImageActivity.class), REQUEST_CODE_LABEL + dayIndex);
    }

    @Override
    public void showDailyDietInfo(DailyDietInfo info) {
        // Stored even when the load failed, so a saved failed state makes init reload rather than
        // show it. On failure the progress wheel stays visible.
        dailyDietInfo = info;
        if(info != null && info.getCode() == 0) {
            progressWheel.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setAdapter(new DietAdapter());
            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL, R.drawable.diet_recycler_divider));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches only this day's request code; other fragments' pick results pass through
        // untouched.
        if (requestCode == REQUEST_CODE_LABEL + dayIndex) { // LABEL
            if (resultCode == Activity.RESULT_OK) {
                // Closed again by signSuccess or onSignFail once the presenter finishes.
                signDialog = MaterialDialogUtil.showProgressDialog(getActivity(), getString(R.string.signing));
                scaledDietImageName = data.getStringExtra(Constant.LABELE_IAMGE_PATH);
                // Local update before the upload: setting the status to signed makes
                // getItemViewType choose the uploaded layout, and the local file URL shows the
                // picked image immediately.
                currentItemInfosEntity.setImage_url("file://" + scaledDietImageName);
                currentItemInfosEntity.setStatus(DailyDietInfo.STATUS_SIGNED);
                recyclerView.getAdapter().notifyDataSetChanged();
                dietPresenter.sign(scaledDietImageName, currentItemInfosEntity, false);
            }
        }
    }

    @Override
    public void updateDietItem(DailyDietInfo.DataEntity.InfosEntity infosEntity) {
        // The meal's type is used directly as the adapter position. A meal of type 3 refreshes row
        // 3, which binds infos index 2.
        recyclerView.getAdapter().notifyItemChanged(infosEntity.getType());
    }

    @Override
    public void showErrorMsg(String msg) {
        ToastUtil.showToast(getActivity(), msg);
    }

    @Override
    public void signSuccess() {
        // Reached only after a pick result has created signDialog.
        signDialog.dismiss();
    }

    @Override
    public void onSignFail(String msg) {
        signDialog.dismiss();
        ToastUtil.showToast(getActivity(), getString(R.string.sign_fail) + msg);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both objects are Serializable and are restored in onCreate.
        outState.putSerializable("entity", currentItemInfosEntity);
        outState.putSerializable("info", dailyDietInfo);
    }

    private class DietAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * The view type is the layout resource id itself, so each id maps straight to its holder
         * class; an unknown id returns null.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            RecyclerView.ViewHolder holder = null;
            if (viewType == R.layout.diet_item_explain) {
                View view = inflater.inflate(R.layout.diet_item_explain, parent, false);
                holder = new DietExplainHolder(DietFragment.this, view);
            } else if (viewType == R.layout.diet_item_not_upload) {
                View view = inflater.inflate(R.layout.diet_item_not_upload, parent, false);
                holder = new DietNotUploadHolder(DietFragment.this, view);
            } else if (viewType == R.layout.diet_item_recommend) {
                View view = inflater.inflate(R.layout.diet_item_recommend, parent, false);
                holder = new DietRecommendHolder(DietFragment.this, view);
            } else if (viewType == R.layout.diet_item_coach_recommend_title) {
                View view = inflater.inflate(R.layout.diet_item_coach_recommend_title, parent, false);
                holder = new DietRecommendTitleHolder(DietFragment.this, view);
            } else if (viewType == R.layout.diet_item_coach_remark_title) {
                View view = inflater.inflate(R.layout.diet_item_coach_remark_title, parent, false);
                holder = new DietRemarkTitleHolder(DietFragment.this, view);
            } else if (viewType == R.layout.diet_item_uploaded) {
                View view = inflater.inflate(R.layout.diet_item_uploaded, parent, false);
                holder = new DietUploadHolder(DietFragment.this, view);
            } else if (viewType == R.layout.diet_item_skipped) {
                View view = inflater.inflate(R.layout.diet_item_skipped, parent, false);
                holder = new DietSkippedHolder(DietFragment.this, view);
            }


            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Nothing is bound until a successful load (code 0) is present.
            if(dailyDietInfo == null || dailyDietInfo.getCode() != 0) return;
            if (position != 0) {
                // The explanation row has no data to bind.
                if (position == 6) return;
                // Rows 1 to 5 map to infos indices 0 to 4, so infos must hold at least five
                // entries.
                DailyDietInfo.DataEntity.InfosEntity infosEntity = dailyDietInfo.getData().getInfos().get(position - 1);
                ((DietBaseHolder)holder).update(infosEntity);
            } else {
                // The title row receives the whole data entity rather than a single meal.
                if (holder instanceof DietRecommendTitleHolder) {
                    ((DietRecommendTitleHolder)holder).update(dailyDietInfo.getData());
                } else if(holder instanceof DietRemarkTitleHolder) {
                    ((DietRemarkTitleHolder)holder).update(dailyDietInfo.getData());
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            int type;
            if (position == 0) {
                // No null check is needed here because the adapter is attached only after info
                // with code 0 is loaded. An empty coach name picks the recommendation title;
                // otherwise the remark title is shown.
                if (TextUtils.isEmpty(dailyDietInfo.getData().getCoach_name())) {
                    type = R.layout.diet_item_coach_recommend_title;
                } else {
                    type = R.layout.diet_item_coach_remark_title;
                }
            } else if(position == 6) {
                type = R.layout.diet_item_explain;
            } else {
                if(dailyDietInfo != null && dailyDietInfo.getCode() == 0) {
                    // Status picks the layout: signed gives uploaded and pass gives skipped.
                    // Unsigned gives not-uploaded on past days and recommendation otherwise. Any
                    // other status falls back to not-uploaded.
                    int status = dailyDietInfo.getData().getInfos().get(position - 1).getStatus();
                    if(status == DailyDietInfo.STATUS_SIGNED) {
                        type = R.layout.diet_item_uploaded;
                    } else if(status == DailyDietInfo.STATUS_UNSIGNED) {
                        type = compareToToday < 0 ? R.layout.diet_item_not_upload : R.layout.diet_item_recommend;
                    } else if(status == DailyDietInfo.STATUS_PASS) {
                        type = R.layout.diet_item_skipped;
                    } else {
                        type = R.layout.diet_item_not_upload;
                    }
                } else {
                    type = R.layout.diet_item_recommend;
                }
            }

            return  type;
        }

        @Override
        public int getItemCount() {
            // The row count is fixed and does not follow the size of infos.
            return ITEM_COUNT;
        }
    }
}
