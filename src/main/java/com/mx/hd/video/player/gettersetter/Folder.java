/*
 * Holds a folder's name, path, video count and total size, all fixed by the constructor, plus
 * newFolder, the only field with a setter and so the only one that can change after construction.
 */
package com.mx.hd.video.player.gettersetter;

/**
 * A directory that holds videos. newFolder stays true while one of its videos was never played.
 */
public class Folder {
    private String name;
    private String path;
    private int totalVideos;
    private long totalSize;
    private boolean newFolder;

    /**
     * No argument is checked; a null name or path is stored as given.
     */
    public Folder(String name, String path, int totalVideos, long totalSize, boolean newFolder) {
        this.name = name;
        this.path = path;
        this.totalVideos = totalVideos;
        this.totalSize = totalSize;
        this.newFolder = newFolder;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public int getTotalVideos() {
        return totalVideos;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public boolean getNewFolder() {
        return newFolder;
    }

    public void setNewFolder(boolean newFolder) {
        this.newFolder = newFolder;
    }
}
