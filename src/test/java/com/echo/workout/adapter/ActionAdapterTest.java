/*
 * Checks how `ActionAdapter` flattens a workout's grouped course actions into one list of rows.
 * Workouts are parsed from inline JSON with Gson. For each flat index, the test reads the action,
 * its group header id and its position within the group, and compares the result with the
 * adapter's and the workout's counts.
 */
package com.echo.workout.adapter;

import static org.junit.Assert.assertEquals;

import com.echo.workout.model.WorkoutInfo;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActionAdapterTest {

    @Test
    public void aFlatIndexRunsThroughEveryGroupInOrder() {
        // Gson parses in lenient mode here, which is why unquoted names and single-quoted strings
        // are accepted.
        WorkoutInfo workout = new Gson().fromJson("{code: 0, data: {actions: ["
                + "{courseName: 'Warm-up', courseActions: [{action_name: 'a'}, {action_name: 'b'}, {action_name: 'c'}]},"
                + "{courseName: 'Main', courseActions: [{action_name: 'd'}, {action_name: 'e'}]}]}}", WorkoutInfo.class);
        ActionAdapter adapter = new ActionAdapter(RuntimeEnvironment.getApplication(), workout.getData().getActions());
        assertEquals(5, adapter.getCount());
        assertEquals(5, workout.getWorkoutActionCount());
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row appends its name, its header id (the group index) and its index inside the
            // group. For example, flat index 3 is group 1 position 0, so it yields "d10".
            rows.append(((WorkoutInfo.DataEntity.ActionsEntity.CourseActionsEntity) adapter.getItem(i)).getAction_name())
                    .append(adapter.getHeaderId(i))
                    .append(ActionAdapter.positionToPositionInCategory(workout.getData().getActions(), i));
        }
        assertEquals("a00b01c02d10e11", rows.toString());
    }

    @Test
    public void aGroupWithNoActionListAddsNoRowsBeforeTheNext() {
        // The Rest group has no courseActions key, so it contributes zero rows, and flat index 0
        // is already the first row of Main.
        WorkoutInfo workout = new Gson().fromJson("{code: 0, data: {actions: [{courseName: 'Rest'},"
                + "{courseName: 'Main', courseActions: [{action_name: 'd'}, {action_name: 'e'}]}]}}", WorkoutInfo.class);
        ActionAdapter adapter = new ActionAdapter(RuntimeEnvironment.getApplication(), workout.getData().getActions());
        assertEquals(2, adapter.getCount());
        assertEquals("e", ((WorkoutInfo.DataEntity.ActionsEntity.CourseActionsEntity) adapter.getItem(1)).getAction_name());
        // Row 1 ("e") still reports header 1, because the empty group keeps its index in the list.
        assertEquals(1, adapter.getHeaderId(1));
    }
}
