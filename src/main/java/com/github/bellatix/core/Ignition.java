/*
 * Holds the XML namespace string as a shared interface constant.
 */
package com.github.bellatix.core;

public interface Ignition {

  final String XMLNS = "http://github.com/ignition/schema";
}
