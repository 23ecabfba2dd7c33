package com.solrovia.playfi.sdk.dropbox;

import java.io.Serializable;

/**
 * Serializable entry for one item in a listing. The serialVersionUID is fixed, so changing field
 * names or types affects reading back instances serialized earlier.
 */
public class Content implements Serializable {
    private static final long serialVersionUID = -1642563983289988135L;
    private String mPath;
    private String mRev;
    private String mModified;
    private String mIcon;
    private String mRoot;
    private String mSize;
    private String mMimeType;
    private String mClientMtime;
    private long mRevision;
    private long mBytes;
    private boolean mbIsDir;
    private boolean mbIsThumbExists;

    /**
     * Leaves every string null, both numbers zero and both flags false.
     */
    public Content() {
        System.out.println("=====dropbox====== default Constructor called =====");
    }

    /**
     * Overloaded constructor to set all the content into this object.
     *
     * @param path
     * @param rev
     * @param modified
     * @param icon
     * @param root
     * @param size
     * @param mimeType
     * @param clientMtime
     * @param revision
     * @param bytes
     * @param isDir
     * @param isThumbExists
     */
    public Content(String path, String rev, String modified, String icon, String root, String size, String mimeType,
                   String clientMtime, long revision, long bytes, boolean isDir, boolean isThumbExists) {
        // Size arrives both as a display string and as a byte count. The two are stored
        // independently and never checked against each other.
        mPath = path;
        mRev = rev;
        mModified = modified;
        mIcon = icon;
        mRoot = root;
        mSize = size;
        mMimeType = mimeType;
        mClientMtime = clientMtime;
        // mRev is a string and mRevision is a long. Both are stored exactly as passed.
        mRevision = revision;
        mBytes = bytes;
        mbIsDir = isDir;
        mbIsThumbExists = isThumbExists;

        // Every construction prints all fields to standard output, so building a large listing
        // writes one line per item.
        System.out.println(
                "\n\n\t=============dropbox  set CONTENT ========= mPath = " + mPath + " mRev = " + mRev + " mModified = " + mModified + " mIcon = " + mIcon + " mRoot = " + mRoot + " mSize = " + mSize + " mMimeType = " + mMimeType + " mClientMtime = " + mClientMtime + " mRevision = " + mRevision + " mBytes = " + mBytes + " mbIsDir = " + mbIsDir + " mbIsThumbExists = " + mbIsThumbExists);

    }

    /**
     * This method returns path.
     *
     * @return
     */
    public String getPath() {
        return mPath;
    }

    /**
     * This method returns rev.
     *
     * @return
     */
    public String getRev() {
        return mRev;
    }

    /**
     * This method returns modified data.
     *
     * @return
     */
    public String getModified() {
        return mModified;
    }

    /**
     * This method returns Icon.
     *
     * @return
     */
    public String getIcon() {
        return mIcon;
    }

    /**
     * This method returns root directory.
     *
     * @return
     */
    public String getRoot() {
        return mRoot;
    }

    /**
     * This method returns file size.
     *
     * @return
     */
    public String getSize() {
        return mSize;
    }

    /**
     * This method returns mime type.
     *
     * @return
     */
    public String getMimeType() {
        return mMimeType;
    }

    /**
     * This method returns client modified time.
     *
     * @return
     */
    public String getClientMtime() {
        return mClientMtime;
    }

    /**
     * This method returns Revision.
     *
     * @return
     */
    public long getRevision() {
        return mRevision;
    }

    /**
     * This method returns no of bytes of files.
     *
     * @return
     */
    public long getBytes() {
        return mBytes;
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
     * This method returns true if Thumb Exists.
     *
     * @return
     */
    public boolean getIsThumbExists() {
        return mbIsThumbExists;
    }
}
