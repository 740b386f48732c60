/*
 * Wheel adapter that shows each service-desk category by its name field.
 */
package ru.calbeto.taxi.driver.activity;

import android.content.Context;

import ru.calbeto.taxi.driver.app.servicedesk.ServiceDeskCategory;
import ru.calbeto.taxi.driver.ui.controls.wheel.adapters.ArrayWheelAdapter;

class ServiceDeskWheelAdapter extends ArrayWheelAdapter {
    final SeviceDeskActivity activity;

    ServiceDeskWheelAdapter(SeviceDeskActivity activity, Context context, ServiceDeskCategory[] cats) {
        super(context, cats);

        this.activity = activity;
    }

    @Override
    public CharSequence getItemText(int index) {
        // items must be a ServiceDeskCategory[]; an index beyond it throws
        // ArrayIndexOutOfBoundsException.
        return ((ServiceDeskCategory[]) items)[index].name;
    }
}
