/*
 * Builds the social inbox panel and handles its accept-and-send button. getInboxTable has to run
 * first, because it stores the SocialMenu that later response listeners use to refresh the tabs.
 * It stacks an optional Facebook welcome row, a heading, an empty-state row when no gifts are
 * pending, and then one SocialWidget row per pending gift, each filled in by populateInboxTable. A
 * click on accept-and-send hands the pending requests to KiwiNetwork with AcceptAllListener
 * callbacks, whose onSuccess completes the requests, credits gifts, gifts newly accepted neighbors
 * and refreshes the menu.
 */
package com.draviria.monstercastle.social;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ClickListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.ui.GenericTable;
import com.draviria.monstercastle.user.User;
import com.draviria.social.SocialErrors;
import com.draviria.social.SocialNetworkEmptyResponseListener;
import com.draviria.social.data.PendingSocialGift;
import com.draviria.social.data.PendingSocialNeighbor;
import com.draviria.social.data.PendingSocialRequest;
import com.draviria.social.data.SocialNeighbor;

import java.util.HashSet;
import java.util.Set;

public class InboxTab implements ClickListener {
	
	public static  final String ACCEPT_AND_SEND = "acceptandsend";
	public static  final String CLOSE = "close";;
	public static  final String ACCEPT_BUTTON = "acceptbutton";

	private final String LABEL_STYLE = "questintrobuttonokay";
	private static final String FB_ICON_IMAGE = "iconfacebooksocial";
	private static final String KIWI_ICON_IMAGE = "iconkiwinetworksocial";
	private static final String SOCIAL_ICON= "fbicon";
	private static final String MESSAGE = "message";
	private static final String SOCIAL_WELCOME = "socialwelcome";
	private static final String EMPTY_INBOX = "emptyinbox";
	private static final String CLOSE_BUTTON = "socialclose";
	private static final String MID_BUTTON = "socialmid";

	private static final String INBOX = "inbox";

	private final String MSG_STYLE = "headingblack";
	private static final String NEIGHBOR_MESSAGE = " wants to be your Neighbor!";
	private static final String ITEM_TABLE_PREFIX = "social_inbox_";
	/**
	 * Set by getInboxTable and read by AcceptAllListener.onSuccess; it stays null until
	 * getInboxTable has been called, so the inbox must be built before any accept response
	 * arrives.
	 */
	private SocialMenu socialMenu = null;

	public GenericTable getInboxTable(SocialMenu socialMenu) {	

		this.socialMenu = socialMenu;
		GenericTable socialInbox = new GenericTable();

		// The welcome row is added only when a Facebook profile is stored, and the greeting uses
		// the first name taken from that profile's network user name.
		if (User.socialProfiles.get(SocialNetworkName.FACEBOOK) != null) // push the first name of the user
		{
			GenericTable welcomeTable = new GenericTable(FixedGameAsset.MONSTERLOG_SKIN, Gdx.files.internal("layouts/social/" + SOCIAL_WELCOME));
			Cell tempCell = welcomeTable.getCell(MESSAGE);	
			Label welcomeMsg = new Label("Welcome, " + SocialMenu.getFirstName(User.socialProfiles.get(SocialNetworkName.FACEBOOK).getNetworkUserName()) + "!", FixedGameAsset.NEW_SKIN.getStyle(MSG_STYLE, Label.LabelStyle.class));
			tempCell.setWidget(welcomeMsg);

			welcomeTable.padBottom(15);
			socialInbox.add(welcomeTable);
			socialInbox.row();
		}


		Label giftssForyou = new Label("GIFTS FOR YOU", FixedGameAsset.NEW_SKIN.getStyle(LABEL_STYLE, Label.LabelStyle.class));
		socialInbox.add(giftssForyou);
		socialInbox.row();
		
		
		
		// With no pending gifts this adds the empty-state row, and the loop below then adds
		// nothing, so the panel shows the heading and the no-gifts message.
		if (PendingSocialGift.all.size() == 0)
		{
			GenericTable emptyInboxTable = new GenericTable(FixedGameAsset.MONSTERLOG_SKIN, Gdx.files.internal("layouts/social/" + EMPTY_INBOX));

			Cell tempCell = emptyInboxTable.getCell(MESSAGE);	
			Label emptyInbox = new Label("You have no more gifts!", FixedGameAsset.NEW_SKIN.getStyle(MSG_STYLE, Label.LabelStyle.class));
			tempCell.setWidget(emptyInbox);

			tempCell = emptyInboxTable.getCell("iconimage");	
			Image emptyInboxIcon = new Image(FixedGameAsset.MONSTERLOG_SKIN.getResource("nogiftsicon" , NinePatch.class));
			tempCell.setWidget(emptyInboxIcon);

			socialInbox.add(emptyInboxTable);
			socialInbox.row();
		}

		for (PendingSocialGift pendingSocialGift :  PendingSocialGift.all) {

			PendingSocialRequest pendingSocialRequest = pendingSocialGift;
			// Each row is named from the prefix plus the request's hashCode; a hash of 12345 gives
			// "social_inbox_12345".
			GenericTable msgTable = new SocialWidget<PendingSocialRequest>( ITEM_TABLE_PREFIX + pendingSocialRequest.hashCode(), FixedGameAsset.NEW_SKIN, Gdx.files.internal("layouts/social/" + INBOX),pendingSocialRequest, socialMenu);
			populateInboxTable(msgTable,pendingSocialRequest);
			socialInbox.add(msgTable);
			socialInbox.row();
		}

		// top-left alignment
		socialInbox.align(10);
		return socialInbox;

	}

	/**
	 * Neighbor requests are described with the request's own user name. Gifts use the sender's
	 * name plus either the SocialGift description or a plain fallback of quantity and name, so
	 * quantity 3 and name "gem" give "<sender> sent you 3 gem!". Any other request type gets null.
	 */
	private String getDescription(PendingSocialRequest pendingSocialRequest, SocialNeighbor neighbor) {
		if (pendingSocialRequest instanceof PendingSocialNeighbor) {
			return ((PendingSocialNeighbor) pendingSocialRequest).getNetworkUserName() + NEIGHBOR_MESSAGE;
		} else if (pendingSocialRequest instanceof PendingSocialGift) {
			PendingSocialGift pendingSocialGift = (PendingSocialGift) pendingSocialRequest;
			SocialGift socialGift = SocialGift.getSocialGift(pendingSocialGift.getName(), pendingSocialGift.getQuantity());
			if (socialGift != null) {
				// neighbor is non-null here because populateInboxTable calls this only after its
				// own null check.
				return  neighbor.getNetworkUserName() + " sent you " + socialGift.getDescription() + "!";
			} else {
				return neighbor.getNetworkUserName() + " sent you " + pendingSocialGift.getQuantity() + " " + pendingSocialGift.getName() + "!";
			}
		}
		return null;
	}

	private void populateInboxTable(GenericTable msgTable, PendingSocialRequest pendingSocialRequest) {
		// If no neighbor is found, for instance when SocialNeighbor.get has nothing for the gift's
		// sender id, the row keeps its layout defaults and gets no text, picture, icon or restyled
		// buttons.
		SocialNeighbor neighbor = getNeighbor(pendingSocialRequest);
		if (neighbor != null) {
			// left-aligned
			msgTable.replaceLabelTextResizing(MESSAGE, getDescription(pendingSocialRequest,neighbor), "bold_18", FixedGameAsset.NEW_SKIN, 2.0f, 8);
	
			Cell tempCell = msgTable.getCell("profilepic");	
			Image profilePic = new Image(FixedGameAsset.MONSTERLOG_SKIN.getResource("profiledefaultpic" , NinePatch.class));
			tempCell.setWidget(profilePic);
	
			tempCell = msgTable.getCell(SOCIAL_ICON);
			Image socialIcon = getIconImage(neighbor);
			tempCell.setWidget(socialIcon);

			// The accept and close buttons are given the social button styles, so both keep their
			// names for click handling and only their look changes.
			SocialMenu.changeStyleButton(msgTable, msgTable, ACCEPT_BUTTON, MID_BUTTON);

			SocialMenu.changeStyleButton(msgTable, msgTable, CLOSE, CLOSE_BUTTON);
		}
	}

	private SocialNeighbor getNeighbor(PendingSocialRequest pendingSocialRequest) {


		// A neighbor request is cast straight to SocialNeighbor, while a gift looks up its sender
		// through the stored sender id.
		if (pendingSocialRequest instanceof PendingSocialNeighbor) {
			return (SocialNeighbor) pendingSocialRequest;
		} else if (pendingSocialRequest instanceof PendingSocialGift) {
			PendingSocialGift pendingSocialGift = (PendingSocialGift) pendingSocialRequest;
			return SocialNeighbor.get(pendingSocialGift.getFromUserId());

		}
		return null;
	}

	private Image getIconImage(SocialNeighbor neighbor) {

		String neighborIcon = null;
		// A null neighbor, or any network source other than FACEBOOK (ignoring case), falls
		// through to the Kiwi icon.
		if (neighbor != null && neighbor.networkSource.equalsIgnoreCase(SocialNetworkName.FACEBOOK.name())) {
			neighborIcon = FB_ICON_IMAGE;
		} else {
			neighborIcon = KIWI_ICON_IMAGE;
		}

		return new Image(FixedGameAsset.MONSTERLOG_SKIN.getResource(neighborIcon , NinePatch.class));
	}


	@Override
	public void click(Actor actor, float x, float y) {
		// Only the accept-and-send button starts network calls. Neighbor requests go out in one
		// call and each gift is answered as its own accept button does; each listener walks a
		// snapshot taken here, even if PendingSocialNeighbor.all or PendingSocialGift.all changes
		// before the response comes back.
		if (actor instanceof Button && ACCEPT_AND_SEND.equalsIgnoreCase(actor.name)) {

			// The neighbor set is copied once, and that same copy goes to the network call and to
			// its listener, so both work on the same requests.
			Set<PendingSocialRequest> pendingSocialRequests = new HashSet<PendingSocialRequest>(PendingSocialNeighbor.all);
			KiwiNetwork.respondToNeighborRequests(pendingSocialRequests, new AcceptAllListener(pendingSocialRequests) );
			for (PendingSocialGift gift : new HashSet<PendingSocialGift>(PendingSocialGift.all)) {
				// Each gift gets a one-element set, so its listener completes and credits only
				// that gift when its own response succeeds.
				Set<PendingSocialRequest> oneGift = new HashSet<PendingSocialRequest>();
				oneGift.add(gift);
				KiwiNetwork.respondToRequest(gift, new AcceptAllListener(oneGift), true);
			}
			
		} else if (CLOSE_BUTTON.equalsIgnoreCase(actor.name)) {

		}
	}

	/**
	 * Receives one network response for a fixed set of requests and applies the accepted result to
	 * every request in that set.
	 */
	private class AcceptAllListener implements SocialNetworkEmptyResponseListener{

		Set<PendingSocialRequest> requests;	

		public AcceptAllListener(Set<PendingSocialRequest> pendingSocialRequests) {	
			this.requests= pendingSocialRequests;
		}

		public void onSuccess(Boolean response) {
			Set<SocialNeighbor> neighbors = null;
			for (PendingSocialRequest req : requests) {
				// Every request is marked complete before its type-specific handling, whatever its
				// type.
				req.complete(true);
				if(req instanceof PendingSocialGift)
				{
					SocialGift sg =SocialGift.getSocialGift(((PendingSocialGift) req).getName(), ((PendingSocialGift) req).getQuantity());
					if(sg != null)
						sg.credit();
					
					// The gift is credited only when it maps to a known SocialGift, but
					// giftedToNeighbor is called for each gift either way.
					GiftNeighborsTab.giftedToNeighbor((PendingSocialGift)req, true);
				}
				else if (req instanceof PendingSocialNeighbor) {
					// The set is created lazily, so a response that covers only gifts leaves it
					// null and skips the return gift below.
					if (neighbors == null) {
						neighbors = new HashSet<SocialNeighbor>();
					}
					neighbors.add(SocialNeighbor.get(((PendingSocialNeighbor) req).userId));
				}
			}
		
			
			if (neighbors != null && neighbors.size() > 0) {
				// All newly accepted neighbors receive the default gift in a single call.
				KiwiNetwork.giftNeighbors(neighbors, SocialGift.getDefaultGift(), new KiwiNetwork.GiftNeighborListener(), false);
			}
			
			// Both tabs are refreshed after every request has been processed, so they show the
			// updated pending lists.
			socialMenu.refreshInbox(true);
			socialMenu.refreshGiftTab(false);

		}
		/**
		 * The error and completion callbacks below do nothing, so a failed response leaves its
		 * requests pending and refreshes no tab.
		 */
		@Override
		public void onError(SocialErrors error) {
			
		}
		@Override
		public void onError(Exception e) {
			
		}

		public void onError() {
			
		}
		@Override
		public void onSuccess(Object response) {
			
		}

		@Override
		public void onComplete() {
			
		}

	}

}
