/*
 * Empty interface with no methods for implementers to provide.
 */
package com.lanmevo.emtp.impl.scan;

public interface Marker {

}
