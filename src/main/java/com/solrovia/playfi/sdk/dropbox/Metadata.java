package com.solrovia.playfi.sdk.dropbox;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Listing result for one path. Child entries arrive separately through setContent, so a freshly
 * built instance has no contents.
 */
public class Metadata implements Serializable {
    private static final long serialVersionUID = -5209314514961853496L;
    private String mHash;
    private boolean mbIsThumbExists;
    private long mByte;
    private boolean mbIsDir;
    private String mIcon;
    private String mRoot;
    private String mPath;
    private Content[] mContents;
    private long mContentLen;
    private String mSize;

    /**
     * contentLen is stored as passed and is not tied to the length of the array later given to
     * setContent.
     */
    public Metadata(String hash, boolean isThumbExists, long bytes, boolean isDir, String icon, String root,
                    String path, long contentLen, String size) {
        mHash = hash;
        mbIsThumbExists = isThumbExists;
        mByte = bytes;
        mbIsDir = isDir;
        mIcon = icon;
        mRoot = root;
        mPath = path;
        mContentLen = contentLen;
        mSize = size;

        System.out.println(
                "\n\n\t=============dropbox  set META DATA ========= mHash = " + mHash + " mbIsThumExists = " + mbIsThumbExists + " mByte = " + mByte + " mbIsDir = " + mbIsDir + " mIcon = " + mIcon + " mRoot = " + mRoot + " mPath = " + mPath + " mContentLen = " + mContentLen + " mSize = " + mSize);
    }

    /**
     * Stores the array by reference, so later changes to it show through both content getters.
     */
    public void setContent(Content[] list) {
        System.out.println("================== setContent called = " + list);
        mContents = list;
    }

    /**
     * This method returns the Hash String.
     *
     * @return
     */
    public String getHash() {
        return mHash;
    }

    /**
     * This method returns true or false if the thumb exists
     *
     * @return
     */
    public boolean getIsThumbExists() {
        return mbIsThumbExists;
    }

    /**
     * This method returns the byte count.
     *
     * @return
     */
    public long getByte() {
        return mByte;
    }

    /**
     * This method returns true when the files is a directory.
     *
     * @return
     */
    public boolean getIsDir() {
        return mbIsDir;
    }

    /**
     * This method returns the Icon.
     *
     * @return
     */
    public String getIcon() {
        return mIcon;
    }

    /**
     * This method returns the root directory.
     *
     * @return
     */
    public String getRoot() {
        return mRoot;
    }

    /**
     * This method returns the path.
     *
     * @return
     */
    public String getPath() {
        return mPath;
    }

    /**
     * This method returns the length of the content.
     *
     * @return
     */
    public long getContentLen() {
        return mContentLen;
    }

    /**
     * Returns a new list on each call. It is empty when setContent was never called or was given
     * null. The elements are the same Content objects, and a null element throws at the getPath()
     * log line.
     */
    public ArrayList<Content> getContents() {
        System.out.println("=============dropbox  mContents ========= " + mContents);
        ArrayList<Content> cons = new ArrayList<Content>();
        if (mContents != null) {
            for (Content con : mContents) {
                System.out.println("=============dropbox  add ========= " + con.getPath());
                cons.add(con);
            }
        }
        return cons;
    }

    /**
     * Unlike getContents, this returns the stored array itself, which may be null.
     */
    public Content[] getContentsAsArray() {
        return mContents;
    }

    /**
     * This method returns the size.
     *
     * @return
     */
    public String getSize() {
        return mSize;
    }
}
