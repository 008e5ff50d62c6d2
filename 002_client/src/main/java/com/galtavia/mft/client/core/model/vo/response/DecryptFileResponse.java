/*
 * Result of an unpack call, holding only the success flag and message. The inherited data slot is
 * typed Void, and the two-argument constructor sets it to null.
 */
package com.galtavia.mft.client.core.model.vo.response;


import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class DecryptFileResponse extends OperateResponse<Void> {
    private static final long serialVersionUID = 1L;

    public DecryptFileResponse(boolean success, String message) {
        super(success, message, null);
    }
}
