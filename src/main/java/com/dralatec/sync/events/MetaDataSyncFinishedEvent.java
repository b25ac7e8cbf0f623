package com.dralatec.sync.events;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides information upon finish of meta-data sync
 */
public class MetaDataSyncFinishedEvent {
    /** List of components that changed meta-data **/
    public List<String> MetaDataChangedComponents = new ArrayList<String>();

    /**
     * A null list is treated as empty; the given list is copied, so later changes to it do not
     * affect this event.
     */
    public MetaDataSyncFinishedEvent(List<String> metaDataChangedComponents) {
        if (metaDataChangedComponents != null) {
            MetaDataChangedComponents.addAll(metaDataChangedComponents);
        }
    }

    /** Private methods **/
    private boolean containsComponent(String componentName) {
        // Matching is exact and case-sensitive against the component names in the list.
        return MetaDataChangedComponents.indexOf(componentName) != -1;
    }

    /**
     * Helper function
     * 
     * @return true if levelup meta data was changed
     */
    public boolean IsLevelupMetaDataChanged() {
        return containsComponent("levelup");
    }

    /**
     * Helper function
     * 
     * @return true if store meta data was changed
     */
    public boolean IsStoreMetaDataChanged() {
        return containsComponent("store");
    }
}
