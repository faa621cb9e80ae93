/*
 * Stores a starter pack offer as an ORMLite row and decides whether and how to show it to the
 * current user. getStarterPackTobeShown loads every pack, runs the purchasability checks on each,
 * and returns the first one that passes, with its event set. Purchasability combines the stored
 * purchase window, a per-user show history in UserDataWrapper.userStarterPackMap, payer targeting,
 * a level requirement and a popup interval. The event then chooses between normal and last-day
 * title and text. getPlan turns the four resource amounts into a purchasable Plan with fixed
 * quantities.
 */
package com.draviria.monstercastle.db;

import com.badlogic.gdx.Gdx;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.general.Config;
import com.draviria.general.GamePreference;
import com.draviria.monstercastle.Game;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.stage.GameStage;
import com.draviria.monstercastle.ui.StarterPackIcon;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@DatabaseTable(tableName = "starter_packs")
public class StarterPack extends BaseDaoEnabled<StarterPack, Integer>
{
    @DatabaseField(id=true)
    public int id;
    @DatabaseField
    public String marketid;
    @DatabaseField
    public String title;
    @DatabaseField
    public String text;
    @DatabaseField
    public String salePrice;
    @DatabaseField
    public String oldPrice = "10";
    @DatabaseField
    public String startTime;
    @DatabaseField
    public String endTime;
    private Long endTimeInt;
    private Long purchaseStartTimeInt;
    @DatabaseField
    public int popupInterval;
    @DatabaseField
    public int levelDependency;
    @DatabaseField
    public String questDependency;
    @DatabaseField
    public int packDuration;
    @DatabaseField
    public int resourceGold;
    @DatabaseField
    public int resourceCrystal;
    @DatabaseField
    public int resourceLp;
    @DatabaseField
    public int resourceSilver;
    /**
     * Holds one of the PAYERS, NON_PAYERS or ALL codes below.
     */
    @DatabaseField
    public String targetUsers;
    @DatabaseField
    public String lastDayText;
    @DatabaseField
    public String lastDayTitle;
    @DatabaseField
    public String imageName;

    public Plan plan = null;
    private static final String PAYERS = "1";
    private static final String NON_PAYERS = "0";
    private static final String ALL = "2";

    /**
     * Chosen by setPurchaseEvent and read by getTitle and getDescription, so one of those setters
     * must run before text is requested.
     */
    public Collection.DAY_EVENT event;

    public StarterPack()
    {
    }

    public Plan getPlan()
    {

        // Built once and cached in the public field, so later edits to the resource fields or
        // salePrice do not change an already built plan.
        if(plan == null)
        {
            plan = new Plan(id, title,text, 0.0);
            plan.planItems = new ArrayList<PlanItem>();

            // Items use id -1 and the StarterPackPlanItem subclass, so the quantities stay exactly
            // as stored.
            PlanItem gold = new StarterPackPlanItem(-1,plan,new Resource(ResourceType.GOLD.toString()),resourceGold);
            PlanItem crystal = new StarterPackPlanItem(-1,plan,new Resource(ResourceType.CRYSTAL.toString()),resourceCrystal);
            PlanItem silver = new StarterPackPlanItem(-1,plan,new Resource(ResourceType.SILVER.toString()),resourceSilver);
            PlanItem lp = new StarterPackPlanItem(-1,plan,new Resource(ResourceType.LP.toString()),resourceLp);

            plan.planItems.add(lp);
            plan.planItems.add(silver);
            plan.planItems.add(gold);
            plan.planItems.add(crystal);

            plan.marketid = marketid;
            // salePrice must be numeric text: "4.99" gives a cost of 4.99, and non-numeric text
            // makes Double.parseDouble throw.
            plan.cost = Double.parseDouble(salePrice);
        }

        return plan;
    }

    public String getImagePath()
    {
        return Game.storagePath + "/starter_packs/" + imageName;
    }

    // Parsed end time in seconds, cached; 0 when missing or unparsable
    public long getEndTime()
    {
        if (endTimeInt != null)
        {
            return endTimeInt;
        }
        if (endTime != null) {
            try {
                // Date.parse returns milliseconds, so dividing by 1000 gives seconds for
                // comparison with the server time.
                endTimeInt = Date.parse(endTime) / 1000;
                return endTimeInt;
            } catch (Exception ignore) {}
        }
        endTimeInt = 0L;
        return endTimeInt;
    }

    // Parsed start time in seconds, cached; 0 when unparsable
    public long getPurchaseStartTime()
    {
        if (purchaseStartTimeInt != null)
        {
            return purchaseStartTimeInt;
        }
        if (purchaseStartTimeInt == null)
        {
            try {
                purchaseStartTimeInt = Date.parse(startTime) / 1000;
                return purchaseStartTimeInt;
            } catch (Exception ignore) {}
        }
        purchaseStartTimeInt = 0L;
        return purchaseStartTimeInt;
    }

    public String getTitle()
    {
        // Returns null for any event other than END or START.
        switch (event)
        {
            case END:
                return lastDayTitle;
            case START:
                return this.title;
        }
        return null;
    }

    public String getDescription()
    {
        switch (event)
        {
            case END:
                return lastDayText;
            case START:
                return this.text;
        }
        return null;
    }

    public static StarterPack getStarterPackTobeShown()
    {

        Dao dao = DbObjectCache.getDao(StarterPack.class, 1);
        Boolean found = false;
        StarterPack sp = null;
        try
        {
            List<StarterPack> packs = dao.queryForAll();
            // isPurchasable is the left operand, so it runs for every pack, with its side effects;
            // only the first pack that passes is kept.
            for(StarterPack starterPack : packs)
            {
                if(starterPack.isPurchasable() && found == false)
                {
                    found = true;
                    sp = starterPack;
                }
            }
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        if(sp != null)
        {
            // Sets the event here so that getTitle and getDescription work on the returned pack.
            sp.setPurchaseEvent();
        }
        return sp;
    }

    public void setPurchaseEvent()
    {
        // A pack first shown at 1000 with packDuration 500 switches to END once the server time
        // passes 1500.
        if(GameStage.getServerTime() > getPackEndTime())
        {
            event = Collection.DAY_EVENT.END;
        }
        else
        {
            event = Collection.DAY_EVENT.START;
        }

    }


    private boolean isPurchasable()
    {
        boolean purchasable = false;
        // Packs whose id appears in the "plans" preference text are skipped. isQuestDependencyMet
        // runs before the map lookup below, which guarantees that an entry exists for this id.
        if (GameStage.getServerTime() >= getPurchaseStartTime() && GameStage.getServerTime() <= getEndTime() && Gdx.graphics.isGL20Available() && !GamePreference.getPreferences().getString("plans", "").contains("" + id) && isTargettedUser() &&  isLevelDependencyMet() && isQuestDependencyMet())
        {
            Long lastShownTime =  UserDataWrapper.userStarterPackMap.get((long)this.id).lastShownTime;
            // Only packs whose personal window has not yet closed get an icon. The popup also
            // needs the interval to have passed: with a last show at 5000, an interval of 3600 and
            // a current time of 8700, the gap is 3700, so the pack is purchasable.
            if (lastShownTime < getPackEndTime())
            {
                if (GameStage.getServerTime() - lastShownTime > this.popupInterval) {
                    purchasable = true;
                }
                setPurchaseEvent();
                // The icon is created whenever the window is still open, even when the popup
                // interval has not yet passed.
                new StarterPackIcon(this);
            }
        }
        return purchasable;
    }

    private boolean isLevelDependencyMet()
    {
        return levelDependency == 0 || UserResource.get(ResourceType.LEVEL) >= levelDependency;
    }

    public boolean isQuestDependencyMet()
    {
        // Passes only when the user's starter pack map has an entry for this pack's id.
        if(UserDataWrapper.userStarterPackMap.containsKey((long)this.id))
        {
            return true;
        }
        return false;
    }

    private boolean isTargettedUser()
    {
        if(targetUsers.equals(ALL))
        {
            return true;
        }
        if(targetUsers.equals(NON_PAYERS))
        {
            // A status of 0 marks a non-payer and 1 marks a payer.
            return Config.getPayerStatus() == 0;
        }
        if(targetUsers.equals(PAYERS))
        {
            return Config.getPayerStatus() == 1;
        }
        // Unknown target values are shown to everyone
        return true;
    }

    // Plan item whose quantity is fixed regardless of level or sale
    private static class StarterPackPlanItem extends PlanItem
    {
        public StarterPackPlanItem(int id, Plan plan, Resource resource, int quantity)
        {
            super(id, plan, resource, quantity);
        }

        @Override
        public int updatedValue(int resourceQty)
        {
            return quantity;
        }

        @Override
        public int updatedValueWithoutSale(int resourceQty)
        {
            return quantity;
        }
    }
    public long getPackEndTime()
    {
        // Expects a map entry for this id. A firstShownTime of 0 means the pack has never been
        // shown, so its window is measured from now: with a server time of 2000 and a duration of
        // 300, the end is 2300.
        Long packStartTime = UserDataWrapper.userStarterPackMap.get((long)this.id).firstShownTime;
        if(packStartTime == 0)
        {
            packStartTime = GameStage.getServerTime();
        }
        return packStartTime + this.packDuration;
    }

    public String getLastShownTimeString()
    {
        // Builds the plan if needed. A plan id of 3 gives the key "starterPack_3_last_shown".
        return "starterPack_" + getPlan().id + "_last_shown";
    }

    public String getFirstShownTimeString()
    {
        return "starterPack_" + getPlan().id + "_first_shown";
    }
}
