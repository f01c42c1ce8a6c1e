/*
 * Declares an empty class with no fields or methods.
 */
package com.echo.plank.util;

public class CourseResourceDownloadUtil {
}
