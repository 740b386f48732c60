/*
 * Value object for one task's progress: name, done and total counts, creation time and a
 * completion flag. fromJson builds it from a JSON object, and the getters then read it.
 */
package ru.calbeto.taxi.driver.task;

import org.json.JSONException;
import org.json.JSONObject;

import ru.calbeto.taxi.driver.util.ErrorReporter;

public final class TaskStatus
{
  String name;
  int done;
  int total;
  long created;
  private boolean completed;

  public TaskStatus( String name, int done, int total, long created, boolean completed )
  {
    this.name = name;
    this.done = done;
    this.total = total;
    this.created = created;
    this.completed = completed;
  }

  public static final TaskStatus fromJson( JSONObject jFriend )
  {
    TaskStatus status = null;
    try
    {
      // Each missing key gets a default: an empty name, zero counts, time 0 and not completed.
      final String name = jFriend.has( "name" ) ? jFriend.getString( "name" ) : "";
      final int done = jFriend.has( "done" ) ? jFriend.getInt( "done" ) : 0;
      // Completion is read from the key spelled complited and is true only when its integer value
      // is 1; any other number gives false.
      final boolean completed = jFriend.has( "complited" ) ? jFriend.getInt( "complited" ) == 1 : false;
      final int total = jFriend.has( "total" ) ? jFriend.getInt( "total" ) : 0;
      final long time = jFriend.has( "created" ) ? jFriend.getLong( "created" ) : 0;

      status = new TaskStatus( name, done, total, time, completed );
    }
    catch ( JSONException ex )
    {
      // On a JSONException, such as a present key with a non-numeric value, the error is reported
      // and null is returned, so callers must handle null.
      ErrorReporter.report( ex );
    }
    return status;
  }

  public String getName()
  {
    return name;
  }

  public int getDone()
  {
    return done;
  }

  public int getTotal()
  {
    return total;
  }

  public long getCreated()
  {
    return created;
  }

  public boolean isCompleted()
  {
    return completed;
  }
}
