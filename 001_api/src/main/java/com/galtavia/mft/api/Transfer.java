/*
 * Command-line entry point that parses options with the Commons CLI PosixParser and builds a
 * TransferObject from the local and remote dir and file options. It passes that object to a
 * TransferClient created through TransferClientFactory.getInstance(). Each run performs at most
 * one action: help is checked first, then upload, download and status in that order, and the first
 * flag present wins. Task IDs and status are reported through the LoggerManager logger, and usage
 * is printed when no action flag is given.
 */
package com.galtavia.mft.api;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;
import com.galtavia.mft.api.exception.MftUnitedApiException;
import com.galtavia.mft.api.log.LoggerManager;
import com.galtavia.mft.api.xfer.TransferClient;
import com.galtavia.mft.api.xfer.TransferObject;
import com.galtavia.mft.api.xfer.factory.TransferClientFactory;

import java.util.logging.Logger;

/**
 * Command Executor
 * 
 * 
 */
public class Transfer {

  // Arguments Key
  private final static String ARGS_U = "u";
  private final static String ARGS_D = "d";
  private final static String ARGS_S = "s";
  private final static String ARGS_H = "h";
  private final static String ARGS_DC = "c";
  private final static String ARGS_LCD = "lcd";
  private final static String ARGS_RCD = "rcd";
  private final static String ARGS_LF = "lf";
  private final static String ARGS_RF = "rf";
  /**
   * The option keys are also the names passed to hasOption and getOptionValue, so renaming a key
   * changes the command-line flag itself.
   */
  private final static String ARGS_TASKID = "tid";

  public static void main(String args[]) throws ParseException,
      MftUnitedApiException {

    // Path and task values default to empty strings, so an omitted option reaches the
    // TransferObject or the status call as "" rather than null.
    String lcd = "";
    String rcd = "";
    String lf = "";
    String rf = "";
    String taskId = "";
    String status = "";

    // create Options object
    Options options = new Options();
    // The boolean argument says whether the option takes a value: u, d, s, c and h are plain
    // flags, while the rest each consume the next argument, e.g. -lcd /data/in.
    options.addOption(ARGS_U, false, "Upload File To Mft Server.");
    options.addOption(ARGS_D, false, "Download File From Mft Server.");
    options.addOption(ARGS_S, false, "Get Status Of Task.");
    options.addOption(ARGS_LCD, true, "Set Local Dir.");
    options.addOption(ARGS_RCD, true, "Set Remote Dir.");
    options.addOption(ARGS_LF, true, "Set Local FileName.");
    options.addOption(ARGS_RF, true, "Set Remote FileName.");
    options.addOption(ARGS_DC, false,
        "Is cover if target file exists(only for download).");
    options.addOption(ARGS_TASKID, true, "Set Id Of Selected Task.");
    options.addOption(ARGS_H, "help", false, "Print help for the command."); //$NON-NLS-2$

    String usage = "jar -jar mft-united-api.jar [-options] \rwhere options include:\r";
    HelpFormatter hf = new HelpFormatter();
    CommandLineParser parser = new PosixParser();
    // PosixParser throws ParseException for an unrecognised option, and main declares it and lets
    // it escape.
    CommandLine commandLine = parser.parse(options, args);

    // Help is checked before anything else, so -h together with -u prints usage without creating a
    // client or starting a transfer.
    if (commandLine.hasOption(ARGS_H) || commandLine.hasOption("help")) {
      hf.printHelp(usage, options);
    } else {
      if (commandLine.hasOption(ARGS_LCD)) {
        lcd = commandLine.getOptionValue(ARGS_LCD);
      }

      if (commandLine.hasOption(ARGS_LF)) {
        lf = commandLine.getOptionValue(ARGS_LF);
      }

      if (commandLine.hasOption(ARGS_RCD)) {
        rcd = commandLine.getOptionValue(ARGS_RCD);
      }

      if (commandLine.hasOption(ARGS_RF)) {
        rf = commandLine.getOptionValue(ARGS_RF);
      }

      if (commandLine.hasOption(ARGS_TASKID)) {
        taskId = commandLine.getOptionValue(ARGS_TASKID);
      }

      TransferClientFactory txClientFactory = TransferClientFactory
          .getInstance();

      TransferClient txClient = txClientFactory.createTransferClient();

      // These setters matter only for upload and download; the status action uses taskId alone.
      TransferObject txObject = new TransferObject();
      txObject.setLocalDir(lcd);
      txObject.setLocalFile(lf);
      txObject.setRemoteDir(rcd);
      txObject.setRemoteFile(rf);

      Logger logger = LoggerManager.getLogger(Transfer.class.getName());

      // Upload
      if (commandLine.hasOption(ARGS_U)) {
        logger.info("Upload task ID: " + txClient.upload(txObject));
        logger.info("Upload executed successfully.");
        return;
      }

      // Download
      if (commandLine.hasOption(ARGS_D)) {
        // 是否覆盖目标文件
        if (commandLine.hasOption(ARGS_DC)) {
          // The -c flag takes effect only here; with -u it is parsed but ignored.
          txObject.setDownloadCover(true);
        }

        logger.info("Download task ID: " + txClient.download(txObject));
        logger.info("Download executed successfully.");
        return;
      }

      // Status
      if (commandLine.hasOption(ARGS_S)) {
        status = txClient.status(taskId);
        logger.info("Task " + taskId + " status:" + status);
        logger.info("Status executed successfully.");
        return;
      }

      // Reached when none of -u, -d or -s is given.
      hf.printHelp(usage, options);

    }

  }

}
