package com.echo.workout.model;

/**
 * 我的教练: the reply is only kept by the feedback screen, so none of its fields are read.
 */
public class MyCoachInfo {
}
