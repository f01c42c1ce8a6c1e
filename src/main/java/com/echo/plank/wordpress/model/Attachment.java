package com.echo.plank.wordpress.model;

import java.io.Serializable;

/**
 * Model class for WordPress Attachments
 *
 */
public class Attachment implements Serializable {
}
