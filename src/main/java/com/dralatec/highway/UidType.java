package com.dralatec.highway;

/**
 * What the server's uid stands for: this device, or a player's social identity.
 */
public enum UidType {
    DEVICE,
    SOCIAL
}
