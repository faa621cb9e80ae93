/*
 * A static registry linking quest ids to LeActive items and to their reactivation and
 * preactivation times, with yes-or-no queries over those maps. Collection quests are matched to
 * LeActive items by rewriting their id, and their purchase state is read from
 * LeActive.purchasedLeActives. The nested listener parses a server response's activated and
 * initialized quest lists and wraps them in a Runnable that Game runs after loading. That Runnable
 * activates the listed quests, sets dependency counts on the initialized ones, and then runs
 * Quest.activateInitialQuests. dispose empties all three maps.
 */
package com.draviria.monstercastle.db.quests;

import com.draviria.backend.GameResponse;
import com.draviria.backend.GameServerNotifier;
import com.draviria.monstercastle.Game;
import com.draviria.monstercastle.db.AssetHelper;
import com.draviria.monstercastle.db.LeActive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class LeActiveQuest
{						
	/**
	 * All three maps are keyed by quest id and shared statically until dispose clears them.
	 */
	public static HashMap<String, LeActive> questLeActiveItems = new HashMap<String, LeActive>();
	public static HashMap<String,Long> questReActivationTimes = new HashMap<String, Long>();
	public static HashMap<String, Long> questPreActivationTimes = new HashMap<String, Long>();
	
	public static void dispose()
	{
		questReActivationTimes.clear();
		questPreActivationTimes.clear();
		questLeActiveItems.clear();
	}
		
	/**
	 * Only whether a time is recorded matters; the stored value is never compared with a clock.
	 * This is the exact opposite of isLeActivatedQuestAndForever.
	 */
	public static boolean isExpiredForUser(Quest quest)
	{
		Long reactivationEndtime = questReActivationTimes.get(quest.id);
		return (reactivationEndtime == null);
	}
	
	public static boolean isLeActivatedQuestAndForever(Quest quest)
	{
		Long reactivationEndtime = questReActivationTimes.get(quest.id);
		return (reactivationEndtime != null);
	}
	
	public static boolean isLePreActivatedQuest(Quest quest)
	{
		Long preActivationStartTime = questPreActivationTimes.get(quest.id);
		return (preActivationStartTime != null);
	}
	
	/**
	 * True when the quest maps to a collection item that is absent from purchasedLeActives;
	 * isLeActivatedCollection is true in the purchased case, and both are false for non-collection
	 * quests.
	 */
	public static boolean showChicletInCollectionQuestPopup(Quest quest)
	{
		LeActive collectionLeActive = getCollectionLeActiveFromQuest(quest);
		return (collectionLeActive != null && LeActive.purchasedLeActives.get(collectionLeActive.leactiveid) == null);
	}
	
	public static boolean isLeActivatedCollection(Quest quest)
	{
		LeActive collectionLeActive = getCollectionLeActiveFromQuest(quest);
		return (collectionLeActive != null && LeActive.purchasedLeActives.get(collectionLeActive.leactiveid) != null);
	}
	
	public static LeActive getCollectionLeActiveFromQuest(Quest quest)
	{
		// For example, "collection_dragons" yields "dragons", which becomes "dragons_collection"
		// and is then lowercased for the lookup. Ids without the prefix return null.
		String collectionPrefix = "collection_";
		if(!quest.id.startsWith(collectionPrefix))
		{
			return null;
		}
		String collectionName = quest.id.split(collectionPrefix)[1] + "_collection"; 
		LeActive collectionLeActive = LeActive.collectionLeActiveItems.get(collectionName.toLowerCase(Locale.ENGLISH));
		return collectionLeActive;
	}
	
	public static Runnable getRunnableForActivatingQuests(final int leActiveId, final String[] questsToBeActivated, final List<String> questsToBeInitialized,
			final List<Integer> countsToBeInitialized) 
	{
		// Unknown quest ids are skipped. countsToBeInitialized must be index-aligned with
		// questsToBeInitialized. activateInitialQuests runs even when both lists are empty or
		// null.
		Runnable runnable = new Runnable() 
		{
			@Override
			public void run() 
			{
				if(questsToBeActivated != null && questsToBeActivated.length > 0)
				{
					for(String questId: questsToBeActivated)
					{
						Quest quest = AssetHelper.getQuest(questId);
						if(quest != null) quest.activate();
					}
				}					
				if(questsToBeInitialized != null && questsToBeInitialized.size() > 0)
				{
					for(int i=0; i< questsToBeInitialized.size(); i++)
					{
						String questId = questsToBeInitialized.get(i);
						Quest quest = AssetHelper.getQuest(questId);
						if (quest != null)
						{
							quest.setNumberOfDependsOnQuestCompleted(countsToBeInitialized.get(i));
							Quest.addToInitializedQuest(quest);
						}
					}
				}
				Quest.activateInitialQuests();
			}
		};
		return runnable;
	}
	
	public static boolean canBeReactivated(Quest quest)
	{
		LeActive leActive = questLeActiveItems.get(quest.id);
		// Reactivation needs a mapped item whose ispreactive flag is 0 and which reports itself
		// available.
		return (leActive != null && leActive.ispreactive == 0 && leActive.isAvailable());
	}
	
	public static LeActive getLeActive(Quest quest)
	{
		return questLeActiveItems.get(quest.id);
	}
	
	
	/**
	 * Handles the server reply for one LeActive id; a failed request is ignored.
	 */
	public static class LeActivationResponseListener implements GameServerNotifier
	{
		int leActiveId;
		public LeActivationResponseListener(int activeId)
		{
			this.leActiveId = activeId;
		}

		@Override
		public void onGameServerRequestFailure()
		{
		}

		@Override
		public void onGameServerResponse(GameResponse response) 
		{
			try
			{
				if(response != null && !response.equals(""))
				{
					String[] questsToBeActivated = null;
					String questsAndCountsToBeInitialized[] = null;
					List<String> questsToBeInitialized = new ArrayList<String>();
					List<Integer> countsToBeInitialized = new ArrayList<Integer>();
					Set<String> keys = response.getParameters().keySet();
					for(String key : keys) 
					{
						// Keys are compared with the lowercased QuestStatus names; each matching
						// value is a comma-separated list.
						if(key.equals(QuestStatus.ACTIVATED.toString().toLowerCase(Locale.ENGLISH)))
						{
							questsToBeActivated = ((String)response.getParameters().get(key)).split(",");
						}
						if(key.equals(QuestStatus.INITIALIZED.toString().toLowerCase(Locale.ENGLISH)))
						{
							questsAndCountsToBeInitialized = ((String)response.getParameters().get(key)).split(",");
						}
					}
					// Every initialized entry is parsed; an empty value yields no initialized
					// quests.
					if(questsAndCountsToBeInitialized != null && questsAndCountsToBeInitialized.length > 0
							&& !questsAndCountsToBeInitialized[0].isEmpty())
					{
						// Each entry is "questId:count", so "q12:3" adds id "q12" with count 3. An
						// entry without ":" or with a non-numeric count throws, and the catch
						// below only prints the trace, so no Runnable is scheduled.
						for (String questAndCount : questsAndCountsToBeInitialized)
						{
							String splitNameAndCount[] = questAndCount.split(":");
							questsToBeInitialized.add(splitNameAndCount[0]);
							countsToBeInitialized.add(Integer.parseInt(splitNameAndCount[1]));
						}
					}	
					Runnable runnable = getRunnableForActivatingQuests(leActiveId, questsToBeActivated, questsToBeInitialized, countsToBeInitialized);
					// Deferred, so the quests change only after game loading has finished.
					Game.setRunnableAfterLoading(runnable);
				}
			}catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}

		@Override
		public String updateUserAssetIdInUrl(String arg0) {
			return arg0;
		}
	}
}
