/*
 * Menu entry built from one string that serves as its title and, through setClientId, as the
 * client id passed to a new ClientSignFragment on each createScreen call. It is always enabled.
 */
package ru.calbeto.taxi.driver.menu;

import ru.calbeto.taxi.driver.fragments.BaseFragment;
import ru.calbeto.taxi.driver.fragments.ClientSignFragment;

public final class TextMenuItem extends BaseMenuItem
{
  String text;

  public TextMenuItem( String text )
  {
    this.text = text;
  }

  @Override
  public BaseFragment createScreen()
  {
    ClientSignFragment clientSignFragment = new ClientSignFragment();
    clientSignFragment.setClientId( text );
    return clientSignFragment;
  }

  @Override
  public String getTitle()
  {
    return text;
  }

  @Override
  public boolean isEnabled()
  {
    return true;
  }
}
