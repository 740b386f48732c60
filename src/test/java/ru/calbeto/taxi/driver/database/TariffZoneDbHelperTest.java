package ru.calbeto.taxi.driver.database;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TariffZoneDbHelperTest {
    final Context context = RuntimeEnvironment.getApplication();

    /** A new store has both tables; a version-1 store keeps them, emptied, when opened at version 2. */
    @Test
    public void createsTablesAndEmptiesThemOnUpgrade() {
        SQLiteDatabase fresh = new TariffZoneDbHelper(context).getWritableDatabase();
        fresh.execSQL("insert into table_tariff_zones (id_guid, name) values (?, ?)", new Object[]{"g1", "Центр"});
        fresh.execSQL("insert into table_tariff_zone_points (id, id_tariff_zone, lat, lon) values (1, 1, 55.75, 37.61)");
        fresh.setVersion(1);
        fresh.close();

        SQLiteDatabase upgraded = new TariffZoneDbHelper(context).getWritableDatabase();
        assertEquals(2, upgraded.getVersion());
        assertEquals(0, DatabaseUtils.queryNumEntries(upgraded, "table_tariff_zones"));
        assertEquals(0, DatabaseUtils.queryNumEntries(upgraded, "table_tariff_zone_points"));
        upgraded.close();
    }
}
