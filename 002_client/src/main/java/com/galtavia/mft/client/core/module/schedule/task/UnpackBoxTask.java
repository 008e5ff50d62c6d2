/*
 * Declares the UnpackBoxTask class, which has no fields or methods.
 */
package com.galtavia.mft.client.core.module.schedule.task;

public class UnpackBoxTask {

}
