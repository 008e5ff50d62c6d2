/*
 * Runs an external command on its own thread and waits at most a given time, returning its
 * combined stdout and stderr if it exits with code 0. The caller starts the process and hands it
 * to a Worker, which reads all output and then waits for the exit code. The caller joins that
 * worker with the timeout. Both threads share one ProcessStatus whose exit code stays at a
 * sentinel until the process ends, so the sentinel after the join means timeout, and any other
 * non-zero code raises an API error.
 */
package com.galtavia.mft.api.script.impl;

import com.galtavia.mft.api.common.IConst;
import com.galtavia.mft.api.common.MftUnitedApiErrorCode;
import com.galtavia.mft.api.config.TransferConfig;
import com.galtavia.mft.api.exception.MftUnitedApiException;
import com.galtavia.mft.api.log.LoggerManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ScriptExecutor {

  public static Logger logger = LoggerManager.getLogger(ScriptExecutor.class.getName());

  /**
   * The configured request timeout is read as whole seconds and turned into milliseconds, so a
   * value of 30 gives 30000 ms. A non-numeric value throws NumberFormatException before any
   * process starts.
   */
  public static String execute(String... command) throws NumberFormatException, IOException, InterruptedException, TimeoutException, MftUnitedApiException {
    return execute(Long.valueOf(TransferConfig.getConfig(IConst.CONFIG_XFER_REQUEST_TIMEOUT)) * 1000L, command);
  }

  public static String execute(long timeout, String... command) throws IOException, InterruptedException, TimeoutException, MftUnitedApiException {
    // A single element is a whole command line, split on single spaces, so "sh run.sh a" becomes
    // three tokens and no token can contain a space. Several elements are the program and its
    // arguments as they are.
    String[] cmdArr = command.length == 1 ? command[0].split(" ") : command;
    ProcessBuilder pb = new ProcessBuilder(cmdArr);
    // Stderr is merged into stdout so that one reader drains both, and neither pipe can fill and
    // stall the child.
    pb.redirectErrorStream(true);

    Process process = pb.start();
    logger.info("execute CMD: " + Arrays.toString(command));
    Worker worker = new Worker(process);
    worker.start();
    logger.info("Worker Thread Started!");
    ProcessStatus ps = worker.getProcessStatus();
    try {
      logger.info("Waiting For Worker Timeout.Timeout is [" + timeout + "]");
      // A timeout of 0 makes join wait with no limit, as Thread.join defines it.
      worker.join(timeout);
      logger.info("Worker Thread Exit,ExitCode is " + ps.exitCode);
      // The worker sets exitCode only after waitFor returns, so if the sentinel is still here the
      // process had not ended within the timeout.
      if (ps.exitCode == ProcessStatus.CODE_STARTED) {
        logger.warning("Worker Thread[" + Thread.currentThread().getId() + "] Timeout!");
        throw new TimeoutException("Script execute error, Worker Thread[" + Thread.currentThread().getId() + "] Timeout!");
      } else if (ps.exitCode != 0) {
    	logger.warning("Unexpected ps return Code " + ps.exitCode + "\n" + ps.output);
        throw new MftUnitedApiException(MftUnitedApiErrorCode.ERR_SECURECLIENT_THREAD_ERROR, Integer.toString(ps.exitCode), "\n" + ps.output);
      } else {// 正常退出
        logger.fine("Worker Thread Exit Normally. Output:\n" +ps.output);
        return ps.output;
      }
    } catch (InterruptedException e) {
      logger.log(Level.WARNING, "Worker Thread Interrupted. Output:" +ps.output, e);
      throw e;
    } finally {
      // Runs on every path: the interrupt ends a worker still blocked in waitFor, and destroy then
      // ends the child if it is still running.
      worker.interrupt();
      // 此处sleep保证worker线程已经被中断
      Thread.sleep(1L);
      logger.log(Level.INFO, "Worker Thread Destroy");
      process.destroy();
    }
  }

  private static class Worker extends Thread {
    private final Process process;
    private ProcessStatus ps;

    private Worker(Process process) {
      this.process = process;
      ps = new ProcessStatus();
    }

    @Override
    public void run() {
      logger.log(Level.WARNING, "Worker Thread[" + Thread.currentThread().getId() + "] Entered .");
      try {
        InputStream is = process.getInputStream();
        try {
          ps.output = getOutput(is);
        } catch (Exception ignore) {
          // 此处忽略异常，线程退出需要确实程序能够正常结束
          logger.log(Level.WARNING, "Worker Thread[" + Thread.currentThread().getId() + "] Exception ,ignore ", ignore);
        }
        // Waits for exit even if reading failed, so exitCode leaves the sentinel only once the
        // process has really ended.
        ps.exitCode = process.waitFor();
      } catch (InterruptedException e) {
        // Restores the interrupt flag. exitCode keeps the sentinel value.
        Thread.currentThread().interrupt();

        logger.log(Level.WARNING, "Worker Thread[" + Thread.currentThread().getId() + "] Interrupt ", e);
      }
      logger.log(Level.WARNING, "Worker Thread[" + Thread.currentThread().getId() + "] Exit Normally. ");
    }

    public ProcessStatus getProcessStatus() {
      return ps;
    }
  }

  public static class ProcessStatus {
    /**
     * Sentinel meaning that no exit code has been recorded yet. The fields are volatile so that
     * the worker's writes are seen by the calling thread without locking.
     */
    public static final int CODE_STARTED = -257;

    public volatile int exitCode;
    public volatile String output;

    {
      exitCode = CODE_STARTED;
    }
  }

  private static String getOutput(InputStream is) throws IOException {
    BufferedReader br = new BufferedReader(new InputStreamReader(is));
    String consoleLine = null;
    StringBuffer result = new StringBuffer();
    logger.info("Worker Thread[" + Thread.currentThread().getId() + "] Begin Read console ");
    while ((consoleLine = br.readLine()) != null) {
      // Each line is trimmed and followed by LINE_SEPARATOR, so the lines "  ok " and "done" give
      // "ok", separator, "done", separator. No output gives an empty string.
      consoleLine = consoleLine != null ? consoleLine.trim() : consoleLine;
      logger.info("Worker Thread[" + Thread.currentThread().getId() + "] Console: " + consoleLine);

      result.append(consoleLine).append(IConst.LINE_SEPARATOR);
    }
    return result.toString();
  }
}
