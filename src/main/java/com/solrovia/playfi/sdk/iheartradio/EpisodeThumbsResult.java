/*
 * Holds a result record as a mutable, serializable bean: two arrays of Error, an array of object
 * id strings with a separately stored count, a duration, a profile id and two long values. Every
 * field starts at its Java default, null or zero, and changes only through its setter. toString
 * renders the whole state and prints each array element by element.
 */
package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;
import java.util.Arrays;

public class EpisodeThumbsResult implements Serializable {

        /**
         * Arrays are stored and returned by reference. A caller that edits an element after
         * setErrors or getErrors also changes this object's state.
         */
        private Error[] mErrors;

        private Error[] mFirstError;

        private String[] mObjectIds;

        private int mDuration;

        private long mProfileId;

        private long mLastModifiedDate;

        private long mPreModifiedDate;

        /**
         * Set independently of mObjectIds. Nothing in this class keeps it equal to
         * mObjectIds.length, so callers that rely on it must set both.
         */
        private int mObjectIdsCount;


      public Error[] getErrors() {
            return mErrors;
        }

        public void setErrors(Error[] errors) {
            mErrors = errors;
        }

        public Error[] getFirstError() {
            return mFirstError;
        }

        public void setFirstError(Error[] firstError) {
            mFirstError = firstError;
        }

        public String[] getObjectIds() {
            return mObjectIds;
        }

        public void setObjectIds(String[] objectIds) {
            mObjectIds = objectIds;
        }

        public int getObjectIdsCount() {
            return mObjectIdsCount;
        }

        public void setObjectIdsCount(int objectIdsCount) {
            mObjectIdsCount = objectIdsCount;
        }

        public int getDuration() {
            return mDuration;
        }

        public void setDuration(int duration) {
            mDuration = duration;
        }

        public long getProfileId() {
            return mProfileId;
        }

        public void setProfileId(long profileId) {
            mProfileId = profileId;
        }

        public long getLastModifiedDate() {
            return mLastModifiedDate;
        }

        public void setLastModifiedDate(long lastModifiedDate) {
            mLastModifiedDate = lastModifiedDate;
        }

        public long getPreModifiedDate() {
            return mPreModifiedDate;
        }

        public void setPreModifiedDate(long preModifiedDate) {
            mPreModifiedDate = preModifiedDate;
        }

        @Override
        public String toString() {
            // Arrays.toString prints "null" for a null array and calls each Error's own toString
            // for its elements, so one line shows the nested error detail. The count is printed
            // right after mObjectIds, not in declaration order.
            return "EpisodeThumbsResult{" +
                    "mErrors=" + Arrays.toString(mErrors) +
                    ", mFirstError=" + Arrays.toString(mFirstError) +
                    ", mObjectIds=" + Arrays.toString(mObjectIds) +
                    ", mObjectIdsCount=" + mObjectIdsCount +
                    ", mDuration=" + mDuration +
                    ", mProfileId=" + mProfileId +
                    ", mLastModifiedDate=" + mLastModifiedDate +
                    ", mPreModifiedDate=" + mPreModifiedDate +
                    '}';
        }
    }
