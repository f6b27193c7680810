package com.priviro.services.view;

/**
 * Lets a caller ask an adapter whether a given position is currently shown.
 */
public interface ShadowItemVisibilityAdapter {
  /**
   * Checks whether the item at the given position is visible.
   *
   * @param position The position of the item we want to check.
   * @return True if the item is displayed.
   */
  public boolean isPositionVisible(int position);
}
