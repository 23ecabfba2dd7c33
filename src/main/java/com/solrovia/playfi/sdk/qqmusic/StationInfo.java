package com.solrovia.playfi.sdk.qqmusic;

import java.io.Serializable;

/**
 * One station as built by QqMusicParser.parseStations. Every field, songNum included, holds the
 * text form of a response value, so numeric use needs parsing. No serialVersionUID is declared, so
 * changing fields changes the computed one.
 */
public class StationInfo implements Serializable {
    private String dirId;

    private String dirName;

    private String dirPic;

    private String songNum;

    /**
     * @return the dirId
     */
    public String getDirId() {
        return dirId;
    }

    /**
     * @param dirId the dirId to set
     */
    public void setDirId(String dirId) {
        this.dirId = dirId;
    }

    /**
     * @return the dirName
     */
    public String getDirName() {
        return dirName;
    }

    /**
     * @param dirName the dirName to set
     */
    public void setDirName(String dirName) {
        this.dirName = dirName;
    }

    /**
     * @return the dirPic
     */
    public String getDirPic() {
        return dirPic;
    }

    /**
     * @param dirPic the dirPic to set
     */
    public void setDirPic(String dirPic) {
        this.dirPic = dirPic;
    }

    /**
     * @return the songNum
     */
    public String getSongNum() {
        return songNum;
    }

    /**
     * @param songNum the songNum to set
     */
    public void setSongNum(String songNum) {
        this.songNum = songNum;
    }


}
