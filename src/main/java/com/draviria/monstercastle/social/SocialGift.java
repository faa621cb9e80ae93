/*
 * Describes a gift that can be sent to neighbors, stored as an ORMLite row in social_gifts and
 * loaded once into a static list shared by all lookups. The gift's name picks the resource it
 * credits. Optional start and end dates, parsed and cached in seconds, decide whether the gift is
 * valid now. getSocialGift and getDefaultGift search the cached list, and dispose drops it so the
 * next lookup reloads from AssetHelper.
 */
package com.draviria.monstercastle.social;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.monstercastle.Game;
import com.draviria.monstercastle.assets.GameAssetManager;
import com.draviria.monstercastle.db.AssetHelper;
import com.draviria.monstercastle.db.GameParameter;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.stage.GameStage;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@DatabaseTable(tableName = "social_gifts")
public class SocialGift extends BaseDaoEnabled<SocialGift, Integer> {
	private final static String CRYSTAL = "crystal";
	private final static String GOLD = "gold";
	private final static String SILVER = "silver";
	private final static String LOVEPOTION = "lp";
	@DatabaseField(columnName="social_gift_id", id=true)
	public int id;
	@DatabaseField
	public String name;
	@DatabaseField
	public int quantity=1;
	@DatabaseField(columnName="start_date")
	public String startDate=null;
	@DatabaseField(columnName="end_date")
	public String endDate=null;
	@DatabaseField(columnName= "expiry_time")
	public long expiryTime;
	/**
	 * Parsed caches of startDate and endDate, not stored columns: null means not parsed yet, 0
	 * means missing or unparsable.
	 */
	private Long startDateInt = null;
	private Long endDateInt = null;
	@DatabaseField(columnName="description")
	private String description;
	@DatabaseField(columnName="image_name")
	public String imageName = null;
	private GameAssetManager.TextureAsset marketAsset;
	
	public static enum SocialGiftType
	{
		RESOURCE,
	}
	
	public SocialGift(){}
	
	public SocialGift(String name, int quantity, String type, String endDate, String imageName)
	{
		this.name=name;
		this.quantity=quantity;
		this.endDate=endDate;
		this.imageName=imageName;
	}
	
	public SocialGift(String name, int quantity, String type)
	{
		// Passes an empty end date and image name; an empty end date makes Date.parse throw, so it
		// caches as 0, which means no end.
		this(name,quantity,type,"","");
	}
	
	public static List<SocialGift> allSocialGifts=null;
	/**
	 * Loads lazily on the first call; later calls return the same list until dispose.
	 */
	public static List<SocialGift> getSocialGifts()
	{
		if(allSocialGifts==null)
			allSocialGifts = AssetHelper.getAllSocialGifts();
		return allSocialGifts;
	}
	
	public static void dispose()
	{
		// Clears the shared list before dropping it, so any caller still holding it sees it empty.
		if(allSocialGifts!=null)
			allSocialGifts.clear();
		allSocialGifts=null;
	}
	
	public GameAssetManager.TextureAsset getMarketAsset() {
		if(marketAsset==null);
		return marketAsset;
	}

	public String getImagePath()
	{
		// Collapses doubled slashes: a storage path ending in '/' gives 'base//resources/x.png',
		// which becomes 'base/resources/x.png'.
		return (Game.storagePath+"/resources/"+imageName).replaceAll("//", "/");
	}
	
	public void credit()
	{
		ResourceType resType = getResourceType();
		UserResource.add(resType, quantity);
	}
	
	public String getDescription()
	{
		// Falls back to quantity and name, so 50 and gold give '50 gold'.
		if(description==null||description.equals(""))
			return quantity+" "+name ;
		else
			return description;
	}
	
	public String getName()
	{
		return name;
	}
	
	public long getStartTime()
	{
		if(startDateInt!=null)
			return startDateInt;
		if(startDate!=null)
		{
			try	{
				// Date.parse gives milliseconds since the epoch, turned into seconds here; a
				// failure falls through and caches 0, so a bad date is never parsed again.
				startDateInt = Date.parse(startDate)/1000;
				return startDateInt;
			} catch (Exception exp){
			}
		}
		startDateInt=0l;
		return startDateInt;
	}
	
	public long getEndTime()
	{
		if(endDateInt!=null)
			return endDateInt;
		if(endDate!=null)
		{
			try	{
				endDateInt = Date.parse(endDate)/1000;
				return endDateInt;
			} 
			catch (Exception exp)
			{}
		}
		endDateInt=0l;
		return endDateInt;
	}
	
	
	public Map<ResourceType,Integer> getResourceDiff()
	{
		Map<ResourceType,Integer> diffMap = new HashMap<ResourceType, Integer>();
		diffMap.put(getResourceType(), quantity);
		return diffMap;
	}

	/**
	 * Matches the name case-insensitively to one of four resources; any other name, or null,
	 * returns null.
	 */
	private ResourceType getResourceType() {
		ResourceType resType=null;
		if(name!=null)
		{
			if(GOLD.equalsIgnoreCase(name))
				resType = ResourceType.GOLD;
			else if(SILVER.equalsIgnoreCase(name))
				resType = ResourceType.SILVER;
			else if(CRYSTAL.equalsIgnoreCase(name))
				resType = ResourceType.CRYSTAL;
			else if(LOVEPOTION.equalsIgnoreCase(name))
				resType = ResourceType.LP;
		}
		
		return resType;
	}
	
	public SocialGiftType getSocialGiftType()
	{
		return SocialGiftType.RESOURCE;
	}

	public boolean isValid() {
		long expiry = getEndTime();
		long now = GameStage.getServerTime();
		// An end time of 0 means no end, and the start is then ignored; otherwise now must lie
		// strictly between start and end. A gift whose name maps to no resource is never valid.
		boolean valid = getResourceType()!=null && (expiry==0||(now>getStartTime()&&now<expiry));
		return valid;
	}
	
	public static SocialGift getSocialGift(String productName, int productQuantity) {
		List<SocialGift> gifts = getSocialGifts();
		SocialGift socialGift = null;
		for(SocialGift sg : gifts)
		{
			// Takes the first gift whose name matches case-insensitively and whose quantity is
			// equal; the result is null if none matches.
			if(sg.name.equalsIgnoreCase(productName) && sg.quantity == productQuantity)
			{
				socialGift = sg;
				break;
			}
		}
		return socialGift;
	}
	
	public static SocialGift getDefaultGift() {
		List<SocialGift> gifts = getSocialGifts();
		// The id comes from the game parameters; null is returned if no loaded gift has that id.
		int defaultGiftId = GameParameter.getDefaultGiftId();
		SocialGift defaultSocialGift = null;
		for(SocialGift sg : gifts)
		{
			if(sg.id == defaultGiftId)
			{
				defaultSocialGift = sg;
				break;
			}
		}
		return defaultSocialGift;
	}
		
}
