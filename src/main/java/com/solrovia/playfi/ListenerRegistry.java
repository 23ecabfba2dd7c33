package com.solrovia.playfi;
public class ListenerRegistry {
}
