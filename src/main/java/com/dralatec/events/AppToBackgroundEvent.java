/*
 * Carries no fields, so a bus subscriber tells it apart only by type.
 */
package com.dralatec.events;

public class AppToBackgroundEvent {
}
