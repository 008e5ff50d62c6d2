/*
 * Expands function macros in a path template: $(name(args)) calls a function that takes an
 * argument string, and $(name) calls one that takes none. All of them are date functions
 * registered in the static block; prevday, nextday, time and today pass fixed argument strings to
 * the same date function.
 */
package com.galtavia.mft.client.core.module.templateparse;

import com.galtavia.mft.client.core.module.templateparse.func.DateParseFunction;
import com.galtavia.mft.client.core.module.templateparse.func.NoParamsParseFunction;
import com.galtavia.mft.client.core.module.templateparse.func.ParseFunction;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 模板解析
 */
public class TemplateParser {

    /**
     * The reluctant group ends the arguments at the first "))", so $(date(%Y%m%d,-1d)) gives the
     * name date and the arguments %Y%m%d,-1d.
     */
    private static final Pattern paramsFuncP = Pattern.compile("\\$\\(([a-zA-Z0-9]+)\\((.*?)\\)\\)");
    private static final Pattern noParamsFuncP = Pattern.compile("\\$\\(([a-zA-Z0-9]+)\\)");

    private static final Map<String, ParseFunction> parseFunctionMap = new HashMap<>();
    private static final Map<String, NoParamsParseFunction> noParamsParseFunctionMap = new HashMap<>();
    static {
        DateParseFunction dateParseFunction = new DateParseFunction();
        parseFunctionMap.put("date", dateParseFunction);
        noParamsParseFunctionMap.put("prevday", () -> dateParseFunction.doParse("%Y%m%d,-1d"));
        noParamsParseFunctionMap.put("nextday", () -> dateParseFunction.doParse("%Y%m%d,+1d"));
        noParamsParseFunctionMap.put("time", () -> dateParseFunction.doParse("%H%M%S"));
        noParamsParseFunctionMap.put("today", () -> dateParseFunction.doParse("%Y%m%d"));
    }

    public static String parse(String pathTemplate) {
        String result = pathTemplate;
        // step 1: 处理有参数的函数
        Matcher paramsM = paramsFuncP.matcher(pathTemplate);
        while (paramsM.find()) {
            String originStr = paramsM.group();
            String funcName = paramsM.group(1);
            String funcParams = paramsM.group(2);
            ParseFunction parseFunction = parseFunctionMap.get(funcName);
            if (parseFunction == null) {
                // An unknown name aborts the whole parse, and no partial result is returned.
                throw new IllegalArgumentException("unknown params funcName: " + funcName);
            }
            result = result.replace(originStr, parseFunction.doParse(funcParams));
        }

        // step 2: 处理无参数的函数
        Matcher noParamsM = noParamsFuncP.matcher(pathTemplate);
        while (noParamsM.find()) {
            String originStr = noParamsM.group();
            String funcName = noParamsM.group(1);
            NoParamsParseFunction noParamsParseFunction = noParamsParseFunctionMap.get(funcName);
            if (noParamsParseFunction == null) {
                throw new IllegalArgumentException("unknown no params funcName: " + funcName);
            }
            result = result.replace(originStr, noParamsParseFunction.doParse());
        }

        return result;
    }

}
