/*
 * Menu entry for a SingleListSelection. It opens a new TakeOrderFragment given the selection,
 * takes its title from the selection's name, is always enabled, and reports itself as a header.
 */
package ru.calbeto.taxi.driver.menu;

import ru.calbeto.taxi.driver.fragments.BaseFragment;
import ru.calbeto.taxi.driver.fragments.TakeOrderFragment;
import ru.calbeto.taxi.driver.menu.model.SingleListSelection;

public final class SelectionMenuItem extends BaseMenuItem
{
  SingleListSelection selection;

  public SelectionMenuItem( SingleListSelection selection )
  {
    this.selection = selection;
  }

  @Override
  public BaseFragment createScreen()
  {
    TakeOrderFragment takeOrderFragment = new TakeOrderFragment();
    takeOrderFragment.setOrder( selection );
    return takeOrderFragment;
  }

  @Override
  public String getTitle()
  {
    // The title is the name passed to the SingleListSelection constructor, so a null name there
    // gives a null title here.
    return selection.getName();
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
