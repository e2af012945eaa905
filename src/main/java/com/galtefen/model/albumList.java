/*
 * One process-wide mutable list of PhotoAlbum entries, shared through a public static field.
 */
package com.galtefen.model;

import com.example.autolistview.utils.PhotoAlbum;

import java.util.ArrayList;
import java.util.List;

public class albumList {
    public static List<PhotoAlbum> photomenu = new ArrayList<PhotoAlbum>();
}
