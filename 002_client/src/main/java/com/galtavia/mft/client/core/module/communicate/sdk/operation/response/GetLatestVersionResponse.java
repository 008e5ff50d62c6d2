package com.galtavia.mft.client.core.module.communicate.sdk.operation.response;

import lombok.Data;

@Data
public class GetLatestVersionResponse {
    private String clientType;
    private String clientVersion;
    private String releaseDate;
    private String releaseNote;
    /**
     * JSON array of the version's resources: resourcePath, checkSum (SM3), size
     */
    private String resources;
    private long clientSize;
}
