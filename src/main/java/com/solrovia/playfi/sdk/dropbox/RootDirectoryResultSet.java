/*
 * Holds an array of root directory entries together with a total count and an offset. Each is set
 * and read through plain accessors, with no checks that link them.
 */
package com.solrovia.playfi.sdk.dropbox;

import java.io.Serializable;

public class RootDirectoryResultSet implements Serializable {
    private static final long serialVersionUID = 311578881555369327L;
    /**
     * These fields are package-private, so other classes in this package can set them directly.
     */
    RootDirectory[] mRootDirectory;
    int mTotalResults;
    int mOffset;

    public RootDirectory[] getRootDirectory() {
        return mRootDirectory;
    }

    public int getTotalRootDirectory() {
        return mTotalResults;
    }

    public int getOffset() {
        return mOffset;
    }

    public void setRootDirectory(RootDirectory[] _rootDirectory) {
        mRootDirectory = _rootDirectory;
    }

    public void setTotalRootDirectory(int _totaoRootDir) {
        mTotalResults = _totaoRootDir;
    }

    public void setOffset(int _offset) {
        mOffset = _offset;
    }
}
