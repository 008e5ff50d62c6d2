/*
 * Zero-argument string function that TemplateParser calls for $(name) macros.
 */
package com.galtavia.mft.client.core.module.templateparse.func;

@FunctionalInterface
public interface NoParamsParseFunction {
    String doParse();
}
