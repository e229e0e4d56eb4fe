/*
 * Sugar ORM record for a downloaded track: its title, parent mixtape, order, source URL and cover.
 */
package com.ixlalia.mixtapes.gson.db;

import com.orm.SugarRecord;

public class Download extends SugarRecord {
    public String title;
    public String mixtapeTitle;
    public String trackOrder;
    public String url;
    public String downloadCover;

    public Download() {}
}
