package com.priviro.services.view;

/**
 * Observers of ObservableScrollView get one callback, at scroll end only.
 */
public interface ScrollViewListener {

  /**
   * Called when scrolling of the observed scroll view has ended.
   */
  void onScrollEnded(ObservableScrollView scrollView, int dx, int dy, int previousX, int previousY);
}
