/*
 * Result with the latest-version fields: client type, version, release date and note, resource
 * list text and client size.
 */
package com.galtavia.mft.client.core.module.communicate.sdk.result;

import lombok.Data;

@Data
public class GetLatestVersionResult {
    private String clientType;
    private String clientVersion;
    private String releaseDate;
    private String releaseNote;
    private String resources;
    private long clientSize;
}
