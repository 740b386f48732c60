/*
 * Menu entry for a TimedEntry. It is always enabled and shows the entry's name as its title. Each
 * createScreen call builds a new AuctionConfirmFragment and hands it that same entry.
 */
package ru.calbeto.taxi.driver.menu;

import ru.calbeto.taxi.driver.fragments.AuctionConfirmFragment;
import ru.calbeto.taxi.driver.fragments.BaseFragment;
import ru.calbeto.taxi.driver.menu.model.TimedEntry;

public final class TimerMenuItem extends BaseMenuItem
{
  TimedEntry timer;

  public TimerMenuItem( TimedEntry timer )
  {
    this.timer = timer;
  }

  @Override
  public BaseFragment createScreen()
  {
    AuctionConfirmFragment auctionConfirmFragment = new AuctionConfirmFragment();
    auctionConfirmFragment.setAuction( timer );
    return auctionConfirmFragment;
  }

  @Override
  public String getTitle()
  {
    return timer.getName();
  }

  @Override
  public boolean isEnabled()
  {
    return true;
  }
}
