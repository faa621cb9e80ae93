/*
 * A plain list of the five auction states, with no fields or methods.
 */
package com.draviria.ads;

/**
 * The state an auction of {@link PriorityAlgoBasedSelector} is held in. STATUS_QUO means the state
 * pinned on the wrapper carries on.
 */
public enum PriorityAlgoPurpose {
	STATUS_QUO, OPTIMIZATION, POLLING, KDD_OPTIMIZATION, KDD_POLLING
}
