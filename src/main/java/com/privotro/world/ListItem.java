/*
 * Serializable, so DownloadService2 can receive it as an Intent extra. justAdded only changes the
 * row colour in ItemListAdapter.
 */
package com.privotro.world;

import java.io.Serializable;

/**
 * A finished download as the drawers list it.
 */
public class ListItem implements Serializable {

    public String title;
    public String path;
    public String key;
    public boolean justAdded;

    public ListItem(String title, String path, String key) {
        this.title = title;
        this.path = path;
        this.key = key;
    }
}
