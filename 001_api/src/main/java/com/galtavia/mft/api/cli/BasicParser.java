package com.galtavia.mft.api.cli;

import org.apache.commons.cli.Options;
import org.apache.commons.cli.Parser;

/**
 * <p>
 * The class <tt>BasicParser</tt> provides an implementation of the
 * {@link Parser#flatten(Options,String[],boolean) flatten} method.
 * </p>
 * 
 */
public class BasicParser extends Parser {

  /**
   * <p>
   * Returns the <tt>arguments</tt> unchanged.
   * </p>
   * 
   * @param opts the Options
   * @param arguments the command line arguments
   * @param stopAtNonOption specifies whether to stop flattening when a
   *          non-option has been encountered
   * @return the <tt>arguments</tt> as they were passed in.
   */
  protected String[] flatten(Options opts, String[] arguments,
      boolean stopAtNonOption) {
    // No flattening is done, so every token reaches the parser exactly as typed and nothing is
    // split or expanded.
    return arguments;
  }
}
