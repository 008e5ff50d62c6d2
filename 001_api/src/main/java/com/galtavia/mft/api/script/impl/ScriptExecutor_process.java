/*
 * Runs one command line to completion, returning its trimmed stdout lines joined with
 * LINE_SEPARATOR, while its stderr is only logged. The command is fixed at construction, and each
 * execute call starts a new process.
 */
package com.galtavia.mft.api.script.impl;

import com.galtavia.mft.api.common.IConst;
import com.galtavia.mft.api.log.LoggerManager;
import com.galtavia.mft.api.script.Executable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ScriptExecutor_process implements Executable {
   
	private Logger logger = LoggerManager.getLogger(ScriptExecutor_process.class.getName());
    private String command;

    public ScriptExecutor_process(String command){
        this.command = command;
    }

    @Override
    public String execute() throws Exception {
        Runtime runtime = Runtime.getRuntime();
        StringBuffer result = new StringBuffer();
        String error = null;

        Process process = null;

        try {
            logger.info("Exec command: " + this.command);
            // Runtime.exec(String) splits the command on whitespace, so no argument can contain a
            // space.
            process = runtime.exec(this.command);
         
            BufferedReader sbr = new BufferedReader(new InputStreamReader(process.getInputStream()));
            BufferedReader ebr = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            String consoleLine = null;
   
            // Stderr is read on its own thread while stdout is read here, so neither pipe can fill
            // and block the child. Stderr lines are only logged and are never part of the result.
            Thread errorReader = new Thread(() -> {
                String line;
                try {
                    while ((line = ebr.readLine()) != null) {
                        logger.severe(line);
                    }
                } catch (IOException e) {
                    logger.log(Level.WARNING, "Read error stream", e);
                }
            });
            errorReader.start();
            while ((consoleLine = sbr.readLine()) != null) {
             
                consoleLine = consoleLine != null ? consoleLine.trim() : consoleLine;
    		        logger.info(consoleLine);           	
	    	        result.append(consoleLine).append(IConst.LINE_SEPARATOR);
            }       
            
            // Waiting for the stderr thread here means all of its lines are logged before the
            // result is returned.
            errorReader.join();
            	
            // The exit code is not checked, so a failing command still returns whatever it wrote
            // to stdout.
            process.waitFor();

        } catch (IOException e) {
      
            throw e;
        } catch (InterruptedException e) {          
            // An interrupted wait ends the child before the exception is passed on.
            if (process != null) {
                process.destroy();
            }
            throw e;
        } finally {
            // Closes the child's streams, and ends the child if a read failed.
            if (process != null) {
                process.destroy();
            }
        }

        // The whole result is logged once more, as a single message, when INFO is enabled.
        if (logger.isLoggable(Level.INFO)) {
    	    logger.info(result.toString());
      }
      return result.toString();
    }

}
