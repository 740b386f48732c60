/*
 * Sets kind 10. The fields are public and filled by whoever builds the screen; the command ids
 * stay 0 until set.
 */
package ru.calbeto.taxi.driver.ui;

/**
 * Kind 10: the taxometer screen (TaxometerFragment; also called MainAppView): the tariff's name
 * and the command ids that start and stop the taxometer.
 */
public class TaxometerView extends AppView {
    public String tariffName;
    public int startTaxometerCommandId;
    public int stopTaxometerCommandId;

    public TaxometerView() {
        type = 10;
    }
}
