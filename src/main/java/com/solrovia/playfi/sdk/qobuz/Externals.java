/*
 * A Serializable class with no fields or methods, so it carries no data.
 */
package com.solrovia.playfi.sdk.qobuz;

import java.io.Serializable;

public class Externals implements Serializable {
}
