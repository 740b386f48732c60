/*
 * Always-enabled menu entry that shows a title and opens a new MessagePopupFragment filled with a
 * body and that title.
 */
package ru.calbeto.taxi.driver.menu;

import ru.calbeto.taxi.driver.fragments.BaseFragment;
import ru.calbeto.taxi.driver.fragments.MessagePopupFragment;

public final class TitledMenuItem extends BaseMenuItem
{
  String title, body;

  /**
   * The parameters come body first, then title, and setContent is called in the same order.
   */
  public TitledMenuItem( String body, String title )
  {
    this.title = title;
    this.body = body;
  }

  @Override
  public BaseFragment createScreen()
  {
    MessagePopupFragment messagePopupFragment = new MessagePopupFragment();
    messagePopupFragment.setContent( body, title );
    return messagePopupFragment;
  }

  @Override
  public String getTitle()
  {
    return title;
  }

  @Override
  public boolean isEnabled()
  {
    return true;
  }
}
