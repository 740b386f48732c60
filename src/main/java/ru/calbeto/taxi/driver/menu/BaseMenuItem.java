/*
 * Subclasses implement the rest of MenuEntry; only isHeader gets a default here.
 */
package ru.calbeto.taxi.driver.menu;

import ru.calbeto.taxi.driver.ui.MenuEntry;

/**
 * Base for menu entries. Items are non-headers unless a subclass overrides isHeader.
 */
public abstract class BaseMenuItem implements MenuEntry
{
  @Override
  public boolean isHeader()
  {
    return false;
  }
}
