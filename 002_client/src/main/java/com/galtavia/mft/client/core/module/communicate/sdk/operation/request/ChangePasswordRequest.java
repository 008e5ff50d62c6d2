/*
 * Request body that carries only the new password for a change-password call.
 */
package com.galtavia.mft.client.core.module.communicate.sdk.operation.request;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ChangePasswordRequest {
    private String newPassword;
}
