/*
 * Declares QuartzTask in the entity package; its empty body carries no state.
 */
package com.galtavia.mft.client.core.model.entity;

public class QuartzTask {
}
