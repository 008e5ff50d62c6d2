/*
 * Response carrying a Site and its Env as separate fields next to the inherited success flag and
 * message. The generic data slot is typed Void.
 */
package com.galtavia.mft.client.core.model.vo.response;

import com.galtavia.mft.client.core.model.entity.Env;
import com.galtavia.mft.client.core.model.entity.Site;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class GetSiteResponse extends OperateResponse<Void> {
    private static final long serialVersionUID = 1L;

    private Site site;

    private Env env;
}
