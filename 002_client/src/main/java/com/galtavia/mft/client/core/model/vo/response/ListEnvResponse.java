/*
 * Response carrying a list of Env entries in its own field. Because callSuper is set, equals and
 * hashCode also compare the parent's fields.
 */
package com.galtavia.mft.client.core.model.vo.response;

import com.galtavia.mft.client.core.model.entity.Env;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class ListEnvResponse extends OperateResponse<Void> {
    private static final long serialVersionUID = 1L;

    private List<Env> envs;
}
