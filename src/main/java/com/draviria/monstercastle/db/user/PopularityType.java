/*
 * Defines three popularity tiers, each with a numeric value and an image name, a multiplier drawn
 * from game parameters, and one static record of the last tier used.
 */
package com.draviria.monstercastle.db.user;

import com.draviria.monstercastle.db.GameParameter;

import java.util.Locale;

public enum PopularityType
{
    LOW(1, "mcpopPointLow"),
    MID(2, "mcpopPointMid"),
    HIGH(3, "mcpopPointHigh");

    private Integer value;
    private String image;

    /**
     * Shared across the whole game; it stays LOW until setLastPopularityType replaces it.
     */
    private static PopularityType lastPopularityType = PopularityType.LOW;

    PopularityType(Integer value, String image)
    {
        this.value = value;
        this.image = image;
    }

    public Integer getValue()
    {
        return value;
    }

    /**
     * Each enum constant is a single shared instance, so these setters change the value or image
     * for every user of that constant.
     */
    public void setValue(Integer value)
    {
        this.value = value;
    }

    public String getImage()
    {
        return image;
    }

    public void setImage(String image)
    {
        this.image = image;
    }

    /**
     * LOW keeps 1.0, so only MID and HIGH read a configured multiplier.
     */
    public float getPopularityMultiplier()
    {
        float retVal = 1.0f;
        switch(this)
        {
            case MID:
                retVal = GameParameter.getMidPopularityMultiplier();
                break;
            case HIGH:
                retVal = GameParameter.getHighPopularityMultiplier();
                break;
            case LOW:
            default:
                break;
        }

        return retVal;
    }

    public static PopularityType getLastPopularityType()
    {
        return lastPopularityType;
    }

    public static void setLastPopularityType(PopularityType popularityType)
    {
        lastPopularityType = popularityType;
    }

    /**
     * Lowercases the constant name, so HIGH gives "high".
     */
    @Override
    public String toString()
    {
        return super.toString().toLowerCase(Locale.ENGLISH);
    }
}
