/*
 * Carries one catalog result to bus subscribers, fixed at construction and read back through its
 * getter.
 */
package com.ralrovia.horiv2.event;

import com.ralrovia.horiv2.MainConfig;

/**
 * Catalog Result Event
 * <p/>
 */
public class CatalogEvent {
    private MainConfig.CatalogResult mCatalogResult;

    public CatalogEvent(MainConfig.CatalogResult catalogResult) {
        mCatalogResult = catalogResult;
    }

    public MainConfig.CatalogResult getCatalogResult() {
        return mCatalogResult;
    }
}
