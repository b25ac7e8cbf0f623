/*
 * Carries no fields; ConnectivityReceiver posts it when the network is up.
 */
package com.dralatec.highway.events;

public class HighwayNetworkConnectedEvent {
}
