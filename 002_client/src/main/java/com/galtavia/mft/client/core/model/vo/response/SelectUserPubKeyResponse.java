/*
 * Response for a public key lookup. The keys travel in their own list, while the inherited data
 * slot stays Void.
 */
package com.galtavia.mft.client.core.model.vo.response;

import com.galtavia.mft.client.core.model.entity.UserPublicKey;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class SelectUserPubKeyResponse extends OperateResponse<Void> {
    private static final long serialVersionUID = 1L;

    private List<UserPublicKey> userPublicKeys;

    /**
     * Passing null to super leaves data empty. The list reference is stored as given.
     */
    public SelectUserPubKeyResponse(boolean success, String message, List<UserPublicKey> userPublicKeys) {
        super(success, message, null);
        this.userPublicKeys = userPublicKeys;
    }
}
