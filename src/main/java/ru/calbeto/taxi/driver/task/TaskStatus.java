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

  /**
   * Missing keys fall back to an empty name, 0 counts, 0 time and not completed. A JSONException,
   * such as a wrong value type, is reported and null is returned, so callers must handle null.
   */
  public static final TaskStatus fromJson( JSONObject jUploads )
  {
    TaskStatus uploadStatus = null;
    try
    {
      final String name = jUploads.has( "name" ) ? jUploads.getString( "name" ) : "";
      final int done = jUploads.has( "done" ) ? jUploads.getInt( "done" ) : 0;
      // The flag is read from the key spelled "complited". Only the value 1 counts as completed.
      final boolean completed = jUploads.has( "complited" ) ? jUploads.getInt( "complited" ) == 1 : false;
      final int total = jUploads.has( "total" ) ? jUploads.getInt( "total" ) : 0;
      final long time = jUploads.has( "created" ) ? jUploads.getLong( "created" ) : 0;

      uploadStatus = new TaskStatus( name, done, total, time, completed );
    }
    catch ( JSONException ex )
    {
      ErrorReporter.report( ex );
    }
    return uploadStatus;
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
