/*
 * Maps one row of plan_purchase_transactions, keyed by the store's order id.
 */
package com.draviria.db;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A real-money purchase of a plan, kept until the game has granted it (is_processed) and the store
 * has consumed it (is_consumed).
 */
@DatabaseTable(tableName = "plan_purchase_transactions")
public class PlanPurchaseTransaction extends BaseDaoEnabled<PlanPurchaseTransaction, String> {

	/**
	 * A string primary key supplied by the caller, so each order id can have only one row.
	 */
	@DatabaseField(id = true, columnName = "transaction_id")
	public String transactionId;

	/**
	 * False in a new object, so a freshly recorded order counts as not yet granted.
	 */
	@DatabaseField(columnName = "is_processed")
	public boolean isProcessed;

	@DatabaseField(columnName = "is_consumed")
	public boolean isConsumed;

	public PlanPurchaseTransaction() {
	}

	/** Game calls this once the table exists; the rows are read and written through AssetHelper's DAO. */
	public static void initializeWithDao(Dao<PlanPurchaseTransaction, String> dao) {
	}
}
