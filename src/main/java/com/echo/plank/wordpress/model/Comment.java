/*
 * Serializable data holder with private id, parent, name, date, url and content fields and no
 * accessors.
 */
package com.echo.plank.wordpress.model;

import java.io.Serializable;

/**
 * Model class for WordPress Comments
 *
 */
public class Comment implements Serializable {
	private int id;
	private int parent;
	private String name;
	private String date;
	private String url;
	private String content;
}
