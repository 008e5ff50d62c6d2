/*
 * Contract for runnable tasks: each exposes its Task entity and performs its work against a site
 * session, given a retry flag.
 */
package com.galtavia.mft.client.core.module.schedule.task;

import com.galtavia.mft.client.core.exception.TransferException;
import com.galtavia.mft.client.core.model.entity.Task;
import com.galtavia.mft.client.core.module.communicate.session.SiteSession;

public interface RealTask {

    public Task getTask();

    public void doTask(SiteSession siteSession, boolean retry) throws TransferException;
}
