package com.solrovia.playfi.speaker;

/**
 * What the screen hands to each module it builds.
 */
class ModuleParams {
    final BaseModule.SessionHelper sessionHelper;

    ModuleParams(BaseModule.SessionHelper sessionHelper) {
        this.sessionHelper = sessionHelper;
    }
}
