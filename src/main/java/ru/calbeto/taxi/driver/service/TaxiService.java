/*
 * Brings the driver engine up when Android creates the service and takes it down when the service
 * is destroyed. Startup runs in a fixed order: open the database, start RequestManager, hook a
 * CoordinatesTask into the shared TaskScheduler, register the ServiceManager singleton with
 * LocationTracker, start tracking, and only then connect. Teardown runs close to the reverse: the
 * connection is closed first and the database last, after every part that could still use it has
 * stopped.
 */
package ru.calbeto.taxi.driver.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import ru.calbeto.gps.LocationTracker;
import ru.calbeto.monitor.TaskScheduler;
import ru.calbeto.taxi.driver.database.TariffZoneDbHelper;
import ru.calbeto.utils.ids.RequestManager;

/**
 * The Android service that keeps the engine running: it opens the app's database, starts the request
 * queue, the scheduler, the GPS tracker and the connection to the dispatch server, and stops them
 * when it is destroyed.
 */
public class TaxiService extends Service {
    /**
     * Milliseconds between the coordinate checks; the server sets it with its config reply.
     */
    public static int pollInterval = 30000;

    CoordinatesTask coordinatesTask;
    TariffZoneDbHelper database;

    @Override
    public void onCreate() {
        super.onCreate();
        database = new TariffZoneDbHelper(this);
        // The returned database is not kept; the call is made only so the database is opened when
        // the service starts rather than on first use.
        database.getWritableDatabase();
        RequestManager.start();
        coordinatesTask = new CoordinatesTask();
        TaskScheduler.getInstance().addListener(coordinatesTask);
        ServiceManager manager = ServiceManager.getInstance();
        // The manager is registered before tracking starts and before it connects.
        LocationTracker.register(manager);
        LocationTracker.getInstance().start();
        manager.connect();
    }

    @Override
    public void onDestroy() {
        ServiceManager manager = ServiceManager.getInstance();
        manager.close();
        LocationTracker.unregister(manager);
        LocationTracker.getInstance().stop();
        // The task is flagged as cancelled before the scheduler that drives it is reset.
        coordinatesTask.cancelled = true;
        TaskScheduler.reset();
        RequestManager.stop();
        database.close();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service only runs as a started service.
        return null;
    }
}
