/*
 * Holds a list of Choice items with a selected index found on first use. getSelected matches code
 * against Choice.id, falling back to index 0, and moveSelection afterwards shifts the index within
 * the list bounds.
 */
package ru.calbeto.taxi.driver.menu.model;

import java.util.Vector;

import ru.calbeto.taxi.driver.util.Choice;

public final class SingleListSelection
{
  Vector items;
  String name, title;
  int limit;
  Integer selectedIndex;
  Integer code;
  int priority;

  public SingleListSelection( String name, String title, Vector items, Integer code, int priority, int limit )
  {
    this.name = name;
    this.title = title;
    this.items = items;
    this.code = code;
    this.priority = priority;
    this.limit = limit;
  }

  public String getName()
  {
    return name;
  }

  public void moveSelection( int top )
  {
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
      // A null code selects the first item. An unmatched code leaves the index null, so the first
      // item is returned and the search is repeated on the next call.
      if ( code != null )
      {
        for ( int i = 0; i < items.size(); i++ )
        {
          Choice choice = ( Choice ) items.elementAt( i );

          if ( choice.id == code.intValue() )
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

  public int getPriority()
  {
    return priority;
  }
}
