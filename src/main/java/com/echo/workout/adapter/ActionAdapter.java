/*
 * Flattens a list of courses, each holding its own list of course actions, into one scrolling list
 * with a sticky header per course. getCount sums every course's action count. getItem, getView and
 * getHeaderId turn a flat position back into a course index and an offset inside that course,
 * using the two static helpers at the bottom. Each row is bound by a Holder that shows the
 * action's name, either a repeat count or a duration, and an icon loaded through the image helper.
 */
package com.echo.workout.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.echo.workout.R;
import com.echo.workout.config.Config;
import com.echo.workout.model.WorkoutInfo;
import com.echo.workout.utils.ImageLoaderProxyHelper;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class ActionAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<WorkoutInfo.DataEntity.ActionsEntity> actions;

    public ActionAdapter(Context context, List<WorkoutInfo.DataEntity.ActionsEntity> actions) {
        this.context = context;
        this.actions = actions;
        this.inflater = LayoutInflater.from(context);
    }

    public void setActions(List<WorkoutInfo.DataEntity.ActionsEntity> actions) {
        this.actions = actions;
    }

    @Override
    public int getCount() {
        // A null course list gives no rows, and a course whose action list is null adds nothing to
        // the total.
        if (actions == null) {
            return 0;
        }

        int count = 0;
        for (int i = 0; i < actions.size(); i++) {
            List<WorkoutInfo.DataEntity.ActionsEntity.CourseActionsEntity> actionsList = actions.get(i).getCourseActions();
            if (actionsList != null) {
                count += actionsList.size();
            }
        }

        return count;
    }

    @Override
    public Object getItem(int position) {
        // Example: with courses of 3 and 2 actions, flat position 4 maps to course 1, offset 1.
        int categoryIndex = positionToCategoryIndex(actions, position);
        int positionInCategory = positionToPositionInCategory(actions, position);

        return actions.get(categoryIndex).getCourseActions().get(positionInCategory);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the flat position, so it does not follow an action if the list contents
        // change.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        Holder holder;

        // A recycled row already carries its Holder in the tag, so the layout is inflated and its
        // views looked up only for new rows.
        if (view == null) {
            view = LayoutInflater.from(this.context).inflate(R.layout.adapter_action_list_item, viewGroup, false);
            holder = new Holder(view);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }

        WorkoutInfo.DataEntity.ActionsEntity.CourseActionsEntity action = (WorkoutInfo.DataEntity.ActionsEntity.CourseActionsEntity) getItem(position);

        holder.update(action);

        return view;
    }

    @Override
    public View getHeaderView(int i, View convertView, ViewGroup viewGroup) {
        // A new header view is inflated on every call, and convertView is not used; the text is
        // the name of the course that owns the row.
        TextView view = (TextView) LayoutInflater.from(this.context).inflate(R.layout.action_stick_header, null, false);
        view.setText(actions.get((int) getHeaderId(i)).getCourseName());
        return view;
    }

    @Override
    public long getHeaderId(int i) {
        // Rows from the same course return the same id, so the sticky list groups them under one
        // shared header.
        return positionToCategoryIndex(actions, i);
    }

    class Holder {
        ImageView iconImageView;
        TextView nameTextView;
        TextView durationTextView;

        Holder(View view) {
            this.iconImageView = (ImageView) view.findViewById(R.id.icon);
            this.nameTextView = (TextView) view.findViewById(R.id.name);
            this.durationTextView = (TextView) view.findViewById(R.id.duration);
        }

        void update(WorkoutInfo.DataEntity.ActionsEntity.CourseActionsEntity courseActionsEntity) {
            nameTextView.setText(courseActionsEntity.getAction_name());

            // 次数
            if (courseActionsEntity.getPlay_type() == WorkoutInfo.DataEntity.ActionsEntity.CourseActionsEntity.AUDIO_PLAY_TYPE_COUNT) {
                int count = courseActionsEntity.getTimes();
                durationTextView.setText(count + Config.UNIT);
            } else {
                // 时间
                int time = courseActionsEntity.getDuration();
                durationTextView.setText(time + Config.SEC);
            }

            // The size suffix is appended to the icon URL so the server returns a scaled copy
            // rather than the full image.
            ImageLoaderProxyHelper.display(context,
                    courseActionsEntity.getCoacht_icon() + Config.QINIU_SCALE_ACTION_ICON_MODE, iconImageView);
        }
    }

    /**
     * Adds up course sizes until the running total passes the position. With sizes [3, 2] the
     * totals are 3 and 5, so position 3 fails 3 < 3 and then passes 3 < 5, giving course 1. A
     * position at or beyond the overall total returns 0.
     */
    public static int positionToCategoryIndex(List<WorkoutInfo.DataEntity.ActionsEntity> actions, int position) {
        int index = 0;
        int posInCategory = 0;
        for (int i = 0; i < actions.size(); i++) {
            posInCategory += actions.get(i).getCourseActions() == null ? 0 : actions.get(i).getCourseActions().size();
            if (position < posInCategory) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Subtracts the sizes of every earlier course. With sizes [3, 2], position 3 is in course 1;
     * the earlier total is 3, so the offset is 0.
     */
    public static int positionToPositionInCategory(List<WorkoutInfo.DataEntity.ActionsEntity> actions, int position) {
        int categoryIndex = positionToCategoryIndex(actions, position);
        int posInCategory = 0;
        for (int i = 0; i < categoryIndex; i++) {
            posInCategory += actions.get(i).getCourseActions() == null ? 0 : actions.get(i).getCourseActions().size();
        }

        return position - posInCategory;
    }
}
