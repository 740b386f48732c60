/*
 * List model for the standard-messages dialog; it starts with one HeaderListItem built from id 83
 * and ServerConfig.limitN, and keeps the fragment that created it.
 */
package ru.calbeto.taxi.driver.fragments;

import java.util.Vector;

import ru.calbeto.taxi.driver.ServerConfig;
import ru.calbeto.taxi.driver.ui.HeaderListItem;

class StandardMessageList extends Vector
{
  final BaseFragment owner;

  StandardMessageList(BaseFragment owner)
  {
    this.owner = owner;
    add(new HeaderListItem(83, ServerConfig.getInstance().limitN));
  }
}
