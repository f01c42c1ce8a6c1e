/*
 * Models a workout-detail response with a status code, a message and a data payload, and derives
 * two things from it: the media files still to download and the total number of actions.
 * getResourceUrls walks the background music first, then every action group's course actions, and
 * uses containsUrl to skip duplicates. The nested beans form a tree: DataEntity holds the day's
 * data, ActionsEntity groups CourseActionsEntity items, and LeaveEntity describes a leave period.
 * Both derived methods treat code 0 as success and read data only in that case.
 */
package com.echo.workout.model;

import android.text.TextUtils;

import com.echo.workout.WorkoutKit;
import com.echo.workout.utils.MediaFileUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Description:训练详情的 BaseEntity
 */
public class WorkoutInfo implements Serializable {

	/**
	 * Payload of the response; the derived methods call getData() without a null check once code
	 * is 0.
	 */
	private DataEntity data;
	private int code;
	private String msg;

	public void setData(DataEntity data) {
		this.data = data;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public DataEntity getData() {
		return data;
	}

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	/********************************************************************/
	/*************************** biz function ***************************/
	/********************************************************************/


	/**
	 * 获取所有action所使用的视频链接和声音链接数组
	 * @param workoutInfo
	 * @return 返回扣除本地已经存在的下载列表
	 */
	public static List<ResourceInfo> getResourceUrls(WorkoutInfo workoutInfo) {
		// A null input or a non-zero code yields null rather than an empty list, so callers must
		// handle null separately.
		if (workoutInfo != null && workoutInfo.getCode() == 0) {
			List<ResourceInfo> urls = new ArrayList<>();
			// Background music URLs are added first, with no duplicate or local-file check and a
			// null hash, so they lead the list even when a file already exists locally.
			List<String> bgMusics = workoutInfo.getData().getBg_music();
			if (bgMusics != null) {
				for (String music : bgMusics) {
					urls.add(new ResourceInfo(music, null));
				}
			}
			List<DataEntity.ActionsEntity> actions = workoutInfo.getData().getActions();
			if (actions != null) {
				Iterator<DataEntity.ActionsEntity> iterator = actions.iterator();
				while (iterator.hasNext()) {
					List<DataEntity.ActionsEntity.CourseActionsEntity> caList = iterator.next().getCourseActions();
					// Each course-action list is iterated directly, so every ActionsEntity is
					// expected to carry a non-null list.
					for (DataEntity.ActionsEntity.CourseActionsEntity ca : caList) {
						// 视频链接，数组去重并过滤本地已经存在的文件
						String videoUrl = ca.getVideo_url();
						// The duplicate check also sees the background music entries added above,
						// so a video URL equal to one of them is skipped. For example, two actions
						// sharing video A plus an audio B already on disk add A once and never add
						// B.
						if (!TextUtils.isEmpty(videoUrl) && !containsUrl(urls, videoUrl)
								&& !MediaFileUtil.exists(WorkoutKit.getInstance(), videoUrl)) {
							// Videos carry the action's hash_code, while audio entries get a null
							// hash.
							urls.add(new ResourceInfo(videoUrl, ca.getHash_code()));
						}
						// 音频链接，数组去重并过滤本地已经存在的文件
						String bpmUrl = ca.getBpm();
						if (!TextUtils.isEmpty(bpmUrl) && !containsUrl(urls, bpmUrl)
								&& !MediaFileUtil.exists(WorkoutKit.getInstance(), bpmUrl)) {
							urls.add(new ResourceInfo(bpmUrl, null));
						}
					}
				}
			}
			return urls;
		}
		return null;
	}

	/**
	 * Linear scan with url.equals, so url must be non-null; the callers pass only non-empty
	 * strings. Each call costs O(n), which makes the whole collection pass quadratic in the number
	 * of URLs.
	 */
	private static boolean containsUrl(List<ResourceInfo> resources, String url) {
		for (ResourceInfo resource : resources) {
			if (url.equals(resource.getUrl())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns -1 on a non-zero code; otherwise it sums the course-action counts of all groups, so
	 * groups of 3 and 4 give 7. The stored action_amount field is not used.
	 */
	public int getWorkoutActionCount() {
		if (getCode() != 0) {
			return -1;
		}
		int count = 0;
		for (int i = 0; i < getData().getActions().size(); i++) {
			count += getData().getActions().get(i).getCourseActions().size();
		}
		return count;
	}

	/**
	 * Pairs a download URL with an optional hash; unlike the other nested types it is not
	 * Serializable.
	 */
	public static class ResourceInfo {
		private String url;
		private String hash;

		public ResourceInfo(String url, String hash) {
			this.url = url;
			this.hash = hash;
		}

		public String getUrl() {
			return url;
		}

		public String getHash() {
			return hash;
		}
	}


	/**
	 * Field names mirror the response's snake_case keys, and the comments on the first fields
	 * carry their meaning.
	 */
	public static class DataEntity implements Serializable {
		private int timestamp;                  // 当前服务器时间
		private int record_count;               // 累计录音数
		private List<String> bg_music;               //背景音乐
		private int check_days;             //打卡天数
		private int action_amount;                //动作数量
		private List<ActionsEntity> actions;
		private int workout_type;
		private int calorie;
		private String day;
		private int duration;
		private LeaveEntity leave;
		private int showStarTraining;

		public int getShowStarTraining() {
			return showStarTraining;
		}

		public void setShowStarTraining(int showStarTraining) {
			this.showStarTraining = showStarTraining;
		}

		public void setTimestamp(int timestamp) {
			this.timestamp = timestamp;
		}

		public void setRecord_count(int record_count) {
			this.record_count = record_count;
		}

		public void setCheck_days(int check_days) {
			this.check_days = check_days;
		}

		public void setAction_amount(int action_amount) {
			this.action_amount = action_amount;
		}

		public void setCalorie(int calorie) {
			this.calorie = calorie;
		}

		public void setActions(List<ActionsEntity> actions) {
			this.actions = actions;
		}

		public int getTimestamp() {
			return timestamp;
		}

		public int getRecord_count() {
			return record_count;
		}

		public List<String> getBg_music() {
			return bg_music;
		}

		public int getCheck_days() {
			return check_days;
		}

		public int getAction_amount() {
			return action_amount;
		}

		public int getCalorie() {
			return calorie;
		}

		public int getWorkout_type() {
			return workout_type;
		}

		public LeaveEntity getLeave() {
			return leave;
		}

		public List<ActionsEntity> getActions() {
			return actions;
		}

		public int getDuration() {
			return duration;
		}

		public String getDay() {
			return day;
		}

		public void setDay(String day) {
			this.day = day;
		}

		public static class ActionsEntity implements Serializable {
			private String courseName;
			private List<CourseActionsEntity> courseActions;

			public void setCourseActions(List<CourseActionsEntity> courseActions) {
				this.courseActions = courseActions;
			}

			public void setCourseName(String courseName) {
				this.courseName = courseName;
			}

			public List<CourseActionsEntity> getCourseActions() {
				return courseActions;
			}

			public String getCourseName() {
				return courseName;
			}

			public static class CourseActionsEntity implements Serializable {
				/**
				 * Possible values of play_type.
				 */
				public static final int AUDIO_PLAY_TYPE_COUNT = 0;  //正常
				public static final int AUDIO_PLAY_TYPE_BPM = 1;    //BPM
				public static final int AUDIO_PLAY_TYPE_SILENCE = 2;//静音

				private int action_id;
				private String hash_code;
				private int level;
				private List<String> parts;
				private int duration;
				private String desc;

				/**
				 * 次数
				 */
				private int times;
				private String video_url;

				private int play_type;

				private String action_name;
				private String coacht_icon;
				private int rest;
				private String bpm;
				private int build_in_audio;

				public int getLevel() {
					return level;
				}

				public List<String> getParts() {
					return parts;
				}

				/**
				 * Joins parts with "、" and no trailing separator, so ["a","b","c"] gives "a、b、c".
				 * A null or empty list gives "无".
				 */
				public String getPart() {
					if (parts == null || parts.size() == 0) {
						return "无";
					}
					String s = "";
					for (int i = 0; i < parts.size(); i++) {
						String part = parts.get(i);
						s += part + ((i == parts.size() - 1) ? "" : "、");
					}
					return s;
				}

				public void setAction_id(int action_id) {
					this.action_id = action_id;
				}

				public void setHash_code(String hash_code) {
					this.hash_code = hash_code;
				}

				public void setDuration(int duration) {
					this.duration = duration;
				}

				public void setDesc(String desc) {
					this.desc = desc;
				}

				public void setTimes(int times) {
					this.times = times;
				}

				public void setVideo_url(String video_url) {
					this.video_url = video_url;
				}

				public void setPlay_type(int play_type) {
					this.play_type = play_type;
				}

				public void setAction_name(String action_name) {
					this.action_name = action_name;
				}

				public void setCoacht_icon(String coacht_icon) {
					this.coacht_icon = coacht_icon;
				}

				public void setRest(int rest) {
					this.rest = rest;
				}

				public void setBpm(String bpm) {
					this.bpm = bpm;
				}

				public int getAction_id() {
					return action_id;
				}

				public String getHash_code() {
					return hash_code;
				}

				public int getDuration() {
					return duration;
				}

				public String getDesc() {
					return desc;
				}

				public int getTimes() {
					return times;
				}

				public String getVideo_url() {
					return video_url;
				}

				public int getPlay_type() {
					return play_type;
				}

				public String getAction_name() {
					return action_name;
				}

				public String getCoacht_icon() {
					return coacht_icon;
				}

				public int getRest() {
					return rest;
				}

				public String getBpm() {
					return bpm;
				}

				public void setLevel(int level) {
					this.level = level;
				}

				public int getBuild_in_audio() {
					return build_in_audio;
				}
			}
		}

		public static class LeaveEntity implements Serializable {
			private int leave_id;
			private int leave_type;
			private int cancelable;
			private String start_day;
			private String end_day;

			/**
			 * Any non-zero stored value counts as cancelable.
			 */
			public boolean isCancelable() {
				return cancelable != 0;
			}

			public int getLeave_id() {
				return leave_id;
			}

			public int getLeave_type() {
				return leave_type;
			}

			public String getStart_day() {
				return start_day;
			}

			public String getEnd_day() {
				return end_day;
			}
		}
	}
}
