/*
 * Enumerates ten named states for an Axway transfer.
 */
package com.galtavia.mft.api.xfer.impl;

public enum AxwayTransferStatus {
    ENDED,
    ENDED_NACKED,
    ACKED,
    READY,
    PROCESSING,
    COMMITTED,
    CANCELED,
    ABORTED,
    AVAILABLE,
    FROZEN
}
