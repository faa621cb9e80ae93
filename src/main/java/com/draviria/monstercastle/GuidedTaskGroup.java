/*
 * Runs the guided tutorial: addTask turns each GuidedTask into a Task subclass chosen by its
 * activity type, activates it (narration, optional input lockdown, camera focus) and appends it to
 * the static taskList. Every frame draw advances only the first task, whose subclass picks the
 * next widget id, resolves it to an actor and moves a bouncing arrow pointer onto it. Tasks queued
 * in completedTaskList are then reported through QuestTask.notifyAction, and refreshUi re-attaches
 * pointers. onFinish and closeTutorial update tasks and remove finished ones, reactivating the
 * game once none remain. Most state is static and pooled, so it outlives any single instance until
 * dispose resets it.
 */
package com.draviria.monstercastle;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Forever;
import com.badlogic.gdx.scenes.scene2d.actions.MoveBy;
import com.badlogic.gdx.scenes.scene2d.actions.Sequence;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.draviria.general.AnimatedActor;
import com.draviria.general.BaseActor;
import com.draviria.general.Config;
import com.draviria.general.CrystalGeneratorState;
import com.draviria.general.RelativePosition;
import com.draviria.monstercastle.actors.BoundaryGroup;
import com.draviria.monstercastle.actors.CrystalGenerator;
import com.draviria.monstercastle.actors.Lobby;
import com.draviria.monstercastle.actors.Monster;
import com.draviria.monstercastle.actors.NeighborGift;
import com.draviria.monstercastle.actors.Nursery;
import com.draviria.monstercastle.actors.NurseryGroup;
import com.draviria.monstercastle.actors.RomanceRoom;
import com.draviria.monstercastle.actors.Room;
import com.draviria.monstercastle.actors.WhiteActor;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.assets.GameAssetManager;
import com.draviria.monstercastle.db.Activity;
import com.draviria.monstercastle.db.Asset;
import com.draviria.monstercastle.db.AssetCategory;
import com.draviria.monstercastle.db.AssetHelper;
import com.draviria.monstercastle.db.AssetState;
import com.draviria.monstercastle.db.UserAsset;
import com.draviria.monstercastle.db.market.MarketItem;
import com.draviria.monstercastle.db.market.MonsterItem;
import com.draviria.monstercastle.db.quests.ActivityTaskType;
import com.draviria.monstercastle.db.quests.GuidedTask;
import com.draviria.monstercastle.db.quests.Quest;
import com.draviria.monstercastle.db.quests.QuestTask;
import com.draviria.monstercastle.db.quests.ResourceActivityTaskType;
import com.draviria.monstercastle.db.quests.SocialActivity;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.social.InviteNeighborsTab;
import com.draviria.monstercastle.social.SocialMenu;
import com.draviria.monstercastle.social.SocialNetworkName;
import com.draviria.monstercastle.stage.GameStage;
import com.draviria.monstercastle.stage.UiStage;
import com.draviria.monstercastle.ui.AltCongratulationPopup;
import com.draviria.monstercastle.ui.CongratulationPopup;
import com.draviria.monstercastle.ui.CrystalGeneratorMenu;
import com.draviria.monstercastle.ui.FinishTimePopup;
import com.draviria.monstercastle.ui.FuePopup;
import com.draviria.monstercastle.ui.GenericButton;
import com.draviria.monstercastle.ui.GuidedTaskNarrationContainer;
import com.draviria.monstercastle.ui.IClickListener;
import com.draviria.monstercastle.ui.MarketTable;
import com.draviria.monstercastle.ui.MonsterMenu;
import com.draviria.monstercastle.ui.Popup;
import com.draviria.monstercastle.ui.QuestIntroPopup;
import com.draviria.monstercastle.ui.QuestTasksMenu;
import com.draviria.monstercastle.ui.QueuedPopup;
import com.draviria.monstercastle.ui.RomanceRoomMenu;
import com.draviria.monstercastle.ui.RoomMenu;
import com.draviria.monstercastle.ui.UiHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

/**
 * Also a gesture listener, so touches and pans on the game screen can re-trigger task processing
 * and pointer placement.
 */
public class GuidedTaskGroup extends Group implements GestureDetector.GestureListener {
	
	private static final String TAG = GuidedTaskGroup.class.getSimpleName();
	
	/**
	 * Shared narration panel, created by the constructor and nulled by dispose, so a
	 * GuidedTaskGroup must be constructed before any static method that touches it runs.
	 */
	public static GuidedTaskNarrationContainer narrationContainer = null;
	/**
	 * True while a forced task has locked the game through deactivateGame. It makes pointers show
	 * on game actors regardless of loading or placement mode, and keeps narration visible.
	 */
	public static boolean fueEnabled = false;
	/**
	 * While true, focus moves no camera and every pointer hides itself and the narration panel on
	 * attach; BreedMonsterTask sets it and activateGame clears it.
	 */
	public static boolean forceHide = false;
	/**
	 * Records which popup owns each UI widget a task has pointed at. A missing entry marks a HUD
	 * widget, and that difference steers getActorName and shouldShowArrow.
	 */
	private static Map<Actor, Popup> actorPopupMap = new HashMap<Actor, Popup>();
	/**
	 * Pools of idle pointers, one per parent group; removePointer returns a pointer to the queue
	 * matching its parent and getFreePointer reuses it before creating a new one.
	 */
	public static Queue<GuidedTaskDirectedPointer> freePointers = new LinkedList<GuidedTaskDirectedPointer>();
	public static Queue<GuidedTaskDirectedPointer> freePopupPointers = new LinkedList<GuidedTaskDirectedPointer>();
	/**
	 * Active tasks in the order they were added; draw drives only index 0, while refreshUi,
	 * onFinish and closeTutorial walk the whole list.
	 */
	public static List<Task> taskList = new ArrayList<Task>();
	/**
	 * Tasks that have reached their goal from nextWidgetNotVisible; draw polls them and reports
	 * each to QuestTask.notifyAction.
	 */
	public static Queue<Task> completedTaskList = new LinkedList<Task>();
	/**
	 * Forces the next attach to reposition its pointer even if the anchor point has not moved;
	 * attach clears it after one use.
	 */
	public static boolean reattachPointer = false;
	/**
	 * Guards activateGame and deactivateGame so stage touchability and HUD buttons are toggled
	 * only on a real change of state.
	 */
	private static boolean isGameActive = true;

	/**
	 * Parent for pointers on game and HUD widgets; its pointers return to freePointers.
	 */
	private Group mainGroup = null;
	/**
	 * Parent for pointers on popup widgets, whose pointers go to freePopupPointers. The
	 * constructor does not add it as a child of this group.
	 */
	public Group popupGroup = null;
	public Group overLayGroup = null;
	/**
	 * draw processes tasks only while this is true; touchDown sets it.
	 */
	private boolean tapped = true;
	
	/**
	 * mainGroup is added before overLayGroup, so overlay content draws above the pointers. The
	 * narration container starts hidden until a task activates it.
	 */
	public GuidedTaskGroup(String name, Skin customSkin) {
		super(name);
		mainGroup = new Group();
		addActor(mainGroup);
		popupGroup = new Group();
		overLayGroup = new Group();
		addActor(overLayGroup);
		narrationContainer = new GuidedTaskNarrationContainer(customSkin);
		narrationContainer.deactivate();
	}
	
	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		if(taskList.size() > 0 && tapped) {
			Task task = taskList.get(0); 
			Game game = (Game) Gdx.input.getInputProcessor();	
			// While visiting a neighbour or with input disabled, every task except those of the
			// social tutorial quest is paused. Breed and asset-state tasks drop all their pointers
			// through update(0) and forget their cached actors, so the lookups run again from
			// scratch once the task resumes.
			if((Config.VISITING_NEIGHBOR || !game.enableInput) && !task.guidedTask.getQuestTask().getQuest().id.equals("gue_social_tutorial")) {			
				if(task instanceof BreedMonsterTask) {
					((BreedMonsterTask)task).update(0);
					((BreedMonsterTask)task).currentWidget = null;
					((BreedMonsterTask)task).romanceRoomActor = null;
					((BreedMonsterTask)task).destActor = null;
					((BreedMonsterTask)task).nurseryActor = null;
				}
				else if(task instanceof AssetStateTask) {
					((AssetStateTask)task).update(0);
					((AssetStateTask)task).currentWidget = null;
					((AssetStateTask)task).placeableActor = null;
				}
			}
			
			else {
				// Otherwise the first task re-evaluates its state machine and may move its pointer
				// to a new widget.
				task.activateNextWidget();
				// Queued tasks are polled off completedTaskList here, and each one is reported to
				// the quest system with its guided task's type, target and action.
				for(int i=0; i<completedTaskList.size(); i++) {			
					Task completedTask = completedTaskList.poll();
					QuestTask.notifyAction(completedTask.guidedTask.getActivityTaskType(), completedTask.guidedTask.getTarget(), 
							completedTask.guidedTask.getAction());
				}
				// Pointers are re-attached after the widget changes so they follow the new
				// anchors.
				refreshUi();
			}			
		}
		
		// Drawing children last puts the pointers in mainGroup and the overlay on screen after the
		// frame's task logic has run.
		super.draw(batch, parentAlpha);
	}
	
	/**
	 * Places pointers for any tasks added before this group was ready to be shown.
	 */
	public void initialize() {
		refreshUi();
	}
	
	/**
	 * Maps a guided task to the Task subclass that knows how to walk the player to it, activates
	 * it and appends it to taskList.
	 */
	public void addTask(GuidedTask guidedTask, int quantity) {
		Task task = null;
		switch (guidedTask.getActivityTaskType()) {
		case ASSET_STATE:
			Asset asset = (Asset) guidedTask.getTarget();
			// A non-stampable asset requested several times is split into single tasks. For
			// example, quantity 3 recurses three times with quantity 1, giving three
			// AssetStateTasks that are each placed separately.
			if(asset.isStampable() || quantity == 1) {
				task = new AssetStateTask(guidedTask, quantity);
				break;
			}
			
			else {
				for(int i=0; i<quantity; i++) {
					addTask(guidedTask, 1);
				}
				return;				
			}
		case PROPERTY_STATE:			
			// Property-state targets mentioning the romance room reuse the asset placement flow;
			// any other property state becomes the breeding flow.
			if((((String)guidedTask.getTarget())).contains("romanceroom")) {		
				task = new AssetStateTask(guidedTask, quantity);
				break;
			}
			else {
				task = new BreedMonsterTask(guidedTask, quantity);
				break;				
			}
		case ASSET_ACTIVITY:
			Asset target = (Asset) guidedTask.getTarget();
			Activity activity = (Activity) guidedTask.getAction();
			// A null activity, or one other than move or feed, falls back to the base Task, which
			// only points at the asset's actors.
			if(activity != null && activity.id.equals("move")) {
				task = new MoveTask(guidedTask, quantity);
				break;
			}
			else if(activity != null && activity.id.equals("feed")) {
				task = new FeedMonsterTask(guidedTask, quantity);
				break;
			}
			else {
				task = new Task(guidedTask, quantity);
				break;
			}
		case WIDGET_ACTIVITY:
			// The target id is also the task's only popup widget id, so its pointer comes from the
			// popup pool whenever it is the current widget.
			String WidgetId = (String) guidedTask.getTarget();
			task = new WidgetActivityTask(guidedTask, quantity, 
					new String[]{WidgetId});
			break;
		case PROPERTY_ACTIVITY:
			task = new CollectGiftActivityTask(guidedTask, quantity);
			break;
		case SOCIAL_ACTIVITY:
			task = new SocialActivityTask(guidedTask, quantity);
			break;
		case RESOURCE_ACTIVITY:
			ResourceActivityTaskType action = (ResourceActivityTaskType) guidedTask.getAction();
			ResourceType resType = (ResourceType) guidedTask.getTarget();
			// Only crystal resources get a guided generator flow; other resources use the plain
			// Task.
			if(resType != null && resType.equals(ResourceType.CRYSTAL)) {
				task = new GenerateCrystalTask(guidedTask, quantity);
			}
			else {
				task = new Task(guidedTask, quantity);
			}
			break;
		case SPEED_UP:
			task = new SpeedUpTask(guidedTask, quantity);
			break;
		default:
			task = new Task(guidedTask, quantity);
		}
		
		// activate runs before the task joins taskList, so the refreshUi that focus triggers
		// during activation does not yet see this task.
		task.activate();
		taskList.add(task);
	}
	
	/**
	 * True if any active task has its guided task flagged as focused.
	 */
	public boolean hasFocusedTask() {
		for(Task activeTask : taskList) {
			if(activeTask.guidedTask.isFocused)
				return true;
		}
		
		return false;
	}
	
	/**
	 * True if any active task has its guided task flagged as forced.
	 */
	public boolean hasForcedTask() {
		for(Task activeTask : taskList) {
			if(activeTask.guidedTask.isForced)
				return true;
		}
		
		return false;
	}

	/**
	 * Offers the progress to every task built from an equal guided task. Tasks whose update
	 * reports no pointers left are collected first and removed after the loop, which keeps
	 * taskList unchanged while it is being iterated. Emptying the list hides narration and gives
	 * control back to the player.
	 */
	public void onFinish(GuidedTask guidedTask, int quantity) {
		if(quantity > 1)
			System.out.print("");
		
		List<Task> completedTasks = new ArrayList<GuidedTaskGroup.Task>();
		if(!taskList.isEmpty()) {
			for(Task task : taskList) {
				if(task.guidedTask.equals(guidedTask) && task.update(quantity))
					completedTasks.add(task);
			}
			
			if(!completedTasks.isEmpty()) { 
				taskList.removeAll(completedTasks);
				if(taskList.isEmpty()) {
					narrationContainer.deactivate();
					activateGame();
				}
			}
		}
	}
	
	/**
	 * Only game-stage actors move the camera. It resets zoom, using the scaled-UI default when
	 * present, and then moves by the gap between the camera and the actor's top-centre plus
	 * offset. Example: actor at (100,50) sized 40x60, offset (0,200), camera at (300,400) gives
	 * moveBy(-180,-90).
	 */
	public static void focus(Actor actor, Vector2 offset) {
		if(!forceHide) {
			Stage stage = actor.getStage();
			if(stage instanceof GameStage) {
				float camZoom = Config.DEFAULT_ZOOM;
				if(Config.scaleupUI != null) {
					camZoom = Config.scaleupUI.defaultZoom;
				}
				GameStage.gameStage.setCameraZoom(camZoom);
				Camera camera = GameStage.gameStage.getCamera();
				float cameraX = camera.position.x;
				float cameraY = camera.position.y;
				// The camera jumps instantly until the UI stage exists; after that it pans for
				// half a second.
				float duration = 0.0f;
				if(UiStage.uiStage != null) {
					duration = 0.5F;
				}
				
				GameStage.gameStage.moveCameraBy(actor.x-cameraX+actor.width/2+offset.x, actor.y-cameraY+actor.height+offset.y, 0.0f, duration);
				
				// Pointers are re-attached because their on-screen anchors shift with the camera.
				refreshUi();
			}			
		}
	}
	
	/**
	 * Ends any lockdown: clears both flags, removes the white highlight and, only if locked,
	 * restores game-stage touchability and HUD buttons.
	 */
	public static void activateGame() {
		forceHide = false;
		fueEnabled = false;
		WhiteActor.setActor(null, null, null);
		if(!GuidedTaskGroup.isGameActive) {
			setActiveStatus(GameStage.gameStage, true);
			UiStage.hud.activateButtons();
			GuidedTaskGroup.isGameActive = true;
		}
		// fueEnabled was just cleared, so this always passes true here and the narration close
		// button is enabled.
		GuidedTaskGroup.narrationContainer.closeButton(fueEnabled?false:true);
	}
	
	/**
	 * Starts a lockdown: flags the forced mode and, if the game was active, makes game-stage
	 * actors, HUD buttons and every open popup's buttons untouchable. Task.activate then
	 * re-enables its own actors.
	 */
	public static void deactivateGame() {
		fueEnabled = true;
		if(GuidedTaskGroup.isGameActive) {
			setActiveStatus(GameStage.gameStage, false);
			UiStage.hud.deactivateButtons();
			int popups = Popup.openedPopups.size();
			if(popups > 0) {
				for(int i=0; i<popups; i++)
					Popup.openedPopups.get(i).deactivateButtons();
			}
			GuidedTaskGroup.isGameActive = false;
		}
		GuidedTaskGroup.narrationContainer.closeButton(fueEnabled?false:true);
	}
	
	/**
	 * On the game stage each top-level group's subgroups are toggled, and the direct actors of
	 * nursery and boundary groups as well; any other stage simply has all its groups toggled.
	 */
	private static void setActiveStatus(Stage stage, boolean active) {
		if(stage instanceof GameStage) {
			GameStage gameStage = (GameStage)stage;
			for(Group group : gameStage.getGroups()) {
				activateGroups(group.getGroups(), active);
				if(group instanceof NurseryGroup) {
					List<Actor> actors =  group.getActors();
					for(Actor actor : actors) {
						setTouchable(actor, active);
					}
				}
				else if(group instanceof BoundaryGroup) {
					List<Actor> actors =  group.getActors();
					for(Actor actor : actors) {
						setTouchable(actor, active);
					}
				}
			}
		}
		else {
			List<Group> groups = stage.getGroups();
			activateGroups(groups, active);
		}
	}
	
	/**
	 * Changes only the direct actors of each group; deeper nesting is left as it is.
	 */
	public static void activateGroups(List<Group> groups, boolean active) {
		for(Group group : groups) {
			List<Actor> actors =  group.getActors();
			for(Actor actor : actors) {
				setTouchable(actor, active);
			}
		}
	}
	
	private static void setTouchable(Actor actor, boolean touchable) {
		actor.touchable = touchable;
	}
	
	/**
	 * Attaches each task's pointers, skipping tasks paused by the same neighbour or input check as
	 * draw. The loop stops at the first task tracking more than one actor, so that task and all
	 * later tasks keep their pointers where they are.
	 */
	private static void refreshUi() {
		Game game = (Game) Gdx.input.getInputProcessor();
		for(Task task : taskList) {
			if((Config.VISITING_NEIGHBOR || !game.enableInput) && !task.guidedTask.getQuestTask().getQuest().id.equals("gue_social_tutorial"))
				continue;
			
			Set<Actor> taskActors = task.getAllActors();
			if(taskActors.size() > 1)
				break;
			
			for(Actor screenActor : taskActors) {
				task.attachPointer(screenActor);
			}
		}
	}
	
	/**
	 * Resolves a layout cell name for Button actors only. Buttons mapped to a popup are named from
	 * the popup's cell while a popup is open, and become null otherwise; unmapped buttons are
	 * named from the HUD. Every other actor yields null.
	 */
	public static String getActorName(Actor actor) {
		String actorName = null;
		if(actor instanceof Button) {
			Popup popup = GuidedTaskGroup.actorPopupMap.get(actor);
			if(popup != null && UiStage.isPopupOpened()) {
				if(Popup.getCellForActor(actor) == null)
					actorName = null;
				else
					actorName = Popup.getCellForActor(actor).getName();
			}
			else if(popup == null) {
				actorName = UiStage.hud.getCellForActor(actor).getName();
			}
		}
		
		return actorName;
	}
	
	/**
	 * The arrow sits below the named feed, close and move buttons and above everything else,
	 * including unnamed actors.
	 */
	public static RelativePosition getArrowDirection(String actorName) {
		return (actorName == null || !(actorName.equals("feed") ||
				"close".equals(actorName) || 
				"move".equals(actorName))) ? RelativePosition.TOPCENTER: RelativePosition.BOTTOMCENTER;
	}
	
	/**
	 * Decides per frame whether the pointer may show. Game-stage actors need no open popup and
	 * either the locked mode or a finished loading animation outside placement mode. A
	 * GenericButton during a pending purchase follows its touchability. HUD widgets need active
	 * mode, no popup and on-screen visibility. Popup widgets show only while their popup is the
	 * current one.
	 */
	public static boolean shouldShowArrow(Actor actor, float y) {
		boolean showArrow = false;
		if(actor.getStage() instanceof GameStage) {
			// The cast assumes every game-stage target is an AnimatedActor.
			if(!UiStage.isPopupOpened() && (fueEnabled || (((AnimatedActor)actor).loadingTimeFinished() && !GameStage.isPlacementMode()))) {
				showArrow = true;
			}
		}
		else {
			if(actor instanceof GenericButton && GameStage.gameStage.purchasedItem != null) {
				showArrow = ((GenericButton) actor).touchable;
			}
			else {
				Popup popup = actorPopupMap.get(actor);
				if(popup == null) {  
					if(GameStage.isActiveMode() && !UiStage.isPopupOpened() && BaseActor.isVisibleOnScreen(actor)) {
						showArrow = true;
					}				
				}
				else if(popup instanceof QueuedPopup){
					if(QueuedPopup.getCurrentPopup() != null && popup.equals(QueuedPopup.getCurrentPopup()))
						showArrow = true;
				}
				else {
					if(Popup.getCurrentPopup() != null && popup.equals(Popup.getCurrentPopup())) {  
						if(popup.equals(MarketTable.popup)) {
							// Market tab names also unlock that tab. Other market cells only show
							// when their anchor lies at or below 500 scaled units; with RATIO_Y
							// 1.5 that means y up to 750.
							String actorName = actor.name;
							if(actorName == null)
								actorName = Popup.getCellForActor(actor).getName();
							if(MarketTable.tabNames.contains(actorName)) {
								MarketTable.unlockTab(actorName);
								showArrow = true;
							}
							else if(y <= 500*Config.RATIO_Y)
								showArrow = true;
						}
						else {
							// In the romance room menu the arrow follows the button's
							// touchability, so disabled buttons get no pointer.
							showArrow = popup.equals(RomanceRoomMenu.popup)? actor.touchable: true;
						}
					}				
				}
			}
		}
		
		return showArrow;
	}
	
	/**
	 * Base for multi-step tasks: each frame getNextWidgetId chooses an id from the current step
	 * and the UI state, getWidget resolves it to an actor, and setCurrentWidget moves the single
	 * pointer onto it. Ids listed as popup widget ids take their pointer from the popup pool.
	 */
	private abstract class WidgetListTask extends Task {
		
		protected Actor currentWidget;
		protected String currentWidgetId = null;		
		private Set<String> popupWidgetIds = new HashSet<String>();
		protected Popup popup = null;

		public WidgetListTask(GuidedTask guidedTask, int quantity,
				String[] popUpWidgetIds) {
			super(guidedTask, quantity);
			setPopupWidgetIds(popUpWidgetIds);
		}
		
		@Override
		protected GuidedTaskDirectedPointer getFreePointer() {
			// The pool is chosen from currentWidgetId, which is why setCurrentWidget updates the
			// id before asking for a pointer.
			return (currentWidgetId != null && popupWidgetIds.contains(currentWidgetId))? 
					super.getFreePointer(popupGroup): super.getFreePointer(mainGroup);
		}
		
		protected void setPopupWidgetIds(String[] widgetIds) {
			for(int i=0; i<widgetIds.length; i++)
				popupWidgetIds.add(widgetIds[i]);
		}
		
		@Override
		protected void activateNextWidget() {
			String nextWidgetId = getNextWidgetId();
			if(nextWidgetId == null || !nextWidgetId.equals(currentWidgetId) || 
					(currentWidget == null || !BaseActor.isVisibleOnScreen(currentWidget))) {
				Actor nextWidget = getWidget(nextWidgetId);
				if(nextWidget != null && BaseActor.isVisibleOnScreen(nextWidget)) {
					if(currentWidget != null) {
						// Any actions left on the old widget are cleared before the pointer moves
						// away from it.
						currentWidget.clearActions();
					}
					setCurrentWidget(nextWidget, nextWidgetId);
				}
				else {
					nextWidgetNotVisible();
				}
			}
		}
		
		protected String getNextWidgetId() {
			return getFirstWidgetId();
		}
		
		protected abstract void nextWidgetNotVisible(); 
		
		protected Actor getWidget(String widgetId) {
			// By default ids are looked up by actor name on the UI stage, and a null id resolves
			// to nothing.
			return widgetId!=null? UiStage.uiStage.findActor(widgetId): null;
		}
		
		protected void setCurrentWidget(String widgetId) {
			Actor widget = getWidget(widgetId);
			if(widget != null)
				setCurrentWidget(widget, widgetId);
		}
		
		/**
		 * Frees the old widget's pointer back to its pool, records the owning popup for UI
		 * widgets, then takes, attaches and focuses a new pointer. focus ignores non-game actors,
		 * so only world targets move the camera.
		 */
		protected void setCurrentWidget(Actor widget, String widgetId) {
			if(currentWidget != widget && widget != null) {
				currentWidgetId = widgetId;				
				if(currentWidget != widget) {
					if(currentWidget != null) {
						remove(currentWidget);
					}
					currentWidget = widget;
					if(!(currentWidget.getStage() instanceof GameStage)) 
						actorPopupMap.put(currentWidget, getPopup(currentWidgetId));
					
					addPointer(currentWidget);
					attachPointer(currentWidget);
					focus(currentWidget, new Vector2(0f, 200f));
				}
			}
		}
		
		/**
		 * Restarts the flow from the first widget with narration shown; if that widget cannot be
		 * found, the current widget stays as it is.
		 */
		protected void reset() {
			narrationContainer.activate();
			setCurrentWidget(getFirstWidgetId());
		}
		
		protected abstract String getFirstWidgetId();
	}
	
	/**
	 * Crystal flow: point at a generator on the map, then at the option inside the crystal
	 * generator menu once it opens.
	 */
	private class GenerateCrystalTask extends WidgetListTask {

		private static final String OPTION = "second";
		private static final String GENERATOR = "TAP_GENERATOR";
		private AnimatedActor placeableActor;
		
		public GenerateCrystalTask(GuidedTask guidedTask, int quantity) {
			super(guidedTask, quantity,
					new String[]{"crystalpopup", OPTION});
			// The generator is targeted at construction, so the pointer appears before the first
			// frame runs.
			setCurrentWidget(GENERATOR);
		}
		
		@Override
		protected Actor getWidget(String widgetId) {
			// Caches the first generator found, trying the "second" state first and then
			// "finished"; it stays null if neither state has an actor.
			if(widgetId.equals(GENERATOR)) {
				if(placeableActor == null) {
					AssetState state = AssetHelper.getStateForAsset("crystalgenerator", OPTION);
					List<Object> actors  = GameStage.assetStateMap.get(state);
					if(actors != null && actors.size() > 0)
						placeableActor = (AnimatedActor) GameStage.assetStateMap.get(state).get(0);
					else {
						state = AssetHelper.getStateForAsset("crystalgenerator", "finished");
						actors  = GameStage.assetStateMap.get(state);
						if(actors != null && actors.size() > 0)
							placeableActor = (AnimatedActor) GameStage.assetStateMap.get(state).get(0);
					}
				}	
				
				return placeableActor;
			}
			
			return super.getWidget(widgetId);
		}
		
		@Override
		protected Popup getPopup(String widgetId) {
			if(widgetId.equals(OPTION))
				return CrystalGeneratorMenu.popup;
			
			return super.getPopup(widgetId);
		}
		
		/**
		 * On the generator, narration is hidden while it loads and shown once loading ends,
		 * advancing its text if the generator is full. An open generator menu moves to the option;
		 * on the option the task stays while it is visible and otherwise falls back to the
		 * generator.
		 */
		@Override
		protected String getNextWidgetId() {
			if(currentWidgetId != null) {
				if(currentWidgetId.equals(GENERATOR) && currentWidget != null) {
					if(!((AnimatedActor)currentWidget).loadingTimeFinished()) {
						narrationContainer.deactivate();
					}
					else {
						narrationContainer.activate();
						if(((CrystalGenerator)currentWidget).crystalState.equals(CrystalGeneratorState.FULL)) {
							updateNarrationContainer();
						}
					}
					
					if(CrystalGeneratorMenu.popup != null && CrystalGeneratorMenu.popup.isShown) {
						narrationContainer.deactivate();
						return OPTION;
					}
					else {
						return GENERATOR;
					}
				}
				else if(currentWidgetId.equals(OPTION)) {
					return (currentWidget != null && BaseActor.isVisibleOnScreen(currentWidget))? 
							OPTION: GENERATOR;
				}
			}
			
			return super.getNextWidgetId();
		}
		
		@Override
		protected void nextWidgetNotVisible() {
			reset();
		}
		
		@Override
		protected String getFirstWidgetId() {
			return GENERATOR;
		}
		
		/**
		 * False only while the cached generator's "loading" child animation is visible; with no
		 * generator it reports loaded.
		 */
		public boolean isLoaded() {
			boolean returnVal = true;
			if(placeableActor != null) {
				Actor loadingAnimator = placeableActor.animations.findActor("loading");
				if(loadingAnimator != null && loadingAnimator.visible)
					returnVal = false;
			}
			return returnVal;
		}		
	}
	
	/**
	 * Points at one named UI widget. Close and home widgets complete the task once their pointer
	 * target disappears under the right conditions, which gives the tutorial step its finish.
	 */
	private class WidgetActivityTask extends WidgetListTask {
		
		private String WidgetId;

		public WidgetActivityTask(GuidedTask guidedTask, int quantity, String[] popUpWidgetIds) {
			super(guidedTask, quantity, popUpWidgetIds);
			WidgetId = popUpWidgetIds[0];
			currentWidgetId = WidgetId;
		}
		
		@Override
		protected void nextWidgetNotVisible() {
			// Menu close steps finish only after no popup remains open, and the home button only
			// after the player has left the neighbour's castle.
			if(WidgetId.equals("monstermenuclose") || 
					WidgetId.equals("roommenuclose")) {
				if(!UiStage.isPopupOpened()) 
					completedTaskList.add(this);
			}
			else if(WidgetId.equals("neighborhudhome")) {
				if(!Config.VISITING_NEIGHBOR)
					completedTaskList.add(this);
			}
		}
		
		@Override
		protected Popup getPopup(String widgetId) {
			
			// Chooses which popup to search for an id: HUD ids have none, ids ending in _task use
			// the quest intro popup, ids ending in _close and "close" use the quest tasks menu,
			// and the two menu close ids use their own menus.
			return (widgetId.equals("questbutton") ||  widgetId.equals("monsterlog") || 		
					widgetId.equals("menuname")	||  widgetId.equals("neighborhudhome"))? null: 
						widgetId.endsWith("_task")?
								QuestIntroPopup.popup: 
									widgetId.endsWith("_close")? 
											QuestTasksMenu.popup: 
												widgetId.equals("monstermenuclose")? 
														MonsterMenu.menu: 
															widgetId.equals("roommenuclose")? 
																	RoomMenu.popup: widgetId.equals("close")?
																			QuestTasksMenu.popup: super.getPopup(widgetId);
		}
		
		@Override
		protected Actor getWidget(String widgetId) {
			if(widgetId != null) {
				Popup popup = getPopup(widgetId);
				// Ids whose popup is showing are looked up inside that popup; all others are
				// looked up on the UI stage.
				return (popup != null && popup.isShown)? popup.findActor(widgetId): super.getWidget(widgetId);
			}
			
			return null;
		}
		
		@Override
		protected String getNextWidgetId() {
			if(currentWidgetId != null) {
				// A HUD menu target alternates between the two HUD entries depending on whether
				// the HUD menu is open.
				if(currentWidgetId.equals("monsterlog") ||  currentWidgetId.equals("menuname")) {
					narrationContainer.activate();
					return UiStage.hud.menuOpen.isActivated()? "menuname": "monsterlog";
				}
				// The task stays on its widget while it is visible; otherwise it restarts from the
				// first widget id.
				if(currentWidgetId.equals(WidgetId) && currentWidget != null && BaseActor.isVisibleOnScreen(currentWidget)) {
					return WidgetId;
				}
			}
			
			return super.getNextWidgetId();
		}
		
		@Override
		protected String getFirstWidgetId() {
			return WidgetId;
		}
	}

	/**
	 * Social flow: open the HUD menu, then the social button, then the social menu, where it
	 * either invites through the invite tab or visits the target neighbour.
	 */
	private class SocialActivityTask extends WidgetListTask {		
		
		private SocialActivity action;
		private String socialNeighborId;
		private String socialId;
		private static final String INVITE = "INVITE";
		private static final String VISIT = "VISIT";

		public SocialActivityTask(GuidedTask guidedTask, int quantity) {
			super(guidedTask, quantity, new String[]{INVITE, VISIT});
			action = (SocialActivity) this.guidedTask.getAction();
			socialNeighborId = (String) this.guidedTask.getTarget();
			socialId = action.toString();
			currentWidgetId = "menuname";
		}
		
		/**
		 * Once the invite-all button is the target, any positive progress collapses the remaining
		 * quantity to 1, so the base update treats the step as done. Example: quantity 5 and one
		 * invite gives 1 <= 1 and removes the pointer.
		 */
		@Override
		public boolean update(int quantity) {	
			if((currentWidgetId != null && currentWidgetId.equals("inviteall")) && quantity > 0)
				this.quantity = 1;
			return super.update(quantity);
		}
		
		@Override
		protected Popup getPopup(String widgetId) {
			// HUD entry points have no popup; the target neighbour, the KIWI entry, login, invite
			// and visit ids belong to the social menu.
			return (widgetId.equals("socialbutton") || widgetId.equals("menuname"))? 
					null: (widgetId.equals(socialNeighborId) || widgetId.equals(SocialNetworkName.KIWI.name()) || 
							widgetId.equals("loginbutton") || widgetId.equals("inviteall")  ||
							widgetId.equals(VISIT) || widgetId.equals("inviteneighbors") || widgetId.equals("visitneighbors"))? SocialMenu.popup: super.getPopup(widgetId);
			
		}
		
		@Override
		protected Actor getWidget(String widgetId) {
			if(widgetId != null) {
				Popup popup = getPopup(widgetId);
				return (popup != null && popup.isShown)? popup.findActor(widgetId): super.getWidget(widgetId);
			}
			
			return null;
		}
		
		@Override
		protected void nextWidgetNotVisible() {}
		
		@Override
		protected String getNextWidgetId() {
			if(currentWidgetId != null) {
				if(currentWidgetId.equals("socialbutton") || currentWidgetId.equals("menuname")) {	
					// With the social menu open, invite mode switches to the invite tab if needed
					// and points at login when that button exists, otherwise at invite-all; visit
					// mode points at the visit tab.
					if(SocialMenu.popup != null && SocialMenu.popup.isShown) {
						if(socialId.equals(SocialActivity.INVITE.toString())) {
							if(!SocialMenu.selectedTabName.equals("inviteneighbors"))
								SocialMenu.popup.changeTab("inviteneighbors");
							return SocialMenu.popup.findActor("loginbutton") != null?
									"loginbutton": "inviteall";	
						}
						else {
							return "visitneighbors";	
						}
						
					}
					else {
						// Narration is hidden while visiting a neighbour, and in that case the
						// menu entry is targeted even when the HUD menu is closed.
						narrationContainer.activate();
						if(Config.VISITING_NEIGHBOR)
							narrationContainer.deactivate();
						
						return UiStage.hud.menuOpen.isActivated() || Config.VISITING_NEIGHBOR? 
								"menuname": "socialbutton";
					}
				}
				else if(currentWidgetId.equals("loginbutton") && SocialMenu.popup != null && SocialMenu.popup.isShown) {
					// The login button is re-enabled on every pass while it is the current target.
					UiHelper.activateButton((Button) SocialMenu.popup.findActor("loginbutton"));
					return !SocialMenu.selectedTabName.equals("inviteneighbors")?  
							"inviteneighbors": "inviteall"; 
				}
				else if(currentWidgetId.equals("inviteall"))	{
					// Invite-all stays targeted while the social menu is open and on the invite
					// tab, goes back to the tab if another tab is selected, and returns to the HUD
					// menu once the menu closes.
					return SocialMenu.popup != null && SocialMenu.popup.isShown? 
							!SocialMenu.selectedTabName.equals("inviteneighbors")? 
									"inviteneighbors": "inviteall": "menuname";
				}
				else if(currentWidgetId.equals("inviteneighbors") &&
						SocialMenu.popup != null && SocialMenu.popup.isShown) {					
					// On the invite tab, a non-empty friend list leads to invite-all and an empty
					// or missing one to login.
					return SocialMenu.selectedTabName.equals("inviteneighbors")? 
							InviteNeighborsTab.friends != null && !InviteNeighborsTab.friends.isEmpty()?  
									"inviteall": "loginbutton": "inviteneighbors";					
				}
				else if(currentWidgetId.equals("visitneighbors") &&
						SocialMenu.popup != null && SocialMenu.popup.isShown) {
					return socialNeighborId;	
				}	
				else if(currentWidgetId.equals(SocialNetworkName.KIWI.name()) && SocialMenu.popup != null && SocialMenu.popup.isShown && 
						SocialMenu.selectedTabName != null && SocialMenu.selectedTabName.equals("inviteneighbors")) {
					return currentWidget != null && BaseActor.isVisibleOnScreen(currentWidget)? 
							SocialNetworkName.KIWI.name(): socialNeighborId;
				}
				else if(currentWidgetId.equals(socialNeighborId) && currentWidget != null && BaseActor.isVisibleOnScreen(currentWidget)) {
					return socialNeighborId;
				}
			}
			
			return super.getNextWidgetId();
		}
		
		@Override
		protected String getFirstWidgetId() {
			return "menuname";
		}
	}
	
	/**
	 * Gift collection: at home, walk to the neighbour visit list; while visiting, point at a
	 * finished gift on the map.
	 */
	private class CollectGiftActivityTask extends WidgetListTask {
		
		private String socialNeighborId;
		private String socialId;
		public NeighborGift gift;
		private static final String VISIT = "VISIT";
		private static final String HARVEST = "HARVEST";

		public CollectGiftActivityTask(GuidedTask guidedTask, int quantity) {
			super(guidedTask, quantity, new String[]{HARVEST});
			socialNeighborId = "kiwiprofessor";
			if(Config.VISITING_NEIGHBOR)
				currentWidgetId = HARVEST;
			else
				currentWidgetId = "menuname";
		}
		
		@Override
		protected Popup getPopup(String widgetId) {
			return (widgetId.equals("socialbutton") || widgetId.equals("menuname"))? 
					null: (widgetId.equals(socialNeighborId) || widgetId.equals(SocialNetworkName.KIWI.name()) || 
							widgetId.equals(VISIT) || widgetId.equals("visitneighbors"))? SocialMenu.popup: super.getPopup(widgetId);
		}
		
		
		@Override
		protected Actor getWidget(String widgetId) {
			if(widgetId != null) {
				Popup popup = getPopup(widgetId);
				if(popup != null && popup.isShown) {
					return popup.findActor(widgetId);
				}				
				
				else if(widgetId.equals(HARVEST)) {
					
					// Searches for the first gift in the finished state when the cached gift is
					// not already the current widget; if it is, this returns null.
					if((this.gift == null || currentWidget == null || this.gift != currentWidget)) {
						for(NeighborGift gift : NeighborGift.giftsInGameStage) {	
							if(gift.state.name.equals("finished")) {
								this.gift = gift;
								return gift;
							}
						}
					}
				}
				else {
					return super.getWidget(widgetId);
				}
			}
			
			return null;
		}
		
		@Override
		protected void nextWidgetNotVisible() {			
		}
		
		@Override
		protected String getNextWidgetId() {
			if(currentWidgetId != null) {
				// While visiting a neighbour only the harvest target is ever chosen.
				if(Config.VISITING_NEIGHBOR)
					return HARVEST;
				
				if(currentWidgetId.equals("socialbutton") || currentWidgetId.equals("menuname")) {					
					if(SocialMenu.popup != null && SocialMenu.popup.isShown) {
						return "visitneighbors";
					}
					else {
						narrationContainer.activate();
						return UiStage.hud.menuOpen.isActivated() ? "menuname": "socialbutton";
					}
				}

				else if(currentWidgetId.equals("visitneighbors") &&
						SocialMenu.popup != null && SocialMenu.popup.isShown) {
					return socialNeighborId;	
				}

				else if(currentWidgetId.equals(SocialNetworkName.KIWI.name()) && SocialMenu.popup != null && SocialMenu.popup.isShown && 
						SocialMenu.selectedTabName != null && SocialMenu.selectedTabName.equals("inviteneighbors")) {
					return currentWidget != null && BaseActor.isVisibleOnScreen(currentWidget)? 
							SocialNetworkName.KIWI.name(): socialNeighborId;
				}
				else if(currentWidgetId.equals(socialNeighborId) && currentWidget != null && BaseActor.isVisibleOnScreen(currentWidget)) {
					return socialNeighborId;
				}
			}
			
			return super.getNextWidgetId();
		}
		
		@Override
		protected String getFirstWidgetId() {
			return Config.VISITING_NEIGHBOR? HARVEST: "menuname";
		}
	}
	
	/**
	 * Feeding flow: tap the monster's habitat, pick the monster in the room menu, then press feed
	 * in the monster menu.
	 */
	private class FeedMonsterTask extends WidgetListTask {
		
		private AnimatedActor monsterHabbitat;
		private Monster monster;
		private static final String HABITAT = "TAP_HABITAT";
		private static final String COMPLETED = "TASK_COMPLETED";
		
		public FeedMonsterTask(GuidedTask guidedTask, int quantity) {
			super(guidedTask, quantity, 
					new String[]{"congratspopup", "move"});
		}
		
		@Override
		protected Actor getWidget(String widgetId) {
			// Takes the first monster of the target asset found in states "1" through "15" and
			// caches its room. The nested setCurrentWidget call finds the cache filled, so the
			// recursion stops after one level.
			if(widgetId.equals(HABITAT)) {				
				if(monsterHabbitat == null) {
					Asset monsterAsset = (Asset) guidedTask.getTarget();
					for(int i=1; i<=15; i++) {
						AssetState state = AssetHelper.getStateForAsset(monsterAsset, Integer.toString(i));
						List<Object> monsters = GameStage.assetStateMap.get(state);
						if(monsters != null && monsters.size() > 0) {
							monster = (Monster) monsters.get(0);
							break;
						}
					}
					
					if(monster != null) {
						monsterHabbitat = monster.room;
						setCurrentWidget(HABITAT);
						narrationContainer.activate();										
					}
				}
				
				return monsterHabbitat;
			}
			else {
				return super.getWidget(widgetId);
			}
		} 
		
		@Override
		protected Popup getPopup(String widgetId) {
			// getPopup and the later steps read the monster's market id, so they rely on the
			// habitat lookup having found a monster.
			return widgetId.equals(((MonsterItem)monster.marketObj).id)?  RoomMenu.popup: widgetId.equals("feed")?
					MonsterMenu.menu: super.getPopup(widgetId);
		}
		
		@Override
		protected void nextWidgetNotVisible() {
			reset();
		}
		
		/**
		 * From the habitat an open room menu leads to the monster entry, an open monster menu
		 * leads from there to feed, and feed falls back to the monster entry while the room menu
		 * is still showing.
		 */
		@Override
		protected String getNextWidgetId() {

			if(currentWidgetId != null) {
				if(currentWidgetId.equals(HABITAT)) {
					if(!narrationContainer.visible)
						narrationContainer.activate();					
					
					if(RoomMenu.popup != null && RoomMenu.popup.isShown) {
						narrationContainer.deactivate();
						return ((MonsterItem)monster.marketObj).id;
					}
					else {
						return HABITAT;
					}
				}
				else if(currentWidgetId.equals(((MonsterItem)monster.marketObj).id)) {					
					return MonsterMenu.menu != null && MonsterMenu.menu.isShown? "feed": ((MonsterItem)monster.marketObj).id;
				}
				else if(currentWidgetId.equals("feed")) {					
					if(currentWidget != null && BaseActor.isVisibleOnScreen(currentWidget)) {
						return "feed";
					}
					else if(RoomMenu.popup != null && RoomMenu.popup.isShown) {
						narrationContainer.deactivate();
						return ((MonsterItem)monster.marketObj).id;
					}
				}
			}
			
			return super.getNextWidgetId();
		}
		
		@Override
		protected String getFirstWidgetId() {
			return HABITAT;
		}
		
		public boolean isLoaded() {
			boolean returnVal = true;
			if(monsterHabbitat != null) {
				Actor loadingAnimator = monsterHabbitat.animations.findActor("loading");
				if(loadingAnimator != null && loadingAnimator.visible)
					returnVal = false;
			}
			return returnVal;
		}
	}
	
	/**
	 * Move flow: tap the incubating monster's room, press move in the congratulation popup, tap a
	 * highlighted destination room, then confirm the edit.
	 */
	private class MoveTask extends WidgetListTask {

		private AnimatedActor sourceActor;
		private AnimatedActor destActor;
		
		private static final String SOURCE = "TAP_SOURCE";
		private static final String DEST = "TAP_DEST";
		
		public MoveTask(GuidedTask guidedTask, int quantity) {
			super(guidedTask, quantity, 
					new String[]{"congratspopup", "move"});
		}
		
		@Override
		protected Actor getWidget(String widgetId) {
			// The source is the room of the first target monster in the incubation state, cached
			// once found.
			if(widgetId.equals(SOURCE)) {				
				if(sourceActor == null) {
					AssetState state = AssetHelper.getStateForAsset((Asset)guidedTask.getTarget(), "incubation");
					List<Object> monsters = GameStage.assetStateMap.get(state);
					if(monsters != null && monsters.size() > 0)
						sourceActor = ((Monster) monsters.get(0)).room;
				}
				
				return sourceActor;
			}
			else if(widgetId.equals(DEST)) {
				if(destActor == null) {
					// The destination is a room whose shouldHighlight is true, cached once chosen.
					for(Group group : GameStage.gameStage.roomsGroup.getGroups()) {
						for(Actor actor : group.getActors()) {
							Room room = (Room) actor;
							if(room != null && room.shouldHighlight()) {
								destActor = (AnimatedActor) actor;
								break;
							}
						}
					}
				}
				
				return destActor;
			}
			else
			{
				return super.getWidget(widgetId);
			}
		} 
		
		@Override
		protected Popup getPopup(String widgetId) {
			return widgetId.equals("move")?  CongratulationPopup.popup: super.getPopup(widgetId);
		}
		
		@Override
		protected void nextWidgetNotVisible() {
		}
		
		@Override
		protected String getFirstWidgetId() {
			return SOURCE;
		}
		
		public boolean isLoaded() {
			boolean returnVal = true;
			if(sourceActor != null) {
				Actor loadingAnimator = sourceActor.animations.findActor("loading");
				if(loadingAnimator != null && loadingAnimator.visible)
					returnVal = false;
			}
			return returnVal;
		}
		
		/**
		 * Once the move button leaves the screen, a highlighted destination leads to DEST with the
		 * narration shifted up, and no destination restarts from the source. The index guard shows
		 * description 1 once: updateNarrationContainer raises the index to 2 and later frames skip
		 * it.
		 */
		@Override
		protected String getNextWidgetId() {
			if(currentWidgetId != null) {
				if(currentWidgetId.equals(SOURCE)) {	
					if(CongratulationPopup.popup != null && CongratulationPopup.popup.isShown) {
						narrationContainer.deactivate();
						return "move";
					}
					else
						return SOURCE;
				}
				else if(currentWidgetId.equals("move")) {					
					if(BaseActor.isVisibleOnScreen(currentWidget))
						return "move";
					else {
						narrationContainer.activate();
						if(getWidget(DEST) == null)
							return SOURCE;
						else {
							narrationContainer.shiftUp();
							if(currentDescriptionIndex != 2) {
								currentDescriptionIndex = 1;
								updateNarrationContainer();
							}
							return DEST;
						}							 
					}
				}
				else if(currentWidgetId.equals(DEST)) {		
					// Selecting the destination room switches the target to the edit confirm
					// button; a hidden confirm button restarts from the source.
					Room currRoom = (Room)currentWidget;
					return currRoom != null && GameStage.selectedRoom == currRoom? 
							"editconfirmbutton": currentWidgetId;
				}
				else if(currentWidgetId.equals("editconfirmbutton")) {
					return BaseActor.isVisibleOnScreen(currentWidget)? 
							currentWidgetId: SOURCE;
				}
			}
			
			return super.getNextWidgetId();
		}
	}
	
	/**
	 * Placement flow: open the shop, pick the category tab and the asset, place the purchased
	 * actor, then confirm; crystal generators in the "second" state continue to their menu option
	 * instead.
	 */
	private class AssetStateTask extends WidgetListTask {
		
		private static final String OPTION = "second";
		private static final String TAP_ACTOR = "tapactor";
		public Room placeableActor;
		private float initialX;
		private float initialY;
		private AssetCategory category;
		private Asset asset;
		private String assetStateName;
		private AssetState assetState;
		
		public AssetStateTask(GuidedTask guidedTask, int quantity) {
			super(guidedTask, quantity, 
					new String[]{"mchudshop", "marketpopup"});
			
			if(guidedTask.getActivityTaskType().equals(ActivityTaskType.ASSET_STATE)) {
				asset  = (Asset) this.guidedTask.getTarget();
				assetState = (AssetState) this.guidedTask.getAction();
				// A state without a loaded name is refreshed from the database; a failure is only
				// printed, which leaves the name null.
				if(assetState.name == null) {
					try {
						assetState.refresh();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
				assetStateName = assetState.name;
			}
			else {
				asset = AssetHelper.getAsset("romanceroom");
			}
			
			category = asset.getAssetCategory();
			// The stored state is cleared so getWidget later finds the actor's state by its own
			// rules; the first frame starts from the tap target.
			assetState = null;
			currentWidgetId = TAP_ACTOR;
		}
		
		/**
		 * If the market popup is on stage the pointer jumps to the asset's category tab; otherwise
		 * the flow restarts at the shop button.
		 */
		@Override
		protected void nextWidgetNotVisible() {
			Actor marketWidget  = UiStage.marketTable;
			placeableActor = null;
			if((marketWidget != null && marketWidget.getStage() != null)) {
				Popup marketPopup = (Popup)marketWidget;
				setCurrentWidget(marketPopup.findActor(category
								.id), category.id);
			}
			else {
				reset();
			}
		}
		
		/**
		 * Drops every pointer whatever the quantity. Keys are copied first because remove edits
		 * the map whose live key set is being iterated.
		 */
		public boolean update(int quantity) {
			Set<Actor> taskActors = getAllActors();
			Set<Actor> copyTaskActors = new HashSet<Actor>();
			for(Actor actor : taskActors) {
				copyTaskActors.add(actor);
			}
			for(Actor actor : copyTaskActors)
				remove(actor);
			
			return directedPointerMap.isEmpty();
		}
		
		@Override
		protected Actor getWidget(String widgetId) {
			// Resolves the actor to place. A pending monster purchase targets the first nursery,
			// and other monster assets have no tap target. Otherwise the state is "finished" when
			// the task targets "second" or the locked mode is on, or the romance room is found
			// directly, or else "construction". The first actor in that state is cached with its
			// start position.
			if(widgetId.equals(TAP_ACTOR)) {
				if(placeableActor == null) {
					if(!(GameStage.gameStage.purchasedItem!= null && 
							GameStage.gameStage.purchasedItem instanceof MonsterItem)) {
						if(assetState == null) {
							if(!(asset != null && asset.getAssetCategory().id.equals("monsters"))) {
								// This reads as (name is "second") or locked mode.
								if(assetStateName != null && assetStateName.equals(OPTION) || GuidedTaskGroup.isFueActive())  {
									assetState = AssetHelper.getStateForAsset(asset, "finished");																
								}
								else if(asset.id.equals("romanceroom")) {									
									List<Group> groups = GameStage.gameStage.roomsGroup.getGroups();
									for (Group group: groups) {
										for(Actor actor : group.getActors()) {
											if(actor instanceof RomanceRoom) {
												placeableActor = (Room)actor;
												return placeableActor;
											}
										}
									}
								}
								
								else {
									assetState = AssetHelper.getStateForAsset(asset, "construction");
								}
							}
							else
								return null;
						}						
						List<Object> userAssetList = GameStage.assetStateMap.get(assetState);
						if(userAssetList != null && userAssetList.size() > 0) {
							placeableActor = (Room) userAssetList.get(0);
							initialX = placeableActor.x;
							initialY = placeableActor.y;
						}
					}
					
					else {
						List<Actor> nurseries = GameStage.gameStage.nurseriesGroup.getActors();
						if(nurseries.size() > 0)
							placeableActor = (Nursery) nurseries.get(0);
					}
				}				
				
				return placeableActor;
			}
			
			return super.getWidget(widgetId);
		}
		
		@Override
		protected Popup getPopup(String widgetId) {	
			if(widgetId.equals("mchudshop")) {
				Gdx.app.log(TAG, "HUD item");
				return null;
			}
			
			// currentWidgetId is checked here; setCurrentWidget has already set it to the new id,
			// so category and asset ids resolve to the market popup.
			return (currentWidgetId.equals(category.id) || currentWidgetId.equals(asset.id))?   
					MarketTable.popup: widgetId.equals(OPTION)?   
							CrystalGeneratorMenu.popup: super.getPopup(widgetId);
							
		}
		
		@Override
		protected String getNextWidgetId() {			
			if(currentWidgetId != null ) {
				// Once the market is showing, the asset item is the target if its category tab is
				// selected, otherwise the tab.
				if(currentWidgetId.equals("mchudshop")) {				
					if((UiStage.marketTable != null ) && MarketTable.popup != null && UiStage.marketTable.isShown) {					
						String selTab = UiStage.marketTable.getSelectedTab();
						return (selTab.length() > 0 && selTab.equals(category.id)) ?
								asset.id: category.id;
					}
					else
						return "mchudshop";
				}
				else if(currentWidgetId.equals(category.id)) {
					narrationContainer.deactivate();
					return asset.id;
				}
				
				else if(currentWidgetId.equals(asset.id)) {
					narrationContainer.deactivate();
					// After a purchase of this asset, monsters or the locked mode go on to placing
					// the actor with narration step 1, and others go on to confirming. A different
					// purchase returns to the shop, and no purchase keeps pointing at the item.
					if(GameStage.gameStage.purchasedItem != null)	{
						if(((MarketItem)GameStage.gameStage.purchasedItem).id.equals(asset.id)) {					
							if(asset.getAssetCategory().id.equals("monsters") || GuidedTaskGroup.isFueActive()) {
								narrationContainer.activate();
								narrationContainer.shiftUp();
								if(currentDescriptionIndex != 2) {
									currentDescriptionIndex = 1;
									updateNarrationContainer();
								}
								return TAP_ACTOR;
							}
							else
								return "editconfirmbutton";
						}
						else
							return "mchudshop";							
					}
					else
						return asset.id; 
				}
				else if(currentWidgetId.equals(TAP_ACTOR)) {
					// In placement or with a popup open, the selected new room stays targeted
					// while it sits at its start position or overlaps something. Once it has moved
					// to a free spot, narration step 2 shows and the confirm button becomes the
					// target.
					if(!GameStage.isActiveMode() || UiStage.isPopupOpened()) {
						if(GameStage.selectedRoom == placeableActor && GameStage.gameStage.purchasedItem != null && GuidedTaskGroup.isFueActive()) {							
							if((placeableActor != null && placeableActor.x == initialX && placeableActor.y == initialY)) {
								return currentWidgetId;
							}
							
							else if((placeableActor != null &&  placeableActor.overlaps)) {
								return currentWidgetId;
							}
							else {
								if(currentDescriptionIndex != 3) {
									currentDescriptionIndex = 2;
									updateNarrationContainer();
								}
								
								return  "editconfirmbutton";
							}
						}
						
						else {
							// Crystal placement moves to the generator menu option once that menu
							// is open.
							if(assetStateName != null && assetStateName.equals(OPTION)) {
								if(CrystalGeneratorMenu.popup != null && CrystalGeneratorMenu.popup.isShown) {
									narrationContainer.deactivate();
									return OPTION;
								}
								else
									return currentWidgetId;
							}
							else {
								return currentWidgetId;
							}
						}
					}
					else {
						// In active mode, narration follows the placed room: it is re-laid out and
						// updated once loading has finished, and hidden while loading.
						if(currentWidget != null) {
							Room room = (Room) currentWidget;
							if(room.loadingTimeFinished()) {
								narrationContainer.activate();
								narrationContainer.initializeLayout();
								updateNarrationContainer();
							}
							else 
								narrationContainer.deactivate();

						}
						return currentWidgetId;
					}
				}
				
				else if(currentWidgetId.equals(OPTION)) {	
					return currentWidget != null && BaseActor.isVisibleOnScreen(currentWidget)?
							OPTION: TAP_ACTOR;
				}
				else if(currentWidgetId.equals("editconfirmbutton")) {
					return BaseActor.isVisibleOnScreen(currentWidget)?
							"editconfirmbutton": TAP_ACTOR;
				}
			}
			
			return super.getNextWidgetId();
		}
		
		@Override
		protected String getFirstWidgetId() {
			return "mchudshop";
		}
	}
	
	/**
	 * Breeding flow: romance room, then breed button, then a nursery for the egg, then the move
	 * button of the congratulation popup.
	 */
	private class BreedMonsterTask extends WidgetListTask {
		
		private static final String ROMANCE_ROOM = "romanceroom";
		private static final String NURSERY = "nursery";
		private static final String DEST = "destination";
		private AssetState assetState;
		private RomanceRoom romanceRoomActor;
		private Nursery nurseryActor;
		private Room destActor;
		private Popup taskCompletePopupNursery = null;
		private Popup taskCompletePopupBreed = null;
		
		public BreedMonsterTask(GuidedTask guidedTask, int quantity) {
			super(guidedTask, quantity, 
					new String[]{"mchudshop", "marketpopup"});
		}
		
		/**
		 * Like the asset-state update, it clears all pointers through a copied key set.
		 */
		public boolean update(int quantity) {
			Set<Actor> taskActors = getAllActors();
			Set<Actor> copyTaskActors = new HashSet<Actor>();
			for(Actor actor : taskActors) {
				copyTaskActors.add(actor);
			}
			for(Actor actor : copyTaskActors)
				remove(actor);
			
			return directedPointerMap.isEmpty();
		}
		
		@Override
		protected Actor getWidget(String widgetId) {
			// The first romance room found among the room groups is cached.
			if(widgetId.equals(ROMANCE_ROOM)) {	
				if(romanceRoomActor == null) {	
					List<Group> groups = GameStage.gameStage.roomsGroup.getGroups();
					for(Group group : groups) {
						for(Actor actor : group.getActors()) {
							if(actor instanceof RomanceRoom) {
								romanceRoomActor = (RomanceRoom) actor;
								break;
							}
						}
					}
				}				
				
				return romanceRoomActor;
			}
			
			else if(widgetId.equals(NURSERY)) {					
				// Caches the first nursery that still has capacity.
				if(nurseryActor == null) {
					List<Actor> userAssetList = GameStage.gameStage.nurseriesGroup.getActors();
					if(userAssetList != null && userAssetList.size() > 0) {
						for(Actor nursery : userAssetList) {
							if(nursery != null) {
								Room nurseryRoom = (Room)nursery;
								if(nurseryRoom.hasCapacity()) {
									nurseryActor =  (Nursery) nurseryRoom;
									break;
								}
							}
						}
					}
				}
				
				return nurseryActor;
			}
			else if(widgetId.equals(DEST)) {
				if(destActor == null) {
					for(Group group : GameStage.gameStage.roomsGroup.getGroups()) {
						for(Actor actor : group.getActors()) {
							Room room = (Room) actor;
							if(room != null && room.shouldHighlight()) {
								destActor = (Room) actor;
								break;
							}
						}
					}
				}
				
				return destActor;
			}
			else
			{
				return super.getWidget(widgetId);
			}
		} 
		
		@Override
		protected Popup getPopup(String widgetId) {
			return widgetId.equals("breedbutton")?  RomanceRoomMenu.popup:
				widgetId.equals("move")?   
						CongratulationPopup.popup: super.getPopup(widgetId);
		}
		
		@Override
		protected void nextWidgetNotVisible() {
			reset();
		}
		
		/**
		 * A full nursery whose first monster has recorded parents means an egg was already bred,
		 * so the flow starts at that nursery instead of the romance room.
		 */
		public boolean checkNurseryActor() {
			List<Actor> userAssetList = GameStage.gameStage.nurseriesGroup.getActors();
			if(userAssetList != null && userAssetList.size() > 0) {
				for(Actor nursery : userAssetList) {
					if(nursery != null) {
						Room nurseryRoom = (Room)nursery;
						if(!nurseryRoom.hasCapacity()) {
							if(nurseryRoom.monsters.get(0).parents != null  &&  nurseryRoom.monsters.get(0).parents.length() > 0) {
								nurseryActor =  (Nursery) nurseryRoom;
								return true;
							}
						}
					}
				}
			}
			
			return false;
		}
		
		@Override
		protected String getFirstWidgetId() {
			boolean checkForNursery = checkNurseryActor();
			String firstId = checkForNursery? NURSERY: ROMANCE_ROOM; 
			return firstId;
		}
		
		@Override
		protected String getNextWidgetId() {
			if(currentWidgetId != null ) {
				if(currentWidgetId.equals(ROMANCE_ROOM)) {
					
					// An open romance room menu leads to the breed button, and a free purchased
					// item leads straight to the nursery.
					if(RomanceRoomMenu.popup != null && RomanceRoomMenu.popup.isShown) 
						return "breedbutton";
					
					else if(GameStage.gameStage.purchasedItem != null && GameStage.gameStage.purchasedItem.free)						
						return NURSERY;
					
					if(romanceRoomActor != null) {
						if(!romanceRoomActor.loadingTimeFinished()) {
							// While the room is loading, a task-complete popup is shown once if
							// loading began under 4000 ms ago by server time. Example: start at
							// 10000 and now at 12500 gives 2500 < 4000.
							if(taskCompletePopupBreed == null && GameStage.getServerTimeInMillis() - romanceRoomActor.loadingStartTime < 4000L) {
								GameAssetManager.TextureAsset.loadAsset(FixedGameAsset.GUE_TASKCOMPLETE1_POPUP);
								taskCompletePopupBreed = new FuePopup(UiStage.uiStage, "layouts/popups/fueQuestIntro", FixedGameAsset.GUE_TASKCOMPLETE1_POPUP);
								taskCompletePopupBreed.show();
							}
							narrationContainer.deactivate();
						}						
						else {
							narrationContainer.activate();
							// After loading, a full room shows narration index 1 and one with
							// capacity shows index 0; each guard stops the same line from being
							// re-shown every frame.
							if(!romanceRoomActor.hasCapacity()) { 
								if(currentDescriptionIndex != 2) {
									currentDescriptionIndex = 1;
									updateNarrationContainer();
								}
							}
							else if(currentDescriptionIndex != 1) {
								currentDescriptionIndex = 0;
								updateNarrationContainer();
							}
						}
					}
					
					return ROMANCE_ROOM;
				}				
				
				else if(currentWidgetId.equals("breedbutton")) {					
					return RomanceRoomMenu.popup != null && RomanceRoomMenu.popup.isShown? 
							"breedbutton": ROMANCE_ROOM;
				}
				
				else if(currentWidgetId.equals(NURSERY)) {
					if(nurseryActor != null) {
						
						// An incubating nursery keeps the pointer with narration hidden.
						if(nurseryActor.incubationInProgress()) {
							if(taskCompletePopupNursery == null && GameStage.getServerTimeInMillis() - nurseryActor.loadingStartTime < 4000L) {
							}
							narrationContainer.deactivate();
							return NURSERY;
						}
						
						else if((CongratulationPopup.popup != null && CongratulationPopup.popup.isShown) || 
								(AltCongratulationPopup.popup != null && AltCongratulationPopup.popup.isShown)) {
							// While a congratulation popup shows, pointers and narration are
							// hidden and the camera is left alone, until activateGame clears the
							// flag.
							GuidedTaskGroup.forceHide = true;
							return "move";
						}

						else {
							// A nursery with room goes back to the romance room unless a free item
							// is pending; a full one shows narration step 2 and stays.
							if(nurseryActor.hasCapacity())
								return GameStage.gameStage.purchasedItem != null && GameStage.gameStage.purchasedItem.free ?
										NURSERY: ROMANCE_ROOM;	

							else {
								narrationContainer.activate();
								if(currentDescriptionIndex != 3) {
									currentDescriptionIndex = 2;
									updateNarrationContainer();
								}

								return NURSERY;
							}	
						}
					}
					
					return NURSERY;
				}
				
				else if(currentWidgetId.equals("move")) {
					return "move";
				}
			}
			
			return super.getNextWidgetId();
		}
	}
	
	/**
	 * Speed-up flow: tap an actor that is still loading, then press finish in the finish-time
	 * popup.
	 */
	private class SpeedUpTask extends WidgetListTask {

		private static final String TAP_ACTOR = "TAP_ACTOR";
		private AnimatedActor placeableActor;
		
		public SpeedUpTask(GuidedTask guidedTask, int quantity) {
			super(guidedTask, quantity, new String[]{"speeduppopup", "finish"});
		}
		
		@Override
		protected Actor getWidget(String widgetId) {
			if(widgetId.equals(TAP_ACTOR)) {
				// Monster assets target the nursery of an incubating monster whose incubation is
				// running. Other assets target an actor still loading, in the "second" state for
				// crystal generation or "construction" otherwise.
				if(placeableActor == null) {
					AssetState state;
					List<Object> actors;
					Asset asset = (Asset) guidedTask.getTarget();
					Activity activity = (Activity) guidedTask.getAction();					
					if(asset.getAssetCategory().id.equals("monsters")) {
						state = AssetHelper.getStateForAsset(asset, "incubation");
						actors = GameStage.assetStateMap.get(state);
						if(actors != null)
						{
							for(Object actor : actors) {
								if(actor != null) {
									Nursery nursery = (Nursery) ((Monster) actor).room;
									if(nursery.incubationInProgress()) {
										placeableActor = nursery;
										break;
									}
								}
							}
						}
					}
					else {
						if(activity.id.equals("crystalgeneration"))
							state = AssetHelper.getStateForAsset(asset, "second");
						else
							state = AssetHelper.getStateForAsset(asset, "construction");
						
						actors = GameStage.assetStateMap.get(state);
						if(actors != null) {
							for(Object actor : actors) {
								if(actor != null) {
									AnimatedActor room = (AnimatedActor) actor;
									if(!room.loadingTimeFinished()) {
										placeableActor= room;
										break;
									}
								}
							}
						}
					}
				}
				
				return placeableActor;
			}
			
			return super.getWidget(widgetId);
		}
		
		@Override
		protected Popup getPopup(String widgetId) {			
			return widgetId.equals("finish")?  FinishTimePopup.popup: super.getPopup(widgetId);
		}
		
		/**
		 * A finished load completes the task. Otherwise, if the finish step lost its speed-up
		 * popup, the flow restarts at the tap target.
		 */
		@Override
		protected void nextWidgetNotVisible() {
			if(isLoaded())
				completedTaskList.add(this);
			else
			{
				Actor speedUpWidget = UiStage.uiStage.findActor("speeduppopup");
				if(speedUpWidget == null && currentWidgetId == "finish") {
					reset();
				}
			}
		}
		
		@Override
		protected String getFirstWidgetId() {
			return TAP_ACTOR;
		}
		
		@Override
		protected String getNextWidgetId() {
			if(currentWidgetId != null ) {
				if(currentWidgetId.equals(TAP_ACTOR)) {					
					// The finish button becomes the target while the finish-time popup is shown
					// and is dropped once it leaves the screen.
					return FinishTimePopup.popup != null && FinishTimePopup.popup.isShown?
							"finish": TAP_ACTOR;
				}

				else if(currentWidgetId.equals("finish")) {
					narrationContainer.deactivate();
					return currentWidget != null && BaseActor.isVisibleOnScreen(currentWidget)?
							"finish": TAP_ACTOR;
				}				
			}
			
			return super.getNextWidgetId();
		}

		/**
		 * False only while the target's "loading" child animation is visible; with no target it
		 * reports loaded.
		 */
		public boolean isLoaded() {
			boolean returnVal = true;
			if(placeableActor != null) {
				Actor loadingAnimator = placeableActor.animations.findActor("loading");
				if(loadingAnimator != null && loadingAnimator.visible)
					returnVal = false;
			}
			
			return returnVal;
		}		
	}
	
	/**
	 * Base task: points at a fixed set of actors and completes when its pointer map is empty.
	 * Non-directed guided tasks never add entries, so their first update already reports
	 * completion.
	 */
	private class Task {
		
		/**
		 * Each tracked actor mapped to its pointer; the keys are the actors the task still waits
		 * on.
		 */
		protected Map<Actor, GuidedTaskDirectedPointer> directedPointerMap = new HashMap<Actor, GuidedTaskDirectedPointer>();
		public GuidedTask guidedTask;
		protected int quantity;
		/**
		 * Snapshot of each actor's state when tracking began, compared later by hasStateChanged.
		 */
		protected Map<Actor, Object> stateMap = new HashMap<Actor, Object>();
		/**
		 * Index of the next narration line; updateNarrationContainer shows it and then increments
		 * it.
		 */
		protected int currentDescriptionIndex = 0;
		/**
		 * Widget or gift the base activateNextWidget is currently tracking.
		 */
		protected Actor currActor = null;
		

		protected Popup getPopup(String widgetId) {
			return null;
		}
		
		/**
		 * Only asset-activity tasks read a BaseActor's state; every other case gives null.
		 */
		private Object getCurrentState(Actor actor) {
			Object state = null;
			switch(guidedTask.getBaseActivityTaskType()) {
			case ASSET_ACTIVITY:
				if(actor instanceof BaseActor) {
					BaseActor bActor = (BaseActor) actor;
					state = bActor.state;
				}
				break;
			default:				
			}
			
			return state;
		}
		
		/**
		 * Asset and property activities count as changed when no snapshot exists or the state
		 * differs; every other type always counts as changed.
		 */
		protected boolean hasStateChanged(Actor actor) {
			boolean changed = true;
			switch(guidedTask.getActivityTaskType()) {
			case ASSET_ACTIVITY:
			case PROPERTY_ACTIVITY:
				changed = stateMap.get(actor) == null || !stateMap.get(actor).equals(getCurrentState(actor));
				break;
			default:				
			}
			
			return changed;
		}
		
		public Task(GuidedTask guidedTask, int quantity) {
			this.guidedTask = guidedTask;
			this.quantity = quantity;
			switch (this.guidedTask.getBaseActivityTaskType()) {
			case ASSET_ACTIVITY:
				Activity activity = (Activity) guidedTask.getAction();
				Asset asset = (Asset) this.guidedTask.getTarget();
				// Harvest tasks pick the harvestable state by asset kind: "second" for crystal
				// generators, "finished" for decorations and "construction" for others.
				if(activity != null && activity.id.equals("harvest")) {
					AssetState assetState;
					if(asset.id.equals("crystalgenerator"))
						assetState = AssetHelper.getStateForAsset(asset, "second");
					else if(asset.getAssetCategory().id.equals("decorations"))
						assetState = AssetHelper.getStateForAsset(asset, "finished");
					else 
						assetState = AssetHelper.getStateForAsset(asset, "construction");
					
					List<Object> actorList  = GameStage.assetStateMap.get(assetState);
					if(actorList != null) { 
						// only the first actor in this state is pointed at
						for(Object obj : actorList) {
							Room actor = (Room) obj;
							
							stateMap.put(actor, getCurrentState(actor));
							addPointer(actor);
							break;
						}
					}
				}
				
				else { 
					// Other asset activities track the actors returned for the asset and quantity,
					// keeping only BaseActors.
					List<Object> actorList = UserAsset.getActorsForAsset(asset, this.quantity);
					for(Object obj : actorList) {
						if(obj instanceof BaseActor) {
							Actor actor = (BaseActor)obj;
							
							stateMap.put(actor, getCurrentState(actor));
							addPointer(actor);
						}
					}
				}
				break;
			default:
				break;
			}
		}
		
		/**
		 * Example: quantity 2 with one changed actor; update(1) lowers it to 1 and returns false;
		 * a later update(1) meets 1 <= 1, removes the actor and returns true. The second loop
		 * drops one actor once the quantity is covered even without a state change.
		 */
		public boolean update(int quantity) {
			Set<Actor> taskActors = getAllActors();
			for(Actor actor : taskActors) {
				if(hasStateChanged(actor)) {
					if(this.quantity <= quantity) {
						// Returning straight after the removal keeps the loop from continuing over
						// the live key set it just edited.
						remove(actor);
						return directedPointerMap.isEmpty();
					}
					else {
						this.quantity -= quantity;
					}
				}
			}
			
			if(!taskActors.isEmpty()) {
				for(Actor actor : taskActors) {
					if(this.quantity <= quantity) {
						remove(actor);
						break;
					}
				}
			}
			
			return directedPointerMap.isEmpty();
		}
		
		/**
		 * Returns the live key set, so callers that remove while iterating have to copy it first.
		 */
		public Set<Actor> getAllActors() {
			return directedPointerMap.keySet(); 
		}
		
		protected GuidedTaskDirectedPointer getFreePointer() {			
			return getFreePointer(mainGroup);
		}
		
		/**
		 * Reuses a pooled pointer for the group or creates one inside it; either way it starts
		 * hidden until attachPointer runs.
		 */
		protected GuidedTaskDirectedPointer getFreePointer(Group pointerGroup) {
			Queue<GuidedTaskDirectedPointer> pointerQueue = freePointers;
			if(pointerGroup == popupGroup)
				pointerQueue = freePopupPointers;
			GuidedTaskDirectedPointer pointer = pointerQueue.poll();
			if(pointer == null) {
				pointer = new GuidedTaskDirectedPointer();
				pointerGroup.addActor(pointer);
			}
			
			pointer.deactivate();
			return pointer;
		}
		
		/**
		 * Pointers parented by mainGroup return to freePointers; any other parent sends them to
		 * the popup pool.
		 */
		protected void removePointer(GuidedTaskDirectedPointer pointer) {
			pointer.deactivate();
			if(pointer.parent == mainGroup)
				freePointers.add(pointer);
			else
				freePopupPointers.add(pointer);
		}
		
		protected void remove(Actor actor) {
			stateMap.remove(actor);
			GuidedTaskDirectedPointer pointer = this.directedPointerMap.get(actor);
			if(pointer != null) {
				this.directedPointerMap.remove(actor);
				removePointer(pointer);
			}
		}
		
		/**
		 * Only directed guided tasks get a pointer; otherwise the actor is not tracked at all.
		 */
		protected GuidedTaskDirectedPointer addPointer(Actor actor) {
			GuidedTaskDirectedPointer pointer = null;

			if(guidedTask.isDirected) {
				pointer = getFreePointer();
				pointer.isOverlayAdded = false;
				directedPointerMap.put(actor, pointer);
			}	
			
			return pointer;
		}
		
		/**
		 * For directed tasks this expects addPointer to have mapped the actor already.
		 */
		public void attachPointer(Actor actor) {
			if(guidedTask.isDirected) {
				GuidedTaskDirectedPointer pointer = directedPointerMap.get(actor);
				pointer.activate();
				pointer.attach(actor);
			}
		}
		
		/**
		 * Shows descriptions[index] with its heading and advances the index. An empty entry hides
		 * the panel, and an index out of range does nothing. Example: with 3 lines, index 2 shows
		 * the third and becomes 3, after which calls are ignored.
		 */
		protected void updateNarrationContainer() {
			String[] descriptions = guidedTask.getDescriptionList();
			String[] headings = guidedTask.getHeadingList();
			narrationContainer.quest = guidedTask.getQuestTask().getQuest();
			if(descriptions != null && currentDescriptionIndex < descriptions.length) {
				if(descriptions[currentDescriptionIndex].equalsIgnoreCase("")) {
					narrationContainer.deactivate();
				}
				else {
					narrationContainer.setNarrationText(descriptions[currentDescriptionIndex]);
					narrationContainer.setNarrator(guidedTask.narratorName);
					narrationContainer.setNarrationHeading(headings[currentDescriptionIndex]);
					currentDescriptionIndex++;
				}
			}
		}
		
		/**
		 * Places the pointers, then shows narration with the first line. Widget tasks keep it only
		 * for the quest button when no popup is open, shifted down; otherwise they hide it.
		 */
		private void initializeUi() {
			Set<Actor> taskActors = getAllActors();
			for(Actor actor : taskActors) {
				GuidedTaskDirectedPointer pointer = directedPointerMap.get(actor);
				mainGroup.addActor(pointer);
				attachPointer(actor);
			}
			
			narrationContainer.initializeLayout();
			narrationContainer.activate();
			updateNarrationContainer();
			switch (guidedTask.getBaseActivityTaskType()) {
			case WIDGET_ACTIVITY:
				if(((String)guidedTask.getTarget()).equals("questbutton") && 
						!UiStage.isPopupOpened()) {
					narrationContainer.shiftDown();
					break;
				}
				narrationContainer.deactivate();
				break;
			default:				
			}
		}
		
		/**
		 * Forced tasks lock the game but keep their own actors touchable. The camera then focuses
		 * on the lowest tracked actor; for example, actors at y 300 and 120 focus the one at 120.
		 */
		public void activate() {
			initializeUi();
			Set<Actor> taskActors = getAllActors();
			if(guidedTask.isForced) {
				deactivateGame();
				for(Actor actor : taskActors) {
					setTouchable(actor, true);
				}
			}
			else {		
				activateGame();
			}					
			
			Actor bottomActor = null;
			for(Actor actor : taskActors) {
				if(bottomActor == null)
					bottomActor = actor;
				
				if(actor.y < bottomActor.y)
					bottomActor = actor;
			}	
			
			if(bottomActor != null) {
				focus(bottomActor, new Vector2(0f, 200f));
			}
		}
		
		// expand for new states
		protected void activateNextWidget() {			
			// A widget task tracks its UI widget; when a tracked widget disappears, the guided
			// task is finished with quantity 1. A property task follows the first finished gift,
			// snapshots its state and focuses on it.
			switch (guidedTask.getBaseActivityTaskType()) {
			case WIDGET_ACTIVITY:
				String widgetId = (String) guidedTask.getTarget();	
				Actor widget = UiStage.uiStage.findActor(widgetId);
				
				if(widget != null) {
					if(widget != currActor) {
						currActor = widget;
						addPointer(widget);					
					}
				}
				else if(currActor != null) {
					guidedTask.onFinish(1);
					currActor = null;
				}
				
				break;
			case PROPERTY_ACTIVITY:
				NeighborGift gift = null;
				for(NeighborGift giftInStage : NeighborGift.giftsInGameStage) {
					if(giftInStage.state.name.equals("finished")) {
						gift = giftInStage;
						break;
					}
				}
				if(gift != null && (currActor == null || gift != currActor)) {
					stateMap.put(gift, gift.state);
					currActor = gift;
					addPointer(gift);
					focus(currActor, new Vector2(0f, 200f));
				}
				break;
			default:				
			}
		}
	}

	/**
	 * Bouncing arrow sprite that anchors to a target actor and also drives the narration
	 * visibility and the white highlight.
	 */
	private class GuidedTaskDirectedPointer extends Image implements IClickListener {	
		
		public boolean isOverlayAdded = false;
		private Vector2 lastPoint = new Vector2();
		
		public GuidedTaskDirectedPointer() {
			super(FixedGameAsset.MONSTERLOG_SKIN.getResource(
					"questarrowhud", NinePatch.class));
			pack();
			isOverlayAdded = false;
		}
		
		public void deactivate() {
			this.visible = false;
			this.touchable = false;
		}
		
		public void activate() {
			this.visible = true;
			this.touchable = true;
		}
		
		/**
		 * Hides under forceHide. Otherwise it anchors to the actor's edge in UI-stage coordinates
		 * and, if allowed, shows the arrow, restores the target's touchability and colour except
		 * for new rooms, and updates the highlight.
		 */
		public void attach(Actor actor) {			
			if(forceHide) {
				this.visible = false;
				narrationContainer.visible = false;
			}
			
			else {
				String actorName = getActorName(actor);
				RelativePosition position = getArrowDirection(actorName);
				Vector2 point = UiStage.uiStage.toStageCoordinates(actor, position);
				if(!shouldShowArrow(actor, point.y)) {				
					this.visible = false;
					narrationContainer.visible = fueEnabled && !UiStage.isPopupOpened();
					WhiteActor.hideShimmer();
				}
				else {
					this.visible = true;
					narrationContainer.visible = (fueEnabled || !GameStage.isPlacementMode())  && !UiStage.isPopupOpened();
					WhiteActor.showShimmer();	
					if (!(actor instanceof Room) || !((Room) actor).isNew) {	
						if(!actor.touchable && !(actor instanceof GenericButton && GameStage.gameStage.purchasedItem != null)) 
							actor.touchable = true;
						actor.color.set(Color.WHITE);
					}
					if(WhiteActor.setActor(actor, lastPoint, position)) {
						UiStage.uiStage.addActor(this);
					}
					// Repositioning happens only when the anchor moved or a reattach was
					// requested, so a still arrow keeps bouncing undisturbed.
					if(!point.epsilonEquals(lastPoint, 0f) || reattachPointer) {
						if(reattachPointer)
							reattachPointer = false;
						
						switch(position) {
						case RIGHTCENTER:
							x = point.x;
							y = point.y - height/2;
							break;
						// Below-anchored arrows use the reversed image and hang their full height
						// under the point; others sit on top. Example: point (200,300), width 40:
						// above gives x 188; for feed below gives x 172.
						case BOTTOMCENTER:
							this.setPatch(FixedGameAsset.MONSTERLOG_SKIN.getResource(
									"questarrowhudreverse", NinePatch.class));
							pack();
							x = point.x - width/2;
							y = point.y - height;
							break;
						default:
							this.setPatch(FixedGameAsset.MONSTERLOG_SKIN.getResource(
									"questarrowhud", NinePatch.class));							
							pack();
							x = point.x - width/2;
							y = point.y ;					
						}
						
						// A fixed 8-unit shift, then 16 units left for feed or 16 right for the
						// HUD menu entry.
						x = x + 8f;
						
						if(actorName != null) {
							if(actorName.equals("feed"))
								x = x - 16;
							else if(actorName.equals("menuname"))
								x = x + 16;
						}
						
						showArrowAnimation();	
						lastPoint = point;
						UiStage.uiStage.addActor(this);
					}
				}
			}
		}
		
		@Override
		public void click(String buttonName) {
		}
		
		/**
		 * Bobs up 12, down 24, up 12 over 2 s in a loop; the net movement is zero, so each cycle
		 * ends where it began.
		 */
		private void showArrowAnimation() {			
			this.clearActions();
			this.action(Forever.$(Sequence.$(MoveBy.$(0, 12, 0.5f), MoveBy.$(0, -24, 1f), MoveBy.$(0, 12, 0.5f))));
		}
	}

	@Override
	public boolean touchDown(int x, int y, int pointer) {
		// Any touch re-enables task processing in draw; returning false lets the touch reach other
		// listeners.
		tapped = true;
		return false;
	}

	@Override
	public boolean tap(int x, int y, int count) {
		return false;
	}

	@Override
	public boolean longPress(int x, int y) {
		return false;
	}

	@Override
	public boolean fling(float velocityX, float velocityY) {
		return false;
	}

	@Override
	public boolean pan(int x, int y, int deltaX, int deltaY) {
		// Pointers are re-attached during a pan so they follow their targets as the camera moves.
		refreshUi();
		return false;
	}

	@Override
	public boolean zoom(float originalDistance, float currentDistance) {
		return false;
	}

	@Override
	public boolean pinch(Vector2 initialFirstPointer, Vector2 initialSecondPointer, Vector2 firstPointer,
			Vector2 secondPointer) {
		return false;
	}
	
	public static boolean isFueActive() {
		return fueEnabled;
	}
	
	/**
	 * True while the quest with the romancing tutorial id is among the active quests.
	 */
	public static boolean isBreedingGUEActive() {
		for(Quest quest: Quest.activeQuests)
			if("gue_romanicing_tutorial".equals(quest.id))
				return true;
		
		return false;
	}
	
	/**
	 * True while the social tutorial quest is among the active quests.
	 */
	public static boolean isSocialGUEActive() {
		for(Quest quest: Quest.activeQuests)
			if("gue_social_tutorial".equals(quest.id))
				return true;
		
		return false;
	}
	
	/**
	 * True if any active task was built from an equal guided task.
	 */
	public static boolean containsGuidedTask(GuidedTask task) {
		for(Task activeTask : taskList) {
			if(activeTask.guidedTask.equals(task))
				return true;
		}
		
		return false;
	}
	
	/**
	 * Updates each task with its own remaining quantity so the quantity check in Task.update
	 * passes. Tasks with no pointers left are removed, and the pending completion queue is
	 * emptied.
	 */
	public static void closeTutorial() { 
		List<Task> completedTasks = new ArrayList<GuidedTaskGroup.Task>();
		if(!taskList.isEmpty()) {
			for(Task task : taskList) {
				if(task.update(task.quantity))
					completedTasks.add(task);
			}
			
			if(!completedTasks.isEmpty()) { 
				taskList.removeAll(completedTasks);
				if(taskList.isEmpty()) {
					narrationContainer.deactivate();
					activateGame();
				}
			}
		}
		
		completedTaskList.clear();
	}
	
	/**
	 * Does the same only for tasks of the given quest, leaving the completion queue untouched.
	 */
	public static void closeTutorial(Quest quest) { 
		List<Task> completedTasks = new ArrayList<GuidedTaskGroup.Task>();
		if(!taskList.isEmpty()) {
			for(Task task : taskList) {
				if(task.guidedTask.getQuestTask().getQuest().equals(quest) && task.update(task.quantity))
					completedTasks.add(task);
			}
			
			if(!completedTasks.isEmpty()) { 
				taskList.removeAll(completedTasks);
				if(taskList.isEmpty()) {
					narrationContainer.deactivate();
					activateGame();
				}
			}
		}
	}
	
	/**
	 * Resets all static state, including the guided task pending queues. narrationContainer
	 * becomes null, so a new GuidedTaskGroup must be built before the tutorial runs again.
	 */
	public static void dispose() {
		taskList.clear();
		completedTaskList.clear();
		actorPopupMap.clear();
		GuidedTask.pendingTasks.clear();
		GuidedTask.pendingTaskQuantity.clear();
		narrationContainer = null;
		fueEnabled = false;
		forceHide = false;
		isGameActive = true;
		reattachPointer = false;
		freePointers.clear();
		freePopupPointers.clear();
	}
	
	/**
	 * During the locked mode the camera is centred on the lobby with no offset.
	 */
	public static void setDefaultCamPosition() {
		if(isFueActive() && Lobby.lobby != null)
			focus(Lobby.lobby, new Vector2(0f, 0f));
	}
}
