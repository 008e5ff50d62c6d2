/*
 * Runs shell commands through a stack of batch contexts. Execute wraps one command from the
 * process arguments in a context, opening the named site first unless the command is script.
 * ExecuteNextCmd then runs the top context's commands by index into the static command table,
 * advancing its cursor. Commands call back into the engine's public state and its helpers for
 * paths, local listings and job tasks. Errors end the process through ExitWithError.
 */
package com.galtavia.mft.client.shell.batch;

import com.galtavia.mft.client.core.model.entity.Task;
import com.galtavia.mft.client.core.util.StrMatch;
import com.galtavia.mft.client.shell.batch.support.cdup;
import com.galtavia.mft.client.shell.batch.support.chdir;
import com.galtavia.mft.client.shell.batch.support.close;
import com.galtavia.mft.client.shell.batch.support.delete;
import com.galtavia.mft.client.shell.batch.support.echo;
import com.galtavia.mft.client.shell.batch.support.get;
import com.galtavia.mft.client.shell.batch.support.jobsubmit;
import com.galtavia.mft.client.shell.batch.support.lcdup;
import com.galtavia.mft.client.shell.batch.support.lchdir;
import com.galtavia.mft.client.shell.batch.support.ldelete;
import com.galtavia.mft.client.shell.batch.support.list;
import com.galtavia.mft.client.shell.batch.support.llist;
import com.galtavia.mft.client.shell.batch.support.lmkdir;
import com.galtavia.mft.client.shell.batch.support.lpwd;
import com.galtavia.mft.client.shell.batch.support.lrename;
import com.galtavia.mft.client.shell.batch.support.lrmdir;
import com.galtavia.mft.client.shell.batch.support.mget;
import com.galtavia.mft.client.shell.batch.support.mkdir;
import com.galtavia.mft.client.shell.batch.support.mput;
import com.galtavia.mft.client.shell.batch.support.newjob;
import com.galtavia.mft.client.shell.batch.support.open;
import com.galtavia.mft.client.shell.batch.support.output;
import com.galtavia.mft.client.shell.batch.support.put;
import com.galtavia.mft.client.shell.batch.support.pwd;
import com.galtavia.mft.client.shell.batch.support.quote;
import com.galtavia.mft.client.shell.batch.support.rename;
import com.galtavia.mft.client.shell.batch.support.rmdir;
import com.galtavia.mft.client.shell.batch.support.script;
import com.galtavia.mft.client.shell.batch.support.setdateformat;
import com.galtavia.mft.client.shell.rmi.RmiAgent;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.commons.lang3.StringUtils;

public class BatchEngine {
    //支持的命令
    private static final Command[] scmdList = {
            new get(),
            new put(),
            new list(),
            new quote(),
            new script(),
            new echo(),
            new output(),
            new open(),
            new close(),
            new chdir(),
            new cdup(),
            new pwd(),
            new mkdir(),
            new rmdir(),
            new delete(),
            new rename(),
            new lchdir(),
            new lcdup(),
            new lpwd(),
            new lmkdir(),
            new lrmdir(),
            new ldelete(),
            new lrename(),
            new llist(),
            new newjob(),
            new jobsubmit(),
            new setdateformat(),
            new mget(),
            new mput(),
    };
    /**
     * Index ParseCmd returns for an unknown name; Execute and ExecuteNextCmd exit with code 2 on
     * it.
     */
    private int INVALID_COMMAND_INDEX = 255;
    //挈带任务信息的批处理上下文
    public  Vector<BatchContext> BatchStack;
    public int siteId;
    public String localWorkDir;
    public String remoteWorkDir;
    private static SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    public SimpleDateFormat sdf;

    public BatchEngine() {
        this.BatchStack = new Vector<>();
        this.siteId = -1;
    }

    /**
     * Returns the position of the first table entry whose aliases contain args[0] exactly, plus
     * the remaining arguments; for {"x","a"} with x an alias of entry 2, cmd is 2 and the
     * arguments are {"a"}.
     */
    public ConsoleCommand ParseCmd(String[] args, int line) {
        int cmd = INVALID_COMMAND_INDEX;
        // No name to match, so the invalid index comes back with no arguments.
        if (args.length == 0) {
            return new ConsoleCommand(cmd, args, line);
        }
        for (int i = 0; i < scmdList.length; i++) {
            if(Arrays.asList(scmdList[i].getAliases()).contains(args[0])) {
                cmd = i;
                break;
            }
        }
        //取得参数
        String[] cmdargs = new String[args.length-1];
        System.arraycopy(args, 1, cmdargs, 0, cmdargs.length);
        return new ConsoleCommand(cmd, cmdargs, line);
    }

    /**
     * args[0] is either script or a site handed to open, and the rest is the command; the run ends
     * the process through exitWithCode.
     */
    synchronized public void Execute(String[] args) {
        // Exits with code 2; on a new engine the stack is empty, so no location line is printed.
        if(args.length == 0) {
            this.ExitWithError(2,"Empty Command Args!");
        }
        String[] strCmds;
        // Non-script calls drop the site, so {"s","get","a"} parses as {"get","a"}.
        if(args[0].compareToIgnoreCase("script")!=0) {// process nonscript commands
            strCmds = new String[args.length-1];
            System.arraycopy(args, 1, strCmds, 0, strCmds.length);
            //open the site given as first argument
            new open().Execute(new String[]{args[0]},this);
        } else {
            strCmds = args;
        }
        ConsoleCommand cmd = this.ParseCmd(strCmds,1);
        if(cmd.cmd == INVALID_COMMAND_INDEX ) {
            this.ExitWithError(2,"Invalid Command!");
        }
        Vector<ConsoleCommand> cmds = new Vector<>();
        cmds.addElement(cmd);
        this.BatchStack.add(new BatchContext(cmds,"Command line"));
        try {
            // Base directory for relative local paths: the canonical form of the process's current
            // directory.
            this.localWorkDir = new File(".").getCanonicalPath();
        } catch (IOException e) {
            this.ExitWithError(3, "ScriptException: "+e.getMessage());
        }
        this.ExecuteNextCmd();
        // Reached when the stack drains; exceptions from commands were only printed by
        // ExecuteNextCmd, so this still exits 0.
        this.exitWithCode(0);
    }

    /**
     * Codes 2 and 3 also print the top context's name and its current command's source line; any
     * failure in that lookup is swallowed so the exit still happens.
     */
    public void ExitWithError(int code, String msg) {
        // show errmsg(if error happened)
        System.out.println(msg);
        //If error happened in a file, show the offending file name and exact line number.
        if(code == 2 || code == 3)
            try{
                BatchContext bc = this.BatchStack.lastElement();
                ConsoleCommand cmd = bc.getCmds().elementAt(bc.getCurCmd());
                System.out.println("in file '"+bc.getName()+"' at line "+cmd.srcline);
            } catch (Exception e) {
            //ignore
        }
        this.exitWithCode(code);
    }

    /**
     * System.exit does not return, so statements after any exit call never run.
     */
    public void exitWithCode(int code){
        if(code!= 0){
            System.out.println("Batch execution failed with error code = "+code);
        }
        System.exit(code);
    }

    /*
     * Execute the remaining commands in the batch stack.
     * Returns false once the stack has no more cmds.
     */
    private boolean ExecuteNextCmd() {
        // Recurses once per command or popped context instead of looping. The top context is
        // re-read on every call, so a context pushed during a command's Execute runs before the
        // rest of the pushing context.
        BatchContext bc = null;
        try {
            bc = this.BatchStack.lastElement();
        } catch (Exception e) {
            // if no more cmds, return
            return false;
        }
        if ( bc.getCurCmd() >= bc.getCmds().size() ){
            // A finished context still holding a job list ends the run with code 3 rather than
            // being popped.
            if( bc.getJob() != null){ //job not submitted yet
                this.ExitWithError(3, "missing jobsubmit");
                return false;
            }else{ // remove last code batch context from stack
                // The enclosing context's cursor already points past the command that pushed the
                // finished one.
                this.BatchStack.removeElementAt(this.BatchStack.size()-1);
                if(this.BatchStack.size() == 0) return false;
                return this.ExecuteNextCmd(); // recursive call
            }
        }
        ConsoleCommand cmd = bc.getCmds().elementAt(bc.getCurCmd());
        if (cmd.cmd == INVALID_COMMAND_INDEX) {
            this.ExitWithError(2, "Invalid Command!");
        }
        try {
            this.scmdList[cmd.cmd].Execute(cmd.cmdargs, this);
            // Advanced after Execute returns, on the context read before it ran, so it moves the
            // pushing context and not one the command pushed.
            bc.setCurCmd(bc.getCurCmd()+1);
            return this.ExecuteNextCmd();  // recursive call
        } catch (Exception e) {
            //on error, drop the current batch context and continue with the enclosing one
            System.out.println(e.getMessage());
            // An exception prints its message and drops the top context with its remaining
            // commands; the enclosing one resumes at its next command.
            this.BatchStack.removeElementAt(this.BatchStack.size()-1);
            if(this.BatchStack.size() == 0){
                return false;
            }
            return this.ExecuteNextCmd();  // recursive call
        }
    }
    /**
     * Innermost context with a job list, searching from the top down; null when none has one.
     */
    public BatchContext getContextWithJobFromStack(){
        BatchContext bc;
        for(int i = this.BatchStack.size()-1; i >= 0; i--){
            bc = this.BatchStack.elementAt(i);
            if(bc.getJob() != null){
                return bc;
            }
        }
        return null;
    }

    public void checkJobStatusCode (long jobId) throws Exception{
        int statusCode = RmiAgent.getRmiCore().getJob(jobId, false).getStatus();
        // ABORTED throws "Job is aborted!" and CANCELED throws "Job is canceled!". Any other
        // status returns normally.
        if (statusCode == Task.ABORTED) {
            throw new RuntimeException("Job is aborted!");
        }
        else if (statusCode == Task.CANCELED) {
            throw new RuntimeException("Job is canceled!");
        }
    }

    /**
     * Remote: paths not starting with / are joined to remoteWorkDir, adding / only if missing, so
     * "/data" or "/data/" with "in.txt" give "/data/in.txt". Local: relative paths go under
     * localWorkDir, and ".." is not resolved.
     */
    public String getAbsPath(String path, boolean isRemote){
        if(isRemote){
            if (StringUtils.startsWith(path, "/")) {
                return path;
            }else{
                return !StringUtils.endsWith(this.remoteWorkDir, "/")? (this.remoteWorkDir + "/") + path: this.remoteWorkDir + path;
            }
        }else{
            File f = new File(path);
            if (f.isAbsolute() != true) {
                f = new File(localWorkDir + File.separator + path);
            }
            return f.getAbsolutePath();
        }
    }
    /**
     * Same local rule as getAbsPath for each argument, kept in order; existence is not checked.
     */
    public Iterator<File> getAbsPathListIterator(String[] args){
        List<File> list = new ArrayList<File>();
        for(String path:args){
            File f = new File(path);
            if (f.isAbsolute() != true) {
                f = new File(localWorkDir + File.separator + path);
            }
            list.add(f);
        }
        return list.iterator();
    }
    /**
     * Non-hidden, non-directory entries of currentLocalWorkDir whose names pass StrMatch.strMatch
     * against pattern.
     */
    public List<File> list(String pattern, String currentLocalWorkDir) {
        List<File> matchingFiles = new ArrayList<File>();
        File listFile[] = new File(currentLocalWorkDir).listFiles();
        // null means the path could not be listed as a directory, so the result is empty.
        if (listFile == null){
            return matchingFiles;
        }
        for (File file : listFile) {
            if((!file.isHidden() && !file.isDirectory()) && StrMatch.strMatch(pattern, file.getName(), 0) ) {
                matchingFiles.add(file);
            }
        }
        return matchingFiles;
    }
    /**
     * The header always names localWorkDir, whatever directory fl came from.
     */
    public void DisplayFilesInfo(File[] fl){
        System.out.println(localWorkDir+": "+fl.length+" file(s)");
        for(File cur : fl){
            String dsp = "";
            String size;
            String date;
            String perm;

            // R readable, W writable, H hidden, each - when false; a readable, writable, visible
            // file shows RW-.
            perm = cur.canRead()?"R":"-";
            perm +=(cur.canWrite()?"W":"-");
            perm +=(cur.isHidden()?"H":"-");
            // Per-engine sdf when set, else the shared static default format.
            date = (sdf != null ? sdf : dateFormater).format(new Date(cur.lastModified()));
            if(cur.isDirectory()) {
                size = "        DIR         ";
            }else {
                size = Long.toString(cur.length());
            }
            dsp = perm+" "+size+" "+date+" "+cur.getName();
            System.out.println(dsp);
        }
    }
    /**
     * Adds a task to bc's job list in place and returns all its tasks; bc's job list must be
     * non-null, and with bc null only the new task is returned. A job holding two tasks yields an
     * array of three.
     */
    public Task[] AsyncJobTaskPacker(BatchContext bc, String cmd, String arg){
        ArrayList<Task> job;

        if(bc != null) {
            job = bc.getJob();
        } else {
            job = new ArrayList<Task>();
        }

        Task task = new Task();
        task.setCommand(cmd);
        task.setParams(arg);
        job.add(task);

        Task[] tasks = new Task[job.size()];
        job.toArray(tasks);
        return tasks;
    }

    /**
     * Same task build as the async packer; bc and its job list must be non-null.
     */
    public void SyncJobTaskPacker(BatchContext bc, String cmd, String arg){
        Task task = new Task();
        task.setCommand(cmd);
        task.setParams(arg);
        bc.getJob().add(task);
        System.out.println("inserted in current job");
    }

    /**
     * Prints cmd and each argument space-separated on one line; null args prints cmd alone.
     */
    public void DisplayCommand(String cmd, String[] args){
        System.out.print(cmd);
        if(args != null) {
            for(String arg: args){
                System.out.print(" "+arg);
            }
        }
        System.out.println();
    }
}
