/*
 * Sugar ORM table row that tracks an album's play count and whether it has expired.
 */
package com.ixlalia.mixtapes.gson.db;

import com.orm.SugarRecord;

public class Album extends SugarRecord {

	public String albumId;

	public int plays;

	public boolean expired = false;

	public String expiredTime;

	public Album() {}

}
