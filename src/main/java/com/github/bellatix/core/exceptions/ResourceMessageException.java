package com.github.bellatix.core.exceptions;

/**
 * An exception with a client message resourceId associated with it.
 */
public interface ResourceMessageException {

  /**
   * Returns an Android resource id for the message shown to the client.
   */
  int getClientMessageResourceId();
}
