/*
 * Carries no fields; ConnectivityReceiver posts it when no network is connected.
 */
package com.dralatec.highway.events;

public class HighwayNetworkDisconnectedEvent {
}
