/*
 * Holds one ad placement's trigger settings in public fields and persists them through
 * AdPreferences under keys derived from the placement name. update() writes each setting and
 * registers the name in an indexed category list with a parallel comma-separated list of minimum
 * trigger ids. It also appends the name to a '#'-separated location list. The static
 * getLocationList() rebuilds an in-memory map of those names from preferences, and
 * clearLocationList() empties both the stored string and the map.
 */
package com.draviria.ads;

import java.util.HashMap;
import java.util.Map;

public class TriggerParameter{

    private static final String MIN_TRIGGER_ID = "min_trigger_id";
    
    public int id;
    public int limit;
    public int minTriggerIdentifier;
    public String triggerIdentifier;
    public String name;
    public String gameTag;
    public String adUnitType;
    public int allocationMode;
    public int version;
    public int adFrequency;
    
    /**
     * Static and shared by all instances. getLocationList adds to this map without clearing it
     * first, so entries stay until clearLocationList runs.
     */
    public static Map<String,Boolean> locationList = new HashMap<String,Boolean>();
    
    public void update(){
        // name must be set before update(), since every key here derives from it. The limit is
        // stored under the bare placement name because getTriggerCategoryLimitKey returns its
        // argument unchanged. The minimum trigger id and the trigger id are stored as strings.
        AdPreferences.getInstance().cache(getTriggerCategoryLimitKey(name), limit);
        AdPreferences.getInstance().cache(getMinTriggerIdKey(name), Integer.toString(minTriggerIdentifier));
        AdPreferences.getInstance().cache(AdConfig.getTriggerIdKey(name), Integer.toString(id));
        AdPreferences.getInstance().cache(AdConfig.getTriggerAdTypeKey(name), adUnitType);
        AdPreferences.getInstance().cache(AdConfig.getTriggerAllocationModeKey(name), allocationMode);
        AdPreferences.getInstance().cache(AdConfig.getAdRecurrenceKey(name), adFrequency);
        
        updateCategoryInPreferences(name, Integer.toString(minTriggerIdentifier));
        // Unlike the category list, this append checks for no duplicates, so calling update()
        // twice for one placement stores its name twice.
        addInLocationList(name);
    }
    
    public static String getTriggerCategoryLimitKey(String triggerCategory){
        return triggerCategory;
    }
    
    public static String getMinTriggerIdKey(String triggerCategory){
        // For example, placement "level_end" gives "level_end#min_trigger_id".
        return triggerCategory + "#" + MIN_TRIGGER_ID;
    }

    public static String getTriggerId(String triggerCategoryId, String triggerId){
        return triggerCategoryId + "#" + triggerId;
    }

    private void updateCategoryInPreferences(String category, String minTrigggerId) {

        // Categories are stored as category_num#0 through category_num#(n-1), with n kept under
        // number_of_categories.
        int numberOfCategories        = AdPreferences.getInt("number_of_categories");

        //Add category to list of categories if doesnt exist already
        for(int i=0; i<numberOfCategories; i++)
            if(AdPreferences.getString("category_num#" + i, "").equals(category)) {
                // An existing category returns early, so its min trigger id is not appended again.
                // This keeps comma_separated_min_levels aligned index-for-index with the category
                // keys.
                return;
            }

        AdPreferences.getInstance().cache("category_num#" + numberOfCategories, category);
        AdPreferences.getInstance().cache("number_of_categories", numberOfCategories+1);

        String commaSeparatedMinLevels = AdPreferences.getString("comma_separated_min_levels", "");
        commaSeparatedMinLevels += "," + minTrigggerId;

        // This strips the leading comma left when the list was empty: "" becomes ",5" and then
        // "5", while an existing "3" becomes "3,5".
        if(commaSeparatedMinLevels.startsWith(","))
            commaSeparatedMinLevels = commaSeparatedMinLevels.substring(1);
        AdPreferences.getInstance().cache("comma_separated_min_levels", commaSeparatedMinLevels);

    }

    public static void clearLocationList(){
        // Clearing the stored string as well as the map stops getLocationList from rebuilding the
        // old names.
        AdPreferences.setString("location_list", null);
        locationList.clear();
    }
    
    /*
     * Appends the location name to the '#'-separated location list in preferences
     */
    public void addInLocationList(String name){
        // With "home" stored, adding "pause" stores "home#pause". A name that itself contains '#'
        // would later be split into separate entries.
        if(AdPreferences.getString("location_list") != null)
            AdPreferences.setString("location_list", AdPreferences.getString("location_list") + "#" + name);
        else
            AdPreferences.setString("location_list", name);
    }
    
    public static Map<String,Boolean> getLocationList(){
        if(AdPreferences.getString("location_list") != null){
            // Each name is mapped to true, so names repeated by duplicate appends collapse into
            // one key.
            String[] locationarray = AdPreferences.getString("location_list").split("#");
            
            for(int i=0;i < locationarray.length;i++){
                locationList.put(locationarray[i], true);
            }
        }
        return locationList;
    }

}
