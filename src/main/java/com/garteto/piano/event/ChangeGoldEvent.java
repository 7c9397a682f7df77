/*
 * Event type with no fields, so its class alone carries the signal.
 */
package com.garteto.piano.event;

public class ChangeGoldEvent {
}
