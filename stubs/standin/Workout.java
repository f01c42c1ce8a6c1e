package standin;

import static standin.StandIn.map;
import static standin.StandIn.result;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Part of the stand-in server (see StandIn): the workout API at APIRestfulService.API_BASE_URL,
 * https://api.workout-app.example/, with the endpoints DataManager calls, in the shapes of
 * com.echo.workout.model ({code, msg, data}, code 0 = ok). Seed: four actions, two courses, two
 * star plans of seven days (0 = rest day) and seven foods for the meals. State: the chosen plan and
 * the days its workout was done, finished courses, sent records, today's meal signs and skips
 * (type 1 to 5; type 0 is the workout photo) and feedback. Media URLs point at
 * media.trainer.example and hash_code is the Etag of what it serves there.
 */
public final class Workout {
    public static final String HOST = "api.workout-app.example";

    private static final JsonArray ACTIONS = seed("["
            + "{action_id:1, action_name:'Plank', parts:['Core'], level:1, duration:30, times:0, play_type:2, rest:15, desc:'Hold a straight line from head to heels.'},"
            + "{action_id:2, action_name:'Squat', parts:['Legs', 'Glutes'], level:1, duration:0, times:15, play_type:0, rest:20, desc:'Sit back until the thighs are level.'},"
            + "{action_id:3, action_name:'Push-up', parts:['Chest', 'Arms'], level:2, duration:0, times:10, play_type:0, rest:20, desc:'Lower the chest to a fist above the floor.'},"
            + "{action_id:4, action_name:'Jumping jack', parts:['Full body'], level:1, duration:30, times:0, play_type:1, rest:10, desc:'Jump the feet apart and the arms up.'}]");
    private static final JsonArray COURSES = seed("["
            + "{course_id:1, course_name:'Core basics', actions:[1, 3, 1]},"
            + "{course_id:2, course_name:'Full body burn', actions:[4, 2, 3, 1]}]");
    private static final JsonArray PLANS = seed("["
            + "{star_plan_id:1, plan_name:'One-week starter', category:'Beginner', difficulty:'Easy', qixie:'None', typeDesc:'Fat loss', days:[1, 0, 2, 0, 1, 2, 0], desc:'Four short sessions a week.'},"
            + "{star_plan_id:2, plan_name:'Core focus', category:'Beginner', difficulty:'Medium', qixie:'Mat', typeDesc:'Core', days:[1, 1, 0, 1, 1, 0, 0], desc:'Core work four days a week.'}]");
    private static final JsonArray FOODS = seed("["
            + "{id:1, name:'Oatmeal with berries', kcal:320}, {id:2, name:'Apple', kcal:80}, {id:3, name:'Chicken salad', kcal:450},"
            + "{id:4, name:'Yogurt', kcal:120}, {id:5, name:'Steamed fish with rice', kcal:520}, {id:6, name:'Egg sandwich', kcal:380},"
            + "{id:7, name:'Vegetable soup', kcal:210}]");
    private static final String[] EAT_TIMES = {"07:30", "10:00", "12:00", "15:30", "18:30"};

    private final Media media;
    private JsonObject chosen;
    private LocalDate planStart;
    private final Set<String> doneDays = Collections.newSetFromMap(new ConcurrentHashMap<>());
    private final Map<Integer, Integer> planUsers = new ConcurrentHashMap<>();
    private final List<String> finishedCourses = new CopyOnWriteArrayList<>();
    private final List<String> records = new CopyOnWriteArrayList<>();
    /** Meal signs and skips by day, then type: {status (0 signed, 2 skipped), image_url, recommendFoodId}. */
    private final Map<String, Map<Integer, Map<String, Object>>> signs = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Object>> feedback = new ConcurrentHashMap<>();

    Workout(StandIn server) {
        media = server.media;
        String[] get = {
                "qiniu/mjx", "starplan/use", "workoutresult", "workoutresult/info", "planimage/skip", "planimage/foodv3",
                "coach/simple", "starplan/listv3", "starplan/nav", "workout/dayv4", "workout/plan/navv1",
                "planimage/foodnavv1", "course/detailv1", "course/list"};
        String[] post = {"planimage/sign", "planimage/unsign", "workout/done", "record", "course/done"};
        for (String path : get) {
            server.on("GET", HOST, "/" + path, call -> answer(path, call));
        }
        for (String path : post) {
            server.on("POST", HOST, "/" + path, call -> answer(path, call));
        }
    }

    private static JsonArray seed(String json) {
        return JsonParser.parseString(json).getAsJsonArray();
    }

    private synchronized Object answer(String path, Call call) {
        String today = LocalDate.now().toString();
        switch (path) {
            case "qiniu/mjx":
                return map("code", 0, "msg", "", "data", map("token", media.token(), "base_url", "http://uploads.example/"));
            case "coach/simple":
                return map("code", 0, "msg", "", "data", map("coach_name", "Coach Lee", "coach_head_url", media.url("coach.png")));
            case "course/list": {
                List<Object> list = new ArrayList<>();
                for (JsonElement course : COURSES) {
                    JsonObject c = course.getAsJsonObject();
                    list.add(map("course_id", c.get("course_id"), "course_name", c.get("course_name"),
                            "bg_img", media.url("course-" + c.get("course_id") + ".jpg"),
                            "duration", (seconds(c) + 59) / 60, "action_count", c.getAsJsonArray("actions").size()));
                }
                return map("code", 0, "msg", "", "data", list);
            }
            case "course/detailv1": {
                JsonObject course = find(COURSES, "course_id", call.number("course_id", 0));
                return course == null ? result(1, "no such course") : workout(course, today, 1);
            }
            case "course/done":
                if (find(COURSES, "course_id", call.number("course_id", 0)) == null) {
                    return result(1, "no such course");
                }
                finishedCourses.add(call.param("course_id") + " " + call.param("start_client_time") + " " + call.param("end_client_time"));
                return result(0, "ok");
            case "record":
                records.add(new String(call.body, StandardCharsets.UTF_8));
                return result(0, "ok");
            case "starplan/listv3": {
                List<Object> plans = new ArrayList<>();
                for (JsonElement plan : PLANS) {
                    plans.add(plan(plan.getAsJsonObject()));
                }
                return map("code", 0, "msg", "", "data", map("tuijian", plans.get(0),
                        "list", Collections.singletonList(map("category", "Beginner", "list", plans))));
            }
            case "starplan/use": {
                JsonObject plan = find(PLANS, "star_plan_id", call.number("starplanid", 0));
                if (plan == null) {
                    return result(1, "no such plan");
                }
                chosen = plan;
                planStart = LocalDate.now();
                doneDays.clear();
                planUsers.merge(plan.get("star_plan_id").getAsInt(), 1, Integer::sum);
                return result(0, "ok");
            }
            case "starplan/nav": {
                JsonObject plan = find(PLANS, "star_plan_id", call.number("starPlanId", 0));
                return plan == null ? result(1, "no such plan") : nav(plan, LocalDate.now(), true);
            }
            case "workout/plan/navv1":
                return chosen == null ? result(1, "Choose a plan first") : nav(chosen, planStart, false);
            case "workout/dayv4": {
                // uid names a previewed star plan, else it is the user's own id and the chosen plan counts.
                JsonObject previewed = find(PLANS, "star_plan_id", call.number("uid", 0));
                JsonObject plan = previewed != null ? previewed : chosen;
                LocalDate start = previewed != null ? LocalDate.now() : planStart;
                if (plan == null) {
                    return result(1, "Choose a plan first");
                }
                String day = String.valueOf(call.param("day"));
                JsonObject course = course(plan, start, LocalDate.parse(day));
                if (course == null) {
                    return map("code", 0, "msg", "", "data", map("day", day, "actions", new JsonArray(), "timestamp", System.currentTimeMillis() / 1000));
                }
                return workout(course, day, previewed == null && day.equals(today) && !doneDays.contains(day) ? 1 : 0);
            }
            case "workout/done":
                if (chosen == null) {
                    return result(1, "Choose a plan first");
                }
                doneDays.add(String.valueOf(call.param("day")));
                return result(0, "ok");
            case "workoutresult":
                feedback.put(today, map("training_intensity", call.number("training_intensity", 0), "workout_tweet", call.param("workout_tweet"),
                        "warm_heart", call.number("warm_heart", 0), "finished_heart", call.number("finished_heart", 0)));
                return result(0, "ok");
            case "workoutresult/info": {
                Map<String, Object> sent = feedback.get(today);
                Map<String, Object> photo = meals(today).get(0);
                if (sent == null && photo == null) {
                    return result(1, "no feedback today");
                }
                return map("code", 0, "msg", "", "data", map("training_intensity", sent == null ? 0 : sent.get("training_intensity"),
                        "workout_tweet", sent == null ? "" : sent.get("workout_tweet"), "img", photo == null ? "" : photo.get("image_url")));
            }
            case "planimage/sign": {
                int type = (int) call.number("type", -1);
                if (type < 0 || type > 5) {
                    return result(1, "no such meal");
                }
                meals(today).put(type, map("status", 0, "image_url", call.param("image_url"), "recommendFoodId", call.number("recommendFoodId", -1)));
                return result(0, "ok");
            }
            case "planimage/unsign":
                return meals(today).remove((int) call.number("type", -1)) == null ? result(1, "nothing to cancel") : result(0, "ok");
            case "planimage/skip": {
                int type = (int) call.number("type", -1);
                Map<String, Object> meal = meals(today).get(type);
                if (type < 1 || type > 5 || meal != null && meal.get("status").equals(0)) {
                    return result(1, "cannot skip this meal");
                }
                meals(today).put(type, map("status", 2));
                return result(0, "ok");
            }
            case "planimage/foodnavv1":
                return dietWeek();
            default:
                return diet(String.valueOf(call.param("day")));
        }
    }

    private static JsonObject find(JsonArray list, String idName, long id) {
        for (JsonElement element : list) {
            if (element.getAsJsonObject().get(idName).getAsLong() == id) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** The course of a plan started on start for day, or null on a rest day or before the start. */
    private static JsonObject course(JsonObject plan, LocalDate start, LocalDate day) {
        long index = ChronoUnit.DAYS.between(start, day);
        JsonArray days = plan.getAsJsonArray("days");
        return index < 0 ? null : find(COURSES, "course_id", days.get((int) (index % days.size())).getAsLong());
    }

    private static int seconds(JsonObject course) {
        int seconds = 0;
        for (JsonElement id : course.getAsJsonArray("actions")) {
            JsonObject action = find(ACTIONS, "action_id", id.getAsLong());
            seconds += Math.max(action.get("duration").getAsInt(), 3 * action.get("times").getAsInt()) + action.get("rest").getAsInt();
        }
        return seconds;
    }

    /** A WorkoutInfo holding one course. */
    private Map<String, Object> workout(JsonObject course, String day, int showStarTraining) {
        JsonArray actions = new JsonArray();
        for (JsonElement id : course.getAsJsonArray("actions")) {
            JsonObject action = find(ACTIONS, "action_id", id.getAsLong()).deepCopy();
            String video = "action-" + id + ".mp4";
            action.addProperty("video_url", media.url(video));
            action.addProperty("hash_code", media.etag(video));
            action.addProperty("bpm", media.url("bpm-" + id + ".mp3"));
            action.addProperty("coacht_icon", media.url("action-" + id + ".png"));
            action.addProperty("build_in_audio", 0);
            actions.add(action);
        }
        int seconds = seconds(course);
        return map("code", 0, "msg", "", "data", map("timestamp", System.currentTimeMillis() / 1000, "record_count", records.size(),
                "bg_music", Collections.singletonList(media.url("bg-music.mp3")), "check_days", doneDays.size(),
                "action_amount", actions.size(), "actions", Collections.singletonList(map("courseName", course.get("course_name"), "courseActions", actions)),
                "workout_type", 0, "calorie", seconds * 8 / 60, "day", day, "duration", seconds, "showStarTraining", showStarTraining));
    }

    /** A StarPlanListInfo plan. */
    private Map<String, Object> plan(JsonObject plan) {
        int id = plan.get("star_plan_id").getAsInt();
        return map("star_plan_id", id, "plan_name", plan.get("plan_name"), "plan_img_url", media.url("plan-" + id + ".jpg"),
                "days", plan.getAsJsonArray("days").size() + " days", "amount", planUsers.getOrDefault(id, 0), "qixie", plan.get("qixie"),
                "desc", plan.get("desc"), "typeDesc", plan.get("typeDesc"), "difficulty", plan.get("difficulty"));
    }

    /**
     * A PlanNavInfo of seven days: from today for a previewed plan, else this week of the chosen
     * one. showType: -1 before the plan, 1 rest, 0 done, -2 missed, -3 to come.
     */
    private Map<String, Object> nav(JsonObject plan, LocalDate start, boolean preview) {
        LocalDate today = LocalDate.now();
        List<Object> days = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            LocalDate day = preview ? today.plusDays(i) : today.with(DayOfWeek.MONDAY).plusDays(i);
            JsonObject course = course(plan, start, day);
            int showType = day.isBefore(start) ? -1 : course == null ? 1 : !preview && doneDays.contains(day.toString()) ? 0
                    : day.isBefore(today) ? -2 : -3;
            days.add(map("uid", preview ? plan.get("star_plan_id").getAsInt() : 0, "planName", plan.get("plan_name"),
                    "duration", course == null ? 0 : seconds(course), "showType", showType, "day", day.toString(),
                    "showDay", day.equals(today) ? "今天" : day.format(DateTimeFormatter.ofPattern("MM-dd"))));
        }
        return map("code", 0, "msg", "", "data", days);
    }

    private Map<Integer, Map<String, Object>> meals(String day) {
        return signs.computeIfAbsent(day, d -> new ConcurrentHashMap<>());
    }

    private static JsonObject food(LocalDate day, int type) {
        return FOODS.get((day.getDayOfWeek().getValue() + type) % FOODS.size()).getAsJsonObject();
    }

    /**
     * A DailyDietNavInfo of this week, Monday first. type: 4 to come, 0 all five meals signed or
     * skipped, 1 some, 2 none yet today, -1 none on a past day.
     */
    private Map<String, Object> dietWeek() {
        LocalDate today = LocalDate.now();
        List<Object> days = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            LocalDate day = today.with(DayOfWeek.MONDAY).plusDays(i);
            int handled = (int) meals(day.toString()).keySet().stream().filter(type -> type > 0).count();
            int type = day.isAfter(today) ? 4 : handled == 5 ? 0 : handled > 0 ? 1 : day.equals(today) ? 2 : -1;
            days.add(map("day", day.toString(), "show1", day.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.ENGLISH),
                    "desc", handled + "/5", "type", type));
        }
        return map("code", 0, "msg", "", "data", days);
    }

    /** A DailyDietInfo: the five meals of a day with the food for each and what was signed. */
    private Map<String, Object> diet(String day) {
        LocalDate date = LocalDate.parse(day);
        List<Object> infos = new ArrayList<>();
        int kcal = 0;
        for (int type = 1; type <= 5; type++) {
            JsonObject food = food(date, type);
            Map<String, Object> meal = meals(day).get(type);
            kcal += food.get("kcal").getAsInt();
            infos.add(map("type", type, "status", meal == null ? -1 : meal.get("status"), "image_url", meal == null ? null : meal.get("image_url"),
                    "recommendFoodId", food.get("id"), "recommendFoodName", food.get("name"),
                    "recommendFoodUrl", media.url("food-" + food.get("id") + ".jpg"), "eatTime", EAT_TIMES[type - 1], "reliang", food.get("kcal") + " kcal"));
        }
        return map("code", 0, "msg", "", "data", map("title", "Meals for " + day, "desc", "About " + kcal + " kcal in five meals.",
                "coach_name", "", "coach_head_url", media.url("coach.png"), "infos", infos));
    }
}
