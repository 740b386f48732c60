package ru.calbeto.taxi.driver.menu;

import ru.calbeto.taxi.driver.fragments.AssignOrderFragment;
import ru.calbeto.taxi.driver.fragments.BaseFragment;
import ru.calbeto.taxi.driver.menu.model.ListSelection;

/**
 * Each call to createScreen builds a new fragment for the same order. This item reports itself as
 * a header, unlike the BaseMenuItem default.
 */
public final class OrderMenuItem extends BaseMenuItem
{
  ListSelection order;

  public OrderMenuItem( ListSelection order )
  {
    this.order = order;
  }

  @Override
  public BaseFragment createScreen()
  {
    AssignOrderFragment assignOrderFragment = new AssignOrderFragment();
    assignOrderFragment.setOrder( order );
    return assignOrderFragment;
  }

  @Override
  public String getTitle()
  {
    return order.getName();
  }

  @Override
  public boolean isEnabled()
  {
    return true;
  }

  @Override
  public boolean isHeader()
  {
    // Overrides the BaseMenuItem default of false.
    return true;
  }
}
