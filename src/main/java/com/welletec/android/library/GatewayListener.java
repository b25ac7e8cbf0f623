package com.welletec.android.library;

/**
 * Listens to the gateway; Gateway.listener holds one when the application sets it.
 */
public interface GatewayListener
{
}
