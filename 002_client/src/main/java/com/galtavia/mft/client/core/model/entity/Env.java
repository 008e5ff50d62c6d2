/*
 * Env holds certificate paths, their Pw values and a platform public key for one environment,
 * found by envType through EnvMapper.
 */
package com.galtavia.mft.client.core.model.entity;

import java.io.Serializable;

import lombok.Data;

@Data
public class Env implements Serializable {
	private int id;
	private String envType;
	private String httpsCACertPath;
	private String httpsCACertPw;
	private String httpsClientCertPath;
	private String httpsClientCertPw;
	private String platformPublicKey;
}
