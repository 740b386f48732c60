/*
 * Checks the app's database upgrade path: a first start creates the store, the test writes rows
 * into both tariff-zone tables and marks the file as version 1, and a second start must raise it
 * to version 2 with both tables present and empty.
 */
package ru.calbeto.taxi.driver.database;

import static org.junit.Assert.assertEquals;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.calbeto.taxi.driver.service.AppRun;

@RunWith(RobolectricTestRunner.class)
public class TariffZoneDbHelperTest {
    /**
     * Replaced part way through the test, so tearDown only stops the second run; the first is
     * stopped inline.
     */
    AppRun run;

    @After
    public void tearDown() throws Exception {
        run.stop();
    }

    /** The app's start makes both tables; a version-1 store keeps them, emptied, at the next start. */
    @Test
    public void appStartCreatesTablesAndEmptiesThemOnUpgrade() throws Exception {
        run = new AppRun();
        run.start(false);
        run.stop();
        // The path is taken from the app so the test opens the very file the app uses.
        String path = run.app.getDatabasePath("db").getPath();
        SQLiteDatabase made = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
        made.execSQL("insert into table_tariff_zones (id_guid, name) values (?, ?)", new Object[]{"g1", "Центр"});
        made.execSQL("insert into table_tariff_zone_points (id, id_tariff_zone, lat, lon) values (1, 1, 55.75, 37.61)");
        // Marking the file as version 1 is what makes the next start treat the store as older and
        // upgrade it.
        made.setVersion(1);
        made.close();

        run = new AppRun();
        run.start(false);
        SQLiteDatabase upgraded = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        // Reading version 2 shows the upgrade ran, and the zero counts show the inserted rows did
        // not survive it.
        assertEquals(2, upgraded.getVersion());
        assertEquals(0, DatabaseUtils.queryNumEntries(upgraded, "table_tariff_zones"));
        assertEquals(0, DatabaseUtils.queryNumEntries(upgraded, "table_tariff_zone_points"));
        upgraded.close();
    }
}
