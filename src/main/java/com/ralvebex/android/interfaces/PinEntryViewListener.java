package com.ralvebex.android.interfaces;

/**
 * <p>
 * Interface to be implemented by pin entry hosting activities if they care to know when a pin
 * has been fully entered by a user.
 * </p>
 */
public interface PinEntryViewListener
{
    /**
     * Method to be called once a user has finished entering a pin.
     *
     * @param newPin {@link String}
     */
    void onPinEntered(final String newPin);
}
