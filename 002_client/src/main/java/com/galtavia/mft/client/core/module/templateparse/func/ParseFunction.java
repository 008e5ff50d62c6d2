/*
 * String-to-string function that TemplateParser calls with the argument text of a $(name(args))
 * macro.
 */
package com.galtavia.mft.client.core.module.templateparse.func;

/**
 * 格式化参数函数
 */
@FunctionalInterface
public interface ParseFunction {
    String doParse(String params);
}
