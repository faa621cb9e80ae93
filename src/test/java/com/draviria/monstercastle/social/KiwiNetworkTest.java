/*
 * Checks KiwiNetwork's flow for accepting a neighbor request without any server. Game.app is a
 * proxy that answers zero, false or null. The sync manager's addRequest only records each action,
 * URL and notifier, so nothing is sent. The test plays the server by calling the first recorded
 * notifier, which runs the listener and afterRequestSuccess, then checks the second recorded
 * request, the default gift. setUp installs the static user, parameters and gifts, and tearDown
 * clears them.
 */
package com.draviria.monstercastle.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.draviria.backend.GameResponse;
import com.draviria.backend.GameServerNotifier;
import com.draviria.backend.ServerAction;
import com.draviria.backend.ServerSyncManager;
import com.draviria.general.ApplicationInterface;
import com.draviria.monstercastle.Game;
import com.draviria.monstercastle.backend.ServerApi;
import com.draviria.monstercastle.db.GameParameter;
import com.draviria.monstercastle.user.User;
import com.draviria.social.SocialErrors;
import com.draviria.social.SocialNetworkEmptyResponseListener;
import com.draviria.social.data.PendingSocialNeighbor;
import com.draviria.social.data.SocialNeighbor;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Accepting a neighbor request makes the player a neighbor and sends them the default gift. */
@RunWith(RobolectricTestRunner.class)
public class KiwiNetworkTest {
	/**
	 * actions, urls and notifiers grow together, one entry per addRequest, so the same index
	 * refers to the same request.
	 */
	private final List<ServerAction> actions = new ArrayList<ServerAction>();
	private final List<String> urls = new ArrayList<String>();
	private final List<GameServerNotifier> notifiers = new ArrayList<GameServerNotifier>();

	@Before
	public void setUp() {
		Game.app = (ApplicationInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ApplicationInterface.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						Class<?> type = method.getReturnType();
						// Primitive return types get zero or false because a null would fail on
						// unboxing; object types get null.
						return type == long.class ? Long.valueOf(0) : type == int.class ? Integer.valueOf(0)
								: type == boolean.class ? Boolean.FALSE : null;
					}
				});
		User.user = new User("42");
		ServerApi.setSyncManager(new ServerSyncManager() {
			@Override
			public synchronized void addRequest(ServerAction action, String url, GameServerNotifier notifier) {
				actions.add(action);
				urls.add(url);
				notifiers.add(notifier);
			}
		});
		GameParameter.Map = new HashMap<String, String>();
		// The value "3" matches the wood gift's id below; the gift id in the second URL is chosen
		// this way.
		GameParameter.Map.put("default_gift", "3");
		SocialGift wood = new SocialGift("wood", 5, "resource");
		wood.id = 3;
		SocialGift.allSocialGifts = new ArrayList<SocialGift>();
		SocialGift.allSocialGifts.add(wood);
		SocialNeighbor.init(null);
	}

	@After
	public void tearDown() {
		ServerApi.setSyncManager(null);
		User.user = null;
		GameParameter.Map = null;
		SocialGift.allSocialGifts = null;
		Game.app = null;
	}

	@Test
	public void acceptingNeighborRequestAlsoSendsTheDefaultGift() {
		final PendingSocialNeighbor request = new PendingSocialNeighbor();
		request.userId = 77;
		request.networkSource = "kiwi";
		request.networkUserId = "k77";
		// The request becomes the only pending neighbor, so its removal can be checked afterwards.
		PendingSocialNeighbor.init(new PendingSocialNeighbor[] { request });
		final boolean[] accepted = new boolean[1];

		KiwiNetwork.respondToRequest(request, new SocialNetworkEmptyResponseListener() {
			// as SocialWidget does once the server has taken the answer
			public void onSuccess(Boolean responseObj) {
				accepted[0] = responseObj;
				KiwiNetwork.afterRequestSuccess(request, true);
			}

			public void onSuccess(Object responseObj) {
			}

			public void onComplete() {
			}

			public void onError(SocialErrors errorCode) {
			}

			public void onError(Exception ex) {
			}
		}, true);
		// Only the reply to the neighbor request has been queued so far; the gift waits for the
		// server's answer.
		assertEquals(ServerAction.RESPOND_NEIGHBOR_REQUEST, actions.get(0));
		// Handing an empty GameResponse to the recorded notifier reaches onSuccess(Boolean) with
		// true, which calls afterRequestSuccess.
		notifiers.get(0).onGameServerResponse(new GameResponse());

		assertTrue(accepted[0]);
		assertFalse(PendingSocialNeighbor.all.contains(request));
		SocialNeighbor neighbor = SocialNeighbor.get(77);
		assertNotNull(neighbor);
		assertEquals(2, actions.size());
		assertEquals(ServerAction.GIFT_NEIGHBORS, actions.get(1));
		assertTrue(urls.get(1), urls.get(1).contains("neighbor_user_ids=77"));
		// After the answer, the request has left the pending list and player 77 is a neighbor. A
		// second request gifts user 77 with gift 3, the default_gift parameter.
		assertTrue(urls.get(1), urls.get(1).contains("gift_id=3"));
	}
}
