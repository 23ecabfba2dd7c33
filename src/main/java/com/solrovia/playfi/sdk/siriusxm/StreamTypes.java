/*
 * Holder for a protected enum of two program types, reachable only from this package and
 * subclasses.
 */
package com.solrovia.playfi.sdk.siriusxm;

public class StreamTypes  {

    protected enum ProgramType {
        PDT,
        HPDT,
    }
}
