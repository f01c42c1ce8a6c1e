/*
 * Callback pair that reports either a result object or an error message.
 */
package com.echo.workout.listener;

public interface OnResonseListener {
    void success(Object data);
    void error(String message);
}
