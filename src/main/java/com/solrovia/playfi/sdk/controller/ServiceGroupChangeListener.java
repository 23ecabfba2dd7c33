package com.solrovia.playfi.sdk.controller;

/**
 * Told when the speaker groups of a music service change.
 */
public interface ServiceGroupChangeListener {
    void onServiceGroupChanged(ServiceGroup.ServiceType serviceType);
}
