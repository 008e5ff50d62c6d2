/*
 * Holds constants shared by the transfer SDK: HTTP header names, the user agent and SDK version
 * strings, the default part size, the download temporary-file suffix, the output buffer size and
 * the integer transfer status codes.
 */
package com.galtavia.mft.client.core.module.communicate.sdk.constant;

public class Constant {
  // Header parameters
  public static final String X_MFT_SECURITY_TOKEN = "x-mft-security-token";
  public static final String X_MFT_FILE_NAME = "x-mft-file-name";
  public static final String X_MFT_FILE_SIZE = "x-mft-file-size";
  public static final String X_MFT_SRC_PATH = "x-mft-src-path";
  public static final String X_MFT_DST_PATH = "x-mft-dst-path";
  public static final String X_MFT_DST_TEMP_PATH = "x-mft-dst-temp-path";
  /**
   * The client and server checksum headers here cover the whole file; the part variants below
   * carry one checksum for each part, together with the part index.
   */
  public static final String X_MFT_FILE_C_CHECKSUM = "x-mft-file-cChecksum";
  public static final String X_MFT_FILE_S_CHECKSUM = "x-mft-file-sChecksum";
  public static final String X_MFT_SRC_LAST_MODIFIED_TIME = "x-mft-src-last-modified-time";
  public static final String X_MFT_FILE_PART_C_CHECKSUM = "x-mft-file-part-cChecksum";
  public static final String X_MFT_FILE_PART_S_CHECKSUM = "x-mft-file-part-SChecksum";
  public static final String X_MFT_FILE_PART_INDEX = "x-mft-file-part-index";
  public static final String X_MFT_UPLOAD_ID = "x-mft-upload-id";
  public static final String X_MFT_DOWNLOAD_ID = "x-mft-download-id";
  public static final String X_MFT_SDK_VERSION = "x-mft-sdk-version";
  public static final String X_MFT_CLIENT_VERSION = "x-mft-client-version";
  public static final String X_MFT_USER_ID = "x-mft-user-id";
  public static final String MFT_USER_AGENT = "MFT-CLIENT-SDK";
  public static final String MFT_SDK_VERSION = "1.0";

  // Default part size
  public static final long DEFAULT_PART_SIZE = 100 * 1024;

  // download TEMP_FILE_SUFFIX
  public static final String DOWNLOAD_TEMP_FILE_SUFFIX = ".DOWNLOADING";

  // OUTPUT BUFFER SIZE
  public static final int OUTPUT_BUFFER_SIZE = 8 * 1024;

  // transfer status code
  public static final int TRANSFER_STATUS_FAILED = -1;
  /**
   * The status codes are plain ints ordered by value, so a higher number does not mean a later
   * stage: PAUSED is 3 and CANCELLED is 4, both above SUCCESS at 2.
   */
  public static final int TRANSFER_STATUS_INIT = 0;
  public static final int TRANSFER_STATUS_RUNNING = 1;
  public static final int TRANSFER_STATUS_SUCCESS = 2;
  public static final int TRANSFER_STATUS_PAUSED = 3;
  public static final int TRANSFER_STATUS_CANCELLED = 4;
}
