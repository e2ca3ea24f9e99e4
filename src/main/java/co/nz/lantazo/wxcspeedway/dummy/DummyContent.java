/*
 * Static shared list of items that each hold only an id; the list starts empty.
 */
package co.nz.lantazo.wxcspeedway.dummy;

import java.util.ArrayList;
import java.util.List;

/**
 * Placeholder items for the list fragments' interaction callbacks.
 */
public class DummyContent {

    public static List<DummyItem> ITEMS = new ArrayList<DummyItem>();

    public static class DummyItem {
        public String id;
    }
}
