/*
 * Menu entry that wraps a DualListSelection. Its title is the selection's name and it is always
 * enabled. Each createScreen call builds a new AuctionFragment and hands it that same selection
 * object.
 */
package ru.calbeto.taxi.driver.menu;

import ru.calbeto.taxi.driver.fragments.AuctionFragment;
import ru.calbeto.taxi.driver.fragments.BaseFragment;
import ru.calbeto.taxi.driver.menu.model.DualListSelection;

public final class PaymentMenuItem extends BaseMenuItem
{
  DualListSelection payment;

  public PaymentMenuItem( DualListSelection payment )
  {
    this.payment = payment;
  }

  @Override
  public BaseFragment createScreen()
  {
    AuctionFragment auctionFragment = new AuctionFragment();
    auctionFragment.setAuction( payment );
    return auctionFragment;
  }

  @Override
  public String getTitle()
  {
    return payment.getName();
  }

  @Override
  public boolean isEnabled()
  {
    return true;
  }
}
