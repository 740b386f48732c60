/*
 * Registration stages; RegistrationController assigns only None, Init and Complited.
 */
package ru.calbeto.taxi.driver.model;

public enum RegistrationState {
	None,
    Init,
    PhoneInput,
    PhoneConfirmCodeInput,
    License,
    DataInput,
    CompliteConfirmationWaiting,
    Complited
}
