/*
 * Holds an entry's name and image. The name getter returns only the last path segment. The bitmap
 * is transient, so it is null after deserialization.
 */
package com.solrovia.playfi.sdk.dropbox;

import android.graphics.Bitmap;

import java.io.Serializable;

public class RootDirectory implements Serializable {
	private static final long serialVersionUID = 3356537169172601995L;
	
	private String mFolderOrFileName;
	private transient Bitmap mRootDirectoryImgBitmap;
	
	public Bitmap getRootDirectoryImgBitmap() {
		return mRootDirectoryImgBitmap;
	}
	public void setRootDirectoryImgBitmap(Bitmap _rootDirectoryImgBitmap) {
		mRootDirectoryImgBitmap = _rootDirectoryImgBitmap;
	}
	public String getFolderOrFileName() {
		return getFormattedString(mFolderOrFileName);
	}
	public void setFolderOrFileName(String _folderOrFileName) {
		mFolderOrFileName = _folderOrFileName;
	}

	/**
	 * Returns the last element of the split: '/Music/Album' gives 'Album' and '/Music/' gives
	 * 'Music'. A name made only of slashes comes back unchanged, and a null name throws.
	 */
	private String getFormattedString(String aFolderOrFileName){

		String [] strArray = aFolderOrFileName.split("/");

		if(strArray.length>0){

			for(int i=strArray.length-1;i>=0;i--){

				return strArray[i].toString();

			}			

		}

		return aFolderOrFileName;
	}
}
