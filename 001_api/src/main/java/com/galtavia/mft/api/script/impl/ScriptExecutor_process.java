package com.galtavia.mft.api.script.impl;

import com.galtavia.mft.api.common.IConst;
import com.galtavia.mft.api.log.LoggerManager;
import com.galtavia.mft.api.script.Executable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs a command through Runtime.exec with no time limit and returns the trimmed stdout lines.
 */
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
            process = runtime.exec(this.command);
         
            BufferedReader sbr = new BufferedReader(new InputStreamReader(process.getInputStream()));
            BufferedReader ebr = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            String consoleLine = null;
   
            // Stdout is read to its end before stderr is read. Stderr lines are only logged and
            // are never part of the result.
            while ((consoleLine = sbr.readLine()) != null) {
             
                consoleLine = consoleLine != null ? consoleLine.trim() : consoleLine;
    		        logger.info(consoleLine);           	
	    	        result.append(consoleLine).append(IConst.LINE_SEPARATOR);
            }       
            
        	  while ((error = ebr.readLine()) != null) {               
    	         logger.severe(error);            	                  
            }
            	
            // The exit status is discarded, so the result is the stdout text whatever the status.
            process.waitFor();

        } catch (IOException e) {
      
            throw e;
        } catch (InterruptedException e) {          
            // Destroy the child before rethrowing so an interrupted wait does not leave it
            // running.
            if (process != null) {
                process.destroy();
            }
            throw e;
        }

        if (logger.isLoggable(Level.INFO)) {
    	    logger.info(result.toString());
      }
      return result.toString();
    }

}
