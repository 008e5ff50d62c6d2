/*
 * Accumulates a client script in memory one command line at a time, then writes it to a new,
 * uniquely named file in the given folder. Each line holds the command, its space-separated
 * parameters and the platform line separator. Parameters containing a line break are refused, so
 * that one parameter cannot add a line of its own. toString exposes the text built so far, and
 * createFile writes that same text.
 */
package com.galtavia.mft.api.script;

import com.galtavia.mft.api.log.LoggerManager;
import com.galtavia.mft.api.util.DateUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Axway Secure Client脚本生成器
 */
public class ScriptBuilder {

	private static Logger logger = LoggerManager
			.getLogger(ScriptBuilder.class.getName());

	private StringBuffer stringBuffer = new StringBuffer();

	private ScriptType scriptType;

	private String createPath;

	public static final String LINE_SEPARATOR = System
			.getProperty("line.separator");

	public static final String SPACE = " ";

	public ScriptBuilder(ScriptType scriptType, String createPath) {
		this.scriptType = scriptType;
		this.createPath = createPath;
	}

	/**
	 * 添加一条执行命令语句，语句以无参数形式提供
	 * 
	 * @param command
	 *            执行命令语句
	 */
	public void addCommandLine(String command) {
		// A call with only a command resolves to this form; the varargs form given no parameters
		// would write the same line.
		stringBuffer.append(command).append(LINE_SEPARATOR);
	}

	/**
	 * 添加一条命令执行语句
	 * 
	 * @param command
	 *            命令执行语句
	 * @param parameters
	 *            命令执行语句的参数
	 */
	public void addCommandLine(String command, String... parameters) {
		stringBuffer.append(command);
		for (int i = 0; i < parameters.length; i++) {
			// A rejected parameter throws after the command and the earlier parameters of that
			// line are already in the buffer; a null parameter passes and is appended as "null".
			checkSingleLine(parameters[i]);
			stringBuffer.append(SPACE).append(parameters[i]);
		}
		stringBuffer.append(LINE_SEPARATOR);
	}

	/**
	 * 脚本按行解析，参数中不能包含换行符
	 */
	private static void checkSingleLine(String parameter) {
		if (parameter != null
				&& (parameter.indexOf('\n') >= 0 || parameter.indexOf('\r') >= 0)) {
			throw new IllegalArgumentException("Line break in script parameter");
		}
	}

	/**
	 * 获取脚本内容
	 */
	@Override
	public String toString() {
		return stringBuffer.toString();
	}

	/**
	 * 创建脚本文件，文件名自动生成，格式如下：“日期时间_随机数_脚本类型”
	 * @return  created file path
	 * @throws IOException
	 */
	public String createFile() throws IOException {
	    FileWriter fileWriter = null;
	    // For example, the path is "<createPath><current date-time>_<random number>_UPLOAD". The
	    // file is created new, so two scripts made within one timestamp never share a name.
	    String filePath = File.createTempFile(DateUtils.getCurrentDateTimeStr() + "_",
	            "_" + scriptType.toString(), new File(createPath)).getPath();

	    try {
	        // Opening with append false writes into the empty temp file, using the platform
	        // default charset.
	        fileWriter = new FileWriter(filePath, false);

	        fileWriter.write(this.toString());
	        fileWriter.flush();
	    } catch (IOException e) {
	        logger.log(Level.WARNING, "File " + filePath, e);
	        // The exception is rethrown after logging, and the created file stays on disk.
	        throw e;
	    } finally {
	        if (fileWriter != null) {
	            try {
	                // A failure on close is only logged, so the path is still returned.
	                fileWriter.close();
	            } catch (IOException e) {
	                logger.log(Level.WARNING, "Close File " + filePath, e);
	                logger.warning(e.getMessage());
	            }
	        }
	    }
		return filePath;
	}

}
