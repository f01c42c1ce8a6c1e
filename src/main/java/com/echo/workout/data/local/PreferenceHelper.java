/*
 * Declares an empty class in the local data package, without members.
 */
package com.echo.workout.data.local;

public class PreferenceHelper {
}
