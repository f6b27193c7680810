/*
 * Callback that a listener implements to be told a booking was updated.
 */
package com.priviro.services.home.bookingdetail;

public interface OnUpdateBooking {
  void bookingUpdated();
}
