/*
 * Builds a new map on each call, so callers may change it freely; 1, mapping to SalonesActivity,
 * is the only entry.
 */
package ndt.cl.lectorqr.model;

import java.util.HashMap;
import java.util.Map;

import ndt.cl.lectorqr.SalonesActivity;

/**
 * The screens that can be saved under "LastActivity", by their number.
 */
public class ListActivities {
    public static Map<Integer, Class> getMap() {
        Map<Integer, Class> map = new HashMap<Integer, Class>();
        map.put(1, SalonesActivity.class);
        return map;
    }
}
