package com.solrovia.playfi.widget;
public class ImageAlphaHelper {
}
