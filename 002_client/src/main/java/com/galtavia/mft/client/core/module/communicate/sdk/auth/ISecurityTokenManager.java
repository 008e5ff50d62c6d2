package com.galtavia.mft.client.core.module.communicate.sdk.auth;

import java.util.concurrent.Callable;

/** All User and Token Management. */
public interface ISecurityTokenManager {
  /**
   * The account whose access token this manager caches.
   */
  String getUserId();

  String getPassword();

  /**
   * @param loader Function to request platform an access token.
   * @return SecurityToken
   * @throws Exception When the loader fails to provide a token.
   */
  String getSecurityToken(final Callable<String> loader) throws Exception;

  /** Deletes the expired access token to avoid invalid reuse. */
  void deleteToken(final String currentToken);
}
