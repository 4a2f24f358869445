/*
 * Callback interface passing an int index and a T item.
 */
package com.github.bellatix.core.dialogs;

public interface DialogClickListener<T> {
  void onClick(final int which, final T item);
}
