/*
 * Declares environment lookups: listing all environments, and fetching one by its type string.
 */
package com.galtavia.mft.client.core.service;

import com.galtavia.mft.client.core.model.vo.response.GetEnvResponse;
import com.galtavia.mft.client.core.model.vo.response.ListEnvResponse;

public interface IEnvService {
    ListEnvResponse listEnv();

    GetEnvResponse getEnvByType(String envType);
}
