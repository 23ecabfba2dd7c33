package com.solrovia.playfi.sdk.siriusxm;

import java.io.Serializable;

/**
 * One entry of an SxmItemList.
 */
public class DirectoryItem implements Serializable {
}
