/*
 * Declares what a game needs to manage notifications: turn them on or off per NotificationType,
 * schedule the recurring game and daily-bonus reminder alarms, and keep a set of keyed gameplay
 * notifications that can be saved, restored, scheduled, cancelled or cleared. It also schedules or
 * cancels ReminderNotification entries tied to a limited-edition Asset or a SaleItem.
 */
package com.draviria.monstercastle.notifications;

import com.draviria.monstercastle.db.Asset;
import com.draviria.monstercastle.db.ReminderNotification;
import com.draviria.monstercastle.db.SaleItem;
import com.draviria.notifications.NotificationType;

public interface IGameNotificationManager {
	public abstract void enableNotifications(boolean enable, NotificationType type);
	public abstract void scheduleGameReminderAlarm();
	public abstract void scheduleDailyBonusReminderAlarm();
	public abstract void retrieveGameplayNotifications();
	public abstract void saveGameplayNotifications();
	public abstract void scheduleGameplayNotification(String key, String message, long timestamp, String notifId);
	public abstract void cancelGameplayNotification(String key, String tag, String message);
	public abstract void clearNotifications();
	public abstract void scheduleLimitedEditionItemNotification(Asset limitedEditionItemAsset, ReminderNotification.Type type);
	public abstract void cancelReminderNotification(ReminderNotification.Type type);
	
	public abstract void scheduleSaleItemNotification(SaleItem saleItem, ReminderNotification.Type type);
	
}
