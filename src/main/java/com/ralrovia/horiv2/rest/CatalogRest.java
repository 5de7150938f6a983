package com.ralrovia.horiv2.rest;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A genre of a source and how many manga it holds.
 */
public class CatalogRest {

    public static class CatalogInfo implements Serializable {
        public String catalog;
        public int total_count;
    }

    /**
     * Null when the object names no catalog.
     */
    public static CatalogInfo JsonToCatalogInfo(JSONObject jsonObject) {
        if (!jsonObject.has("catalog")) {
            return null;
        }
        CatalogInfo info = new CatalogInfo();
        info.catalog = jsonObject.optString("catalog");
        info.total_count = jsonObject.optInt("total_count");
        return info;
    }
}
