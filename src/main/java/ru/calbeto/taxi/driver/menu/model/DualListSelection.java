package ru.calbeto.taxi.driver.menu.model;

import java.util.Vector;

import ru.calbeto.taxi.driver.util.Choice;
import ru.calbeto.utils.geo.GeoPoint;

public class DualListSelection
{
  Vector listA;
  Vector listB;
  String name;
  String title;
  GeoPoint attachment;
  Integer codeA, codeB;
  Integer selectedA, selectedB;
  Integer codeFallback;

  public DualListSelection( String name, String title, GeoPoint attachment, Vector listA, Vector listB, Integer codeA, Integer codeB, Integer codeFallback )
  {
    this.name = name;
    this.title = title;
    this.attachment = attachment;
    this.listA = listA;
    this.listB = listB;
    this.codeA = codeA;
    this.codeB = codeB;
    this.codeFallback = codeFallback;
  }

  public String getName()
  {
    return name;
  }

  /**
   * Moves the A index by top. A move past either end is ignored.
   */
  public void moveTime( int top )
  {
    int sideways = selectedA + top;
    if ( sideways < 0 || sideways >= listA.size() ) return;
    selectedA = sideways;
  }

  public String getTitle()
  {
    return title;
  }

  /**
   * Moves the B index by top. A move past either end is ignored.
   */
  public void movePrice( int top )
  {
    int sideways = selectedB + top;
    if ( sideways < 0 || sideways >= listB.size() ) return;
    selectedB = sideways;
  }

  public Integer getOfferedPriceCode()
  {
    return codeB;
  }

  /**
   * On first use the index is found by matching codeA against Choice.id, or set to 0 when codeA is
   * null or matches no item. After that, the cached index is used.
   */
  public Choice getSelectedTime()
  {
    if ( selectedA == null )
    {
      selectedA = 0;
      if ( codeA != null )
      {
        for ( int i = 0; i < listA.size(); i++ )
        {
          Choice choice = ( Choice ) listA.elementAt( i );

          if ( choice.id == codeA.intValue() )
          {
            selectedA = i;
            break;
          }
        }
      }
    }

    return ( Choice ) listA.elementAt( selectedA );
  }

  public Choice getSelectedPrice()
  {
    // codeFallback takes precedence: when it is set, codeB is never consulted and the method
    // returns from inside this branch.
    if ( selectedB == null )
    {
      selectedB = 0;
      if ( codeFallback != null )
      {
        for ( int i = 0; i < listB.size(); i++ )
        {
          Choice c = ( Choice ) listB.elementAt( i );

          if ( c.id == codeFallback.intValue() )
          {
            selectedB = i;
            break;
          }

        }

        return ( Choice ) listB.elementAt( selectedB );
      }

      // Used only when codeFallback is null. A null codeB, or one that matches no item, selects
      // the first item of listB.
      if ( codeB != null )
      {
        for ( int i = 0; i < listB.size(); i++ )
        {
          Choice choice = ( Choice ) listB.elementAt( i );

          if ( choice.id == codeB.intValue() )
          {
            selectedB = i;
            break;
          }
        }
      }
    }

    return ( Choice ) listB.elementAt( selectedB );
  }
}
