package com.solrovia.playfi;
public class ProductBrand {
}
