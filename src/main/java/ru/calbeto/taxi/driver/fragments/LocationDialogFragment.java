/*
 * A fragment set up through setters that may run before or after its view exists: title, point and
 * map settings are kept in fields, and refresh turns them into one text block. onCreateView wires
 * the route and back buttons and draws once. refresh and hideMap do nothing until the view is
 * built. The host activity must implement Notifier, because the route button and both launch
 * methods cast getActivity to it.
 */
package ru.calbeto.taxi.driver.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.calbeto.gps.ExternalNavigator;
import ru.calbeto.gps.LocationTracker;
import ru.calbeto.monitor.Notifier;
import ru.calbeto.taxi.driver.ui.MapIntentLauncher;
import ru.calbeto.monitor.message.Message2;
import ru.calbeto.taxi.driver.maxima.org338.disp2.R;
import ru.calbeto.utils.geo.GeoUtils;

/**
 * The map panel of a list screen (CustomizingListFragment). Stand-in for an embedded map, which is
 * not rebuilt: it shows the title, the screen's first point, the distance to it from the driver's
 * last fix and the map settings, with a button that shows the point in the navigator chosen in the
 * settings (ExternalNavigator) and a button back to the list.
 */
public class LocationDialogFragment extends Fragment implements MapIntentLauncher {
    OnDialogFragmentListener listener;
    CharSequence title;
    /**
     * False until setLocation is called, so a point at 0,0 still counts as set.
     */
    boolean hasLocation;
    double latitude;
    double longitude;
    String mapSettings;
    View rootView;
    TextView locationText;

    public void setListener(OnDialogFragmentListener listener) {
        this.listener = listener;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public void setLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        // The flag, not the coordinates, decides whether the point is shown.
        hasLocation = true;
    }

    public void setMapSettings(String mapSettings) {
        this.mapSettings = mapSettings;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.location_dialog, container, false);
        locationText = (TextView) rootView.findViewById(R.id.location_text);
        rootView.findViewById(R.id.location_route).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the driver's last fix as the start and the stored point as the end; this
                // fragment is the launcher, so launch errors come back through launch.
                ExternalNavigator.showPointOnMap(getActivity(), (Notifier) getActivity(), LocationDialogFragment.this,
                        LocationTracker.getLatitude(), LocationTracker.getLongitude(), latitude, longitude, String.valueOf(title));
            }
        });
        rootView.findViewById(R.id.location_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the back button does nothing.
                if (listener != null)
                    listener.showListAfterDialog(LocationDialogFragment.this);
            }
        });
        // Draws at once, so the panel is not empty before the first message arrives.
        refresh();
        return rootView;
    }

    /**
     * Shows the panel again and redraws it from the point and the driver's last fix.
     */
    public void refresh() {
        // Before onCreateView there are no views yet; the values drawn later come from the fields.
        if (rootView == null)
            return;
        rootView.setVisibility(View.VISIBLE);
        StringBuilder text = new StringBuilder();
        if (title != null)
            text.append(title).append('\n');
        if (hasLocation) {
            // Six decimals in the default locale, for example 55.750000, 37.610000; some locales
            // print a comma as the decimal separator.
            text.append(String.format("%.6f, %.6f", latitude, longitude));
            double lat = LocationTracker.getLatitude();
            double lon = LocationTracker.getLongitude();
            // A fix of exactly 0,0 is taken to mean no fix yet, so no distance line is drawn.
            if (lat != 0 || lon != 0)
                text.append(String.format("\n%.1f км", GeoUtils.distance(lat, lon, latitude, longitude)));
        }
        // Null and empty settings both add nothing.
        if (mapSettings != null && mapSettings.length() > 0)
            text.append('\n').append(mapSettings);
        locationText.setText(text);
    }

    /**
     * Any message the list passes on may follow a new fix, so the distance is redrawn.
     */
    public void onMessage(Message2 message) {
        refresh();
    }

    /**
     * Only hides the view; the stored point stays, and the next refresh shows the panel again.
     */
    public void hideMap() {
        if (rootView != null)
            rootView.setVisibility(View.GONE);
    }

    /**
     * Starts the navigator; when no app takes the intent, errorText is shown.
     */
    @Override
    public void launch(Intent intent, String errorText) {
        try {
            getActivity().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ((Notifier) getActivity()).send(errorText);
        }
    }

    @Override
    public void launchForResult(Intent intent, String errorText) {
        try {
            // With request code 0 the result goes to the activity's onActivityResult, not to this
            // fragment.
            getActivity().startActivityForResult(intent, 0);
        } catch (ActivityNotFoundException e) {
            ((Notifier) getActivity()).send(errorText);
        }
    }
}
