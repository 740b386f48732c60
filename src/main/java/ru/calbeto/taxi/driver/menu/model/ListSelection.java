/*
 * Holds a list of Choice items with a selected index that is resolved on first use, plus name,
 * title, code, priority and total read through getters. getSelected finds the index from
 * selectedId, and moveSelection then shifts it within the list bounds.
 */
package ru.calbeto.taxi.driver.menu.model;

import java.util.Vector;

import ru.calbeto.taxi.driver.util.Choice;
import ru.calbeto.utils.geo.GeoPoint;

public final class ListSelection
{
  Vector items;
  String name, title;
  int limit, total;
  Integer selectedIndex;
  Integer selectedId;
  int code;
  GeoPoint preview;
  int priority;

  public ListSelection( String name, String title, int total, Vector items, Integer selectedId, int code, int limit, int priority )
  {
    this.name = name;
    this.title = title;
    this.preview = null;
    this.total = total;
    this.items = items;
    this.selectedId = selectedId;
    this.code = code;
    this.limit = limit;
    this.priority = priority;
  }

  public String getName()
  {
    return name;
  }

  public void moveSelection( int top )
  {
    // Moves that would leave the range 0 to size minus one are ignored; for example, index 2 of 3
    // items plus 1 gives 3 and is dropped. The index is unboxed here, so getSelected must have set
    // it first.
    int sideways = selectedIndex + top;
    if ( sideways < 0 || sideways >= items.size() ) return;
    selectedIndex = sideways;
  }

  public String getTitle()
  {
    return title;
  }

  public Choice getSelected()
  {
    if ( selectedIndex == null )
    {

      // If selectedId matches no item, the index stays null. The check below then returns the
      // first item, and the search runs again on the next call.
      if ( selectedId != null )
      {

        for ( int i = 0; i < items.size(); i++ )
        {
          Choice choice = ( Choice ) items.elementAt( i );

          if ( choice.id == selectedId.intValue() )
          {
            selectedIndex = i;
            break;
          }
        }
      }
      else
      {
        selectedIndex = 0;
      }

    }

    if ( selectedIndex == null )
    {
      return ( Choice ) items.elementAt( 0 );
    }

    return ( Choice ) items.elementAt( ( int ) selectedIndex );
  }

  public int getCode()
  {
    return code;
  }

  public int getPriority()
  {
    return priority;
  }

  public int getTotal()
  {
    return total;
  }
}
