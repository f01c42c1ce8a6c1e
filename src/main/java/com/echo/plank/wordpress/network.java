/*
 * Declares an empty public class with no fields or methods.
 */
package com.echo.plank.wordpress;

public class network {}
