/*
 * Pairs an array of ImgUrl entries with an array of Stream entries in a serializable holder, with
 * no link enforced between the two arrays.
 */
package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;
import java.util.Arrays;

public class StreamsDataSet implements Serializable {
    /****************
     *    FIELDS    *
     ****************/

    private ImgUrl[] mImgUrl;
    private Stream[] mStream;

    /*****************************
     *    GETTERS and SETTERS    *
     ****************************/

    public Stream[] getStreams() {
        // Named for streams but backed by mStream. The array is returned by reference, not copied.
        return mStream;
    }

    public ImgUrl[] getImgUrl() {
        return mImgUrl;
    }

    public void setImgUrl(ImgUrl[] imgUrl) {
        this.mImgUrl = imgUrl;
    }

    public void setStreams(Stream[] stream) {
        this.mStream = stream;
    }

    @Override
    public String toString() {
        return "StreamsDataSet{" +
                "mImgUrl=" + Arrays.toString(mImgUrl) +
                ", mStream=" + Arrays.toString(mStream) +
                '}';
    }
}
