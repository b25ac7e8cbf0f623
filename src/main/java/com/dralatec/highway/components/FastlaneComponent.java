package com.dralatec.highway.components;

/**
 * The fastlane part of the Highway service.
 */
public class FastlaneComponent extends BaseComponent {
    public FastlaneComponent() {
        // "fastlane" is the key this part adds under components.
        super("fastlane");
    }
}
