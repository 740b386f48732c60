/*
 * Record of a named entry with two Choice values, a kind, a code and a level. Its deadline is
 * fixed at construction, and getTimeLeft measures the milliseconds that remain against the current
 * clock.
 */
package ru.calbeto.taxi.driver.menu.model;

import java.util.Calendar;

import ru.calbeto.taxi.driver.util.Choice;

public final class TimedEntry
{
  String name, label;
  Choice first, second;
  Calendar deadline;
  int duration, kind, code;
  int level;

  public TimedEntry( String name, String label, Choice first, Choice second, int duration, int kind, int code, int level )
  {
    this.name = name;
    this.label = label;
    this.first = first;
    this.second = second;
    this.duration = duration;
    // The deadline: the construction time plus duration seconds.
    this.deadline = Calendar.getInstance();
    this.deadline.add( Calendar.SECOND, duration );
    this.kind = kind;
    this.code = code;
    this.level = level;
  }

  public String getName()
  {
    return name;
  }

  public String getLabel()
  {
    return label;
  }

  public Choice getFirst()
  {
    return first;
  }

  public Choice getSecond()
  {
    return second;
  }

  public int getKind()
  {
    return kind;
  }

  public int getCode()
  {
    return code;
  }

  public int getLevel()
  {
    return level;
  }

  public int getTimeLeft()
  {
    // Now minus deadline is negative before the deadline, so its absolute value is the time left.
    // With a 30-second duration checked 10 s in, the difference is −20000 and 20000 is returned.
    // At or past the deadline, 0 is returned.
    int j = ( int ) ( Calendar.getInstance().getTimeInMillis() - deadline.getTimeInMillis() );
    return j >= 0 ? 0 : Math.abs( j );
  }
}
