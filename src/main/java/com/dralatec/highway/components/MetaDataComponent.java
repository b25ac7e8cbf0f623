package com.dralatec.highway.components;

/**
 * The meta-data part of the Highway service.
 */
public class MetaDataComponent extends BaseComponent {
    public MetaDataComponent() {
        // "metadata" is the key this part adds under components.
        super("metadata");
    }
}
