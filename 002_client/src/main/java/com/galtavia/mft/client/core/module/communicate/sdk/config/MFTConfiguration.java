package com.galtavia.mft.client.core.module.communicate.sdk.config;

import java.util.Map;

import lombok.Data;

@Data
public class MFTConfiguration {

  // MFT User
  private String userId;
  private String password;

  private String platPubKey;
  private String vkFilePath;

  // SSL for MFT
  private String sslClientKeyStore;
  private String sslClientPassword;
  private String sslTrustKeyStore;
  private String sslTrustPassword;

  // ---- http client config ----
  // Hostname for MFT Platform
  private String mftHost;
  // Add default headers to request
  private Map<String, String> defaultHeaders;
  // Http connection pooling
  private int httpPoolSize = 100;
  // Connection request timeout
  private int connectionRequestTimeout;
  // Socket read timeout
  private int socketTimeout;
  // Socket connect timeout
  private int connectTimeout;
  // HTTP request retry count
  private int retryCount;
  // Threshold for slow requests
  private int slowRequestThreshold;
}
