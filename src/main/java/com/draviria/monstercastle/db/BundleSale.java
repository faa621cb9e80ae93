/*
 * Holds a timed bundle sale from bundle_sales and decides whether to offer it.
 * getBundleSaleTobeShown runs isPurchasable on every row, checking server time, stored
 * preferences, payer status, level and past purchases. It returns the first row whose popup is
 * due, with its START or END event set. A sale becomes a Plan of four fixed resource items, and
 * the parsed times, plan, sale type and colour parts are each cached per instance on first use.
 */
package com.draviria.monstercastle.db;

import com.badlogic.gdx.graphics.Color;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.general.Config;
import com.draviria.general.GamePreference;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.stage.GameStage;
import com.draviria.monstercastle.themes.Theme;
import com.draviria.monstercastle.ui.BundleSaleIcon;
import com.draviria.monstercastle.user.User;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@DatabaseTable(tableName = "bundle_sales")
public class BundleSale extends BaseDaoEnabled<BundleSale, Integer> {
	@DatabaseField(id = true)
	public int bundlesaleid;

	@DatabaseField()
	public String assetid;

	@DatabaseField()
	public int resourceCrystal;

	@DatabaseField()
	public int resourceSilver;

	@DatabaseField()
	public int resourceGold;

	@DatabaseField()
	public int resourceLp;

	@DatabaseField()
	public String salePrice;

	@DatabaseField()
	public String oldPrice = "10";

	@DatabaseField()
	public int maxCount = 1;

	@DatabaseField()
	public String startTime;

	@DatabaseField()
	public String endTime;

	@DatabaseField()
	public String imageName;

	@DatabaseField()
	public String title;

	@DatabaseField()
	public String text;

	@DatabaseField()
	public String lastDayTitle;

	@DatabaseField()
	public String lastDayText;

	@DatabaseField(columnName = "bgimage")
	public String bgimage;

	@DatabaseField(columnName = "color")
	public String color;

	/**
	 * getTextColor fills this array. The getRed, getGreen, getBlue and getAlpha getters read it
	 * directly, so getTextColor has to run before them.
	 */
	private String[] colors = null;

	@DatabaseField()
	public int levelDependency;

	@DatabaseField()
	public String questDependency;

	@DatabaseField()
	public String targetUsers;

	@DatabaseField()
	public int packDuration; // in seconds

	@DatabaseField()
	public int popupInterval; // in seconds

	@DatabaseField()
	public String marketid;

	@DatabaseField()
	public String themeid;

	/**
	 * Holds startTime and endTime parsed to seconds. Null means not parsed yet; 0 means the value
	 * was missing or could not be parsed.
	 */
	private Long purchaseStartTimeInt;
	private Long endTimeInt;

	public Collection.DAY_EVENT event;
	private static final String PAYERS = "1";
	private static final String NON_PAYERS = "0";
	private static final String ALL = "2";
	private BundleSaleType saleType;

	public Plan plan;

	public BundleSale() {
		this.plan = null;
	}

	/**
	 * A sale is valid if its themeid starts with "theme", or if its assetid either resolves
	 * through AssetHelper or carries the LeActive prefix.
	 */
	public boolean isValidBundleSale() {
		if (this.themeid != null && this.themeid.startsWith("theme")) {
			return true;
		}
		if (this.assetid != null) {
			Asset asset = AssetHelper.getAsset(this.assetid);
			if (asset != null || this.assetid.startsWith(LeActive.PREFIX)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds the plan once and caches it. Items come in the order LP, silver, gold, crystal, each
	 * with its column quantity. Cost is parsed from salePrice, and Double.parseDouble throws if
	 * that value is null or not numeric.
	 */
	public Plan getPlan() {
		if (plan == null) {
			plan = new Plan(this.bundlesaleid, this.title, this.text, 0.0);
			plan.planItems = new ArrayList<PlanItem>();
			PlanItem itemGold = new BundleSalePlanItem(-1, plan, new Resource(ResourceType.GOLD.toString()), this.resourceGold);
			PlanItem itemCrystal = new BundleSalePlanItem(-1, plan, new Resource(ResourceType.CRYSTAL.toString()), this.resourceCrystal);
			PlanItem itemSilver = new BundleSalePlanItem(-1, plan, new Resource(ResourceType.SILVER.toString()), this.resourceSilver);
			PlanItem itemLp = new BundleSalePlanItem(-1, plan, new Resource(ResourceType.LP.toString()), this.resourceLp);
			plan.planItems.add(itemLp);
			plan.planItems.add(itemSilver);
			plan.planItems.add(itemGold);
			plan.planItems.add(itemCrystal);
			plan.marketid = this.marketid;
			plan.assetid = this.assetid;
			plan.cost = Double.parseDouble(this.salePrice);
		}
		return plan;
	}

	/**
	 * Its values ignore the projected level, so the bundle always grants exactly its stored
	 * quantity.
	 */
	private static class BundleSalePlanItem extends PlanItem {
		public BundleSalePlanItem(int id, Plan plan, Resource resource, int quantity) {
			super(id, plan, resource, quantity);
		}

		@Override
		public int updatedValue(int projectedLevel) {
			return this.quantity;
		}

		@Override
		public int updatedValueWithoutSale(int projectedLevel) {
			return this.quantity;
		}
	}

	/**
	 * Date.parse returns milliseconds, and dividing by 1000 gives seconds. For example, 1,500,000
	 * ms is cached as 1,500. A null or unparsable endTime is cached as 0.
	 */
	public long getEndTime() {
		if (endTimeInt != null)
			return endTimeInt;

		if (endTime != null) {
			try {
				endTimeInt = Date.parse(endTime) / 1000;
				return endTimeInt;
			} catch (Exception e) {

			}
		}
		endTimeInt = 0L;
		return endTimeInt;
	}

	public long getPurchaseStartTime() {
		if (purchaseStartTimeInt != null) {
			return purchaseStartTimeInt;
		}

		if (purchaseStartTimeInt == null) {
			try {
				purchaseStartTimeInt = Date.parse(startTime) / 1000;
				return purchaseStartTimeInt;
			} catch (Exception e) {

			}
		}

		purchaseStartTimeInt = 0L;
		return purchaseStartTimeInt;
	}

	/**
	 * Returns title for START and lastDayTitle for END. The event has to be set first, because
	 * switching on a null enum throws NullPointerException.
	 */
	public String getTitle() {
		String title = null;
		switch (event) {
			case START:
				title = this.title;
				break;
			case END:
				title = this.lastDayTitle;
				break;
		}
		return title;
	}

	public String getDescription() {
		String text = null;
		switch (event) {
			case START:
				text = this.text;
				break;
			case END:
				text = this.lastDayText;
				break;
		}
		return text;
	}

	/**
	 * isPurchasable still runs on every row in query order, but only the first row that passes is
	 * kept. A query failure is printed and the method returns null.
	 */
	public static BundleSale getBundleSaleTobeShown() {
		
		Dao<BundleSale, Integer> dao = DbObjectCache.getDao(BundleSale.class, new Integer(1));
		BundleSale pack = null;
		try {
			List<BundleSale> packs = dao.queryForAll();
			boolean first = true;
			for (BundleSale p : packs) {
				if (p.isPurchasable()) {
					if(first){
						pack = p;
						first = false;
					}
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (pack != null) {
			pack.setPurchaseEvent();
		}
		return pack;
	}

	public void setPurchaseEvent() {
		if ((GameStage.getServerTime()) > getPackEndTime()) {
			this.event = Collection.DAY_EVENT.END;
		} else {
			this.event = Collection.DAY_EVENT.START;
		}
		return;
	}

	/**
	 * Returns true only when all of these hold: the time is inside the start–end window; the id is
	 * not in the "plans" preference; the theme or activation is not already owned; the user
	 * matches targetUsers and the level; and the popup is due.
	 */
	private boolean isPurchasable() {
		boolean shouldShowPopup = false;

			// check for start time and end time
			if ((GameStage.getServerTime()) >= getPurchaseStartTime() && (GameStage.getServerTime()) <= getEndTime()) {

				// is active
				GamePreference pref = GamePreference.getPreferences();
				// This is a substring test: the pack is skipped whenever its id text occurs
				// anywhere in the stored value.
				String prevoiusIds = pref.getString("plans", "");
				if (prevoiusIds.contains("" + this.bundlesaleid)) {
					return false;
				}

				// skip already bought themes
				if (this.getSaleType() == BundleSaleType.THEME && User.hasBoughtTheme(getTheme())) {
					return false;
				}

				// skip already activated
				if (this.getSaleType() == BundleSaleType.ACTIVATION && User.hasBoughtActivation(this.assetid)) {
					return false;
				}

				// is a target audience w.r.t paying/nonpaying
				if (!isTargettedUser()) {
					return false;
				}

				// is this user eligible w.r.t levelDependency
				if (!isLevelDependencyMet()) {
					return false;
				}

				// is the corresponding questDependency met
				if (!isQuestDependencyMet()) {
					return false;
				}

				// Checking timestamps and decide whether to show pack or not
				Long lastShownTime = pref.getLong(getLastShownTimeString(), 0);
				if (lastShownTime < getPackEndTime()) { // Checking only before the pack end time
					if ((GameStage.getServerTime()) - lastShownTime > this.popupInterval) {
						shouldShowPopup = true;
					}
					if (!shouldShowPopup && lastShownTime > 0) {
						setPurchaseEvent();
					}

					// This icon is constructed whenever the pack-end check passes, whether the
					// popup is due or not.
					BundleSaleIcon bundleSaleIcon = new BundleSaleIcon(this);
					
				}
			}
		return shouldShowPopup;
	}

	private boolean isLevelDependencyMet() {
		// A levelDependency of 0 means there is no level limit.
		if (this.levelDependency == 0 || UserResource.get(ResourceType.LEVEL) >= this.levelDependency) {
			return true;
		}
		return false;
	}

	private boolean isQuestDependencyMet() {
		return true;
	}

	/**
	 * "2" admits everyone, "0" admits only payer status 0, and "1" admits only payer status 1. Any
	 * other combination admits nobody, and a null targetUsers throws.
	 */
	private boolean isTargettedUser() {
		// for all users
		if (this.targetUsers.equals(BundleSale.ALL)) {
			return true;
		}
		// only for non-payers
		else if (this.targetUsers.equals(BundleSale.NON_PAYERS)) {

			if (Config.getPayerStatus() == 0) {
				return true;
			}
		} else if (this.targetUsers.equals(BundleSale.PAYERS)) {

			if (Config.getPayerStatus() == 1) {
				return true;
			}
		}

		return false;
	}

	/**
	 * The end is the first-shown time plus packDuration. For example, first shown at 10,000 with a
	 * duration of 86,400 gives 96,400. If no first-shown time is stored, the current server time
	 * is used instead, so the end stays packDuration ahead of now.
	 */
	public long getPackEndTime() {
		long packEndTime = -1;
		GamePreference prefs = GamePreference.getPreferences();
		Long packStartTime = prefs.getLong(this.getFirstShownTimeString(), 0);

		if (packStartTime == 0)
			packStartTime = GameStage.getServerTime();

		packEndTime = packStartTime + packDuration;
		return packEndTime;
	}

	/**
	 * These keys use getPlan().id, so calling either method builds the plan, and so parses
	 * salePrice.
	 */
	public String getLastShownTimeString() {
		return "bundleSale_" + this.getPlan().id + "_last_shown";
	}

	public String getFirstShownTimeString() {
		return "bundleSale_" + this.getPlan().id + "_first_shown";
	}

	public Theme getTheme() {
		if (this.themeid != null && this.themeid.startsWith("theme"))
			return Theme.getTheme(this.themeid);
		else
			return null;
	}

	/**
	 * Returns the theme name if there is a theme. Otherwise, for a prefixed id it returns the
	 * LeActive name, taking the text after the prefix as that LeActive's integer id. Otherwise it
	 * returns the asset's name.
	 */
	public String getName() {
		Theme theme = getTheme();
		if (theme != null)
			return theme.themeName;
		else if (this.assetid != null && this.assetid.startsWith(LeActive.PREFIX)) {
			String[] tokens = this.assetid.split(LeActive.PREFIX);
			LeActive leActive = LeActive.getLeActive(Integer.parseInt(tokens[1]));
			return leActive.getName();
		} else
			return AssetHelper.getAsset(this.assetid).name;
	}

	public String getId() {
		Theme theme = this.getTheme();
		return (theme != null) ? theme.themeid : this.assetid;
	}

	public float getRed() {
		return (Float.parseFloat(colors[0]) / 255);
	}

	public float getGreen() {
		return (Float.parseFloat(colors[1]) / 255);
	}

	public float getBlue() {
		return (Float.parseFloat(colors[2]) / 255);
	}

	public float getAlpha() {
		return (Float.parseFloat(colors[3]) / 255);
	}

	/**
	 * Splits color on '#' into red, green, blue and alpha values and scales each from 0–255 to
	 * 0–1. For example, "255#128#0#255" gives (1.0, about 0.502, 0.0, 1.0). The split is cached,
	 * so later changes to color are not picked up.
	 */
	public Color getTextColor() {
		if (colors == null) {
			colors = color.split("#");
		}
		return new Color(getRed(), getGreen(), getBlue(), getAlpha());
	}

	/**
	 * Cached after the first call. The type is THEME if getTheme finds a theme, ACTIVATION for
	 * LeActive-prefixed asset ids, and ASSET otherwise.
	 */
	public BundleSaleType getSaleType() {
		if (this.saleType != null)
			return this.saleType;

		this.saleType = this.getTheme() != null ? BundleSaleType.THEME : (assetid.startsWith(LeActive.PREFIX) ? BundleSaleType.ACTIVATION : BundleSaleType.ASSET);
		return this.saleType;

	}

	public enum BundleSaleType {
		ASSET, THEME, ACTIVATION
	}

}
