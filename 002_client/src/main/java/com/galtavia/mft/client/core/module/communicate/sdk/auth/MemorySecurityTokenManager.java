/*
 * Keeps one access token in memory for each instance. The token is fetched lazily through a
 * caller-supplied loader and shared by synchronized access until deleteToken clears it, after
 * which the next getSecurityToken call loads a fresh one.
 */
package com.galtavia.mft.client.core.module.communicate.sdk.auth;

import com.galtavia.mft.client.core.module.communicate.sdk.exception.MFTException;

import java.util.concurrent.Callable;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MemorySecurityTokenManager implements ISecurityTokenManager {

  private static final Logger log = LogManager.getLogger(MemorySecurityTokenManager.class);

  private final String userId;

  private final String password;

  private String securityToken;

  public MemorySecurityTokenManager(String userId, String password) {
    this.userId = userId;
    this.password = password;
  }

  @Override
  public String getUserId() {
    return userId;
  }

  @Override
  public String getPassword() {
    return password;
  }

  @Override
  public synchronized String getSecurityToken(Callable<String> task) throws MFTException {
    // A cached token is returned without calling the loader again.
    if (this.securityToken != null) {
      return securityToken;
    }

    try {
      // If the loader returns null, nothing is cached, so the next call invokes the loader again.
      securityToken = task.call();
      log.info("token create success");
    } catch (MFTException e) {
      throw e;
    } catch (Exception e) {
      throw new MFTException(e);
    }

    return securityToken;
  }

  @Override
  public synchronized void deleteToken(String securityToken) {
    // The token is cleared only when the caller's token matches the cached one, so a stale token
    // cannot wipe a newer one.
    if (StringUtils.equals(this.securityToken, securityToken)) {
      this.securityToken = null;
      log.info("delete ineffective token");
    }
  }
}
