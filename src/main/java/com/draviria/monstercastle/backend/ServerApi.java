/*
 * Turns game objects into url parameters and queues one request per call. takeAction sorts its
 * arguments by type, while the helper methods build their own Params; all of them meet in send,
 * which needs setSyncManager and a user id first. Answers reach the caller through a Task wrapper
 * registered in the shared tasks set, so clearing that set silences every request still in flight.
 * SocialServerApi uses the same send and Params.
 */
package com.draviria.monstercastle.backend;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import com.draviria.Log.Log;
import com.draviria.backend.GameResponse;
import com.draviria.backend.GameServerNotifier;
import com.draviria.backend.ServerAction;
import com.draviria.backend.ServerSyncManager;
import com.draviria.general.BaseActor;
import com.draviria.general.Config;
import com.draviria.monstercastle.actors.Boundary;
import com.draviria.monstercastle.actors.Monster;
import com.draviria.monstercastle.actors.NeighborGift;
import com.draviria.monstercastle.actors.Room;
import com.draviria.monstercastle.db.LeActive;
import com.draviria.monstercastle.db.UserStarterPack;
import com.draviria.monstercastle.db.quests.QuestTask;
import com.draviria.monstercastle.db.quests.LeActiveQuest;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.inventory.InventoryRoom;
import com.draviria.monstercastle.slots.SlotRoom;
import com.draviria.monstercastle.slots.SlotSpinner;
import com.draviria.monstercastle.social.KiwiNetwork.KiwiNetworkRequestHandler;
import com.draviria.monstercastle.social.SocialGift;
import com.draviria.monstercastle.social.SocialNetworkName;
import com.draviria.monstercastle.themes.Theme;
import com.draviria.monstercastle.user.User;
import com.draviria.social.data.PendingSocialGift;
import com.draviria.social.data.PendingSocialNeighbor;
import com.draviria.social.data.PendingSocialRequest;
import com.draviria.social.data.SocialFriend;
import com.draviria.social.data.SocialNeighbor;
import com.draviria.social.data.SocialUser;

/**
 * Reports what the player does to the game server. Each call becomes one GET url,
 * {@code <server>/action/<action>?user_id=<id>&<parameters>}, queued in the ServerSyncManager,
 * which sends it (batched) and hands the answer to the notifier given. Parameters: an actor gives
 * {@code user_asset_id, asset_id, asset_state_id, xpos, ypos}, a room also its state start time and banked
 * coins; a monster gives its rooms, babynated ages and placement time (the rooms it is in now: 0, empty or
 * "empty" for none, as the park reads them back); a resource
 * map gives {@code diff_<resource>}; a trailing {@code true} adds the absolute resources
 * {@code abs_<resource>}; strings are named per action; a quest task gives {@code questtask_id, count},
 * a user's starter pack {@code userstarterpack_id, first_shown_time, last_shown_time}; other objects
 * give {@code <class>_id}.
 */
public class ServerApi {

	/** How often (ms) the absolute resources are reported while playing. */
	public static long ABS_RESOURCES_INTERVAL = 300000;

	/** Requests whose answers are still awaited; a park that is left clears them so late answers are dropped. */
	public static final Set<GameServerNotifier> tasks = Collections.synchronizedSet(new HashSet<GameServerNotifier>());

	/**
	 * Null until setSyncManager is called; send drops every action until then.
	 */
	private static ServerSyncManager syncManager;
	/**
	 * Zero means the interval clock has not started; disposeOnFinish resets it to zero.
	 */
	private static long lastAbsResourcesTime = 0;

	/**
	 * Names for string arguments by position. Unlisted actions, or extra strings, use value_<n>: a
	 * third string for PURCHASE_PLAN_FAILURE becomes value_2.
	 */
	private static final Map<ServerAction, String[]> STRING_PARAMS = new HashMap<ServerAction, String[]>();
	static {
		STRING_PARAMS.put(ServerAction.JAM_POPUP, new String[] { "source", "response", "asset_id", "quest_id", "activity_id" });
		STRING_PARAMS.put(ServerAction.PURCHASE_PLAN, new String[] { "payload_0", "payload_1", "payload_2", "payload_3",
				"market_id", "package_name", "purchase_token", "notification_id", "purchase_time", "reference_id" });
		STRING_PARAMS.put(ServerAction.PURCHASE_PLAN_FAILURE, new String[] { "order_id", "reason" });
		STRING_PARAMS.put(ServerAction.UPDATE_USER_STARTER_PACK, new String[] { "status" });
	}

	public static void setSyncManager(ServerSyncManager manager) {
		syncManager = manager;
	}

	/**
	 * Reports one action. The arguments are the objects the action is about, in any order: the
	 * first GameServerNotifier among them gets the answer.
	 */
	public static void takeAction(ServerAction action, Object... args) {
		Params params = new Params();
		GameServerNotifier notifier = null;
		int strings = 0;
		// Each argument is tested against the types below in order, and the first matching branch
		// decides its parameters.
		for (int i = 0; i < args.length; i++) {
			Object arg = args[i];
			// Nulls are skipped without being counted, so JAM_POPUP with ("a", null, "b") sends
			// source=a and response=b.
			if (arg == null) {
				continue;
			}
			// A notifier may also be an actor or another object, and it is still turned into
			// parameters below.
			if (notifier == null && arg instanceof GameServerNotifier) {
				notifier = (GameServerNotifier) arg;
			}
			if (arg instanceof BaseActor) {
				addActor(params, (BaseActor) arg);
			} else if (arg instanceof Monster) {
				addMonster(params, (Monster) arg);
			} else if (arg instanceof Map) {
				addResources(params, "diff_", (Map<?, ?>) arg);
			} else if (arg instanceof Boolean) {
				// Only a true last argument adds the abs_ resources. Any other Boolean is sent as
				// new_session for RESOURCES_DIFF, or as flag otherwise.
				if (i == args.length - 1 && (Boolean) arg) {
					addResources(params, "abs_", UserResource.getResources());
				} else {
					params.add(action == ServerAction.RESOURCES_DIFF ? "new_session" : "flag", arg);
				}
			} else if (arg instanceof String) {
				String[] names = STRING_PARAMS.get(action);
				params.add(names != null && strings < names.length ? names[strings] : "value_" + strings, arg);
				strings++;
			} else if (arg instanceof Number) {
				// Every Number uses the same name, so two numbers give two parameters with one
				// name.
				params.add(action == ServerAction.LEVEL_UPDATE ? "level" : "value", arg);
			} else if (arg instanceof Collection) {
				// Each element becomes its idOf value, and all are sent as one comma-joined ids
				// parameter.
				CommaList<Object> ids = new CommaList<Object>();
				for (Object o : (Collection<?>) arg) {
					ids.add(idOf(o));
				}
				params.add("ids", ids);
			} else if (arg instanceof QuestTask) {
				params.add("questtask_id", ((QuestTask) arg).getId()).add("count", ((QuestTask) arg).currentQuantity);
			} else if (arg instanceof UserStarterPack) {
				UserStarterPack pack = (UserStarterPack) arg;
				params.add("userstarterpack_id", pack.starterPackId).add("first_shown_time", pack.firstShownTime).add("last_shown_time", pack.lastShownTime);
			} else if (!(arg instanceof GameServerNotifier)) {
				// Fallback for other types: the lowercased simple class name plus _id, with the
				// value taken from idOf.
				params.add(arg.getClass().getSimpleName().toLowerCase(Locale.ENGLISH) + "_id", idOf(arg));
			}
		}
		send(action, params, notifier);
	}

	public static void applyTheme(Theme newTheme, Theme oldTheme) {
		// old_theme_index is left out when there was no previous theme.
		Params p = new Params().add("theme_index", newTheme.themeIndex).add("theme_id", newTheme.themeid);
		if (oldTheme != null) {
			p.add("old_theme_index", oldTheme.themeIndex);
		}
		send(ServerAction.APPLY_THEME, p, null);
	}

	public static void purchaseTheme(Theme theme) {
		Params p = new Params().add("theme_index", theme.themeIndex).add("theme_id", theme.themeid);
		send(ServerAction.PURCHASE_THEME, addResources(p, "diff_", UserResource.getDiffResources()), null);
	}

	public static void previewTheme(Theme theme) {
		send(ServerAction.PREVIEW_THEME, new Params().add("theme_index", theme.themeIndex).add("theme_id", theme.themeid), null);
	}

	public static void vaultAsset(Room room) {
		send(ServerAction.VAULT_ASSET, addActor(new Params(), room).add("vault_id", room.vaultId), room);
	}

	public static void unVaultAsset(Room room) {
		send(ServerAction.UNVAULT_ASSET, addActor(new Params(), room).add("vault_id", room.vaultId), room);
	}

	public static void addExtraSlots(InventoryRoom inventoryRoom) {
		Params p = addActor(new Params(), inventoryRoom).add("total_slots", inventoryRoom.totalSlots)
				.add("extra_slots", inventoryRoom.totalSlots - inventoryRoom.defaultSlots);
		send(ServerAction.ADD_EXTRA_SLOTS, addResources(p, "diff_", UserResource.getDiffResources()), inventoryRoom);
	}

	public static void slotSpin(SlotSpinner spinner, boolean isFreeSpin) {
		Params p = new Params().add("free", isFreeSpin).add("spinner", spinner.name);
		// The slot room's fields are sent only when the spinner is tied to one.
		if (spinner.slotMenu != null && spinner.slotMenu.slotRoom != null) {
			SlotRoom room = spinner.slotMenu.slotRoom;
			p.add("user_asset_id", room.getId()).add("free_used", room.freeSlotsUsed).add("current_date", room.lastUsedFreeSlot)
					.add("last", room.lastPlayedTime).add("days", room.daysPlayed);
		}
		if (spinner.finalParam != null) {
			p.add("gift_type", spinner.finalParam.giftType).add("gift_quantity", spinner.finalParam.giftQuantity);
		}
		send(ServerAction.SLOT_SPIN, addResources(p, "diff_", UserResource.getDiffResources()), null);
	}

	public static void onLeReActivation(LeActive leActive) {
		Params p = new Params().add("le_active_id", leActive.leactiveid);
		// The answer goes to a listener built with the same leactiveid.
		send(ServerAction.LE_REACTIVATION, addResources(p, "diff_", UserResource.getDiffResources()),
				new LeActiveQuest.LeActivationResponseListener(leActive.leactiveid));
	}

	public static void onLePreActivation(LeActive leActive) {
		Params p = new Params().add("le_active_id", leActive.leactiveid);
		send(ServerAction.LE_PREACTIVATION, addResources(p, "diff_", UserResource.getDiffResources()),
				new LeActiveQuest.LeActivationResponseListener(leActive.leactiveid));
	}

	public static void updateNeighborGifts(NeighborGift gift) {
		updateNeighborGifts(gift, false);
	}

	/** A gift placed in (or changed in) the park of the neighbour being visited. */
	public static void updateNeighborGifts(NeighborGift gift, boolean isNew) {
		// The neighbour's user id comes from NeighborGift's static state, not from the gift.
		Params p = addActor(new Params(), gift).add("neighbor_id", NeighborGift.getNeighborUserId())
				.add("state_start_time", gift.stateStartTime).add("new", isNew);
		send(ServerAction.UPDATE_NEIGHBOR_GIFT, p, gift);
	}

	/** Called every frame: reports the absolute resources once per ABS_RESOURCES_INTERVAL. */
	public static void sendAbsResourcesToServer() {
		long now = System.currentTimeMillis();
		// The first call only starts the clock, so the first report comes one interval later,
		// 300000 ms by default.
		if (lastAbsResourcesTime == 0) {
			lastAbsResourcesTime = now;
			return;
		}
		// Nothing is sent while Config.USE_NEIGHBOR_URL is set, and the clock keeps counting from
		// the last report.
		if (now - lastAbsResourcesTime >= ABS_RESOURCES_INTERVAL && !Config.USE_NEIGHBOR_URL) {
			lastAbsResourcesTime = now;
			takeAction(ServerAction.SEND_RESOURCES_TO_SERVER, true);
		}
	}

	/** The game is closing: answers still awaited are dropped. */
	public static void disposeOnFinish() {
		// With the set empty, every Task still in flight forwards nothing.
		tasks.clear();
		lastAbsResourcesTime = 0;
	}

	private static void send(ServerAction action, Params params, GameServerNotifier notifier) {
		String userId = User.getUserId();
		// The action is logged and lost, not kept for later.
		if (syncManager == null || userId == null) {
			Log.e("ServerApi", action + " not sent, no " + (syncManager == null ? "sync manager" : "user"));
			return;
		}
		// The current user and device id are set on the manager before every request.
		syncManager.setUser(userId, User.getUser().deviceId);
		// params already starts with '&', giving for example ...?user_id=7&xpos=3&ypos=4.
		String url = ServerConfig.SERVER_BASE_URL + action.getPath() + "?user_id=" + userId + params;
		// Without a notifier no Task is made, so nothing is added to tasks.
		syncManager.addRequest(action, url, notifier == null ? null : new Task(notifier));
	}

	/** Passes one answer on, unless the park it belongs to was left meanwhile. */
	private static class Task implements GameServerNotifier {
		private final GameServerNotifier notifier;

		Task(GameServerNotifier notifier) {
			this.notifier = notifier;
			// Registered on creation; the removal in the callbacks means each notifier hears at
			// most once.
			tasks.add(this);
		}

		@Override
		public String updateUserAssetIdInUrl(String url) {
			return notifier.updateUserAssetIdInUrl(url);
		}

		@Override
		public void onGameServerResponse(GameResponse response) {
			// remove fails when the set was cleared or the answer already came, and the answer is
			// then dropped.
			if (tasks.remove(this)) {
				notifier.onGameServerResponse(response);
			}
		}

		@Override
		public void onGameServerRequestFailure() {
			if (tasks.remove(this)) {
				notifier.onGameServerRequestFailure();
			}
		}
	}

	private static Params addActor(Params p, BaseActor actor) {
		// Position and id are always sent; state and asset ids only when they are known.
		p.add("user_asset_id", actor.getId()).add("xpos", actor.mapX).add("ypos", actor.mapY);
		if (actor.state != null) {
			p.add("asset_state_id", actor.state.id);
			if (actor.state.asset != null) {
				p.add("asset_id", actor.state.asset.id);
			}
		}
		if (actor instanceof Room) {
			// stateStartTime is divided by 1000 before sending.
			p.add("state_start_time", ((Room) actor).stateStartTime / 1000).add("unharvested_coins", ((Room) actor).unharvestedCoins);
		}
		// an expansion's walls, which the park reads back when it loads the expansion again
		if (actor instanceof Boundary) {
			p.add("direction", ((Boundary) actor).getDirectionsAsString());
		}
		return p;
	}

	private static void addMonster(Params p, Monster m) {
		// room_id falls back to the stored roomId when the Room object is not set.
		p.add("user_asset_id", m.id).add("room_id", m.room != null ? m.room.getId() : m.roomId)
				.add("romance_room_id", m.romanceRoom != null ? m.romanceRoom.getId() : 0)
				.add("game_room_id", m.gameRoom != null ? m.gameRoom.getId() : "")
				.add("babynator_id", m.babynator == null && m.isBabynated ? "empty" : m.babynatorId).add("level", m.level)
				.add("crystals_fed", m.crystalsFed).add("crystals_total_fed", m.crystalsTotalFed)
				.add("parents", m.parents).add("current_babynated_age", m.currentBabynatedAge)
				.add("future_babynated_age", m.futureBabynatedAge).add("state_start_time", m.roomPlacementTime / 1000);
		if (m.state != null) {
			p.add("asset_state_id", m.state.id);
			if (m.state.asset != null) {
				p.add("asset_id", m.state.asset.id);
			}
		}
	}

	private static Params addResources(Params p, String prefix, Map<?, ?> resources) {
		if (resources == null) {
			return p;
		}
		for (Map.Entry<?, ?> e : resources.entrySet()) {
			// Entries with null values are skipped.
			if (e.getValue() == null) {
				continue;
			}
			// ResourceType keys give their lowercased enum name; other keys give their string
			// form.
			String name = e.getKey() instanceof ResourceType
					? ((ResourceType) e.getKey()).name().toLowerCase(Locale.ENGLISH) : String.valueOf(e.getKey());
			// For diff_, a numeric zero is left out: {"a"=0, "b"=5} sends only diff_b=5, while
			// abs_ sends zeros too.
			if (!"diff_".equals(prefix) || !(e.getValue() instanceof Number) || ((Number) e.getValue()).longValue() != 0) {
				p.add(prefix + name, e.getValue());
			}
		}
		return p;
	}

	/** The object's public "id" field, or else its first public field whose name ends in "Id". */
	private static Object idOf(Object o) {
		// A null element gives an empty id.
		if (o == null) {
			return "";
		}
		Field byName = null;
		// getFields lists public fields, inherited ones included. A field named "id" wins at once;
		// otherwise the first instance field ending in "Id", in the order getFields returns, is
		// used.
		for (Field f : o.getClass().getFields()) {
			if (f.getName().equals("id")) {
				byName = f;
				break;
			}
			if (byName == null && f.getName().endsWith("Id") && !java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
				byName = f;
			}
		}
		try {
			// With no matching field, the object's string form is sent.
			return byName == null ? String.valueOf(o) : byName.get(o);
		} catch (IllegalAccessException e) {
			return String.valueOf(o);
		}
	}

	/** Url parameters, each "&name=value" with the value url-encoded. */
	static class Params {
		private final StringBuilder query = new StringBuilder();

		Params add(String name, Object value) {
			// A null value leaves the parameter out entirely; only the value is encoded, never the
			// name.
			if (value != null) {
				query.append('&').append(name).append('=').append(ServerSyncManager.encode(String.valueOf(value)));
			}
			return this;
		}

		@Override
		public String toString() {
			return query.toString();
		}
	}

	/** A list that prints as its elements joined by commas: "a,b,c". */
	public static class CommaList<T> extends ArrayList<T> {
		private static final long serialVersionUID = 1L;

		@Override
		public String toString() {
			// An empty list prints as "", so the parameter is still sent, with no value.
			StringBuilder s = new StringBuilder();
			for (T item : this) {
				if (s.length() > 0) {
					s.append(',');
				}
				s.append(item);
			}
			return s.toString();
		}
	}

	/** The social calls: profiles, invitations, neighbour requests and gifts. */
	public static class SocialServerApi {

		public static void registerUser(SocialUser user) {
			send(ServerAction.REGISTER_USER, new Params().add("network_source", user.networkSource)
					.add("network_user_id", user.networkUserId).add("network_user_name", user.getNetworkUserName()), null);
		}

		public static void inviteFriends(SocialUser user, Set<SocialFriend> friends, KiwiNetworkRequestHandler handler) {
			CommaList<String> ids = new CommaList<String>();
			// These are network ids, while the neighbour calls below send game user ids.
			for (SocialFriend friend : friends) {
				ids.add(friend.networkUserId);
			}
			Params p = new Params().add("friend_network_ids", ids);
			// Without a user, only the friend ids are sent.
			if (user != null) {
				p.add("network_source", user.networkSource).add("network_user_id", user.networkUserId);
			}
			send(ServerAction.INVITE_FRIENDS, p, handler);
		}

		public static void inviteDefaultFriend(SocialNetworkName network, SocialNeighbor friend, GameServerNotifier notifier) {
			send(ServerAction.INVITE_DEFAULT_FRIEND, new Params().add("network_source", network.getName())
					.add("neighbor_user_id", friend.userId).add("network_user_id", friend.networkUserId), notifier);
		}

		public static void respondToNeighborRequest(PendingSocialNeighbor request, KiwiNetworkRequestHandler handler, boolean accept) {
			send(ServerAction.RESPOND_NEIGHBOR_REQUEST, new Params().add("neighbor_user_ids", request.userId)
					.add("accept", accept), handler);
		}

		/** Accepts every pending neighbour request of the set. */
		public static void respondToNeighborRequest(Set<PendingSocialRequest> requests, KiwiNetworkRequestHandler handler) {
			CommaList<Object> ids = new CommaList<Object>();
			for (PendingSocialRequest request : requests) {
				// Other request kinds in the set are skipped; when none are left, the ids value is
				// empty.
				if (request instanceof PendingSocialNeighbor) {
					ids.add(((PendingSocialNeighbor) request).userId);
				}
			}
			send(ServerAction.RESPOND_NEIGHBOR_REQUEST, new Params().add("neighbor_user_ids", ids).add("accept", true), handler);
		}

		public static void respondToGiftRequest(PendingSocialGift gift, KiwiNetworkRequestHandler handler) {
			send(ServerAction.RESPOND_GIFT_REQUEST, new Params().add("from_user_id", gift.getFromUserId())
					.add("gift_name", gift.getName()).add("quantity", gift.getQuantity())
					.add("send_back", gift.isCanSendGiftBack()).add("status", gift.getStatus()), handler);
		}

		public static void giftNeighbors(Set<SocialNeighbor> neighbors, SocialGift gift, KiwiNetworkRequestHandler handler) {
			CommaList<Object> ids = new CommaList<Object>();
			for (SocialNeighbor neighbor : neighbors) {
				ids.add(neighbor.userId);
			}
			// The gift fields are sent once and apply to every neighbour in the list.
			send(ServerAction.GIFT_NEIGHBORS, new Params().add("neighbor_user_ids", ids).add("gift_id", gift.id)
					.add("gift_name", gift.name).add("quantity", gift.quantity), handler);
		}

		/**
		 * Makes the friends who play the game neighbours; the answer's itemId lists the added ones
		 * as "networkUserId:userId,...".
		 */
		public static void addDefaultFriends(SocialNetworkName network, List<SocialFriend> friends, GameServerNotifier notifier) {
			CommaList<String> ids = new CommaList<String>();
			for (SocialFriend friend : friends) {
				ids.add(friend.networkUserId);
			}
			send(ServerAction.ADD_DEFAULT_FRIENDS, new Params().add("network_source", network.getName())
					.add("friend_network_ids", ids), notifier);
		}
	}
}
