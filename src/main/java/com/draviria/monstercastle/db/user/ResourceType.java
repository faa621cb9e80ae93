/*
 * Lists the game resource kinds, each with a default amount and a display name, and converts them
 * to and from Resource constants and lowercase currency names.
 */
package com.draviria.monstercastle.db.user;

import com.draviria.monstercastle.db.Resource;

import java.util.Locale;

public enum ResourceType {
    GOLD(1, "Gold"), SILVER(2000, "Silver"), CRYSTAL(10,"Crystals"), XP(0, "XP"), LEVEL(1, ""), LP(0,"Love Potions"),
    POPULARITY(11,"Popularity");

    private Integer defaultValue;
    public String name;

    private ResourceType(Integer defaultValue, String name){
        this.defaultValue = defaultValue;
        this.name = name;
    }

    public Integer getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(Integer defaultValue) {
        this.defaultValue = defaultValue;
    }

    /**
     * Maps each constant to the Resource of the same name; every one of the seven constants has a
     * case here.
     */
    public Resource getResource(){
        Resource resource = null;
        switch (this){
            case GOLD:
                resource = Resource.GOLD;
                break;
            case SILVER:
                resource = Resource.SILVER;
                break;
            case CRYSTAL:
                resource = Resource.CRYSTAL;
                break;
            case XP:
                resource = Resource.XP;
                break;
            case LEVEL:
                resource = Resource.LEVEL;
                break;
            case POPULARITY:
                resource = Resource.POPULARITY;
                break;
            case LP:
                resource = Resource.LP;
                break;
        }
        return resource;
    }

    /**
     * Uppercases the Resource id to find the constant, so id "gold" gives GOLD; an id with no
     * matching constant makes valueOf throw IllegalArgumentException.
     */
    public static ResourceType getValueOf(Resource resource){
        return valueOf(resource.id.toLowerCase(Locale.ENGLISH).toUpperCase(Locale.ENGLISH));
    }

    @Override
    public String toString()
    {
        return super.toString().toLowerCase(Locale.ENGLISH);
    }

    /**
     * Gold, silver, crystal and love potions count as currencies; XP, LEVEL and POPULARITY do not.
     */
    public boolean isCurrency()
    {
        return GOLD.equals(this) || SILVER.equals(this) || CRYSTAL.equals(this) || LP.equals(this);
    }

    /**
     * Compares against the lowercase toString names, so "crystal" yields CRYSTAL while "CRYSTAL"
     * or "xp" yields null. Only the four currencies are recognized, and a null argument throws
     * NullPointerException.
     */
    public static ResourceType toResourceType(String resource)
    {
        return resource.equals(GOLD.toString()) ? GOLD : resource.equals(SILVER.toString()) ? SILVER
               : resource.equals(CRYSTAL.toString()) ? CRYSTAL
               : resource.equals(LP.toString()) ? LP
                       : null;
    }
}
