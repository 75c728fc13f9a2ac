package com.calrovan.project.util;

import com.calrovan.project.firebase.items.Offer;
import com.calrovan.project.items.NavItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * State shared by the whole app.
 */
public class Variables {

    public static boolean isPremium = false;
    public static boolean isAppreciatedPref = false;

    /** Sections read from the data file, in their order; navItemMap finds them by title. */
    public static List<NavItem> navItemList = new ArrayList<>();
    public static Map<String, NavItem> navItemMap = new HashMap<>();

    /** Offers of the offer wall, loaded once from the database node "apps". */
    public static List<Offer> offerItemList = new ArrayList<>();
}
