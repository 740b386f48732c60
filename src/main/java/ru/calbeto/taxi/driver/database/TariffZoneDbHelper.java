/*
 * Opens the SQLite database "db" at schema version 2, creating a tariff zone table and a point
 * table whose rows carry latitude, longitude, an order_view position and an id_tariff_zone column.
 * Opening a version 1 database runs onUpgrade, which empties both tables in one transaction and
 * logs the counts while leaving the schema as it was.
 */
package ru.calbeto.taxi.driver.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ru.calbeto.taxi.driver.DebugFlags;
import ru.calbeto.taxi.driver.util.ErrorReporter;

public class TariffZoneDbHelper extends SQLiteOpenHelper
{
  public TariffZoneDbHelper(Context context)
  {
    super(context, "db", null, 2);
  }

  @Override
  public void onCreate(SQLiteDatabase db)
  {
    if (DebugFlags.isDebug())
    {
      ErrorReporter.log("--- onCreate database---");
    }
    db.execSQL("create table table_tariff_zones (id integer  primary key autoincrement,id_guid text,crc long,name text,store_timestamp long,last_query_timestamp long);");
    db.execSQL("create table table_tariff_zone_points (id integer  primary key,id_tariff_zone integer,order_view integer,lat real,lon real);");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
  {
    if ((oldVersion == 1) && (newVersion == 2))
    {
      db.beginTransaction();
      try
      {
        // A null where clause deletes every row and returns how many were removed; points go
        // first, then zones.
        int deletedPoints = db.delete("table_tariff_zone_points", null, null);
        int deletedZones = db.delete("table_tariff_zones", null, null);
        ErrorReporter.log(String.format("Удалены данные по %d тарифным зонам. Удалено точек: %d", deletedZones, deletedPoints));
        db.setTransactionSuccessful();
        // The finally block still runs after this return, and endTransaction commits because the
        // transaction was marked successful.
        return;
      }
      finally
      {
        db.endTransaction();
      }
    }
  }
}
