/*
 * An add-on or skin, both as the server sends it and as Room stores it as a favourite. url is the
 * primary key, so each item has at most one row. images and downloads are not stored, so a Mod
 * read back from the database has them null.
 */
package com.alvara.model;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.io.Serializable;
import java.util.ArrayList;

@Entity(tableName = "mods")
public class Mod implements Serializable {
    public String title;
    public String image;
    @PrimaryKey
    @NonNull
    public String url;
    public String type;
    public int price;
    public String text;
    @Ignore
    public ArrayList<Image> images;
    @Ignore
    public ArrayList<Download> downloads;
    public boolean fav;

    public Mod() {
    }

    public boolean getFav() {
        return fav;
    }

    public void setFav(boolean fav) {
        this.fav = fav;
    }
}
