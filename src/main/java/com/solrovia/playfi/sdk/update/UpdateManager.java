package com.solrovia.playfi.sdk.update;

public class UpdateManager {
}
