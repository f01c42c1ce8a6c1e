/*
 * Lists workouts from the list file named by workoutListFileName, and lets the user download each
 * workout's action gifs into files/gif before opening it. init parses the list file and each
 * workout file it names, then sets up the adapter and the row click. A row's download button
 * queues every missing gif with ThinDownloadManager and records the request id with its gif name
 * in downloadingGifs. The completion and failure callbacks drop that id and refresh the list. Each
 * row then recomputes, from the disk and that map, whether to show its button, its progress bar or
 * nothing.
 */
package com.echo.plank.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.echo.plank.R;
import com.echo.plank.activity.GifActivity;
import com.echo.plank.model.ActionGifInfo;
import com.echo.plank.model.WorkoutInfo;
import com.echo.plank.model.WorkoutListInfo;
import com.echo.plank.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.thin.downloadmanager.DefaultRetryPolicy;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListener;
import com.thin.downloadmanager.ThinDownloadManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_gif_list)
public class GifListFragment extends Fragment implements View.OnClickListener, DownloadStatusListener {
    /**
     * The download manager runs at most this many requests at once, and any further ones wait in
     * its queue.
     */
    private static final int DOWNLOAD_THREAD_POOL_SIZE = 2;

    @FragmentArg
    String workoutListFileName;

    @ViewById(R.id.listView)
    ListView listView;

    private ThinDownloadManager downloadManager;
    private GifListAdapter gifListAdapter;
    private WorkoutListInfo workoutListInfo;
    private List<WorkoutInfo> workoutInfos;

    private boolean isDownloading;
    /**
     * Gif name of each download on its way, by request id.
     */
    private Map<Integer, String> downloadingGifs = new HashMap<Integer, String>();

    @AfterViews
    public void init() {
        isDownloading = false;
        downloadManager = new ThinDownloadManager(DOWNLOAD_THREAD_POOL_SIZE);
        workoutListInfo = Util.parseWorkoutJsonFile(getActivity(), workoutListFileName, WorkoutListInfo.class);

        workoutInfos = new ArrayList<WorkoutInfo>();

        for (int i = 0; i < workoutListInfo.getWorkoutList().size(); i++) {
            WorkoutListInfo.WorkoutListEntity workoutListEntity = workoutListInfo.getWorkoutList().get(i);
            // Each entry's workout file is parsed in turn, and entries whose file yields null are
            // left out of workoutInfos.
            WorkoutInfo workoutInfo = Util.parseWorkoutJsonFile(getActivity(), workoutListEntity.getWorkoutFileName(), WorkoutInfo.class);
            if (workoutInfo != null) {
                workoutInfos.add(workoutInfo);
            }
        }

        gifListAdapter = new GifListAdapter();
        listView.setAdapter(gifListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked row's own download layout decides. update makes it visible while any
                // gif of the workout is missing, so a workout opens only once all its gifs are on
                // disk.
                FrameLayout downloadLayout = (FrameLayout) view.findViewById(R.id.downloadLayout);
                if (downloadLayout.getVisibility() == View.VISIBLE) {
                    Toast.makeText(getActivity(), getString(R.string.download_first), Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent intent = new Intent(getActivity(), GifActivity.class);
                // The extra named workoutName carries the entry's workout file name, while title
                // carries its display name.
                intent.putExtra("workoutName", workoutListInfo.getWorkoutList().get(position).getWorkoutFileName());
                intent.putExtra("title", workoutListInfo.getWorkoutList().get(position).getWorkoutName());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Nothing shown here resets this flag except init. From now on, a row bound again to the
        // same position skips the preview image and texts.
        isDownloading = true;
        Toast.makeText(getActivity(), getString(R.string.download_prompt), Toast.LENGTH_SHORT).show();
        // The button's parent must also hold the progress bar. The bar is shown while the button
        // stays in the layout as INVISIBLE.
        ViewGroup parentView = (ViewGroup) v.getParent();
        ProgressBar progressBar = (ProgressBar) parentView.findViewById(R.id.downloadProgressBar);
        progressBar.setVisibility(View.VISIBLE);

        v.setVisibility(View.INVISIBLE);
        // The tag is the position getView set on the last bind, so a recycled row queues the
        // workout it now shows.
        Integer position = (Integer) v.getTag();

        List<ActionGifInfo> actionGifInfos = workoutInfos.get(position).getActionGifInfos();
        for (ActionGifInfo actionGifInfo : actionGifInfos) {
            String gifName = actionGifInfo.getGifName();
            // Gifs already on disk are skipped, so pressing again after a failure fetches only
            // what is still missing.
            if (!isGifExist(getActivity(), actionGifInfo.getGifName())) {
                downloadGif(gifName);
            }
        }
    }

    @Override
    public void onDownloadComplete(int id) {
        // Removing the id makes containsValue false for that gif. The refresh then rebinds the
        // visible rows, which hides a row's layout once all its gifs exist.
        downloadingGifs.remove(id);
        gifListAdapter.notifyDataSetChanged();
    }

    private boolean isGifExist(Context context, String gifName) {
        // A null context or an empty name reports true, so such an entry neither shows the
        // download layout nor gets queued.
        if (context == null || TextUtils.isEmpty(gifName)) {
            return true;
        }

        // The path is files/gif/ plus the name, the same place downloadGif writes to.
        String dir = context.getFilesDir().getAbsoluteFile() + "/gif/";
        File file = new File(dir + gifName);
        return file.exists();
    }

    private boolean isInsideDir(File dir, File file) {
        try {
            // Both paths are made canonical, so .. segments and links are resolved first. The
            // appended separator makes a sibling such as gif2/x fail, and the directory itself
            // fails too. For example, ../a.gif resolves beside gif and returns false.
            return file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator);
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside.
            return false;
        }
    }

    private void downloadGif(String gifName) {
        File gifDir = new File(getActivity().getFilesDir().getAbsolutePath() + "/gif/");
        // A name that escapes the gif directory is dropped: nothing is queued for it and no id is
        // recorded.
        if (!isInsideDir(gifDir, new File(gifDir, gifName))) {
            return;
        }
        // The gif name is appended to the media host as the path.
        Uri downloadUri = Uri.parse(String.format("http://plank-media.example/%s", gifName));
        // The destination is the same files/gif path that isGifExist checks.
        Uri destinationUri = Uri.parse(getActivity().getFilesDir().getAbsolutePath() + "/gif/" + gifName);
        DownloadRequest downloadRequest = new DownloadRequest(downloadUri)
                .addCustomHeader("Auth-Token", "YourTokenApiKey")
                .setRetryPolicy(new DefaultRetryPolicy())
                .setDestinationURI(destinationUri).setPriority(DownloadRequest.Priority.HIGH)
                .setDownloadListener(this);

        // add returns the request id the callbacks later receive, and that id keys the map entry.
        downloadingGifs.put(downloadManager.add(downloadRequest), gifName);
    }
    @Override
    public void onDownloadFailed(final int id, final int errorCode, final String errorMessage) {
        // The row shows its download button again, so the user can retry.
        downloadingGifs.remove(id);
        gifListAdapter.notifyDataSetChanged();
        // getActivity is null once the fragment is detached, so the toast is skipped then, while
        // the map and the list are still updated.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), getString(R.string.net_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Byte progress is not shown; only update switches the bar on or off.
     */
    @Override
    public void onProgress(final int id, final long bytesDownloaded, final long totalBytes, final int progress) {

    }

    private class GifListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return workoutListInfo.getWorkoutList().size();
        }

        @Override
        public Object getItem(int position) {
            // Neither the item nor the id is used, since the row click works from position alone.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.gif_list_row, parent, false);
                // The Holder is made once per inflated row and kept as its tag, so recycled rows
                // skip the view lookups.
                convertView.setTag(new Holder(convertView));
            }

            Holder holder = (Holder) convertView.getTag();
            WorkoutListInfo.WorkoutListEntity workoutListEntity = workoutListInfo.getWorkoutList().get(position);
            // The button is retagged on every bind, because a recycled button may last have shown
            // another position.
            holder.downloadButton.setTag(Integer.valueOf(position));
            holder.update(workoutListEntity, position);
            return convertView;
        }

        class Holder {
            ImageView previewImageView;
            TextView nameTextView;
            TextView descTextView;
            FrameLayout downloadLayout;
            Button downloadButton;
            ProgressBar downloadProgressBar;
            /**
             * -1 matches no position, so the first update always fills the image and the texts.
             */
            int shownPosition = -1;

            Holder(View convertView) {
                previewImageView = (ImageView) convertView.findViewById(R.id.workoutPreviewImageView);
                nameTextView = (TextView) convertView.findViewById(R.id.workoutNameTextView);
                descTextView = (TextView) convertView.findViewById(R.id.workoutDescTextView);
                downloadLayout = (FrameLayout) convertView.findViewById(R.id.downloadLayout);
                downloadButton = (Button) convertView.findViewById(R.id.downloadButton);
                downloadProgressBar = (ProgressBar) convertView.findViewById(R.id.downloadProgressBar);
                // Every row's button shares the fragment as its listener, and onClick tells them
                // apart by their tag.
                downloadButton.setOnClickListener(GifListFragment.this);
            }

            void update(WorkoutListInfo.WorkoutListEntity workout, int position) {
                // Once a download has started, a row still showing this position refreshes only the
                // download layout below.
                if (!isDownloading || shownPosition != position) {
                    // With isDownloading true, a row showing position 3 and rebound to 3 keeps its
                    // image and texts. A row recycled to position 5 reloads them and records 5.
                    shownPosition = position;
                    ImageLoader.getInstance().displayImage(String.format("http://plank-media.example/%s", workout.getPreviewImage()), previewImageView);
                    nameTextView.setText(workout.getName());
                    descTextView.setText(workout.getDesc());
                }

                // Show the download layout while any gif of this workout is missing
                List<ActionGifInfo> actionGifInfos = workoutInfos.get(position).getActionGifInfos();
                for (ActionGifInfo actionGifInfo : actionGifInfos) {
                    // Null entries are ignored. The first missing gif is enough to show the
                    // layout, with the progress bar while that gif is on its way and the button
                    // otherwise.
                    if (actionGifInfo != null && !isGifExist(getActivity(), actionGifInfo.getGifName())) {
                        downloadLayout.setVisibility(View.VISIBLE);
                        // containsValue scans all values in the map, so a gif queued from any row
                        // counts as on its way.
                        boolean downloading = downloadingGifs.containsValue(actionGifInfo.getGifName());
                        downloadButton.setVisibility(downloading ? View.INVISIBLE : View.VISIBLE);
                        downloadProgressBar.setVisibility(downloading ? View.VISIBLE : View.GONE);
                        return;
                    }
                }
                // This is reached when every non-null gif exists, including when the action list
                // is empty.
                downloadLayout.setVisibility(View.GONE);
            }
        }
    }


}
