package com.galtavia.mft.api.script;

/**
 * 在生成脚本文件时，使用此枚举来自动生成文件名称
 */
public enum ScriptType {
	// 上传
	UPLOAD,
	// 下载
	DOWNLOAD,
	// 列出文件
	LIST,
	// 文件传输状态
	STATUS,
	// 删除文件
	DELETE,
	// 文件改名
	RENAME;
		
}
