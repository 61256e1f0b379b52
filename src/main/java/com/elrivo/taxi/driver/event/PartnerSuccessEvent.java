package com.elrivo.taxi.driver.event;

/**
 * Carries no data; its type alone is the signal.
 */
public class PartnerSuccessEvent {
}
